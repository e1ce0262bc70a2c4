/*
 * Checks the recent-files list against its state file. Before each test user.home is pointed at a
 * temporary folder and restored afterwards, so load and save only touch that folder. The one test
 * saves, reloads and checks the order, the removal of duplicates and the five-name cap.
 */
package configuration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationStateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String home;

	/**
	 * Must run before any load or save, because ApplicationState works out its file from user.home
	 * on every call.
	 */
	@Before
	public void setHome() {
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", home);
	}

	@Test
	public void historyIsKeptNewestLastWithoutDuplicates() {
		// The fresh folder has no state file yet, so load catches the read failure and returns an
		// empty list.
		assertEquals(0, ApplicationState.load().getFilenameHistory().size());

		ApplicationState state = ApplicationState.load();
		File a = new File(tmp.getRoot(), "a.cfg");
		File b = new File(tmp.getRoot(), "b.cfg");
		state.addFileName(a);
		state.addFileName(b);
		// Adding a again removes its earlier entry, so the order becomes b then a.
		state.addFileName(a);
		state.save();
		assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()),
				ApplicationState.load().getFilenameHistory());

		// Names 0 to 5 after b and a make eight adds; dropping from the front each time leaves
		// 1.cfg to 5.cfg.
		for (int i = 0; i < 6; i++) {
			state.addFileName(new File(tmp.getRoot(), i + ".cfg"));
		}
		state.save();
		assertEquals(5, ApplicationState.load().getFilenameHistory().size());
		assertEquals(new File(tmp.getRoot(), "5.cfg").getAbsolutePath(),
				ApplicationState.load().getFilenameHistory().lastElement());
	}
}
