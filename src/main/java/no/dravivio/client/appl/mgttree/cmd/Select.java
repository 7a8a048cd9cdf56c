/*
 * Selects a node in the management tree from string parameters: the MOID string becomes a MOID, is
 * optionally swapped for the object of another type with the same resource id via IMLookup, and is
 * then set as the tree's selection, with a refresh only when the trigger string reads as true.
 */
package no.dravivio.client.appl.mgttree.cmd;

import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;

public class Select extends AxxAction {

  private static final long serialVersionUID = -7031723454656401613L;

  public Select() {
    super("Select", "$SELECT", "Select.gif", "$ManagementTree.SELECT_DESCR", null, ' ');
  }

  public AxxResult execute(AxxParam params) {
    ManagementTree view = (ManagementTree)appContext.get(ManagementTree.class);
    SelectParam selectParam = (SelectParam)params;
    MOID node = MOID.createMOID(selectParam.moid.value());

    if (selectParam.type.value() != null) {
      // Look up the object of the given type that has the same resource id
      String typeName = selectParam.type.value();
      // This MOID exists only as a query key, combining the requested type with the original
      // node's resource id.
      MOID deviceID = new MOID(null, typeName, node.getResourceId());
      node = IMLookup.queryOne(deviceID);
    }

    view.setSelectedMoid(node);

    // Boolean.valueOf yields TRUE only for "true" in any letter case, so null or any other text
    // skips the refresh.
    if (Boolean.valueOf(selectParam.trigger.value()) == Boolean.TRUE) {
      view.refreshSelected(false);
    }

    return OK;
  }

  /**
   * Leaving type null selects the given MOID as it is.
   */
  public static class SelectParam extends AxxParam {
    public AxxString moid = AxxString.create(null, null, "MOID of the node to be selected");
    public AxxString type = AxxString.create(null, null, "Object type (device,bridge,etc)");
    public AxxString trigger = AxxString.create(null, null, "Whether the selection-script will be triggered or not");
  }

}
