package basicElement.mda.postAcquisition.dataProcessor;

public class ChannelMulticolorUndoProcessor extends NotAvailableProcessor {
}
