/*
 * Toggle action that makes the current desktop window, taken as a ConfigEditor, switch its name
 * column between MIB names and raw OIDs.
 */
package no.dravivio.client.appl.cdbeditor;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.AxxToggleAction;

public class ShowOidAction extends AxxToggleAction {

    public ShowOidAction() {
        super("ShowOid", "Show OID", "OidLabel.gif", "Toggle OID/Name visualisation", "", 'O');
    }

    public AxxResult execute(AxxParam params) {
        ConfigEditor ce = (ConfigEditor) appContext.getDesktopWindow();
        ce.toggleShowOid();
        return OK;
    }
}
