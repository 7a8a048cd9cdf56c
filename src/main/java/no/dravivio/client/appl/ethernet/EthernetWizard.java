/*
 * Runs the ethernet service workflow wizard window on top of NeWorkflowWizard, passing "ESC" to
 * the superclass. initUI must run first: it lays out the window and toolbar, then starts the
 * low-priority AppThread that finish() later queues work on. The retry, rollback and continue
 * calls pass integer codes to the single registered callback. finish() commits the summary page's
 * feedback on the background thread. The volatile isFinishedPressed flag is shared with
 * updateButtons, which runs on the Swing event thread and disables Previous and Finish and
 * relabels Close once a commit is under way.
 */
package no.dravivio.client.appl.ethernet;

import javax.swing.SwingUtilities;

import no.dravivio.client.appl.ethernet.pages.MultiStatusFeedbackSummaryPage;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.wfwizard.NeWorkflowWizard;
import no.dravivio.client.gui.wfwizard.WizardModel;
import no.dravivio.client.gui.wfwizard.WorkflowWizardModel;
import no.dravivio.client.gui.wfwizard.cmd.NextAction;
import no.dravivio.client.gui.wfwizard.cmd.PreviousAction;
import no.dravivio.client.gui.wfwizard.cmd.RefreshAction;
import no.dravivio.common.ICallback;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.EnvironmentException;

public class EthernetWizard extends NeWorkflowWizard
{
    private ICallback callback;
    private AppThread appThread;
    /**
     * Volatile because it is written inside the AppThread operation and read in the Runnable that
     * updateButtons posts to the event thread. It is set when a commit starts and is cleared again
     * if the commit throws or leaves the current activity in state "ERROR", so Finish can be
     * pressed once more.
     */
    private volatile boolean isFinishedPressed = false;
    private String STR_COMMON_CLOSE = "$Common.CLOSE";

    public EthernetWizard()
    {
        super( "ESC" );

    }

    public void initUI()
    {
        initUI( EthernetWizardApplicationContext.ACTIONS );
        setTitle( "Ethernet Service Wizard" );
        setLocation( 100, 100 );
        setSize( 900, 670 );
        toolbar.add( appContext.getAction( RefreshAction.class ) );
        addToolbar( toolbar, new ToolbarConstraints( 0, 150, true ) );
        getToolbarContainer().setShowLabels( false );
        getViewMenu( viewMenu );

        // finish() queues its work on this thread, so appThread is still null until initUI has
        // run.
        appThread = new AppThread( "EthernetWizard", Thread.MIN_PRIORITY );
        appThread.start();
        getApplicationContext().addCleanUp( appThread );

    }

    public void addCallback( final ICallback cb )
    {
        callback = cb;
    }

    public void retry()
    {
        // Codes passed to the callback are 3 for retry, 1 for rollback and 2 for continue; with no
        // callback registered these calls do nothing.
        if ( callback != null )
            callback.call( new Integer( 3 ) );
    }

    public void rollback()
    {
        if ( callback != null )
            callback.call( new Integer( 1 ) );
    }

    public void continueOperation()
    {
        if ( callback != null )
            callback.call( new Integer( 2 ) );
    }

    public void finish()
    {
        // The commit runs on appThread rather than the event thread. The flag test inside
        // execute() means that, of several queued Finish presses, only the first one that finds
        // the flag false performs a commit.
        appThread.addOp( new AppOperation()
        {
            @Override
            public Object execute()
            {
                if ( isFinishedPressed == false )
                {
                    isFinishedPressed = true;
                    // Swing components may only be changed on the event thread, so the Previous
                    // button is disabled through invokeLater.
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            previous.setEnabled( false );
                        }
                    } );
                    try
                    {
                        // Finish is only offered on the last step, so the current page is expected
                        // to be the multi-status summary page. A ClassCastException here is caught
                        // by the Throwable handler below like any other failure.
                        MultiStatusFeedbackSummaryPage page = (MultiStatusFeedbackSummaryPage) getModel().getCurrent().getPage();
                        WorkflowWizardModel mgr = (WorkflowWizardModel) getModel();
                        mgr.getWorflowEngine().commit( page.getMultiFeedbackStatus() );

                        // Reset finished flag if error occurred for this activity
                        if ( mgr.getActivity( mgr.getWorflowEngine().getCurrentActivity() ).getState().equalsIgnoreCase( "ERROR" ) )
                            isFinishedPressed = false;
                    }
                    catch ( Throwable t )
                    {
                        // Catching Throwable also covers Errors. Each failure is wrapped, logged
                        // and clears the flag, so the user can press Finish again.
                        EnvironmentException e = new EnvironmentException( "Unable to save wizard contents", t );
                        Logger.getLogger().error( "Unable to save wizard contents", e );
                        isFinishedPressed = false;
                    }
                }

                return null;
            }
        } );
    }

    public void close()
    {
        cancel();
    }

    public void setEnableOptionalHyperlinks( boolean enable )
    {
        // With enable true, Finish is disabled, Stop is hidden and Rollback is shown; with false,
        // the reverse applies.
        finish.setEnabled( !enable );
        stop.setVisible( !enable );
        rollback.setVisible( enable );
    }

    protected boolean isRestartable()
    {
        return false;
    }

    protected void updateButtons()
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                WizardModel model = getModel();
                int num = model.getActivityCount();
                int index = model.getCurrentStep();
                boolean enabled;

                enabled = model.isNextEnabled();
                appContext.getAction( NextAction.class ).setEnabled( enabled );
                next.setEnabled( enabled );
                // Next ends up enabled only when the model allows it and the current step is not
                // the last. For example, with num = 5 and index = 4, Next is disabled even when
                // isNextEnabled() is true.
                if ( index < num - 1 )
                {
                    if ( enabled )
                    {
                        next.setEnabled( true );
                    }
                }
                else
                {
                    next.setEnabled( false );
                }
                enabled = model.isPreviousEnabled();

                appContext.getAction( PreviousAction.class ).setEnabled( enabled );

                // After Finish is pressed the Previous button stays disabled whatever the model
                // says, but PreviousAction above still follows the model.
                if ( isFinishedPressed )
                {
                    enabled = false;
                    close.setText( TranslationManager.getInstance().getString( STR_COMMON_CLOSE ) );
                }

                previous.setEnabled( enabled );
                // For example, with num = 5, Finish is enabled only when index = 4 and no commit
                // is pending or done.
                finish.setEnabled( index == num - 1 && isFinishedPressed == false );
            }
        } );
    }
}
