package no.dravivio.client.gui.wfwizard;

import no.dravivio.im.common.wfm.WFEngine;

/**
 * Wizard model whose steps are those of a workflow run by a workflow engine; the pages read and
 * write their values through the engine.
 */
public class WorkflowWizardModel extends WizardModel {

	private WFEngine engine;

	/**
	 * @param engine the workflow engine
	 */
	public WorkflowWizardModel(WFEngine engine) {
		this.engine = engine;
	}

	/**
	 * @return the workflow engine
	 */
	public WFEngine getWorflowEngine() {
		return engine;
	}
}
