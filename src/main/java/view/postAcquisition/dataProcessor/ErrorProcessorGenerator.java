package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ErrorProcessor;

/**
 * Stands for a saved processing that could not be read, with the reason.
 */
public class ErrorProcessorGenerator extends DataProcessorGenerator<ErrorProcessor> {
	private final String message;

	public ErrorProcessorGenerator() {
		this(null);
	}

	public ErrorProcessorGenerator(String message) {
		super(DataProcessorType.ERROR);
		this.message = message;
	}

	@Override
	public ErrorProcessor generate() {
		return new ErrorProcessor(message);
	}
}
