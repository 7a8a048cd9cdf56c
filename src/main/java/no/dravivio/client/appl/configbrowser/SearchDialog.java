/*
 * Searches the keys of the config containers in the current browser tab for a case-insensitive
 * substring, and lists up to 20 matching URLs in a modal dialog. Double-clicking a result closes
 * the dialog and opens that URL in the browser. Each key event in the search field sets the
 * running flag of the previous SearchJob to false and queues a new job on the Swing event thread
 * with invokeLater. A job returns at once if the field text equals the last searched text.
 * Otherwise it clears the result list, rebuilds it, and reports progress and the hit count in the
 * status label.
 */
package no.dravivio.client.appl.configbrowser;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;

class SearchDialog extends JDialog {
    /**
     * Text of the last search that got past the loops. A new job whose text equals it leaves the
     * result list untouched.
     */
    private String previousSearchString = "";
    private DefaultListModel searchResultListModel = new DefaultListModel();
    private JList searchResult = new JList(searchResultListModel);
    private JTextField searchField = new JTextField(30);
    private JLabel statusLabel = new JLabel(" ");

    /**
     * The tab that was current when the dialog opened. Every job searches only this tab's
     * container list.
     */
    private ConfigBrowser.TypePanel currentPanel;
    /**
     * The latest queued job. It is replaced under the searchField lock in the key listener.
     */
    private SearchJob currentSearch;

    class SearchJob implements Runnable {
        /**
         * Set to false when a newer key event replaces this job. It is checked before the job
         * starts and inside both loops.
         */
        boolean running = true;

        public void run() {
            if (!running) {
                return;
            }
            String searchTxt = searchField.getText();

            if(searchTxt.equals(previousSearchString)) {
                return;
            }

            // The insertion-ordered set gives the hit count that the 20-hit limit and the status
            // message use.
            Set<URL> urls = new LinkedHashSet<URL>();
            statusLabel.setText("Searching for \"" + searchTxt + "\"");

            // Both sides are upper-cased, so "port" matches a key such as "SnmpPort".
            String searchTxtU = searchTxt.toUpperCase();

            searchResultListModel.clear();

            ListModel model = currentPanel.contlist.getModel();
            int size = model.getSize();
            // The label lets the checks in the inner key loop leave both loops at once and go
            // straight to the status update.
            l1:
            for(int i=0 ; i<size ; i++) {
                if (!running) {
                    return;
                }

                ConfigContainer contI = (ConfigContainer) model.getElementAt(i);
                // Only ConfigContainerImpl elements are searched; any other container in the list
                // is skipped.
                if(contI instanceof ConfigContainerImpl) {
                    ConfigContainerImpl cont = (ConfigContainerImpl) contI;
                    Iterator iter = cont.getKeys().iterator();
                    while(iter.hasNext()) {
                        if (!running) {
                            break l1;
                        }
                        // The limit is checked before the next key is read, so no more than 20
                        // hits are added.
                        if(urls.size() >= 20) {
                            break l1;
                        }
                        String key = (String) iter.next();
                        if(key.toUpperCase().indexOf(searchTxtU) != -1) {
                            // The result URL is built by TypePanel.url from the tab name, the
                            // container's ids and the matching key.
                            String urlstr = ConfigBrowser.TypePanel.url(currentPanel.getName(), cont.getId().getIds(), key);

                            try {
                                URL url = new URL(urlstr);
                                urls.add(url);
                                searchResultListModel.addElement(url);
                            } catch (MalformedURLException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }

            previousSearchString = searchTxt;
            // The "limited" note appears once the count reaches 20, even if exactly 20 keys
            // matched.
            statusLabel.setText("Found " + urls.size() + " matches for \"" + searchTxt + "\"" + (
                    urls.size()>=20 ? " (limited to 20 hits)" : ""
            ));
        }
    }

    public SearchDialog(JFrame parent) {
        // The third argument makes the dialog modal. The title carries the name of the tab being
        // searched.
        super(parent, "Search " + ConfigBrowser.instance.tabs.getCurrentPanel().getName(), true);

        currentPanel = ConfigBrowser.instance.tabs.getCurrentPanel();

        setLayout(new BorderLayout(5, 5));

        JPanel searchPanel = new JPanel(new BorderLayout(5, 5));
        searchPanel.add(new JLabel("To find:"), BorderLayout.WEST);
        add(searchPanel, BorderLayout.NORTH);

        // Pressed, released and typed all restart the search, so one keystroke can queue up to
        // three jobs. Later jobs with unchanged text return early through the previous-text check.
        searchField.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {keyTyped(e);}
            public void keyReleased(KeyEvent e) {keyTyped(e);}

            public void keyTyped(KeyEvent e) {
                synchronized (searchField) {
                    if(currentSearch != null) {
                        currentSearch.running = false;
                    }
                    currentSearch = new SearchJob();
                    SwingUtilities.invokeLater(currentSearch);
                }
            }
        });

        searchPanel.add(searchField, BorderLayout.CENTER);
        add(searchResult, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        searchResult.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // On a double-click, the selected URL is read before dispose() and then handed to
                // the browser.
                if(e.getClickCount() == 2) {
                    URL url = (URL) searchResult.getSelectedValue();
                    dispose();
                    ConfigBrowser.instance.displayUrl(url);
                }
            }
        });

        searchResult.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if(e.getValueIsAdjusting()) {
                    return;
                }

            }
        });
    }
}
