package basicElement.fxElement;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

/**
 * Simple implementation of a TitledPane that behaves as a Toggle so can be used in a ToggleGroup.
 */
public class ToggleTitledPane extends VBox implements Toggle{
	
	private static final PseudoClass EXPANDED_PSEUDO_CLASS = PseudoClass.getPseudoClass("expanded");
	
	/**
	 * To work in a ToggleGroup, the Toggle needs a toggleGroup property
	 */
	private ObjectProperty<ToggleGroup> toggleGroup = new SimpleObjectProperty<>();

	/**
	 * TitledPane contains everything inside
	 */
	private TitledPane titledPane = new TitledPane();


	/** Text node, showing the title of the titled pane */
	private Text title = new Text();
	private Group headerContainer = new Group();

	
	public ToggleTitledPane() {
		
		// Keeps the group's toggle list in step with the property. The contains check stops a
		// second add when the group already registered this toggle.
		toggleGroup.addListener((obs,ov,nv)-> {
			
			// remove from previous group if there was one
			if(ov != null)
				ov.getToggles().remove(this);
			
			// add to the new toggle group
			if(nv != null && !nv.getToggles().contains(this))
				nv.getToggles().add(this);
		});
	
		
		// this will respond to selection/expansion
		titledPane.expandedProperty().addListener((obs,ov,nv) -> {
			
			// Selection is expansion. Expanding selects this pane, and the group then deselects
			// and collapses the previously selected one. Collapsing the selected pane clears the
			// selection.
			ToggleGroup tg = getToggleGroup();
			
			if(tg != null) {
				if(nv)
					tg.selectToggle(this);
				else if(tg.getSelectedToggle() == this)
					tg.selectToggle(null);
			}
		});
		


		// edit button
		Button editBtn = new Button(null, new FontIcon(Ionicons.ION_EDIT));
		// Because selection equals expansion, this button also selects or deselects the pane in
		// its group.
		editBtn.setOnAction(event -> {
			titledPane.setExpanded(!titledPane.isExpanded());
		});
		// close TitledPane
		titledPane.setExpanded(false);
		titledPane.expandedProperty().addListener(e -> {
			pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, titledPane.isExpanded());
		});
		// hide TitledPane while collapsed
		titledPane.visibleProperty().bind(titledPane.expandedProperty());
		titledPane.managedProperty().bind(titledPane.expandedProperty());

		// add styles to nodes
		title.getStyleClass().add("dimensionTitle");
		editBtn.getStyleClass().add("button-edit-elem");
		// put all together on a HBox
		HBox titledPaneHeader = new HBox(title, headerContainer, Utilities.generateHSpacer(), editBtn);
		titledPaneHeader.getStyleClass().add("titledPaneHeader");

		// add header and TitledPane to this node
		this.getStyleClass().add("titledPane");
		this.getChildren().addAll(titledPaneHeader, titledPane);
	}
	
	/**
	 * Null content hides the whole component, header included, and removes it from layout.
	 */
	public void setRoot(Node content) {
		titledPane.setContent(content);
		this.setVisible(content != null);
		this.setManaged(content != null);
	}
	/**
	 * Set the text displayed in the header Label.
	 * @param title the string to display in the label
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void openPane() {
		titledPane.setExpanded(true);
	}

	public void closePane() {
		titledPane.setExpanded(false);
	}
	
	
	
	
	/* 
	 * 
	 * TOGGLE FUNCTIONALITIES::::
	 * 
	 */
	@Override
	public ToggleGroup getToggleGroup() {
		return toggleGroup.get();
	}

	@Override
	public void setToggleGroup(ToggleGroup toggleGroup) {
		this.toggleGroup.set(toggleGroup);
	}

	@Override
	public ObjectProperty<ToggleGroup> toggleGroupProperty() {
		return toggleGroup;
	}

	@Override
	public boolean isSelected() {
		return titledPane.isExpanded();
	}

	@Override
	public void setSelected(boolean selected) {
		titledPane.setExpanded(selected);
	}

	@Override
	public BooleanProperty selectedProperty() {
		// The expanded property itself is returned, so binding or setting it expands or collapses
		// the pane.
		return titledPane.expandedProperty();
	}
	
	
	public void setHeader(Node header){
		if (header == null){
			headerContainer.getChildren().clear();
		} else {
			headerContainer.getChildren().setAll(header);
		}
	}
}
