/*
 * Combo-box style number editor: a spinner is the editable field, and the popup holds a slider
 * whose positions are step indices, from 0 for the minimum up to (max - min) / step. Moving the
 * slider writes min + index * step into the spinner model, and a spinner action moves the slider
 * to the matching index. The inProgress flag is raised during each programmatic update, so the
 * listener on the other side ignores the echo and the two never loop. When the component sits in
 * an AxxTable, user changes from either side also mark the owning form node as edited.
 */
package no.dravivio.client.gui.spinner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.combo.AbstractPopupComboBox;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTable;

public class NumberSpinnerComboBox extends AbstractPopupComboBox
{

    /**
     * Scale for slider arithmetic: values are multiplied by 10000 and truncated to whole numbers.
     */
    private int DEC = 10000;
    private AxxNumberSpinner spinner = new AxxNumberSpinner();
    private JSlider slider = new JSlider(JSlider.HORIZONTAL);
    /**
     * True while one side is being updated from the other or from setNumberModel; both listeners
     * do nothing while it is set.
     */
    private boolean inProgress;
    /**
     * Used only by setEditable; while it is null or not an AxxTable, edits mark nothing.
     */
    private JTable jtable;

    public void setJTable(JTable jtable)
    {
        this.jtable = jtable;
    }

    private PopupMenuListener popupListener = new PopupMenuListener()
    {
        public void popupMenuCanceled(PopupMenuEvent e)
        {
            // Returns focus to the spinner's text after the popup is cancelled; invokeLater defers
            // the request until the popup's own event handling has finished.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    spinner.getTextComponent().requestFocus();
                }
            });
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            // Same deferred focus return when the popup hides normally.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    spinner.getTextComponent().requestFocus();
                }
            });
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
        }
    };

    public NumberSpinnerComboBox()
    {
        this(new AxxSpinnerNumberModel(new Long(0), new Long(0), new Long(100), new Long(1)));
    }

    public NumberSpinnerComboBox(SpinnerNumberModel model)
    {
        setAdjustWidth(true);

        // remove spinners border
        spinner.setBorder(null);

        // create popup menu
        AxxPopupMenu menu = new AxxPopupMenu();
        menu.addPopupMenuListener(popupListener);

        // we are using a custum spinner number model.
        setNumberModel(model);

        slider.setSnapToTicks(true);
        // The slider never takes focus, so typing continues in the spinner text while the popup is
        // open.
        slider.setFocusable(false);
        slider.setRequestFocusEnabled(false);

        menu.add(slider);
        setPopupMenu(menu);
        setEditor(spinner);
        setEditable(true);

        // add listeners
        spinner.addActionListener(spinnerListener);
        // Registered after setNumberModel, so the initial slider setup cannot write back into the
        // model.
        slider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (inProgress == false)
                {
                    inProgress = true;

                    int sliderValue = slider.getValue();

                    SpinnerNumberModel model = spinner.getModel();

                    Number currentValue = (Number) model.getValue();
                    Number stepSize = model.getStepSize();
                    Number value = null;
                    Number minimum = (Number) model.getMinimum();
                    long min = (long) (minimum.doubleValue() * DEC);
                    long step = (long) (stepSize.doubleValue() * DEC);
                    // Example: min 0.5, step 0.25 and slider position 3 give 5000 + 3 * 2500 =
                    // 12500, that is 1.25. A Long or Integer model truncates this to 1.
                    long v = min + sliderValue * step;
                    double tmp = (double) v / DEC;

                    if (currentValue instanceof Long)
                    {
                        value = new Long((long) tmp);
                    } else if (currentValue instanceof Double)
                    {
                        value = new Double(tmp);
                    } else if (currentValue instanceof Integer)
                    {
                        value = new Integer((int) tmp);
                    }

                    model.setValue(value);

                    // The slider was moved by the user, so the form is flagged as edited.
                    NumberSpinnerComboBox.this.setEditable();
                    inProgress = false;
                }
            }
        });
    }

    private void setEditable()
    {
        // Only an AxxTable carries a form node; the flag is set later on the event thread, and a
        // null node is skipped.
        if (jtable instanceof AxxTable) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AxxTable axxTable = (AxxTable)jtable;
                    AxxFormNode formNode = axxTable.getFormNode();
                    if (formNode != null)
                        formNode.setEdited(true);
                }
            });
        }
    }

    private ActionListener spinnerListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (inProgress == false)
            {
                // Spinner actions raised outside a slider update count as user edits and pull the
                // slider along.
                Number value = (Number) spinner.getModel().getValue();

                NumberSpinnerComboBox.this.setEditable();
                NumberSpinnerComboBox.this.setSliderValue(value);
            }
        }
    };

    public void setSliderValue(Number value)
    {
        SpinnerNumberModel model = spinner.getModel();

        Number minimum = (Number) model.getMinimum();
        Number step = model.getStepSize();
        // Index = (value - min) / step in scaled units, with each operand rounded and the quotient
        // truncated toward zero. Example: value 1.3, min 0.5 and step 0.25 give (13000 - 5000) /
        // 2500 = 3.2, so position 3.
        int v = (int) ((Math.round(value.doubleValue() * DEC) - Math.round(minimum.doubleValue() * DEC))
                / (double) Math.round(step.doubleValue() * DEC));
        // Suppresses the slider listener, so the snapped slider position does not overwrite the
        // spinner's exact value.
        inProgress = true;
        slider.setValue(v);
        inProgress = false;
    }

    public Number getValue()
    {
        return (Number) spinner.getModel().getValue();
    }

    public void setNumberModel(SpinnerNumberModel model)
    {
        // Raised while the slider bounds change, since changing them can move the slider value and
        // fire its listener against the old model.
        inProgress = true;

        double min = ((Number) model.getMinimum()).floatValue();
        double max = ((Number) model.getMaximum()).floatValue();
        double scaledRange = (max - min) * DEC;

        Number stepSize = model.getStepSize();
        double scaledStep = stepSize.floatValue() * DEC;

        slider.setMinimum(0);
        // Bounds are read through floatValue, so they carry float precision. Example: min 0, max
        // 100 and step 1 give a slider range of 0 to 100.
        int sliderMax = (int) (scaledRange / scaledStep);
        slider.setMaximum(sliderMax);

        // The model is installed before syncing, so setSliderValue reads the new minimum and step.
        spinner.setModel(model);

        setSliderValue((Number) model.getValue());

        inProgress = false;
    }

    public SpinnerNumberModel getNumberModel()
    {
        return spinner.getModel();
    }

    public void addActionListener(ActionListener l)
    {
        // Outside listeners go straight to the spinner, so they hear the same actions that drive
        // the slider.
        spinner.addActionListener(l);
    }

    public void removeActionListener(ActionListener l)
    {
        spinner.removeActionListener(l);
    }

    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        // The spinner is assigned by a field initializer, which runs after the superclass
        // constructor, so a call made during that constructor finds it null.
        if (spinner != null)
            spinner.setForeground(fg);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        Dimension size1 = spinner.getPreferredSize();
        // Height grows to fit the spinner, while the width stays the combo box's own.
        size.height = Math.max(size.height, size1.height);

        return size;
    }

    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so layouts never shrink the field below its natural size.
        return getPreferredSize();
    }

}
