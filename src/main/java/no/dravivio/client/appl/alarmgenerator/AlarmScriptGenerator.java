/*
 * Fills a fixed XML trap script with the values of one alarm and hands the result to TrapScripter
 * to send. sendAlarm resets the alarm field to the SCRIPT template. setScriptValues then reads
 * each property from a Map and calls setPlaceholderValue, which rewrites alarm with every
 * occurrence of one placeholder replaced. The finished text goes to TrapScripter.run. The alarm
 * field is the only state these methods share, so each send must rebuild it before placeholders
 * are filled.
 */
package no.dravivio.client.appl.alarmgenerator;

import java.io.IOException;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.mgt.notification.Severity;

import org.xml.sax.SAXException;

/**
 * Inherits the NE_ constants of IAlarmGenerator, whose four values are the same NeType strings
 * that setScriptValues compares against.
 */
public class AlarmScriptGenerator implements IAlarmGenerator {

	/**
	 * Each token is replaced literally, on all its occurrences, by String.replace. No token's text
	 * appears inside another token, so filling one never damages another, and a new token must
	 * keep that property; for example &MoClass is not part of &AffectedMoClass because of the
	 * leading &.
	 */
	public static final String PH_RECEIVER = "&Reciever";
	public static final String PH_SENDER = "&AgentIP";
	public static final String PH_TRAPNUMBER = "&TrapNumber";
	public static final String PH_MOCLASS = "&MoClass";
	public static final String PH_SLOTNUMBER = "&SlotNumber";
	public static final String PH_CBKLM = "&CBKLM";
	public static final String PH_ALARMID = "&AlarmId";
	public static final String PH_SEVERITY = "&Severity";
	public static final String PH_DESCRIPTION = "&Description";
	public static final String PH_PORTNUMBER = "&PortNumber";
	public static final String PH_NETYPE = "&NeType";
	public static final String PH_OID = "&Oid";
	public static final String PH_COMMUNITY = "&CommunityString";
	public static final String PH_AFFECTED_MO_CLASS = "&AffectedMoClass";
	public static final String PH_AFFECTED_SLOT_NUMBER = "&AffectedSlotNumber";
	public static final String PH_AFFECTED_PORT_NUMBER = "&AffectedPortNumber";
	public static final String PH_LAYER_RATE = "&LayerRate";

	/**
	 * Base OIDs selected by NeType. The template appends .1 for the agent enterprise and .2.n.0
	 * for each varbind, so the trap-number varbind becomes the chosen OID followed by .2.1.0.
	 */
	public static final String OID_OMS860 = "1.3.6.1.4.1.7546.1.8.1.2.11";
	public static final String OID_OMS870 = "1.3.6.1.4.1.7546.1.4.1.2.11";
	public static final String OID_OMS846_1_0 = "1.3.6.1.4.1.193.159.1.1.1";
	public static final String OID_OMS846_1_1 = "1.3.6.1.4.1.193.159.1.1.2.11";

	// Trap script template; the &-prefixed placeholders are replaced with the alarm's values.
	public static final String SCRIPT = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><script><def gentype=\"6\" spectype=\"3\" agentip=\"&AgentIP\" receiver=\"&Reciever:162\" agentent=\"&Oid.1\" CommunityString = \"&CommunityString\">"
			+ "<varbind name=\"axx&NeTypeTrapAlarmTrapNumber\"            oid=\"&Oid.2.1.0\" type=\"Integer32\"/><varbind name=\"axx&NeTypeTrapAlarmMoClass\"               oid=\"&Oid.2.2.0\" type=\"Integer32\"/>"
			+ "<varbind name=\"axx&NeTypeTrapAlarmSlotNumber\"            oid=\"&Oid.2.3.0\" type=\"Integer32\"/><varbind name=\"axx&NeTypeTrapAlarmPortNumber\"            oid=\"&Oid.2.4.0\" type=\"Integer32\"/>"
			+ "<varbind name=\"axx&NeTypeTrapAlarmCBKLM\"                 oid=\"&Oid.2.5.0\" type=\"OctetString\"/><varbind name=\"axx&NeTypeTrapAlarmAlarmId\"               oid=\"&Oid.2.6.0\" type=\"Integer32\"/>"
			+ "<varbind name=\"axx&NeTypeTrapAlarmSeverity\"              oid=\"&Oid.2.7.0\" type=\"Integer32\"/><varbind name=\"axx&NeTypeTrapAlarmDescription\"           oid=\"&Oid.2.8.0\" type=\"OctetString\"/>"
			+ "<varbind name=\"axx&NeTypeTrapAlarmTimeStamp\"             oid=\"&Oid.2.9.0\" type=\"OctetString\"/><varbind name=\"axx&NeTypeTrapAlarmAffectedMoClass\"       oid=\"&Oid.2.15.0\" type=\"Integer32\"/>"
			+ "<varbind name=\"axx&NeTypeTrapAlarmAffectedSlotNumber\"    oid=\"&Oid.2.16.0\" type=\"Integer32\"/><varbind name=\"axx&NeTypeTrapAlarmAffectedPortNumber\"    oid=\"&Oid.2.17.0\" type=\"Integer32\"/>"
			+ "<varbind name=\"axx&NeTypeTrapAlarmLayerRate\"             oid=\"&Oid.2.18.0\" type=\"Integer32\"/><varbind name=\"sysName\"                               oid=\"1.3.6.1.2.1.1.5.0\"                 type=\"OctetString\"/></def>"
			+ "<set slot=\"3\"/><set sleep=\"1\"/><loop val=\"1\"><trap desc=\"A trap\" spectype=\"1\"><var val=\"&TrapNumber\"/><var val=\"&MoClass\"/>"
			+ "<var val=\"&SlotNumber\"/><var val=\"&PortNumber\"/><var val=\"0x&CBKLM\"/><var val=\"&AlarmId\"/><var val=\"&Severity\"/><var val=\"&Description\"/><var val=\"#CurrentDate\"/><var val=\"&AffectedMoClass\"/>"
			+ "<var val=\"&AffectedSlotNumber\"/><var val=\"&AffectedPortNumber\"/><var val=\"&LayerRate\"/><var val=\"AXXEDGE X (192.168.0.7)\"/></trap></loop></script>";

	/**
	 * Holds the script for the alarm being built; setPlaceholderValue swaps in a new string after
	 * each substitution, so it holds one alarm at a time.
	 */
	private String alarm = new String(SCRIPT);

	public boolean sendAlarm(Object alarm) {
		// Without this reset a second call would find no placeholders left and would resend the
		// previous alarm's values.
		this.alarm = new String(SCRIPT); // start from the unfilled template
		// Called outside the try, so a NullPointerException or ClassCastException from a missing
		// key or a non-Severity value leaves sendAlarm without returning false.
		setScriptValues(alarm); // prepare the xml-script
		Logger.getLogger().debug("Alarm Script", new Throwable(this.alarm
				.toString()));

		TrapScripter ts = new TrapScripter();
		boolean success = false;

		// success becomes true only when run returns without an IOException or SAXException;
		// either of those is logged and false is returned.
		try {
			ts.run(this.alarm);
			success = true;
		} catch (IOException ioex) {
			Logger.getLogger().error("IO exception occured.", ioex);
		} catch (SAXException SAXEx) {
			Logger.getLogger().error("XML parser exception occured.", SAXEx);
		}
		return success;
	}

	/**
	 * This method extracts all values from the given alarm and replaces the
	 * values in the xml-script.
	 * 
	 * @param propertyMap
	 *            Map of alarm properties that contains the alarm-definition
	 */
	private void setScriptValues(Object propertyMap) {
		// An argument that is not a Map leaves the script untouched, so the trap is sent with its
		// &-placeholders still in it.
		if (propertyMap instanceof Map) {
			Map properties = (Map) propertyMap;

			// Every key read here must be present. A missing key gives null, and toString() then
			// throws a NullPointerException. Values other than Description are inserted verbatim,
			// with no XML escaping.
			setPlaceholderValue(PH_ALARMID, properties.get("AlarmId")
					.toString());
			setPlaceholderValue(PH_CBKLM, formatCBKLMvalue(properties.get(
					"CBKLM").toString()));
			// & is escaped first so that the later replacements do not escape the entities this
			// creates. Turning & into &amp; also means a description containing text such as
			// &MoClass is not altered by the placeholder replacements that follow.
			setPlaceholderValue(PH_DESCRIPTION, properties.get("Description")
					.toString().replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;"));
			setPlaceholderValue(PH_MOCLASS, properties.get("MoClass")
					.toString());
			setPlaceholderValue(PH_PORTNUMBER, properties.get("PortNumber")
					.toString());
			setPlaceholderValue(PH_RECEIVER, properties.get("Reciever")
					.toString());
			setPlaceholderValue(PH_SENDER, properties.get("AgentIP").toString());
			// The value must be a Severity instance; its value() result is turned into text by
			// concatenation with the empty string.
			setPlaceholderValue(PH_SEVERITY, "" + ((Severity)properties.get("Severity")).value());
			setPlaceholderValue(PH_SLOTNUMBER, properties.get("SlotNumber")
					.toString());
			setPlaceholderValue(PH_TRAPNUMBER, properties.get("TrapNumber")
					.toString());

			setPlaceholderValue(PH_COMMUNITY, properties.get("CommunityString")
					.toString());
			setPlaceholderValue(PH_AFFECTED_MO_CLASS, properties.get(
					"AffectedMoClass").toString());
			setPlaceholderValue(PH_AFFECTED_SLOT_NUMBER, properties.get(
					"AffectedSlotNumber").toString());
			setPlaceholderValue(PH_AFFECTED_PORT_NUMBER, properties.get(
					"AffectedPortNumber").toString());
			setPlaceholderValue(PH_LAYER_RATE,
					properties.get("LayerRate").toString());

			// If NeType matches none of the four strings, &Oid and &NeType stay unreplaced; a
			// missing NeType throws a NullPointerException here. The NeType text is also built
			// into each varbind name, so OMS 870 gives names such as axxEdgeTrapAlarmSeverity.
			if (properties.get("NeType").equals("OMS 860")) {
				setPlaceholderValue(PH_OID, OID_OMS860);
				setPlaceholderValue(PH_NETYPE, "Connect");
			} else if (properties.get("NeType").equals("OMS 870")) {
				setPlaceholderValue(PH_OID, OID_OMS870);
				setPlaceholderValue(PH_NETYPE, "Edge");
			} else if (properties.get("NeType").equals("OMS 846 1.0")) {
				setPlaceholderValue(PH_OID, OID_OMS846_1_0);
				setPlaceholderValue(PH_NETYPE, "Homer_1_0");
			} else if (properties.get("NeType").equals("OMS 846 1.1")) {
				setPlaceholderValue(PH_OID, OID_OMS846_1_1);
				setPlaceholderValue(PH_NETYPE, "Homer_1_1");
			}
		}
	}

	/**
	 * Populate the xml-script with string values.
	 * 
	 * @param placeholderID
	 *            A string that is used as a placeholder for the actual value
	 *            used in the xml-script.
	 * @param value
	 *            Actual value to insert in the xml-script.
	 */
	private void setPlaceholderValue(String placeholderID, String value) {
		// String.replace substitutes every occurrence, so placeholders used several times, such as
		// &Oid and &NeType, are all filled in one call. A placeholder that is not present leaves
		// alarm unchanged.
		String modifiedAlarm = alarm.replace(placeholderID, value);
		alarm = modifiedAlarm;
	}

	public boolean sendAlarms(Object[] alarmList) {
		return false;
	}

	public void setTimeInterval(long milliSecoends) {
	}

	/**
	 * Drops every '.' and writes a '0' before each other character. The template puts 0x in front,
	 * so "1.2.3" becomes "010203" and the script value is 0x010203. An empty or all-dot value
	 * gives an empty string, leaving just 0x.
	 */
	private String formatCBKLMvalue(String value) {
		StringBuffer newValue = new StringBuffer();
		for(int i=0;i<value.length();i++)
		{
			if(value.charAt(i) != '.')
			{
				newValue.append("0");
				newValue.append(value.charAt(i));
			}
		}
		return newValue.toString();
	}
}
