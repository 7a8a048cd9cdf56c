/*
 * Builds the list of state listeners declared in the ".statelisteners.xml" files found under the
 * client config root, and applies them to GUIMOIDs. The private constructor reads each file's
 * "listeners" entries and creates one GUIMOIDStateListener per source MOID; getInstance creates
 * the shared instance on first use. refresh and lazyRefresh select the listeners whose MOID
 * pattern matches the given object and call each of them in list order. cleanUp releases the
 * listeners and drops the shared instance, so the next getInstance rebuilds it from the files.
 */
package no.dravivio.client.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.client.gui.Client;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.RID;

public class StateListenerManager implements ICleanUp {
    /**
     * Shared instance, created lazily by create and cleared by cleanUp.
     */
    private static StateListenerManager instance;
    private static Logger log = Logger.getLogger(StateListenerManager.class);

    /**
     * Listeners in file and entry order; refresh applies them in this order.
     */
    private ArrayList<GUIMOIDStateListener> listeners = new ArrayList<GUIMOIDStateListener>();
    private static final String file_extension = ".statelisteners.xml";

    private StateListenerManager() {
        // Keys of listeners already built, used only to warn about duplicates.
        Map<String, String> checkMap = new HashMap<String, String>();
        File[] allfiles = ResourceRepository.getInstance().listFiles(new File(Client.configRoot),
                new StateListenersFileFilter(), true);
        for (int f = 0; f < allfiles.length; f++) {
            File cFile = allfiles[f];
            if (ResourceRepository.getInstance().exists(cFile)) {
                Env config = new Env(cFile.getPath(), false);
                ArrayList<Env> list = config.getList("listeners");
                if (list != null) {
                    Iterator<Env> i = list.iterator();
                    while (i.hasNext()) {
                        // Defaults to the "label" type
                        int type = 10;
                        Env lcfg = i.next();
                        String typeStr = lcfg.getString("type");
                        if (typeStr != null) {
                            // The position in this table is the type code: "top_left" is 0 through
                            // "center" at 5, "label" is 10 and "icon" is 11. The null slots 6 to 9
                            // never match, and an unknown name keeps the default 10.
                            String types[] = new String[]{"top_left", "top_right", "bottom_left", "bottom_right", "bottom", "center", null, null, null, null, "label", "icon"};
                            for (int j = 0; j < types.length; j++) {
                                if (typeStr.equals(types[j])) {
                                    type = j;
                                    break;
                                }
                            }
                        }
                        String att = lcfg.getString("attribute");
                        String labelLayout = lcfg.getString("label");
                        boolean ref = lcfg.getBoolean("refresh", true);
                        // A "moids" list gives several source MOIDs; without it, the single
                        // moid.class, moid.oid and moid.rid values form one source. Any of these
                        // values may be null, which findMatchingListeners treats as matching
                        // anything.
                        List<Env> multiMoids = lcfg.getList("moids");
                        String cls = lcfg.getString("moid.class");
                        String oid = lcfg.getString("moid.oid");
                        String ridStr = lcfg.getString("moid.rid");
                        Env mapping = lcfg.getEnv("mapping");
                        Env tooltip = lcfg.getEnv("tooltip");
                        Env condition = lcfg.getEnv("condition");
                        RID rid = ridStr == null ? null : new RID(ridStr);
                        MOID[] listener_src = null;
                        if (multiMoids == null) {
                            listener_src = new MOID[1];
                            listener_src[0] = new MOID(cls, oid, rid);
                        } else {
                            List<MOID> holder = new ArrayList<MOID>();
                            Iterator<Env> iterator = multiMoids.iterator();
                            while (iterator.hasNext()) {
                                Env next_moid = iterator.next();
                                String next_cls = next_moid.getString("moid.class");
                                String next_oid = next_moid.getString("moid.oid");
                                String next_ridStr = next_moid.getString("moid.rid");
                                RID next_rid = next_ridStr == null ? null : new RID(
                                        next_ridStr);
                                holder.add(new MOID(next_cls, next_oid, next_rid));
                            }
                            listener_src = new MOID[holder.size()];
                            listener_src = holder.toArray(listener_src);
                        }
                        if (listener_src != null) {
                            for (int j = 0; j < listener_src.length; j++) {
                                // Each source MOID gets its own listener, and all of them share
                                // the same attribute, type, mapping, tooltip, label layout,
                                // refresh flag and condition.
                                GUIMOIDStateListener l = new GUIMOIDStateListener(att, listener_src[j], type, mapping, tooltip, labelLayout, ref, condition);
                                String key = listener_src[j] + "; TYPE:" + type;
                                // A repeated source MOID with the same type only logs a warning;
                                // the duplicate is still added.
                                if (checkMap.containsKey(key)) {
                                    log.warn("Duplicate listeners : " + key + "?");
                                }
                                checkMap.put(key, "OK");
                                listeners.add(l);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both static methods lock the class. getInstance calls create while already holding that
     * lock, which Java allows because the lock is reentrant.
     */
    public synchronized static void create() {
        if (instance == null) {
            instance = new StateListenerManager();
        }
    }

    public synchronized static StateListenerManager getInstance() {
        if (instance == null) {
            create();
        }
        return instance;
    }

    /**
     * Listeners are cleaned up but the list is not cleared. Since instance is set to null, the
     * next getInstance builds a new manager by reading the files again.
     */
    public void cleanUp() {
        for (int i = 0; i < listeners.size(); i++) {
            GUIMOIDStateListener l = listeners.get(i);
            l.cleanUp();
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * A listener matches when each of its class, oid and rid is null or equal to the object's; the
     * class also matches when the management service reports the object as an instance of it. An
     * error from that check is logged and counts as no match.
     */
    private ArrayList<GUIMOIDStateListener> findMatchingListeners(MOID moid) {
        ArrayList<GUIMOIDStateListener> list = new ArrayList<GUIMOIDStateListener>();
        Iterator<GUIMOIDStateListener> i = listeners.iterator();
        while (i.hasNext()) {
            GUIMOIDStateListener l = i.next();
            MOID m = l.getMOID();
            String cls = m.getClassname();
            if (cls != null) {
                // State listeners exist for specific class - check if specified class
                if (cls.equals(moid.getClassname())) {
                    // Setting cls to null marks the class test as passed, so the test below serves
                    // both the match case and the no-class case.
                    cls = null; // Match found
                } else {
                    try {
                        if (MgtUtil.getInstance().getMgtService().isInstanceOf(moid, cls)) {
                            cls = null; // Match found
                        }
                    } catch (Exception e) {
                        log.warn("Unexpected error when pairing statelisteners", e);
                    }
                }
            }
            if (cls == null) {
                // Class matches or no class is specified in state listener
                OID oid = m.getObjectId();
                if (oid == null || oid.equals(moid.getObjectId())) {
                    // oid matches or no oid is specified in state listener
                    RID rid = m.getResourceId();
                    if (rid == null || rid.equals(moid.getResourceId())) {
                        // rid matches or no rid is specified in state listener
                        list.add(l);      // Apply state listener
                    }
                }
            }
        }
        // Conflict checking runs only when debug logging is enabled.
        if (log.isDebugEnabled()) {
            checkForConflicts(moid, list);
        }
        return list;
    }

    /**
     * The first flag is true only for the first matching listener. The moid is marked refreshed
     * here only if at least one listener matched.
     */
    public void refresh(GUIMOID moid) {
        boolean first = true;
        ArrayList<GUIMOIDStateListener> l = findMatchingListeners(moid);
        Iterator<GUIMOIDStateListener> i = l.iterator();
        while (i.hasNext()) {
            GUIMOIDStateListener listener = i.next();
            listener.refreshState(moid, first);
            moid.setRefreshed(true);
            first = false;
        }
    }

    public void lazyRefresh(GUIMOID moid) {
        if (!moid.isRefreshed()) {
            refresh(moid);
            moid.setRefreshed(true); // Always set refreshed below refresh()
        }                            // so that it won't be forgotten.
    }

    /**
     * Warns when two matching listeners share a listener type, naming the MOID patterns of the
     * first and the later one; lists with one entry or none are not checked.
     */
    private void checkForConflicts(MOID src, ArrayList<GUIMOIDStateListener> list) {
        Map<String, MOID> checkMap = new HashMap<String, MOID>();
        if (list.size() > 1) {
            Iterator<GUIMOIDStateListener> iterator = list.iterator();
            while (iterator.hasNext()) {
                GUIMOIDStateListener sl = iterator.next();
                String id = "" + sl.getListenerType();
                if (checkMap.containsKey(id)) {
                    String conflict = checkMap.get(id) + " - " + sl.getMOID();
                    log.warn("Possible conflict in listners for " + src + " --> " + conflict);
                } else {
                    checkMap.put(id, sl.getMOID());
                }
            }
        }
    }

    static class StateListenersFileFilter implements FileFilter {
        public boolean accept(File file) {
            // Accepts files by name suffix only; ResourceRepository.listFiles decides which
            // directories are visited.
            if (file.getName().endsWith(file_extension)) {
                return true;
            }
            return false;
        }
    }

}
