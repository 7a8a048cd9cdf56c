package no.dravivio.client.appl.ethernet;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.appl.ethernet.pages.EthernetServicePage;
import no.dravivio.client.appl.ethernet.pages.MultiStatusFeedbackSummaryPage;
import no.dravivio.client.appl.ethernet.pages.TaskSelectionPage;
import no.dravivio.client.appl.ethernet.pages.TransportPage;
import no.dravivio.client.appl.ethernet.pages.UniBasicPage;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;
import no.dravivio.client.gui.wfwizard.ActivityItem;
import no.dravivio.client.gui.wfwizard.IActivityPage;
import no.dravivio.client.gui.wfwizard.WorkflowWizardModel;
import no.dravivio.client.gui.wfwizard.cmd.NextAction;
import no.dravivio.client.gui.wfwizard.cmd.PreviousAction;
import no.dravivio.client.gui.wfwizard.cmd.RefreshAction;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.mgt.MOID;

/**
 * Application context of the Ethernet Service wizard. The wizard's steps are those of the
 * workflow "ESC", run by its workflow engine on the management server.
 */
public class EthernetWizardApplicationContext extends CommonWindowApplicationContext {

	/** Action names passed to EthernetWizard.initUI. */
	public static String[] ACTIONS = {"Close"};

	/** Id of the workflow. */
	public static final String WORKFLOW = "ESC";

	public EthernetWizardApplicationContext() {
		super("EthernetWizard", EthernetWizard.class);
	}

	/**
	 * Registers the window actions and the workflow navigation actions.
	 */
	public void initialize() {
		addActions(ACTIONS);
		add(new NextAction());
		add(new PreviousAction());
		add(new RefreshAction());
	}

	/**
	 * Creates the wizard with the steps of the workflow: task selection, UNI, Ethernet service,
	 * transport and summary.
	 * @return the wizard
	 * @throws Exception if the window cannot be created
	 */
	public DesktopWindow instantiateApplication() throws Exception {
		EthernetWizard wizard = (EthernetWizard) super.instantiateApplication();
		WFEngine engine = (WFEngine) BSLookup.createProxy(BSLookup.queryOne(new MOID(null, WORKFLOW, null)));
		WorkflowWizardModel model = new WorkflowWizardModel(engine);
		addStep(model, new TaskSelectionPage());
		addStep(model, new UniBasicPage());
		addStep(model, new EthernetServicePage());
		addStep(model, new TransportPage());
		addStep(model, new MultiStatusFeedbackSummaryPage());
		wizard.setModel(model);
		return wizard;
	}

	private void addStep(WorkflowWizardModel model, IActivityPage page) {
		model.add(new ActivityItem(page.getId(), page.getName(), "OK", page));
	}
}
