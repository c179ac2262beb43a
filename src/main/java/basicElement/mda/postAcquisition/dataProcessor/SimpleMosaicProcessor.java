package basicElement.mda.postAcquisition.dataProcessor;

public class SimpleMosaicProcessor extends NotAvailableProcessor {
}
