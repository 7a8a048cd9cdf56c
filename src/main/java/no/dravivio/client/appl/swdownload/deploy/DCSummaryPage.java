package no.dravivio.client.appl.swdownload.deploy;

import java.awt.BorderLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import no.dravivio.client.gui.wizard.Wizard;
import no.dravivio.client.gui.wizard.WizardPage;

/**
 * Summary page of a wizard: a text whose %Key% placeholders are filled in from the wizard's
 * context each time the page is shown (an unknown key gives an empty text).
 */
public class DCSummaryPage extends WizardPage {

	private static final long serialVersionUID = 1L;

	private static final Pattern KEY = Pattern.compile("%([A-Za-z0-9_.]+)%");

	private String description;
	private String text;
	private Wizard wizard;
	private JTextArea area = new JTextArea();

	/**
	 * Constructor
	 * @param title page title
	 * @param description page description, may hold placeholders
	 * @param text summary text, may hold placeholders
	 * @param wizard the wizard giving the values
	 */
	public DCSummaryPage(String title, String description, String text, Wizard wizard) {
		super(title, description);
		this.description = description;
		this.text = text;
		this.wizard = wizard;
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(area, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	private String resolve(String s) {
		Matcher m = KEY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = wizard.getContext(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : ""));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	protected void pageWillBecomeVisible(int step) {
		super.pageWillBecomeVisible(step);
		setDescription(resolve(description));
		area.setText(resolve(text));
	}
}
