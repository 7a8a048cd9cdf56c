/*
 * Asks the PWE3 manager bean of the resource that owns a given object to create a pseudowire.
 * execute builds the manager MOID from the object's resource id, looks it up, and calls
 * createPseudowire through a proxy, returning OK or an error result.
 */
package no.dravivio.client.appl.oms.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.im.IMLookup;
import no.dravivio.im.tech.pseudowire.PWE3MBean;
import no.dravivio.mgt.MOID;

public class Pseudowire extends AxxAction {

    private final static String PSEUDOWIRE_MANAGER = "no.dravivio.im.tech.pseudowire.PWE3";

    public Pseudowire() {
        super("Pseudowire", "Pseudowire", null, "Handles Pseudowire", "", ' ');
    }

    public AxxResult execute(AxxParam axxParam) {
        OpenParam oOpenParam = (OpenParam) axxParam;
        String tmp = oOpenParam.command.value();

        tmp = oOpenParam.moid.value();
        MOID pweMoid = MOID.createMOID(tmp);
        MOID pweManagerMoid = new MOID(PSEUDOWIRE_MANAGER,null,pweMoid.getResourceId());
        MOID queryResult = IMLookup.queryOne(pweManagerMoid);
        // When the lookup finds no manager, nothing is called and the result is still OK.
        if (queryResult != null) {
        	try {
        		PWE3MBean myMoid = (PWE3MBean)MgtUtil.getInstance().getMBeanProxy(queryResult);
        		
       			myMoid.createPseudowire();

			} catch (Exception e) {
				// Only the proxy and create call are inside this try, so their failures come back
				// as an error result carrying the exception message.
				return AxxResult.error(e.getMessage());
			}
        }
        return AxxResult.OK;
    }

    public static class OpenParam extends AxxParam {

        public AxxString command = AxxString.create("", null, "create or delete");
        public AxxString moid = AxxString.create("", null, "MOID");
    }

}
