/*
 * Passes process feedback from an IMultiStatusFeedback source to a ProcessFeedbackPanel. The
 * constructor registers this listener with the source. Each registered root MOID gets a
 * ProcessStatus, which is stored in procs and added to the shared MultiFeedback. update, completed
 * and cancelled look up that status, change it, and push the whole MultiFeedback to the panel
 * again. When the panel reports that all processes have finished, procs and the MultiFeedback are
 * reset so the next batch starts empty. Events for roots that were never registered are logged and
 * dropped.
 */
package no.dravivio.client.gui.feedback;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.common.Logger;
import no.dravivio.common.val.MultiFeedback;
import no.dravivio.common.val.ProcessStatus;
import no.dravivio.im.common.feedback.IFeedbackListener;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.mgt.MOID;

public class MultiStatusListener implements IFeedbackListener {

	ProcessFeedbackPanel feedbackPanel;
	IMultiStatusFeedback multiStatus;
	MultiFeedback mf = new MultiFeedback();
	/**
	 * Maps each root MOID to its ProcessStatus; the same status objects are also held in mf.
	 */
	final Map procs = new HashMap();

	public MultiStatusListener(ProcessFeedbackPanel fp, IMultiStatusFeedback fb) {
		super();
		this.feedbackPanel = fp;
		this.multiStatus = fb;
		multiStatus.addListener(this);
		fp.addStateListener(new IFeedbackStateListener() {
			public void errorOccurred(ProcessStatus[] stats) {		
			}

			public void allProcessesFinished() {
				// Both are reset together, so later events for old roots find no entry and are
				// only logged.
				procs.clear();
				mf = new MultiFeedback();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The row selection runs later on the event thread, after the panel's
						// table has been refreshed.
						if (MultiStatusListener.this.feedbackPanel.getTable().getRowCount() > 0) {
							//Select the first row if any
							MultiStatusListener.this.feedbackPanel.getTable().setSelectedRows(new int[] { 0 });
						}
					}
				});
			}
		});

	}

	/**
	 * @see no.dravivio.im.common.feedback.IFeedbackListener#registered(no.dravivio.mgt.MOID, java.lang.String)
	 */
	public void registered(MOID root, String operation) {
		ProcessStatus ps = new ProcessStatus(root);
		procs.put(root, ps);
		// Status 0 marks a process that is registered but has not yet sent any update.
		ps.setStatus(0);
		mf.addStatus(ps);
		feedbackPanel.feedback(mf);
	}

	/**
	 * @see no.dravivio.im.common.feedback.IFeedbackListener#update(long, no.dravivio.mgt.MOID, java.lang.String, int, String, String)
	 */
	public void update(long emsTime, MOID root, String operation, int progress, String txt, String eta) {
		ProcessStatus ps = (ProcessStatus) procs.get(root);
		if (ps != null) {
			if (txt == null) {
				ps.setMsg(operation);
			} else {
				ps.setMsg(operation + ": " + txt);
			}
			// Negative progress is shown as 0; for example, progress -666 displays 0 with status
			// 3.
			if (progress < 0) {
				ps.setProgress(0);
			} else {
				ps.setProgress(progress);
			}
			if (progress != -666) {
				ps.setStatus(1);
			} else {
				// Status 3 is the same status that cancelled sets.
				ps.setStatus(3);
			}
			feedbackPanel.feedback(mf);		
		} else {
			Logger.getLogger().warn("Unable to display feedback for '" + operation + "': " + txt);
		}
	}

	/**
	 * @see no.dravivio.im.common.feedback.IFeedbackListener#completed(long, no.dravivio.mgt.MOID, java.lang.String)
	 */
	public void completed(long emsTime, MOID root, String operation) {
		ProcessStatus ps = (ProcessStatus) procs.get(root);
		if (ps != null) {
			ps.setMsg(operation);
			ps.setStatus(2);
			// Progress is forced to 100 even if the last update reported less.
			ps.setProgress(100);
			feedbackPanel.feedback(mf);
		} else {
			Logger.getLogger().warn("Unable to complete process for '" + root + "'");
		}
	}

	/**
	 * @see no.dravivio.im.common.feedback.IFeedbackListener#cancelled(long, no.dravivio.mgt.MOID, java.lang.String, java.lang.String)
	 */
	public void cancelled(long emsTime, MOID root, String operation, String description) {
		ProcessStatus ps = (ProcessStatus) procs.get(root);
		if (ps != null) {
			ps.setMsg(operation);
			ps.setErrorDescription(description);
			ps.setStatus(3);
			feedbackPanel.feedback(mf);
		} else {
			Logger.getLogger().warn("Unable to complete process for '" + root + "'");
		}
	}

	/**
	 * Every instance compares as equal to any object.
	 */
	public int compareTo(Object o) {
		return 0;
	}
}
