/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package basicElement.device;

public class MacroPatternIntegerDevice {
}
