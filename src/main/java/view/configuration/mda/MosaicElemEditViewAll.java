/*
 * Extends the rectangle mosaic editor with a tag field above the tile-count row. setMosaicElem
 * fills the field, and getMosaicElem writes the field's text into the element it returns. The
 * field filters out the characters listed in Utilities.INVALID_FILE_CHARACTERS.
 */
package view.configuration.mda;

import basicElement.mda.summary.xyDimension.MosaicElem;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.FilteredTextField;

import utils.Utilities;

/**
 * The mosaic editor of the tiling pane: the element editor with the element's tag.
 */
public class MosaicElemEditViewAll extends MosaicElemEditViewV1 {
	private final FilteredTextField tag = new FilteredTextField(Utilities.INVALID_FILE_CHARACTERS, true);

	public MosaicElemEditViewAll() {
		tag.promptTextProperty().bind(I18N.createStringBinding(781));
		// Index 0 places the tag above every row that the parent editor built.
		root.getChildren().add(0, tag);
	}

	@Override
	public void setMosaicElem(MosaicElem mosaicElem) {
		super.setMosaicElem(mosaicElem);
		tag.setText(mosaicElem.getTag());
	}

	@Override
	public MosaicElem getMosaicElem() {
		MosaicElem elem = super.getMosaicElem();
		// The tag is set only on the copy returned by the parent, so the held element keeps its
		// previous tag.
		elem.setTag(tag.getText());
		return elem;
	}
}
