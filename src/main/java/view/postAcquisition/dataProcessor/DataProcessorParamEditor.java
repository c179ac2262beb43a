package view.postAcquisition.dataProcessor;

import basicElement.mda.summary.MultiMdaSummary;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.scene.Node;

/**
 * Editor of the parameters of a processing: shows them (accept) and gives those edited (get).
 */
public interface DataProcessorParamEditor<T> extends Consumer<T>, Supplier<T> {
	/** Follows the acquisition the processing is for; nothing to follow by default. */
	default void update(MultiMdaSummary summary) {
	}

	Node getNode();
}
