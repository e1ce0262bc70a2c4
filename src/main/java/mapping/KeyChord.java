package mapping;

import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keyboard chord whose action is an ordered list of keysets, each one a keycode plus a modifier
 * mask.
 */
public class KeyChord extends Chord implements Transferable {

	public Vector<Keyset> Keypairs;
	
	public KeyChord() {
		setButtons(new Vector<Integer>());
		Keypairs = new Vector<Keyset>();
	}
	
	public KeyChord clone() {
		KeyChord clone = new KeyChord();
		clone.setButtons( (Vector) getButtons().clone() );
		// Shallow copy: the new vector shares the Keyset objects.
		clone.Keypairs    = (Vector) Keypairs.clone();
		
		return clone;
	}
	/**
	 * Builds readable text, opening a modifier tag like <Ctrl> only when the mask changes between
	 * keysets and closing it at the next change or at the end.
	 */
	public String getKeysetText() {
		Iterator<Keyset> kit = Keypairs.iterator();
        String displayString = "";
        int currentModifiers = 0;
		while (kit.hasNext()) {
        	Keyset set = kit.next();
        	String keySetText = "";
        	
        	/* Handle Modifiers */
        	if ( set.getModifier() != currentModifiers) {  
	    		// Bits set before but cleared now; e.g. a change from 0x03 to 0x01 gives oldMods
	    		// 0x02.
	    		int oldMods = ~(set.getModifier()) & currentModifiers; //Idiom: handle old/new modifiers separately
	    		
	    		Iterator<Integer> it = Keyset.modifierMap.keySet().iterator();
	    		int ent;
	    		//TODO: make this less inefficient
	    		while( it.hasNext() ) { //Release old modifiers ( which currently aren't released)
	    			if ( (oldMods & ( ent = it.next().intValue() )) > 0) {
		    			// Bits 2 and 32 are skipped here because a shifted keycode is looked up in
		    			// shiftedmap instead of being wrapped in a tag.
		    			if (ent != 2 && ent != 32) { //shift modifiers are not listed; <Shift> is added with the keycode
		    				keySetText = keySetText + "</" + Keyset.modifierMap.get(ent) + ">";
		    			}
	    			}
	    		}
	    		
	    		int newMods = set.getModifier() & ~currentModifiers;
	    		it = Keyset.modifierMap.keySet().iterator();
	    		while( it.hasNext() ) { //Get new modifiers ( which currently aren't there )
	    			if ( (newMods & ( ent = it.next().intValue() )) > 0) {
		    			if (ent != 2 && ent != 32) { //keycodes for shift
		    				keySetText = keySetText + "<" + Keyset.modifierMap.get(ent) + ">";
		    			}
	    			}
	    		}
	    		
	    		currentModifiers = set.getModifier();
	    		/* end: handle modifiers */
	    	} //end if
        	
        	/* Create keyset text */
        	String ret = null; //pull string from keyset that maps to that action
        	// 0x22 is both shift bits (2 and 32) together; either one selects the shifted name
        	// table.
        	if ( (set.getModifier() & 0x22) > 0 )
    		     ret = Keyset.shiftedmap.get( set.getKeycode() );
        	else ret = Keyset.map.get( set.getKeycode() );
        	
        	if ( ret != null ) {
        		keySetText = keySetText + ret;
        	} 
        	else { //don't recognize keystroke
        		if ( (set.getModifier() & 0x22) > 0) { //If shift, add shift flag
    	        	keySetText = keySetText + "<Shift>" + "<Keycode " + set.getKeycode()  + ">" + "</" + "Shift" + ">";
    	        }
    	        else {
    	        	keySetText = keySetText + "<Keycode " + set.getKeycode()  + ">";
    	        }
        	}
	        displayString = displayString + keySetText;
        }
		
		// Closes any modifiers still open after the last keyset.
		Iterator<Integer> it = Keyset.modifierMap.keySet().iterator();
		int ent;
		while( it.hasNext() ) { //Release old modifier
			if ( (currentModifiers & ( ent = it.next().intValue() )) > 0) {
    			if (ent != 2 && ent != 32) { //keycodes for shift
    				displayString = displayString + "</" + Keyset.modifierMap.get(ent) + ">";
    			}
			}
		}
		
		
		return displayString;
	}
	
	public String toString() {
		String ret = "";
		
		Iterator<Keyset> kit = Keypairs.iterator();
		
		while (kit.hasNext()) {
			ret+=kit.next().toString();
		}
		
		return ret;
	}
}
