/*
 * Registers the Backplane XC Tester as a developer tool. The constructor passes the context name
 * and the window class to CommonWindowApplicationContext. initialize adds the single "Close"
 * action, and two getters supply the display name and the description.
 */
package no.dravivio.client.appl.devtools;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class BackplaneXCTesterApplicationContext extends CommonWindowApplicationContext implements IDevToolContext {
    public static String[] ACTIONS = new String[]{"Close"};

    public BackplaneXCTesterApplicationContext() {
        super("BackplaneXCTester", BackplaneXCTester.class);
    }
    
    public void initialize() {
       addActions(BackplaneXCTesterApplicationContext.ACTIONS);
    }
    
    public String getApplicationName() {
        return "Backplane XC Tester v0.1";
    }
    
    public String getApplicationDescription() {
        return "Simple test-tool for backplane XCs.";
    }
    
}
