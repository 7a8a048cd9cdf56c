package no.dravivio.client.appl.formviewer;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.AppDriver;
import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.editors.AxxSearchEditor;
import no.dravivio.client.gui.editors.SearchComboBox;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.val.AxxSearchInteger;
import no.dravivio.mgt.MOID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search dialog, from behind the licence check: in a table cell whose value
 * has a search constraint, "Search..." opens the search form in SearchFormDialog at a size that
 * shows its rows; the row chosen there comes back into the cell on OK, also while the search dialog
 * of the Applications menu is open.
 */
public class SearchFormDialogTest
{
	@BeforeClass
	public static void logOn() throws Exception
	{
		BehindLicence.logOn();
	}

	/** A form's search field gets its component before any table cell edit has made one. */
	@Test
	public void formGetsItsSearchFieldBeforeAnyTableEdit()
	{
		assertNotNull(new AxxSearchEditor().getFormComponent(null, null, null, null));
	}

	@Test(timeout = 120000)
	public void searchPutsChosenRowIntoField() throws Exception
	{
		// the search dialog of the Applications menu stays open beside the one of the cell
		final SearchFormDialog menu = AppDriver.openFromMenu("Search", SearchFormDialog.class);
		final Viewer v = FormViewerTest.browse(FormViewerTest.DEVICE);
		FormViewerTest.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				Table t = FormViewerTest.portTable(v);
				return t != null && FormViewerTest.rowOf(t, "Port 1/1") >= 0
					&& FormViewerTest.field(v, "Name") != null && !"".equals(FormViewerTest.field(v, "Name").getText());
			}
		});
		final AxxTable table = FormViewerTest.portTable(v).getTable();
		final int row = FormViewerTest.rowOf(FormViewerTest.portTable(v), "Port 1/1");
		final int peer = FormViewerTest.column(FormViewerTest.portTable(v), "Peer");
		final SearchComboBox[] combo = new SearchComboBox[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				assertTrue(table.getValueAt(row, peer) instanceof AxxSearchInteger);
				table.editCellAt(row, peer);
				combo[0] = (SearchComboBox) table.getEditorComponent();
			}
		});
		// "Search..." opens the modal search dialog
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				((JMenuItem) combo[0].getPopupMenu().getComponent(0)).doClick();
			}
		});
		final SearchFormDialog[] dialog = new SearchFormDialog[1];
		FormViewerTest.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				for (no.dravivio.client.gui.DesktopWindow dw : FormViewerTest.apps())
					if (dw instanceof SearchFormDialog && dw != menu && dw.getUI().isShowing())
						dialog[0] = (SearchFormDialog) dw;
				return dialog[0] != null && dialog[0].getSearchTable() != null
					&& dialog[0].getSearchTable().getRowCount() >= 2;
			}
		});
		final AxxTable found = dialog[0].getSearchTable();
		Dimension size = dialog[0].getFrame().getComponent().getSize();
		assertTrue("the search dialog shows at " + size, size.width >= 400 && size.height >= 300);
		final Object[] chosen = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				AxxTableModel m = (AxxTableModel) found.getModel();
				int r = 0;
				while (!"Port 1/1".equals(String.valueOf(m.getValueAt(r, m.getColumnIndex("Name")))))
					r++;
				found.setRowSelectionInterval(r, r);
				chosen[0] = m.getValueAt(r, m.getColumnIndex("IfIndex"));
				chosen[1] = m.getRow(r).get("Id");
				dialog[0].getOkButton().doClick();
			}
		});
		FormViewerTest.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				Object value = table.getValueAt(row, peer);
				return value instanceof AxxSearchInteger && String.valueOf(chosen[0]).equals(String.valueOf(((AxxSearchInteger) value).getValue()))
					&& String.valueOf(chosen[1]).equals(((AxxSearchInteger) value).getMoid());
			}
		});
		assertTrue(menu.getUI().isShowing());
		AppDriver.onEdt(new Runnable()
		{
			public void run()
			{
				menu.dispose();
			}
		});
	}
}
