/*
 * Shows a form dialog set up from Env parameters, where a search returns a table to a callback.
 * setParams hides buttons according to flags, stores the addinfo and addattr strings and applies
 * the address last. setAddress accepts only addresses with the "form" protocol and takes the
 * search table from the form's context. apply hands that table to the callback found in the
 * "SearchDialog" context, then does the normal apply.
 */
package no.dravivio.client.appl.formviewer;

import java.awt.Color;

import javax.swing.JPanel;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.FormDialog;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.IEnvParam;

public class SearchFormDialog extends FormDialog implements IEnvParam {

   /**
    * Re-read on each apply when the "SearchDialog" context exists; if that context is absent, the
    * callback from an earlier apply is kept and called again.
    */
   protected ICallback callback;
   /**
    * Keys read by setParams from its Env; none of them is written back, as getParams returns null.
    */
   private static final String ENV_ADDRESS = "address";
   private static final String ENV_APPLY = "apply";
   private static final String ENV_REFRESH = "refresh";
   private static final String ENV_OKBTN = "ok";
   private static final String ENV_CLOSE = "close";
   private static final String ENV_ADDINFO = "addinfo";
   private static final String ENV_ADDATTR = "addattr";
   
   /**
    * Null until a "form" address has been applied, and in that case apply passes null to the
    * callback.
    */
   protected AxxTable searchTable;
   private String addInfo;
   private String addAttr;
   
   public SearchFormDialog() {
      super("Search Dialog",Desktop.getInstance(), true);
      setResizable(true);
   }


   @Override
public boolean apply() {
      // The callback is read from the context registered as "SearchDialog" (which may be another
      // open search dialog's); it gets this dialog's own search table.
      SearchFormDialogApplicationContext context = (SearchFormDialogApplicationContext)ApplicationManager.getInstance().getApplicationContext("SearchDialog");
      if (context != null) {
         callback = (ICallback)context.get(ICallback.class);
      }
      if (callback != null){
         callback.call(searchTable);
      }
      return super.apply();
   }

   @Override
public void setAddress(Address address) {
      // Any other protocol is ignored, so the previous address and search table stay in place.
      if (!address.getProtocol().equals("form")){
          return;
      }
      super.setAddress(address);
      // the form's table is the one whose selected row the search returns
      setSearchTable((AxxTable) appContext.get(AxxTable.class));
   }

   @Override
public void setVisible(boolean visible){

     setAutoPack(false); // Disable auto packing before showing.
     super.setVisible(visible);
  }

   @Override
public void initUI(){

      super.initUI();
      JPanel panel = getCenterPanel();
      // getCenterPanel can return null here, so the background is set only when a panel exists.
      if (panel != null)
         panel.setBackground(Color.white);
   }
   
   @SuppressWarnings("cast")
public void setParams(Env env) {
      String tmp = env.getString(ENV_ADDRESS);
      // Apply and OK stay visible unless their flag is explicitly false; refresh uses getBoolean
      // without a default, so a missing key follows Env's own default.
      if(!env.getBoolean(ENV_APPLY, true))
         getApplyButton().setVisible(false);
      if(!env.getBoolean(ENV_OKBTN, true)) {
         getOkButton().setVisible(false);
      }
      if(!env.getBoolean(ENV_REFRESH))
         getRefreshButton().setVisible(false);
      // Close defaults to false, and only then is the button set switched with setButtons(4).
      if(env.getBoolean(ENV_CLOSE, false))
         setButtons(4);

      addInfo = env.getString(ENV_ADDINFO);
      addAttr = env.getString(ENV_ADDATTR);
      // The address is applied after the buttons are set up; without an address key the dialog
      // gets no form and no search table.
      if (tmp != null) {
         Address a = new Address(tmp);
         setAddress(a);
      }
   }
   
   public Env getParams(Env env) {
      return null;
   }
   public void setSearchTable(AxxTable axxTable) {
      searchTable = axxTable;
   }
   public AxxTable getSearchTable() {
      return searchTable;
   }
   public String getAddInfo() {
      return addInfo;
   }
   public String getAddAttr() {
      return addAttr;
   }
}
