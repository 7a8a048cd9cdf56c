package no.dravivio.client.appl.swdownload;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Combo box choosing when something happens: immediately, some minutes later, at midnight or at a
 * chosen date/time. Each name has a type: minutes ("0", "15", ...), "24:00" (next midnight),
 * "SELECT" (asks for a date/time) and "CUSTOM" (the chosen date/time, an extra item once set).
 */
public class RestartCombo extends JComboBox {

	private static final long serialVersionUID = 1L;

	/** The time meaning "immediately". */
	public static final Date immediateDate = new Date(0);

	private static final String[] NAMES = {"Immediately", "15 minutes later", "1 hour later", "12:00 at night", "Select date/time..."};
	private static final String[] TYPES = {"0", "15", "60", "24:00", "SELECT", "CUSTOM"};

	private String[] names;
	private String[] types;
	private Date customTime;
	private int lastIndex = 0;

	/**
	 * Combo with the restart choices.
	 */
	public RestartCombo() {
		this(NAMES, TYPES);
	}

	/**
	 * Constructor
	 * @param names the choices shown
	 * @param types the type of each choice, followed by "CUSTOM" for the chosen date/time item
	 */
	public RestartCombo(String[] names, String[] types) {
		super(names);
		this.names = names;
		this.types = types;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ("SELECT".equals(getType())) {
					selectDate();
				} else {
					lastIndex = getSelectedIndex();
				}
			}
		});
	}

	private String getType() {
		int i = getSelectedIndex();
		if (i < 0) {
			return types[0];
		}
		if (i >= names.length) {
			return "CUSTOM";
		}
		return types[i];
	}

	private void selectDate() {
		SpinnerDateModel model = new SpinnerDateModel(customTime != null ? customTime : new Date(), null, null, Calendar.MINUTE);
		JSpinner spinner = new JSpinner(model);
		int res = JOptionPane.showConfirmDialog(this, spinner, "Select date/time", JOptionPane.OK_CANCEL_OPTION);
		if (res == JOptionPane.OK_OPTION) {
			setCustomRestartTime(model.getDate());
			setSelectedIndex(names.length);
		} else {
			setSelectedIndex(lastIndex);
		}
	}

	/**
	 * Sets the chosen date/time; it is offered as an extra item.
	 * @param time the date/time, null for none
	 */
	public void setCustomRestartTime(Date time) {
		customTime = time;
		if (getItemCount() > names.length) {
			removeItemAt(names.length);
		}
		if (time != null) {
			addItem(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(time));
		}
	}

	/**
	 * Selects an item; an index with no item selects the first.
	 * @param index the index
	 */
	@Override
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index >= 0 && index < getItemCount() ? index : 0);
	}

	/**
	 * @return the time from now in milliseconds, -10 for next midnight, -1 for the chosen date/time
	 */
	public long getRelativeRestartTime() {
		String type = getType();
		if ("CUSTOM".equals(type) || "SELECT".equals(type)) {
			return -1L;
		}
		if ("24:00".equals(type)) {
			return -10L;
		}
		return Long.parseLong(type) * 60000L;
	}

	/**
	 * @return the chosen time: immediateDate for immediately, else the time on this computer's clock
	 */
	public Date getRestartTime() {
		long rel = getRelativeRestartTime();
		if (rel == -1L) {
			return customTime != null ? customTime : immediateDate;
		}
		if (rel == -10L) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 24);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 1);
			return cal.getTime();
		}
		if (rel == 0L) {
			return immediateDate;
		}
		return new Date(System.currentTimeMillis() + rel);
	}

	/**
	 * @return the chosen date/time, null if none
	 */
	public Date getCustomRestartTime() {
		return customTime;
	}
}
