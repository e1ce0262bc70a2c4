package mapping;

import java.awt.datatransfer.Transferable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Mouse chord: the chord's buttons press a mouse button with an action and held modifier keys.
 * The mouse button, action and modifier values use distinct bits of one byte of the file entry.
 */
public class MouseChord extends Chord implements Transferable {

	public int action, buttonNum, modifiers;

	/**
	 * Name to value, in display order.
	 */
	public static Map<String, Integer> actionList = new LinkedHashMap<String, Integer>();
	public static Map<String, Integer> buttonList = new LinkedHashMap<String, Integer>();
	public static Map<String, Integer> modifierList = new LinkedHashMap<String, Integer>();

	static {
		// Button values use bits 0 to 2 (mask 0x07), listed for display as Left, Middle, Right.
		buttonList.put("Left", 0x01);
		buttonList.put("Middle", 0x04);
		buttonList.put("Right", 0x02);

		// Actions use bits 3 to 4 (mask 0x18); Click is 0, so no action bit means Click.
		actionList.put("Click", 0x00);
		actionList.put("Double click", 0x08);
		actionList.put("Toggle", 0x10);

		// Modifiers use bits 5 to 7 (mask 0xE0) and may combine: 0xA0 is Ctrl and Alt.
		modifierList.put("Ctrl", 0x20);
		modifierList.put("Shift", 0x40);
		modifierList.put("Alt", 0x80);
	}

	/**
	 * An empty chord clicking the left button; a chord with no mouse button would save as the
	 * map's all-zero end entry.
	 */
	public MouseChord() {
		setButtons(new Vector<Integer>());
		buttonNum = buttonList.get("Left");
	}

	public MouseChord clone() {
		MouseChord clone = new MouseChord();
		// The button list is copied, so toggling buttons on the clone leaves this chord unchanged.
		clone.setButtons((Vector) getButtons().clone());
		clone.action = action;
		clone.buttonNum = buttonNum;
		clone.modifiers = modifiers;
		return clone;
	}

	/**
	 * The mouse action in words, e.g. "Ctrl+Left Double click".
	 */
	public String toString() {
		String ret = "";
		for (Map.Entry<String, Integer> ent : modifierList.entrySet()) {
			// Modifiers are named in modifierList order whatever order they were set in.
			if ((modifiers & ent.getValue()) != 0) {
				ret += ent.getKey() + "+";
			}
		}
		return ret + nameOf(buttonList, buttonNum) + " " + nameOf(actionList, action);
	}

	private static String nameOf(Map<String, Integer> list, int value) {
		for (Map.Entry<String, Integer> ent : list.entrySet()) {
			// The Integer is unboxed here, so values are compared, not references.
			if (ent.getValue() == value) {
				return ent.getKey();
			}
		}
		// A value missing from the list, such as button 0x03 read from a file, shows as "?".
		return "?";
	}
}
