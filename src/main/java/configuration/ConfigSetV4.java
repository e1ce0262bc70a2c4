package configuration;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Vector;

import mapping.Chord;
import mapping.KeyChord;
import mapping.KeyChordMapping;
import mapping.Keyset;
import mapping.MouseChordMapping;

/**
 * Version 4 config file: a 16-byte header holding section offsets and mouse/keyrepeat settings,
 * then the key chord map, the mouse chord map and the string map, each at the offset recorded in
 * the header.
 */
public class ConfigSetV4 extends ConfigSet {
	protected KeyChordMapping configMap;
	protected MouseChordMapping mouseMap;
    
    /**
     * Public constant; nothing in this class reads it.
     */
    public static final int chordEntries = 512;
    protected static final int headerLength = 16;
    /**
     * Stored in a single header byte, so only 0..255 round-trips.
     */
    public int ConfigFormatVersion = 4;
    /**
     * Offsets are stored as 16-bit little-endian values, so sections must start below 65536 bytes
     * into the file.
     */
    int ConfigChordMapOffset = 0;
    int ConfigMouseMapOffset = 0;
    int ConfigStringMapOffset = 0;
    
    // mouse settings
    public int MousemodeTime = 3000;
    public int MousejumpTime = 500;
    public int MousespeedStart = 1;
    public int MousespeedJump = 3;
    public int Mouseaccel = 128;
    
    // keyrepeat settings
    public int KeyrepeatDelay = 50;
    public boolean KeyrepeatEnable = true;
    
    public boolean MassStorageEnable = false;
        
    public ConfigSetV4() {
        super();
        configMap = new KeyChordMapping();
        mouseMap = new MouseChordMapping();
    }

	/**
	 * Create a V4 config from either a V1, V2 or V3 config
	 */
    public ConfigSetV4(ConfigSet prev) {
    	// Older configs are stepped up one version at a time (V1 to V2 to V3) so only the V3 to V4
    	// copy lives here.
    	ConfigSetV3 v3Config;
    	// Exact class comparison: a subclass of ConfigSetV1/V2/V3 falls into the "wrong version"
    	// branch.
    	if (prev.getClass() == ConfigSetV1.class) {
    		v3Config = new ConfigSetV3(new ConfigSetV2((ConfigSetV1) prev));
    		mouseMap = new MouseChordMapping();
    		
    	} else if (prev.getClass() == ConfigSetV2.class) {
    		v3Config = new ConfigSetV3((ConfigSetV2) prev);
    		mouseMap = new MouseChordMapping();
    	    		
    	} else if (prev.getClass() == ConfigSetV3.class) {
    		v3Config = (ConfigSetV3) prev;
    		// V1 and V2 have no mouse map, so they start with an empty one; V3 shares its map
    		// object with the new config.
    		mouseMap = v3Config.mouseMap;
    		
    	} else {
    		System.out.println("wrong version to upgrade from");
    		// Leaves configMap and mouseMap null; callers that use the result afterwards will
    		// fail.
    		return;
    	}
    	
    	configMap = v3Config.getConfigMap();
    	// ConfigMouseMapOffset is not copied and stays 0; saveConfigTo recomputes all offsets
    	// anyway.
    	ConfigChordMapOffset = v3Config.ConfigChordMapOffset;
    	ConfigStringMapOffset = v3Config.ConfigStringMapOffset;
    	MousemodeTime = v3Config.MousemodeTime;
    	MousejumpTime = v3Config.MousejumpTime;
    	MousespeedStart = v3Config.MousespeedStart;
    	MousespeedJump = v3Config.MousespeedJump;
    	Mouseaccel = v3Config.Mouseaccel;
    	KeyrepeatDelay = v3Config.KeyrepeatDelay;
    	KeyrepeatEnable = v3Config.KeyrepeatEnable;
    	MassStorageEnable = v3Config.MassStorageEnable;
    }

	/**
	 * Returns the same object for a V4 input and a converted copy otherwise, so callers must not
	 * assume they get a new instance.
	 */
	public static ConfigSetV4 getConfigSetV4(ConfigSet prev) {
		if (prev.getClass() == ConfigSetV4.class) {
    		return (ConfigSetV4) prev;
    	} else {
    		return new ConfigSetV4(prev);
    	}
	}
	
	/*
     * generates a config set from a configmap of chords, and defaults otherwise
     */
    public ConfigSetV4(KeyChordMapping configMap) {
        this.configMap = configMap;
        mouseMap =  new  MouseChordMapping();
    }

    /**
     * Generates a config set from an input file
     */
    public ConfigSetV4(RandomAccessFile raf) throws IOException {
        configMap = new KeyChordMapping();
        mouseMap = new MouseChordMapping();
        loadConfigFrom(raf);
    }

	@Override
	public KeyChordMapping getConfigMap() {
		return configMap;
	}
	
    @Override
	public void setConfigMap(KeyChordMapping configMap) {
		this.configMap = configMap;
	}
   
	public MouseChordMapping getMouseMap() {
		return mouseMap;
	}

	/**
     * Loads the ConfigSets
     * Tries to salvage what it can, and notes any errors in System.out
     * @param raf RandomAccessFile to load from
     * @throws IOException 
     */
	@Override
	public void loadConfigFrom(RandomAccessFile raf) throws IOException {
        int chordCount = 0, stringCount = 0, mouseCount = 0;

        loadConfigHeaderFrom(raf);
        
        raf.seek(ConfigChordMapOffset);
        chordCount = configMap.loadChordmapFrom(raf);
        
        raf.seek(ConfigMouseMapOffset);
        mouseCount = mouseMap.loadChordmapFrom(raf);
        
        raf.seek(ConfigStringMapOffset);
        stringCount = loadStringMap(raf, configMap);

        // Listeners are notified only after the string map has rewritten the string chords' key
        // pairs.
        configMap.updateListeners();
        raf.close();
        System.out.println("loaded " + chordCount + " key chord entries.");
        System.out.println("loaded " + mouseCount + " mouse chord entries.");
        System.out.println("loaded " + stringCount + " string entries.");
    }
    
    @Override
	public void loadConfigHeaderFrom(DataInput in)
			throws IOException {
    	byte[] entry = new byte[headerLength];
    	int idx = 0;
    	in.readFully(entry);
    	// The version byte is read sign-extended; values 128..255 become large ints instead of
    	// 128..255.
    	ConfigFormatVersion = (char) entry[idx++];
    	
    	// Two bytes, low byte first: bytes 0x10, 0x00 give offset 16.
    	ConfigChordMapOffset = (entry[idx++] & 0xff) + ((entry[idx++] & 0xff) << 8);
    	ConfigMouseMapOffset = (entry[idx++] & 0xff) + ((entry[idx++] & 0xff) << 8);
    	ConfigStringMapOffset = (entry[idx++] & 0xff) + ((entry[idx++] & 0xff) << 8);
    	
    	MousemodeTime = (entry[idx++] & 0xff) + ((entry[idx++] & 0xff) << 8);
    	MousejumpTime = (entry[idx++] & 0xff) + ((entry[idx++] & 0xff) << 8);
    	// Unlike Mouseaccel these two are not masked, so a stored byte of 0x80 or more reads back
    	// as a large value.
    	MousespeedStart = (char) entry[idx++];
    	MousespeedJump = (char) entry[idx++];
    	Mouseaccel = entry[idx++] & 0xff;
    	
    	// keyrepeat settings
    	KeyrepeatDelay = (entry[idx++] & 0xff)*10;
    	
    	byte optionsA = entry[idx++];
    	KeyrepeatEnable = (optionsA & 0x01) > 0;
    	MassStorageEnable = (optionsA & 0x02) > 0;
    	
    	// 1 version + 6 offset + 4 time + 3 mouse + 1 delay + 1 option bytes = 16; this check
    	// catches a layout edit that forgets headerLength.
    	if (idx != headerLength) {
    		System.out.println("header read error!");
    	}
	}

	@Override
	public void saveConfigHeaderTo(DataOutput out) throws IOException {
    	byte[] entry = new byte[headerLength];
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
    	
    	// Values above 2550 overflow the single byte after dividing by 10.
    	entry[idx++] = (byte) (KeyrepeatDelay/10);
    	entry[idx] = 0x00; //options a
    	// Bit 0 is keyrepeat, bit 1 mass storage, matching loadConfigHeaderFrom.
    	entry[idx] |= KeyrepeatEnable ? 0x01 : 0x00;
    	entry[idx] |= MassStorageEnable ? 0x02 : 0x00;
    	idx++;
    	if (idx != headerLength) {
    		System.out.println("header error!");
    	}
    	out.write(entry);
	}

	@Override
	public boolean saveConfigTo(File selectedFile) {
        //RandomAccessFile is used because the section sizes aren't known up front.
        //It works much like a FileOutputStream, except that it
        //supports seek() to be able to assign offsets, so the later sections can be
        //placed after earlier ones, and then the header can be written last
        //so it can record the offsets appropriately.
        try (RandomAccessFile raf = new RandomAccessFile(selectedFile, "rw")) {
            int chordCount = 0, stringCount = 0, mouseCount = 0;
            //initialize file size to zero
            raf.setLength(0);

            ConfigChordMapOffset = headerLength; //header is 16 bytes

            // Sections are laid out back to back: 4 bytes per key chord plus one terminating
            // entry, e.g. 10 chords put the mouse map at 16 + 11*4 = 60.
            ConfigMouseMapOffset = ConfigChordMapOffset + (configMap.getMappings().size() + 1) * 4;
            // Mouse entries take 3 bytes each plus a terminator; this must match what
            // saveChordMapTo writes or the sections overlap.
            ConfigStringMapOffset = ConfigMouseMapOffset + (mouseMap.getMappings().size() + 1) * 3;
            
            raf.seek(ConfigChordMapOffset);
            chordCount = configMap.saveChordMapTo(raf);

            raf.seek(ConfigMouseMapOffset);
            mouseCount = mouseMap.saveChordMapTo(raf);

            raf.seek(ConfigStringMapOffset);
            stringCount = saveStringMap(raf, configMap);

            //writing the header last will allow us to get the offsets right
            raf.seek(0);
            saveConfigHeaderTo(raf);
            System.out.println("saved out " + chordCount + " key chord entries.");
            System.out.println("saved out " + mouseCount + " mouse chord entries.");
            System.out.println("saved out " + stringCount + " string entries.");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
	}

    /**
     * Loads a string segment of the config file off an input stream, until an
     * 'end of section' code (a zero length) is reached, and assigns each entry's
     * data to the chord whose first key pair has modifier 0xff and the entry's
     * number as keycode.
     *
     * ends on error or caught EOFException if the data is corrupt
     * @param di DataInput to load from
     * @return counts the number of entries read
     */
    public int loadStringMap(DataInput di, KeyChordMapping mapping){
    	int entryNumber = 0;
        try {
	        while (true) {
	        	byte[] lengthbytes = new byte[2];
	        	di.readFully(lengthbytes);
	
	        	// A length below 2 other than 0 gives a negative array size and ends in the
	        	// generic catch.
	        	int length = (lengthbytes[0] & 0xff) + ((lengthbytes[1] & 0xff) << 8);
	            if (length == 0) {
	                break;
	            } //end of segment marker
	            byte[] bytes = new byte[length-2]; //length includes length bytes, so it's 2 + 2 * # of key pairs
	            try {
	            	di.readFully(bytes);
	            } catch (java.io.EOFException e) {
	                System.out.println("Unexpected end-of-file encountered while reading in string map");
	                return entryNumber;
	            }
	            
	            Iterator<Chord> mit = mapping.getMappings().iterator();
	            boolean found = false;
	            
	            //convert bytes to kpairs
	            while (mit.hasNext()) {
	              	KeyChord thisCH = (KeyChord) mit.next();
	               	if ((thisCH.Keypairs.get(0).getModifier() == 0xff) && 
	               	                (thisCH.Keypairs.get(0).getKeycode()==entryNumber)){
	               		
	               		// Replaces the placeholder pair (modifier 0xff, keycode N) with the stored
	               		// pairs; every matching chord is rewritten, not just the first.
	               		thisCH.Keypairs = new Vector<Keyset>();
	               		found = true;
	                    for (int idx = 0; idx < bytes.length; idx = idx + 2) {
	                   		// An odd data length makes the last pair read past the array and abort
	                   		// loading.
	                   		thisCH.Keypairs.add(new Keyset((char) bytes[idx], (char) bytes[idx + 1]));
	               		}
	                }
	            }
	            if (!found) 
	               	System.out.println("Had to throw out a string entry, length: "+length+", data: "+bytes[0]);
	
	            entryNumber++; //move to the next string token
	        }
        } catch (EOFException e) {
            System.out.println("Somewhat unexpected end-of-file encountered while reading in string map");
            return entryNumber;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error reading string table");
            return entryNumber;
        }
        return entryNumber;
    }

    /**
     * Saves a string segment of the config file to an output stream, then
     * writes an 'end of section' code (0x0000).
     */
    public int saveStringMap(DataOutput out, KeyChordMapping mapping) throws IOException {
        Iterator<KeyChord> cIt = mapping.stringChords.iterator();
        
        while (cIt.hasNext()) {
            KeyChord ch = cIt.next();
            // Length counts its own 2 bytes plus 2 per pair: a 3-pair string writes 8.
            int sizeToWrite = 2 + ch.Keypairs.size() * 2;
            byte[] lengthbytes = new byte[2];
        	lengthbytes[0] = (byte) sizeToWrite;
        	lengthbytes[1] = (byte) (sizeToWrite >> 8);
        	out.write(lengthbytes);
        	
            Iterator<Keyset> kIt = ch.Keypairs.iterator();
            while (kIt.hasNext()) {
                Keyset kp = kIt.next();
                byte[] pair = new byte[2];
            	pair[0] = (byte) kp.getModifier();
            	pair[1] = (byte) kp.getKeycode();
                out.write(pair);
            }
        }
        //write an endofsegment marker
        out.write(0);
        out.write(0);
        return mapping.stringChords.size();
    }



}
