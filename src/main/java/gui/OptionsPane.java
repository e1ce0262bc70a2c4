/*
 * Builds a settings form over a ConfigSet by reflection: each row names a public field of the
 * config's runtime class, reads it with getField, and shows either a spinner paired with a slider,
 * a read-only label, or a checkbox. stateChanged writes each control change back to the same
 * field, and the name maps let a slider and its spinner mirror each other. Only the ConfigSet
 * constructor builds controls; the other constructors leave config null and the panel empty.
 */
package gui;

import configuration.ConfigSet;
import configuration.ConfigSetV2;
import configuration.ConfigSetV3;
import configuration.ConfigSetV4;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionsPane extends JPanel implements ChangeListener {

	/**
	 * The name-keyed maps exist only for spinner and slider rows, so one control can find its
	 * partner; checkboxes need only the reverse lookup.
	 */
	private HashMap<JSlider, String>sliderToName = new HashMap<JSlider, String>();
	private HashMap<String, JSlider>nameToSlider = new HashMap<String, JSlider>();
	private HashMap<JSpinner, String >spinnerToName = new HashMap<JSpinner, String>();
	private HashMap<String, JSpinner> nameToSpinner = new HashMap<String, JSpinner>();
	private HashMap<JCheckBox, String> checkboxToName = new HashMap<JCheckBox, String>();
	
	private static final long serialVersionUID = 5464150435350848019L;
	ConfigSet config;
	LayoutManager2 vlayout;
	
	public OptionsPane()
	{
		this(new ConfigSetV4());
	}
	
	public OptionsPane(boolean doubleBuffered) {
		super(doubleBuffered);
	}
	
	public OptionsPane(ConfigSet twidConfig)
	{
		vlayout = new GridBagLayout();
		this.setLayout(vlayout);
			config = twidConfig;
			
			GridBagConstraints c = new GridBagConstraints();
			c.gridwidth=GridBagConstraints.REMAINDER;
			JLabel title = new JLabel("Configuration loaded.");
			title.setPreferredSize(new Dimension(300, 50));
			this.add(title, c);
		
			Insets bdr = new Insets(5,5,5,5);
			// Passing false shows the version as plain text, so it cannot be changed; its cap is
			// 0xFF, that is 255.
			addSpinboxSet("Config format version", 0xFF, "ConfigFormatVersion", bdr,false);
			// Caps are inclusive slider and spinner maxima, e.g. 0x1388 is 5000 and 0xA is 10.
			addSpinboxSet("Delay before exiting mouse mode (ms)", 0x1388, "MousemodeTime", bdr,true);
			addSpinboxSet("Threshhold between taps for faster mouse movement", 0x1388, "MousejumpTime", bdr,true);
			addSpinboxSet("Starting mouse speed", 0xA, "MousespeedStart", bdr,true);
			addSpinboxSet("Fast mouse speed", 0xA, "MousespeedJump", bdr,true);
			addSpinboxSet("Mouse acceleration", 0xFF, "Mouseaccel", bdr,true);
			
			// Exact class checks, so a subclass of these versions does not get this row.
			if(config.getClass() == ConfigSetV2.class
					|| config.getClass() == ConfigSetV3.class
					|| config.getClass() == ConfigSetV4.class)
			addSpinboxSet("Key Repeat Delay (ms)", 0x09C4, "KeyrepeatDelay", bdr,true);
			
			addCheckboxSet("Enable key repeat", "KeyrepeatEnable",bdr,true);
			addCheckboxSet("Enable mass storage on startup", "MassStorageEnable",bdr,true);
	}
	public OptionsPane(LayoutManager layout) {
		super(layout);
	}
	
	public OptionsPane(LayoutManager layout, boolean doubleBuffered) {
		super(layout, doubleBuffered);
	}

	private void addCheckboxSet(String text, String valuename, Insets border, Boolean enabled) {

		JLabel name = new JLabel(text);
		JCheckBox jcb = new JCheckBox();
		boolean configValue;
		
		GridBagConstraints c = new GridBagConstraints(); 
		try {
			// A field that cannot be read as a boolean is shown unticked after the stack trace is
			// printed.
			configValue = config.getClass().getField(valuename).getBoolean(config);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("something is wrong with the list of fields in the optionspane.");
			configValue = false;
		} 
		name.setPreferredSize(new Dimension(400, 10));
		c.gridheight=1;
		c.gridwidth=1;
		c.gridx=1;
		c.ipadx=10;
		c.ipady=10;
		c.insets=border;
		this.add(name,c);
		
		jcb.getModel().setSelected(configValue);
		jcb.setPreferredSize(new Dimension(70,10));
		jcb.addChangeListener(this);
		c.gridx=2;
		c.gridy=GridBagConstraints.RELATIVE;
		c.gridwidth=1;
		this.add(jcb, c);
		
		checkboxToName.put(jcb, valuename);

	}

	private void addSpinboxSet(String text, int maximum, String valuename, Insets border, Boolean enabled)
	{
		JLabel name = new JLabel(text);

		GridBagConstraints c = new GridBagConstraints(); 
		int configValue;
		
		try {
			// Any reflective failure, such as a missing field or a non-int type, falls back to 0.
			configValue = config.getClass().getField(valuename).getInt(config);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("something is wrong with the list of fields in the optionspane.");
			configValue = 0;
		} 
		
		name.setPreferredSize(new Dimension(400, 10));
		c.gridheight=1;
		c.gridwidth=1;
		c.gridx=1;
		c.ipadx=10;
		c.ipady=10;

		c.insets=border;
		this.add(name,c);

		//test if value exceeds max allowed value
		// An out-of-range value is displayed as 0, but the field keeps its old value until a
		// control is moved.
		if(configValue > maximum || configValue < 0)
		{
			System.out.println("Value for "+valuename+" is out of bounds: "+configValue);
			configValue=0;
		}
		
		if(enabled)
		{
			// The number model has the slider's range, so the spinner cannot write a value to the
			// field that the slider would not hold.
			SpinnerNumberModel spmodel = new SpinnerNumberModel(0, 0, maximum, 1);
			JSpinner value = new JSpinner(spmodel);

			value.setPreferredSize(new Dimension(70, 20));
			value.addChangeListener(this);
			// When the value is not 0 this fires stateChanged before the spinner is put in
			// spinnerToName, so the handler sees a null name; the null checks there make that
			// first event write nothing.
			spmodel.setValue(configValue);
			c.gridx=2;
			c.gridy=GridBagConstraints.RELATIVE;
			c.gridwidth=1;
			this.add(value,c);



			// Built with the value already set and the listener added afterwards, so creation
			// fires no change event.
			JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, maximum, configValue);	

			slider.addChangeListener(this);
			slider.setPreferredSize(new Dimension(200, 30));
			c.gridx=3;
			c.gridwidth=GridBagConstraints.REMAINDER;
			this.add(slider,c);
			
			sliderToName.put(slider, valuename);
			spinnerToName.put(value, valuename);
			nameToSlider.put(valuename, slider);
			nameToSpinner.put(valuename, value);
		}
		else
		{
			// A read-only row has no spinner or slider and is absent from every map, so it never
			// writes the field.
			c.gridx=2;
			c.gridy=GridBagConstraints.RELATIVE;
			c.gridwidth=2;
			this.add(new JLabel(Integer.toString(configValue)),c);
		}




	}

	//this is called by sliders, spinners and checkboxes when values are changed
	public void stateChanged(ChangeEvent evt) {
		// Dispatch uses exact classes, so subclasses of these controls fall through every branch
		// and are ignored.
		Object src = evt.getSource();			//test for source of caller
		if(src.getClass() == JSlider.class )
		{
			int setVal = ((JSlider)src).getValue();

			try {
				config.getClass().getField(sliderToName.get(src)).setInt(config,setVal);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("something is wrong with the list of fields in the optionspane.");
			}
			// The mirroring ends here: the spinner writes the same value to the field again and
			// sets the slider to its current value, which fires no further event since nothing
			// changed. Example: dragging to 7 sets the field to 7, the spinner to 7, the field to
			// 7 again, and the slider stays at 7.
			nameToSpinner.get(sliderToName.get(src)).setValue(setVal);
		}
		else if(src.getClass() == JSpinner.class )
		{
			// Read through the number model, whose range keeps the value between 0 and the row's
			// maximum.
			int setVal = ((SpinnerNumberModel)((JSpinner)src).getModel()).getNumber().intValue();

			try {
				String fname = spinnerToName.get(src);
				if(fname != null)
					config.getClass().getField(fname).setInt(config,setVal);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("something is wrong with the list of fields in the optionspane.");
			}
			JSlider slid = nameToSlider.get(spinnerToName.get(src));
			if(slid != null)
				slid.setValue(setVal);
		}
		else if(src.getClass() == JCheckBox.class)
		{
			boolean setVal = ((JCheckBox)src).getModel().isSelected();

			try {
				config.getClass().getField(checkboxToName.get(src)).setBoolean(config,setVal);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("something is wrong with the list of fields in the optionspane.");
			}			
		}
	}

}
