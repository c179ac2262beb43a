package test.configGenerator.device.data;

/**
 * Excitation and emission wavelengths (nm) of a sample fluorophore.
 */
public class SampleWavelength {

	public final double excitation;
	public final double emission;

	public SampleWavelength(double excitation, double emission) {
		this.excitation = excitation;
		this.emission = emission;
	}
}
