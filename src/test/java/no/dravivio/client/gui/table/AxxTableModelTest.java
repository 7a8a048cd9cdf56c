package no.dravivio.client.gui.table;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The rows a table records for its next save.
 */
public class AxxTableModelTest
{
	/** Two saved rows with the same values, both deleted: the save gets both deletions. */
	@Test
	public void equalSavedRowsAreBothRecordedAsDeleted()
	{
		AxxTableModel model = new AxxTableModel();
		model.addColumn("Name");
		model.setMonitorAdd(false);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("Name", "Port 1/1");
		model.add(row);
		model.add(new HashMap<String, Object>(row));
		model.markRowAsDeleted(1, true);
		model.markRowAsDeleted(0, true);
		assertEquals(2, model.getDeletedRows().size());
	}
}
