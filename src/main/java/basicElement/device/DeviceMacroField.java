/*
 * Declares a typed field that holds a value, exposes a JavaFX node, and converts values to and
 * from text.
 */
package basicElement.device;

import javafx.scene.Node;

// TODO explain the generic type
public interface DeviceMacroField<T> {

	public T getFieldValue();

	public void setFieldValue(T fieldValue);

	public Node getFxNode();

	public T fromString(String string);

	public String toString(T t);

}
