package no.dravivio.client.appl.alarmgenerator;

/**
 * Pairs an alarm object with a state; state starts at 0, STATE_NOT_RUNNED, until setState.
 */
public class AlarmEvent {

	public final int STATE_RUNNING = 1;

	public final int STATE_NOT_RUNNED = 0;

	public final int STATE_OK = 2;

	public final int STATE_ERROR = 3;

	private Object alarm = null;

	private int state;

	public AlarmEvent(Object alarm) {
		this.alarm = alarm;
	}

	/**
	 * Sets the current state of the alarm generation process.
	 * 
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}

}
