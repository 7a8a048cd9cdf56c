package no.dravivio.client.gui.wfwizard;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.im.common.wfm.Activity;

/**
 * The steps of a workflow wizard and which one is current. Listeners are told when the current
 * step or a step's state changes.
 */
public class WizardModel {

	/** State of a step that cannot be entered. */
	public static final String DISABLED = "DISABLED";

	private List<ActivityItem> items = new ArrayList<ActivityItem>();
	private int current = -1;
	private List<WizardModelAdapter> listeners = new ArrayList<WizardModelAdapter>();

	/**
	 * Adds a step at the end.
	 * @param item the step
	 */
	public void add(ActivityItem item) {
		items.add(item);
	}

	/** @return the number of steps */
	public int getActivityCount() {
		return items.size();
	}

	/**
	 * @param index an index
	 * @return the step at the index
	 */
	public ActivityItem getActivityAt(int index) {
		return items.get(index);
	}

	/**
	 * @param id a step id
	 * @return the step with that id, or null
	 */
	public ActivityItem getActivity(String id) {
		for (ActivityItem item : items) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** @return the index of the current step, -1 before the start */
	public int getCurrentStep() {
		return current;
	}

	/** @return the current step, or null */
	public ActivityItem getCurrent() {
		return current >= 0 && current < items.size() ? items.get(current) : null;
	}

	/**
	 * Makes a step current and tells the listeners.
	 * @param item the step
	 */
	public void setCurrent(ActivityItem item) {
		int i = items.indexOf(item);
		if (i < 0 || i == current) {
			return;
		}
		current = i;
		for (WizardModelAdapter l : new ArrayList<WizardModelAdapter>(listeners)) {
			l.currentChanged(item);
		}
	}

	/** @return true if there is a later step that is not disabled */
	public boolean isNextEnabled() {
		return current >= 0 && current < items.size() - 1 && !DISABLED.equals(items.get(current + 1).getState());
	}

	/** @return true if there is an earlier step */
	public boolean isPreviousEnabled() {
		return current > 0;
	}

	/** Makes the next step current. */
	public void next() {
		if (isNextEnabled()) {
			setCurrent(items.get(current + 1));
		}
	}

	/** Makes the step before current. */
	public void previous() {
		if (isPreviousEnabled()) {
			setCurrent(items.get(current - 1));
		}
	}

	/**
	 * Takes over the state the workflow reports for a step and tells the listeners.
	 * @param activity the step as the workflow reports it
	 */
	public void update(Activity activity) {
		ActivityItem item = getActivity(activity.getId());
		if (item != null) {
			item.setState(activity.getState());
		}
		for (WizardModelAdapter l : new ArrayList<WizardModelAdapter>(listeners)) {
			l.activityChanged(activity);
		}
	}

	/**
	 * @param l listener of the model
	 */
	public void addModelListener(WizardModelAdapter l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * @param l the listener to remove
	 */
	public void removeModelListener(WizardModelAdapter l) {
		listeners.remove(l);
	}
}
