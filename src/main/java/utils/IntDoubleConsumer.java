/*
 * Callback taking an int index and a double value, without boxing.
 */
package utils;

@FunctionalInterface
public interface IntDoubleConsumer {
	void accept(int index, double value);
}
