/*
 * Ties the ConfigEditor window to its actions: the constructor passes the name and window class to
 * the base context, and initialize registers the named actions plus a ShowOidAction instance.
 */
package no.dravivio.client.appl.cdbeditor;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class ConfigEditorApplicationContext extends CommonWindowApplicationContext {

    /**
     * Passed to ConfigEditor.initUI. ShowOidAction is added separately in initialize.
     */
    public static String[] ACTIONS = {"Close", "Open", "Save", "SaveAs", "Add", "Delete", "Copy", "Paste"};

    public ConfigEditorApplicationContext() {
        super("ConfigEditor", ConfigEditor.class);
    }

    public void initialize() {
        addActions(ACTIONS);
        add(new ShowOidAction());
    }
}
