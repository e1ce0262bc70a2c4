/*
 * Picks a config reader from the file's first byte and lets that subclass's constructor parse the
 * rest of the file. On an open or read failure, or an unknown version byte, it returns an empty
 * ConfigSetV3.
 */
package configuration;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.event.TableModelListener;

import mapping.KeyChordMapping;

public abstract class ConfigSet {
	Vector<TableModelListener> listeners;

	/** 
	 * load config in proper version. target config version for saving may still be different.
	 */
	public static ConfigSet loadConfigSet(File f) {
		int configVersion = 0;
		// This default is what callers get whenever no versioned constructor completes.
		ConfigSet ret = new ConfigSetV3();
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {

			raf.seek(0); // jump to version header to check maps structure
			// The signed byte is widened through char, so 0x80 becomes 65408 and matches no
			// version.
			configVersion = (char) raf.readByte();
			// Rewinding lets each constructor read the full header, version byte included, from
			// offset 0.
			raf.seek(0);

			if (configVersion == 1) {
				ret = new ConfigSetV1(raf);
			} else if (configVersion == 2) {
				ret = new ConfigSetV2(raf);
			} else if (configVersion == 3) {
				ret = new ConfigSetV3(raf);
			} else if (configVersion == 4) {
				ret = new ConfigSetV4(raf);
			} else {
				System.out.println("error loading config set version " + configVersion);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public abstract KeyChordMapping getConfigMap();

	public abstract void loadConfigFrom(RandomAccessFile raf) throws IOException;

	public abstract void loadConfigHeaderFrom(DataInput in) throws IOException;

	public abstract void saveConfigHeaderTo(DataOutput out) throws IOException;

	/**
	 * @return false if the file could not be written
	 */
	public abstract boolean saveConfigTo(File selectedFile);

	public abstract void setConfigMap(KeyChordMapping configMap);
}
