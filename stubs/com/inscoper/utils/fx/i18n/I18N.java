// Stand-in for the maker's utility library (com.inscoper.utils): texts by numeric id. The texts are not part of the project, so an id gives a placeholder naming it and its arguments.
package com.inscoper.utils.fx.i18n;

import java.util.Arrays;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

public class I18N {

	public static String get(int id, Object... args) {
		return args == null || args.length == 0 ? "#" + id : "#" + id + " " + Arrays.toString(args);
	}

	public static StringBinding createStringBinding(int id, Object... args) {
		return Bindings.createStringBinding(() -> get(id, args));
	}

	/** Shows each item of the combo box as the text of the id given for it. */
	public static <T> void bind(ComboBox<T> comboBox, Function<T, Integer> idOf) {
		comboBox.setConverter(new StringConverter<T>() {
			@Override
			public String toString(T item) {
				return item == null ? null : get(idOf.apply(item));
			}

			@Override
			public T fromString(String string) {
				return null;
			}
		});
	}
}
