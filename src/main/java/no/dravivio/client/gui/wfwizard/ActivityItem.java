/*
 * Wizard activity entry that can be linked to a page and reacts to its own state changes. When it
 * is set to "DISABLED", the page's cached flag is cleared on the Swing event thread.
 */
package no.dravivio.client.gui.wfwizard;

import javax.swing.SwingUtilities;

import no.dravivio.im.common.wfm.Activity;

public class ActivityItem extends AbstractActivity {
	private static final long serialVersionUID = -2892010945270549887L;

	/**
	 * The page of this Activity
	 */
	protected IActivityPage page;

	public ActivityItem(Activity activity, IActivityPage page) {
		super(activity.getId(), activity.getName(), activity.getState());
		this.page = page;
	}

	/**
	 * No page is linked here, so setState never touches a page for items built this way.
	 */
	public ActivityItem(String id, String name, String state) {
		super(id, name, state);
	}

	public ActivityItem(String id, String name, String state, IActivityPage page) {
		super(id, name, state);
		this.page = page;
	}

	public IActivityPage getPage() {
		return page;
	}

	@Override
	public void setState(String state) {
		super.setState(state);

		if (page != null && state.equals("DISABLED")) {
			// invokeLater queues the change to run after the current event-thread work, and does
			// not run it at once on the calling thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					page.setCached(false);
				}
			});
		}
	}
}
