package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;

/**
 * Base of the common actions: they work on the active object of an operations interface in the
 * application context, or else on the window when it implements that interface.
 */
abstract class TemplateAction extends AxxAction {

	private static final long serialVersionUID = 1L;

	TemplateAction(String id, String name, String icon, String description, String shortcut, char mnemonic) {
		super(id, name, icon, description, shortcut, mnemonic);
	}

	/**
	 * The active object of the interface, or the window if it is one, or null.
	 */
	Object target(Class type) {
		if (appContext == null) {
			return null;
		}
		Object o = appContext.get(type);
		if (type.isInstance(o)) {
			return o;
		}
		DesktopWindow dw = appContext.getDesktopWindow();
		return type.isInstance(dw) ? dw : null;
	}
}
