package configuration;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import mapping.KeyChordMapping;
import mapping.MouseChordMapping;

/**
 * Unlike versions 1 and 2, the map positions are read from the header and computed from the map
 * sizes on save, not fixed.
 */
public class ConfigSetV3 extends ConfigSet {

	/*
	 * file format
	 * 
	 *   0 file format version
	 *   
	 *   1 key chord map offset
	 *   3  mouse chord map offset 
	 *   5 string (type3) map offset 
	 *   
	 *   7      mouse mode timeout in ms
	 *   9      mouse jump timeout
	 *   11      mouse start speed
	 *   12      mouse jump speed
	 *   13      mouse acceleration (0-255)
	 *   
	 *   14      key repeat delay in 10ms intervals
	 *   
	 *   15      bits
	 *   bit#0==1 -> key repeat on. 
	 *   bit#1==1 -> enable USB mass storage
	 *
	 *   16      (end of header)
	 *   
	 *   key chord map offset:
	 *   16 key chord map, (key mappings + 1) * 4 bytes
	 *   
	 *   mouse chord map offset:
	 *   directly after key chord map, (mouse mappings + 1) * 3 bytes
	 *   
	 *   string type3 map offset:
	 *   directly after mouse chord map
	 *   
	 *   end of file 
	 * 
	 */

	// storage for maps
	protected KeyChordMapping configMap;
	protected MouseChordMapping mouseMap;

	public static final int chordEntries = 512;

	protected static final int headerLength = 16;

	public int ConfigFormatVersion = 3;
	// 1 byte
	int ConfigChordMapOffset = 0;	// 2 byte
	int ConfigMouseMapOffset = 0;	// 2 byte
	int ConfigStringMapOffset = 0;	// 2 byte
	public int MousemodeTime = 3000;		// 2 byte
	public int MousejumpTime = 500;		// 2 byte
	public int MousespeedStart = 1;		// 1 byte
	public int MousespeedJump = 3;		// 1 byte
	public int Mouseaccel = 128;		// 1 byte
	public int KeyrepeatDelay = 50;		// 1 byte (counted in 10ms intervals)
	public boolean KeyrepeatEnable = true;
	public boolean MassStorageEnable = false;

	public ConfigSetV3() {
		configMap = new KeyChordMapping();
		mouseMap = new MouseChordMapping();
	}

	/**
	 * initialization bridge across all config format versions
	 * @param prev
	 */
	public static ConfigSetV3 getConfigSetV3(ConfigSet prev) {
		// An exact class match is required, so a subclass of ConfigSetV3 would be converted as an
		// older version instead of being returned as is.
		if (prev.getClass() == ConfigSetV3.class) {
			return (ConfigSetV3) prev;
		}
		else {
			// Passing ConfigSetV4 here takes the "wrong version" path and yields a ConfigSetV3
			// whose maps are null.
			return new ConfigSetV3(prev);
		}
	}
	
	/**
	 * initialize from a version 1 or 2 config
	 * @param prev
	 */
	public ConfigSetV3(ConfigSet prev) {  // upgrade from an earlier version
		ConfigSetV2 v2pre;
		// Version 1 sets are first lifted to version 2 so that one copy path handles both, with
		// the delay defaulting to 500 ms.
		if (prev.getClass() == ConfigSetV1.class) {
			v2pre = new ConfigSetV2((ConfigSetV1) prev);
		}
		else if (prev.getClass() == ConfigSetV2.class) {
			v2pre = (ConfigSetV2) prev;
		}
		else {
			System.out.println("wrong version to upgrade from");
			// Returning early leaves configMap and mouseMap null and all other fields at their
			// defaults.
			return;
		}
		this.configMap = v2pre.getConfigMap();
		// Older formats carry no mouse chords, so the upgraded set starts with an empty mouse map.
		this.mouseMap = new MouseChordMapping();
		this.ConfigChordMapOffset = v2pre.ConfigChordMapOffset;
		this.ConfigStringMapOffset = v2pre.ConfigStringMapOffset;
		this.MousemodeTime = v2pre.MousemodeTime;
		this.MousejumpTime = v2pre.MousejumpTime;
		this.MousespeedStart = v2pre.MousespeedStart;
		this.MousespeedJump = v2pre.MousespeedJump;
		this.Mouseaccel = v2pre.Mouseaccel;
		this.KeyrepeatDelay = v2pre.KeyrepeatDelay;
		this.KeyrepeatEnable = v2pre.KeyrepeatEnable;
		this.MassStorageEnable = v2pre.MassStorageEnable;
	}

	/**
	 * The key repeat, mouse and storage settings keep their field defaults.
	 */
	public ConfigSetV3(KeyChordMapping configMap) {
		this.configMap = configMap;
		this.mouseMap = new MouseChordMapping();
		// ignore all other parameters...
	}

	public ConfigSetV3(RandomAccessFile raf) throws IOException {
		configMap = new KeyChordMapping();
		mouseMap = new MouseChordMapping();
		loadConfigFrom(raf);
	}

	/**
	 * @return the configMap
	 */
	@Override
	public KeyChordMapping getConfigMap() {
		return configMap;
	}

	
	/**
	 * @return the mouseMap
	 */
	public MouseChordMapping getMouseMap() {
		return mouseMap;
	}

	/**
	 * loads configuration from file
	 * @param raf file to load from
	 * @throws IOException
	 */
	@Override
	public void loadConfigFrom(RandomAccessFile raf) throws IOException
	{
		int chordCount = 0;
		int stringCount = 0;
		int mouseCount = 0;

		// read config header
		loadConfigHeaderFrom(raf);

		// read chordmap
		raf.seek(ConfigChordMapOffset);			 
		chordCount = configMap.loadChordmapFrom(raf);

		// read mousemap
		raf.seek(ConfigMouseMapOffset);
		mouseCount = mouseMap.loadChordmapFrom(raf);
		
		// read string map
		raf.seek(ConfigStringMapOffset);			
		stringCount = configMap.loadStringMapFrom(raf);

		configMap.updateListeners();

		// The file is closed here, so the RandomAccessFile passed in cannot be used after this
		// call.
		raf.close();
		System.out.println("loaded " + chordCount + " key chord entries.");
		System.out.println("loaded " + mouseCount + " mouse chord entries.");
		System.out.println("loaded " + stringCount + " string entries.");

	}

	/**
	 * read in default version header format from stream
	 * @param in stream to read from
	 * @throws IOException
	 */
	@Override
	public void loadConfigHeaderFrom(DataInput in) throws IOException {
		byte entry[] = new byte[headerLength];
		int idx = 0;

		in.readFully(entry);

		ConfigFormatVersion = (char) entry[idx++];

		// Offsets are masked unlike versions 1 and 2, so offsets above 0x7F per byte decode
		// correctly, up to 65535.
		ConfigChordMapOffset = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		ConfigMouseMapOffset = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		ConfigStringMapOffset = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);

		MousemodeTime = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		MousejumpTime = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		MousespeedStart = (char) entry[idx++];
		MousespeedJump = (char) entry[idx++];
		Mouseaccel = entry[idx++] & 0xFF;
		KeyrepeatDelay = (entry[idx++] & 0xFF) *10;

		byte optionsA = entry[idx++];
		KeyrepeatEnable = (optionsA & 0x01) > 0;
		MassStorageEnable = (optionsA & 0x02) > 0;
		// unused bits

		if (idx != headerLength) {
			System.out.println("header read error!");
		}

	}

	/**
	 * store default version header format to stream
	 * @param out output stream to save to
	 * @throws IOException
	 */
	@Override
	public void saveConfigHeaderTo(DataOutput out) throws IOException
	{
		byte entry[] = new byte[headerLength];
		int idx = 0;

		entry[idx++] = (byte) ConfigFormatVersion;

		entry[idx++] = (byte) ConfigChordMapOffset;
		entry[idx++] = (byte) (ConfigChordMapOffset >> 8);
		entry[idx++] = (byte) ConfigMouseMapOffset;
		entry[idx++] = (byte) (ConfigMouseMapOffset >> 8);
		entry[idx++] = (byte) ConfigStringMapOffset;
		entry[idx++] = (byte) (ConfigStringMapOffset >> 8);

		entry[idx++] = (byte) MousemodeTime;
		entry[idx++] = (byte) (MousemodeTime >> 8);
		entry[idx++] = (byte) MousejumpTime;
		entry[idx++] = (byte) (MousejumpTime >> 8);
		entry[idx++] = (byte) MousespeedStart;
		entry[idx++] = (byte) MousespeedJump;
		entry[idx++] = (byte) Mouseaccel;
		entry[idx++] = (byte) (KeyrepeatDelay / 10);


		entry[idx]  = 0;
		entry[idx] |= KeyrepeatEnable ?  0x01 : 0x00;
		entry[idx] |= MassStorageEnable ? 0x02 : 0x00;
		// unused bits
		idx++;

		if (idx != headerLength) {
			System.out.println("header error!");
		}
		out.write(entry);
	}

	/**
	 * save to file in version 3
	 */
	@Override
	public boolean saveConfigTo(File selectedFile) {
		try (RandomAccessFile raf = new RandomAccessFile(selectedFile, "rw")) {
			int chordCount = 0;
			int stringCount = 0;
			int mouseCount = 0;
			// Truncating first ensures no bytes from a longer previous file survive beyond the new
			// string map.
			raf.setLength(0);	// truncate file first

			// we assume chord map and mouse map are consecutive:
			// header - key chord map - (mouse chord map) - string type3 map - end of file
			ConfigChordMapOffset = headerLength;
			// Each key chord takes 4 bytes plus one 4-byte terminator: with 10 mappings the mouse
			// map starts at 16 + 44 = 60.
			ConfigMouseMapOffset = ConfigChordMapOffset + (configMap.getMappings().size()+1) * 4;
			// Each mouse chord takes 3 bytes plus a terminator: with 2 mappings the string map
			// starts at 60 + 9 = 69.
			ConfigStringMapOffset = ConfigMouseMapOffset + (mouseMap.getMappings().size()+1) * 3;

			// save chordmap
			raf.seek(ConfigChordMapOffset);
			chordCount = configMap.saveChordMapTo(raf);

			// save mouse map
			raf.seek(ConfigMouseMapOffset);
			mouseCount = mouseMap.saveChordMapTo(raf);

			// save string map
			raf.seek(ConfigStringMapOffset);
			stringCount = configMap.saveStringMapTo(raf);

			// save header
			raf.seek(0);						// beginning of file;
			// The header is written last, after the offsets above were computed, so it records the
			// positions actually used.
			saveConfigHeaderTo(raf);

			System.out.println("saved out "
					+ chordCount + " key chord entries.");
			System.out.println("saved out "
					+ mouseCount + " mouse chord entries.");
			System.out.println("saved out "
					+ stringCount + " string entries.");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param configMap the configMap to set
	 */
	@Override
	public void setConfigMap(KeyChordMapping configMap) {
		this.configMap = configMap;
	}

}
