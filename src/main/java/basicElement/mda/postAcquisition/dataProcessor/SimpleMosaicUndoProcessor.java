package basicElement.mda.postAcquisition.dataProcessor;

public class SimpleMosaicUndoProcessor extends NotAvailableProcessor {
}
