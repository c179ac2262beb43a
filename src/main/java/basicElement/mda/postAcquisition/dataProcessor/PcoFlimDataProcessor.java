package basicElement.mda.postAcquisition.dataProcessor;

public class PcoFlimDataProcessor extends NotAvailableProcessor {
}
