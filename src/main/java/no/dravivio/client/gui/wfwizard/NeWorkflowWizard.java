package no.dravivio.client.gui.wfwizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxContextBar;
import no.dravivio.client.gui.AxxContextList;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.im.common.wfm.Activity;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Window of a workflow wizard for a network element: links to the steps on the left, the current
 * step's page in the middle, and Previous, Next, Finish, Stop, Rollback and Close below. The
 * steps come from the wizard model ({@link #setModel(WizardModel)}); with a workflow model the
 * engine is also published in the application context under the class WFEngine.
 */
public class NeWorkflowWizard extends CommonWindow {

	/** Goes to the step before. */
	protected JButton previous = new JButton("< Previous");
	/** Goes to the next step. */
	protected JButton next = new JButton("Next >");
	/** Finishes the workflow. */
	protected JButton finish = new JButton("Finish");
	/** Stops the wizard. */
	protected JButton stop = new JButton("Stop");
	/** Rolls the workflow back. */
	protected JButton rollback = new JButton("Rollback");
	/** Closes the wizard. */
	protected JButton close = new JButton("Close");

	private String workflowId;
	private WizardModel model = new WizardModel();
	private AxxContextList list = new AxxContextList(null, 0);
	private JPanel pages = new JPanel(new CardLayout());
	private Map<ActivityItem, ActivityHyperlink> links = new HashMap<ActivityItem, ActivityHyperlink>();
	private Map<ActivityItem, Component> shown = new HashMap<ActivityItem, Component>();
	private ActivityItem current;

	private WizardModelAdapter modelListener = new WizardModelAdapter() {
		public void currentChanged(final ActivityItem item) {
			runOnEdt(new Runnable() {
				public void run() {
					showPage(item);
				}
			});
		}

		public void activityChanged(final Activity activity) {
			runOnEdt(new Runnable() {
				public void run() {
					ActivityItem item = model.getActivity(activity.getId());
					ActivityHyperlink link = item == null ? null : links.get(item);
					if (link != null) {
						link.setState(activity.getState());
					}
					updateButtons();
				}
			});
		}
	};

	/**
	 * @param workflowId the id of the workflow (e.g. "ESC")
	 */
	public NeWorkflowWizard(String workflowId) {
		super();
		this.workflowId = workflowId;
	}

	private static void runOnEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Builds the window with the given actions, then the side bar, page area and buttons.
	 */
	public void initUI(String[] actions) {
		super.initUI(actions);
		Container content = getContentPane();
		list.setSimple();
		AxxContextBar sidebar = new AxxContextBar();
		sidebar.addContext(list);
		JScrollPane sideScroll = new JScrollPane();
		sideScroll.setViewport(new VerticalViewport());
		sideScroll.setViewportView(sidebar);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sideScroll, pages);
		split.setDividerLocation(200);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(previous);
		buttons.add(next);
		buttons.add(finish);
		buttons.add(stop);
		buttons.add(rollback);
		buttons.add(close);
		rollback.setVisible(false);

		JPanel main = new JPanel(new BorderLayout());
		main.add(split, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		content.add(main, BorderLayout.CENTER);

		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previous();
			}
		});
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		finish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish();
			}
		});
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		rollback.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rollback();
			}
		});
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		updateButtons();
	}

	/**
	 * @return the model of the steps
	 */
	public WizardModel getModel() {
		return model;
	}

	/**
	 * Sets the steps: a link per step, the pages joined to the wizard, and the first step shown.
	 * @param newModel the model
	 */
	public void setModel(WizardModel newModel) {
		model.removeModelListener(modelListener);
		model = newModel;
		if (model instanceof WorkflowWizardModel && getApplicationContext() != null) {
			getApplicationContext().add(WFEngine.class, ((WorkflowWizardModel) model).getWorflowEngine());
		}
		list.removeAll();
		links.clear();
		for (int i = 0; i < model.getActivityCount(); i++) {
			final ActivityItem item = model.getActivityAt(i);
			if (item.getPage() != null) {
				item.getPage().setWizard(this);
			}
			ActivityHyperlink link = new ActivityHyperlink(item);
			link.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					model.setCurrent(item);
				}
			});
			links.put(item, link);
			list.add(link);
		}
		model.addModelListener(modelListener);
		if (model.getActivityCount() > 0) {
			if (model.getCurrent() == null) {
				model.setCurrent(model.getActivityAt(0));
			} else {
				showPage(model.getCurrent());
			}
		}
	}

	/**
	 * Shows the page of a step: the page left is told, the new page is made if needed, shown and
	 * told.
	 */
	private void showPage(ActivityItem item) {
		if (item == current) {
			return;
		}
		if (current != null && current.getPage() != null) {
			current.getPage().pageWillBecomeInvisible();
		}
		ActivityHyperlink oldLink = current == null ? null : links.get(current);
		if (oldLink != null) {
			oldLink.setCurrent(false);
		}
		current = item;
		IActivityPage page = item.getPage();
		if (page != null) {
			Component comp = shown.get(item);
			if (comp == null) {
				comp = page.getComponent();
				shown.put(item, comp);
				pages.add(comp, item.getId());
			}
			((CardLayout) pages.getLayout()).show(pages, item.getId());
		}
		ActivityHyperlink link = links.get(item);
		if (link != null) {
			link.setCurrent(true);
		}
		updateButtons();
		if (page != null) {
			page.pageWillBecomeVisible();
		}
	}

	/** Goes to the next step. */
	public void next() {
		model.next();
	}

	/** Goes to the step before. */
	public void previous() {
		model.previous();
	}

	/**
	 * Reads the current page's values again.
	 */
	public void refresh() {
		ActivityItem item = model.getCurrent();
		if (item != null && item.getPage() != null) {
			item.getPage().refresh();
			item.getPage().pageWillBecomeVisible();
		}
	}

	/**
	 * Finishes: commits the workflow (without feedback).
	 */
	public void finish() {
		if (model instanceof WorkflowWizardModel) {
			((WorkflowWizardModel) model).getWorflowEngine().commit(null);
		}
	}

	/** Rolls the workflow back; the plain wizard has nothing to roll back. */
	public void rollback() {
	}

	/** Closes the wizard. */
	public void close() {
		cancel();
	}

	/** Closes the window. */
	protected void cancel() {
		dispose();
	}

	/**
	 * Enables the buttons for the current step: Previous and Next as the model allows, Finish on
	 * the last step.
	 */
	protected void updateButtons() {
		previous.setEnabled(model.isPreviousEnabled());
		next.setEnabled(model.isNextEnabled());
		finish.setEnabled(model.getActivityCount() > 0 && model.getCurrentStep() == model.getActivityCount() - 1);
	}
}
