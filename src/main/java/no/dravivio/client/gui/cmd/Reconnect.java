/*
 * Reconnects the desktop client to the equipment. When a launcher is present, the SNMP trap
 * receiver and trap params entries for this client are deleted from the equipment's managed
 * resource, and the restart is handed to the launcher. If there is no launcher or it fails to
 * start, reconnect restarts in place on a background thread. That thread runs DesktopService
 * shutdown, a reset of the view-only feature cache, a disconnect notification, a short pause,
 * edits to the command-line properties, and then startup. reconnect returns OK once the thread
 * starts, not when startup finishes.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.DesktopConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.ICommand;
import no.dravivio.client.startup.DesktopService;
import no.dravivio.client.util.LauncherUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.OSUtil;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.util.NetworkUtil;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.NotificationHandler;

public class Reconnect extends AxxAction implements ICommand, DesktopConstants {

	private static final long serialVersionUID = 6215659845911895850L;

    /**
     * Prefix of every trap table index. getTrapIdx appends the host and port characters to it as
     * dot-separated decimal codes.
     */
    private static final String MLCRAFT_AS_HEX_IDX = "77.76.67.114.97.102.116.95.";
    
    private static final String TARGET_ADDR_TABLE_ENTRY = "snmpTargetAddrEntry";

    private static final String TARGET_PARAMS_TABLE_ENTRY = "snmpTargetParamsEntry";
    
    public Reconnect() {
		super(
            "Reconnect", "$Desktop.RECONNECT","NewComputer.gif",
            "$Desktop.RECONNECT_DESCR","","$Desktop.RECONNECT_MNEMONIC");
	}

    @Override
	public AxxResult execute(AxxParam param) {
        
        // If a launcher is present, clean up and restart through the launcher
        if(LauncherUtil.getLauncher() != null) {
        	
            // Runs before the launcher restart, and its deletions stay in effect when
            // startLauncher returns false and the in-place reconnect follows.
            snmpTargetCleanup();
            
         	if(LauncherUtil.startLauncher(appContext)) {
                return OK;
            }
         	
        // Otherwise do a normal reconnect
        }

        return reconnect();
	}

	public AxxResult reconnect() {

		ServiceLocator sl = ServiceLocator.getInstance();
		final DesktopService ds = (DesktopService) sl
				.lookup("DesktopService", false);

		if (ds != null) {
			Thread thread = new Thread("Desktop restart") {
				public void run() {

					// First shutdown
					ds.shutdown();

					MBeanContainer container = (MBeanContainer) ServiceLocator
							.getInstance().lookup("MBeanContainer", true);
					container.resetViewOnlyFeatureCache();

                    //Inform listeners that we are disconnected
					NotificationHandler nh = (NotificationHandler) sl
							.lookup("NotificationHandler", false);

					nh.handleNotification((new NeMgtNotification(
                        13, MOID.NULL)),
						"Reconnect");

					// Give others a little time to read the
					// disconnected status
					try {
						// The pause follows the disconnect notification. An interrupt ends it
						// early and is only logged, and the restart goes on.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Logger.getLogger().debug(e);
					}

					// Remove data we don't want
					ApplicationRunner.getCommandLineProperties().remove(
							"launcher");
					// The launcher and PID entries, and the password below, are removed on every
					// platform; only ip and user depend on the OS.
					ApplicationRunner.getCommandLineProperties().remove("PID");

					// On Windows the ip and user are dropped. On Linux they are reset from the Env
					// values equipment.ip and login_user, each only when present.
					if (OSUtil.isWindows()) {
						ApplicationRunner.getCommandLineProperties().remove(
								"ip");
						ApplicationRunner.getCommandLineProperties().remove(
								"user");
					} else if (OSUtil.isLinux()) {
						String loginIp = Env.getInstance().getString(
								"equipment.ip");
						String loginUser = Env.getInstance().getString(
								"login_user");

						if (null != loginIp) {
							ApplicationRunner.getCommandLineProperties()
								.setProperty("ip", loginIp);
						}
						if (null != loginUser) {
							ApplicationRunner.getCommandLineProperties()
									.setProperty("user", loginUser);
						}
					}
					ApplicationRunner.getCommandLineProperties().remove(
							"password");

					// Startup runs on the same thread after all property edits, so it never
					// overlaps them.
					ds.startup();
				}
			};
			thread.start();
			return AxxResult.OK;

		} else {
			return AxxResult.error("$Desktop.RECONNECT_ERROR");
		}
	}
    
    /**
     * Get the Trap Port from the current profile.
     */
    private int getTrapPort() {
    	// Reads the profile value SNMP.trapPort and defaults to 32000 when it is absent. A
    	// non-numeric value makes parseInt throw a NumberFormatException to the caller.
    	final String PROPERTY__SNMP_TRAPPORT = "SNMP.trapPort";
        final String DEFAULT_TRAP_PORT = "32000";
    	return Integer.parseInt(ApplicationRunner.getCurrentProfile().getProperty(
				PROPERTY__SNMP_TRAPPORT, DEFAULT_TRAP_PORT));
    }
    
    /**
     * @param host The local address used for SNMP traffic
     * @return the table index built from host and trap port
     */
    private String getTrapIdx(final String host) {
        // Host and port are joined with an underscore, and each character becomes its decimal char
        // code. Host 1.2 with port 32000 gives 1.2_32000, which is appended as
        // 49.46.50.95.51.50.48.48.48. The joined string always has at least two characters, so the
        // last-element access is in range.
        char[] idxArr = (host + "_" + getTrapPort()).toCharArray();
        
        final StringBuilder idx = new StringBuilder(MLCRAFT_AS_HEX_IDX);
        
        // A dot follows every code but the last, so the index never ends with a dot.
        for(int i = 0; i < idxArr.length-1; i++) {
            idx.append((int) idxArr[i]);
            idx.append(".");    
        }
        idx.append((int) idxArr[idxArr.length-1]);
           
        return idx.toString();
    }
    
    /**
     * Get the RID of the resource we are connected to
     */
    private RID getRID() {
        RID rid = null;
        // Queries MBeans matching the eqroot MOID and takes the resource id of the first match. An
        // empty result or a null first entry gives null.
        MOIDList ne_list = MgtUtil.getInstance().getMgtService().queryMBeans(new MOID(null, "eqroot", null));
        if (!ne_list.isEmpty()) {
        	MOID m = ne_list.get(0);
            rid = (m != null)?m.getResourceId():null;
        }
        return rid;
    }
    
    /**
     * We need to clean after a AppRunner.launcher connection
     */
    private void snmpTargetCleanup() {        
    	// use the resource id of the eqroot MO
        final RID rid = getRID();
        

        // With no RID, or no managed resource for it, nothing is deleted.
        if (rid != null) {
            
            MBeanContainer container = (MBeanContainer) 
            ServiceLocator.getInstance().lookup("MBeanContainer", true);

            final ManagedResource mResource  = container.getMResource(rid);
            
            if (mResource != null) {
                final String host = NetworkUtil.getLocalAddressForSnmpTraffic();
                
                MOID trapReceiverMoid = null; 
                MOID trapParamsMoid = null;
                // Both MOIDs use the same index, so they address the receiver and params entries
                // built for this host and trap port.
                final String trapIdx = getTrapIdx(host);
                trapReceiverMoid = new MOID(
                    "com.ericsson.mlcraft.im.common.trap.TrapReceiverEntry", 
                    TARGET_ADDR_TABLE_ENTRY + ":" + trapIdx, rid);
                trapParamsMoid = new MOID(
                    "com.ericsson.mlcraft.im.common.trap.TrapParamsEntry", 
                    TARGET_PARAMS_TABLE_ENTRY + ":" + trapIdx, rid);
             
                // Both deletes share one try block, so if the first throws, the second is skipped.
                // Any Throwable is swallowed and the reconnect continues.
                try {
                    mResource.delete(trapReceiverMoid);
                    mResource.delete(trapParamsMoid);
                } catch (Throwable e){
                    // ignore real error
                }
    		}
        }
    }
}
