package no.dravivio.client.gui.table;

import java.util.Map;
import java.util.Vector;

/**
 *
 * This TableModel gives the possibility to associate an user data object
 * with a row. Typical use of this model is when user data objects are
 * stored somewhere else then in the table, or if user data objects consume
 * much non-GUI memory (such as references to large memory objects).
 *
 * @see AxxTableModel
 *
 */
public class AxxUserDataTableModel extends AxxTableModel {
	
	private static final long serialVersionUID = 7598060904911609011L;
	
	/**
	 * The user data objects associated with each row.
	 */
	private Vector<UserData> userData = new Vector<UserData>();

	/**
	 * Defines a row-userdata pair.
	 */
	class UserData {
		public Map<?, ?> row;
		public Object data;
	}

  /**
   * Adds a new row to the table and returns the index of the new row.
   * <p>
   * The header will be resized if needed to include all data in the
   * given row.
   *
   * @param row The data to include.
   * @param userData The user data to add.
   */
	public int add(Map<?, ?> row, Object userData) {
		// Null user data is not stored. Rows are matched by equals, so rows with equal content
		// share one entry.
		if (userData != null)
			setUserData(row, userData);

		return super.add(row);
	}

  /**
   * Adds a new row to the table and returns the index of the new row.
   * <p>
   * The header will be resized if needed to include all data in the
   * given row.
   *
   * @param row The data to include.
   * @param userData The user data to add.
   */
	public int add(Map<?, ?> row, Object userData, int index) {
		if (userData != null)
			setUserData(row, userData);

		return super.add(row, index);
	}

  public void removeAll() {
		super.removeAll();
		// The user data is cleared too, so no association outlives its row.
		userData.clear();
  }

	/**
	 * Associates the given user data with the row.
	 * 
	 * @param row The table row. A new association is added if the row
	 * has no user data yet.
	 * @param userData The user data.
	 */
	public void setUserData(Map<?, ?> row, Object userData) {
		// Replaces the data of an existing entry, otherwise appends one. Entry positions in
		// userData are unrelated to row positions in the table.
		int index = getRowPos(row);
		if (index != -1) {
			this.userData.get(index).data = userData;
		} else {
			UserData ud = new UserData();
			ud.row = row;
			ud.data = userData;
			this.userData.add(ud);
		}
	}

	/**
	 * Returns the user data associated with the row at the given position.
	 * 
	 * <p>
	 * The equals method is used to check for equality.
	 * 
	 */
	public Object getUserData(int pos) {
		Map<?, ?> row = getRow(pos);

		if (row != null) {
			int index = getRowPos(row);
			
			if (index != -1)
				return userData.get(index).data;
		}

		return null;
	}

	/**
	 * Returns the user data associated with the given row.
	 */
	public Object getUserData(Map<?, ?> row) {
		int index = getRowPos(row);
		if (index != -1)
			return userData.get(index).data;
		return null;
	}
	
	/**
	 * Returns the row associated with the user data.
	 */
	public Map<?, ?> getRow(Object data) {
		int index = getUserDataPos(data);
		if (index != -1)
			return userData.get(index).row;
		return null;
	}

	/**
	 * Removes the user data associated with the row, if any. The
	 * equals method is used to check for equality.
	 * <p>
	 * This method will not change the sort order or view order.
	 * 
	 */
	public void removeUserData(Map<?, ?>row) {
		int index = getRowPos(row);
		if (index != -1)
			userData.remove(index);
	}

	
	/**
	 * Removes the user data of the row at the given position.
	 * 
	 * <p>
	 * The equals method is used to check for equality.
	 * 
	 */
	public void removeUserData(int pos) {
		Map<?, ?> row = getRow(pos);
		if (row != null) {
			int index = getRowPos(row);
			if (index != -1)
				userData.remove(index);
		}

	}

	/**
	 * Removes the specified row, if it exists. The equals method is used to check for equality.
	 * <p>
	 * This method will not change the sort order or view order.
	 * <p>
	 * Table rows must be added using one of the add methods.
	 * 
	 * @param map The row to remove.
	 */
	public void removeRow(Map map) {
		super.removeRow(map);
		removeUserData(map);
	}

  /**
   * Removes a row from the table
   * <P>
   * This method will not change the sort order or view order.
   *
   * @param row The table row to remove.
   */
	public void removeRow(int row) {
		Map<?, ?> r = getRow(row);

		// The user data is removed before super.removeRow, while getRow can still find the row at
		// this position.
		int index = getRowPos(r);
		
		if (index != -1)
			userData.remove(index);

		super.removeRow(row);
	}

	/**
	 * Returns index of the row (in the userData vector) or -1 if the row is not found.
	 * 
	 * @param row The row to find
	 * @return The pos
	 */
	public int getRowPos(Map<?, ?> row) {
		int size = userData.size();
		int index = -1;
		// Linear search by Map.equals in which the first equal row wins, so the cost grows with
		// the number of entries.
		for(int i = 0; i < size; i++) {	
			UserData ud = userData.get(i);
			if (ud.row.equals(row)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Returns index of the user data (in the userData vector) or -1 if the user data is not found.
	 * 
	 * @param data The data to find
	 * @return The pos
	 */
	public int getUserDataPos(Object data) {
		int size = userData.size();
		int index = -1;
		for(int i = 0; i < size; i++) {	
			UserData ud = userData.get(i);
			// Data is matched by equals, and the first match wins.
			if (ud.data.equals(data)){
				index = i;
				break;
			}
		}
		return index;
	}
	
}
