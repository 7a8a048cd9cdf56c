package no.dravivio.client.appl.objectviewer.views;

import java.awt.Component;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.addressing.Address;

/**
 * A view of the object viewer: one way to show the object at an address.
 */
public abstract class AbstractView {

	/** The object viewer's context. */
	protected ApplicationContext appContext;

	/** The address shown. */
	protected Address address;

	/** @param appContext the object viewer's context */
	public AbstractView(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	/** @return the view id (used in addresses, parameter <code>view</code>). */
	public abstract String getId();

	/** @return the component that shows the view. */
	public abstract Component getComponent();

	/** Shows the object at the address (called off the event thread). */
	public void handleAddress(Address address) {
		this.address = address;
	}

	/** Called before another view replaces this one. */
	public void viewWillBecomeInvisible() {
	}

	/** Copies the selection. */
	public void copy() {
	}

	/** Pastes into the selection. */
	public void paste() {
	}

	/** @return true when the view holds unsaved changes. */
	public boolean isEdited() {
		return false;
	}

	/** Saves the changes. */
	public void save() {
	}

	/** Adds an entry. */
	public void add() {
	}

	/** Marks the selected entries as deleted (removed by the next save). */
	public void delete() {
	}
}
