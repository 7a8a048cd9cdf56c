package no.dravivio.client.gui.wfwizard;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * Link to a step of a wizard, shown in the wizard's side bar. The current step is bold; a
 * disabled step cannot be clicked; an erroneous one is red.
 */
public class ActivityHyperlink extends JButton {

	private static final long serialVersionUID = 1L;

	private ActivityItem activity;
	private boolean current = false;

	/**
	 * @param activity the step
	 */
	public ActivityHyperlink(ActivityItem activity) {
		super(activity.getName());
		this.activity = activity;
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new Insets(1, 2, 1, 2));
		setHorizontalAlignment(LEFT);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (activity.getPage() != null) {
			setIcon(activity.getPage().getSmallIcon());
		}
		setState(activity.getState());
		setCurrent(false);
	}

	/**
	 * @param current true to show the link as the current step (bold)
	 */
	public void setCurrent(boolean current) {
		this.current = current;
		setFont(getFont().deriveFont(current ? Font.BOLD : Font.PLAIN));
	}

	/**
	 * Sets the state of the step and shows it: "DISABLED" disables the link, "ERROR" colours it red.
	 * @param state the state
	 */
	public void setState(String state) {
		if (state != null && !state.equals(activity.getState())) {
			activity.setState(state);
		}
		setEnabled(!WizardModel.DISABLED.equals(state));
		Color link = UIManager.getColor("Label.foreground");
		setForeground("ERROR".equalsIgnoreCase(state) ? Color.red : (link != null ? link : Color.blue));
		setToolTipText(state);
	}
}
