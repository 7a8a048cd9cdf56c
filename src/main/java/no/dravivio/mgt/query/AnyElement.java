package no.dravivio.mgt.query;

/**
 * QueryPath step that keeps the objects found so far unchanged (matches anything).
 */
public class AnyElement extends QueryPathElement
{
	private static final long serialVersionUID = 1L;

	/** Creates the step. */
	public AnyElement()
	{
		super(null, null, null, null, null);
	}
}
