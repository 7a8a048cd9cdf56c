package no.dravivio.common.resource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * The program's resources, by kind (e.g. {@link ImageResource#ID}, "RepositoryObject").
 */
public class ResourceService
{
	private static ResourceService instance;

	private Map<String, Object> resources = new LinkedHashMap<String, Object>();

	private ResourceService()
	{
	}

	/** Creates the single instance (once). */
	public static synchronized void create()
	{
		if (instance == null)
			instance = new ResourceService();
	}

	/** The single instance, created on first use. */
	public static ResourceService getInstance()
	{
		create();
		return instance;
	}

	/** Adds or replaces the resource of a kind. */
	public synchronized void addResource(String kind, Object resource)
	{
		resources.put(kind, resource);
	}

	/**
	 * A resource of a kind.
	 *
	 * @param kind the kind
	 * @param id the id
	 * @param variant a variant tried first, or null
	 * @return the resource, or null when the kind or the id is unknown
	 */
	public Object getResource(String kind, String id, String variant)
	{
		Object r;
		synchronized (this)
		{
			r = resources.get(kind);
		}
		return r instanceof IResource ? ((IResource) r).getResource(id, variant) : null;
	}

	/** An image from the image resource (added on first use when missing). */
	public ImageIcon getImage(String name)
	{
		synchronized (this)
		{
			if (!(resources.get(ImageResource.ID) instanceof ImageResource))
				resources.put(ImageResource.ID, new ImageResource());
		}
		return (ImageIcon) getResource(ImageResource.ID, name, null);
	}

	/** Makes every resource forget what it loaded. */
	public synchronized void flush()
	{
		Iterator<Object> i = resources.values().iterator();
		while (i.hasNext())
		{
			Object r = i.next();
			if (r instanceof IResource)
				((IResource) r).flush();
		}
	}
}
