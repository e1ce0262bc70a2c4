package mapping;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One key of a chord: a USB HID keyboard modifier byte and a USB HID keyboard usage id (keycode),
 * each kept to its low 8 bits.
 */
public class Keyset {

	private int modifier;
	private int keycode;

	/**
	 * Modifier bit to its name, in the order the editor lays out its buttons: the left-hand
	 * modifiers, then the right-hand ones.
	 */
	public static Map<Integer, String> modifierMap = new LinkedHashMap<Integer, String>();
	/**
	 * Keycode to the text it types unshifted: one character for a printable key, "<Name>" for the
	 * others.
	 */
	public static Map<Integer, String> map = new LinkedHashMap<Integer, String>();
	/**
	 * Keycode to the character it types shifted, printable keys only.
	 */
	public static Map<Integer, String> shiftedmap = new LinkedHashMap<Integer, String>();

	static {
		// Left-hand modifiers use bits 0x01 to 0x08 and right-hand ones 0x10 to 0x80, so one byte
		// holds any mix; for example, 0x05 is Ctrl and Alt.
		modifierMap.put(0x01, "Ctrl");
		modifierMap.put(0x02, "Shift");
		modifierMap.put(0x04, "Alt");
		modifierMap.put(0x08, "GUI");
		modifierMap.put(0x10, "RightCtrl");
		modifierMap.put(0x20, "RightShift");
		modifierMap.put(0x40, "RightAlt");
		modifierMap.put(0x80, "RightGUI");

		// Usage ids 0x04 to 0x1D are the letters a to z.
		for (int i = 0; i < 26; i++) {
			map.put(0x04 + i, String.valueOf((char) ('a' + i)));
			shiftedmap.put(0x04 + i, String.valueOf((char) ('A' + i)));
		}
		String digits = "1234567890";
		String shifteddigits = "!@#$%^&*()";
		for (int i = 0; i < digits.length(); i++) {
			// Usage ids 0x1E to 0x27 are 1 to 9, then 0.
			map.put(0x1E + i, digits.substring(i, i + 1));
			shiftedmap.put(0x1E + i, shifteddigits.substring(i, i + 1));
		}
		map.put(0x28, "<Enter>");
		map.put(0x29, "<Escape>");
		map.put(0x2A, "<Backspace>");
		map.put(0x2B, "<Tab>");
		// Space is in both maps so its shifted text is still a space.
		map.put(0x2C, " ");
		shiftedmap.put(0x2C, " ");
		// 0x2D to 0x38 minus 0x32 (the non-US hash key)
		String punctuation = "-=[]\\ ;'`,./";
		String shiftedpunctuation = "_+{}| :\"~<>?";
		for (int i = 0; i < punctuation.length(); i++) {
			// Index 5 is the placeholder space standing for 0x32, which gets no entry.
			if (0x2D + i == 0x32) {
				continue;
			}
			map.put(0x2D + i, punctuation.substring(i, i + 1));
			shiftedmap.put(0x2D + i, shiftedpunctuation.substring(i, i + 1));
		}
		map.put(0x39, "<CapsLock>");
		// F1 to F12 are 0x3A to 0x45.
		for (int i = 0; i < 12; i++) {
			map.put(0x3A + i, "<F" + (i + 1) + ">");
		}
		String[] names = {"PrintScreen", "ScrollLock", "Pause", "Insert", "Home", "PageUp", "Delete",
				"End", "PageDown", "Right", "Left", "Down", "Up", "NumLock"};
		for (int i = 0; i < names.length; i++) {
			// These names fill 0x46 to 0x53 in order.
			map.put(0x46 + i, "<" + names[i] + ">");
		}
		String[] keypad = {"/", "*", "-", "+", "Enter", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "."};
		for (int i = 0; i < keypad.length; i++) {
			// The keypad runs from 0x54, so Keypad 7 is 0x54 + 11 = 0x5F (95).
			map.put(0x54 + i, "<Keypad " + keypad[i] + ">");
		}
		map.put(0x65, "<Menu>");
	}

	public Keyset(char modifier, char keycode) {
		// Masking undoes sign extension: a file byte 0xA0 cast to char is 0xFFA0 and is stored as
		// 0xA0.
		this.modifier = modifier & 0xFF;
		this.keycode = keycode & 0xFF;
	}

	public int getModifier() {
		return modifier;
	}

	public int getKeycode() {
		return keycode;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier & 0xFF;
	}

	public void setKeycode(int keycode) {
		this.keycode = keycode & 0xFF;
	}

	/**
	 * This key's text, with its modifiers opened and closed around it.
	 */
	public String toString() {
		// A single key goes through KeyChord's formatting, so it reads the same as inside a chord.
		KeyChord single = new KeyChord();
		single.Keypairs.add(this);
		return single.getKeysetText();
	}
}
