/*
 * Base type for a chord, held as the list of pressed button numbers, with text forms built from
 * shared static name tables. Buttons 0, 4, 8 and 12 name thumb keys. Each of four finger rows owns
 * three numbers (1-3, 5-7, 9-11, 13-15) named R, M or L, and 16 appears in every table as O.
 * getThumbRepr and getFingerRepr match Buttons against these tables, and getChordText joins them.
 */
package mapping;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class Chord {
	protected Vector<Integer> Buttons;
	
	/**
	 * Flavor under which getTransferData returns the chord itself, serving the Transferable that
	 * KeyChord implements.
	 */
	public static DataFlavor myFlavor = new DataFlavor(KeyChord.class, "Twiddler KeyChord");
	
	public static Map<Integer, String> ThumbButtonNames = new HashMap<Integer, String>();
	public static Map<Integer, String> FirstRowButtonNames = new HashMap<Integer, String>();
	public static Map<Integer, String> SecondRowButtonNames = new HashMap<Integer, String>();
	public static Map<Integer, String> ThirdRowButtonNames = new HashMap<Integer, String>();
	public static Map<Integer, String> FourthRowButtonNames = new HashMap<Integer, String>();
	public static Vector<Map<Integer, String>> RowButtonNames = new Vector<Map<Integer, String>>();
	
	
	
	static {
		ThumbButtonNames.put(0,  "N"); ThumbButtonNames.put(4,  "A");
		ThumbButtonNames.put(8,  "C"); ThumbButtonNames.put(12,  "S");
		ThumbButtonNames.put(16, "O"); //Modifier
		
		FirstRowButtonNames.put(1, "R");
		FirstRowButtonNames.put(2, "M");
		FirstRowButtonNames.put(3, "L");
		FirstRowButtonNames.put(16,"O"); //Modifier
		
		SecondRowButtonNames.put(5, "R");
		SecondRowButtonNames.put(6, "M");
		SecondRowButtonNames.put(7, "L");
		SecondRowButtonNames.put(16,"O"); //Modifier

		ThirdRowButtonNames.put(9, "R");
		ThirdRowButtonNames.put(10,"M");
		ThirdRowButtonNames.put(11,"L");
		ThirdRowButtonNames.put(16,"O"); //Modifier

		FourthRowButtonNames.put(13,"R");
		FourthRowButtonNames.put(14,"M");
		FourthRowButtonNames.put(15,"L");
		FourthRowButtonNames.put(16,"O"); //Modifier
		
		// This insertion order sets the row order of getFingerRepr's output.
		if (RowButtonNames.size() == 0) { //Ensure it's only filled once
			RowButtonNames.add(FirstRowButtonNames);
			RowButtonNames.add(SecondRowButtonNames);
			RowButtonNames.add(ThirdRowButtonNames);
			RowButtonNames.add(FourthRowButtonNames);
		}
	}
	
	/**
	 * True only for the same runtime class and the same button set, checked both ways with
	 * containsAll, so order and duplicates are ignored: [1, 5] matches [5, 1, 5].
	 */
	public boolean chordEquals(Chord other) {
		if ( other.getClass() != this.getClass() ) { return false; }
		else { //Compare as vectors
			Vector<Integer> obuttons = (Vector) other.getButtons().clone();
			
			if ( Buttons.containsAll(obuttons) && obuttons.containsAll(Buttons)) {
				return true;
			}
			else { return false; }
		}
	}
	@Override
	public abstract Chord clone() ;
	public Vector<Integer> getButtons() {
		return Buttons;
	}
	
	/**
	 * For each row in RowButtonNames order, appends the name of every pressed button in that row,
	 * in map iteration order, or O when none is pressed. E.g. buttons {4, 2, 6} give M, M, O, O:
	 * "MMOO".
	 */
	public String getFingerRepr() { //Prints the finger (first through fourth rows) portion
		String ret = "";
		Boolean hasPrinted = false;
		
		Iterator<Map<Integer, String>> vit = RowButtonNames.iterator();
		while (vit.hasNext()) {
			Iterator<Map.Entry<Integer, String>> it = vit.next().entrySet().iterator();
			hasPrinted = false;
			while(it.hasNext()) {
				Map.Entry<Integer, String> ent = it.next();
				
				if (Buttons.contains(ent.getKey())) {
					ret = ret.concat(ent.getValue());
					hasPrinted = true;
				}
			}
			if (!hasPrinted) { 
				ret = ret.concat(ThumbButtonNames.get(16)); //No row was found; mark it with an 'omitted button'
			}
		}
		return ret;
	}
	
	
	/**
	 * Appends each pressed thumb name, or O when none; {4, 2, 6} gives "A", so getChordText reads
	 * "A  MMOO".
	 */
	public String getThumbRepr() { //Prints the thumb portion
		String ret = "";
        Boolean hasPrinted = false;
		Iterator<Map.Entry<Integer, String>> it = ThumbButtonNames.entrySet().iterator();
		hasPrinted = false;
		while(it.hasNext()) { //it's a thumb row.. should be 1 or 0 buttons.
			Map.Entry<Integer, String> ent = it.next();
			
			if (Buttons.contains(ent.getKey())) {
				ret = ret.concat(ent.getValue());
				hasPrinted = true;
			}
		}
		if (!hasPrinted) {
			ret = ret.concat(ThumbButtonNames.get(16)); //No row was found; mark it with an 'omitted button'
		}
		
		return ret;
	}
	public Object getTransferData(DataFlavor flavor)  throws UnsupportedFlavorException, IOException {
		if (flavor.equals( myFlavor )) { return this; }
		else throw new UnsupportedFlavorException (flavor);
	
	}
	public DataFlavor[] getTransferDataFlavors() { 
		DataFlavor[] flavs = new DataFlavor[1]; flavs[0] = myFlavor; return flavs;
	}
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(myFlavor);
	}
	
	
	/**
	 * Stores the given vector itself, so later changes to it change this chord.
	 */
	public void setButtons(Vector<Integer> buttons) {
		Buttons = buttons;
	}

	public String toString() {
		return getThumbRepr() + "  " + getFingerRepr();
    }
	
	public String getChordText() {
		return getThumbRepr() + "  " + getFingerRepr();
	}
	
}
