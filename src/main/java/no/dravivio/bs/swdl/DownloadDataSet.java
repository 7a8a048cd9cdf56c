package no.dravivio.bs.swdl;

import java.util.HashMap;

/**
 * The parameters of one download, keyed by name ("DownloadModuleId", "SoftwareEntry", "Restart",
 * "DownloadTime", "ActivationTime", "NrCommitTime", "AutoSwitchBank", "AuResult", "Command",
 * "Filename").
 */
public class DownloadDataSet extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
