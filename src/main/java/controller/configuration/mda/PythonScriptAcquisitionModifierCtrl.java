/*
 * A script modifier pane that takes no image of its own, so its image count is set to 0. Its name
 * follows the script file name and is recomputed whenever the path changes. The summary is read
 * fresh from the view on each call, and update writes the script and function back into it.
 */
package controller.configuration.mda;

import basicElement.mda.summary.PythonScriptAcquisitionModifier;

import java.io.File;
import java.util.List;

import view.configuration.mda.PythonScriptAcquisitionModifierView;

/**
 * The pane of a Python script modifier, named after its script. It takes no image of its own.
 */
public class PythonScriptAcquisitionModifierCtrl extends AcquisitionModifierCtrl<PythonScriptAcquisitionModifier> {

	public PythonScriptAcquisitionModifierCtrl(PythonScriptAcquisitionModifierView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(PythonScriptAcquisitionModifier.class, view, allPaneCtrl, orderable);
		imageNbProperty().set(0);
		// An empty or null path gives a null name.
		addListener(view.scriptPathProperty(), (obs, ov, nv) -> setName(getDefaultName()));
	}

	@Override
	protected String getDefaultName() {
		String path = getView().getScriptPath();
		// For example, a path ending in "track.py" gives the name "track.py".
		return path == null || path.isEmpty() ? null : new File(path).getName();
	}

	@Override
	protected void updateImpl(PythonScriptAcquisitionModifier summary) {
		// The base class loads the used flag and the predicates first.
		super.updateImpl(summary);
		getView().setScriptPath(summary.getScriptPath());
		getView().setPythonFunction(summary.getFunction());
	}

	@Override
	public PythonScriptAcquisitionModifier getSummary(boolean used, boolean saveProject) {
		PythonScriptAcquisitionModifier modifier = new PythonScriptAcquisitionModifier(getView().getOccurencePredicates(),
			getView().getScriptPath(), getView().getPythonFunction());
		// The flag is the caller's alone; MdaGlobalCtrl passes the pane's own isUsed.
		modifier.setUsed(used);
		return modifier;
	}

	@Override
	public PythonScriptAcquisitionModifierView getView() {
		// The constructor accepts only this view type, so the cast holds.
		return (PythonScriptAcquisitionModifierView) super.getView();
	}

	@Override
	public void reset() {
		// Nothing to do
	}
}
