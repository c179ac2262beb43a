/*
 * Reads a script's public top-level functions from its text alone: a regex finds each def line,
 * closing finds the end of its parameter list, split cuts that list into parameters, and toType
 * and literal turn annotations and defaults into PythonParameters. Both helpers skip quoted text
 * and track bracket depth, so commas or colons inside Literal[...] or inside a default do not cut
 * a parameter.
 */
package utils.python;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the public top-level functions of a Python script with their parameters, read from the
 * script text: def name(a: float = 1.5, b: Literal["x", "y"] = "x", ...). The annotation gives the
 * type (float, int, str, bool, SubDeviceId, Path, Channel, Literal[...] for a choice, list[Literal[...]]
 * for several); a parameter without a known type (such as the image) is listed but not editable.
 */
public class PythonFunctionExtractor {
	/**
	 * Multiline mode anchors ^ at every line start, so only unindented defs match, not methods or
	 * nested functions. The match ends just past the opening parenthesis.
	 */
	private static final Pattern DEF = Pattern.compile("(?m)^def\\s+(\\w+)\\s*\\(");

	private PythonFunctionExtractor() {
	}

	/** Empty for a null, missing or unreadable script. */
	public static Collection<PythonFunction> extractFunctions(String scriptPath) {
		List<PythonFunction> res = new ArrayList<>();
		if (scriptPath == null || !Files.isRegularFile(Path.of(scriptPath)))
			return res;
		String text;
		try {
			text = Files.readString(Path.of(scriptPath));
		} catch (IOException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot read python script " + scriptPath + " : " + e.getMessage());
			return res;
		}
		Matcher m = DEF.matcher(text);
		while (m.find()) {
			// m.end() - 1 is the opening parenthesis, so end is the index of its matching closing
			// one.
			int end = closing(text, m.end() - 1);
			// Names with a leading underscore are skipped, and so is a def whose parenthesis never
			// closes.
			if (m.group(1).startsWith("_") || end < 0)
				continue;
			List<PythonParameter> params = new ArrayList<>();
			for (String param : split(text.substring(m.end(), end), ','))
				addParameter(params, param.trim());
			// Takes the text from the closing parenthesis to the next colon, such as ' -> float'
			// for def f(x) -> float:. When no colon follows, Math.max makes the range empty.
			String tail = text.substring(end + 1, Math.max(end + 1, text.indexOf(':', end)));
			String returnType = tail.contains("->") ? tail.substring(tail.indexOf("->") + 2).trim() : null;
			res.add(new PythonFunction(m.group(1), params, null, returnType));
		}
		return res;
	}

	private static void addParameter(List<PythonParameter> params, String param) {
		// Drops *args, **kwargs, the bare * and / markers, and self.
		if (param.isEmpty() || param.startsWith("*") || param.equals("/") || param.equals("self"))
			return;
		List<String> byEqual = split(param, '=');
		String nameAndType = byEqual.get(0);
		// Everything after the first top-level '=' is kept as the default, later '=' signs
		// included.
		String defaultValue = byEqual.size() > 1 ? param.substring(nameAndType.length() + 1).trim() : null;
		List<String> byColon = split(nameAndType, ':');
		// Without an annotation, toType gets an empty string and returns null, so the parameter is
		// listed as not editable and with no value.
		String annotation = byColon.size() > 1 ? byColon.get(1).trim() : "";
		List<String> options = new ArrayList<>();
		PythonParamType type = toType(annotation, options);
		Object raw = defaultValue == null ? null : literal(defaultValue);
		params.add(new PythonParameter(byColon.get(0).trim(), type, PythonParameter.toValue(type, raw), type != null, options));
	}

	private static PythonParamType toType(String annotation, List<String> options) {
		// For Literal["x", "y"], base is Literal and inner is "x", "y". Only the part after the
		// last dot is matched, so typing.Literal resolves like Literal.
		String base = annotation.contains("[") ? annotation.substring(0, annotation.indexOf('[')).trim() : annotation;
		String inner = annotation.contains("[") ? annotation.substring(annotation.indexOf('[') + 1, annotation.lastIndexOf(']')) : "";
		switch (base.substring(base.lastIndexOf('.') + 1)) {
		case "float": return PythonParamType.FLOAT;
		case "int": return PythonParamType.INT;
		case "str": return PythonParamType.STR;
		case "bool": return PythonParamType.BOOL;
		case "SubDeviceId": return PythonParamType.SUBDEVICEID;
		case "Path": return PythonParamType.PATH;
		case "Channel": return PythonParamType.CHANNEL;
		case "Literal":
			for (String option : split(inner, ','))
				options.add(String.valueOf(literal(option.trim())));
			return PythonParamType.ENUMERATE;
		case "list", "List":
			// Only a list of a Literal is supported: list[Literal["a", "b"]] gives LIST_ENUMERATE
			// with options a and b, while list[int] gives null.
			return toType(inner.trim(), options) == PythonParamType.ENUMERATE ? PythonParamType.LIST_ENUMERATE : null;
		default: return null;
		}
	}

	/** A Python literal as text, number, boolean, list of these, or null for None. */
	private static Object literal(String value) {
		// Matching single or double quotes are stripped, so 'x' gives x.
		if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'') && value.endsWith(value.substring(0, 1)))
			return value.substring(1, value.length() - 1);
		if (value.startsWith("[") || value.startsWith("(")) {
			List<Object> list = new ArrayList<>();
			// A list or tuple literal becomes a List. Blank items, such as the one after the comma
			// in (1,), are dropped.
			for (String elem : split(value.substring(1, value.length() - 1), ','))
				if (!elem.isBlank())
					list.add(literal(elem.trim()));
			return list;
		}
		switch (value) {
		case "True": return true;
		case "False": return false;
		case "None": return null;
		default:
			try {
				// Whole numbers become Long and others Double. Text that is neither, such as a
				// name, is returned unchanged.
				return value.matches("[-+]?\\d+") ? (Object) Long.parseLong(value) : (Object) Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return value;
			}
		}
	}

	/** Index of the bracket closing the one at open, skipping strings; -1 if none. */
	private static int closing(String text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'')
				i = text.indexOf(c, i + 1) < 0 ? text.length() : text.indexOf(c, i + 1);
			else if (c == '(' || c == '[' || c == '{')
				depth++;
			else if ((c == ')' || c == ']' || c == '}') && --depth == 0)
				return i;
		}
		return -1;
	}

	/** Splits at the separators outside brackets and strings. */
	private static List<String> split(String text, char separator) {
		List<String> res = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				int close = text.indexOf(c, i + 1);
				i = close < 0 ? text.length() : close;
			} else if (c == '(' || c == '[' || c == '{')
				depth++;
			else if (c == ')' || c == ']' || c == '}')
				depth--;
			else if (c == separator && depth == 0) {
				res.add(text.substring(start, i));
				start = i + 1;
			}
		}
		// The piece after the last separator is always added, so text with no separator gives one
		// element and empty text gives one empty string.
		res.add(text.substring(start));
		return res;
	}
}
