package basicElement.mda.postAcquisition.dataProcessor;

/**
 * The acquired images as they are.
 */
public class RawDataProcessor implements DataProcessor {
}
