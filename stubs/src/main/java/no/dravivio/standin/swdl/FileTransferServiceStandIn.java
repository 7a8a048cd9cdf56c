package no.dravivio.standin.swdl;

import java.io.File;
import java.util.Map;

import no.dravivio.bs.swdl.AuSWDownload;
import no.dravivio.common.db.Storage;
import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.standin.mgt.MgtStore;

/**
 * Stand-in for the management server's embedded file transfer service, which the network
 * elements fetch their files from: its state is the attribute "Running" of its object in
 * {@link MgtStore} (started on request); the files it serves are the repository files of the
 * download service ({@link AuSWDownload}) and the files of the server's software storage (data
 * view "swdl"), listed per folder ("NR", "CFG", "SRT") as XML:
 * {@code <files><entries name=".." file=".." ics=".." date=".."/>...</files>}.
 */
public class FileTransferServiceStandIn implements FileTransferService {

	private final MgtStore store;

	private final MOID moid;

	/**
	 * @param store the object store
	 * @param moid this service
	 */
	public FileTransferServiceStandIn(MgtStore store, MOID moid) {
		this.store = store;
		this.moid = moid;
	}

	/** {@inheritDoc} */
	public boolean getIsEmbeddedImplementation() {
		return true;
	}

	/** {@inheritDoc} */
	public boolean isImplementationRunning() {
		synchronized (store) {
			return Boolean.TRUE.equals(store.get(moid).attributes.get("Running"));
		}
	}

	/** {@inheritDoc} */
	public void startImplementation() {
		synchronized (store) {
			store.get(moid).attributes.put("Running", Boolean.TRUE);
		}
	}

	/** {@inheritDoc} */
	public String getImplementationInfo() {
		return "Trivial File Transfer (embedded)";
	}

	/** {@inheritDoc} */
	public String retrieveFilesForEquipment(String type, String neType, String version) {
		StringBuilder b = new StringBuilder("<files>");
		synchronized (store) {
			for (MOID f : store.query(new MOID(AuSWDownload.FILE_CLASS, null, (RID) null))) {
				Map<String, Object> a = store.get(f).attributes;
				if (type.equals(AuSWDownload.folder(((Integer) a.get("ModuleType")).intValue()))) {
					entry(b, (String) a.get("Name"), "server", String.valueOf(a.get("Version")), 0);
				}
			}
		}
		File[] files = new File(Storage.ROOT, "swdl/" + type).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			entry(b, files[i].getName(), type + "/" + files[i].getName(), "", files[i].lastModified());
		}
		return b.append("</files>").toString();
	}

	private static void entry(StringBuilder b, String name, String file, String ics, long date) {
		b.append("<entries name=\"").append(xml(name)).append("\" file=\"").append(xml(file)).append("\" ics=\"")
				.append(xml(ics)).append('"');
		if (date > 0) {
			b.append(" date=\"").append(date).append('"');
		}
		b.append("/>");
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
