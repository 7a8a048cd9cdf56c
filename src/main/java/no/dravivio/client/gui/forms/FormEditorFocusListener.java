/*
 * On focus gain of a component that is not inside a JTable, it clears the application context's
 * active clipboard and select targets. It then registers the component as the target for whichever
 * of IClipboardOperations and ISelectOperations it implements, and enables only the actions that
 * suit its Swing type. The context comes from the component's DesktopWindow, or from the Viewer's
 * current item. A caret listener is attached at most once, on the first focus event that reaches a
 * context, and only if that component is a non-password text component. Losing focus changes
 * nothing.
 */
package no.dravivio.client.gui.forms;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxPasswordField;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;

public class FormEditorFocusListener implements FocusListener
{
    /**
     * Set after the first focus event that found a context, whether or not a caret listener was
     * attached then; from then on no CopyListener is added, even for later text components.
     */
    private boolean initialized;

    /**
     * Enables Copy while the text selection is non-empty (start differs from end) and disables it
     * otherwise. The context is looked up again on every caret event, so it follows the window the
     * component is in at that moment.
     */
    private class CopyListener implements CaretListener
    {
        private Component comp;

        public CopyListener(Component comp)
        {
            this.comp = comp;
        }

        public void caretUpdate(CaretEvent e)
        {
            ApplicationContext appContext = getApplicationContext(comp);
            if (appContext != null)
            {

                // The cast holds because this listener is only ever attached to JTextComponent
                // instances.
                if (((JTextComponent)comp).getSelectionStart() != ((JTextComponent)comp).getSelectionEnd())
                    appContext.setActionEnabled(new Class[]{CopyAction.class}, true);
                else
                    appContext.setActionEnabled(new Class[]{CopyAction.class}, false);
            }
        }
    }


    /**
     * Returns null when the component has no DesktopWindow ancestor. For a Viewer, the current
     * item's context replaces the window's own, so actions act on the shown item.
     */
    private ApplicationContext getApplicationContext(Component comp)
    {
        DesktopWindow app = DesktopWindow.getDesktopWindow(comp);
        ApplicationContext appContext = null;
        if (app != null)
        {
            appContext = app.getApplicationContext();

            if (app instanceof Viewer)
                appContext = ((Viewer)app).getCurrent().getApplicationContext();
        }
        return appContext;
    }

    public void focusGained(FocusEvent e)
    {
        final Component comp = (Component)e.getSource();

        // components inside tables are left alone
        if (!isInTable(comp))
        {
            final ApplicationContext appContext = getApplicationContext(comp);

            if (appContext != null)
            {
                // disable all
                appContext.setActive(IClipboardOperations.class, null);
                // Clearing both targets first means a component implementing neither interface
                // leaves no stale target from the previously focused one.
                appContext.setActive(ISelectOperations.class, null);

                // can only be added once
                if (!initialized)
                {
                    // Password fields get no CopyListener, so selecting text in them never enables
                    // Copy.
                    if (comp instanceof JTextComponent && !(comp instanceof JPasswordField))
                    {
                        ((JTextComponent)comp).addCaretListener(new CopyListener(comp));
                    }
                    initialized = true;
                }

                if (comp instanceof IClipboardOperations)
                {
                    handleClipboardOperations(appContext, comp);
                }
                if (comp instanceof ISelectOperations)
                {
                    handleSelectOperations(appContext, comp);
                }
            }
        }
    }

    public void focusLost(FocusEvent e)
    {
    }

    /**
     * All five actions are disabled first, then re-enabled by type. AxxPasswordField is tested
     * before JTextComponent, so it gets Paste and SelectAll rather than the plain text set.
     */
    private void handleClipboardOperations(ApplicationContext appContext, Component comp)
    {
        appContext.setActive(IClipboardOperations.class, comp);
        appContext.setActionEnabled(new Class[]{CopyAction.class, PasteAction.class,
                SelectAllAction.class, ClearSelectionAction.class, InvertSelectionAction.class}, false);

        if (comp instanceof JComboBox)
        {
            appContext.setActionEnabled(new Class[]{CopyAction.class}, true);
        }
        else if (comp instanceof JCheckBox)
        {
            appContext.setActionEnabled(new Class[]{CopyAction.class, PasteAction.class}, true);
        }
        else if (comp instanceof AxxPasswordField)
        {
            appContext.setActionEnabled(new Class[]{PasteAction.class, SelectAllAction.class}, true);
        }
        else if (comp instanceof JTextComponent)
        {
            appContext.setActionEnabled(new Class[]{PasteAction.class}, true);
            // The selectAll is deferred until the current focus event has been dispatched. If a
            // CopyListener is attached, the resulting selection enables Copy.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    ((JTextComponent)comp).selectAll();
                }
            });
        }
    }

    /**
     * This runs after the clipboard handling and disables SelectAll again. For example, a focused
     * AxxPasswordField implementing both interfaces keeps SelectAll only if it is also a
     * JTextComponent.
     */
    private void handleSelectOperations(ApplicationContext appContext, Component comp)
    {
        appContext.setActive(ISelectOperations.class, comp);
        appContext.setActionEnabled(new Class[]{SelectAllAction.class,
                        ClearSelectionAction.class, InvertSelectionAction.class}, false);
        if (comp instanceof JTextComponent)
        {
            appContext.setActionEnabled(new Class[]{SelectAllAction.class}, true);
        }
    }

    /**
     * Walks the whole parent chain, so a table at any depth counts. A null component gives false.
     */
    public static boolean isInTable(Component comp)
    {
        if (comp != null)
        {
            Component p = comp.getParent();
            while (p != null && !(p instanceof JTable))
                p = p.getParent();

            if (p instanceof JTable)
                return true;
        }
        return false;
    }
}
