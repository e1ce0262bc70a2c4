package gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

/** Finds a component by type, and a button by its text, in a component tree. */
class Find {
	/**
	 * Depth-first search that returns the first match in component order, or null.
	 */
	static <T extends Component> T first(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			// A non-null text is read through an AbstractButton cast, so it only works for button
			// types; a null text matches the first component of the type.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = first((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
