/*
 * Serves an HTML inventory page over HTTP through a NanoHTTPD server started when the managed
 * object is created. A GET request without a moid parameter gets a table of discovery entries
 * queried from the management server, followed by a table of equipment roots. For each equipment
 * root, a worker thread fills a per-root map with IP, label, product name and module list.
 * Meanwhile the request thread waits up to five seconds per map to read them. Module lists are
 * cached in per-root text files and rebuilt from slots once a file is older than thirty minutes.
 */
package no.dravivio.gw.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.tech.TechLookup;
import no.dravivio.im.tech.shelf.EquipmentRootMBean;
import no.dravivio.im.tech.shelf.SlotMBean;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

/**
 * This is a managed object adaptor that will allow the internal Inventory of the NMS to be queried over HTTP.
 *
 */
public class HttpInventoryGw extends DefaultDynamicMBean {
	
	/**
	 * Assigned in onCreate; stays null when the constructor throws IOException.
	 */
	private InventoryDeamon inventoryDeamon;
	private static Logger log = Logger.getLogger();
	
	public HttpInventoryGw(MBeanInfo mbi) {
		super(mbi);
	}

	//Initialization of the adaptor
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Create a ServerSocket to listen for connections
			int listenPort = 8100;
			// Constructing the daemon binds the fixed port 8100; an IOException is only logged,
			// and the adaptor then runs without a server.
			this.inventoryDeamon =  new InventoryDeamon(listenPort);
			inventoryDeamon.myFileDir = new File("../res/httpgw/");
			log.info("Started http inventory gw on port " + listenPort);
		} catch (IOException e) {
			log.warn("Failed starting inventory gw", e);
		}
	}

	class InventoryDeamon extends NanoHTTPD {
		public InventoryDeamon(int port) throws IOException {
			super(port);
		}
		
	    /**
	     * Answers GET requests with an HTML inventory overview; other
	     * methods get a 404 status.
	     */
	    @Override
	    public NanoHTTPD.Response serve( String uri, String method, Properties header, Properties parms )
	    {
	    	String mimeType = "text/html";
	    	StringBuffer data = new StringBuffer();
	    	String status;

	    	ManagementServer ms = getContext().getManagementServer();

	    	// Any method other than GET gets a 404 with an empty body.
	    	if (!"GET".equals(method))
	    		status = "404 Not Found";
	    	else
	    	{
	    		data.append("<html><body>");
	    		
	    		// The label links in the equipment table point back here with a moid parameter;
	    		// such requests skip both tables.
	    		if (parms.containsKey("moid")) {
	    			MOID.createMOID(uri);
	    		} else {
	    			writeDiscoveryInfo(data, ms);
	    			writeNeInfo(data, ms);
	    		}
	    		
	    		data.append("</body></html>");
	    		
	    		status = "200 OK";
	    	}

	    	return new NanoHTTPD.Response(status, mimeType, data.toString());
	    }

	    private void writeNeInfo(StringBuffer data, ManagementServer ms) {
	    	data.append("<table border=1 valign=top>");
			EquipmentRootMBean[] nes = TechLookup.getEquipmentRoots();
			data.append("<tr><th>Label</th><th>IP address</th><th>Product name(s)</th><th>Equipment type</th><th>Inventory</th></tr>");
			
			// Every inner map is inserted before its thread starts, and workers never touch this
			// outer map, so reading it later needs no lock.
			final Map<MOID, Map> moduleInfos = new HashMap<MOID, Map>();
			
			// Fetch the attributes of each equipment root in its own thread
			for (int i = 0; i < nes.length; i++) {
				final EquipmentRootMBean eqroot = nes[i];
				// Filled by one worker and read by the request thread, both under this map's own
				// monitor; an empty map means the worker has not finished.
				final Map atts = new HashMap();
				moduleInfos.put(eqroot.getId(), atts); 
				// One thread per root per request, so slow module lookups overlap instead of
				// adding up.
				Thread t = new Thread(new Runnable() {
					public void run() {
						String moduleInfo = getModules(eqroot);
						String ip = eqroot.getCurrentIP();
						String label = eqroot.getLabel();
						String prodName = eqroot.getProdName();
						// All four keys are put under one lock, so the reader sees none or all of
						// them; notifyAll wakes a request thread already waiting.
						synchronized(atts) {
							atts.put("ip", ip);
							atts.put("modules", moduleInfo);
							atts.put("label", label);
							atts.put("prodname", prodName);
							atts.notifyAll();
						}
					}
				}, "HttpInventory for " + eqroot.getId());
				t.start();
			}
			
			for (int i = 0; i < nes.length; i++) {
				EquipmentRootMBean eq = nes[i];
				data.append("<tr>");
				String netype = ms.getEquipmentType(eq.getId().getResourceId());
				Map neAtts = moduleInfos.get(eq.getId());
				String ip, moduleInfo, label, prodName;
				// Testing isEmpty inside the lock means a notify cannot slip in between the test
				// and the wait.
				synchronized (neAtts) {
					if (neAtts.isEmpty()) {
						try {
							// Waits once, for at most five seconds; roots are waited on in turn
							// while their workers run in parallel, so N slow roots cost up to N ×
							// 5 seconds.
							neAtts.wait(5000L);
						} catch (InterruptedException e) {
							log.warn(e.getMessage(), e);
						}
					}
					ip = (String) neAtts.get("ip");
					moduleInfo = (String) neAtts.get("modules");
					label = (String) neAtts.get("label");
					prodName = (String) neAtts.get("prodname");
				}
				// After a timeout all four values are null; only the module text gets a message,
				// while escapeHtml renders the others as "null".
				if (moduleInfo == null) moduleInfo = "Module info retrieval timed out";
				// moduleInfo is appended unescaped below because it already holds br tags and
				// escaped module names.
				label = "<a href=\"/?moid=" + escapeHtml(eq.getId()) + "\">" + escapeHtml(label) + "</a>";
				data.append("<td>").append(label).append("</td>");
				data.append("<td>").append(escapeHtml(ip)).append("</td>");
				data.append("<td>").append(escapeHtml(prodName)).append("</td>");
				data.append("<td>").append(escapeHtml(netype)).append("</td>");
				data.append("<td>").append(moduleInfo).append("</td>");
				data.append("</tr>");
			}	
			data.append("</table>");
		}

		private void writeDiscoveryInfo(StringBuffer data, ManagementServer ms) {
			data.append("<h1>").append("Inventory overview").append("</h1>");
			MOID discEntryFilter = new MOID("no.dravivio.im.discovery.DiscoveryEntry", null, new RID("DBResource"));
			MOIDList disclist = ms.queryMBeans(discEntryFilter);
			data.append("<table border=1>");
			data.append("<tr><th>Network scanned</th><th>Scan interval</th><th>Last run</th><th>Last scan status</th></tr>");
			for (Iterator iter = disclist.iterator(); iter.hasNext();) {
				data.append("<tr>");
				MOID discMoid = (MOID) iter.next();
				
				// A failing attribute fetch is logged and leaves an empty row, so one bad entry
				// does not stop the page.
				try {
					AttributeList discAtts = ms.getAttributes(discMoid, null);
					Object network = discAtts.getValue("Network");
					Object lastEx = discAtts.getValue("LastExecutionTime");
					Object scanInt = discAtts.getValue("ScanInterval");
					Object scanRes = discAtts.getValue("Status");
					data.append("<td>").append(escapeHtml(network)).append("</td>");
					data.append("<td>").append(escapeHtml(scanInt)).append("</td>");
					data.append("<td>").append(escapeHtml(lastEx)).append("</td>");
					data.append("<td>").append(escapeHtml(scanRes)).append("</td>");
				} catch (Exception e) {
					log.warn("Failed fetching attributes of discovery entry " + discMoid, e);
				}
				data.append("</tr>");
			}
			data.append("</table>");
			
			data.append("<br/><br/>");
		}

		/**
		 * Returns one root's module list as an HTML fragment, from the cache file if fresh,
		 * otherwise rebuilt from its slots and written back.
		 */
		private String getModules(EquipmentRootMBean eqroot) {
			MOID eqrootId = eqroot.getId();
			File f = new File("../res/http/", "modules_" + eqrootId.getResourceId() + ".txt");
			boolean doGet = true;
			if (f.exists()) {
				// check timestamp, if older than 30 mins
				doGet = (System.currentTimeMillis() - f.lastModified() > 30 * 60 * 1000L);
			} else {
				doGet = true;
			}
			StringBuffer modules = new StringBuffer();

			if (!doGet) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(f));
					// Only the first line is read; the cached text has no line breaks, since slots
					// are joined with br tags.
					String line = br.readLine();
					modules.append(line);
				} catch (IOException e) {
					// A read failure falls back to a fresh lookup; nothing was appended, because
					// append runs only after readLine succeeds.
					doGet = true;
				} finally {
					if (br != null) 
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
			if (doGet) {
				// For example, two slots give "slot 1 - X<br/>slot 2 - Y", with no trailing br.
				SlotMBean[] slots = TechLookup.getSlots(eqrootId);
				
				if (slots.length == 0) {
					modules.append("No slots found");
				} else {
					for (int i = 0; i < slots.length; i++) {
						SlotMBean slot = slots[i];
						modules.append("slot " + slot.getSlotNumber());
						AxxEnum instMod = slot.getInstalledModule();
						modules.append(" - " + escapeHtml(instMod));
						if (!(i+1 == slots.length)) modules.append("<br/>");
					}
				}
				FileWriter fw = null;
				try {
					// Overwrites the cache and refreshes its timestamp; write errors are ignored
					// and the built text is still returned.
					fw = new FileWriter(f);
					fw.write(modules.toString());
				} catch (IOException ioe) {
				} finally {
					try {
						fw.close();
					} catch (Exception e) {}
				}
			}
			return modules.toString();
		}

		/**
		 * String.valueOf turns null into "null"; the five characters special in HTML text and
		 * quoted attributes become entities, so a<b becomes a&lt;b.
		 */
		private String escapeHtml(Object value) {
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
				}
			}
			return sb.toString();
		}

		
	}


}
