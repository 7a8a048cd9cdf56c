package no.dravivio.client.util;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Small Swing helpers and facts about the look and feel in use.
 */
public class GUIUtil
{
	/** True on Windows Vista or later. */
	public static final boolean IS_VISTA_OR_LATER = isVistaOrLater();

	/** True when a skinned (non-system, non-default) look and feel is in use. */
	public static final boolean IS_UI_SKINNED = isSkinned();

	private GUIUtil()
	{
	}

	private static boolean isVistaOrLater()
	{
		String os = System.getProperty("os.name", "");
		if (!os.startsWith("Windows"))
		{
			return false;
		}
		try
		{
			return Double.parseDouble(System.getProperty("os.version", "0")) >= 6.0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private static boolean isSkinned()
	{
		String laf = UIManager.getLookAndFeel() == null ? "" : UIManager.getLookAndFeel().getClass().getName();
		return !laf.equals(UIManager.getSystemLookAndFeelClassName())
			&& !laf.equals(UIManager.getCrossPlatformLookAndFeelClassName());
	}

	/**
	 * Gives all components the preferred width of the widest, and buttons the given text
	 * alignment.
	 * @param comps components
	 * @param alignment a SwingConstants horizontal alignment
	 */
	public static void adjustWidest(JComponent[] comps, int alignment)
	{
		int width = 0;
		for (JComponent c : comps)
		{
			if (c != null)
			{
				width = Math.max(width, c.getPreferredSize().width);
			}
		}
		for (JComponent c : comps)
		{
			if (c != null)
			{
				Dimension d = new Dimension(width, c.getPreferredSize().height);
				c.setPreferredSize(d);
				c.setMinimumSize(d);
				if (c instanceof AbstractButton)
				{
					((AbstractButton) c).setHorizontalAlignment(alignment);
				}
			}
		}
	}
}
