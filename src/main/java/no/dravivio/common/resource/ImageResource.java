package no.dravivio.common.resource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import no.dravivio.common.Logger;

/**
 * Images read from {@code ../res/images/} by file name (e.g. "tiny/Key.gif"). A missing image
 * is given as a blank 16x16 icon (see {@link #isMissing}).
 */
public class ImageResource implements IResource
{
	/** The kind under which images are kept in the {@link ResourceService}. */
	public static final String ID = "Image";
	/** The image folder. */
	public static final String DIR = "../res/images/";

	private static Logger log = Logger.getLogger(ImageResource.class);

	/** The blank image of every missing image. */
	private static final BufferedImage MISSING = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

	private Map<String, ImageIcon> images = new HashMap<String, ImageIcon>();

	/** The image with a file name; the variant is not used. */
	public synchronized Object getResource(String name, String variant)
	{
		if (name == null)
			return null;
		ImageIcon icon = images.get(name);
		if (icon == null)
		{
			File f = new File(DIR + name);
			if (f.isFile())
				icon = new ImageIcon(f.getPath());
			else
			{
				log.debug("Image not found: " + f);
				icon = new ImageIcon(MISSING);
			}
			images.put(name, icon);
		}
		return icon;
	}

	/** Whether an icon is the blank one given for a missing image (a button then shows its text). */
	public static boolean isMissing(Icon icon)
	{
		return icon instanceof ImageIcon && ((ImageIcon) icon).getImage() == MISSING;
	}

	/** Forgets the loaded images. */
	public synchronized void flush()
	{
		images.clear();
	}
}
