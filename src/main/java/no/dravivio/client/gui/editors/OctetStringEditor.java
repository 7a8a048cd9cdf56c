package no.dravivio.client.gui.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.client.gui.text.AutoWhitespaceDocument;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.Env;
import no.dravivio.im.common.OctetString;

/**
 *
 * A OctetStringEditor
 *
 */
public class OctetStringEditor
	extends AxxTableStringCell
{
	private Class valClass;
	private Object oString = null;

	private JTable lastTable = null;
	protected boolean charMode = true;
	protected int maxLength = 10;

	protected JPanel panel = new JPanel();
	protected JButton button = new JButton("H");

	protected Runnable selectAll = new Runnable()
	{
	    public void run()
	    {
	    	textField.selectAll();
	    	textField.requestFocus();
		}
	};

	/**
	 * The value is read before the mode flips, so text typed in hex is decoded as hex. showValue
	 * then redisplays it in the new mode.
	 */
	ActionListener buttonListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			oString = getCellEditorValue();
			setCharMode(!charMode);
			showValue();
			if (lastTable != null)
				lastTable.repaint();
		}
	};

/**
 * Empty constructor
 */
	public OctetStringEditor()
	{
		button.setMargin(new Insets(0,2,0,2));
		button.addActionListener(buttonListener);
		button.setFocusPainted(false);

		panel.setLayout(new BorderLayout());
		panel.add(textField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);

		textField.setBorder(new LineBorderInset(Color.black, new Insets(1,6,1,1)));
	}

/**
 * Constructs an editor for the given value type
 * @param valueClass Type of value to edit
 */
	public OctetStringEditor(Class valueClass)
	{
		this();
		setValueClass(valueClass);
	}

/**
 * Reads configuration
 * - "class" : name of the value class<br>
 * - "switch" : display switch button<br>
 * - "input" : allow to input
 */
	public void setConfig(Env config)
	{
		super.setConfig(config);

		if (config != null)
		{
			String cName = config.getString("class");
			try
			{
				// A missing or unknown class name is printed, and the previous value class and
				// length stay in effect.
				Class cls = Class.forName(cName);
				setValueClass(cls);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			boolean useSwitch = config.getBoolean("switch", false);
			button.setVisible(useSwitch);
			boolean canInput = config.getBoolean("input", true);
			textField.setEnabled(canInput);
		}
	}

/**
 * Display in character mode if <code>charMode == true</code> or in
 * hex mode if <code>charMode == false</code>
 * @param charMode True for character, False for hex
 */
	public void setCharMode(boolean charMode)
	{
		this.charMode = charMode;
		if (charMode)
		{
			button.setText("H");
			button.setToolTipText("Switch to hexadecimal");
			textField.setDocument(new MaskCharDocument(-1, maxLength));
		}
		else
		{
			button.setText("C");
			button.setToolTipText("Switch to character");
			// Hex mode allows twice as many characters: a maxLength of 10 gives 20 digits.
			textField.setDocument(new AutoWhitespaceDocument(7, null, maxLength * 2, 2, textField));
		}
	}

/**
 * Change value type.
 * @param valueClass Type of value to display. Must be a Class of OctetString type
 *	@see OctetString
 */
	public void setValueClass(Class valueClass)
	{
		this.valClass = valueClass;
		if (valClass != null)
		{
			try
			{
				// The instance is created only to read its maximum length. The class needs an
				// accessible no-argument constructor, otherwise maxLength is unchanged.
				Object o = valClass.newInstance();
				if (o instanceof OctetString)
				{
					maxLength = ((OctetString)o).getMaxLength();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

/**
 * Display the value
 */
	public void showValue()
	{
		// A null value leaves whatever text the field already holds.
		if (oString != null)
		{
			String val = (oString != null) ? oString.toString() : "";

			if (charMode)
			{
				textField.setText(val);
			}
			else
			{
				textField.setText(toHexString(val));
			}
			// Selection and focus are deferred until the panel has been placed in the table.
			SwingUtilities.invokeLater(selectAll);
		}
	}

/**
 * Shows the value and returns the editor panel.
 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		lastTable = table;
		oString = value;
		showValue();
		return panel;
	}

	public void addActionListener(ActionListener l)
	{
		((AxxTextField)textField).addActionListener(l);
    	// One key listener is shared and registered on the field once; it is removed when the last
    	// action listener goes. Firing is deferred so listeners see the updated text.
    	if (keyListener == null)
    	{
		 	keyListener = new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
					((AxxTextField)textField).fireActionPerformed();
					}});
				}
			};
    	}
		if (!Arrays.asList(textField.getKeyListeners()).contains(keyListener))
			textField.addKeyListener(keyListener);
	}

	public void removeActionListener(ActionListener l)
	{
		((AxxTextField)textField).removeActionListener(l);
		if (((AxxTextField)textField).getActionListeners().length == 0)
			textField.removeKeyListener(keyListener);
	}

/**
 * Returns the form component.
 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
	{
		oString = value;
		String val = (oString != null) ? oString.toString() : "";
		if (charMode)
		{
			textField.setText(val);
		}
		else
		{
			textField.setText(toHexString(val));
		}
		return panel;
	}

	public String toHexString(String value)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			// Each character becomes at least two hex digits, and every pair is followed by a
			// space, the last included: "AB" gives "41 42 ". Characters above 0xFF give more
			// digits.
			String s = Integer.toString((int)value.charAt(i), 16);
			if (s.length() == 1)
			{
				sb.append("0");
			}
			sb.append(s);
			if (i < value.length())
			{
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	public String hexToString(String hexString)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hexString.length(); i++)
		{
			if ((hexString.charAt(i) != ' '))
			{
				sb.append(hexString.charAt(i));
			}
		}
		// An odd digit count gets a trailing zero, so "41 4" is read as "4140", two characters.
		if ((sb.length() % 2) == 1)
			sb.append("0");

		hexString = sb.toString();
		sb = new StringBuffer();
		for (int i = 0; i < hexString.length(); i+=2)
		{
			int ci = Integer.parseInt(hexString.substring(i, i+2), 16);
			sb.append((char)ci);
	    }
		return sb.toString();
	}

/**
 * Returns the edited value as a new instance of the value class,
 * or the original value if unchanged.
 */
	public Object getCellEditorValue()
	{
		Object o = oString;
		String value = textField.getText();

		// Empty text over a null value, or text equal to its toString, returns the original object. In hex mode
		// the shown text differs from toString, so a new instance is built even when nothing was
		// typed.
		if ((value != null) && ((oString == null) ? (value.length() > 0) : !oString.toString().equals(value)))
		{
			if (!charMode)
			{
				value = hexToString(value);
			}
			try
			{
				// If valClass is null or cannot be instantiated, o keeps the original value.
				o = valClass.newInstance();
				if (o instanceof OctetString)
				{
					((OctetString)o).setStringValue(value);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return o;
	}

}
