package no.dravivio.client.appl.bugreport.modules;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import no.dravivio.client.appl.bugreport.BugAdapter;
import no.dravivio.common.Env;
import no.dravivio.gw.bz.BugzillaGateway;

/**
 * Provides Bugzilla extensions to the BugReporter tool.
 */
public class BugzillaModule extends BugAdapter {
    JTextField titleField;
    JComboBox versionCombo;
    JComboBox severityCombo;
    BugzillaGateway gw;
    Map bugConstraints;

    /**
     * Return user interface associated with this plugin.
     *
     * @return JComponent
     */
    public JComponent getUI() {
        // Fields are rebuilt on every call, so values typed into an earlier panel are not carried
        // over.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        titleField = new JTextField();
        titleField.setColumns(40);
        versionCombo = new JComboBox();
        severityCombo = new JComboBox();
        // Both combos are filled from bugConstraints, which only a successful login() sets, so
        // this needs isSupported() to have returned true first.
        initCombo(versionCombo, "version");
        initCombo(severityCombo, "bug_severity");

        int row = 0;
        // Each label sits in column 0 aligned EAST and its field in column 1 aligned WEST; ++row
        // on the label moves both to the next row.
        panel.add(new JLabel("Title"), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(titleField, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(new JLabel("Version"), new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(versionCombo, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(new JLabel("Severity"), new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(severityCombo, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        // An empty label far down and to the right takes all spare space (weights 1,1, fill BOTH),
        // keeping the real rows packed at the top left.
        panel.add(new JLabel(), new GridBagConstraints(10, 10, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panel.setPreferredSize(new Dimension(150, 80));

        return panel;
    }

    private void initCombo(JComboBox combo, String id) {
        // The id must map to an ArrayList of Strings; an absent key gives a null list and the loop
        // fails.
        ArrayList list = (ArrayList) bugConstraints.get(id);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            combo.addItem(s);
        }
    }

    /**
     * Load persistent configuration information for the plugin.
     *
     * @param s
     */
    public void load(InputStream s) {

    }

    /**
     * Save persistent configuration information for the plugin.
     *
     * @param s
     * @throws Exception
     */
    public void save(OutputStream s) throws Exception {

    }

    /**
     * Returns the unique id of this object.
     *
     * @return id
     */
    public String getPluginId() {
        return "Bugzilla";
    }

    /**
     * Returns the current version of the plugin software.
     *
     * @return version
     */
    public String getPluginVersion() {
        return "1.0";
    }

    /**
     * Expose constructor bindings supported by this object.
     *
     * @return array of constructor bindings
     */
    public Class[] getPluginBindings() {
        return null;
    }

    /**
     * Determines the creation order relative to other plugins.
     *
     * @return ordinal number
     */
    public int getOrder() {
        return 0;
    }

    /**
     * Returns the filename, including relative path, used to load and
     * persist plugin configuration data.
     *
     * @return filename
     */
    public String getFilename() {
        // For example, this gives "Bugzilla.env.xml".
        return getPluginId() + ".env.xml";
    }

    /**
     * Initialize plugin with data gathered from user.
     *
     * @return true on success.
     */
    public boolean gatherData() {
        return true;
    }

    private boolean login() {
        Env loginInfo = new Env();
        // This path is relative to the process working directory.
        loginInfo.load("../res/config/Bugzilla.xml");
        String server = loginInfo.getString("bugzilla.server");
        String product = loginInfo.getString("bugzilla.product");
        // Only the user has a default, so a missing user skips the login and returns false.
        String user = loginInfo.getString("bugzilla.user", "");
        String userpw = loginInfo.getString("bugzilla.userpw");
        boolean success = false;


        if (user.length() > 0) {
            // gw is replaced on every attempt. bugConstraints changes only when login and the
            // constraint fetch both succeed.
            gw = new BugzillaGateway(server, product);
            try {
                gw.login(user, userpw);
                bugConstraints = gw.getAddBugSelectionConstraints();
                success = true;
            } catch (IllegalAccessException e) {
                // Failures are reported to the user and turn into a false return, never an
                // exception.
                applicationContext.error("User name and/or password wrong!", e);
                e.printStackTrace();
            } catch (IOException e) {
                applicationContext.error("Unable to log in to bugzilla!", e);
                e.printStackTrace();
            }
        }
        return success;
    }

    public boolean isSupported() {
        // Short-circuit: the network login runs only in client mode, and again on every call.
        return isMode(MODULE_CLIENT) && login();
    }
}
