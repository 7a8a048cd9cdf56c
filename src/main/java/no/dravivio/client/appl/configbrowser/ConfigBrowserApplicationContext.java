/*
 * Window application context for ConfigBrowser, built with the name "ConfigBrowser" and the
 * ConfigBrowser class; initialize registers the single Close action.
 */
package no.dravivio.client.appl.configbrowser;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class ConfigBrowserApplicationContext extends CommonWindowApplicationContext {

    public static String[] ACTIONS = {"Close"};

    public ConfigBrowserApplicationContext() {
        super("ConfigBrowser", ConfigBrowser.class);
    }

    public void initialize() {
        addActions(ACTIONS);
    }

}
