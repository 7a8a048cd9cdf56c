package no.dravivio.client.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SingleNotifListener;
import no.dravivio.mgt.notification.filter.AVCFilter;

/**
 * Shows the value of one attribute on the GUIMOIDs that match a MOID pattern (one entry of a
 * *.statelisteners.xml file). The value's text (an enum by its label) is looked up in "mapping"
 * to get an image name (types 0..5 state icons, 11 replaced icon) or a text (type 10 label, where
 * "{label}" and "{value}" in the label layout stand for the base label and the mapped text); it is
 * also looked up in "tooltip". A "condition" Env names attributes and the texts they must have
 * for the listener to apply. With refresh set, the state follows attribute value changes.
 */
public class GUIMOIDStateListener
{
	private static final Logger log = Logger.getLogger(GUIMOIDStateListener.class);

	private final String attribute;
	private final MOID moid;
	private final int type;
	private final Env mapping;
	private final Env tooltip;
	private final String label;
	private final boolean refresh;
	private final Env condition;
	private final Map<MOID, SingleNotifListener> avcListeners = new HashMap<MOID, SingleNotifListener>();

	/**
	 * @param attribute the attribute shown
	 * @param moid the pattern of the objects it applies to (null parts match all)
	 * @param type where it shows (0..5 state icon positions, 10 label, 11 icon)
	 * @param mapping value text to image name or text, or null to use the value text
	 * @param tooltip value text to tooltip, or null
	 * @param label label layout for type 10, or null
	 * @param refresh follow attribute value changes
	 * @param condition attribute to required text, or null
	 */
	public GUIMOIDStateListener(String attribute, MOID moid, int type, Env mapping, Env tooltip, String label,
		boolean refresh, Env condition)
	{
		this.attribute = attribute;
		this.moid = moid;
		this.type = type;
		this.mapping = mapping;
		this.tooltip = tooltip;
		this.label = label;
		this.refresh = refresh;
		this.condition = condition;
	}

	/** @return the pattern of the objects it applies to */
	public MOID getMOID()
	{
		return moid;
	}

	/** @return where it shows (0..5, 10 or 11) */
	public int getListenerType()
	{
		return type;
	}

	/**
	 * Reads the attribute and puts the state on the GUIMOID.
	 * @param target the GUIMOID
	 * @param first true for the first listener applied, which first clears older states
	 */
	public void refreshState(final GUIMOID target, boolean first)
	{
		if (first)
		{
			target.clearStates();
		}
		if (refresh)
		{
			listenForChanges(target);
		}
		if (!conditionHolds(target))
		{
			return;
		}
		String value = read(target, attribute);
		if (value == null)
		{
			return;
		}
		String mapped = mapping == null ? value : mapping.getString(value);
		if (type == GUIMOID.LABEL)
		{
			String text = mapped;
			if (label != null && mapped != null)
			{
				text = label.replace("{label}", target.getBaseLabel()).replace("{value}", mapped);
			}
			target.setState(type, text);
		}
		else
		{
			target.setState(type, mapped == null ? null : ResourceService.getInstance().getImage(mapped));
		}
		if (tooltip != null && tooltip.getString(value) != null)
		{
			target.setToolTipText(tooltip.getString(value));
		}
	}

	/** Stops following attribute value changes. */
	public void cleanUp()
	{
		NotificationHandler handler = MgtUtil.getInstance() == null ? null
			: MgtUtil.getInstance().getNotificationHandler();
		synchronized (avcListeners)
		{
			Iterator<SingleNotifListener> i = avcListeners.values().iterator();
			while (i.hasNext())
			{
				SingleNotifListener l = i.next();
				if (handler != null)
				{
					handler.removeNotificationListener(l);
				}
			}
			avcListeners.clear();
		}
	}

	private void listenForChanges(final GUIMOID target)
	{
		NotificationHandler handler = MgtUtil.getInstance() == null ? null
			: MgtUtil.getInstance().getNotificationHandler();
		if (handler == null)
		{
			return;
		}
		synchronized (avcListeners)
		{
			if (avcListeners.containsKey(target))
			{
				return;
			}
			SingleNotifListener l = new SingleNotifListener()
			{
				public void handleNotification(Notification notification, Object handback)
				{
					StateListenerManager.getInstance().refresh(target);
					GUIMOIDContainer.getInstance().fireUpdate(target);
				}
			};
			avcListeners.put(target, l);
			handler.addNotificationListener(l, new AVCFilter(target), null);
		}
	}

	private boolean conditionHolds(MOID target)
	{
		if (condition == null)
		{
			return true;
		}
		Iterator<String> keys = condition.keyIterator();
		while (keys.hasNext())
		{
			String att = keys.next();
			Object required = condition.getObject(att);
			if (required instanceof String && !required.equals(read(target, att)))
			{
				return false;
			}
		}
		return true;
	}

	/** @return the attribute's value as text (enums by label), or null if it cannot be read */
	private static String read(MOID target, String att)
	{
		try
		{
			Object v = MgtUtil.getInstance().getAttribute(target, att);
			if (v instanceof AxxEnum)
			{
				return ((AxxEnum) v).getLabel();
			}
			if (v instanceof AxxStringEnum)
			{
				return ((AxxStringEnum) v).getLabel();
			}
			return v == null ? null : v.toString();
		}
		catch (Exception e)
		{
			log.debug("Unable to read " + att + " of " + target + ": " + e.getMessage());
			return null;
		}
	}
}
