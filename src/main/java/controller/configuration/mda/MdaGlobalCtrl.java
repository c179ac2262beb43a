package controller.configuration.mda;

/**
 * Holds the acquisition panes and where their acquisitions are saved.
 */
public class MdaGlobalCtrl {
	private String savePath;

	public String getSavePath() {
		return savePath;
	}
}
