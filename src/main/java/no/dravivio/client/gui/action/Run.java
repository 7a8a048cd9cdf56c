package no.dravivio.client.gui.action;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.val.AxxString;

/**
 * The "Run" action every application context has: <code>Id.Run(key:value,...)</code> opens
 * application Id through ApplicationManager. Known keys are the fields of {@link RunParam}; the
 * others are handed to the window as its parameters (IEnvParam).
 */
public class Run extends AxxAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the action.
	 */
	public Run() {
		super("Run", "Run", "Run.gif", "Run application", null, 'R');
	}

	/**
	 * Opens the application of the owning context; the result object is the window.
	 */
	public AxxResult execute(AxxParam param) {
		RunParam p = (param instanceof RunParam) ? (RunParam) param : new RunParam();
		if (param != null && param != p) {
			p.setParams(param.getEnv());
		}
		String appId = appContext.getBaseContextId();
		DesktopWindow dw = ApplicationManager.getInstance().runApplication(appId, null, p);
		if (dw == null) {
			return AxxResult.error("Unable to start application " + appId);
		}
		return AxxResult.ok(dw);
	}

	/**
	 * A parameter holding one of a few labelled int values; set from a label or a number.
	 */
	public static class Choice {
		private String[] labels;
		private int value;

		/**
		 * Creates it with its labels (index = value) and default value.
		 */
		public Choice(String[] labels, int value) {
			this.labels = labels;
			this.value = value;
		}

		/** The value. */
		public int value() {
			return value;
		}

		/** The label of the value, or null when unset. */
		public String getLabel() {
			return (value >= 0 && value < labels.length) ? labels[value] : null;
		}

		/** Sets the value from a label (any case) or a number. */
		public void setValue(String s) {
			s = s.trim();
			for (int i = 0; i < labels.length; i++) {
				if (labels[i].equalsIgnoreCase(s)) {
					value = i;
					return;
				}
			}
			value = Integer.parseInt(s);
		}

		/** Sets the value. */
		public void setValue(int value) {
			this.value = value;
		}
	}

	/**
	 * Parameters of Run.
	 */
	public static class RunParam extends AxxParam {
		/** Id that marks a single-view window (default the instance id). */
		public AxxString singleId = AxxString.create(null, null, "Single view id");
		/** multiple (0) or single (1): single reuses an open window of the same single id. */
		public Choice views = new Choice(new String[] { "multiple", "single" }, 0);
		/** docked (0) in the desktop, frame (1) or dialog (2); also the window frame type. */
		public Choice mode = new Choice(new String[] { "docked", "frame", "dialog" }, 1);
		/** Whether a docked window shows a title: no (0) or yes (1). */
		public Choice titled = new Choice(new String[] { "no", "yes" }, 1);
		/** Window title. */
		public AxxString title = AxxString.create(null, null, "Title");
		/** On close: dispose (0) or hide (1); unset keeps the window's own. */
		public Choice onClose = new Choice(new String[] { "dispose", "hide" }, -1);
	}
}
