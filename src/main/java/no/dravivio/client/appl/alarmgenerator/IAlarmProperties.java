/*
 * Keys of the alarm property Map read by AlarmScriptGenerator.setScriptValues. Each value equals
 * the literal string used there, so a key changed in one place must change in the other.
 */
package no.dravivio.client.appl.alarmgenerator;

public interface IAlarmProperties {
	/**
	 * Spelled Reciever to match the key read for the &Reciever placeholder.
	 */
	public static final String RECEIVER = "Reciever";
	public static final String SENDER = "AgentIP";
	public static final String TRAPNUMBER = "TrapNumber";
	public static final String MOCLASS = "MoClass";
	public static final String SLOTNUMBER = "SlotNumber";
	public static final String CBKLM = "CBKLM";
	public static final String ALARMID = "AlarmId";
	public static final String SEVERITY = "Severity";
	public static final String DESCRIPTION = "Description";
	public static final String PORTNUMBER = "PortNumber";
	public static final String NETYPE = "NeType";

	public static final String COMMUNITY_STRING = "CommunityString";
	public static final String AFFECTED_MO_CLASS = "AffectedMoClass";
	public static final String AFFECTED_SLOT_NUMBER = "AffectedSlotNumber";
	public static final String AFFECTED_PORT_NUMBER = "AffectedPortNumber";
	public static final String LAYER_RATE = "LayerRate";
}
