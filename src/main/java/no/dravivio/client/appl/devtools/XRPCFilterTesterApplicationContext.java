/*
 * Registers the XRPCFilterTester window under the name "XRPCFilterTester", adds its one "Close"
 * action on initialize and supplies the tool's display name and description.
 */
package no.dravivio.client.appl.devtools;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class XRPCFilterTesterApplicationContext extends CommonWindowApplicationContext implements IDevToolContext {
    public static String[] ACTIONS = {"Close"};

    public XRPCFilterTesterApplicationContext() {
        super("XRPCFilterTester", XRPCFilterTester.class);
    }

    public void initialize() {
        addActions(ACTIONS);
    }

    public String getApplicationName() {
        // Same text as the window's TITLE constant; the two must be changed together.
        return "XRPC Advanced Filter Tester v0.1";
    }

    public String getApplicationDescription ()
    {
        return "Simple test-tool for filtered XRPC queries.";
    }
}
