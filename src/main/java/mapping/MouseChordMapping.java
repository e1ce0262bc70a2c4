package mapping;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The mouse chord map of a config file: one 3-byte entry per chord (chord word, then one byte
 * holding the mouse button, action and modifier bits), ended by an all-zero entry.
 */
public class MouseChordMapping extends ChordMapping {

	public MouseChordMapping() {
		setMappings(new Vector<Chord>());
	}

	/**
	 * Reads entries up to the all-zero one.
	 * @return the number of chords read
	 */
	public int loadChordmapFrom(DataInput in) throws IOException {
		byte[] entry = new byte[3];
		int count = 0;
		while (true) {
			in.readFully(entry);
			int word = (entry[0] & 0xFF) + ((entry[1] & 0xFF) << 8);
			int action = entry[2] & 0xFF;
			// A zero word with a zero byte ends the map; MouseChord defaults to the Left button so
			// new chords avoid this.
			if (word == 0 && action == 0) {
				return count;
			}
			MouseChord ch = new MouseChord();
			ch.setButtons(chordButtons(word));
			// The byte splits by mask: 0xB4 gives button 0x04, action 0x10 and modifiers 0xA0,
			// "Ctrl+Alt+Middle Toggle".
			ch.buttonNum = action & 0x07;
			ch.action = action & 0x18;
			ch.modifiers = action & 0xE0;
			getMappings().add(ch);
			count++;
		}
	}

	/**
	 * Writes one entry per chord and the all-zero end entry.
	 * @return the number of chords written
	 */
	public int saveChordMapTo(DataOutput out) throws IOException {
		Iterator<Chord> cit = getMappings().iterator();
		while (cit.hasNext()) {
			// Every mapping in this map must be a MouseChord, or the cast fails.
			MouseChord ch = (MouseChord) cit.next();
			int word = chordWord(ch);
			byte[] entry = new byte[3];
			entry[0] = (byte) word;
			entry[1] = (byte) (word >> 8);
			// OR keeps the fields apart only while each value stays within its own mask; a stray
			// bit would read back as another field.
			entry[2] = (byte) (ch.buttonNum | ch.action | ch.modifiers);
			out.write(entry);
		}
		out.write(new byte[3]);
		return getMappings().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Chord ch = getMappings().elementAt(rowIndex);
		if (columnIndex == 0) {
			return ch.getChordText();
		}
		if (columnIndex == 1) {
			return ch.toString();
		}
		return super.getValueAt(rowIndex, columnIndex);
	}
}
