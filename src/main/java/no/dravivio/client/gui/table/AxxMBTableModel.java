package no.dravivio.client.gui.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.model.AxxMultiPersistenceTableModel;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIAttRef;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.OfflineTableRef;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.rule.inf.IBusinessRule;

import org.apache.commons.collections.Predicate;

/**
 * A table model for an AxxVNETEr managed object table.
 * 
 */
public class AxxMBTableModel extends AxxMultiPersistenceTableModel {
	
	private static final long    serialVersionUID = -5604527382875111925L;

	/**
	 * The default number of rows in each batch.
	 */
	public static final int      DEFAULT_BATCH_SIZE  = -1;

	/**
	 * The managed object table MBean.
	 */
	protected AxxMBTableMBean    mbtable;

	/**
	 * The size (number of rows) of each batch.
	 */
	private int							     batchSize  = DEFAULT_BATCH_SIZE;
	
	/**
	 * Current ApplicationContext (from the DesktopWindow) used when
	 * committing attribute references.
	 */
	private ApplicationContext appContext;

	/**
	 * Creates a new, empty, table model with no default moid and filter
	 * settings. The model will have no columns.
	 */
	public AxxMBTableModel() {
		this(null, null);
	}

	/**
	 * Creates a new, empty, table model with the given filter.
	 * The model will have no columns.
	 * 
	 * @param filter The default column filter (or <code>null</code>).
	 */
	public AxxMBTableModel(Filter filter) {
		this(null, filter);
	}

	/**
	 * Creates a new, empty, table model with the given moid and filter.
	 * The model will have no columns.
	 * 
	 * @param moid The managed object id to open.
	 * @param filter The default column filter (or <code>null</code>).
	 */
	public AxxMBTableModel(MOID moid, Filter filter) {
		super(filter);
		setMOID(moid);
		// The row listener sends created, deleted and edited rows to the table MBean. It is set by
		// a field initializer, so it already exists when the constructor body runs.
		addRowListener(rowListener);
	}

	/**
	 * Sets the managed object table.
	 * 
	 * @param moid The new table moid. Ignored if <code>null</code>
	 * or if it has no object id.
	 */
	public void setMOID(MOID moid) {
		// A null moid, or one without an object id, leaves the current MBean and rule as they are.
		// If the proxy cannot be created, mbtable becomes null and getMOID returns null.
		if (moid != null && moid.getObjectId() != null) {
			mbtable = (AxxMBTableMBean)MBeanProxy.createInstance(moid, MgtUtil.getInstance().getMgtService());
			if (mbtable != null) {
				try {
					// Get rule of "this" table
					String cls = mbtable.getRowClassname();
					// The rule is looked up by row class name with no object id, under the table's
					// resource. If the lookup fails, rule keeps its previous value.
					MOID tmp = new MOID(cls, null, moid.getResourceId());
					IBusinessRule newRule = MgtUtil.getInstance().getBusinessRule(tmp);
					if (rule != null)
						rule.removePropertyChangeListener(ruleListener);
					rule = newRule;
					rule.addPropertyChangeListener(ruleListener);
				} catch (Throwable t) {
				  // No rules for this row
				}
			} else
				Logger.getLogger().error("Unable set table MOID");
		}
	}

	/**
	 * Adds a new temporary row to the table with the given
	 * initial values. Returns the temporary row added.
	 * <p>
	 * The data is filtered by the given column id filter so that
	 * only data specified for columns are included in the returned
	 * row object. The filter can be <code>null</code> which means
	 * to include the values specified in the given data.
	 * 
	 * @param data  The initial values of the row.
	 * @param columnFilter The column to include or <code>null</code> for all.
	 * @return The temporary row or <code>null</code> if no data was
	 * added.
	 */
	public Map addTemporaryRow(Map data, Filter columnFilter) {
		Map m = super.addTemporaryRow(data, columnFilter);
		
		/*
		 * Rules for this row
		 */
		evaluateBusinessRule(m, m, getRowCount() - 1);

		return m;
	}

	/**
	 * Returns the table's moid.
	 */
	public MOID getMOID() {
		if (mbtable != null)
			return mbtable.getId();
		return null;
	}

	/**
	 * Loads the table entries.
	 * <p>
	 * If an application is specified then progress will be reported
	 * through that application using <code>setStatusProgress</code>.
	 * <p>
	 * This operation creates new table rows from the table.
	 *  
	 * @param app The application object or <code>null</code>.
	 * @exception Exception If the table could not be loaded.
	 */
	public void load(DesktopWindow app) throws Exception {
		if (mbtable != null) {
			AxxIterator  iter  = getTableIterator();
			// The iterator may report -2 before the first batch is fetched, and the size is then
			// read again after the first next_n. A size of -1 means it stays unknown: -2 is sent
			// as the status progress once, and no per-batch progress is shown.
			int          num   = iter.size();
			int          soFar = 0;
			int          batch = batchSize != DEFAULT_BATCH_SIZE ? batchSize : iter.getPreferredBatchSize();
			// Add monitoring is switched off while loaded rows are added and set back to this
			// value afterwards.
			boolean      orgMonitorAdd = isMonitoringAdd();
			
			appContext = null;
			
			if (app != null) {
				appContext = app.getApplicationContext();
				SwingUtilities.invokeLater(new StatusRunnable(app, 5));
			}
			
			// Disable add monitoring
			setMonitorAdd(false);
			
			// Add data
			inProgress = true;
			
			// stop() clears inProgress, so loading ends after the batch being added, never in the
			// middle of one.
			try {
			while (iter.hasNext() && inProgress) {
				Object[] rows = iter.next_n(batch);
				
				if (num == -2) {
					num = iter.size();
					
					if (app != null && num == -1)
						SwingUtilities.invokeLater(new StatusRunnable(app, -2));
				}
				
				for (int i = 0; i < rows.length; i++) {
					MoAttributeList row    = (MoAttributeList)rows[i];
					AttributeList   list   = row.getAttributeList();
					int             size   = list.size();
					Map             line   = new LinkedHashMap();
					MOID										moid = null;
					
					for (int j = 0; j < size; j++) {
						Attribute att   =	list.getAttribute(j);
						String    name  = att.getName();
						Object    value = att.getValue();

						// MOID values are stored as GUIMOID. The "Id" value is passed to add with
						// the row and stays null if the row has none.
						if (value instanceof MOID)
							value = GUIMOID.getInstance((MOID)value);
						
						if (name.equals("Id"))
							moid = (MOID)value;
						
						line.put(name, value);
					}
					
					add(line, moid);
				}
				
				if (app != null && num != -1)
					SwingUtilities.invokeLater(new StatusRunnable(app, (int)((double)(soFar += rows.length) / (double)num * 100)));
			}
			
			} finally {
			iter.close();
			
			inProgress = false;
			
			// Restore add monitoring
			setMonitorAdd(orgMonitorAdd);
			}
			
			// Business rules are evaluated once, on the event thread, after all rows are in, and
			// then progress is set to 100.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					evaluateBusinessRules();

					if (app != null) {
						app.setStatusProgress(100);
						app.setStatusText("$READY");
					}
				}
			});
		}
	}

	/**
	 * Returns an AxxMBTableMBean iterator. This method is invoked by
	 * <code>load</code> before creating/adding new table rows.
	 * <p>
	 * The default implementation calls <code>getRowIterator</code>
	 * on the managed objects mbean.
	 * <p>
	 * This operation returns <code>null</code> when the managed object
	 * mbean is not created.
	 * 
	 * @return An iterator or <code>null</code>.
	 */
	protected AxxIterator getTableIterator() {
		return mbtable != null ? mbtable.getRowIterator(null) : null;
	}

	/**
	 * Stops loading the table. The <code>load</code> operation will
	 * abort after the current batch of rows is added.
	 * <p>
	 * This operation will not block (<code>load</code> while abort
	 * in another thread).
	 */
	public void stop() {
		inProgress = false;
	}

	/**
	 * Returns the size (number of rows) per batch.
	 * 
	 * @return The size set with <code>setBatchSize</code>, otherwise
	 * the batch size of the table MBean.
	 */
	public int getBatchSize() {
		// DEFAULT_BATCH_SIZE (-1) means no size was set, so setBatchSize(-1) brings back the
		// MBean's batch size. load uses a set size, otherwise the iterator's preferred size.
		if (batchSize != DEFAULT_BATCH_SIZE)
			return batchSize;
		if (mbtable != null)
			return mbtable.getBatchSize();
		return super.getBatchSize();
	}

	/**
	 * Sets the size (number of rows) per batch when loading the
	 * table.
	 * 
	 * @param size The size or <code>DEFAULT_BATCH_SIZE</code>.
	 */
	public void setBatchSize(int size) {
		batchSize = size;
	}
	
  /**
   * Table row listener implementation for AxxVNETe load and save operations.
   */
  private AxxMultiTableRowListener rowListener = new AxxMultiTableRowListener() {
		public AxxIterator createRows(ArrayList rows) throws Exception {
			int					num  = rows.size();
			AttributeList[]	list = new AttributeList[num];
			
			for (int i = 0; i < num; i++) {
				list[i] = ConvUtil.toAttributeList((Map)rows.get(i));
			}
			
			return mbtable.addRows(list);
		}
		
		public AxxIterator deleteRows(ArrayList rows) throws Exception {
			
			int			num  = rows.size();
			MOIDList moids = new MOIDList();
			
			for (int i = 0; i < num; i++) {
				// Rows are identified by their "Id" value, and a row without one adds null to the
				// list.
				moids.add((MOID)((Map)rows.get(i)).get("Id"));
			}
			
			return mbtable.deleteRows(moids);
		}

		public void rowReplaced(Map oldRow, Map newRow) {
			AxxMBTableModel.this.rowReplaced(oldRow, newRow);
		}

		/**
		 * Removes all null elements in the given array and returns
		 * a new, resized, array that contains only non-null elements.
		 */
		private MoAttributeList[] removeEmpty(MoAttributeList[] list) {
			List<MoAttributeList> tmp = new ArrayList<MoAttributeList>();
			
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null)
					tmp.add(list[i]);
			}

			return tmp.toArray(new MoAttributeList[0]);
		}
		
		// Attribute references are left out of the lists sent to editRows and are committed
		// separately after the edit.
		private Predicate predicate = new Predicate() {
			public boolean evaluate(Object value) {
				return !(value instanceof GUIAttRef);
			}
		};

		public AxxIterator setRows(ArrayList rows, ArrayList attributes) throws Exception {

			int													num    = rows.size();
			MoAttributeList[]											list   = new MoAttributeList[num];
			boolean															edited = false;
			
			for (int i = 0; i < num; i++) {
				Map							row  = (Map)rows.get(i);
				MOID             moid = (MOID)row.get("Id");
				Map							attr = (Map)attributes.get(i);
				AttributeList    alist = ConvUtil.toAttributeList(attr, predicate);
				
				// Rows whose edits are only references get no MoAttributeList. removeEmpty then
				// drops those gaps, so positions in list no longer match positions in rows.
				if (alist.size() > 0) {
					list[i] = new MoAttributeList(moid);
					list[i].addAll(alist);
					edited  = true;
				}
			}
			
			Map   editedRows = getEditedRows();
			AxxIterator iter;

			list = removeEmpty(list);

			// When no row has plain attribute edits, editRows is not called at all.
			if (edited)
				iter = mbtable.editRows(list);
			else
				iter = EmptyIterator.getInstance();

			// References are committed only after editRows has been called. OfflineTableRef is
			// skipped here; it is committed in rowReplaced once the detail table's moid is known.
			for (int i = 0; i < num; i++) {
				Map    row = (Map)rows.get(i);
				Map    editedAttributes = (Map)editedRows.get(row);
				ArrayList remove = new ArrayList();
				
				// Commit attribute references other than OfflineTableRef
				if (editedAttributes != null) {
					Iterator iter2 = editedAttributes.keySet().iterator();
					while (iter2.hasNext()) {
						Object name   = iter2.next();
						Object value  = editedAttributes.get(name);
						
						if (value instanceof GUIAttRef && !(value instanceof OfflineTableRef)) {
							remove.add(name);
							((GUIAttRef)value).commit(appContext);
						}
					}
				}
				
				// Names are collected first and removed afterwards, because removing from the map
				// while iterating its key set would throw ConcurrentModificationException.
				int    count = remove.size();
				if (editedAttributes != null) {
					for (int j = 0; j < count; j++) {
						editedAttributes.remove(remove.get(j));
					}
				}
			}

			return iter;
		}
  };

	/**
	 * Status runnable for DesktopWindow. The <code>setStatusProgress</code>
	 * is invoked in <code>run</code>.
	 * 
	 * @see DesktopWindow 
	 */
	protected class StatusRunnable implements Runnable {
		private DesktopWindow app;
		private int value;
		
		public StatusRunnable(DesktopWindow app, int value) {
			this.app   = app;
			this.value = value;
		}
		
		public void run() {
			app.setStatusProgress(value);
		}
	}

	/**
	 * Rows replaced, dispatch to detail table if any.
	 */
	protected void rowReplaced(Map oldRow, Map newRow) {
		Iterator iter = oldRow.keySet().iterator();

		while (iter.hasNext()) {
			String id = (String)iter.next();
			Object value = oldRow.get(id);
			
			// The detail model is pointed at the moid of the new row's TableRef before the offline
			// reference is committed. Commit failures are logged, so the remaining columns are
			// still handled.
			if (value instanceof OfflineTableRef) {
				AxxMBTableModel model = (AxxMBTableModel)((OfflineTableRef)value).get(id);
				TableRef ref = (TableRef)newRow.get(id);
					
				if (model != null && ref != null) {
					model.setMOID(ref.getMoid());

					try {
						((OfflineTableRef)value).commit(appContext);
					} catch (Exception e) {
						Logger.getLogger().error("Unable to commit detail-table", e);
					}
				}
			}	
		}
	}

	public boolean setValueAt(Object aValue, String id, int rowIndex) {
		// The value is stored first so the rule sees it. Rule failures are logged and do not
		// change the returned result.
		boolean result = super.setValueAt(aValue, id, rowIndex);

		// Evaluate business rules
		if (rule != null && rule.isValidAttribute(id)) {
			try {
				Map    row = data.get(rowIndex);
				Object obj = row.get("Id");
				if (obj == null)
					obj = new Integer(rowIndex);
				
				AttributeList list = ConvUtil.toAttributeList(row);
				// The rule runs only when all of its mandatory attributes are present in the row.
				if (rule.isMandatoryAttributesAvailable(list))
					rule.evaluate(row, list, this, null);
				else
					Logger.getLogger().debug("Mandatory attributes not available for rule " + rule.getDestinationAttributeName());
			} catch (Throwable e) {
				Logger.getLogger().error("Unable to evaluate business rule", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Get Table Mbean
	 */
	public AxxMBTableMBean getTableMBean() {
		return mbtable;
	}
}
