package utils.python;

/**
 * Types a parameter of a Python function can be edited as.
 */
public enum PythonParamType {
	FLOAT, INT, STR, BOOL, SUBDEVICEID, PATH, ENUMERATE, LIST_ENUMERATE, CHANNEL
}
