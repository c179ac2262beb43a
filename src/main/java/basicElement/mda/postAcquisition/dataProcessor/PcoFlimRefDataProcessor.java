package basicElement.mda.postAcquisition.dataProcessor;

public class PcoFlimRefDataProcessor extends NotAvailableProcessor {
}
