/*
 * Makes SHADING_CORRECTION processors as a ShadingCorrectionProcessor built with true, the one
 * setting that differs from ShadingCorrectionProcessorGenerator2; no parameters are saved.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ShadingCorrectionProcessor;

/** Shading correction with the dark and flat references. */
public class ShadingCorrectionProcessorGenerator extends DataProcessorGeneratorNoParam<ShadingCorrectionProcessor> {

	public ShadingCorrectionProcessorGenerator() {
		super(DataProcessorType.SHADING_CORRECTION, () -> new ShadingCorrectionProcessor(true));
	}
}
