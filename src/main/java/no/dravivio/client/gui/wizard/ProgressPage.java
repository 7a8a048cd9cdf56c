package no.dravivio.client.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Last page of a wizard, shown after Finish: a list of tasks that are ticked off one after the
 * other, a progress bar and a status text. It may be updated from any thread.
 */
public class ProgressPage extends WizardPage {

	private static final long serialVersionUID = 1L;

	private static final String DONE = "\u2714 ";
	private static final String RUNNING = "\u25B6 ";
	private static final String PENDING = "    ";

	private JPanel listPanel = new JPanel();
	private List<JLabel> tasks = new ArrayList<JLabel>();
	private List<String> names = new ArrayList<String>();
	private int done = 0;
	private JProgressBar bar = new JProgressBar(0, 100);
	private JLabel text = new JLabel(" ");

	/**
	 * @param title the title
	 * @param description the description
	 */
	public ProgressPage(String title, String description) {
		super(title, description);
		setLayout(new BorderLayout(0, 10));
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		JPanel bottom = new JPanel(new BorderLayout(0, 5));
		bottom.add(bar, BorderLayout.NORTH);
		bottom.add(text, BorderLayout.CENTER);
		add(listPanel, BorderLayout.NORTH);
		add(bottom, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	private void run(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Sets the tasks; the first one is running, none is done.
	 * @param list the task names
	 */
	public void setList(final String[] list) {
		run(new Runnable() {
			public void run() {
				listPanel.removeAll();
				tasks.clear();
				names.clear();
				done = 0;
				for (int i = 0; i < list.length; i++) {
					JLabel l = new JLabel();
					tasks.add(l);
					names.add(list[i]);
					listPanel.add(l);
				}
				showTasks();
				listPanel.revalidate();
				listPanel.repaint();
			}
		});
	}

	private void showTasks() {
		for (int i = 0; i < tasks.size(); i++) {
			JLabel l = tasks.get(i);
			l.setText((i < done ? DONE : (i == done ? RUNNING : PENDING)) + names.get(i));
			l.setFont(l.getFont().deriveFont(i == done ? Font.BOLD : Font.PLAIN));
		}
	}

	/**
	 * Ticks off tasks; the one after them is running.
	 * @param count the number of tasks done now
	 */
	public void tickNext(final int count) {
		run(new Runnable() {
			public void run() {
				done = Math.min(done + count, tasks.size());
				showTasks();
			}
		});
	}

	/**
	 * @param value the progress in percent
	 */
	public void setProgress(final int value) {
		run(new Runnable() {
			public void run() {
				bar.setValue(value);
			}
		});
	}

	/**
	 * @param status the status text
	 */
	public void setText(final String status) {
		run(new Runnable() {
			public void run() {
				text.setText(status == null || status.length() == 0 ? " " : status);
			}
		});
	}
}
