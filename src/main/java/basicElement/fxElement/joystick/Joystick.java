package basicElement.fxElement.joystick;

import java.security.InvalidParameterException;
import java.util.function.Consumer;

import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Base joystick: a grid with a centre label in cell (1,1) and an extraBox to its right. Button
 * presses are forwarded as one factor per dimension.
 */
public class Joystick extends HBox {

	Consumer<double[]> factorUpdateConsumer ;

	static final double TRIANGLE_LENGHT = 16;
	static final double TRIANGLE_BASE = 14;
	
	final GridPane grid ;

	private Text centerLabel;
	
	private int dimensionNb ;
	
	final VBox extraBox = new VBox() ;
	
	public Joystick(int dimensionNb) {
		getStyleClass().add("joystickPane");
		grid = new GridPane() ;
		this.dimensionNb = dimensionNb;
		
		centerLabel = new Text() ;
		
		grid.getStyleClass().add("gridBtn");

		extraBox.getStyleClass().add("extraBox");
		
		GridPane.setHalignment(centerLabel, HPos.CENTER);
		// Subclasses put their arrow controls in the cells around this centre cell.
		grid.add(centerLabel, 1, 1) ;
		
		getChildren().addAll(grid, extraBox);
	}

	/** Check if the number of parameters is the processed one and use the {@link #factorUpdateConsumer} if it is not null */
	protected final void update(double... factors) {
		// The factor count must equal the dimensionNb fixed at construction. A mismatch throws
		// before any consumer is called.
		if (factors.length!=dimensionNb) throw new InvalidParameterException("Expected "+dimensionNb+" parameters, find "+factors.length) ;
		// With no consumer set, presses are silently dropped.
		if (factorUpdateConsumer != null) factorUpdateConsumer.accept(factors);
	} ;

	/**
	 * There is only one consumer, so this replaces any previous one.
	 */
	public final void setFactorUpdateConsumer(Consumer<double[]> factorUpdateConsumer) { 
		this.factorUpdateConsumer = factorUpdateConsumer ; 
	}
	
	public void setCenterLabel(String text) { centerLabel.setText(text) ; }
	
	public final void addExtraNode(Node node) { extraBox.getChildren().add(node) ; }

	public final void addExtraNode(int index, Node node) { extraBox.getChildren().add(index, node) ; }
	
	/**
	 * Set the selection state if the joystick has multiple selection state <br>
	 * Does nothing by default
	 */
	public void setSelected(boolean selected) {}
	
}
