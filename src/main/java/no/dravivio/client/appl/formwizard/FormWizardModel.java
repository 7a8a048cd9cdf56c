package no.dravivio.client.appl.formwizard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.common.resource.ResourceService;

/**
 * The steps of a form wizard, read from a wizard file:
 * <pre>
 * &lt;wizard title=".." icon=".." cancel="true" alwaysSave="false" alwaysLoad="false"&gt;
 *   &lt;step form="Step1.form" icon=".." action="class"/&gt; ...
 * &lt;/wizard&gt;
 * </pre>
 * Form paths are relative to the wizard file. Each step is an {@link AxxFormModel}; the first
 * one is current after loading.
 */
public class FormWizardModel extends ArrayList<AxxFormModel> {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> properties = new HashMap<String, Object>();
	private Map<AxxFormModel, Element> steps = new HashMap<AxxFormModel, Element>();
	private List<WizardModelListener> listeners = new ArrayList<WizardModelListener>();
	private AxxFormModel current;

	/** Creates an empty model. */
	public FormWizardModel() {
	}

	/** Adds a listener. */
	public void addModelListener(WizardModelListener l) {
		listeners.add(l);
	}

	/** Reads the wizard file the address names, adds its steps and makes the first current. */
	public void load(Address address) throws Exception {
		File file = new File(address.getPath());
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		NamedNodeMap atts = root.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			properties.put(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
		}
		NodeList list = root.getElementsByTagName("step");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			String form = new File(file.getParentFile(), e.getAttribute("form")).getPath();
			AxxFormModel step = new AxxFormModel(new Address("form://" + form));
			steps.put(step, e);
			add(step);
			for (WizardModelListener l : new ArrayList<WizardModelListener>(listeners)) {
				l.stepAdded(step);
			}
		}
		if (!isEmpty()) {
			setCurrent(get(0));
		}
	}

	/** @return a property of the wizard (<code>title icon cancel ..</code>), or null. */
	public Object getProperty(String name) {
		return properties.get(name);
	}

	/** @return the icon of a step (its <code>icon</code> attribute), or null. */
	public Icon getIcon(AxxFormModel step) {
		Element e = steps.get(step);
		String icon = e != null ? e.getAttribute("icon") : "";
		return icon.length() > 0 ? ResourceService.getInstance().getImage(icon) : null;
	}

	/** @return the action of a step (its <code>action</code> class), or null. */
	public FormWizardStepAction getStepAction(AxxFormModel step) {
		Element e = steps.get(step);
		String cls = e != null ? e.getAttribute("action") : "";
		if (cls.length() == 0) {
			return null;
		}
		try {
			return (FormWizardStepAction) Class.forName(cls).newInstance();
		} catch (Exception ex) {
			throw new RuntimeException("Unable to create step action " + cls, ex);
		}
	}

	/** Makes a step current and tells the listeners. */
	public void setCurrent(AxxFormModel step) {
		setCurrent(step, true);
	}

	/** Makes a step current; tells the listeners when <code>notify</code> is true. */
	public void setCurrent(AxxFormModel step, boolean notify) {
		current = step;
		if (notify) {
			for (WizardModelListener l : new ArrayList<WizardModelListener>(listeners)) {
				l.currentChanged(step);
			}
		}
	}

	/** @return the current step, or null. */
	public AxxFormModel getCurrentStep() {
		return current;
	}

	/** @return true when a step follows the current one. */
	public boolean hasNext() {
		return indexOf(current) + 1 < size();
	}

	/** @return true when a step comes before the current one. */
	public boolean hasPrevious() {
		return indexOf(current) > 0;
	}

	/** Makes the next step current. */
	public void next() {
		if (hasNext()) {
			setCurrent(get(indexOf(current) + 1));
		}
	}

	/** Makes the previous step current. */
	public void previous() {
		if (hasPrevious()) {
			setCurrent(get(indexOf(current) - 1));
		}
	}

	/** @return true when each step is saved when the user leaves it (<code>alwaysSave</code>). */
	public boolean isAlwaysSave() {
		return "true".equals(properties.get("alwaysSave"));
	}

	/** @return true when a step is read again each time it is shown (<code>alwaysLoad</code>). */
	public boolean isAlwaysLoad() {
		return "true".equals(properties.get("alwaysLoad"));
	}

	/** @return true when a step holds changes. */
	public boolean isEdited() {
		for (AxxFormModel step : this) {
			if (step.isEdited()) {
				return true;
			}
		}
		return false;
	}

	/** Forgets the user's changes in all steps (values are read again when shown). */
	public void clearUserChanges() {
		for (AxxFormModel step : this) {
			for (AxxFormNode node : step.getAllNodes()) {
				node.setEdited(false);
			}
		}
	}

	/** Cleans up the steps and drops the listeners. */
	public void cleanUp() {
		for (AxxFormModel step : this) {
			step.cleanUp();
		}
		listeners.clear();
	}
}
