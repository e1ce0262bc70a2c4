/*
 * Edits one chord's key sequence as text. getKeysetString renders the chord's Keypairs into the
 * text area, and every document change runs checkTextBox, which scans the text back into Keysets,
 * highlights recognized tags and names, and replaces the chord's Keypairs. The KeyChord shared
 * with the parent therefore changes while typing, before Apply. The modifier buttons, special-key
 * combo and keycode field only insert text at the caret and rely on that same parse. Apply hands
 * over to the parent's save.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;

import mapping.KeyChord;
import mapping.Keyset;

public class KeysetPane extends JPanel implements DocumentListener, ActionListener, UndoableEditListener {
	public static final Border INSIDEINSET = BorderFactory.createEmptyBorder(5,5,5,5);
	private static final long serialVersionUID = -7047579648384652759L;
	/**
	 * The parser and renderer build tags from these markers, but the modifier buttons and the
	 * renderer's Shift fallback spell the same text literally, so all must change together.
	 */
	public static final String modDownPrefix = "<";
	public static final String modDownPostfix = ">";
	public static final String modUpPrefix = "</";
	public static final String modUpPostfix = ">";
	

	private JLabel textLabel;
	private JTextArea textBox;
	private DefaultHighlighter textHilit;
	private DefaultHighlighter.DefaultHighlightPainter textPaint;
	private JButton addbutton;
	private JComboBox combo;
	private JButton saveButton;
	private KeyChordEditPane chEdit;
	private KeyChord ch;
	
	/**
	 * Each modifier button inserts its down and up tags together, so the inserted text closes what
	 * it opens.
	 */
	HashMap<JButton,String> modifierToText = new HashMap<JButton, String>();
	HashMap<String,String> keyNameTokeyText = new HashMap<String, String>();
	private JTextField keycodeval;
	private JButton kaddbutton;
	private JScrollPane textBoxHolder;
	
	public KeysetPane(KeyChordEditPane parent) {
		this.chEdit = parent;
		this.ch = parent.ch;
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		BoxLayout layout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
		this.setLayout(layout);
		
		this.textBox = new JTextArea();
		this.textBox.setText("blank");
		this.textBox.setMinimumSize(new Dimension(400,24));
		this.textBox.getDocument().addDocumentListener(this);
		this.textBox.setLineWrap(true);
		this.textHilit = new DefaultHighlighter();
		this.textPaint = new DefaultHighlighter.DefaultHighlightPainter(Color.LIGHT_GRAY);
		this.textBox.setHighlighter(this.textHilit);
		
		
		TitledBorder titleT = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Key Mapping");
		titleT.setTitleJustification(TitledBorder.LEFT);
		textBoxHolder = new JScrollPane(this.textBox);
		textBoxHolder.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		textBoxHolder.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textBoxHolder.setBorder(BorderFactory.createCompoundBorder(titleT, INSIDEINSET));
		textBox.setRows(0);

		textBox.invalidate();
		this.add(textBoxHolder);
		
		Box buttonBox = new Box(BoxLayout.LINE_AXIS);
		JPanel buttonbar = new JPanel();
		GridLayout buttonlay = new GridLayout(2,4);
		buttonlay.setHgap(10);
		buttonlay.setVgap(10);
		buttonbar.setLayout(buttonlay);
		for(Iterator<Map.Entry<Integer,String>>modifierIt = Keyset.modifierMap.entrySet().iterator(); modifierIt.hasNext();) {
			String str = modifierIt.next().getValue();
			JButton modButton = new JButton(str);
			buttonbar.add(modButton);
			this.modifierToText.put(modButton, "<"+str+">"+"</"+str+">");
			modButton.addActionListener(this);
		}
		buttonbar.setMaximumSize(new Dimension(100,60));
		buttonbar.setMinimumSize(new Dimension(100,40));

		TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Insert Modifier");
		title.setTitleJustification(TitledBorder.LEFT);
		buttonBox.setBorder(BorderFactory.createCompoundBorder(title, INSIDEINSET));
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(buttonbar);
		buttonBox.add(Box.createHorizontalGlue());
		this.add(buttonBox);
		
		
		JPanel specbar = new JPanel();
		BoxLayout speclay = new BoxLayout(specbar, BoxLayout.LINE_AXIS);
		specbar.setLayout(speclay);
		this.combo = new JComboBox();
		for(Iterator<String>keyIt = Keyset.map.values().iterator(); keyIt.hasNext();) {
			String str = keyIt.next();
			if(str.length() < 2) {
				continue;
			}
			// The first and last characters are dropped for the display name, so a value of the
			// form <Name> is listed as Name; values under two characters are typed directly and
			// not offered.
			String name = str.substring(1, str.length()-1);
			this.keyNameTokeyText.put(name, str);
			this.combo.addItem(name);
		}
		specbar.add(this.combo);
		this.combo.setMaximumSize(new Dimension(2000, this.combo.getPreferredSize().height));
		specbar.add(Box.createRigidArea(new Dimension(10,0)));
		this.addbutton = new JButton("Insert");
		this.addbutton.setMaximumSize(new Dimension(2000,this.addbutton.getPreferredSize().height));
		this.addbutton.addActionListener(this);
		specbar.add(this.addbutton);
		TitledBorder title2 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Insert Special Key");
		title2.setTitleJustification(TitledBorder.LEFT);
		specbar.setBorder(BorderFactory.createCompoundBorder(title2,INSIDEINSET));
		this.add(specbar);
		
		JPanel keycodebar = new JPanel();
		keycodebar.setLayout(new BoxLayout(keycodebar, BoxLayout.LINE_AXIS));
		this.keycodeval = new JTextField("0");
		this.keycodeval.getDocument().addUndoableEditListener(this);
		this.keycodeval.setMaximumSize(new Dimension(2000, this.keycodeval.getPreferredSize().height));
		keycodebar.add(this.keycodeval);
		keycodebar.add(Box.createRigidArea(new Dimension(10,0)));
		this.kaddbutton = new JButton("Insert");
		this.kaddbutton.setMaximumSize(new Dimension(2000,this.kaddbutton.getPreferredSize().height));
		this.kaddbutton.addActionListener(this);
		keycodebar.add(this.kaddbutton);
		TitledBorder title3 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Insert Keycode (0-255)");
		title3.setTitleJustification(TitledBorder.LEFT);
		keycodebar.setBorder(BorderFactory.createCompoundBorder(title3,INSIDEINSET));
		this.add(keycodebar);
		
		this.saveButton = new JButton("Apply");
		this.saveButton.addActionListener(this);
		this.saveButton.setBorder(INSIDEINSET);
		this.add(this.saveButton);
		
		Component gl = Box.createVerticalGlue();
		this.add(gl);
		
		// Fills the area from the chord's current Keypairs and parses it once, which also sets the
		// first highlights.
		this.updateTextBox();
		
	}

	/**
	 * Each insert rebuilds the whole text around the caret; setText fires the document listener,
	 * so the new text is parsed even without the explicit checkTextBox calls, which parse it
	 * again.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(this.modifierToText.containsKey(evt.getSource())) {
			String toInsert = this.modifierToText.get(evt.getSource());
			String current = this.textBox.getText();
			int pos = this.textBox.getCaretPosition();
			this.textBox.setText(current.substring(0, pos)+toInsert+current.substring(pos));
		}
		else if( evt.getSource() == this.addbutton) {
			String toInsert = this.keyNameTokeyText.get(this.combo.getSelectedItem());
			String current = this.textBox.getText();
			int pos = this.textBox.getCaretPosition();
			this.textBox.setText(current.substring(0, pos)+toInsert+current.substring(pos));
			this.checkTextBox(this.textBox.getDocument());
		}
		else if( evt.getSource() == this.kaddbutton) {
			if(this.keycodeval.getText().length() > 0) {
				// undoableEditHappened keeps the field's text to a number from 0 to 255, so the
				// parser accepts this tag.
				String toInsert = "<Keycode "+this.keycodeval.getText()+">";
				String current = this.textBox.getText();
				int pos = this.textBox.getCaretPosition();
				this.textBox.setText(current.substring(0, pos)+toInsert+current.substring(pos));
				this.checkTextBox(this.textBox.getDocument());
			}
		}
		else if(evt.getSource() == this.saveButton) {
			this.chEdit.save();
		}
		else if(evt.getSource() == this.textBox) {
			this.chEdit.save();
		}
	}
	
	public void changedUpdate(DocumentEvent event) {
		this.checkTextBox(event.getDocument());
	}

	
	/**
	 * Scans left to right: at each position it skips newlines, takes any run of modifier tags,
	 * then tries a keycode tag, then plain key names, then shifted ones. A recognized key closes
	 * the pending Keyset with the modifiers then held. Unmatched text is skipped one character at
	 * a time and adds nothing.
	 */
	public void checkTextBox(Document doc)  {
		// make the scrollpane "grow" with the textarea as long as it is smaller than the max height
		this.textBoxHolder.setMaximumSize(new Dimension(this.textBoxHolder.getMaximumSize().width, Math.min(this.textBoxHolder.getPreferredSize().height, 600)));
		this.revalidate();
		
		Vector<Keyset> keys = new Vector<Keyset>();
		this.textHilit.removeAllHighlights();
		try {
			String text = doc.getText(0, doc.getLength());
			int index = 0;
			int modifiers = 0;
			Keyset ks = new Keyset((char)0,(char)0);
			while(index < text.length()) {
				Boolean stuck = true;
				boolean matched = false;
				while(index+1 <= text.length() && text.substring(index,index+1).equals("\n")) {
					System.out.println("removing a newline");
					index ++;
				}
				for(Iterator<Map.Entry<Integer, String>> mIt = Keyset.modifierMap.entrySet().iterator();mIt.hasNext();) {
					Map.Entry<Integer, String> ent = mIt.next();
					String modDown = modDownPrefix + ent.getValue()+modDownPostfix;
					String modUp = modUpPrefix + ent.getValue()+modUpPostfix;
					// A down tag counts only while its bit is clear and an up tag only while it is
					// set: if X has bit 4, "<X>a</X>" gives a with modifiers 4 and clears back to
					// 0, but a second "<X>" before "</X>" is not read as a tag.
					if( index+modDown.length() <= text.length() && modDown.equals(text.substring(index,index+modDown.length())) && (modifiers & ent.getKey()) == 0) {
						//handle key down modifier
						modifiers |= ent.getKey();
						this.textHilit.addHighlight(index, index+modDown.length(), this.textPaint);
						index +=  modDown.length();
						System.out.println("got modifier " + modDown + " at " + index);
						stuck = false;
						// The for has no update clause, so resetting the iterator restarts at the
						// first entry and lets tags chain at one position in any order.
						mIt = Keyset.modifierMap.entrySet().iterator();
					}
					else if( index+modUp.length() <= text.length() && modUp.equals(text.substring(index,index+modUp.length())) && (modifiers & ent.getKey()) != 0) {
						//handle key up modifier
						modifiers &= ~ent.getKey();
						this.textHilit.addHighlight(index, index+modUp.length(), this.textPaint);
						index +=  modUp.length();
						System.out.println("got modifier " + modUp + " at " + index);
						stuck = false;
						mIt = Keyset.modifierMap.entrySet().iterator();
					}
				}
				ks.setModifier(modifiers);
				String keycodeSearch = "<keycode ";
				String keycodeSearch2 = "<Keycode ";
				// Both prefixes have the same length, so one bounds check covers both. For
				// "<Keycode 65>", end is 11, the number text is "65", and the highlight and index
				// advance cover 12 characters.
				if( index+keycodeSearch.length() <= text.length() && (keycodeSearch.equals(text.substring(index, index+keycodeSearch.length())) || keycodeSearch2.equals(text.substring(index, index+keycodeSearch2.length())))) {
					int end = text.substring(index,text.length()).indexOf(">");
					// end is -1 with no ">" and 9 with nothing after the prefix; both are
					// rejected. An out-of-range or non-numeric keycode falls through to the name
					// scans.
					if(end > keycodeSearch.length()) {
						String keycodetext = text.substring(index, index+end);
						try {
							int keycode = Integer.parseInt(keycodetext.substring(keycodeSearch.length(), keycodetext.length()));
							if(keycode < 256 && keycode >= 0){
								this.textHilit.addHighlight(index, index+end+1, this.textPaint);
								ks.setKeycode(keycode);
								index += end+1;
								keys.add(ks);
								ks = new Keyset((char)0,(char)0);
								stuck = false;
								// continue skips the name scans so the tag's characters are not
								// read again as keys.
								continue;
							}
						}
						catch(NumberFormatException e) {
							System.out.println("bad keycode format");
						}
					}
				}
				// The first entry in the map's iteration order that matches here wins; this is not
				// a longest-match search.
				for(Iterator<Map.Entry<Integer, String>> kIt = Keyset.map.entrySet().iterator(); kIt.hasNext();) {
					Map.Entry<Integer, String> ent = kIt.next();
					if(index+ent.getValue().length() <= text.length() && ent.getValue().equals(text.substring(index, index+ent.getValue().length()))) {
						ks.setKeycode(ent.getKey().intValue());
						if(ent.getValue().length() > 1) {
							this.textHilit.addHighlight(index, index+ent.getValue().length(), this.textPaint);
						}
						index += ent.getValue().length();
						keys.add(ks);
						ks = new Keyset((char)0,(char)0);
						stuck = false;
						matched = true;
						break;
					}
				}
				// only look in the shifted map if the plain map had no match
				for(Iterator<Map.Entry<Integer, String>> kIt = Keyset.shiftedmap.entrySet().iterator(); kIt.hasNext() && !matched;) {
					Map.Entry<Integer, String> ent = kIt.next();
					if(index+ent.getValue().length() <= text.length() && ent.getValue().equals(text.substring(index, index+ent.getValue().length()))) {
						ks.setKeycode(ent.getKey().intValue());
						// shifted keys carry the 0x20 modifier bit
						ks.setModifier(ks.getModifier() | 0x20);
						if(ent.getValue().length() > 1) {
							this.textHilit.addHighlight(index, index+ent.getValue().length(), this.textPaint);
						}
						index += ent.getValue().length();
						keys.add(ks);
						ks = new Keyset((char)0,(char)0);
						stuck = false;
						matched = true;
						break;
					}
				}
				// unmatched strings are left alone in the textbox but ignored for the keyPairs list
				if(stuck) {
					System.out.println("got stuck on " + text.substring(index));					
					ks = new Keyset((char)0,(char)0);
					index++;
				}
			}
			// The list is replaced even when the text is partly invalid, so the chord then holds
			// only the keys recognized.
			this.ch.Keypairs = keys;
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
		
	}

	public void insertUpdate(DocumentEvent event) {
		this.checkTextBox(event.getDocument());
	}
	
	public void removeUpdate(DocumentEvent event) {
		this.checkTextBox(event.getDocument());		
	}

	/**
	 * Renders Keypairs as text the parser reads back. It tracks the open modifiers; when a
	 * Keyset's modifiers differ, it closes tags for dropped bits and opens tags for added bits. It
	 * then writes the key's name from shiftedmap if bit 2 or 0x20 is set, and from map otherwise.
	 */
	public String getKeysetString(Vector<Keyset> keypairs) {
		Iterator<Keyset> kit = keypairs.iterator();
		String displayString = "";
		int currentModifiers = 0;
		while(kit.hasNext()) {
			Keyset set = kit.next();
			String keySetText="";
			if((set.getModifier() != currentModifiers)) {
				// Bits held before but absent now; current 0x05 with a new 0x04 gives 0x01.
				int oldMods = ~set.getModifier()&currentModifiers;
				// modifier bits 2 and 0x20 are not written as tags; they select the shifted key names below
				for(Iterator<Integer> it = Keyset.modifierMap.keySet().iterator(); it.hasNext();) {
					int ent = it.next().intValue();
					if((oldMods&ent) > 0 && ent != 2 && ent != 0x20) {
						keySetText+=KeysetPane.modUpPrefix+Keyset.modifierMap.get(ent)+KeysetPane.modUpPostfix;
					}
				}
				int newMods = set.getModifier()&~currentModifiers;
				for(Iterator<Integer> it = Keyset.modifierMap.keySet().iterator(); it.hasNext();) {
					int ent = it.next().intValue();
					if((newMods&ent) > 0 && ent != 2 && ent != 0x20) {
						keySetText+=KeysetPane.modDownPrefix+Keyset.modifierMap.get(ent)+KeysetPane.modDownPostfix;
					}
				}
				currentModifiers = set.getModifier();
			}
			String ret;
			if((set.getModifier() & (2 | 0x20)) > 0) {
				ret = Keyset.shiftedmap.get(set.getKeycode());
			}
			else {
				ret = Keyset.map.get(set.getKeycode());
			}
			if(ret != null){
				keySetText+=ret;
			}
			else if((set.getModifier() & (2 | 0x20)) > 0) {
				// A shifted key with no name becomes a raw keycode tag inside Shift tags; the
				// parser reads these back only if modifierMap has a Shift entry.
				keySetText+="<Shift>"+"<Keycode "+set.getKeycode()+">"+"</"+"Shift"+">";
			}
			else {
				keySetText+="<Keycode "+set.getKeycode()+">";
			}
			displayString+=keySetText;
		}
		// Modifiers still open are closed at the end, so every down tag written has a matching up
		// tag.
		for(Iterator<Integer> it = Keyset.modifierMap.keySet().iterator(); it.hasNext();) {
			int ent = it.next().intValue();
			if((currentModifiers&ent) > 0 && ent != 2 && ent != 0x20) {
				displayString+=KeysetPane.modUpPrefix+Keyset.modifierMap.get(ent)+KeysetPane.modUpPostfix;
			}
		}
		return displayString;
		
	}
	
	/**
	 * setText fires the document listener, so Keypairs are replaced by the parse of their own
	 * rendering; the explicit call parses once more.
	 */
	public void updateTextBox() {
		String displayString = this.getKeysetString(this.ch.Keypairs);
		this.textBox.setText(displayString);
		this.checkTextBox(this.textBox.getDocument());		
	}
	/**
	 * Undoes any edit that leaves the field other than a whole number from 0 to 255; typing 6
	 * after "25" gives "256", which is undone back to "25". An empty field fails parseInt, so the
	 * last digit cannot be deleted.
	 */
	public void undoableEditHappened(UndoableEditEvent event) {
		Document doc = (Document) event.getSource();
		String text = "";
		try {
			// If the text cannot be read it stays empty, which fails the parse and undoes the
			// edit.
			text = doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		Boolean allow = false;
		try {
			int code = Integer.parseInt(text);
			if(code < 256 && code >= 0) {
				allow = true;
			}			
		}
		catch (NumberFormatException e) {
		}
		if(!allow) {
			event.getEdit().undo();
		}
		
	}
	
}
