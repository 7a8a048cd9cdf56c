/*
 * Holds the fields of a form group and resolves its title once. On the first getFormComponent
 * call, "%" placeholders in the title are resolved against a context and the result is translated
 * and written back into the node. When the node has "lazy" set, data is fetched each time the
 * panel becomes visible after setup. cleanUp drops the node and container references.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.lang.TranslationManager;

public class Group extends AbstractFormPanel implements ICleanUp 
{
	private boolean initialized = false;
	private Component container;
	private boolean align;
	
	public JComponent getFormComponent(Component container, AxxFormModel model,	AxxFormNode node, Object value) 
	{
		align = FormUtil.getBoolean(node.getProperty("alignLabels"));
		this.container = container;		
		setAlignLabels(align);
		if (!initialized) 
		{
			String userLabel = (String) node.getProperty("title");
			if (userLabel != null) 
			{
				// The context provider is the DesktopWindow holding the container, if there is
				// one; otherwise the model is cast to IContextProvider and must implement it.
				if (userLabel.indexOf('%') != -1)
				{
					DesktopWindow app = DesktopWindow.getDesktopWindow(container);
					userLabel = CommandManager.resolveContext(userLabel, (IContextProvider) (app != null ? app : model));
				}
				// Writing the translated title back into the node means later reads of "title" see
				// the translated text, and the initialized flag keeps it from being translated
				// twice.
				node.setProperty("title", TranslationManager.getInstance()
						.getString(userLabel));
			}
			initialized = true;
		}
		return super.getFormComponent(container, model, node, value);
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		
		// The initialized check keeps a visibility change that happens before the first
		// getFormComponent call from fetching with an unset node and container.
		if(visible
		   && initialized
		   && FormUtil.getBoolean(node.getProperty("lazy")))
		{
			fetchData(node, container);
		}
	}
	
	@Override
	public void doLayout()
	{
		if(align)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					Group.super.doLayout();					
				}
			});
		}
		else
		{
			super.doLayout();
		}
	}

	public void cleanUp() 
	{
		// The superclass cleanup runs before the node and container references are cleared here.
		super.cleanUp();
		node = null;
		container = null;
		removeAll();		
	}	
}
