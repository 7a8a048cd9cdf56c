package no.dravivio.client.appl.objectviewer;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.appl.objectviewer.views.AbstractView;
import no.dravivio.client.appl.objectviewer.views.TableView;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * The object viewer: shows the managed object at an <code>object://</code> address in one of
 * its views (parameter <code>view</code>, default the table view), with the actions of its
 * context (Save, Add, Delete, ...) working on the view shown.
 */
public class ObjectViewer extends CommonWindow implements IFileOperations, IEditOperations, IRefreshOperations {

	private Map<String, AbstractView> views = new HashMap<String, AbstractView>();
	private AbstractView current;

	/**
	 * @return the provider of table constraints for MBean tables: the table is the last MOID of
	 *         the address path (a MOID path or a MOID)
	 */
	public static ITableProvider getProvider(Address address) {
		return new ITableProvider() {
			public int getTableConstraints(String path) {
				return MgtUtil.getInstance().getTableAccessRights(toMOID(path));
			}

			public Map getGroups(String path, Filter filter) {
				MOID moid = toMOID(path);
				Map groups = new LinkedHashMap();
				try {
					Map c = MgtUtil.getInstance().getConstraints(moid);
					if (filter != null) {
						c = MgtUtil.getInstance().getConstraints(moid, filter);
					}
					groups.put(MgtUtil.getInstance().getRowClassName(moid), c);
				} catch (Exception e) {
					Logger.getLogger().error("No constraints for " + moid, e);
				}
				return groups;
			}
		};
	}

	private static MOID toMOID(String path) {
		return path.startsWith(MOIDPath.PREFIX) ? new MOIDPath(path).getLast() : MOID.createMOID(path);
	}

	/**
	 * Shows the view the address names, loading it on the application thread. An address whose
	 * path is a single MOID gets that MOID as its MOID path.
	 */
	public Address handleAddress(final Address address) {
		super.handleAddress(address);
		if (address.getMOIDPath() == null && address.getMOID() != null) {
			address.setMOIDPath(new MOIDPath(GUIMOID.getInstance(address.getMOID())));
		}
		String id = address.getParam("view");
		if (id == null) {
			id = TableView.ID;
		}
		AbstractView view = views.get(id);
		if (view == null) {
			view = new TableView(appContext);
			views.put(view.getId(), view);
		}
		if (current != null && current != view) {
			current.viewWillBecomeInvisible();
		}
		if (current != view) {
			getContentPane().removeAll();
			getContentPane().add(view.getComponent(), BorderLayout.CENTER);
			getContentPane().validate();
			getContentPane().repaint();
			current = view;
		}
		final AbstractView shown = view;
		final Runnable load = new Runnable() {
			public void run() {
				shown.handleAddress(address);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			appContext.addOp(new AppOperation() {
				public Object execute() {
					load.run();
					return null;
				}
			});
		} else {
			load.run();
		}
		return address;
	}

	/** @return the view shown, or null. */
	public AbstractView getCurrentView() {
		return current;
	}

	/**
	 * Builds the menu bar and tool bar of the context's actions and gives the window its title and
	 * size; the views fill it when an address is shown.
	 */
	public void initUI() {
		initUI(ObjectViewerApplicationContext.ACTIONS);
		setTitle("Object Viewer");
		setSize(600, 400);
	}

	/** @return the address shown (what Save writes to, rather than a file). */
	public String getFileName() {
		return String.valueOf(getAddress());
	}

	/** Opens no file: the viewer shows addresses. */
	public void open(String location) {
	}

	/** Saves the changes of the view shown. */
	public void save(String location) {
		current.save();
	}

	/** Adds an entry to the view shown. */
	public void add() {
		current.add();
	}

	/** Deletes the selected entries of the view shown. */
	public void delete() {
		current.delete();
	}

	/** Shows the address again. */
	public void refresh() {
		handleAddress(getAddress());
	}
}
