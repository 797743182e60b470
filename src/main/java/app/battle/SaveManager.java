/*
 * Keeps settings and progress in one RMS record. save writes three flags and seven little-endian
 * ints from offset 0 of buffer, flushStore replaces the whole store with them, and load reads the
 * same fields back in the same order. readPos is the cursor for both reading and writing, so each
 * pass sets it to 0 first. When no record can be read, openStore writes defaults and load keeps
 * them; an exception escaping load in the constructor deletes the store.
 */
package app.battle;

import javax.microedition.rms.RecordStore;

public class SaveManager {

	private static final String RECORD_NAME = "MET_NURT_RMS1";
	private static final byte VERSION = 1;
	private static final int BUFFER_SIZE = 4096;

	int savedLives, savedStage, savedCount, savedOption;
	int savedMaxHp, savedMaxMp;

	boolean savedFlag = false;
	int savedSize;
	boolean savedCheat = false;

	GameCanvas game;
	private byte[] buffer;
	private int readPos;
	private RecordStore recordStore;
	boolean soundOn = true;
	boolean vibrationEnabled = true;

	public SaveManager(GameCanvas game) {
		this.game = game;
		buffer = new byte[BUFFER_SIZE];

		try {
			load();
		} catch (Exception e) {
			deleteSave();
		}
	}

	private void deleteSave() {
		try {
			RecordStore.deleteRecordStore(RECORD_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("RMS deleted successfully!");
	}

	private boolean readBoolean() {
		return this.readByte() == 1;
	}

	private byte readByte() {
		return buffer[readPos++];
	}

	private char readChar() {
		// '\b' is char 8, so the second byte is the high byte: 0x34 followed by 0x12 gives 0x1234.
		return (char)((char)this.readByte() & 0xFF | (char)this.readByte() << '\b' & 0xFF00);
	}

	/**
	 * savedSize holds storyStep + 1, so it is restored here minus one. For example, storyStep
	 * 3 is saved as 4 and loaded back as 3.
	 */
	public void load() {
		if (openStore()) {
			savedFlag = readBoolean();
			soundOn = readBoolean();
			savedCheat = readBoolean();
			savedSize = readInt();

			savedOption = readInt();
			savedLives = readInt();
			savedMaxHp = readInt();
			savedMaxMp = readInt();
			savedStage = readInt();
			savedCount = readInt();

			game.storyStep = savedSize-1;
		}
	}

	// little-endian 32-bit value
	private int readInt() {
		return readByte() & 0xFF | readByte() << 8 & 0xFF00
				| readByte() << 16 & 0xFF0000 | readByte() << 24 & 0xFF000000;
	}

	private boolean openStore() {
		try {
			recordStore = RecordStore.openRecordStore(RECORD_NAME, false);
			buffer = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			recordStore = null;
			readPos = 0;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A store opened without a readable record is closed, so save can delete it.
			try {
				if (recordStore != null) recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			recordStore = null;
			// no saved data yet: write the defaults
			resetDefaults();
			save();
			readPos = 0;
		}
		// false tells load to skip reading and keep the defaults that were just saved.
		return false;
	}

	private String readString() {
		byte[] buf = new byte[this.readInt()];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = this.readByte();
		}
		try {
			return new String(buf);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resets progress fields on game as well as the saved values; soundOn, savedCheat and
	 * savedOption keep their current values.
	 */
	public void resetDefaults() {
		savedFlag = false;
		game.battleStage = 0;
		game.battleSpawn = 0;
		game.chapter = 0;
		game.storyStep = 0;
		savedLives = 5;
		savedMaxHp = 5;
		savedMaxMp = 1000;
		savedStage = 1;
		savedCount = 1;
	}

	private void writeBoolean(boolean value) {
		this.writeByte((byte)(value ? 1 : 0));
	}

	private void writeByte(byte value) {
		buffer[readPos] = value;
		readPos++;
	}

	private void writeChar(char value) {
		this.writeByte((byte)(value & 0xFF));
		this.writeByte((byte)((value & 0xFF00) >> 8));
	}

	public void save() {
		// savedFlag is set before writing, so every stored record has true in its first byte.
		savedFlag = true;
		readPos = 0;
		savedSize = game.storyStep+1;

		this.writeBoolean(savedFlag);
		this.writeBoolean(soundOn);
		this.writeBoolean(savedCheat);
		this.writeInt(savedSize);

		this.writeInt(savedOption);
		this.writeInt(savedLives);
		this.writeInt(savedMaxHp);
		this.writeInt(savedMaxMp);
		this.writeInt(savedStage);
		this.writeInt(savedCount);

		flushStore();
	}

	private void writeInt(int value) {
		// Low byte first, matching readInt: 300 is written as 0x2C, 0x01, 0x00, 0x00.
		this.writeByte((byte)(value & 0xFF));
		this.writeByte((byte)((value & 0xFF00) >> 8));
		this.writeByte((byte)((value & 0xFF0000) >> 16));
		this.writeByte((byte)((value & 0xFF000000) >> 24));
	}

	private void flushStore() {
		try {
			// Deleting first leaves exactly one record in the new store. Errors here, including a
			// missing store, are only printed, so save reports nothing to its caller.
			RecordStore.deleteRecordStore(RECORD_NAME);
		} catch (Exception e) {
			System.out.println("DELETE2: " + e);
		}

		try {
			recordStore = RecordStore.openRecordStore(RECORD_NAME, true);
			// The whole buffer is stored (4096 bytes from the constructor's allocation), though
			// only the first 31 bytes, three flags plus seven 4-byte ints, carry fields. The first
			// record added to a new store gets id 1, which is the id openStore reads.
			recordStore.addRecord(buffer, 0, buffer.length);
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
			System.out.println("SAVE: " + e);
		}
	}

	private void writeString(String value) {
		byte[] buf = null;
		try {
			buf = value.getBytes("UTF-8");
		} catch (Exception e) {
		}
		this.writeInt(buf.length);

		for (int i = 0; i < buf.length; i++) {
			this.writeByte(buf[i]);
		}
	}

}
