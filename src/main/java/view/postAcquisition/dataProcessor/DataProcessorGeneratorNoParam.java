/*
 * Builds each processor by calling a supplied constructor and keeps the base class's empty
 * parameters, so such a generator saves an empty "Params" object and its createEditor returns
 * null.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;

import java.util.function.Supplier;

/**
 * Generator of a kind whose processor takes no parameter.
 */
public class DataProcessorGeneratorNoParam<P extends DataProcessor> extends DataProcessorGenerator<P> {
	private final Supplier<P> ctor;

	public DataProcessorGeneratorNoParam(DataProcessorType type, Supplier<P> ctor) {
		super(type);
		this.ctor = ctor;
	}

	@Override
	public P generate() {
		return ctor.get();
	}
}
