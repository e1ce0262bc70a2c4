package configuration;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import mapping.KeyChordMapping;

public class ConfigSetV1 extends ConfigSet {

	/*
	 * file format
	 * 
	 *   0 file format version
	 *   1 chord map offset
	 *   3 string (type3) map offset 
	 *   
	 *   5       mouse mode timeout in ms
	 *   7      mouse jump timeout
	 *   9      mouse start speed
	 *   10      mouse jump speed
	 *   11      mouse acceleration (0-255)
	 *   
	 *   12      bits
	 *   bit#0==1 -> key repeat on. 
	 *   bit#1==1 -> enable USB mass storage
	 *
	 *   13      (end of header)
	 *   
	 *   chord map offset:
	 *   13 chord map
	 *   
	 *   string map offset:
	 *   2061 string type 3 mappings
	 * 
	 */

	// header buffers/offsets

	protected static final int headerLength = 13;

	public int ConfigFormatVersion = 1;
	// 1 byte
	int ConfigChordMapOffset = 0;	// 2 byte
	int ConfigStringMapOffset = 0;	// 2 byte
	public int MousemodeTime = 3000;		// 2 byte
	public int MousejumpTime = 500;		// 2 byte
	public int MousespeedStart = 1;		// 1 byte
	public int MousespeedJump = 3;		// 1 byte
	public int Mouseaccel = 128;		// 1 byte
	public boolean KeyrepeatEnable = true;
	public boolean MassStorageEnable = false;


	// storage for maps
	protected KeyChordMapping configMap;

	// config mapping

	public static final int chordEntries = 512;

	public ConfigSetV1() {
		configMap = new KeyChordMapping();
	}

	public ConfigSetV1(KeyChordMapping configMap) {
		this.configMap = configMap;
	}

	/**
	 * Reads the whole file and closes it; the caller's later close is harmless on an already
	 * closed file.
	 */
	public ConfigSetV1(RandomAccessFile raf) throws IOException {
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
	public void loadConfigFrom(RandomAccessFile raf) throws IOException {
		int chordCount = 0;
		int stringCount = 0;

		// read config header
		loadConfigHeaderFrom(raf);
		System.out.println("header length is 13");

		// read chordmap
		raf.seek(headerLength);			// should be always at headerlength
		// The chord map always sits straight after the 13-byte header, and the offsets stored in
		// the header are ignored on load.
		chordCount = configMap.loadChordmapFrom(raf);

		// read string map
		raf.seek(2061);			// always at this fixed offset
		stringCount = configMap.loadStringMapFrom(raf);

		configMap.updateListeners();

		// The file is closed here, so the RandomAccessFile passed in cannot be used after this
		// call.
		raf.close();
		// The free count assumes one of the 512 chord slots is reserved, so 500 loaded entries
		// leave 11 free.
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
		byte[] entry = new byte[headerLength];
		int idx = 0;

		in.readFully(entry);

		ConfigFormatVersion = (char) entry[idx++];
		// The offset bytes are not masked, so a sign-extended byte above 0x7F yields a wrong
		// offset; only the mouse times and the acceleration mask with 0xFF.
		ConfigChordMapOffset =  (char) entry[idx++]
				+ ((char) entry[idx++] << 8);
		ConfigStringMapOffset =  (char) entry[idx++]
				+ ((char) entry[idx++] << 8);

		// Two-byte values are little endian: bytes B8 0B give 3000.
		MousemodeTime = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		MousejumpTime = (entry[idx++] & 0xFF)
				+ ((entry[idx++] & 0xFF) << 8);
		MousespeedStart = (char) entry[idx++];
		MousespeedJump = (char) entry[idx++];
		Mouseaccel = entry[idx++] & 0xFF;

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
	public void saveConfigHeaderTo(DataOutput out) throws IOException {
		// Field order here must mirror loadConfigHeaderFrom exactly; each (byte) cast keeps only
		// the low 8 bits, so values above 255 or 65535 wrap.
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

		entry[idx] = 0;
		entry[idx] |= KeyrepeatEnable ? 0x01 : 0x00;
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
			raf.seek(headerLength);			// always at headerlength
			// Maps are written before the header so that the offsets stored in the header are set
			// only after the writes succeed; the offsets are fixed anyway.
			chordCount = configMap.saveChordMapTo(raf);
			// save string map
			raf.seek(2061);
			stringCount = configMap.saveStringMapTo(raf);

			// update header with the map offsets:
			ConfigChordMapOffset = headerLength;
			ConfigStringMapOffset = 2061;

			// save header
			raf.seek(0);						// beginning of file;
			// The header is written last, at position 0, over the gap left by seeking past it.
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
