package no.dravivio.common.val;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.config.ContId;

/**
 * In-memory constraint repository. There is one default repository and one per container id
 * (e.g. per network element); a container repository falls back to the default one.
 */
public class ConstraintRepositoryImpl implements ConstraintRepository
{
	private static final ConstraintRepositoryImpl defaultRepository = new ConstraintRepositoryImpl(null);
	private static final Map<String, ConstraintRepositoryImpl> repositories =
		new HashMap<String, ConstraintRepositoryImpl>();

	private final ConstraintRepositoryImpl parent;
	private final Map<String, AxxValueConstraint> constraints = new HashMap<String, AxxValueConstraint>();

	private ConstraintRepositoryImpl(ConstraintRepositoryImpl parent)
	{
		this.parent = parent;
	}

	/**
	 * @return the default repository
	 */
	public static ConstraintRepositoryImpl getInstance()
	{
		return defaultRepository;
	}

	/**
	 * @param id container id
	 * @return the repository of the container
	 */
	public static ConstraintRepositoryImpl getInstance(ContId id)
	{
		return getInstance(id == null ? null : id.toString());
	}

	/**
	 * @param id container id, or null for the default repository
	 * @return the repository of the container
	 */
	static synchronized ConstraintRepositoryImpl getInstance(String id)
	{
		if (id == null)
		{
			return defaultRepository;
		}
		ConstraintRepositoryImpl rep = repositories.get(id);
		if (rep == null)
		{
			rep = new ConstraintRepositoryImpl(defaultRepository);
			repositories.put(id, rep);
		}
		return rep;
	}

	/**
	 * Registers a constraint under its id.
	 * @param con constraint
	 */
	public synchronized void addConstraint(AxxValueConstraint con)
	{
		constraints.put(con.getConstraintId(), con);
	}

	/** {@inheritDoc} */
	public synchronized Object getConstraint(String id)
	{
		Object c = constraints.get(id);
		if (c == null && parent != null)
		{
			c = parent.getConstraint(id);
		}
		return c;
	}
}
