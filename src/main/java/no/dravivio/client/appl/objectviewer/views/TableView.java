/*
 * Shows a managed-object table in a scroll pane and keeps the desktop's actions in step with it.
 * handleAddress builds a fresh model and stores the previous group's column settings. It then
 * reads table constraints and attribute groups from the address's provider, applies the first
 * group as a filter along with its stored settings, and loads rows for the last MOID of the path.
 * Both listeners read tableOperations: the model listener enables Save while edits exist, and the
 * selection listener enables the copy, selection and Delete actions. viewWillBecomeInvisible
 * stores settings and swaps in an empty model.
 */
package no.dravivio.client.appl.objectviewer.views;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.AxxAttRefCell;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.TableRef;

/**
 * Table view.
 */
public class TableView extends AbstractView {

  public static final String ID = "table";

  /**
   * Joined with the group name to form the key under which TableManager stores and reads this
   * table's settings.
   */
  protected static final String TABLE_ID = "AV-";
  protected AxxScrollPane scrollPane;
  protected AxxTable table;
  /**
   * Null until the first handleAddress assigns it, so saveTableConfig stores nothing before a
   * table has been shown.
   */
  protected String group;
  protected AxxAttRefCell link;
  /**
   * Bit flags from the provider: bit 1 allows Add, and bit 2 allows Delete when a row is selected;
   * for example, 3 allows both.
   */
  protected int tableOperations;

  /**
   * Replaced on every handleAddress and viewWillBecomeInvisible, so isEdited, save and add always
   * act on the current model.
   */
  private AxxMBTableModel model;

  /**
   * Class constructor.
   *
   * @param appContext
   *          The application context.
   */
  public TableView(ApplicationContext appContext) {
    super(appContext);

    this.table = new AxxTable();
    // Field initializers run before the constructor body, so selectionListener is already set
    // here.
    this.table.getSelectionModel().addListSelectionListener(selectionListener);
    this.scrollPane = new AxxScrollPane(table);
    this.table.setAlternateForeground(true);
    this.table.setShowCellFocus(true);
    this.table.installDefaultCells();
    this.table.installDefaultFocusListener();
    appContext.setActive(ISelectOperations.class, table);

    // One cell instance serves as both renderer and editor for AttRef and TableRef values.
    link = new AxxAttRefCell(appContext.getDesktopWindow());
    table.addRenderer(AttRef.class, link);
    table.addEditor(AttRef.class, link);
    table.addRenderer(TableRef.class, link);
    table.addEditor(TableRef.class, link);
  }

  public String getId() {
    return ID;
  }

  public Component getComponent() {
    return scrollPane;
  }

  /**
   * Saves the table configuration.
   */
  protected void saveTableConfig() {
    if (group != null) {
      TableManager.getInstance().storeTableSettings(TABLE_ID + group, table, true);
    }
  }

  public void handleAddress(Address address) {
    super.handleAddress(address);

    try {
      model = new AxxMBTableModel();
      model.addTableModelListener(modelListener);
      // Runs before group is reassigned below, so the settings go under the key of the group shown
      // previously.
      saveTableConfig();

      appContext.setActionEnabled(new Class[] {SaveAction.class, RefreshAction.class}, false);
      appContext.setActionEnabled(StopAction.class, false);

      // Switched off while the model is filled and switched back on in the finally block, whatever
      // the outcome.
      model.setMonitorAdd(false);
      // invokeAndWait throws an Error if called on the event dispatch thread, and the catch below
      // would report that as a load failure.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          table.setModel(model);
        }
      });

      ITableProvider provider = ObjectViewer.getProvider(address);
      final MOIDPath moidPath = address.getMOIDPath();
      tableOperations = provider.getTableConstraints(address.getPath());
      Map groups = provider.getGroups(address.getPath(), null);
      // Only the first group is used; an empty map makes next() throw, which ends in the error
      // dialog.
      final Iterator iter = groups.keySet().iterator();
      group = (String) iter.next();
      final Map c = (Map) groups.get(group);
      model.setFilter(new Filter(0, ConvUtil.toStringArray(c)));

      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          TableManager.getInstance().readTableSettings(TABLE_ID + group, null, table, true);
          table.setConstraints(c);
        }
      });

      // Rows are loaded for the last element of the MOID path only.
      model.setMOID(moidPath.getLast());
      model.load(appContext.getDesktopWindow());
    }

    catch (Throwable t) {
      String msg = "Unable to get table data";
      Logger.getLogger().error(msg, t);
      appContext.showErrorDialog(msg + ".\nSee the log for more information");
    }

    finally {
      // Also runs after a failure; if the provider call failed, tableOperations keeps its value
      // from the previous address.
      model.setMonitorAdd(true);
      table.setEditable(true);
      appContext.setActionEnabled("Add", (tableOperations & 1) != 0);
      appContext.setActionEnabled(new Class[] {RefreshAction.class, SelectAllAction.class}, true);
      appContext.setActionEnabled(StopAction.class, false);
    }
  }

  public void viewWillBecomeInvisible() {
    saveTableConfig();
    // Settings are stored first, so the column layout survives the model being emptied.
    table.setModel(model = new AxxMBTableModel());
    table.setEditable(false);
  }

  public void copy() {
    table.copy();
  }

  public void paste() {
    table.paste();
  }

  public boolean isEdited() {
    return model.isEdited();
  }

  public void save() {
    DesktopWindow app = appContext.getDesktopWindow();
    model.save(app);
  }

  /**
   * Adds an empty row, recorded as added (created by the next save), and selects it.
   */
  public void add() {
    // The temporary row's index is looked up again after insertion, so the selection lands on it.
    int row = model.indexOf(model.addTemporaryRow());
    table.setRowSelectionInterval(row, row);
  }

  /**
   * Marks the selected rows as deleted (deleted by the next save).
   */
  public void delete() {
    table.markSelectedRowsAsDeleted();
  }

  /**
   * Listens on changes in the edit status of this view and enables or
   * disables the save action.
   */
  protected TableModelListener modelListener = new TableModelListener() {
    public void tableChanged(TableModelEvent e) {
      appContext.setActionEnabled(SaveAction.class, isEdited());

    }
  };

  /**
   * Listens on changes to the table's selection model in order to
   * enable/disable the copy, selection and delete actions.
   */
  protected ListSelectionListener selectionListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      int row = table.getSelectedRow();
      appContext.setActionEnabled(new Class[] {CopyAction.class, ClearSelectionAction.class,
          InvertSelectionAction.class}, row != -1);
      // Needs both bit 2 and a selection; with tableOperations 1, Delete stays disabled even when
      // a row is selected.
      appContext.setActionEnabled("Delete", ((tableOperations & 2) != 0) && (row != -1));
    }
  };
}
