package no.dravivio.bs.swdl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.db.Storage;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the management server's software download service of the radio-link network
 * elements, over the data of {@link MgtStore}: per network element an object of class
 * {@link #NE_CLASS} (attributes "Features", the download feature mask, and the state of the
 * current download: "Status", "Progress", "Information", "Name" and the times set), its download
 * modules as children of class {@link #MODULE_CLASS} ("Name", "Type") and their entries on the
 * equipment (banks) as children of class {@link #BANK_CLASS} ("Name", "Version", "Type", "Status",
 * "Index"). The repository holds the objects of class {@link #FILE_CLASS} ("Name", "Version",
 * "ModuleType") and the files of the server's software storage (data view "swdl", folders "NR",
 * "CFG" for configuration modules (type 5) and "SRT" for scripts (type 6)). A started download runs on a thread of its
 * own: it waits for its download time, then reports its progress to the status listeners of the
 * network element (setStatus("REFRESH", SoftwareEntry)), writes the file's name and version into
 * the inactive bank and, with automatic bank switch, makes that bank the active one (a script,
 * module type 6, is kept as an object of class {@link #SCRIPT_CLASS} instead); then it
 * writes the result per radio-link unit (class {@link #AU_CLASS}) into the table "AuResult" of the
 * current download object ({@link #CURRENT_CLASS}, id "765").
 */
public class AuSWDownload implements AuSWDownloadMBean {

	/** Class of the download state object of a network element. */
	public static final String NE_CLASS = "no.dravivio.bs.swdl.NeDownload";
	/** Class of a download module. */
	public static final String MODULE_CLASS = "no.dravivio.bs.swdl.DownloadModule";
	/** Class of an entry on the equipment. */
	public static final String BANK_CLASS = "no.dravivio.bs.swdl.Bank";
	/** Class of a repository file. */
	public static final String FILE_CLASS = "no.dravivio.bs.swdl.RepositoryFile";
	/** Class of a script downloaded to a network element (below its download state object). */
	public static final String SCRIPT_CLASS = "no.dravivio.bs.swdl.Script";
	/** Class of the radio-link units of a network element. */
	public static final String AU_CLASS = "no.dravivio.im.vines.au.AU";
	/** Class of the current download object (id "765") whose table "AuResult" holds the result per unit. */
	public static final String CURRENT_CLASS = "no.dravivio.im.vines.AuCurrentDownload";
	/** Class of the rows of the "AuResult" table. */
	public static final String RESULT_CLASS = "no.dravivio.im.vines.AuResultEntry";
	/** Class of the file transfer service object. */
	public static final String FTS_CLASS = "no.dravivio.standin.swdl.FileTransferServiceStandIn";

	/** Equipment download status codes reported: idle, failed, downloading, success, initiating, awaiting download. */
	public static final int IDLE = 0, FAILED = 2, DOWNLOADING = 3, SUCCESS = 7, AWAITING = 10, INITIATING = 17;

	private static final int FILE = 11;
	private static final int SCRIPT = 6;
	private static final long STEP = 150;

	private static final Map<IStatusFeedback, MOID> listeners = new HashMap<IStatusFeedback, MOID>();

	/** The object store. */
	protected final MgtStore store;

	/**
	 * @param store the object store
	 * @param moid this service
	 */
	public AuSWDownload(MgtStore store, MOID moid) {
		this.store = store;
	}

	/** {@inheritDoc} */
	public void addStatusListener(MOID ne, IStatusFeedback listener) {
		synchronized (listeners) {
			listeners.put(listener, ne);
		}
	}

	/** {@inheritDoc} */
	public void removeStatusListener(IStatusFeedback listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** {@inheritDoc} */
	public Date getNeTime(MOID ne) {
		state(ne);
		return new Date();
	}

	/** {@inheritDoc} */
	public List getDownloadModuleIds(MOID ne) {
		MgtStore.Mo state = stateOrNull(ne);
		if (state == null) {
			return null;
		}
		List<DownloadModuleId> list = new ArrayList<DownloadModuleId>();
		synchronized (store) {
			for (MOID m : store.children(state.id)) {
				if (MODULE_CLASS.equals(m.getClassname())) {
					Map<String, Object> a = store.get(m).attributes;
					list.add(new DownloadModuleId(ne, (String) a.get("Name"), ((Integer) a.get("Type")).intValue(), false));
				}
			}
		}
		return list;
	}

	/** {@inheritDoc} */
	public int getDownloadFeatures(MOID ne) {
		return ((Integer) state(ne).attributes.get("Features")).intValue();
	}

	/** {@inheritDoc} */
	public int getFileTransferServiceType(MOID ne) {
		return 0;
	}

	/** {@inheritDoc} */
	public SoftwareEntry getNeStatusInfo(MOID ne) {
		MgtStore.Mo state = state(ne);
		SoftwareEntry e = new SoftwareEntry();
		synchronized (store) {
			e.setType(FILE);
			for (String key : new String[] {"Name", "Version", "Status", "Progress", "Information"}) {
				e.put(key, state.attributes.get(key));
			}
		}
		return e;
	}

	/** {@inheritDoc} */
	public List getSoftwareEntries(DownloadModuleId module, int source) {
		List<SoftwareEntry> list = new ArrayList<SoftwareEntry>();
		synchronized (store) {
			if (source == 0) {
				for (MOID b : store.children(module(module).id)) {
					list.add(entry(store.get(b).attributes));
				}
				return list;
			}
			for (MOID f : store.query(new MOID(FILE_CLASS, null, (RID) null))) {
				Map<String, Object> a = store.get(f).attributes;
				if (Integer.valueOf(module.getType()).equals(a.get("ModuleType"))) {
					SoftwareEntry e = entry(a);
					e.setType(FILE);
					e.setLocation("server");
					list.add(e);
				}
			}
		}
		File[] files = new File(Storage.ROOT, "swdl/" + folder(module.getType())).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			SoftwareEntry e = new SoftwareEntry();
			e.setType(FILE);
			e.setName(files[i].getName());
			e.setVersion("");
			e.setDate(new Date(files[i].lastModified()));
			e.setLocation("swdl");
			list.add(e);
		}
		return list;
	}

	/**
	 * @param moduleType a module type
	 * @return its folder in the software storage: "CFG" for configuration (5), "SRT" for scripts (6), else "NR"
	 */
	public static String folder(int moduleType) {
		return moduleType == 5 ? "CFG" : moduleType == SCRIPT ? "SRT" : "NR";
	}

	/** {@inheritDoc} */
	public MOID getFileTransferService(MOID ne) {
		List<MOID> l = store.query(new MOID(FTS_CLASS, null, (RID) null));
		return l.isEmpty() ? null : l.get(0);
	}

	/** {@inheritDoc} */
	public DownloadDataSet initDownload(DownloadModuleId module, SoftwareEntry entry) {
		module(module);
		int features = getDownloadFeatures(module.getNe());
		DownloadDataSet ds = new DownloadDataSet();
		ds.put("DownloadModuleId", module);
		ds.put("SoftwareEntry", entry);
		ds.put("Restart", new Date());
		if ((features & 0x100) > 0) {
			ds.put("DownloadTime", new Date());
		}
		if ((features & 0x200) > 0) {
			ds.put("ActivationTime", new Date());
		}
		if ((features & 0x10000) > 0) {
			ds.put("NrCommitTime", Integer.valueOf(60));
		}
		if (module.getType() != 5) {
			ds.put("AutoSwitchBank", Boolean.TRUE);
		}
		HashMap<MOID, AttributeList> units = new HashMap<MOID, AttributeList>();
		synchronized (store) {
			for (MOID au : store.query(new MOID(AU_CLASS, null, module.getNe().getResourceId()))) {
				AttributeList row = new AttributeList();
				row.add("AuIndex", au);
				row.add("TrafficInterruption", Boolean.valueOf(interrupts(au)));
				units.put(au, row);
			}
		}
		if (!units.isEmpty()) {
			ds.put("AuResult", units);
		}
		report(module.getNe(), INITIATING, 0, "Download of " + entry.getName() + " prepared", entry);
		return ds;
	}

	/** {@inheritDoc} */
	public void cancelDownload(DownloadModuleId module, SoftwareEntry entry) {
		report(module.getNe(), IDLE, 0, "Download of " + entry.getName() + " cancelled", entry);
	}

	/** {@inheritDoc} */
	public void startDownload(DownloadModuleId module, SoftwareEntry entry, Date restartTime, boolean switchBank) {
		DownloadDataSet ds = new DownloadDataSet();
		ds.put("DownloadModuleId", module);
		ds.put("SoftwareEntry", entry);
		ds.put("Restart", restartTime);
		ds.put("AutoSwitchBank", Boolean.valueOf(switchBank));
		startDownload(ds);
	}

	/**
	 * Starts a download of a repository file.
	 * @param dataset the download parameters
	 * @return false when a download of the network element is running or the file is unknown
	 */
	public boolean startDownload(final DownloadDataSet dataset) {
		final DownloadModuleId module = (DownloadModuleId) dataset.get("DownloadModuleId");
		final SoftwareEntry entry = (SoftwareEntry) dataset.get("SoftwareEntry");
		final MgtStore.Mo state = state(module.getNe());
		synchronized (store) {
			int status = ((Integer) state.attributes.get("Status")).intValue();
			if (status == DOWNLOADING || status == AWAITING || entry == null || !inRepository(module, entry)) {
				return false;
			}
			for (String key : new String[] {"Restart", "DownloadTime", "ActivationTime", "NrCommitTime", "AutoSwitchBank"}) {
				state.attributes.put(key, dataset.get(key));
			}
		}
		report(module.getNe(), AWAITING, 0, "Awaiting download of " + entry.getName(), entry);
		Thread t = new Thread("Stand-in download " + module.getNe().getResourceId()) {
			public void run() {
				download(state, module, entry);
			}
		};
		t.setDaemon(true);
		t.start();
		return true;
	}

	private void download(MgtStore.Mo state, DownloadModuleId module, SoftwareEntry entry) {
		try {
			while (true) {
				Object at;
				synchronized (store) {
					if (((Integer) state.attributes.get("Status")).intValue() != AWAITING) {
						return;
					}
					at = state.attributes.get("DownloadTime");
				}
				if (!(at instanceof Date) || !((Date) at).after(new Date())) {
					break;
				}
				Thread.sleep(STEP);
			}
			for (int p = 0; p <= 100; p += 20) {
				report(module.getNe(), DOWNLOADING, p, "Downloading " + entry.getName() + ": " + p + "%", entry);
				Thread.sleep(STEP);
			}
		} catch (InterruptedException e) {
			return;
		}
		if (module.getType() == SCRIPT) {
			synchronized (store) {
				MOID script = new MOID(SCRIPT_CLASS, entry.getName(), module.getNe().getResourceId());
				store.remove(script);
				MgtStore.Mo mo = store.add(script, state.id);
				mo.attributes.put("Name", entry.getName());
				mo.attributes.put("Version", entry.getVersion());
			}
			report(module.getNe(), SUCCESS, 100, "Download of " + entry.getName() + " finished", entry);
			return;
		}
		boolean switchBank = Boolean.TRUE.equals(state.attributes.get("AutoSwitchBank"));
		List<SoftwareEntry> changed = new ArrayList<SoftwareEntry>();
		synchronized (store) {
			List<MOID> banks = store.children(module(module).id);
			MgtStore.Mo target = null;
			for (MOID b : banks) {
				if (target == null || ((Integer) store.get(b).attributes.get("Status")).intValue() == 0) {
					target = store.get(b);
				}
			}
			if (target != null) {
				target.attributes.put("Name", entry.getName());
				target.attributes.put("Version", entry.getVersion());
				if (switchBank) {
					for (MOID b : banks) {
						store.get(b).attributes.put("Status", Integer.valueOf(store.get(b) == target ? 1 : 0));
					}
				}
				for (MOID b : banks) {
					changed.add(entry(store.get(b).attributes));
				}
			}
		}
		for (SoftwareEntry bank : changed) {
			tell(module.getNe(), bank);
		}
		results(module.getNe(), entry);
		report(module.getNe(), SUCCESS, 100, "Download of " + entry.getName() + " finished", entry);
	}

	/** A unit's traffic is interrupted by a download when it is in service (has an address). */
	private boolean interrupts(MOID au) {
		return !"0.0.0.0".equals(store.get(au).attributes.get("AuIpAddress"));
	}

	/** Writes one row per unit of the network element into the "AuResult" table of the current download. */
	private void results(MOID ne, SoftwareEntry entry) {
		synchronized (store) {
			MgtStore.Mo current = store.get(new MOID(CURRENT_CLASS, "765", ne.getResourceId()));
			if (current == null || !(current.attributes.get("AuResult") instanceof TableRef)) {
				return;
			}
			MOID table = ((TableRef) current.attributes.get("AuResult")).getMoid();
			for (MOID row : store.children(table)) {
				store.remove(row);
			}
			for (MOID au : store.query(new MOID(AU_CLASS, null, ne.getResourceId()))) {
				MgtStore.Mo row = store.add(new MOID(RESULT_CLASS, "AuResult:" + au.getObjectId(), ne.getResourceId()), table);
				row.attributes.put("AuIndex", au);
				row.attributes.put("TrafficInterruption", Boolean.valueOf(interrupts(au)));
				row.attributes.put("Result", "Upgraded to " + entry.getName() + " " + entry.getVersion());
			}
		}
	}

	private boolean inRepository(DownloadModuleId module, SoftwareEntry entry) {
		for (Object o : getSoftwareEntries(module, 1)) {
			if (String.valueOf(entry.getName()).equals(((SoftwareEntry) o).getName())) {
				return true;
			}
		}
		return false;
	}

	/** {@inheritDoc} */
	public void startUpload(DownloadModuleId module, SoftwareEntry entry, DownloadDataSet dataset) {
		String name = (String) dataset.get("Filename");
		if (name == null || name.length() == 0) {
			throw new OperationException("No file name for the upload");
		}
		synchronized (store) {
			MgtStore.Mo f = store.add(new MOID(FILE_CLASS, name, new RID("DBResource")), null);
			f.attributes.put("Name", name);
			f.attributes.put("Version", entry.getVersion());
			f.attributes.put("ModuleType", Integer.valueOf(module.getType()));
		}
		report(module.getNe(), SUCCESS, 100, "Upload of " + entry.getName() + " to " + name + " finished", entry);
	}

	/** {@inheritDoc} */
	public boolean restart(DownloadModuleId module) {
		synchronized (store) {
			module(module).attributes.put("LastRestart", new Date());
		}
		report(module.getNe(), IDLE, 0, "Module " + module.getName() + " restarted", null);
		return true;
	}

	/**
	 * Runs the commands of the "Command" mask: 0x40 makes the dataset's entry the active bank,
	 * 0x100, 0x200 and 0x10000 set the download, activation and commit time of the download.
	 * @param dataset the command and its values
	 */
	public void invoke(DownloadDataSet dataset) {
		DownloadModuleId module = (DownloadModuleId) dataset.get("DownloadModuleId");
		int command = ((Integer) dataset.get("Command")).intValue();
		MgtStore.Mo state = state(module.getNe());
		if ((command & 0x40) > 0) {
			switchBank(module, (SoftwareEntry) dataset.get("SoftwareEntry"));
		}
		synchronized (store) {
			if ((command & 0x100) > 0) {
				state.attributes.put("DownloadTime", dataset.get("DownloadTime"));
			}
			if ((command & 0x200) > 0) {
				state.attributes.put("ActivationTime", dataset.get("ActivationTime"));
			}
			if ((command & 0x10000) > 0) {
				state.attributes.put("NrCommitTime", dataset.get("NrCommitTime"));
			}
		}
	}

	private void switchBank(DownloadModuleId module, SoftwareEntry to) {
		List<SoftwareEntry> changed = new ArrayList<SoftwareEntry>();
		synchronized (store) {
			for (MOID b : store.children(module(module).id)) {
				Map<String, Object> a = store.get(b).attributes;
				a.put("Status", Integer.valueOf(a.get("Index").equals(Integer.valueOf(to.getIndex())) ? 1 : 0));
				changed.add(entry(a));
			}
		}
		for (SoftwareEntry bank : changed) {
			tell(module.getNe(), bank);
		}
	}

	private MgtStore.Mo stateOrNull(MOID ne) {
		List<MOID> l = store.query(new MOID(NE_CLASS, null, ne.getResourceId()));
		return l.isEmpty() ? null : store.get(l.get(0));
	}

	private MgtStore.Mo state(MOID ne) {
		MgtStore.Mo state = stateOrNull(ne);
		if (state == null) {
			throw new InstanceNotFoundException("No software download on " + ne);
		}
		return state;
	}

	private MgtStore.Mo module(DownloadModuleId module) {
		MgtStore.Mo mo = store.get(new MOID(MODULE_CLASS, module.getName(), module.getNe().getResourceId()));
		if (mo == null) {
			throw new InstanceNotFoundException("No download module " + module.getName() + " on " + module.getNe());
		}
		return mo;
	}

	private static SoftwareEntry entry(Map<String, Object> atts) {
		SoftwareEntry e = new SoftwareEntry();
		e.putAll(atts);
		return e;
	}

	/** Sets the download state of the network element and tells its listeners. */
	private void report(MOID ne, int status, int progress, String info, SoftwareEntry entry) {
		MgtStore.Mo state = state(ne);
		SoftwareEntry e = new SoftwareEntry();
		synchronized (store) {
			state.attributes.put("Status", Integer.valueOf(status));
			state.attributes.put("Progress", Integer.valueOf(progress));
			state.attributes.put("Information", info);
			if (entry != null) {
				state.attributes.put("Name", entry.getName());
				state.attributes.put("Version", entry.getVersion());
			}
			e.setType(FILE);
			for (String key : new String[] {"Name", "Version", "Status", "Progress", "Information"}) {
				e.put(key, state.attributes.get(key));
			}
		}
		tell(ne, e);
	}

	private static void tell(MOID ne, SoftwareEntry entry) {
		List<IStatusFeedback> to = new ArrayList<IStatusFeedback>();
		synchronized (listeners) {
			for (Map.Entry<IStatusFeedback, MOID> l : listeners.entrySet()) {
				if (ne.getResourceId().equals(l.getValue().getResourceId())) {
					to.add(l.getKey());
				}
			}
		}
		for (IStatusFeedback l : to) {
			l.setStatus("REFRESH", entry);
		}
	}
}
