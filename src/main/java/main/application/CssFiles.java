package main.application;

/**
 * Stylesheets of src/main/resources/css, as URLs for getStylesheets().
 */
public class CssFiles {
	public static final String INTERFACE = CssFiles.class.getResource("/css/interface.css").toExternalForm();
}
