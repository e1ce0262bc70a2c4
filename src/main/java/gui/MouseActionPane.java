/*
 * Presents the action half of a mouse-chord editor: three titled rows of controls, built from
 * MouseChord's modifier, button and action maps, whose integer values are written straight into
 * the chord held by the parent edit pane. Each control is registered in a lookup map from control
 * to integer. actionPerformed uses these maps to route a click to the matching chord field, and
 * updateButtonState uses them to show the chord's current values. The Apply button hands saving
 * back to the parent, so nothing here touches the mapping itself.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import mapping.MouseChord;

public class MouseActionPane extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 4038480440499122737L;

	private MouseChordEditPane chEdit;
	/**
	 * Same object as the parent's ch, so edits made here are what the parent's save validates and
	 * stores.
	 */
	private MouseChord ch;

	private JButton saveButton;


	/**
	 * Control-to-value maps; a click source missing from all three is ignored by actionPerformed.
	 */
	private HashMap<JCheckBox, Integer> modifierLookup;
	private HashMap<JRadioButton, Integer> actionLookup;
	private HashMap<JRadioButton, Integer> buttonLookup;

	public MouseActionPane(MouseChordEditPane parent)
	{
		super();
		chEdit=parent;
		// The parent must already hold its ch when this pane is built; the cast assumes that chord
		// is a MouseChord.
		ch = (MouseChord)parent.ch;
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setLayout(layout);
		Box textBox = new Box(BoxLayout.X_AXIS);
		
		// the main text box
		JLabel textLabel = new JLabel("Mouse action:");
		textLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		textBox.add(textLabel);
		textBox.add(Box.createHorizontalGlue());
		textBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.add(textBox);
		
		// modifier keys
		 modifierLookup = new HashMap<JCheckBox, Integer>();
		 {
			 JPanel modifierPanel = new JPanel();
			 BoxLayout modifierLay = new BoxLayout(modifierPanel, BoxLayout.X_AXIS);
			 modifierPanel.setLayout(modifierLay);
			 modifierPanel.add(Box.createHorizontalGlue());
			 TitledBorder modifierTitle = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Modifier Keys");
			 modifierTitle.setTitleJustification(TitledBorder.LEFT);
			 modifierPanel.setBorder(modifierTitle);

			 
			 // One checkbox per map entry, in that map's iteration order; the checkboxes share no
			 // group, so several modifiers can be on at once.
			 Set<Entry<String, Integer>> set = MouseChord.modifierList.entrySet();
			 Iterator<Entry<String, Integer>> modifierIt = set.iterator();
			 while(modifierIt.hasNext())
			 {
				 Entry<String, Integer> ent = modifierIt.next();
				 
				 JCheckBox cb = new JCheckBox(ent.getKey());
				 modifierPanel.add(cb);
				 cb.addActionListener(this);
				 modifierLookup.put(cb, ent.getValue());
			 }
			 modifierPanel.add(Box.createHorizontalGlue());
			 this.add(modifierPanel);
		 }

		 // mouse buttons
		 buttonLookup = new HashMap<JRadioButton, Integer>();
		 JPanel buttonPanel = new JPanel();
		 {
			 BoxLayout buttonLay = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
			 buttonPanel.setLayout(buttonLay);
			 buttonPanel.add(Box.createHorizontalGlue());
			 TitledBorder buttonTitle = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Mouse Button");
			 buttonTitle.setTitleJustification(TitledBorder.LEFT);
			 buttonPanel.setBorder(buttonTitle);
			 
			 Set<Entry<String, Integer>> set = MouseChord.buttonList.entrySet();
			 Iterator<Entry<String, Integer>> buttonIt = set.iterator();
			 // The group keeps at most one mouse button selected at a time, matching the single
			 // buttonNum field.
			 ButtonGroup buttonGroup = new ButtonGroup(); 
			 while(buttonIt.hasNext())
			 {
				 Entry<String, Integer> ent = buttonIt.next();
				 
				 JRadioButton rb = new JRadioButton(ent.getKey());
				 buttonGroup.add(rb);
				 buttonPanel.add(rb);
				 rb.addActionListener(this);
				 buttonLookup.put(rb, ent.getValue());
			 }
			 buttonPanel.add(Box.createHorizontalGlue());
			 this.add(buttonPanel);
		 }

		 // mouse actions
		 actionLookup = new HashMap<JRadioButton, Integer>();
		 JPanel actionPanel = new JPanel();
		 {
			 BoxLayout actionLay = new BoxLayout(actionPanel, BoxLayout.X_AXIS);
			 actionPanel.setLayout(actionLay);
			 actionPanel.add(Box.createHorizontalGlue());
			 TitledBorder actionTitle = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Mouse Action");
			 actionTitle.setTitleJustification(TitledBorder.LEFT);
			 actionPanel.setBorder(actionTitle);
			 
			 Set<Entry<String, Integer>> set = MouseChord.actionList.entrySet();
			 Iterator<Entry<String, Integer>> actionIt = set.iterator();
			 ButtonGroup actionGroup = new ButtonGroup(); 
			 while(actionIt.hasNext())
			 {
				 Entry<String, Integer> ent = actionIt.next();
				 
				 JRadioButton rb = new JRadioButton(ent.getKey());
				 actionGroup.add(rb);
				 actionPanel.add(rb);
				 rb.addActionListener(this);
				 actionLookup.put(rb, ent.getValue());
			 }
			 actionPanel.add(Box.createHorizontalGlue());
			 this.add(actionPanel);
		 }

		 // save button
		 saveButton = new JButton("Apply");
		 saveButton.addActionListener(this);
		 this.add(saveButton);
		 this.add(Box.createVerticalGlue());
		 // Runs after every listener is attached; setSelected does not fire action events, so
		 // showing the stored values here neither writes them back nor flips modifier bits.
		 updateButtonState();
		
	}
	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getSource()==saveButton)
		{
			chEdit.save();
		}
		else
		{
			Object src = evt.getSource();
			Integer ret;
			// The action map is tried first, then buttons, then modifiers; an unknown source
			// leaves the chord unchanged.
			if((ret=actionLookup.get(src)) != null)
			{
				System.out.println("action"+ret.toString());
				ch.action=ret;
			}
			else if((ret=buttonLookup.get(src)) != null)
			{
				System.out.println("button"+ret.toString());
				ch.buttonNum=ret;
			}
			else if((ret=modifierLookup.get(src)) != null)
			{
				System.out.println("mod"+ret.toString());
				// XOR flips only this checkbox's bits, keeping them in step with the tick mark;
				// e.g. modifiers 1 and a value of 4 gives 5, and a second click gives 1 again.
				ch.modifiers=ch.modifiers^ret;
			}
		}
		
	}
	

	// select the controls matching the chord's current action, button and modifiers
	private void updateButtonState()
	{
		Set<Entry<JRadioButton, Integer>> set = actionLookup.entrySet();
		Iterator<Entry<JRadioButton, Integer>> it = set.iterator();
		while(it.hasNext())
		{
			Entry<JRadioButton, Integer> ent = it.next();
			// If no value matches, the group stays with nothing selected.
			if(ch.action == ent.getValue())
				ent.getKey().setSelected(true);
		}
		
		set = buttonLookup.entrySet();
		it = set.iterator();
		while(it.hasNext())
		{
			Entry<JRadioButton, Integer> ent = it.next();
			
			if(ch.buttonNum == ent.getValue())
				ent.getKey().setSelected(true);
		}
		
		Set<Entry<JCheckBox, Integer>> set2 = modifierLookup.entrySet();
		Iterator<Entry<JCheckBox, Integer>> modifierIt = set2.iterator();
		while(modifierIt.hasNext())
		{
			Entry<JCheckBox, Integer> ent = modifierIt.next();
			// A checkbox is ticked when any of its bits is set; e.g. modifiers 5 ticks the boxes
			// for 1 and 4 but not one for 2.
			if((ch.modifiers & ent.getValue())!=0)
				ent.getKey().setSelected(true);
		}
		
	}
}
