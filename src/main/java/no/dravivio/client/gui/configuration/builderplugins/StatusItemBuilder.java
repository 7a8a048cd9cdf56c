package no.dravivio.client.gui.configuration.builderplugins;

import javax.swing.JComponent;
import javax.swing.JLabel;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds a status bar item (tag "item"): an instance of the JComponent named by "class", or a
 * label whose "text" ($ key or %context% placeholders) is resolved when built.
 */
public class StatusItemBuilder extends ResourceBuilder {

	/**
	 * Constructor.
	 */
	public StatusItemBuilder() {
		super("item");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data) {
		String cls = data.getAttributes().getString("class");
		if (cls != null) {
			try {
				return (JComponent) Class.forName(cls).newInstance();
			} catch (Exception e) {
				log.error("Unable to create status item " + cls, e);
				return null;
			}
		}
		String text = TranslationManager.getInstance().getString(data.getAttributes().getString("text", ""));
		if (ApplicationManager.getInstance() != null) {
			text = CommandManager.resolveContext(text, ApplicationManager.getInstance().getContext(),
				CommandManager.ReturnMode.BLANK);
		}
		JLabel label = new JLabel(text);
		label.setName(data.getId());
		return label;
	}
}
