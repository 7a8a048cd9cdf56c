/*
 * Background operation that fills the viewer's "AuditLog" container with audit records. When a RID
 * is given, the records come from that network element's audit log; otherwise they come from the
 * central AuditMBean. execute clears the container, sets a wait cursor and status text, reads the
 * records through an AxxIterator in batches and passes each one to the container. It then sets
 * progress to 100, shows "Done" and restores the cursor. Progress updates are posted to the Swing
 * event thread with invokeLater, and the reading loop stops early when the operation is cancelled.
 */
package no.dravivio.client.appl.auditlog;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.log.AuditMBean;
import no.dravivio.client.appl.nl.NotificationContainer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.table.AxxMessageCell;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Operation;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AuditRecordNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Operation that retrieves AuditRecordNotifications from AuditMBean.
 */
public class AuditLogOperation extends Operation
{
	public static final String NE = "Network element";

	private int batchCount = 20;

	private ApplicationContext appContext;

	private NotificationFilter filter;

    private AuditLogViewer app;
    
    private NotificationContainer auditLog;
    
    private RID rid;
    
    public AuditLogOperation(ApplicationContext appContext, NotificationFilter filter, int batch, RID rid)
    {
        this(appContext, filter, batch);
        this.rid = rid;
    }

    public AuditLogOperation(ApplicationContext appContext, NotificationFilter filter, int batch)
	{
		this.appContext = appContext;
		this.filter = filter;
        batchCount = batch;
	}

	public Object execute()
	{
		// The desktop window must be an AuditLogViewer, or this cast throws.
		app = (AuditLogViewer)appContext.getDesktopWindow();
        auditLog = app.getContainer("AuditLog");
        if(auditLog != null)
            auditLog.removeAllAlarms();
        
        app.setCursor(Cursor.WAIT_CURSOR);
        appContext.setStatusText("Getting audit log...", 1);
        
        // When the viewer has no "AuditLog" container the query is skipped, but the status still
        // ends as "Done".
        if(auditLog != null )
        try {
            AxxIterator iter;
            if(rid != null)
            {
                // Both lookups need the filter to be a NotExprFilter; any other type throws
                // ClassCastException, which the catch below shows as a "Query error" dialog.
                iter = BSLookup.getNeAuditLog(rid, (NotExprFilter)filter);
                processIterator(iter);
            }
            else
            {
                AuditMBean auditBean = BSLookup.getAuditLog();
                iter = auditBean.getAuditRecords((NotExprFilter)filter);
                processIterator(iter);
            }
        } catch(Exception e) {
            appContext.showExceptionDialog("Query error" , e);
        }
        
        // Queued after every progress update posted during the loop, so the bar ends at 100 even
        // when reading stopped early or failed.
        Runnable restoreProgress = new Runnable() {
			public void run() {
				appContext.setStatusProgress(100);
			}
		};
		SwingUtilities.invokeLater(restoreProgress);			

		appContext.setStatusText("Done", 2);
		
		app.showListSelectionInfo();
		app.setCursor(null);
		
		return SUCCESS;
	}
    
    private void processIterator(AxxIterator iter)
    {
        if(iter != null)
        {
            int num = iter.size();
            int soFar = 0;
            int eventNum = 0;

            // size unknown: show an indeterminate progress
            if(num == -1)
            {
                Runnable rs = new Runnable() {
                    public void run() { appContext.setStatusProgress(-2); }
                };
                SwingUtilities.invokeLater(rs);
            }
            
            try {
            while(iter.hasNext())
            {
                if(this.isCancelled())
                    break;                

                // Each pass asks for batchCount records; a null batch adds nothing but still
                // refreshes progress and status.
                Object[] data = iter.next_n(batchCount);

                if(data != null)
                {
                    for(int i=0;i<data.length;i++)
                    {
                        // This break leaves only the for loop; the outer while then sees the
                        // cancellation at its next check and stops.
                        if(this.isCancelled())
                            break;

                        Notification n = (Notification)data[i];
                        if(n instanceof AuditRecordNotification)
                        {
                            String attributes = ((AuditRecordNotification)n).getAttributes();
                            if(attributes != null)
                            {
                                // Records with attribute text get it stored under "Attributes" as
                                // a LongMessageShortCell for the table; records with null
                                // attributes are passed on unchanged.
                                n.put("Attributes", new AxxMessageCell.LongMessageShortCell(attributes));
                            }
                        }
                        auditLog.handleNotification(n, null);

                        eventNum++;
                        ++soFar;

                    }
                }

                if(num != -1)
                {
                    // Copied into final locals because the anonymous Runnable can only capture
                    // final variables and runs later on the event thread; 60 of 200 read gives
                    // (int)(60.0 / 200.0 * 100.0) = 30.
                    final int soFarUpdate = soFar;
                    final int numUpdate = num;

                    Runnable updatePB = new Runnable() {
                            public void run() { appContext.setStatusProgress((int)(((double)soFarUpdate) / ((double)numUpdate) * 100.0)); }
                    };
                    SwingUtilities.invokeLater(updatePB);			
                }

                int maxRows = app.getMaxRows();
                // With maxRows 500 and 40 entries read, the status reads "40 log entries (maximum
                // 500)..."; a maxRows of 0 or less drops the bracket.
                String maxText = maxRows > 0 ? "(maximum "+maxRows+")" : "";
                appContext.setStatusText(""+soFar+" log entries "+maxText+"...", 1);
            }
            
            } finally {
                // Closes the iterator on a normal end, on cancellation, or when next_n or
                // handleNotification throws; the exception still reaches execute's catch.
                iter.close();
            }
        }
    }    
}
