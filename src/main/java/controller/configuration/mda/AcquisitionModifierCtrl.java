package controller.configuration.mda;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.AcquisitionModifier;

import controller.TabSelecterCtrl;

import java.util.List;

import view.configuration.mda.AcquisitionModifierView;

/**
 * Base of the panes of the modifiers that change a running acquisition: whether it is used and
 * when its predicates fire are loaded into its view.
 */
public abstract class AcquisitionModifierCtrl<T extends AcquisitionModifier> extends MdaPaneCtrl<T> {

	protected AcquisitionModifierCtrl(Class<T> clazz, AcquisitionModifierView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(clazz, view, allPaneCtrl, orderable);
		setName(getDefaultName());
	}

	@Override
	protected void updateImpl(T summary) {
		dimensionUsed.set(summary.isUsed());
		((AcquisitionModifierView) getView()).setOccurencePredicates(summary.getOccurencePredicates());
	}

	/** The image shown in the preview (the last snap or live image); null before any. */
	public MdaImage getImage() {
		return TabSelecterCtrl.getPreAcqImgDisplayer().getImage();
	}
}
