package basicElement.mda.postAcquisition.dataProcessor;

/**
 * No processing: the images pass through.
 */
public class NoDataProcessor implements DataProcessor {
}
