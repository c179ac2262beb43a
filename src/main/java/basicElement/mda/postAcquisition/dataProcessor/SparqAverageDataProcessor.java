package basicElement.mda.postAcquisition.dataProcessor;

public class SparqAverageDataProcessor extends NotAvailableProcessor {
}
