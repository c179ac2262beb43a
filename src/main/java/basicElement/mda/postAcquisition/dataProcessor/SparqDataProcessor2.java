package basicElement.mda.postAcquisition.dataProcessor;

public class SparqDataProcessor2 extends NotAvailableProcessor {
}
