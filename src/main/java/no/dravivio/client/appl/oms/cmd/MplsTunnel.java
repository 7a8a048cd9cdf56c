/*
 * Action that takes the usual command and MOID parameters but only shows a dialog saying MPLS
 * tunnel creation is not enabled, then returns null.
 */
package no.dravivio.client.appl.oms.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;

public class MplsTunnel extends AxxAction {

    public MplsTunnel() {
        super("MplsTunnel", "MplsTunnel", null, "Handles MPLS Tunnel", "", ' ');
    }

    public AxxResult execute(AxxParam axxParam) {
        OpenParam oOpenParam = (OpenParam) axxParam;
        getApplicationContext().showMessageDialog("FOR TESTING", "MPLS Tunnel creation not enabled");
        return null;
    }

    /**
     * Same two string parameters as the other OMS actions. execute casts to this type, so callers
     * must pass an OpenParam.
     */
    public static class OpenParam extends AxxParam {

        public AxxString command = AxxString.create("", null, "create or delete");
        public AxxString moid = AxxString.create("", null, "MOID");
    }

}
