package no.dravivio.common.val;

/**
 * Table cell value naming an MBean operation to invoke on the row (shown as a button).
 */
public class AxxInvoke extends AxxValue
{
	private static final long serialVersionUID = 1L;

	private String operation;
	private boolean removeRow;

	/**
	 * @param operation operation name
	 */
	public AxxInvoke(String operation)
	{
		this.operation = operation;
	}

	/** @return the operation name */
	public String getOperation()
	{
		return operation;
	}

	/** @return the operation name */
	public Object getValue()
	{
		return operation;
	}

	/** Sets the operation name. */
	public void setValue(String val)
	{
		operation = val;
	}

	/** @return true if the row has been removed by the invoke */
	public boolean isRemoveRow()
	{
		return removeRow;
	}

	/** @param removeRow true if the row has been removed by the invoke */
	public void setRemoveRow(boolean removeRow)
	{
		this.removeRow = removeRow;
	}
}
