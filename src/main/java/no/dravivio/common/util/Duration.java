package no.dravivio.common.util;

import java.util.Date;

/**Utility class to provide a human readable representation of a timespan/duration.
 * 
 * <p>The class grabs an elapsed time in milliseconds, and transforms it into days, hours,
 * minutes, seconds and milliseconds.
 * <p>The static asString() method can be accessed without instantiating the class; it
 * reuses a shared private instance.
 * <p>There are also getters to access the single component in code.
 * 
 * EXAMPLE:
 *        Duration d = new Duration(89999);<br>
 *        System.out.println(d);<br>
 * <p>OUTPUT
 * <CODE><br>
 * 1 m, 29 s, 999 ms<br></CODE>
 */
public class Duration {

	/** Indexes for internal representation */
	private static int DAYS = 0;
	private static int HOURS = 1;
	private static int MINUTES = 2;
	private static int SECONDS = 3;
	private static int MS = 4;
	
	private static Duration instance;

	/** 
	 * 
	 *   data[DAYS] 
	 *   data[HOURS]  
	 *   data[MINUTES] 
	 *   data[SECONDS]  
	 *   data[MS]
	 */	
	private long[] data = new long[5];
	
	/** Number of milliseconds in each unit */
	private final static long[] MILLIS_PER_UNIT = new long[5];
	
	private final static String[] units = {"d", "h", "m", "s", "ms"};
	
	static {
		// The resulting unit sizes are 1, 1000, 60000, 3600000 and 86400000 ms.
		MILLIS_PER_UNIT[MS] = 1;
		MILLIS_PER_UNIT[SECONDS] = 1000*MILLIS_PER_UNIT[MS];
		MILLIS_PER_UNIT[MINUTES] = 60*MILLIS_PER_UNIT[SECONDS];
		MILLIS_PER_UNIT[HOURS] = 60*MILLIS_PER_UNIT[MINUTES];
		MILLIS_PER_UNIT[DAYS] = 24*MILLIS_PER_UNIT[HOURS];
	}

	/**
	 * @param millis Number of milliseconds in the duration
	 */
	public Duration (long millis) {
		this.reset(millis);
	}
	
	/** Clear this duration and set it to the given number of milliseconds
	 * @param millis Number of milliseconds in the duration
	 */
	public void reset (long millis) {
		for (int i = 0; i < this.data.length; i++) {
			this.data[i] = 0;
		}
		this.add(millis);
	}
	
	/** Add more millis to this duration
	 * @param millis Number of milliseconds to add
	 */
	public void add (long millis) {
		// Splits greedily from days down. For example, 89999 gives 1 m (60000), 29 s (29000) and
		// 999 ms. Nothing is carried between calls, so add(500) twice leaves 1000 in the ms slot.
		long remainder = millis;
		
		for (int i = 0; i < this.data.length; i++) {
			// Negative input gives negative components, since division truncates toward zero.
			long add = remainder / MILLIS_PER_UNIT[i];
			this.data[i] += add;
			remainder -= add * MILLIS_PER_UNIT[i];
		}
	}
	
	private Duration() {
		this(0);
	}
	
	/** Duration between two dates
	 * @param start start of the timespan
	 * @param end end of the timespan
	 */
	public Duration (Date start, Date end) {
		// An end before start gives a negative duration.
		this(end.getTime() - start.getTime());
	}
		
	/** Millis component
	 * @return ms component of duration
	 */
	public long getMillis () {
		return this.data[MS];
	}
	
	/** Seconds component
	 * @return seconds component of duration
	 */
	public long getSeconds () {
		return this.data[SECONDS];
	}
	/** Minute component
	 * @return minutes component of duration
	 */
	public long getMinutes () {
		return this.data[MINUTES];
	}
	
	/** Hours component
	 * @return hours component of duration
	 */
	public long getHours () {
		return this.data[HOURS];
	}
	
	/** Day component
	 * @return day component
	 */
	public long getDays () {
		return this.data[DAYS];
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < this.data.length; i++) {
			// Leading non-positive units are skipped, but once one unit is printed all smaller
			// ones follow: 3600000 gives "1 h, 0 m, 0 s, 0 ms". An all-negative duration prints
			// "(no time)".
			if (0 < this.data[i] || 0 < buf.length()) {
				if (0 < buf.length()) {
					buf.append(", ");
				}
				buf.append(this.data[i]);
				buf.append(" ");
				buf.append(units[i]);
			}
		}
		
		if (0 == buf.length()) {
			buf.append("(no time)");
		}
		
		return buf.toString();		
	}

    public static final String asString (long duration)
    {
    	if (null == instance) {
    		instance = new Duration();
    	} 

    	instance.reset(duration);
    	
    	return instance.toString();
    }
	
}
