package no.dravivio.client.gui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxMultilineLabel;
import no.dravivio.client.gui.DesktopWindow;

/**
 * Window that leads the user through pages with Back, Next, Finish and Cancel. An optional
 * welcome page comes first (step 0); after Finish an optional progress page is shown and Cancel
 * becomes Close. The pages share data through the wizard's environment ({@link #getEnv(String)},
 * {@link #setEnv(String, Object)}).
 */
public class Wizard extends DesktopWindow {

	private JButton backButton = new JButton("< Back");
	private JButton nextButton = new JButton("Next >");
	private JButton finishButton = new JButton("Finish");
	private JButton cancelButton = new JButton("Cancel");

	private JLabel imageLabel = new JLabel();
	private JLabel captionTitle = new JLabel();
	private JLabel captionDescription = new JLabel();
	private JLabel captionIcon = new JLabel();
	private JPanel cards = new JPanel(new CardLayout());

	private WizardPage welcomePage;
	private List<WizardPage> steps = new ArrayList<WizardPage>();
	private ProgressPage progressPage;
	private int currentStep = -1;
	private int previousStep = -1;
	private boolean started = false;
	private boolean finished = false;
	private Map<String, Object> env = new HashMap<String, Object>();
	private int configMode;
	private int configLevel;

	/**
	 * @param title the window title
	 * @param parent the window the wizard belongs to, or null
	 * @param modal true to show the wizard as a dialog
	 */
	public Wizard(String title, DesktopWindow parent, boolean modal) {
		super();
		setTitle(title);
		setDesktopParent(parent);
		setFrameType(modal ? "dialog" : "frame");
	}

	/**
	 * Sets the configuration mode of the window (which stored settings it keeps).
	 * @param mode the mode
	 * @param level the level
	 */
	public void setConfigMode(int mode, int level) {
		this.configMode = mode;
		this.configLevel = level;
	}

	/**
	 * Builds the window: image on the left, caption and pages in the middle, buttons below.
	 */
	public void initUI() {
		super.initUI();
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		JPanel caption = new JPanel(new BorderLayout(10, 0));
		JPanel captionText = new JPanel(new BorderLayout(0, 3));
		captionText.setOpaque(false);
		captionTitle.setFont(captionTitle.getFont().deriveFont(Font.BOLD));
		captionText.add(captionTitle, BorderLayout.NORTH);
		captionText.add(captionDescription, BorderLayout.CENTER);
		caption.add(captionText, BorderLayout.CENTER);
		caption.add(captionIcon, BorderLayout.EAST);
		caption.setBackground(UIManager.getColor("Table.background"));
		caption.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

		JPanel center = new JPanel(new BorderLayout());
		center.add(caption, BorderLayout.NORTH);
		cards.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		center.add(cards, BorderLayout.CENTER);

		imageLabel.setVerticalAlignment(JLabel.TOP);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(new JSeparator(), BorderLayout.NORTH);
		south.add(buttons, BorderLayout.CENTER);

		content.add(imageLabel, BorderLayout.WEST);
		content.add(center, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		content.setPreferredSize(new Dimension(640, 440));

		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				back();
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		updateButtons();
	}

	/**
	 * Puts a welcome page with the given title and text before the pages.
	 * @param title the title
	 * @param text the text (lines separated by line breaks)
	 */
	public void setWelcomeText(String title, String text) {
		WizardPage page = new WizardPage(title, "");
		page.setLayout(new BorderLayout());
		page.add(new AxxMultilineLabel(text), BorderLayout.CENTER);
		if (welcomePage != null) {
			steps.remove(welcomePage);
			cards.remove(welcomePage);
		}
		welcomePage = page;
		page.setWizard(this);
		steps.add(0, page);
		cards.add(page, String.valueOf(System.identityHashCode(page)));
	}

	/**
	 * @param image the image on the left side
	 */
	public void setImage(ImageIcon image) {
		imageLabel.setIcon(image);
	}

	/**
	 * @param icon the icon in the caption
	 */
	public void setCaptionIcon(ImageIcon icon) {
		captionIcon.setIcon(icon);
	}

	/**
	 * Sets the pages (after the welcome page, if any).
	 * @param pages the pages in order
	 */
	public void setPages(WizardPage[] pages) {
		for (WizardPage p : new ArrayList<WizardPage>(steps)) {
			if (p != welcomePage) {
				steps.remove(p);
				cards.remove(p);
			}
		}
		for (int i = 0; i < pages.length; i++) {
			pages[i].setWizard(this);
			steps.add(pages[i]);
			cards.add(pages[i], String.valueOf(System.identityHashCode(pages[i])));
		}
		updateButtons();
	}

	/**
	 * @param page the page shown after Finish, or null to close on Finish
	 */
	public void setProgressPage(ProgressPage page) {
		if (progressPage != null) {
			cards.remove(progressPage);
		}
		progressPage = page;
		if (page != null) {
			page.setWizard(this);
			cards.add(page, String.valueOf(System.identityHashCode(page)));
		}
	}

	/**
	 * Shows the window; the first time also the first step.
	 */
	public void setVisible(boolean visible) {
		if (visible && !started && !steps.isEmpty()) {
			started = true;
			showStep(0, -1);
		}
		super.setVisible(visible);
	}

	private void showStep(int step, int from) {
		previousStep = from;
		currentStep = step;
		WizardPage page = steps.get(step);
		((CardLayout) cards.getLayout()).show(cards, String.valueOf(System.identityHashCode(page)));
		updateCaption();
		updateButtons();
		page.pageWillBecomeVisible(from);
	}

	/**
	 * Goes to the next step.
	 */
	protected void next() {
		if (currentStep < 0 || currentStep >= steps.size() - 1) {
			return;
		}
		steps.get(currentStep).pageWillBecomeInvisible(currentStep + 1);
		showStep(currentStep + 1, currentStep);
	}

	/**
	 * Goes back to the step before.
	 */
	protected void back() {
		if (currentStep <= 0) {
			return;
		}
		steps.get(currentStep).pageWillBecomeInvisible(currentStep - 1);
		showStep(currentStep - 1, currentStep);
	}

	/**
	 * Ends the input: the current page is left, then the progress page is shown (Cancel becoming
	 * Close), or the window closes when there is none. Subclasses start the work after calling
	 * this.
	 */
	protected void finish() {
		if (currentStep >= 0) {
			steps.get(currentStep).pageWillBecomeInvisible(-1);
		}
		finished = true;
		if (progressPage != null) {
			previousStep = currentStep;
			((CardLayout) cards.getLayout()).show(cards, String.valueOf(System.identityHashCode(progressPage)));
			captionTitle.setText(progressPage.getTitle());
			captionDescription.setText(progressPage.getDescription());
			cancelButton.setText("Close");
			updateButtons();
		} else {
			dispose();
		}
	}

	/**
	 * Closes the window.
	 */
	protected void cancel() {
		dispose();
	}

	/**
	 * Shows the title and description of the current page in the caption.
	 */
	void updateCaption() {
		if (currentStep >= 0 && currentStep < steps.size() && !finished) {
			WizardPage page = steps.get(currentStep);
			captionTitle.setText(page.getTitle());
			captionDescription.setText(page.getDescription());
		}
	}

	/**
	 * Enables the buttons for the current step: Back after the first step, Next before the last,
	 * Finish on the last step or where the page allows it; after Finish only Cancel.
	 */
	public void updateButtons() {
		if (finished) {
			backButton.setEnabled(false);
			nextButton.setEnabled(false);
			finishButton.setEnabled(false);
			return;
		}
		int last = steps.size() - 1;
		backButton.setEnabled(currentStep > 0);
		nextButton.setEnabled(currentStep >= 0 && currentStep < last);
		finishButton.setEnabled(currentStep >= 0 && (currentStep == last || steps.get(currentStep).isFinishEnabled()));
	}

	/**
	 * @return the index of the step shown before the current one, -1 at the start
	 */
	public int getPreviousStep() {
		return previousStep;
	}

	/**
	 * @param key a key
	 * @return the value stored for it, or null
	 */
	public Object getEnv(String key) {
		return env.get(key);
	}

	/**
	 * Stores a value the pages share.
	 * @param key the key
	 * @param value the value
	 */
	public void setEnv(String key, Object value) {
		env.put(key, value);
	}

	/** @return the Back button */
	public AbstractButton getBackButton() {
		return backButton;
	}

	/** @return the Next button */
	public AbstractButton getNextButton() {
		return nextButton;
	}

	/** @return the Cancel (after Finish: Close) button */
	public AbstractButton getCancelButton() {
		return cancelButton;
	}

	/**
	 * Sets the cursor of the window.
	 * @param cursor the cursor, or null for the default
	 */
	public void setCursor(Cursor cursor) {
		getUI().setCursor(cursor);
		if (isVisible()) {
			getFrame().getComponent().setCursor(cursor);
		}
	}

	/**
	 * Shows a warning message box over the wizard.
	 * @param msg the message
	 */
	public void showWarningDialog(String msg) {
		JOptionPane.showMessageDialog(getUI(), msg, getTitle(), JOptionPane.WARNING_MESSAGE);
	}
}
