package no.dravivio.client.appl.au.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.terminal.TerminalImpl;
import no.dravivio.client.gui.terminal.util.HostInfo;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

/**
 * Opens the SSH terminal of an access unit, or brings its open one to front. The host and the
 * logon come from the unit's attributes AuIpAddress, AuUserName and AuPassword; the unit's index
 * (as in "config au &lt;index&gt;") is its instance id.
 */
public class OpenTerminal extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action "OpenTerminal".
	 */
	public OpenTerminal() {
		super("OpenTerminal", "Terminal", null, "Open the terminal of the access unit", "", 'T');
	}

	@Override
	public AxxResult execute(AxxParam params) {
		MOID moid = MOID.createMOID(((OpenParam) params).moid.value());
		String auIndex = moid.getObjectId().toString();
		MgtUtil mu = MgtUtil.getInstance();
		if (mu.isExistingTerminal(auIndex)) {
			mu.getTerminal(auIndex).toFront();
			return OK;
		}
		try {
			String ip = (String) mu.getAttribute(moid, "AuIpAddress");
			String user = (String) mu.getAttribute(moid, "AuUserName");
			String password = (String) mu.getAttribute(moid, "AuPassword");
			HostInfo host = new HostInfo(ip, user, password, true, user, password);
			host.setConnectionType(HostInfo.CONNECTION_TYPE_CLI);
			new TerminalImpl(host, auIndex);
		} catch (Exception e) {
			appContext.showErrorDialog("Unable to open the terminal:\n" + e.getMessage());
			return AxxResult.error(e.getMessage());
		}
		return OK;
	}

	/**
	 * The unit.
	 */
	public static class OpenParam extends AxxParam {
		/** The access unit's MOID. */
		public AxxString moid = AxxString.create("", null, "MOID");
	}
}
