package no.dravivio.client.appl.devtools;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Application Context for DevTools
 *
 */
public class DevToolsApplicationContext extends CommonWindowApplicationContext
{
    public static String[] ACTIONS = { "Close", "Refresh" };

    public DevToolsApplicationContext()
    {
        super( "DevTools", DevTools.class );
    }

    public void initialize()
    {
        // Registers the Close and Refresh actions listed in ACTIONS for this context.
        addActions( ACTIONS );
    }
}
