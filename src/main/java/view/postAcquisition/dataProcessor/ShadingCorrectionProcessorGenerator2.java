/*
 * Makes SHADING_CORRECTION2 processors as a ShadingCorrectionProcessor built with false, the one
 * setting that differs from ShadingCorrectionProcessorGenerator; no parameters are saved.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ShadingCorrectionProcessor;

/** Shading correction without the dark reference. */
public class ShadingCorrectionProcessorGenerator2 extends DataProcessorGeneratorNoParam<ShadingCorrectionProcessor> {

	public ShadingCorrectionProcessorGenerator2() {
		super(DataProcessorType.SHADING_CORRECTION2, () -> new ShadingCorrectionProcessor(false));
	}
}
