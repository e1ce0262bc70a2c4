/*
 * Checks that OptionsPane writes its controls straight into the ConfigSetV4 it is given. The mouse
 * mode delay spinner and slider stay in step both ways. The edited settings then survive a save
 * and reload as version 4.
 */
package gui;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import configuration.ConfigSet;
import configuration.ConfigSetV4;

public class OptionsPaneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void settingsAreSavedAndReadBack() throws Exception {
		ConfigSetV4 config = new ConfigSetV4();
		OptionsPane pane = new OptionsPane(config);
		// the first spinner and slider belong to the mouse mode delay; the version is read-only
		Find.first(pane, JSpinner.class, null).setValue(1500);
		// Setting the spinner updates MousemodeTime at once, with no separate apply step.
		assertEquals(1500, config.MousemodeTime);
		Find.first(pane, JSlider.class, null).setValue(1700);
		assertEquals(1700, config.MousemodeTime);
		// Moving the slider also updates the spinner, so both controls show the same value.
		assertEquals(1700, Find.first(pane, JSpinner.class, null).getValue());
		// Clicking the first checkbox leaves KeyrepeatEnable false, and the reload checks that
		// this value is saved.
		Find.first(pane, JCheckBox.class, null).doClick();
		assertEquals(false, config.KeyrepeatEnable);

		File f = tmp.newFile("settings.cfg");
		config.saveConfigTo(f);
		ConfigSetV4 loaded = (ConfigSetV4) ConfigSet.loadConfigSet(f);
		assertEquals(1700, loaded.MousemodeTime);
		assertEquals(false, loaded.KeyrepeatEnable);
		assertEquals(4, loaded.ConfigFormatVersion);

		// the spinner's up arrow stops at the slider's maximum
		JSpinner spinner = Find.first(pane, JSpinner.class, null);
		spinner.setValue(5000);
		// The first button inside the spinner is its up arrow. At 5000 it leaves the value
		// unchanged.
		Find.first(spinner, JButton.class, null).doClick();
		assertEquals(5000, config.MousemodeTime);
	}
}
