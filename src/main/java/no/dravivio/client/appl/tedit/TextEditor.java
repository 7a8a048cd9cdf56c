package no.dravivio.client.appl.tedit;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IFileOperations;

/**
 * A window showing one text: it can be edited (unless set read-only), opened from and saved to
 * a file, and wrapped at the window edge.
 */
public class TextEditor extends CommonWindow implements IFileOperations
{
	/** The text area. */
	protected final JTextArea textArea = new JTextArea();

	/**
	 * Builds the window with the given actions and the text area.
	 *
	 * @param actions action names for the menus and the toolbar
	 */
	public void initUI(String[] actions)
	{
		super.initUI(actions);
		setLayout(new BorderLayout());
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textArea.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				updateActions();
			}

			public void removeUpdate(DocumentEvent e)
			{
				updateActions();
			}

			public void changedUpdate(DocumentEvent e)
			{
				updateActions();
			}
		});
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		setSize(700, 500);
		updateActions();
	}

	/** Called when the text changes; subclasses enable or disable their actions here. */
	protected void updateActions()
	{
	}

	/** @param editable false for a read-only text */
	public void setEditable(boolean editable)
	{
		textArea.setEditable(editable);
	}

	/** @return the text */
	public String getText()
	{
		return textArea.getText();
	}

	/** @param text the new text */
	public void setText(String text)
	{
		textArea.setText(text);
		textArea.setCaretPosition(0);
	}

	/** Reads the text from a file. */
	public void open(String location) throws IOException
	{
		setText(new String(Files.readAllBytes(new File(location).toPath()), StandardCharsets.UTF_8));
	}

	/** Writes the text to a file. */
	public void save(String location) throws IOException
	{
		Files.write(new File(location).toPath(), getText().getBytes(StandardCharsets.UTF_8));
	}
}
