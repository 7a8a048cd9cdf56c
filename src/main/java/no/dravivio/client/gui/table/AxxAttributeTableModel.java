package no.dravivio.client.gui.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Two-column name/value model over Attribute rows. It tracks edited rows and, when a business rule
 * is set, re-evaluates it after value changes and takes the rule's results back into rows.
 */
public class AxxAttributeTableModel
   extends AbstractTableModel
   implements IAxxTableModel,
              IContextProvider
{
   static final long serialVersionUID = -2383618453335400727L;
   protected static final int NAME  = 0;
   protected static final int VALUE = 1;

   // Data vector: { Attribute }
   protected Vector data = new Vector();
   /**
    * Attributes passed to the business rule but not shown as rows.
    */
   protected Vector invisibleAttribute = new Vector();
   /**
    * Keys are the Attribute instances currently in data. Values are always null.
    */
   protected HashMap editedRows = new HashMap();
   protected String[] columns = { "Name", "Values" };
   private IBusinessRule rule;
   // monitor changes in table values.
   private boolean monitorAdd = true;
   private PropertyChangeListener ruleListener =
      new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent e)
         {
            // Rows are matched by name (column 0) against the event's property name.
            String attr = e.getPropertyName();
            for (int i = 0; i < getRowCount(); i++) {
               Object val = getValueAt(i, 0);
               if (val.equals(attr)) {
                  if (e instanceof AttributeValueChangeEvent) {
                     // Do not append change value to edited rows since this is a result of a
                     // change in another attribute
                     monitorAdd = false;
                     // setValueAt may run the rule again for this row. Repeats end once the
                     // incoming value equals the current one, since unchanged values are ignored.
                     setValueAt(e.getNewValue(), i, 1);
                     monitorAdd = true;
                  }
                  else if (e instanceof AttributeEditedStateChangeEvent)
                  {
                     if (i != -1) {
                        // An edited-state event from the rule marks the row edited.
                        Attribute a = (Attribute)data.get(i);
                        if (monitorAdd)
                           editedRows.put(a, null);
                     }
                     else
                        Logger.getLogger().error("Unable to change edit-state for attribute '" + attr + "'");
                  }
               }
            }
         }
      };

   public AxxAttributeTableModel()
   {
   }

   public AxxAttributeTableModel(String nameColumnName,
                                 String valueColumnName)
   {
      columns = new String[]
                { nameColumnName, valueColumnName };
   }

   public String getColumnName(int col)
   {
      return columns[col];
   }

   public int getColumnCount()
   {
      return columns.length;
   }

   public int getRowCount()
   {
      return data.size();
   }

   public void add(Attribute attribute)
   {
      data.add(attribute);
      int size = data.size() - 1;
      fireTableRowsInserted(size, size);
   }

   public void add(String name,
                   Object value)
   {
      add(new Attribute(name, value));
   }

   public void addInvisible(String name, Object value) {
      invisibleAttribute.add(new Attribute(name, value));
   }

   /**
    * Replaces the visible rows and clears the invisible ones. Edited marks are left as they are.
    */
   public void addAttributes(ArrayList list)
   {
      int num = list.size();
      data.clear();
      invisibleAttribute.clear();
      fireTableDataChanged();
      for (int i = 0; i < num; i++)
      {
         add((Attribute)list.get(i));
      }
   }

   public Object getValueAt(int row, int col)
   {
      // Any failure, such as an out-of-range row, yields null instead of an exception.
      try
      {
         if(col == 0)
            return ((Attribute)data.get(row)).getName();
         else
            return ((Attribute)data.get(row)).getValue();
      }
      catch(Throwable t)
      {
      }

      return null;
   }

   public void setValueAt(final Object value,
                          int row,
                          int column)
   {
      // column only selects what is compared and which cell event fires. The attribute's value is
      // always what gets replaced.
      Object prevValue = getValueAt(row, column);
      // Null values, rows past the end and unchanged values are ignored: no edit mark, no rule run
      // and no event.
      if (value != null &&
          data.size() > row &&
          (prevValue == null || !prevValue.equals(value)))
      {
         Attribute attribute = (Attribute)data.get(row);
         boolean edited = monitorAdd || editedRows.containsKey(attribute);
         editedRows.remove(attribute);
         // A new Attribute replaces the old one, so the edited-row key is removed before and
         // re-added after. This keeps the map keyed by the live instance.
         data.set(row, attribute = new Attribute(attribute.getName(), value));
         if (edited)
            editedRows.put(attribute, null);
         // Evaluate business rules
         if (rule != null && rule.isValidAttribute(attribute.getName()))
            evaluateBusinessRule();

         fireTableCellUpdated(row, column);
      }
   }

   /**
    * Builds the rule input from all visible and invisible attributes except "Id", whose value is
    * passed separately. An invisible "Id" wins over a visible one because it is read last.
    */
   public void evaluateBusinessRule() {
      if (rule != null)
      {
         try
         {
            int num = data.size();
            int invNum = invisibleAttribute.size();
            AttributeList list = new AttributeList();
            Object id = null;
            for (int i = 0; i < num; i++)
            {
               Attribute a = (Attribute)data.get(i);
               if (a.getName().equals("Id")) {
                  id = a.getValue();
               }
               else
                  list.add(a);
            }
            if (invNum > 0) {
               for (int i = 0; i < invNum; i++) {
                  Attribute a = (Attribute)invisibleAttribute.get(i);
                  if (a.getName().equals("Id")) {
                     id = a.getValue();
                  } else
                     list.add(a);
               }
            }

            // The rule runs only when its mandatory attributes are present. Otherwise, and on any
            // exception, the outcome is only logged.
            if (rule.isMandatoryAttributesAvailable(list))
               rule.evaluate(id, list, this, null);
            else
               Logger.getLogger().debug("Mandatory attributes not available for rule " + rule.getDestinationAttributeName());
         }
         catch(Throwable t)
         {
            Logger.getLogger().error("Unable to evaluate business rule", t);
         }
      }
   }

   public boolean isCellEditable(int row, int col)
   {
      return col == VALUE;
   }

   public Class getColumnClass(int col)
   {
      if (col == NAME)
         return String.class;

      return Object.class;
   }

   /**
    * Removes all rows in the table.
    */
   public void removeAll() {
      data.clear();
      invisibleAttribute.clear();
      editedRows.clear();
      fireTableDataChanged();
   }

   /**
    * Returns the row id for the specified row.
    * @param row The row number to return
    * @return The unique row identifier
    */
   public Object getRowId(int row)
   {
      return getValueAt(row, 0);
   }

   /**
    * Returns all rows that are subject for editing.<p>
    * The Map contains keys of data rows that have been edited (the row identifier)
    * and values of the column identifier that have been edited.
    *
    * <b>IMPORTANT:</b> Column identifier is not yet implemented, so every column that is
    * edited sets a null value for that row.
    *
    * @return The edited rows
    */
   public Map getEditedRows() {
      // The live map is returned, not a copy.
      return editedRows;
   }

   /**
    * Returns true if the row is considered edited, false if not.
    * @param row The row to check
    * @return True if the specified row contains changes.
    */
   public boolean isRowEdited(int row) {
      if (row >= 0 && row < data.size())
         return editedRows.containsKey(data.get(row));
      return false;
   }

   /**
    * Clears all edited rows managed by this table model.
    */
   public void clearMarkedRows() {
      editedRows.clear();
      fireTableDataChanged();
   }

   /* (non-Javadoc)
    * @see no.dravivio.client.gui.table.IAxxTableModel#markRowAsDeleted(int, boolean)
    */
   public void markRowAsDeleted(int row, boolean deleted) {
   }

   /**
    * Returns true if the table contains deleted rows and false if not.
    * @return True or false based on deleted rows in the table or not
    */
   public boolean hasDeletedRows() {
      return false;
   }

   /**
    * Returns all rows that are marked for deletion.
    *
    * @return The deleted rows
    */
   public Map getDeletedRows() {
      return null;
   }

   /**
    * Returns the new rows added to this table model.
    * @return The new rows
    */
   public Map getAddedRows() {
      return null;
   }

   /**
    * Returns true if the data managed by this table have been modified.
    *
    * @return True or false based on if any data has been edited since last
    * call to clearMarkedRows or the class was initialized
    */
   public boolean hasChanges() {
      return hasEditedRows();
   }

   /**
    * Returns true if the table contains edited rows.
    * @return True of false based on if the table contains any edited rows
    */
   public boolean hasEditedRows() {
      return editedRows.size() > 0;
   }

   /**
    * Returns true if the table contains new rows.
    * @return True or false based on new rows or not
    */
   public boolean hasAddedRows() {
      return false;
   }

   /**
    * True if the specified row is a new row
    * @param row The new row to check
    * @return True if a new row
    */
   public boolean isRowAdded(int row) {
      return false;
   }

   /**
    * True if the specified row is deleted
    * @param row The deleted row to check
    * @return True in case row was deleted
    */
   public boolean isRowDeleted(int row) {
      return false;
   }

    /**
     * Returns business rule used to populate edited attributes in this table
     * model. May return null if no rule is defined.
     * @return The business rule or null
     */
   public IBusinessRule getBusinessRule() {
      return rule;
   }

    /**
     * Sets the business rule to be used for populating edited attributes in this table
     * model.
     * @param rule The business rule or null if no rule is to be used
     */
   public void setBusinessRule(IBusinessRule rule) {
      this.rule = rule;
      // The model listens to the rule so the rule's results flow back into the rows through
      // ruleListener.
      if (rule != null)
         rule.addPropertyChangeListener(ruleListener);
   }

   public Object[] getContexts()
   {
      // The single context is the "Id" value, which must be a MOID. It is null when no "Id" row
      // exists.
      MOID moid = (MOID)getValue(null, "Id");
      return new Object[] {moid};
   }

   /**
    * context is ignored, and the first row with a matching name wins. Invisible attributes are not
    * searched.
    */
   public Object getValue(Object context, String name)
   {
      int num = getRowCount();
      for (int i = 0; i < num; i++)
      {
         Attribute a = (Attribute)data.get(i);
         if (a.getName().equals(name))
            return a.getValue();
      }

      return null;
   }

   public MOID getMOID(Object context)
   {
      return (MOID)context;
   }

}
