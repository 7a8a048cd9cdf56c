/*
 * Read-only text viewer that fetches the TMN running configuration report through BSLookup and
 * displays it. initUI builds the editor and schedules the first refresh. refresh queues the fetch
 * as an application operation, hands the text to the Swing event thread, and then rechecks which
 * save actions apply. Save and Save As stay disabled while a load runs and whenever the text is
 * empty or the placeholder.
 */
package no.dravivio.client.appl.runningconfig;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.util.TMNRunningConfigReportMBean;
import no.dravivio.client.appl.tedit.TextEditor;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.sdi.cmd.WordWrapAction;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SaveAsAction;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public class RunningConfig extends TextEditor implements IRefreshOperations {

    /**
     * Shown when no report proxy is found. updateActions treats it like empty text, so it can
     * never be saved.
     */
    private static final String NO_REPORT = "No report available";
  
	
    public void initUI() {
        super.initUI(RunningConfigApplicationContext.ACTIONS);
        setTitle("TMN Running Configuration");
        setEditable(false);

        // add a menu for viewing options
        getViewMenu(viewMenu);
        viewMenu.setVisible(true);
        viewMenu.addSeparator();
        viewMenu.add(appContext.getAction(WordWrapAction.class));

        
        // Deferred onto the event queue so the first load starts after the menu and editor setup
        // above are done.
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		        refresh();
			}
        });
    }

    protected void updateActions() {
		super.updateActions();
		String text = getText();
        // Save is offered only for real report text; for example, NO_REPORT or "" leaves both save
        // actions disabled.
        updateActions(null != text && !text.equals("") && !text.equals(NO_REPORT));
	}

	private void updateActions(boolean enabled) {
		appContext.getAction(SaveAction.class).setEnabled(enabled);
        appContext.getAction(SaveAsAction.class).setEnabled(enabled);
	}

	public void refresh() {
		// Saving and refreshing are switched off before the fetch, so stale text cannot be saved
		// and a second refresh cannot be started; refresh is switched back on in the finally
		// block.
		updateActions(false);
        setStatusText("Loading report...");
        setStatusProgress(-2);
        setCursor(Cursor.WAIT_CURSOR);
        appContext.getAction(RefreshAction.class).setEnabled(false);

        appContext.addOp(new AppOperation() {
            public Object execute() {
                try {
                	Object report = RunningConfig.this.getTMNRunningConfigReport();
                	// A null proxy shows the placeholder, while a proxy call that throws ends in
                	// the catch block.
                	final String content = (null == report) ? NO_REPORT : ((TMNRunningConfigReportMBean)report).getCurrentConfigReport();

                	// The text is set through invokeLater so the Swing component is changed on the
                	// event thread.
                	SwingUtilities.invokeLater(new Runnable() {
            			public void run() {
            				RunningConfig.this.setText(content);
            			}
                	});
                } catch (Throwable t) {                	
                    appContext.showErrorDialog("Unable to retrieve report.\nSee the log for more information.");
                } finally {                	
                    // Posted after the text, so Save follows the text that is shown.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            RunningConfig.this.updateActions();
                        }
                    });
                	// These status, cursor and refresh updates run inside the operation itself,
                	// after success or failure alike.
                	setStatusProgress(100);
                	setStatusText("Done");
                	RunningConfig.this.setCursor(null);
                	appContext.getAction(RefreshAction.class).setEnabled(true);
                }

        		return null;
            }
        });
	}
	
	public Mo getTMNRunningConfigReport() {
		Mo result = null;
		// Looks the report up by its name alone, with class and resource left null, then wraps the
		// match in a proxy.
		MOID query = new MOID(null, "TMNRunningConfigReport", null);
		MOID match = BSLookup.queryOne(query);
		result = BSLookup.createProxy(match);

		return result;
	}
}
