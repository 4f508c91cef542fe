/*
 * Holds one battery snapshot (level, charge status, health, plug type and power-save flag) and
 * moves it to and from the archive format through the BatteryField keys. The reading constructor
 * and write handle the fields in the same order. POWER_SAVE is read only from streams above
 * version 46. reduce builds a fresh record from a reader, and DEFAULT is built from the default
 * reader when the class loads.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.BaseExpression;
import de.zenrevan.ImmutableArray;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public class BatteryRecord extends DeviceState.StateBase implements DeviceConstants {
	
	/**
	 * Each constant keys one value in the stream; the single constructor marks every constant
	 * optional with maxLength 0.
	 */
	public enum BatteryField implements PacketBuffer.Sink {
	
		BATT_LEVEL,
		BATT_CHARGE,
		BATT_HEALTH,
		BATT_PLUGGED,
		POWER_SAVE,
		;
		
		public final int maxLength;
		public final boolean optional;
		
		BatteryField() {
			optional = true;
			maxLength = 0;
		}
		
		@Override public int size() {
			return 0;
		}
		
		/**
		 * Enum static fields are initialized after all constants exist, so values() is complete
		 * when lookup is built.
		 */
		public static final ImmutableArray lookup = ImmutableArray.of(BatteryField.values());
		public static BatteryField[] all() {
			return BatteryField.values();
		}
	}
	
	public final short battLevel;
	public final BatteryStatus battCharge;
	public final BatteryHealth battHealth;
	public final PlugType battPlugged;
	public final Boolean powerSave;
	
	public BatteryRecord(short battLevel, BatteryStatus battCharge, BatteryHealth battHealth, PlugType battPlugged, boolean powerSave) {
		super(null, false, false);
		this.battLevel = battLevel;
		this.battCharge = battCharge;
		this.battHealth = battHealth;
		this.battPlugged = battPlugged;
		this.powerSave = powerSave;
	}
	
	public BatteryRecord(TypedValueReader reader) throws ArchiveException.ReadException {
		super(reader, false, false);
		this.battLevel = reader.readShort(BatteryField.BATT_LEVEL);
		this.battCharge = reader.readEnum(BatteryField.BATT_CHARGE, BatteryStatus.class);
		this.battHealth = reader.readEnum(BatteryField.BATT_HEALTH, BatteryHealth.class);
		this.battPlugged = reader.readEnum(BatteryField.BATT_PLUGGED, PlugType.class);
		// Versions up to 46 read nothing for POWER_SAVE and store false; for example, version 46
		// gives false, while version 47 reads the flag.
		this.powerSave = reader.getVersion() > 46 ? reader.readFlag(BatteryField.POWER_SAVE) : false;
	}
	
	@Override public BaseExpression reduce(TypedValueReader reader) throws ArchiveException.ReadException {
		return new BatteryRecord(reader);
	}
	
	/**
	 * Keep this order matched with the reading constructor when adding a field; POWER_SAVE is
	 * written for every record.
	 */
	@Override public void write(ValueWriter writer) throws ArchiveException.WriteException {
		writer.writeShort(BatteryField.BATT_LEVEL, this.battLevel);
		writer.writeEnum(BatteryField.BATT_CHARGE, this.battCharge);
		writer.writeEnum(BatteryField.BATT_HEALTH, this.battHealth);
		writer.writeEnum(BatteryField.BATT_PLUGGED, this.battPlugged);
		writer.writeBoolean(BatteryField.POWER_SAVE, this.powerSave);
	}
	
	@Override public String render() {
		return "batt";
	}
	
	public short getBattLevel() {
		return battLevel;
	}
	
	// shared default instance, null if it cannot be built
	public static final BatteryRecord DEFAULT;
	static {
		// t starts as null so the final DEFAULT is assigned exactly once below, whether or not the
		// read succeeds.
		BatteryRecord t = null;
		try {
			t = new BatteryRecord(PacketBuffer.DEFAULT_READER);
		} catch (ArchiveException e) {
			// With assertions enabled this throws AssertionError and class initialization fails;
			// with them disabled the exception is dropped and DEFAULT stays null.
			assert false;
		}
		DEFAULT = t;
	}
}
