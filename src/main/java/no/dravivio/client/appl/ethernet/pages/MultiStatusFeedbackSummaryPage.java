package no.dravivio.client.appl.ethernet.pages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import no.dravivio.client.gui.feedback.MultiStatusListener;
import no.dravivio.client.gui.feedback.ProcessFeedbackPanel;
import no.dravivio.client.gui.wfwizard.WorkflowPage;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.im.common.feedback.IFeedbackListener;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.mgt.MOID;

/**
 * Last page of the Ethernet service wizard: shows the progress of each process of the commit.
 * The page itself is the feedback handed to the workflow engine's commit: the engine reports to it
 * as an IFeedbackListener, and it passes each report on to its listeners.
 */
public class MultiStatusFeedbackSummaryPage extends WorkflowPage implements IMultiStatusFeedback, IFeedbackListener {

	private List<IFeedbackListener> listeners = new ArrayList<IFeedbackListener>();
	private ProcessFeedbackPanel feedbackPanel;

	/**
	 * @return id of the page
	 */
	public String getId() {
		return "SUMMARY";
	}

	/**
	 * @return name of the page
	 */
	public String getName() {
		return "Summary";
	}

	/**
	 * @return description of the page
	 */
	public String getDescription() {
		return "Press Finish to provision the configuration on the network element. The progress of each operation is shown below.";
	}

	/**
	 * @return large icon
	 */
	public Icon getIcon() {
		return ResourceService.getInstance().getImage("64x64/EthernetService.gif");
	}

	/**
	 * @return small icon
	 */
	public Icon getSmallIcon() {
		return ResourceService.getInstance().getImage("16x16/EthernetService.gif");
	}

	/**
	 * Builds the feedback panel on the first call.
	 * @return the page component
	 */
	public Component getComponent() {
		if (panel == null) {
			Component comp = super.getComponent();
			feedbackPanel = new ProcessFeedbackPanel();
			new MultiStatusListener(feedbackPanel, this);
			JPanel center = new JPanel(new BorderLayout());
			center.setOpaque(false);
			center.add(feedbackPanel, BorderLayout.CENTER);
			addCenter(center);
			return comp;
		}
		return super.getComponent();
	}

	/**
	 * @return the feedback to give to the commit of the workflow
	 */
	public IMultiStatusFeedback getMultiFeedbackStatus() {
		getComponent();
		return this;
	}

	/**
	 * Registers a listener of the commit's progress.
	 * @param listener the listener
	 */
	public void addListener(IFeedbackListener listener) {
		listeners.add(listener);
	}

	/** {@inheritDoc} */
	public void registered(MOID root, String operation) {
		for (IFeedbackListener l : new ArrayList<IFeedbackListener>(listeners)) {
			l.registered(root, operation);
		}
	}

	/** {@inheritDoc} */
	public void update(long time, MOID root, String operation, int progress, String text, String eta) {
		for (IFeedbackListener l : new ArrayList<IFeedbackListener>(listeners)) {
			l.update(time, root, operation, progress, text, eta);
		}
	}

	/** {@inheritDoc} */
	public void completed(long time, MOID root, String operation) {
		for (IFeedbackListener l : new ArrayList<IFeedbackListener>(listeners)) {
			l.completed(time, root, operation);
		}
	}

	/** {@inheritDoc} */
	public void cancelled(long time, MOID root, String operation, String reason) {
		for (IFeedbackListener l : new ArrayList<IFeedbackListener>(listeners)) {
			l.cancelled(time, root, operation, reason);
		}
	}
}
