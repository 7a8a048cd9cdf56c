package no.dravivio.client.appl.nl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.util.GUIMOIDContainer;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.TimerDebug;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;

/**
 * Container for alarm information. It caches alarm information and 
 * maintains a filtered view of the alarms set into a TableModel.
 */
public class NotificationContainer implements NotificationListener, ICleanUp {
	
	/** The way we want to handle the alarm. */
	public static int MODE_NORMAL = 0;

	public static int MODE_GETTING_ACTIVE = 1;

	public static int MODE_TRACE = 2;

	public static int MODE_HISTORY = 3;

	public static final int UNLIMITED = -1;

	private Logger log;
	
	/** The model containing all cached alarms. */
	private AxxNotificationTableModel model = new AxxNotificationTableModel();

	/** The filtered model for GUI usage. */
	private AxxTableModel filterModel = new AxxTableModel();

	/** The filter used when populating the filtered model. */
	private NotificationFilter filter;
	
	/** Max number of alarms. */
	private int maxAlarms = 1000;
	
	/** The way this container will handle incoming alarms. */
	private int mode = MODE_TRACE;
	
	/** Signaling whether the alarms should go through a buffer or not. */
	private boolean useBuffer = false;
	
	/** Thread locking object. */
	private Object bufferLock;
	
	/** Delay object. */
	private Object bufferSleep = new Object();

	/** Hold buffer if in getting active state. */
	private List<Notification> holdBuffer = new ArrayList<Notification>();
	
	/** The buffer incoming alarms are written to. */
	private List<Notification> buffer;

	/** Delay in ms between buffer updates. */
	private int bufferDelay;
	
	/** Thread for debuffering. */
	private BufferThread bufferThread;

	/** Optional listener to echo alarms. */
	private NotificationListener echoListener;
	
	private boolean isOmni = true;

	
	/** Property change support. */
	protected PropertyChangeSupport changeSupport;
	
	
	/**
	 * Constructor. Setting up internal structures. 
	 */
	public NotificationContainer(String name) {
		this.log = Logger.getLogger("client.appl.ald.AlarmContainer-" + name);
		model.setMonitorAdd(false);
		filterModel.setMonitorAdd(false);
		
		try {
			// If the lookup fails, isOmni stays true and no entries are stripped from
			// notifications.
			isOmni = MgtUtil.getInstance().isFeatureEnabled("topology");
		} catch (Exception ex) {
			log.error("Unable to resolve user info.", ex);
		}
	}
	
	/**
	 * Setting up alarm buffer mode.
	 * @param flag True if you want a buffer.
	 * @param delay Update frequency in MS.
	 */
	public void setUseBuffer(boolean flag, int delay) {
		// Only a change of state acts. Enabling twice keeps the first delay.
		if (!useBuffer && flag) {
			log.debug("Enabling alarm buffering: " + delay + " ms between updates");
			bufferLock = new Object();
			buffer = new ArrayList<Notification>(100);
			bufferDelay = delay;
			bufferThread = new BufferThread();
			// useBuffer must be true before start(), because run() loops only while it is set.
			useBuffer = flag;
			bufferThread.start();
		} else if (useBuffer && !flag) {
			log.debug("Disabling alarm buffering");
			// useBuffer is cleared before both notifies, so the thread wakes from either its timed
			// wait on bufferSleep or its untimed wait on bufferLock and sees the flag.
			useBuffer = flag;
			synchronized (bufferSleep) {
				bufferSleep.notify();				
			}
			synchronized (bufferLock) {
				bufferLock.notify();				
			}
			
			// Blocks the caller until the thread has left run(), so no buffered batch is processed
			// after disabling returns.
			while (bufferThread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {}
			}
			
			bufferThread = null;
		}
	}
	
	/**
	 * Get the model containing the filtered alarms.
	 * @return A TableModel.
	 */
	public TableModel getModel() {
		return filterModel;
	}
	
	/**
	 * Get the model containing all alarms.
	 * @return A TableModel.
	 */
	public synchronized TableModel getUnfilteredModel() {
		return model;
	}
	
	/**
	 * Handling new alarm information. The notification is either buffered
	 * or processed directly.
	 */
	public void handleNotification(Notification notification, Object handback) {
		// Outside the "topology" feature, type 7 notifications lose their "Link" and "AdjacentNe"
		// entries before being buffered, processed or echoed.
		if (!isOmni) {
			int type = notification.getTypeId();
			if (type == 7) {
				notification.remove("Link");
				notification.remove("AdjacentNe");
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Notification: " + notification);
		}

		if (useBuffer) {
			synchronized (bufferLock) {
				int scm = notification.getSCM();
				
				
				// While getting active, notifications with SCM 1 or 2 (which processNotification
				// treats as update and remove) are parked in holdBuffer. setMode(MODE_NORMAL)
				// appends them after whatever is already buffered, so they are applied only after
				// the adds queued before the switch.
				if ((scm != 2 && scm != 1) || mode != MODE_GETTING_ACTIVE) {
					buffer.add(notification);
				} else {
					holdBuffer.add(notification);
				}
				
				// Wakes the buffer thread if it is waiting on an empty buffer.
				bufferLock.notify();
			}
		} else {
			processNotification(notification);
		}
	}
	
	/**
	 * Handling new notification information. Depending on the mode of this
	 * container, we will handle the notification differently. 
	 * When notificaitons are used in normal mode, it uses the
	 * SCM values to add, update or remove the notification. 
	 * 
	 * @param notification An alarm's information.
	 */
	public void processNotification(Notification notification) {
		int scm = notification.getSCM();
		// History and trace modes only add. SCM is read only in the other modes, where values
		// other than 0, 1 and 2 are dropped but still echoed.
		if (mode == MODE_HISTORY) {
			addNotification(notification);
		} else if (mode == MODE_TRACE) {
			addNotification(notification);
		} else {
			switch (scm) {
				case 0:
					addNotification(notification);
					break;
				case 1:
					updateNotification(notification);
					break;
				case 2:
					removeNotification(notification);
					break;
				default:
					break;
			}
		}
		
		// Echo gets every notification that reaches here, including ones skipped as duplicates or
		// by the switch.
		if (echoListener != null) {
			echoListener.handleNotification(notification, null);
		}
	}

	public void handleNotifications(List<Notification> notifications, Object handback) {
		Iterator<Notification> i = notifications.iterator();
		while (i.hasNext()) {
			Notification n = i.next();
			handleNotification(n, handback);
		}
	}

	/**
	 * Add notification information to the cache and the GUI model.
	 * 
	 * @param notification An alarm's information.
	 */
	private synchronized void addNotification(Notification notification) {
		// Existing rows are matched by the sequence number written as a string in the "Id" column.
		int idx = model.getRowIndex("Id", "" + notification.getSequenceNumber());
		
		//First check if we already have this alarm in the model.
		if (idx == -1) {
			GUIMOIDContainer.getInstance().convert(notification);
			//Check for uniqueness when doing trace
			if (mode != MODE_TRACE || !model.containsUniqueId(notification)) {
				//Add the notification to the cache
				model.add(notification);
				
				//Filter the notification and add to model if ok
				if (filterAlarm(notification)) {
					//OK, fire a notification first so the status bar will pick it up straight away
					firePropertyChange("ALARMSTATUS", null, notification);
				} else {
					firePropertyChange("ALARMSTATUS", null, null);
				}
				
				// With UNLIMITED the cache is not trimmed. Otherwise the lowest Ids are evicted
				// one at a time, each firing "MAX", until at most maxAlarms rows remain. For
				// example, 1001 rows with a limit of 1000 drop the single lowest Id, which may be
				// the notification just added.
				if (maxAlarms > UNLIMITED) {
					while (model.getRowCount() > maxAlarms) {
						long id = findLowestValue("Id");
						if (id > -1) {
							removeNotification(id, false);
							firePropertyChange("MAX", null, new Long(maxAlarms));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Remove notification from the cache and the GUI model.
	 * 
	 * @param notification An alarm's information.
	 * @return True if notification was removed.
	 */
	private boolean removeNotification(Notification notification) {
		boolean res = false;
		if (notification instanceof AlarmNotification) {
			AlarmNotification an = (AlarmNotification) notification;
			// The row removed is the one whose Id equals the previous sequence, not this
			// notification's own number.
			long previd = an.getPreviousSequence();
			res = removeNotification(previd, false);
		}
		return res;
	}

	/**
	 * Remove a notification from the cache and the GUI model.
	 * 
	 * @param id The ID of the alarm to remove.
	 * @param checkCount If true, we will do additional checks before we remove
	 *            the alarm.
	 * @return True if the alarm was removed.
	 */
	private synchronized boolean removeNotification(long id, boolean checkCount) {
		boolean res = false;
		
		// Counted before removal, so "NORMAL" fires when the cache was at or above the limit
		// before this call.
		int count = model.getRowCount();
		
		//First remove alarm from cache
		int idx = model.getRowIndex("Id", "" + id);
	
		if (idx > -1) {
			model.removeRow(idx);
			res = true;
		}
		
		//Remove alarm from GUI model
		idx = filterModel.getRowIndex("Id", "" + id);
		if (idx > -1) {
			filterModel.removeRow(idx);
		}
		//OK, fire a notification first so the status bar will pick it up straight away
		firePropertyChange("ALARMSTATUS", null, null);
		if (checkCount && count >= maxAlarms) {
			firePropertyChange("NORMAL", null, new Integer(count));
		}

		return res;
	}
	
	/**
	 * Update a notification.
	 * 
	 * @param notification The new alarm's information.
	 */
	private void updateNotification(Notification notification) {
		if (notification instanceof AlarmNotification) {
			AlarmNotification an = (AlarmNotification) notification;
			long previd = an.getPreviousSequence();
			// An update is a remove of the previous row followed by an add. The add happens even
			// when no previous row was found, and non-alarm notifications are only added.
			if (!removeNotification(previd, false)) {
				
			}
		}
		
		addNotification(notification);
	}

	/**
	 * Set the operating mode and handle the buffer.
	 * 
	 * @param mode The operating mode.
	 */
	public void setMode(int mode) {
		// Entering getting-active discards held notifications. Returning to normal moves them onto
		// the buffer and wakes the thread. A null bufferLock means buffering was never enabled.
		if (mode == MODE_GETTING_ACTIVE) {
			if (bufferLock != null) {
				synchronized (bufferLock) {
					holdBuffer.clear();
					this.mode = mode;
				}
			} else {
				holdBuffer.clear();
			}
		} else if (mode == MODE_NORMAL && bufferLock != null) {
			synchronized (bufferLock) {
				this.mode = mode;
				this.buffer.addAll(holdBuffer);
				holdBuffer.clear();
				this.bufferLock.notify();
			}
		}
		
		this.mode = mode;
	} 
	
	/**
	 * Remove all alarms.
	 */
	public void removeAllAlarms() {
		if (useBuffer) {
			synchronized (bufferLock) { 
				holdBuffer.clear();
				buffer.clear();
				// Stops the thread's current batch so already-swapped notifications are not
				// re-added after the models are emptied.
				bufferThread.clear();
				synchronized (this) {
					model.removeAll();
					filterModel.removeAll();
				}
			} 
		} else {
			synchronized (this) {
				model.removeAll();
				filterModel.removeAll();
			}
		}
		
		//OK, fire a notification first so the status bar will pick it up straight away
		firePropertyChange("ALARMSTATUS", null, null);
	}
	
	/**
	 * Get number of alarms.
	 * @return A number.
	 */
	public synchronized int getTotalCount() {
		return model.getRowCount();
	}
	
	/**
	 * Get number of acked alarms.
	 * @return A number.
	 */
	public synchronized int getAckedCount() {
		int ackCnt = 0;
		
		int col = model.getColumnIndex("Acked");
		if (col != -1) {
			int cnt = model.getRowCount();
			for (int i = 0; i < cnt; i++) {
				Object o = model.getValueAt(i, col);
				// Only Boolean true counts. A missing "Acked" column gives 0.
				if (o instanceof Boolean && ((Boolean)o).booleanValue()) {
					ackCnt++;
				}
			}
		}
		
		return ackCnt;
	}

	/**
	 * Get number of filtered alarms.
	 * @return A number.
	 */
	public int getFilterCount() {
		return filterModel.getRowCount();
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Support is created on the first listener. Until then, events are dropped.
		if (changeSupport == null) {
			return;
		}
		try { 
			changeSupport.firePropertyChange(propertyName, oldValue, newValue); 
		}  catch (Exception ex) { 
			// Listener exceptions are printed and swallowed so they cannot abort a model update.
			ex.printStackTrace(); 
		} 
	}
	
	/**
	 * Add a listener.
	 * @param listener The listener.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener); 
	}

	/**
	 * Remove a listener
	 * @param listener The listener.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(listener); 
	}
	
	/**
	 * This method handles the adding of alarm information to the GUI model
	 * according to the filter that has been set on this container.
	 * 
	 * @param notification The alarm information.
	 * @return True if alarm was added to the model.
	 */
	private boolean filterAlarm(Notification notification) {
		boolean addIt = true;
		if (filter != null) {
			if (!filter.match(notification)) {
				addIt = false;
			}
		}
		
		if (addIt) {
			filterModel.add(notification);
		}
		
		return addIt;
	}
	
	/**
	 * Filters the cached alarms into the views alarm model used to display
	 * the alarms.
	 */
	public synchronized void filterModel() {
		TimerDebug.start("AlarmFilter");
		// Rebuilds the view from the whole cache, in cache order, against the current filter.
		filterModel.removeAll();
		int cnt = model.getRowCount();
		for (int i = 0; i < cnt; i++) {
			Notification notification = (Notification) model.getRow(i);
			filterAlarm(notification);
		}
		TimerDebug.stop("AlarmFilter");
		
		//OK, fire a notification first so the status bar will pick it up straight away
		firePropertyChange("ALARMSTATUS", null, null);
	}
	
	/**
	 * Set the filter used on these alarms.
	 * 
	 * @param filter A filter repesentation.
	 */
	public void setFilter(NotificationFilter filter) {
		// A null filter shows every cached alarm. Setting it refilters at once.
		this.filter= filter;
		filterModel();
	}
	
	/**
	 * Utility to iterate through the cached alarms and find the lowest
	 * value of the given field.
	 * @param id Name of the field.
	 * @return The lowest value or -1.
	 */
	public synchronized long findLowestValue(String id) {
		long min = -1;
		int cnt = model.getRowCount();
		for (int i = 0; i < cnt; i++) {
			Map alarmData = model.getRow(i);
			Object o = alarmData.get(id);
			// -1 stands for both an empty cache and a row without a numeric value. A non-numeric
			// String throws NumberFormatException to the caller.
			long v = -1;
			if (o instanceof Long) {
				v = ((Long)o).longValue();
			} else if (o instanceof Integer) {
				v = ((Integer)o).longValue();
			} else if (o instanceof String) {
				v = Long.parseLong((String) o);
			}
			
			if (min == -1 || v < min) {
				min = v;
			}
		}
		
		return min;
	}
	

	/**
	 * Utility to iterate through the cached alarms and find the one
	 * with the highest id.
	 * @param ignore Id to skip.
	 * @return The alarm's data or null.
	 */
	public synchronized Map findWithHighestId(long ignore) {
		long max = -1;
		Map minMap = null;
		int cnt = model.getRowCount();
		for (int i = 0; i < cnt; i++) {
			Map alarmData = model.getRow(i);
			Object o = alarmData.get("Id");
			long v = -1;
			if (o instanceof Long) {
				v = ((Long)o).longValue();
			} else if (o instanceof Integer) {
				v = ((Integer)o).longValue();
			} else if (o instanceof String) {
				v = Long.parseLong((String) o);
			}
			
			if (max == -1 || v > max) {
				// The ignored Id never becomes the result, so a cache holding only that Id returns
				// null.
				if (v != ignore) {
					max = v;
					minMap = alarmData;
				}
			}
		}
		
		return minMap;
	}
	
	/**
	 * Set max number of alarms to cache.
	 * @param max
	 */
	public void setMaxAlarms(int max) {
		maxAlarms = max;
	}
	
	/**
	 * Check if max number of alarms has been reached.
	 * @return True if max has been reached.
	 */
	public synchronized boolean maxReached() {
		// Uses >=, while the trim in addNotification allows exactly maxAlarms rows, so a full
		// cache reports true.
		return (maxAlarms != UNLIMITED && model.getRowCount() >= maxAlarms);
	}

	/**
	 * Get listener to echo all alarm events to.
	 * @return The listener.
	 */
	public NotificationListener getEchoListener() {
		return echoListener;
	}

	/**
	 * Set a listener to echo alarm events to.
	 * @param listener
	 */
	public void setEchoListener(NotificationListener listener) {
		this.echoListener = listener;
	}
	
	/**
	 * This class waits bufferDelay milliseconds, swaps the buffer
	 * and processes the buffered alarm information.
	 */
	private class BufferThread extends Thread {
		
		/**
		 * clear() sets this and waits until iterating is false, which cuts the current batch
		 * short.
		 */
		private volatile boolean clearing = false;
		
		private volatile boolean iterating = false;
		
		public BufferThread() {
			super("ClientNotificationContainer");
		}
		
		public void clear() {
			clearing = true;
			while (iterating) {
			}
			clearing = false;
		}

		public void run() {
			List<Notification> oldBuffer = null;
			List<Notification> newBuffer = new ArrayList<Notification>(100);

			// Each round waits at least bufferDelay ms, waits for data if the buffer is empty,
			// then swaps lists under the lock. Producers fill a fresh list while the old batch is
			// processed outside the lock.
			while (useBuffer) {
				try {
					synchronized (bufferSleep) {
						bufferSleep.wait(bufferDelay);
					}
					synchronized (bufferLock) {
						// Rechecked after waking because disabling also notifies both locks.
						if (useBuffer) {
							if (buffer.size() == 0) {
								bufferLock.wait();
							}
							
							oldBuffer = buffer;
							buffer = newBuffer;
						}
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			
				if (useBuffer) {
					if (log.isDebugEnabled()) {
						log.debug("Processing alarm buffer with " + oldBuffer.size() + " alarms");
					}
					
					Iterator<Notification> iter = oldBuffer.iterator();
					iterating = true;
					
					while (iter.hasNext() && !clearing) {
						Notification n = iter.next();
						processNotification(n);
					}
					
					iterating = false;
				}
				
				// The processed list becomes the next empty buffer, so only two lists ever
				// alternate.
				newBuffer = oldBuffer;
				newBuffer.clear();
			}
		}
	}

	/**
	 * Special table model to create unique constraint.
	 */
	private static class AxxNotificationTableModel extends AxxTableModel {

		private static final long serialVersionUID = 1415383002693623263L;

		private Set<Object> uniqueIds = new HashSet<Object>();

		public AxxNotificationTableModel() {
		}
		
		/**
		 * Instance ids are recorded only for AlarmNotification rows. A null id is stored, but
		 * containsUniqueId treats it as absent.
		 */
		public int add(Map row) {
			if (row instanceof AlarmNotification) {
				Object uid = ((AlarmNotification)row).getNotificationInstanceId();
				uniqueIds.add(uid);
			}
			
			return super.add(row);
		}
		
		public void removeRow(int row) {
			// -1 is passed on to the superclass without touching the id set.
			if (row != -1) {
				Map rowData = super.getRow(row);
				if (rowData instanceof AlarmNotification) {
					Object uid = ((AlarmNotification)rowData).getNotificationInstanceId();
					uniqueIds.remove(uid);
				}
			}
			
			super.removeRow(row);
		}
		
		public void removeAll() {
			uniqueIds.clear();
			super.removeAll();
		}

		public boolean containsUniqueId(Notification notification) {
			if (notification instanceof AlarmNotification) {
				Object uid = notification.getNotificationInstanceId();
				return uid != null && uniqueIds.contains(uid);
			}
			return false;
		}

	}
	
	public void cleanUp() {
		// Blocks until the buffer thread ends. The delay is ignored when disabling.
		setUseBuffer(false, 1000);
		changeSupport = null;
	}
}
