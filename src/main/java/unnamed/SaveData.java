/*
 * Persists settings and player data in two record stores, each holding one record with id 1. The
 * SETTING record holds soundFlags followed by otherFlags, one byte each; the PLAYER record holds
 * two UTF strings and four longs. Each loader reads fields in the order its saver writes them, so
 * a change on one side must be made on the other. coins is static and therefore shared by every
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
	public byte[] otherFlags;
	public static int volumeLevel;
	public static int brightnessLevel;
	public static int difficultyLevel;
	public byte[] soundFlags;

	public String playerName = "";

	public String playerTitle = "";

	/**
	 * ServerListScreen stores the chosen group's itemId here and the connected server's timestamp
	 * in serverId; both are used to list those entries first.
	 */
	public long experience;

	public long serverId;

	public long gold;

	public static long coins;
	public SaveData()
	{
		// These defaults remain when no settings record exists.
		otherFlags = new byte[] { 0, 20, 0, 0, 0,0 };
		soundFlags = new byte[] { 0, 0, 0, 0 };
	}
	
	public final void loadSettings() {
		try {
			RecordStore preferenceStore = RecordStore.openRecordStore("SETTING",true);
			// An empty store or a zero-length record leaves the defaults. Exceptions are
			// swallowed, and any bytes read before the exception have already replaced the
			// defaults.
			if (preferenceStore.getNumRecords() > 0) {
				byte[] buffer = preferenceStore.getRecord(1);
				if (buffer.length == 0) {
					preferenceStore.closeRecordStore();
					return;
				}
				ByteArrayInputStream buffStream = new ByteArrayInputStream(buffer);
				DataInputStream dataStream = new DataInputStream(buffStream);
				
				for(int i=0;i<soundFlags.length;i++)
					soundFlags[i]=dataStream.readByte();
				for(int i=0;i<otherFlags.length;i++)
					otherFlags[i]=dataStream.readByte();
				
				dataStream.close();
				preferenceStore.closeRecordStore();
				
			} else {
				preferenceStore.closeRecordStore();
				return;
			}
		} catch (Exception e) {
			return;
		}
	}

	public final void saveSettings() {
		try {
			RecordStore preferenceStore = RecordStore.openRecordStore("SETTING",true);

			ByteArrayOutputStream buffStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(buffStream);

			for(int i=0;i<soundFlags.length;i++)
				dataStream.writeByte(soundFlags[i]);
			for(int i=0;i<otherFlags.length;i++)
				dataStream.writeByte(otherFlags[i]);

			// Record 1 is overwritten when the store has any record and is added otherwise; in a
			// new store, the first added record receives id 1.
			if (preferenceStore.getNumRecords() > 0)
				preferenceStore.setRecord(1, buffStream.toByteArray(), 0, buffStream.toByteArray().length);
			else
				preferenceStore.addRecord(buffStream.toByteArray(), 0, buffStream.toByteArray().length);

			dataStream.close();
			preferenceStore.closeRecordStore();
		} catch (Exception e) {}
	}

	public final boolean loadPlayer() {
		try {
			RecordStore preferenceStore = RecordStore.openRecordStore("PLAYER",true);
			// Returns true on success and when nothing is stored. On a read error, it rewrites
			// PLAYER from the current fields and returns false.
			if (preferenceStore.getNumRecords() > 0) {
				byte[] buffer = preferenceStore.getRecord(1);
				if (buffer.length == 0) {
					preferenceStore.closeRecordStore();
					return true;
				}
				ByteArrayInputStream buffStream = new ByteArrayInputStream(
						buffer);
				DataInputStream dataStream = new DataInputStream(buffStream);
				this.playerName = dataStream.readUTF();
				this.playerTitle = dataStream.readUTF();
				this.experience = dataStream.readLong();
				this.serverId = dataStream.readLong();
				this.gold = dataStream.readLong();
				SaveData.coins = dataStream.readLong();
				dataStream.close();
				buffStream.close();
				preferenceStore.closeRecordStore();
			} else {
				preferenceStore.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			savePlayer();
			return false;
		}
	}

	// keeps the password in PLAYER only while "remember password" (bit 0 of coins) is set
	public final void clear() {
		if (!GraphicsUtil.isBitSet(SaveData.coins, 0)) {
			this.playerTitle = "";
		}
	}

	public final void savePlayer() {
		try {
			RecordStore preferenceStore = RecordStore.openRecordStore("PLAYER",true);
			ByteArrayOutputStream buffStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(buffStream);
			dataStream.writeUTF(this.playerName);
			dataStream.writeUTF(this.playerTitle);
			dataStream.writeLong(this.experience);
			dataStream.writeLong(this.serverId);
			dataStream.writeLong(gold);
			dataStream.writeLong(SaveData.coins);
			if (preferenceStore.getNumRecords() > 0)
				preferenceStore.setRecord(1, buffStream.toByteArray(), 0,
						buffStream.toByteArray().length);
			else
				preferenceStore.addRecord(buffStream.toByteArray(), 0,
						buffStream.toByteArray().length);
			
			dataStream.close();
			preferenceStore.closeRecordStore();
		} catch (Exception e) {
			SaveData.coins=-1;
		}
	}

}
