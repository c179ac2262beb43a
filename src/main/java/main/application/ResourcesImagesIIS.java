package main.application;

import javafx.scene.Cursor;
import javafx.scene.image.Image;

/**
 * Images of src/main/resources/images and the cursors of the program.
 */
public class ResourcesImagesIIS {
	public static final Cursor HELP_CURSOR = Cursor.HAND;

	public static Image getImage(String name) {
		return new Image(ResourcesImagesIIS.class.getResource("/images/" + name).toExternalForm());
	}
}
