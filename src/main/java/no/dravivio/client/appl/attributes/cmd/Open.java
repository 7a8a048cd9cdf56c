/*
 * Registers as the attributes viewer's Open command: execute finds the context's open viewer
 * window and hands it the address from OpenParam, or returns an error result when no viewer window
 * exists.
 */
package no.dravivio.client.appl.attributes.cmd;

import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;

/**
 * "AttributesViewer.Open(file:'object://..')": shows the object at the address in the viewer
 * window of the context.
 */
public class Open extends AxxAction {

	private static final long serialVersionUID = 1L;

	public Open() {
		super("Open", "Open", null, "Show the object at an address", "", 'O');
	}

	@Override
	public AxxResult execute(AxxParam p) {
		AttributesViewer viewer = (AttributesViewer) appContext.getDesktopWindow();
		if (viewer == null) {
			return AxxResult.error("No attributes viewer open");
		}
		// The caller must pass an OpenParam, or the cast fails; the viewer shows the object and
		// enlarges its frame if it is too small.
		viewer.open(((OpenParam) p).file.value());
		return OK;
	}

	/**
	 * Parameters: the address.
	 */
	public static class OpenParam extends AxxParam {

		/**
		 * Defaults to an empty address when the command gives no file argument.
		 */
		public AxxString file = AxxString.create("", null, "address");
	}
}
