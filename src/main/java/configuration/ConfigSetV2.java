package configuration;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import mapping.KeyChordMapping;

/**
 * Same layout as version 1, with a key repeat delay byte inserted at 12, which shifts every later
 * position by one.
 */
public class ConfigSetV2 extends ConfigSet {

	/*
	 * file format
	 * 
	 *   0 file format version
	 *   1 chord map offset
	 *   3 string (type3) map offset 
	 *   
	 *   5      mouse mode timeout in ms
	 *   7      mouse jump timeout
	 *   9      mouse start speed
	 *   10      mouse jump speed
	 *   11      mouse acceleration (0-255)
	 *   
	 *   12      key repeat delay in 10ms intervals
	 *   
	 *   13      bits
	 *   bit#0==1 -> key repeat on. 
	 *   bit#1==1 -> enable USB mass storage
	 *
	 *   14      (end of header)
	 *   
	 *   chord map offset:
	 *   14 chord map
	 *   
	 *   string map offset:
	 *   2062 string type 3 mappings
	 * 
	 */

	// storage for maps
	protected KeyChordMapping configMap;

	public static final int chordEntries = 512;

	// header buffers/offsets

	protected static final int headerLength = 14;

	public int ConfigFormatVersion = 2;
	// 1 byte
	int ConfigChordMapOffset = 0;	// 2 byte
	int ConfigStringMapOffset = 0;	// 2 byte
	public int MousemodeTime = 3000;		// 2 byte
	public int MousejumpTime = 500;		// 2 byte
	public int MousespeedStart = 1;		// 1 byte
	public int MousespeedJump = 3;		// 1 byte
	public int Mouseaccel = 128;		// 1 byte
	public int KeyrepeatDelay = 50;		// 1 byte (counted in 10ms intervals)
	public boolean KeyrepeatEnable = true;
	public boolean MassStorageEnable = false;

	public ConfigSetV2() {
		configMap = new KeyChordMapping();
	}

	/**
	 * initialize from a version 1 config
	 * @param prev
	 */
	public ConfigSetV2(ConfigSetV1 prev)  {
		// The mapping object is shared with the version 1 set, not copied, so edits through either
		// set affect both.
		this.configMap = prev.getConfigMap();
		this.ConfigChordMapOffset = prev.ConfigChordMapOffset;
		this.ConfigStringMapOffset = prev.ConfigStringMapOffset;
		this.MousemodeTime = prev.MousemodeTime;
		this.MousejumpTime = prev.MousejumpTime;
		this.MousespeedStart = prev.MousespeedStart;
		this.MousespeedJump = prev.MousespeedJump;
		this.Mouseaccel = prev.Mouseaccel;
		// Version 1 has no delay field, so 50 ms is used, which is stored as byte 5.
		this.KeyrepeatDelay = 50;
		this.KeyrepeatEnable = prev.KeyrepeatEnable;
		this.MassStorageEnable = prev.MassStorageEnable;
	}

	public ConfigSetV2(KeyChordMapping configMap) {
		this.configMap = configMap;
	}

	public ConfigSetV2(RandomAccessFile raf) throws IOException {
		configMap = new KeyChordMapping();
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
	 * loads configuration from file
	 * @param raf file to load from
	 * @throws IOException
	 */
	@Override
	public void loadConfigFrom(RandomAccessFile raf) throws IOException
	{
		int chordCount = 0;
		int stringCount = 0;

		// read config header
		loadConfigHeaderFrom(raf);
		System.out.println("header length is 14");

		// read chordmap
		raf.seek(headerLength);			// should be always at headerlength
		chordCount = configMap.loadChordmapFrom(raf);

		// read string map
		raf.seek(2062);			// always at this fixed offset
		stringCount = configMap.loadStringMapFrom(raf);

		configMap.updateListeners();

		// The file is closed here, so the RandomAccessFile passed in cannot be used after this
		// call.
		raf.close();
		System.out.println("loaded " + chordCount + " chord entries, " +
				(chordEntries - chordCount - 1) + " free.");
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
		ConfigChordMapOffset =  (char) entry[idx++]
				+ ((char) entry[idx++] << 8);
		ConfigStringMapOffset =  (char) entry[idx++]
				+ ((char) entry[idx++] << 8);

		MousemodeTime = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		MousejumpTime = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		MousespeedStart = (char) entry[idx++];
		MousespeedJump = (char) entry[idx++];
		// Acceleration is masked, so a stored 200 reads back as 200.
		Mouseaccel = entry[idx++] & 0xFF;
		// Delay is stored in 10 ms steps: a byte of 50 gives 500 ms, and the maximum is 2550 ms.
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
		entry[idx++] = (byte) ConfigStringMapOffset;
		entry[idx++] = (byte) (ConfigStringMapOffset >> 8);

		entry[idx++] = (byte) MousemodeTime;
		entry[idx++] = (byte) (MousemodeTime >> 8);
		entry[idx++] = (byte) MousejumpTime;
		entry[idx++] = (byte) (MousejumpTime >> 8);
		entry[idx++] = (byte) MousespeedStart;
		entry[idx++] = (byte) MousespeedJump;
		entry[idx++] = (byte) Mouseaccel;
		// Integer division drops the remainder, so a delay of 505 ms is saved as 50 and reloads as
		// 500; any value above 2550 wraps.
		entry[idx++] = (byte) (KeyrepeatDelay /10);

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


	@Override
	public boolean saveConfigTo(File selectedFile) {
		try (RandomAccessFile raf = new RandomAccessFile(selectedFile, "rw")) {
			int chordCount = 0;
			int stringCount = 0;
			// Truncating first ensures no bytes from a longer previous file survive beyond the new
			// string map.
			raf.setLength(0);	// truncate file first

			// we assume all mappings are consecutive:
			// header - chord map - string type3 map - end of file

			// save chordmap
			raf.seek(headerLength);			// should be always at headerlength
			chordCount = configMap.saveChordMapTo(raf);

			// save string map
			raf.seek(2062);
			stringCount = configMap.saveStringMapTo(raf);

			// update header with the map offsets:
			ConfigChordMapOffset = headerLength;
			ConfigStringMapOffset = 2062;

			// save header
			raf.seek(0);						// beginning of file;
			// The header is written last, after both map offsets have been set.
			saveConfigHeaderTo(raf);

			System.out.println("saved out "
					+ chordCount + " chord entries, "
					+ (chordEntries - chordCount - 1) + " free.");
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
