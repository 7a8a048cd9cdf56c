package no.dravivio.client.appl.ethernet.pages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import no.dravivio.client.gui.AxxParagraph;
import no.dravivio.client.gui.wfwizard.WorkflowPage;
import no.dravivio.common.resource.ResourceService;

/**
 * Workflow page offering a choice between radio buttons, each with a titled paragraph. The value of
 * the chosen button is set in the workflow data under getDataType(). The center panel lays out its
 * rows from row 2, so subclasses can put their own rows 0 and 1 above the choices.
 */
public abstract class AbstractParagraphRadioButtonPage extends WorkflowPage {

	/** The second radio button. */
	protected JRadioButton secondRadioButton;

	private JRadioButton[] buttons;
	private JPanel center;

	/**
	 * @return the title of each choice
	 */
	public abstract String[] getButtonTitle();

	/**
	 * @return the text of each choice
	 */
	public abstract String[] getButtonText();

	/**
	 * @return the icon name of each choice
	 */
	public abstract String[] getButtonIcon();

	/**
	 * @return the value set for each choice
	 */
	public abstract int[] getRadioButtonValues();

	/**
	 * @return the workflow data key of the choice
	 */
	public abstract String getDataType();

	/**
	 * @return the center panel holding the choices
	 */
	public Component getCenter() {
		return center;
	}

	/**
	 * Builds the choices on the first call.
	 * @return the page component
	 */
	public Component getComponent() {
		if (panel == null) {
			Component comp = super.getComponent();
			center = new JPanel(new GridBagLayout());
			center.setOpaque(false);
			String[] titles = getButtonTitle();
			String[] texts = getButtonText();
			String[] icons = getButtonIcon();
			final int[] values = getRadioButtonValues();
			ButtonGroup group = new ButtonGroup();
			buttons = new JRadioButton[titles.length];
			for (int i = 0; i < titles.length; i++) {
				final JRadioButton button = new JRadioButton();
				button.setOpaque(false);
				final int value = values[i];
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (button.isSelected()) {
							set(getDataType(), Integer.valueOf(value));
						}
					}
				});
				group.add(button);
				buttons[i] = button;
				AxxParagraph text = new AxxParagraph(ResourceService.getInstance().getImage(icons[i]), titles[i], texts[i]);
				center.add(button, new GridBagConstraints(0, 2 + i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
				center.add(text, new GridBagConstraints(1, 2 + i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
			}
			JPanel filler = new JPanel();
			filler.setOpaque(false);
			center.add(filler, new GridBagConstraints(0, 2 + titles.length, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			secondRadioButton = buttons.length > 1 ? buttons[1] : null;
			addCenter(center);
			return comp;
		}
		return super.getComponent();
	}

	/**
	 * Selects the button of the current value.
	 */
	public void pageWillBecomeVisible() {
		super.pageWillBecomeVisible();
		Object value = get(getDataType());
		int[] values = getRadioButtonValues();
		for (int i = 0; buttons != null && i < buttons.length; i++) {
			if (value instanceof Number && ((Number) value).intValue() == values[i]) {
				buttons[i].setSelected(true);
			}
		}
	}
}
