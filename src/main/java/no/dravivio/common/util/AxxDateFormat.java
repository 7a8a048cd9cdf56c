/*
 * Provides a SimpleDateFormat whose pattern is picked from a lazily built table, keyed first by
 * locale and then by a Format value. There are two locale tables: one for US with month-first
 * dates, and one stored under the null key for every other default format locale, with year-first
 * dates. The no-argument and Format constructors apply a pattern through updateDateFormat. The
 * String constructor uses the given pattern as is.
 */
package no.dravivio.common.util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/** Class keeps all dateformats for java internalized.
 * 
 * @see AxxDateFormat.Format
 * 
 */
public class AxxDateFormat extends SimpleDateFormat {
	private static final long serialVersionUID = 6959269182428467372L;

	public enum Format {
	    TIME_FORMAT_SHORT,					// HH:mm
	    TIME_FORMAT_MEDIUM, 				// HH:mm:ss
	    TIME_FORMAT_LONG,					// HH:mm:ss.S
	    DATE_FORMAT,						// yyyy-MM-dd
	    DATE_TIME_FORMAT_SHORT,				// yyyy-MM-dd HH:mm
	    DATE_TIME_FORMAT_MEDIUM,			// yyyy-MM-dd HH:mm:ss
	    DATE_TIME_FORMAT_LONG,				// yyyy-MM-dd HH:mm:ss.S
	    DATE_TIME_FORMAT_LONG_LONG,			// yyyy-MM-dd HH:mm:ss,SS
	    DATE_TIME_FORMAT_SPECIAL1,			// yyyy-MM-dd HH:mm:ss (z)
	    DATE_TIME_FORMAT_SPECIAL2,			// yyyy-MM-dd_HH-mm-ss
	    DATE_TIME_FORMAT_SPECIAL3,			// yyyy-MM-dd HHmmss
	    DATE_TIME_FORMAT_SPECIAL4,	    	// EEE, yyyy MMM dd HH:mm:ss Z
	};
	
	private static HashMap<Locale, HashMap<Format, String>> mDateFormats = null;
	
	/**
	 * Used when no Format is passed to the constructor.
	 */
	private Format mCurrentDateFormat = Format.DATE_TIME_FORMAT_MEDIUM;

	private static HashMap<Locale, HashMap<Format, String>> getDateFormats() {
		// The table is built once, on first use, and later calls return the same maps.
		if (mDateFormats == null) {
			mDateFormats = new HashMap<Locale, HashMap<Format,String>>();
			HashMap<Format, String> tDateFormats;

			tDateFormats = new HashMap<Format, String>();
			tDateFormats.put(Format.TIME_FORMAT_SHORT, "HH:mm");
			tDateFormats.put(Format.TIME_FORMAT_MEDIUM, "HH:mm:ss");
			tDateFormats.put(Format.TIME_FORMAT_LONG, "HH:mm:ss.S");
			tDateFormats.put(Format.DATE_FORMAT,"MM-dd-yyyy");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SHORT, "MM-dd-yyyy HH:mm");
			tDateFormats.put(Format.DATE_TIME_FORMAT_MEDIUM,"MM-dd-yyyy HH:mm:ss");
			tDateFormats.put(Format.DATE_TIME_FORMAT_LONG, "MM-dd-yyyy HH:mm:ss.S");
			tDateFormats.put(Format.DATE_TIME_FORMAT_LONG_LONG, "MM-dd-yyyy HH:mm:ss,SS");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL1, "MM-dd-yyyy HH:mm:ss (z)");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL2, "MM-dd-yyyy_HH-mm-ss");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL3,"MM-dd-yyyy HHmmss");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL4, "EEE, MMM dd yyyy HH:mm:ss Z");
			mDateFormats.put(Locale.US, tDateFormats);

			tDateFormats = new HashMap<Format, String>();
			tDateFormats.put(Format.TIME_FORMAT_SHORT, "HH:mm");
			tDateFormats.put(Format.TIME_FORMAT_MEDIUM, "HH:mm:ss");
			tDateFormats.put(Format.TIME_FORMAT_LONG, "HH:mm:ss.S");
			tDateFormats.put(Format.DATE_FORMAT, "yyyy-MM-dd");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SHORT, "yyyy-MM-dd HH:mm");
			tDateFormats.put(Format.DATE_TIME_FORMAT_MEDIUM, "yyyy-MM-dd HH:mm:ss");
			tDateFormats.put(Format.DATE_TIME_FORMAT_LONG, "yyyy-MM-dd HH:mm:ss.S");
			tDateFormats.put(Format.DATE_TIME_FORMAT_LONG_LONG, "yyyy-MM-dd HH:mm:ss,SS");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL1, "yyyy-MM-dd HH:mm:ss (z)");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL2, "yyyy-MM-dd_HH-mm-ss");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL3, "yyyy-MM-dd HHmmss");
			tDateFormats.put(Format.DATE_TIME_FORMAT_SPECIAL4, "EEE, yyyy MMM dd HH:mm:ss Z");
			// The null key holds the fallback used for any locale other than US.
			mDateFormats.put(null, tDateFormats);
		}		
		
		return mDateFormats;
	}
	

    public AxxDateFormat() {
    	super();
    	updateDateFormat();
    }

	/**
	 * Does not consult the table; mCurrentDateFormat keeps its default but nothing applies it
	 * here.
	 */
	public AxxDateFormat(String pattern ) {
    	super(pattern);
    }
    
    public AxxDateFormat(Format defaultDateFormat) {
    	super();
    	// The format must be stored before updateDateFormat runs so that the chosen entry is the
    	// one applied.
    	mCurrentDateFormat = defaultDateFormat;
    	updateDateFormat();
    }
    
    protected void updateDateFormat()
    {
		HashMap<Locale, HashMap<Format, String>> tDateFormats = getDateFormats();
		try
		{
			Locale cLoc = Locale.getDefault(Locale.Category.FORMAT);
			// Any default format locale other than US maps to the null key. For example, a
			// Norwegian or UK default both get yyyy-MM-dd HH:mm:ss for the medium format.
			if (!Locale.US.equals(Locale.getDefault(Locale.Category.FORMAT))) cLoc = null;
			HashMap<Format, String> tFormat = tDateFormats.get(cLoc);
			// A missing pattern or a failed apply is caught below, which leaves the pattern set by
			// the superclass constructor in place.
			applyPattern(tFormat.get(mCurrentDateFormat));
		} catch (Exception ex)
		{
			System.out.println("Could not update date format.");
		}    	
    }
}
