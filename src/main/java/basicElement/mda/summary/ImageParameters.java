package basicElement.mda.summary;

import com.inscoper.api.Status;

import java.util.Collection;

/**
 * The device status of one step of a recipe, with its tags.
 */
public interface ImageParameters {
	Status getStatus();

	/**
	 * The tags of the status; adding to it tags the status.
	 */
	default Collection<String> getTags() {
		return getStatus().getTags();
	}

	default void addTag(String tag) {
		if (!getTags().contains(tag)) {
			getTags().add(tag);
		}
	}

	default void addTag(Collection<String> tags) {
		for (String tag : tags) {
			addTag(tag);
		}
	}
}
