package no.dravivio.common.val;

/**
 * Constraint of an AxxSearchInteger: where to search for the object (class, oid prefix,
 * business key attribute and index), how to convert, and the search dialog command.
 */
public class AxxIntSearchConstraint extends AxxIntConstraint
{
	private static final long serialVersionUID = 1L;

	private String className;
	private String oid;
	private String searchAttribute;
	private int businessKeyIndex = 1;
	private String convertMethod = "0";
	private String command;
	private String additionalAttrs;
	private String nullLabel;

	/**
	 * @param cid constraint id
	 * @param className class of the referred objects
	 * @param oid object id prefix of the referred objects
	 * @param searchAttribute business key attribute
	 * @param convertMethod "0" none, "1" from the MOID index, "2" search in the NE table
	 * @param command search dialog command
	 */
	public AxxIntSearchConstraint(String cid, String className, String oid, String searchAttribute,
		String convertMethod, String command)
	{
		super(cid);
		this.className = className;
		this.oid = oid;
		this.searchAttribute = searchAttribute;
		this.convertMethod = convertMethod;
		this.command = command;
	}

	/** @return class of the referred objects */
	public String getClassName()
	{
		return className;
	}

	/** @return object id prefix of the referred objects */
	public String getOid()
	{
		return oid;
	}

	/** @return business key attribute */
	public String getSearchAttribute()
	{
		return searchAttribute;
	}

	/** @return index position (from 1) of the business key in the oid */
	public int getBusinessKeyIndex()
	{
		return businessKeyIndex;
	}

	/** @return the conversion method ("0", "1" or "2") */
	public String getConvertMethod()
	{
		return convertMethod;
	}

	/** @return the search dialog command */
	public String getCommand()
	{
		return command;
	}

	/** @return extra attributes shown in the search ("A|B"), or null */
	public String getAdditionalAttrs()
	{
		return additionalAttrs;
	}

	/** @return the label shown for no value, or null */
	public String getNullLabel()
	{
		return nullLabel;
	}

	@Override
	public AxxValue createValue(Object defaultValue)
	{
		AxxSearchInteger v = new AxxSearchInteger(0, this);
		if (defaultValue instanceof Number)
		{
			v.setValue((Number) defaultValue);
		}
		return v;
	}
}
