/*
 * Creates or deletes an AU through the AU folder management bean of the resource that owns a given
 * object. execute reads the command and the MOID from OpenParam, finds the folder bean with the
 * same resource id, and calls it through a proxy. Any failure is shown in an error dialog instead
 * of being returned as a result.
 */
package no.dravivio.client.appl.oms.cmd;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.im.IMLookup;
import no.dravivio.im.vines.au.AUFolderMBean;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.MOID;

public class AU extends AxxAction {

    private final static String AUFOLDER_BEAN = "no.dravivio.im.vines.au.AUFolder";

    public AU() {
        super("AU", "AU", null, "Handles AU", "", ' ');
    }

    public AxxResult execute(AxxParam oParams) {
        AxxResult result = null;
        OpenParam oOpenParam = (OpenParam) oParams;
        try {
            String strCmd = oOpenParam.command.value();
            MOID oErpmoid = MOID.createMOID(oOpenParam.moid.value());
            // Queries the folder bean by class name with the name part left null, keeping only the
            // resource id of the given MOID, so the folder found belongs to the same resource as
            // the AU object.
            MOID oErpSvcMgrMoid = new MOID(AUFOLDER_BEAN, null, oErpmoid.getResourceId());
            MOID oManagedMoid = IMLookup.queryOne(oErpSvcMgrMoid);

            AUFolderMBean lrm = (AUFolderMBean) MgtUtil.getInstance().getMBeanProxy(oManagedMoid);

            if (lrm != null) {
                // Only the exact strings create and delete do anything; any other command, or a
                // null proxy, ends the method with nothing done.
                if (strCmd.equals("create")) {
                    lrm.createAU();
                } else if (strCmd.equals("delete")
                		&& appContext.showWarningDialog("Delete Radio Link?", "Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                	// Reached only after the user picks OK; choosing cancel skips the deletion
                	// without any message.
                	lrm.deleteAU(oErpmoid);
                }
            }
        } catch (Exception e) {
            String strMsg = "Unable to run the AU action";
            
            if (e instanceof AttributesOperationException) {
            	String strErrMsg = e.getMessage();

            	// A "No entries in table" attribute error is shown as the AU limit being reached.
            	// Other attribute errors add the server text, and any other exception shows only
            	// the generic message.
            	if (strErrMsg.indexOf("No entries in table") >= 0) {
            		strMsg = "Maximum number of AUs exceeded!";
            	} else {
            		strMsg += "\n\n" + e.getMessage();
            	}
            }
            
            appContext.showErrorDialog("AU error", strMsg);
        }

        // Null in every path, whether the command ran, was skipped or failed.
        return result;
    }

    public static class OpenParam extends AxxParam {

        public AxxString command = AxxString.create("", null, "create or delete");
        public AxxString moid = AxxString.create("", null, "MOID");
    }
}
