package no.dravivio.client.appl.alarmgenerator;

public interface IAlarmGenerator {
	/**
	 * These strings must match exactly the NeType values compared in
	 * AlarmScriptGenerator.setScriptValues, or no OID and type name are filled in.
	 */
	public static final String NE_OMS860 = "OMS 860";
	public static final String NE_OMS870 = "OMS 870";
	public static final String NE_OMS846_1_0 = "OMS 846 1.0";
	public static final String NE_OMS846_1_1 = "OMS 846 1.1";

	/**
	 * Sends an alarm.
	 *
	 * @param alarm
	 *            Alarm to publish.
	 * @return True if SNMPTrap has been sent.
	 */
	public boolean sendAlarm(Object alarm);

	/**
	 * Sends a list of alarms
	 *
	 * @param alarmList
	 *            List of alarms.
	 * @return True if a trap has been sent for each alarm.
	 */
	public boolean sendAlarms(Object[] alarmList);

	/**
	 * Time interval between alarms
	 *
	 * @param milliSecoends
	 *            Time interval between alarms written in milliseconds.
	 */
	public void setTimeInterval(long milliSecoends);

}
