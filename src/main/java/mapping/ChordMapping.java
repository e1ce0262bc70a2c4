/*
 * Keeps an ordered list of chords and shows it as a read-only two-column Swing table. Each change
 * made through its methods sends an event to the registered listeners. Edits made directly on the
 * vector from getMappings reach no listener. The static chordWord and chordButtons convert between
 * a button list and a 16-bit word with one bit per button.
 */
package mapping;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model over a vector of chords. Mappings starts null, so setMappings must be called before
 * use.
 */
public class ChordMapping implements TableModel{
	
    Vector<Chord> Mappings;
    protected Vector<TableModelListener> listeners = new Vector<TableModelListener>();
	
	public void addChord(Chord ch) {
		getMappings().add(ch);
		
		this.notifyListeners();
		
	}
	
	/**
	 * An index outside 0..size falls back to 0. Unlike addChord(Chord), this stores a clone, and
	 * listeners get an INSERT event for that one row.
	 */
	public void addChord(Chord ch, int index) {
		if (index < 0 || index > getMappings().size()) { index = 0; }
		getMappings().add(index, ch.clone());
		
		TableModelEvent evt = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
		
		Iterator<TableModelListener> lIt = listeners.iterator();
        while (lIt.hasNext()) {
        	lIt.next().tableChanged(evt);
        }
	}
	
	public void addTableModelListener(TableModelListener listener) {
		this.listeners.add(listener);
	}
	
	//Returns true if chord already exists
	//The exempt chord is skipped (e.g. the one being edited)
	public boolean chordExists(Chord ch, Chord exemptch) {
		Iterator<Chord> mit = Mappings.iterator();
		Chord check;
		while (mit.hasNext()) {
			check = mit.next();
			// Skipped by identity, so an equal copy of the exempt chord still counts as existing.
			if ( check == exemptch ) { continue; }
			if ( check.chordEquals(ch) ) { return true; }
		}
		return false;
	}

	
	/**
	 * The chord's buttons as the file's 16-bit chord word: bit n set for button n.
	 */
	protected static int chordWord(Chord ch) {
		int word = 0;
		Iterator<Integer> bit = ch.getButtons().iterator();
		while (bit.hasNext()) {
			word |= 1 << bit.next();
		}
		// Bits 16 and up are dropped: buttons {0, 4, 16} give 1 | 16 | 65536 = 65553, masked to
		// 17, and chordButtons(17) returns only [0, 4].
		return word & 0xFFFF;
	}

	/**
	 * The buttons of a file's 16-bit chord word, lowest first.
	 */
	protected static Vector<Integer> chordButtons(int word) {
		Vector<Integer> buttons = new Vector<Integer>();
		for (int n = 0; n < 16; n++) {
			if ((word & (1 << n)) != 0) {
				buttons.add(n);
			}
		}
		return buttons;
	}

	public Chord getChordAt(int index) {
		return getMappings().get(index);
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) { return "KeyChord"; }
		if (columnIndex == 1) { return "Keycode(s)"; }
		return "err";
	}
	
	public Vector<Chord> getMappings() {
		return Mappings;
	}
	
	@Override
	public int getRowCount() {
		return getMappings().size();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return getMappings().elementAt(rowIndex).toString();
		}
		if (columnIndex == 1) {
			// Every row shows this same fixed text in the second column.
			return "Chord";
		}
		return "err";
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	protected void notifyListeners() {
		TableModelEvent evt = new TableModelEvent(this);
		Iterator<TableModelListener> lIt = listeners.iterator();
        while (lIt.hasNext()) {
        	lIt.next().tableChanged(evt);
        }
	}
	
	public void notifyListeners(int row) {
		TableModelEvent evt = new TableModelEvent(this, row);
		Iterator<TableModelListener> lIt = listeners.iterator();
        while (lIt.hasNext()) {
        	lIt.next().tableChanged(evt);
        }
	}
	
	public void removeChord(Chord chold) {
		// Chord leaves equals to Object, so only the same instance is removed; listeners are
		// notified even when nothing was removed.
		getMappings().remove(chold);
		this.notifyListeners();
	}
	
	public void removeTableModelListener(TableModelListener listener) {
		this.listeners.remove(listener);
	}
	
	public void replaceChord(Chord chold, Chord chnew) {
		// indexOf also matches by identity; a missing chold gives -1, and setElementAt then
		// throws.
		int replace = getMappings().indexOf(chold);
		this.getMappings().setElementAt(chnew, replace);
		this.notifyListeners(replace);
	}
	
	public void setMappings(Vector<Chord> mappings) {
		Mappings = mappings;
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		;
	}

	public void updateListeners() {
		Iterator<TableModelListener> lit = listeners.iterator();
		while (lit.hasNext()) {
			// Builds a fresh whole-table event for each listener, otherwise the same as
			// notifyListeners().
			TableModelEvent tme = new TableModelEvent(this);
			lit.next().tableChanged(tme);
		}
		
	}


}
