/*
 * Handles MPLS cross-connect commands through the MPLS LSR management bean of the resource that
 * owns a given object. execute reads the command and MOID from OpenParam and finds the LSR bean
 * with that object's resource id. On create it asks that bean for a new cross-connect, and on
 * delete it first asks for confirmation. Errors are reported in a dialog, not in the result.
 */
package no.dravivio.client.appl.oms.cmd;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.im.IMLookup;
import no.dravivio.im.tech.mpls.MplsLsrMBean;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.MOID;

public class MPLSXC extends AxxAction {

    private final static String MPLSLSR_BEAN = "no.dravivio.im.vines.mpls.MplsLsr";

    public MPLSXC() {
        super("MPLSXC", "MPLSXC", null, "Handles MPLSXC", "", ' ');
    }

    public AxxResult execute(AxxParam oParams) {
        AxxResult result = null;
        OpenParam oOpenParam = (OpenParam) oParams;
        try {
            String strCmd = oOpenParam.command.value();
            MOID oErpmoid = MOID.createMOID(oOpenParam.moid.value());
            // Looks the bean up by class and the given object's resource id, with the name part
            // left null.
            MOID oErpSvcMgrMoid = new MOID(MPLSLSR_BEAN, null, oErpmoid.getResourceId());
            MOID oManagedMoid = IMLookup.queryOne(oErpSvcMgrMoid);

            MplsLsrMBean lrm = (MplsLsrMBean) MgtUtil.getInstance().getMBeanProxy(oManagedMoid);

            if (lrm != null) {
                // Only the literal create triggers a bean call; a null proxy skips both branches.
                if (strCmd.equals("create")) {
                    lrm.createMplsXC();
                } else if (strCmd.equals("delete")
                		&& appContext.showWarningDialog("Delete MPLS XC?", "Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                }
            }
        } catch (Exception e) {
            String strMsg = "Unable to run the MPLS XC action";
            
            if (e instanceof AttributesOperationException) {
            	String strErrMsg = e.getMessage();

            	// The "No entries in table" attribute error is taken as the cross-connect limit
            	// being reached. Other attribute errors get the server text appended.
            	if (strErrMsg.indexOf("No entries in table") >= 0) {
            		strMsg = "Maximum number of MplsXCs exceeded!";
            	} else {
            		strMsg += "\n\n" + e.getMessage();
            	}
            }
            
            appContext.showErrorDialog("MPLS XC error", strMsg);
        }

        // Null whatever happened above.
        return result;
    }

    public static class OpenParam extends AxxParam {

        public AxxString command = AxxString.create("", null, "create or delete");
        public AxxString moid = AxxString.create("", null, "MOID");
    }
}
