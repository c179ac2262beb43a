package basicElement.mda.postAcquisition.dataProcessor;

public class ChannelMulticolorProcessor extends NotAvailableProcessor {
}
