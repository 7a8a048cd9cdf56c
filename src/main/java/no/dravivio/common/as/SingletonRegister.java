package no.dravivio.common.as;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.ICleanUp;

/**
 * Keeps the program's lazily made singletons so they can be cleaned up together.
 */
public class SingletonRegister implements ICleanUp
{
	private static SingletonRegister instance = new SingletonRegister();

	private List<Object> singletons = new ArrayList<Object>();

	/** The single instance. */
	public static SingletonRegister getInstance()
	{
		return instance;
	}

	/** Registers a singleton. */
	public synchronized void add(Object singleton)
	{
		singletons.add(singleton);
	}

	/** Cleans up every registered singleton that is {@link ICleanUp}, newest first, and forgets them. */
	public synchronized void cleanUp()
	{
		for (int i = singletons.size() - 1; i >= 0; i--)
		{
			if (singletons.get(i) instanceof ICleanUp)
				((ICleanUp) singletons.get(i)).cleanUp();
		}
		singletons.clear();
	}
}
