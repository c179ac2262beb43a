package basicElement.mda.postAcquisition.dataProcessor;

public class JetrawPreparationProcessor extends NotAvailableProcessor {
}
