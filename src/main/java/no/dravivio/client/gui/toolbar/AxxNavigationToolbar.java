package no.dravivio.client.gui.toolbar;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;

/**
 * The tool bar with the Back and Forward buttons of a browsing window. It keeps the history of
 * the addresses shown; back and forward show the previous or next one in the window it lies in.
 */
public class AxxNavigationToolbar extends Toolbar {

	private static final long serialVersionUID = 1L;

	private BackAction back = new BackAction();
	private ForwardAction forward = new ForwardAction();
	private List<Address> history = new ArrayList<Address>();
	private int index = -1;
	private boolean navigating = false;

	/**
	 * Creates the bar with its two buttons.
	 */
	public AxxNavigationToolbar() {
		super("Navigation", "Navigation");
		ToolbarButton b = new ToolbarButton(back);
		b.setName("Back");
		add(b);
		ToolbarButton f = new ToolbarButton(forward);
		f.setName("Forward");
		add(f);
		update();
	}

	/** The Back action (to add to the window's context). */
	public AxxAction getBackAction() {
		return back;
	}

	/** The Forward action (to add to the window's context). */
	public AxxAction getForwardAction() {
		return forward;
	}

	/**
	 * Adds a shown address to the history (dropping the forward part); ignored while going back
	 * or forward.
	 */
	public void add(Address address) {
		if (navigating || address == null) {
			return;
		}
		while (history.size() > index + 1) {
			history.remove(history.size() - 1);
		}
		history.add(address);
		index = history.size() - 1;
		update();
	}

	/** Shows the previous address. */
	public void back() {
		if (index > 0) {
			show(--index);
		}
	}

	/** Shows the next address. */
	public void forward() {
		if (index < history.size() - 1) {
			show(++index);
		}
	}

	private void show(int i) {
		update();
		DesktopWindow dw = DesktopWindow.getDesktopWindow(this);
		if (dw == null) {
			return;
		}
		navigating = true;
		try {
			dw.setAddress(history.get(i));
		} finally {
			navigating = false;
		}
	}

	private void update() {
		back.setEnabled(index > 0);
		forward.setEnabled(index < history.size() - 1);
	}
}
