package no.dravivio.client.appl.devtools;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application context for the XRPC query tester.
 */
public class XRPCQueryTesterApplicationContext extends CommonWindowApplicationContext implements IDevToolContext
{
    /** Action names. */
    public static String[] ACTIONS = { "Close" };

    /**
     * Create a new XRPCQueryTesterApplicationContext.
     */
    public XRPCQueryTesterApplicationContext() {
        // Registers the window class the context opens under the name "XRPCQueryTester".
        super("XRPCQueryTester", XRPCQueryTester.class);
    }

    /**
     * Initialize the context.
     */
    public void initialize() {
        // "Close" is the only action this context adds.
        addActions(ACTIONS);
    }

    /**
     * Name of application.
     */
    public String getApplicationName() {
        // Same text as XRPCQueryTester.TITLE; change the two together.
        return "XRPC Query Tester v0.2";
    }

    /**
     * Description of application.
     */
    public String getApplicationDescription() {
        return "Simple test-tool for XRPC queries.";
    }
}
