package basicElement.mda.summary;

import com.inscoper.api.InscoperException;

import java.util.Collection;
import java.util.function.BooleanSupplier;

/**
 * Completes the steps of a recipe before it is loaded, e.g. with computed device values. Modifiers
 * run by increasing priority.
 */
@FunctionalInterface
public interface ImageParameterModifier {
	void accept(Collection<SimpleImageParameters> params, BooleanSupplier interruptStatus) throws InscoperException;

	default int getPriority() {
		return 0;
	}
}
