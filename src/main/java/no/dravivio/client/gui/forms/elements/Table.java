/*
 * Shows a management table as a form element by binding the AxxTableModel given as a form node's
 * value to an inner AxxTable. getFormComponent does the wiring: on the first usable value, or
 * after a model swap, it loads column constraints for the table's MOID, installs reference cells,
 * column filters, trigger columns and add/delete state. It then installs the model and restores
 * saved column settings keyed by tableId. Node property changes reach changeListener; settled
 * selection changes call handleTargets, which pushes the selected row map to the node's targets,
 * and handleEvent writes target values back into that row. cleanUp detaches the listeners.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.AxxFormTable;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.client.gui.forms.cmd.OpenLinkAction;
import no.dravivio.client.gui.forms.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.gui.table.AxxAttRefCell;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableColumnModel;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.gui.template.cmd.AddAction;
import no.dravivio.client.gui.template.cmd.CellSelectionAction;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIAttRef;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

/**
 * Acts as a form element, a context provider answering "selected."-prefixed ids, a target that
 * receives values from other form elements, and a cleanup hook.
 */
public class Table extends AxxFormTable implements IFormElement, IContextProvider, ITargetable, ICleanUp {

	/**
	 * Prefix for getContext ids read from the selected row, e.g. "selected.Name" returns the row's
	 * "Name" value.
	 */
	public static final String SELECTED = "selected.";
	/**
	 * Settings key "AV-" plus the row class short name; stays null until setup succeeds, and while
	 * null, settings are neither stored nor read.
	 */
	private String tableId;
	/**
	 * True until setup in getFormComponent completes; set back to true when the node's "value"
	 * property switches to a different model.
	 */
	private boolean initialize = true;
	private Map<String, PropertyConstraint> constraints;
	private AxxFormNode node;
	private Address address;
	/**
	 * Row index last pushed to targets; handleTargets skips the push when the selection has not
	 * moved, unless forced.
	 */
	private int lastSelectedRow = -1;
	private AxxAttRefCell link;
	/**
	 * Column names from the "triggerColumn" property; only model changes in these columns cause
	 * the selected row to be reselected.
	 */
	private String[] targetUpdate;
	/**
	 * Row remembered while a "Table.saving" true is in effect, and restored when it turns false.
	 */
	private int selectedRow = -1;
	private List<String> columns;
	/**
	 * Compared by identity, so passing the same model instance again skips all reconfiguration.
	 */
	private Object lastValue;

	/**
	 * Reselects the selected row when a trigger column changes, so the selection listener fires
	 * again and targets get the fresh row.
	 */
	private TableModelListener modelListener = new TableModelListener() {

		public void tableChanged(TableModelEvent e) {
			final AxxTable table = getTable();
			TableModel tableModel = table.getModel();

			if(tableModel instanceof AxxTableModel) {
				final AxxTableModel model = (AxxTableModel) tableModel;
				int updateRow = table.getSelectedRow();

				int c = e.getColumn();
				// With no selection, col is null, so no trigger name matches and updateRow stays
				// -1.
				String col = (updateRow != -1) ? model.getColumnName(c) : null;

				if(targetUpdate != null) {
					boolean found = false;

					// Example: triggerColumn "Status,Name", row 3 selected and a change in column
					// "Status" keeps updateRow at 3.
					for(int i = 0; i < targetUpdate.length; i++) {
						if(targetUpdate[i].equals(col)) {
							found = true;
							break;
						}
					}

					if(!found) {
						updateRow = -1;
					}
				} else {
					updateRow = -1;
				}

				if (updateRow != -1) {
					final int row = updateRow;
					table.clearSelection();

                    // Reselection is deferred until the current model event finishes, after the
                    // clearSelection above has been processed.
                    SwingUtilities.invokeLater(
                        new Runnable() {

                            public void run() {
                                getTable().setSelectedRows(new int[] { row });
                            }
                        }
                    );
				}
			}
		}
	};

	public Table() {
		// Right-click on an attribute reference cell opens a popup with the two open-link actions.
		getTable().addMouseListener(
			new MouseAdapter() {

				public void mousePressed(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON3) {
						DesktopWindow dw = DesktopWindow.getDesktopWindow(table);
						// For a Viewer the popup works with its current window, not the viewer
						// itself.
						if (dw instanceof Viewer) {
							dw = ((Viewer)dw).getCurrent();
						}
                        AxxTable localTable = getTable();
                        Point p = e.getPoint();
                        int row = localTable.rowAtPoint(p);
                        int col = localTable.columnAtPoint(p);
						// The view column is mapped to its model index before reading the cell.
						Object popupCell = localTable.getModel().getValueAt(row, localTable.getColumnModel().getColumn(col).getModelIndex());
						// The popup appears only if the cell holds an AttRef with a MOID and the
						// window implements IOpenLinks.
						if (popupCell instanceof AttRef && dw instanceof IOpenLinks) {
							MOID moid = ((AttRef) popupCell).getMoid();
							if (moid != null) {
                                localTable.requestFocus();
								// The link path is the form address path, or an empty path,
								// followed by the MOID from the row's "Id" column; the built
								// address is stored in the context under "OPENLINK_ADDRESS" before
								// the popup opens.
								MOIDPath moidPath = address.getMOIDPath() != null ? address.getMOIDPath().getClone() : new MOIDPath();
								int c = ((AxxTableModel)table.getModel()).getColumnIndex("Id");
								MOID rowMoid = (MOID)((AxxTableModel)table.getModel()).getValueAt(row, c);
								moidPath.add(GUIMOID.getInstance(rowMoid));
								Address adr = AxxAttRefCell.getAddress(localTable, popupCell, row, col, moidPath);
								dw.getApplicationContext().add("OPENLINK_ADDRESS", adr);
								AxxPopupMenu popup = new AxxPopupMenu();
								popup.add(dw.getApplicationContext().getAction(OpenLinkAction.class));
								popup.add(dw.getApplicationContext().getAction(OpenLinkInNewWindowAction.class));
								popup.show(localTable, p.x, p.y);
							}
						}
					}
				}
			}
		);

		getTable().getTableHeader().addMouseListener(
			new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Releasing the left button on the header saves the column settings.
					if (e.getButton() == MouseEvent.BUTTON1) {
						storeTableSettings();
					}
				}
			}
		);

		// Both scroll pane and viewport are non-opaque so the form background shows around the
		// table.
		getScrollPane().setOpaque(false);
		getScrollPane().getViewport().setOpaque(false);

		getTable().getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Only settled selection events are handled, so a drag across rows pushes to
					// targets once.
					if (!e.getValueIsAdjusting()) {
						handleTargets(false);
					}
				}
			}
		);

		if (getTable().getSelectedRow() > 0 && getTable().getSelectedRow() < getTable().getRowCount()) {
			getTable().setVisibleRow(getTable().getSelectedRow());
		}

		// Column changes reported by the table are also persisted through storeTableSettings.
		getTable().addTableColumnChangeListener(tableColumnChangeListener);
	}

	/**
	 * Sends the selected row's map, or null when nothing is selected, to each target of this node.
	 * It runs when forced, or when a form exists and the selection differs from lastSelectedRow.
	 */
	private void handleTargets(boolean forceUpdate) {
		try {
			AxxFormContainer form = FormUtil.getFormContainer(this);
			ITargetable[] targets = FormUtil.getTargets(FormUtil.getFormContainer(this), node);
			int index = getTable().getSelectedRow();
			Map row = null;
			// && binds tighter than ||, so forceUpdate alone is enough to push.
			if (forceUpdate || form != null && index != lastSelectedRow) {
				if (index > -1) {
					row = ((AxxTableModel) getTable().getModel()).getRow(index);
				}
				for (int i = 0; i < targets.length; i++) {
					targets[i].handleEvent(node, row);
				}
				// After targets were handed null, the grandparent is invalidated and the form laid
				// out again.
				if (index == -1) {
					getParent().getParent().invalidate();
					form.doLayout();
				}
				lastSelectedRow = index;
			}
		} catch (Throwable t) {
			Logger.getLogger().error("Undefined reference", t);
		}
	}

	private ChangeListener tableColumnChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			storeTableSettings();
		}
	};

	/**
	 * Reacts to named property changes on the form node: edit stop requests, selection, model swap
	 * and save state.
	 */
	private PropertyChangeListener changeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			String name = e.getPropertyName();
			if (name.equals("editingStopped")) {
				Thread t = Thread.currentThread();
				// From OpThread or AppThread the edit stop runs on the event thread and the caller
				// waits. Other callers run it directly, since invokeAndWait cannot be called on
				// the event thread itself.
				if (t instanceof OpThread || t instanceof AppThread) {
					try {
						SwingUtilities.invokeAndWait(
								new Runnable() {
									public void run() {
										getTable().editingStopped(null);
									}
								}
						);
					} catch (Exception ex) {
					}
				} else {
					getTable().editingStopped(null);
				}
			} else if (name.equals("editingStopNow")) {
				// "editingStopNow" always stops editing immediately on the calling thread.
				getTable().editingStopped(null);
			} else if (name.equals("selected")) {
				// Parsed as an int with default 0; e.g. "2" selects the third row only if the
				// model has at least three rows, and out-of-range values are ignored.
				final int row = FormUtil.getInt((String) node.getProperty("selected"), 0);
				if (row > -1 && row < table.getModel().getRowCount()) {
					SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {
									table.setSelectedRows(new int[]{row});
									table.requestFocus();
								}
							}
					);
				}
			} else if (name.equals("value")) {
				// On a model swap, modelListener moves to the new model, while detailListener is
				// only removed here. getFormComponent re-adds it when needed; initialize forces
				// its setup to run again.
				TableModel oldModel = (TableModel)e.getOldValue();
				TableModel newModel = (TableModel)e.getNewValue();
				if (oldModel != newModel) {
					if (oldModel != null) {
						oldModel.removeTableModelListener(modelListener);
						oldModel.removeTableModelListener(detailListener);
					}
					if (newModel != null) {
						newModel.addTableModelListener(modelListener);
					}
					initialize = true;
				}
			} else if (name.equals("Table.saving")) {
				// True records the selected row; false restores it clamped to the last row, e.g.
				// saved row 5 with 3 rows selects row 2, and errors (such as an empty model) are
				// swallowed.
				final boolean saving = (Boolean) e.getNewValue();
				SwingUtilities.invokeLater(
					new Runnable() {
                        public void run() {
                            if (saving) {
                                selectedRow = table.getSelectedRow();
                            } else {
                                try {
                                    table.setSelectedRows(new int[]{Math.min(selectedRow, table.getModel().getRowCount()-1)});
                                } catch(Throwable t) {
                                }
                            }
                        }
					}
				);
			}
		}
	};

	/**
	 * Any change in the model forces a push of the selected row to targets.
	 */
	private TableModelListener detailListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			handleTargets(true);
		}
	};

	/**
	 * Gaining focus and any selection change both refresh which application actions are enabled.
	 */
	private FocusAdapter focusListener = new FocusAdapter() {
		public void focusGained(FocusEvent e) {
			updateActions();
		}
	};

	private ListSelectionListener selectionListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			updateActions();
		}
	};

	/**
	 * Callback given to the attribute reference cells; of its methods, only setAddress does any
	 * work.
	 */
	private IAddressable addressable = new IAddressable() {

		public Address getAddress() {
			return null;
		}

		public void setAddressable(IAddressable addressable) {
		}

		// Navigates the window to an object address. The path is the form's table path plus the
		// row MOID and the referenced MOID, with query "id=" from "constraints" and "title=" from
		// "name". A non-numeric "row" parameter throws NumberFormatException.
		public void setAddress(Address address) {
			Map<String, String> params = address.getParameters();
			String cons = params.get("constraints");
			String title = params.get("name");
			int col = ((AxxTableModel)table.getModel()).getColumnIndex("Id");
			String rowStr = params.get("row");
			int row = Integer.parseInt(rowStr);
			MOID rowMoid = (MOID)((AxxTableModel)table.getModel()).getValueAt(row, col);
			Address tableAddress = node.getModel().getAddress();
			MOIDPath newPath = tableAddress.getMOIDPath();
			if(newPath != null) {
				newPath = newPath.getClone();
			} else {
				newPath = new MOIDPath();
			}
			newPath.add(GUIMOID.getInstance(rowMoid));
			newPath.add(GUIMOID.getInstance(address.getMOID()));
			Address newAddress = new Address("object://" + newPath + "?id=" + cons + ",title=" + title);
			DesktopWindow dw = DesktopWindow.getDesktopWindow(table);
			dw.setAddress(newAddress);
		}

		public IAddressable getAddressable() {
			return null;
		}

		public Address handleAddress(Address address) {
			return null;
		}
	};

	/**
	 * Called to get the component for a node and its current value. It returns this element after
	 * configuring it; the constraint and cell setup runs only on the first suitable value.
	 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
		address = model.getAddress();
		MOID tableMoid = null;
		this.node = node;
		table.setFormNode(node);
		// Removing before adding keeps repeated calls from registering the listener twice.
		node.removePropertyChangeListener(changeListener);
		node.addPropertyChangeListener(changeListener);

		if (value != null && value != lastValue) {
			lastValue = value;
			// Setup requires the initialize flag and a node MOID; a node without a MOID still gets
			// its model installed below.
			if (initialize && node.getMOID() != null) {
				String id = node.getId();
				String maxAdd = (String)node.getProperty("maxAddRows");
				String maxRows = (String)node.getProperty("maxRows");
				String msg = (String)node.getProperty("validationMsg");
				// Missing limits are parsed as -1.
				setMaxRows(FormUtil.getInt(maxRows, -1));
				setMaxAddRows(FormUtil.getInt(maxAdd, -1));
				setValidationText(msg);
				if (id != null) {
					try {
						MOID moid = node.getMOID();
						String group = null;
						/**
						 * Check if parent is table or class, depending on that
						 * the node will contain rows or a table instance.
						 */
						if (moid.getObjectId() == null) {
							PropertyConstraint pc = node.getPropertyConstraint();
							tableMoid = new MOID(pc.getType(), null, moid.getResourceId());
							group = pc.getType();
							int dot = group.lastIndexOf('.');
							if (dot != -1) {
								group = group.substring(dot + 1);
							}
						} else {
                            Object val = MgtUtil.getInstance().getAttribute(moid, id);
                            tableMoid = ((TableRef) val).getMoid();
                            moid = ((TableRef) MgtUtil.getInstance().getAttribute(moid, id)).getMoid();
			    			group = MgtUtil.getInstance().getRowClassName(tableMoid);
						}
						constraints = getTableConstraints(tableMoid);
						// Visible columns are collected in the order the constraint map iterates.
						columns = new ArrayList<String>();
						Iterator<String> iter = constraints.keySet().iterator();
						while(iter.hasNext()) {
							String col = iter.next();
							PropertyConstraint pc = constraints.get(col);
							if(pc.isVisible()) {
								columns.add(col);
							}
						}
						tableId = "AV-" + group;
						final AxxTable table = getTable();
						// An empty model is installed while cells are set up; the real model
						// replaces it further down.
						table.setModel(new AxxTableModel());
						table.setConstraints(constraints);
						table.installDefaultCells();
						// Install handler for attribute references
						link = new AxxAttRefCell(addressable);
						table.addRenderer(AttRef.class, link);
						table.addEditor(AttRef.class, link);
						table.addRenderer(TableRef.class, link);
						table.addEditor(TableRef.class, link);
						table.addRenderer(GUIAttRef.class, link);
						table.addEditor(GUIAttRef.class, link);
						table.installDefaultFocusListener();
						table.setAlternateForeground(true);
						String filter = (String)node.getProperty("include");
						if(filter != null) {
							((AxxTableColumnModel)table.getColumnModel()).setFilter(new Filter<String, Object>(0, filter.split(",")));
						}
						filter = (String)node.getProperty("exclude");
						if(filter != null) {
							((AxxTableColumnModel)table.getColumnModel()).setFilter(new Filter<String, Object>(1, filter.split(",")));
						}
						String triggerColumn = (String)node.getProperty("triggerColumn");
						if(triggerColumn != null) {
							targetUpdate = triggerColumn.split(",");
						}
						PropertyConstraint pc = node.getPropertyConstraint();
						if (pc != null) {
							setAddVisible(pc.getTableHasAdd());
							setDeleteVisible(pc.getTableHasDelete());
							if (tableMoid != null) {
								// Access bits: 1 allows add, 2 allows delete, so 3 enables both
								// and 2 enables delete only.
								int access = getTableAccess(tableMoid);
								// bit 1: create, bit 2: delete
								setAddEnabled((access & 1) != 0);
	 							setDeleteEnabled((access & 2) != 0);
							} else {
								setAddEnabled(false);
	 							setDeleteEnabled(false);
							}
						}
						getTable().removeFocusListener(focusListener);
						getTable().addFocusListener(focusListener);
		    			getTable().getSelectionModel().removeListSelectionListener(selectionListener);
		    			getTable().getSelectionModel().addListSelectionListener(selectionListener);
						// Reached only without an exception, so a failed setup leaves initialize
						// true and is retried on the next new value.
						initialize = false;
					} catch (Throwable t) {
						Logger.getLogger().error("Unable to load table settings for form table " + id, t);
					}
				}
				String border = (String)node.getProperty("border");
				// "none", in any case, removes the scroll pane border.
				if("none".equalsIgnoreCase(border)) {
						getScrollPane().setBorder(new EmptyBorder(0, 0, 0, 0));
				}
			}
			TableModel currentModel = getTable().getModel();
			// Remove listener from current model before installing new model
			currentModel.removeTableModelListener(detailListener);
			if(value != null) {
				setModel((AxxTableModel)value);
				getTable().setConstraints(constraints);
				((AxxTableModel) value).removeTableModelListener(detailListener);
				ITargetable[] targets = FormUtil.getTargets(FormUtil.getFormContainer(this), node);
				boolean targetIsTable = false;
				for (int i = 0; i < targets.length; i++) {
					if(targets[i] instanceof Table) {
						targetIsTable = true;
						break;
					}
				}
				// Edits in this table force target refreshes only when at least one target is
				// itself a Table.
				if(targetIsTable) {
					((AxxTableModel) value).addTableModelListener(detailListener);
				}
			}
			// Saved column settings are read only when a different model was installed and setup
			// produced a tableId.
			if(value != currentModel && tableId != null) {
				TableManager.getInstance().readTableSettings(tableId, columns, getTable(), true);
			}
		} else if (value == null) {
			// A null value resets to an empty model and hides and disables add and delete.
			getTable().setModel(new AxxTableModel());
			setAddVisible(false);
			setDeleteVisible(false);
			setAddEnabled(false);
			setDeleteEnabled(false);

		}
		String editable = (String) node.getProperty("editable");
		// "editable" set to "false" in any case overrides the access bits and disables editing,
		// add and delete.
		if (editable != null && editable.equalsIgnoreCase("false")) {
			table.setEditable(false);
			setAddVisible(false);
			setDeleteVisible(false);
			setAddEnabled(false);
			setDeleteEnabled(false);
		}
		Object selectedRow = node.getProperty("selected");
		int index = getTable().getSelectedRow();
		// While the table has no selection, the stored "selected" property is written back to the
		// node.
		if (selectedRow != null && index == -1) {
			node.setProperty("selected", selectedRow);
		}
		return this;
	}

	/**
	 * Returns the table's "Access" attribute as an int. It returns 0 when the MOID is not a table,
	 * the attribute is missing or unparsable, or the lookup fails.
	 */
	public int getTableAccess(MOID moid) {
		try {
			if(!MgtUtil.getInstance().isTable(moid)) {
				return 0;
			}
			Object access = MgtUtil.getInstance().getAttribute(moid, "Access");
			if(access == null) {
				return 0;
			}
			return Integer.parseInt(access.toString());
		} catch(Exception e) {
			Logger.getLogger().error("Getting table access failed for: " + moid, e);
		}
		return 0;
	}

	/**
	 * Enabling also toggles cell editing on the inner table.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getTable().setEditable(enabled);
	}

	/**
	 * Overridable source of the column constraints, keyed by column name.
	 */
	protected Map<String, PropertyConstraint> getTableConstraints(MOID moid) throws Exception {
		return MgtUtil.getInstance().getConstraints(moid);
	}

	/**
	 * Grid layout defaults to anchor WEST, fill BOTH and weights 1.0 by 1.0 unless the node
	 * overrides them.
	 */
	public Object getConstraints(AxxFormNode node) {
		Rectangle bounds = FormUtil.getGrid(node);
		Point2D.Double weights = FormUtil.getWeights(node, new Point2D.Double(1.0,1.0));
		int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
		int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);

		return new GridBagConstraints(bounds.x, bounds.y, bounds.width, bounds.height, weights.x, weights.y,
			anchor, fill, FormUtil.getInsets(node, null), 0, 0);
	}

	/**
	 * Strips the "selected." prefix and returns the selected row's value as a string; other ids,
	 * and any failure such as a missing key, yield null.
	 */
	public String getContext(String id) {
		if (id.startsWith(SELECTED)) {
			try {
				int index = getTable().getSelectedRow();
				Map row = ((AxxTableModel)getTable().getModel()).getRow(index);
				id = id.substring(SELECTED.length());
				return row.get(id).toString();
			} catch (Throwable t) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Writes a value from a source element into the selected row; nothing happens without a
	 * selection.
	 */
	public void handleEvent(AxxFormNode source, Object value) {
		String id = source.getId();
		AxxFormNode target = node.getModel().getNode(id);
		String orgId = (String)target.getProperty("original_id");
		int index = getTable().getSelectedRow();
		if (index == -1) {
			return;
		}
		AxxTableModel model = (AxxTableModel)getTable().getModel();
		Map row = model.getRow(index);
		// A table source whose model has changes marks the row's column for the source id as
		// edited, keeping the existing reference value.
		if(source instanceof no.dravivio.client.gui.forms.nodes.Table) {
			AxxTableModel sourceModel = (AxxTableModel)source.getValue();
			if(sourceModel.hasChanges()) {
				value = (GUIAttRef)row.get(id);
				model.markRowAsEdited(index, id, value);
			}
		} else if(orgId != null) {
			// "original_id" of the form "col.field", e.g. "Owner.Name", updates field Name inside
			// the Owner reference and marks column Owner edited when the value differs.
			int dot = orgId.indexOf('.');
			GUIAttRef attref = (GUIAttRef)row.get(orgId.substring(0, dot));
			String col = orgId.substring(0, dot);
			orgId = orgId.substring(dot+1);
			Object prevValue = attref.get(orgId);
			if(value != null && !value.equals(prevValue)) {
				// The field is set from the source's current value, not from the passed value.
				attref.set(orgId, source.getValue());
				model.markRowAsEdited(index, col, attref);
			}
		} else if(value != null){
			// Otherwise the cell in the column named by the source id is updated only if its value
			// differs.
			row = null;
			try {
				row = model.getRow(index);
			} catch(Exception e) {
				// No row is selected
			}
			if(row != null && !value.equals(row.get(id))) {
				model.setValueAt(value, id, index);
			}
		}
	}

	/**
	 * Detaches the node listener and both model listeners before the base cleanup runs.
	 */
	public void cleanUp() {
		if(node != null) {
			node.removePropertyChangeListener(changeListener);
		}
		TableModel model = getTable().getModel();
		model.removeTableModelListener(modelListener);
		model.removeTableModelListener(detailListener);
		super.cleanUp();
	}

	public void storeTableSettings() {
		if (tableId != null) {
			TableManager.getInstance().storeTableSettings(tableId, getTable(), true);
		}
	}

	/**
	 * Returns the desktop window's context; for a Viewer it uses its current window's context, and
	 * null without a window.
	 */
	private ApplicationContext getApplicationContext() {
		DesktopWindow app = DesktopWindow.getDesktopWindow(getTable());
		ApplicationContext appContext = null;
		if (app != null) {
			appContext = app.getApplicationContext();
			if (app instanceof Viewer) {
				appContext = ((Viewer)app).getCurrent().getApplicationContext();
			}
		}
		return appContext;
	}

	/**
	 * Makes the table the active clipboard and selection handler and this element the edit
	 * handler, then enables actions for the selection state.
	 */
	private void updateActions() {
		ApplicationContext appContext = getApplicationContext();
		if (appContext != null) {
			boolean rowSelected = (table.getSelectedRow() != -1);
			appContext.setActive(IClipboardOperations.class, table);
			appContext.setActive(ISelectOperations.class, table);
			appContext.setActive(IEditOperations.class, this);
			// All three selection actions are disabled, then re-enabled: without a row only
			// select-all and invert, with a row all three.
			appContext.setActionEnabled(new Class[]{SelectAllAction.class, ClearSelectionAction.class, InvertSelectionAction.class}, false);
			if (!rowSelected) {
				appContext.setActionEnabled(new Class[]{SelectAllAction.class, InvertSelectionAction.class}, true);
			} else {
				appContext.setActionEnabled(new Class[]{SelectAllAction.class, ClearSelectionAction.class, InvertSelectionAction.class}, true);
			}
			appContext.setActionEnabled(new Class[]{CopyAction.class}, rowSelected);
			// Paste needs a selected row, an editable column and clipboard contents; the deferred
			// task repeats this check for the paste action.
			appContext.setActionEnabled(new Class[]{PasteAction.class}, (rowSelected && hasEditableColumns() && Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this) != null));

			javax.swing.SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							getPasteAction().setEnabled((table.getSelectedRow() != -1 && hasEditableColumns() && Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this) != null));
						}
					}
			);
			appContext.setActionEnabled(new Class[]{CellSelectionAction.class}, true);
			final CellSelectionAction toggle = (CellSelectionAction) appContext.getAction(CellSelectionAction.class);
			if (toggle != null) {
				toggle.setToggleState(table.isCellSelection());
			}
			appContext.setActionEnabled(new Class[]{AddAction.class}, isAddSupported());
			// Delete needs a selected row and a visible delete button.
			appContext.setActionEnabled(new Class[]{DeleteAction.class}, (rowSelected && delete.isVisible()));
		}
	}

	public void setPanelVisible(boolean visible) {
		// With "alwaysShowButtonPanel" set, hide and show requests for the button panel are
		// ignored.
		boolean alwaysShow = FormUtil.getBoolean(node.getProperty("alwaysShowButtonPanel"));
		if(!alwaysShow) {
			super.setPanelVisible(visible);
		}
	}

	/**
	 * Add support counts as editable; otherwise any editable column constraint does.
	 */
	private boolean hasEditableColumns() {
		if(isAddSupported()) {
			return true;
		}
		Iterator<PropertyConstraint> iter = constraints.values().iterator();
		while(iter.hasNext()) {
			PropertyConstraint pc = iter.next();
			if(pc.isEditable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses "autoId" as comma-separated "name:value" pairs into a flat array passed to the base
	 * add. For example "a:1,b" gives ["a","1","b",null]; blank entries or entries with three or
	 * more parts are skipped, leaving trailing null slots.
	 */
	public void add() {
		String autoId = (String) node.getProperty("autoId");
		if (autoId != null && !autoId.equals("")) {
			String[] autoIdPairs = autoId.split(",");
			if (autoIdPairs != null && autoIdPairs.length > 0) {
				String[] parsedStr = new String[autoIdPairs.length * 2];

				int index = 0;
				for (String pair :autoIdPairs) {
					if (pair != null && !pair.trim().equals("")) {
						String[] pairs = pair.trim().split(":");
						if (pairs != null && pairs.length < 3 && pairs.length > 0 && (index + 2) <= parsedStr.length) {
							parsedStr[index] = pairs[0].trim();
							parsedStr[index + 1] = pairs.length == 2 ? pairs[1].trim() : null;
							index += 2;
						}
					}
				} 
				super.add(parsedStr);
				return;
			}
		}
		
		// With no "autoId" the base add runs without preset values.
		super.add();
	}
}
