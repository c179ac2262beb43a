/*
 * Stacks the label-and-field rows of several device fields in a column to the right of a vertical
 * separator. The whole group is hidden and unmanaged whenever no row is visible, and this is
 * rechecked each time any row's visibility changes.
 */
package basicElement.fxElement.deviceField;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Groups a list of devices field by a vertical separator
 *
 */
public class DeviceFieldVerticalGroup extends HBox {

	private List<Node> fieldNodes;
	private VBox fieldsContainer;

	public DeviceFieldVerticalGroup(List<DeviceField<?>> fields) {
		fieldNodes = new ArrayList<>();
		fieldsContainer = new VBox();
		for(DeviceField<?> field : fields) {
			Node fieldNode = field.getLabelAndFieldNode();
			// Any row's visibility change, such as an expert-mode row appearing, re-runs
			// updateVisibility for the whole group.
			fieldNode.visibleProperty().addListener((obs,o,n) -> updateVisibility());
			fieldsContainer.getChildren().add(fieldNode);
			fieldNodes.add(fieldNode);
		}

		Separator separator = new Separator(Orientation.VERTICAL);
		getChildren().addAll(separator,fieldsContainer);

		fieldsContainer .getStyleClass().add("deviceFieldContainer");
		this.getStyleClass().add("deviceFieldVerticalGroup");
		updateVisibility();
	}

	/**
	 * ORs the visibility of all rows; with an empty list the group stays hidden.
	 */
	private void updateVisibility() {
		boolean visible = false;
		for(Node node : fieldNodes)
			visible |= node.isVisible();
		setVisible(visible);
		setManaged(visible);
	}
}
