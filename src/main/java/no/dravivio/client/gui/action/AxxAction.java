package no.dravivio.client.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

/**
 * An action of an application context: a Swing action with an id, a translated name, an icon, a
 * description, a shortcut and a mnemonic. Subclasses implement {@link #execute(AxxParam)}; the
 * action is run from menus and buttons or by CommandManager from a command string
 * "Context.Id(key:value,...)".
 */
public abstract class AxxAction extends AbstractAction implements ICommand {

	private static final long serialVersionUID = 1L;

	/** The success result. */
	public static final AxxResult OK = AxxResult.OK;

	/** The context that owns this action, set when it is added to a context. */
	protected ApplicationContext appContext;

	private String id;
	private String featureDependency;
	private String condition;

	/**
	 * Creates an action with a mnemonic char (blank for none).
	 */
	public AxxAction(String id, String name, String icon, String description, String shortcut, char mnemonic) {
		super(translate(name));
		this.id = id;
		putValue(Action.ACTION_COMMAND_KEY, id);
		setIcon(icon);
		setDescription(description);
		if (shortcut != null && shortcut.length() > 0) {
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(shortcut));
		}
		if (mnemonic != ' ' && mnemonic != 0) {
			putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
		}
	}

	/**
	 * Creates an action without icon, shortcut and mnemonic.
	 */
	public AxxAction(String id, String name, String description) {
		this(id, name, null, description, null, ' ');
	}

	/**
	 * Creates an action whose mnemonic is the first char of a (translated) text.
	 */
	public AxxAction(String id, String name, String icon, String description, String shortcut, String mnemonic) {
		this(id, name, icon, description, shortcut, firstChar(translate(mnemonic)));
	}

	private static char firstChar(String s) {
		return (s == null || s.length() == 0) ? ' ' : s.charAt(0);
	}

	/**
	 * Translates a "$" key; other text is returned as it is.
	 */
	static String translate(String text) {
		if (text == null || !text.startsWith("$")) {
			return text;
		}
		try {
			return TranslationManager.getInstance().getString(text);
		} catch (Throwable t) {
			return text;
		}
	}

	/**
	 * Runs the action.
	 */
	public abstract AxxResult execute(AxxParam param);

	/**
	 * Runs the action without parameters and shows an error result.
	 */
	public void actionPerformed(ActionEvent e) {
		AxxResult r;
		try {
			r = execute(CommandManager.createParam(this, null));
		} catch (Throwable t) {
			Logger.getLogger(AxxAction.class).error("Action " + id + " failed", t);
			r = AxxResult.error(t.toString());
		}
		if (r != null && !r.isOK() && r.getMessage() != null && appContext != null) {
			appContext.showErrorDialog(translate(r.getMessage()));
		}
	}

	/** The id by which command strings name the action. */
	public String getId() {
		return id;
	}

	/** The shown name. */
	public String getName() {
		return (String) getValue(Action.NAME);
	}

	/** Sets the shown name. */
	public void setName(String name) {
		putValue(Action.NAME, translate(name));
	}

	/** The description (tooltip). */
	public String getDescription() {
		return (String) getValue(Action.SHORT_DESCRIPTION);
	}

	/** Sets the description (tooltip); "$" keys are translated. */
	public void setDescription(String description) {
		putValue(Action.SHORT_DESCRIPTION, translate(description));
	}

	/** Sets the icon from an image name of the image resource; a missing image sets none (buttons show the name). */
	public void setIcon(String icon) {
		if (icon == null || icon.length() == 0) {
			return;
		}
		try {
			ImageIcon img = ResourceService.getInstance().getImage(icon);
			if (img != null && !ImageResource.isMissing(img)) {
				putValue(Action.SMALL_ICON, img);
			}
		} catch (Throwable t) {
			// no image resource yet
		}
	}

	/** The context that owns the action. */
	public ApplicationContext getApplicationContext() {
		return appContext;
	}

	/** Sets the context that owns the action. */
	public void setApplicationContext(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	/** Feature ids (comma list, "!" negates) the action depends on. */
	public String getFeatureDependency() {
		return featureDependency;
	}

	/** Sets the feature ids the action depends on. */
	public void setFeatureDependency(String featureDependency) {
		this.featureDependency = featureDependency;
	}

	/** Sets the condition. */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String toString() {
		return id;
	}
}
