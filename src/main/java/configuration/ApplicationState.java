package configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * The recent-files list, kept as a plain text file of one path per line in the user's home
 * directory.
 */
public class ApplicationState {

	/**
	 * The file sits directly in the home directory under this name, so every config file shares
	 * one recent list.
	 */
	public static final String FILENAME = ".chord-keyboard-config-recent";
	static final int HISTORY_SIZE = 5;

	private Vector<String> filenameHistory = new Vector<String>();

	private static File stateFile() {
		return new File(System.getProperty("user.home"), FILENAME);
	}

	/**
	 * Reads the saved list; a missing or unreadable file gives an empty one.
	 */
	public static ApplicationState load() {
		ApplicationState state = new ApplicationState();
		try {
			BufferedReader in = new BufferedReader(new FileReader(stateFile()));
			try {
				String line;
				// Blank lines are skipped, so a trailing newline or a hand-edited gap adds no
				// empty name.
				while ((line = in.readLine()) != null) {
					if (line.length() > 0) {
						state.filenameHistory.add(line);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing file is the normal first-run case and only yields an empty list.
			System.out.println("no recent files: " + e.getMessage());
		}
		return state;
	}

	public void save() {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(stateFile()));
			for (String name : filenameHistory) {
				out.println(name);
			}
			// Closing flushes the buffered names; PrintWriter reports write errors through
			// checkError, not by throwing.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the file names, newest last
	 */
	public Vector<String> getFilenameHistory() {
		return filenameHistory;
	}

	/**
	 * Records the file as the newest, moving it if it is already listed, and keeps the newest
	 * HISTORY_SIZE names.
	 */
	public void addFileName(File f) {
		String name = f.getAbsolutePath();
		// Removing first makes a reopened file move to the end instead of being listed twice.
		filenameHistory.remove(name);
		filenameHistory.add(name);
		// Trimming from index 0 drops the oldest names, since the newest is always appended last.
		while (filenameHistory.size() > HISTORY_SIZE) {
			filenameHistory.remove(0);
		}
	}
}
