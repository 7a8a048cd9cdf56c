package no.dravivio.client.util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * A MOID as shown in the GUI: one cached instance per MOID with its label and icon, decorated by
 * the state listeners (see StateListenerManager): small state icons at the corners, bottom or
 * centre of the icon, a replaced icon, a state label and a tooltip.
 */
public class GUIMOID extends MOID
{
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(GUIMOID.class);

	/** Positions of a state icon (the state listener types). */
	public static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_LEFT = 2, BOTTOM_RIGHT = 3, BOTTOM = 4, CENTER = 5;
	/** State listener type that sets the label. */
	public static final int LABEL = 10;
	/** State listener type that replaces the icon. */
	public static final int ICON = 11;

	private static final Map<MOID, GUIMOID> instances = new HashMap<MOID, GUIMOID>();

	private transient String baseLabel;
	private transient boolean resolvingLabel;
	private transient Icon baseIcon;
	private transient boolean baseIconRead;
	private transient Icon[] stateIcons = new Icon[6];
	private transient Icon replacedIcon;
	private transient String stateLabel;
	private transient String toolTip;
	private boolean enabled = true;
	private boolean refreshed;

	private GUIMOID(MOID moid)
	{
		super(moid);
	}

	/**
	 * @param moid a MOID (or GUIMOID)
	 * @return the GUIMOID of the MOID, or null for null
	 */
	public static GUIMOID getInstance(MOID moid)
	{
		if (moid == null || moid instanceof GUIMOID)
		{
			return (GUIMOID) moid;
		}
		synchronized (instances)
		{
			GUIMOID g = instances.get(moid);
			if (g == null)
			{
				g = new GUIMOID(moid);
				instances.put(moid, g);
			}
			return g;
		}
	}

	/**
	 * @return the label from the object repository (MgtUtil.getLabel), without state
	 */
	public synchronized String getBaseLabel()
	{
		if (baseLabel == null)
		{
			if (resolvingLabel || MgtUtil.getInstance() == null)
			{
				return getObjectId() == null ? toString() : getObjectId().toString();
			}
			resolvingLabel = true;
			try
			{
				baseLabel = MgtUtil.getInstance().getLabel(this);
			}
			catch (RuntimeException e)
			{
				log.warn("Unable to resolve label of " + this, e);
				baseLabel = getObjectId() == null ? toString() : getObjectId().toString();
			}
			finally
			{
				resolvingLabel = false;
			}
		}
		return baseLabel;
	}

	/**
	 * @return the state label if a state listener set one, else the base label
	 */
	public String getLabel()
	{
		lazyRefresh();
		String l = stateLabel;
		return l != null ? l : getBaseLabel();
	}

	/** @return the label used for sorting (the base label) */
	public String getSortLabel()
	{
		return getBaseLabel();
	}

	/**
	 * @return the class icon from the object repository (entry "icon"), or null
	 */
	public synchronized Icon getBaseIcon()
	{
		if (!baseIconRead)
		{
			baseIconRead = true;
			try
			{
				String cls = getClassname() == null ? "default" : getClassname();
				String neType = MgtUtil.getInstance() == null || getResourceId() == null ? null
					: MgtUtil.getInstance().getNeType(this);
				Object e = ResourceService.getInstance().getResource("RepositoryObject", cls, neType);
				String name = e instanceof Env ? ((Env) e).getString("icon") : null;
				if (name != null)
				{
					baseIcon = ResourceService.getInstance().getImage(name);
				}
			}
			catch (RuntimeException ex)
			{
				log.warn("Unable to read icon of " + this, ex);
			}
		}
		return baseIcon;
	}

	/**
	 * @return the icon with its state decorations (or the icon a state listener put instead)
	 */
	public Icon getIcon()
	{
		lazyRefresh();
		final Icon base = replacedIcon != null ? replacedIcon : getBaseIcon();
		final Icon[] states = stateIcons.clone();
		boolean any = false;
		for (Icon i : states)
		{
			any |= i != null;
		}
		if (base == null || !any)
		{
			return base;
		}
		return new Icon()
		{
			public int getIconWidth()
			{
				return base.getIconWidth();
			}

			public int getIconHeight()
			{
				return base.getIconHeight();
			}

			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				base.paintIcon(c, g, x, y);
				int w = base.getIconWidth();
				int h = base.getIconHeight();
				for (int p = 0; p < states.length; p++)
				{
					Icon s = states[p];
					if (s == null)
					{
						continue;
					}
					int sx = p == TOP_RIGHT || p == BOTTOM_RIGHT ? w - s.getIconWidth()
						: (p == BOTTOM || p == CENTER ? (w - s.getIconWidth()) / 2 : 0);
					int sy = p == BOTTOM_LEFT || p == BOTTOM_RIGHT || p == BOTTOM ? h - s.getIconHeight()
						: (p == CENTER ? (h - s.getIconHeight()) / 2 : 0);
					s.paintIcon(c, g, x + sx, y + sy);
				}
			}
		};
	}

	/** @return false if the object is shown disabled */
	public boolean isEnabled()
	{
		return enabled;
	}

	/** @return true once the state listeners have been applied */
	public boolean isRefreshed()
	{
		return refreshed;
	}

	/** @param refreshed true once the state listeners have been applied */
	public void setRefreshed(boolean refreshed)
	{
		this.refreshed = refreshed;
	}

	/**
	 * Sets one state decoration (used by GUIMOIDStateListener).
	 * @param type TOP_LEFT..CENTER for a state icon, ICON for the replaced icon, LABEL for the label
	 * @param value an Icon for the icon types, a String for LABEL, null to clear
	 */
	public synchronized void setState(int type, Object value)
	{
		if (type == LABEL)
		{
			stateLabel = (String) value;
		}
		else if (type == ICON)
		{
			replacedIcon = (Icon) value;
		}
		else if (type >= 0 && type < stateIcons.length)
		{
			stateIcons[type] = (Icon) value;
		}
	}

	/** @param toolTip the state tooltip, or null */
	public void setToolTipText(String toolTip)
	{
		this.toolTip = toolTip;
	}

	/** Removes every state decoration. */
	public synchronized void clearStates()
	{
		stateIcons = new Icon[6];
		replacedIcon = null;
		stateLabel = null;
		toolTip = null;
	}

	private void lazyRefresh()
	{
		if (!refreshed && MgtUtil.getInstance() != null)
		{
			StateListenerManager.getInstance().lazyRefresh(this);
		}
	}
}
