/*
 * Builds an XY arrow pad: four containers around the grid's center cell hold nbArrow buttons per
 * direction. Each press calls update with an (x, y) pair whose nonzero entry is plus or minus the
 * button's level, and up uses negative Y. Subclasses that use the no-argument constructor must
 * call init themselves to get buttons.
 */
package basicElement.fxElement.joystick;

import com.inscoper.utils.fx.widgets.InscButton;
import com.inscoper.utils.number.parser.clamp.NumberClamp;

import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public abstract class MultiXYJoystick extends Joystick {
	
	private static final String ARROW = "arrow";

	public MultiXYJoystick(int nbArrow) {
		this() ;
		init(nbArrow) ;
		
	}

	public MultiXYJoystick() {
		super(2);
		setCenterLabel("XY") ;
		getStyleClass().add("multiJoystickPane");
	}
	
	protected void init(int nbArrow) {
		
		NumberClamp.clamp(nbArrow, 1, 3) ;
		
		VBox nNode = new VBox();
		VBox sNode = new VBox();
		HBox eNode = new HBox();
		HBox wNode = new HBox();

		grid.add(nNode, 1, 0);
		grid.add(sNode, 1, 2);
		grid.add(wNode, 0, 1);
		grid.add(eNode, 2, 1);

		for (int i=0 ; i<nbArrow ; i++) {
			InscButton n = new InscButton();
			InscButton s = new InscButton();
			InscButton w = new InscButton();
			InscButton e = new InscButton();
	
			n.setName("xyJoystickUp"+i) ;
			s.setName("xyJoystickDown"+i) ;
			w.setName("xyJoystickLeft"+i) ;
			e.setName("xyJoystickRight"+i) ;
			
			n.getStyleClass().addAll("xyJoystickUp", ARROW+i) ;
			s.getStyleClass().addAll("xyJoystickDown", ARROW+i) ;
			w.getStyleClass().addAll("xyJoystickLeft", ARROW+i) ;
			e.getStyleClass().addAll("xyJoystickRight", ARROW+i) ;
			
			// Levels start at 1, so 0 always means an unmoved axis; with three arrows the buttons
			// send 1, 2 and 3.
			final int curI = i+1 ;

			n.setOnAction(event -> update(0, -curI));
			s.setOnAction(event -> update(0, curI));
			w.setOnAction(event -> update(-curI, 0));
			e.setOnAction(event -> update(curI, 0));
			
			// Up and left insert at index 0 while down and right append, so higher levels sit
			// farther from the center.
			nNode.getChildren().add(0, n) ;
			sNode.getChildren().add(s) ;
			eNode.getChildren().add(e) ;
			wNode.getChildren().add(0, w) ;
		}
	}

}
