package no.dravivio.client.gui.feedback;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.common.val.MultiFeedback;
import no.dravivio.common.val.ProcessStatus;

/**
 * Table of running processes (object, message, progress, state), updated from a
 * {@link MultiFeedback}. The state listeners are told when processes are cancelled and when all
 * have ended.
 */
public class ProcessFeedbackPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Object", "Message", "Progress", "State" };
	private static final String[] STATES = { "Registered", "Running", "Completed", "Cancelled" };

	private DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private AxxTable table = new AxxTable(model);
	private List<IFeedbackStateListener> listeners = new ArrayList<IFeedbackStateListener>();

	/**
	 * Creates an empty panel.
	 */
	public ProcessFeedbackPanel() {
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * @return the table of processes
	 */
	public AxxTable getTable() {
		return table;
	}

	/**
	 * @param l listener told about failures and the end of all processes
	 */
	public void addStateListener(IFeedbackStateListener l) {
		listeners.add(l);
	}

	/**
	 * Shows the processes of the feedback (on the event thread) and tells the listeners when they
	 * have all ended.
	 * @param feedback the processes
	 */
	public void feedback(MultiFeedback feedback) {
		final ProcessStatus[] stats = feedback.getStatuses();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				show(stats);
			}
		});
	}

	private void show(ProcessStatus[] stats) {
		model.setRowCount(0);
		List<ProcessStatus> cancelled = new ArrayList<ProcessStatus>();
		boolean allEnded = stats.length > 0;
		for (int i = 0; i < stats.length; i++) {
			ProcessStatus s = stats[i];
			int st = s.getStatus();
			String state = st >= 0 && st < STATES.length ? STATES[st] : String.valueOf(st);
			String msg = s.getMsg();
			if (st == ProcessStatus.CANCELLED && s.getErrorDescription() != null) {
				msg = msg + " (" + s.getErrorDescription() + ")";
				cancelled.add(s);
			} else if (st == ProcessStatus.CANCELLED) {
				cancelled.add(s);
			}
			model.addRow(new Object[] { s.getMOID(), msg, s.getProgress() + "%", state });
			allEnded = allEnded && (st == ProcessStatus.COMPLETED || st == ProcessStatus.CANCELLED);
		}
		List<IFeedbackStateListener> ls = new ArrayList<IFeedbackStateListener>(listeners);
		if (!cancelled.isEmpty()) {
			for (IFeedbackStateListener l : ls) {
				l.errorOccurred(cancelled.toArray(new ProcessStatus[cancelled.size()]));
			}
		}
		if (allEnded) {
			for (IFeedbackStateListener l : ls) {
				l.allProcessesFinished();
			}
		}
	}
}
