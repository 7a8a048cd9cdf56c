/*
 * Shows a Group panel under a collapsible header and keeps the enclosing form's visibility
 * handlers told of each expand and collapse. The first getFormComponent call reads the node's
 * "expanded", "stateKey" and "lazy" properties. It wires listeners that store the expansion state
 * in Env under regKey and that make the Group fetch data. Later calls only refresh label
 * alignment, the title and the component name. cleanUp reports the element as invisible, stops any
 * pending notification timer and cleans up the inner Group.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxCollapsibleGroup;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.DynamicFormUIEvent;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IDynamicFormUI;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

public class CollapsibleGroup extends AxxCollapsibleGroup implements
		IFormElement, ITargetable, ICleanUp 
{
	/**
	 * Field initializers run after super(new Group()), so the component held by the superclass is
	 * already set when it is cast here.
	 */
	private Group group = (Group)getComponent();
	/**
	 * Guards the one-time setup so that repeated getFormComponent calls do not register the
	 * listeners a second time.
	 */
	private boolean initialized;
	private javax.swing.Timer timer;
	private boolean align;
	/**
	 * Non-null only when the node has a "stateKey" property; it is then the key under which Env
	 * stores the expansion state.
	 */
	private String regKey;
	
	public CollapsibleGroup() 
	{
		super(new Group());
	}

	public Object getConstraints(AxxFormNode node) 
	{
		return group.getConstraints(node);
	}

	public JComponent getFormComponent(final Component container, AxxFormModel model, final AxxFormNode node,
			Object value) 
	{
		String title = (String) node.getProperty("title");
		// Read on every call, not only the first, so a change to "alignLabels" also reaches
		// doLayout on a later rebuild.
		align = FormUtil.getBoolean(node.getProperty("alignLabels"));
		group.setAlignLabels(align);	
		
		if (!initialized) 
		{
			String exp = (String) node.getProperty("expanded");
			String state = (String) node.getProperty("stateKey");
			boolean lazy = FormUtil.getBoolean(node.getProperty("lazy"));
						
			if(state != null)
			{
				// The key is the form address path joined to the state key with a dot: path
				// "/x/Main.form" and stateKey "grp" give "/x/Main.form.grp".
				regKey = model.getAddress().getPath() + "." + state;
			}
			
			// Lets the node's "value" property drive expansion: a null value is ignored, and a
			// non-Boolean value fails the cast and is only logged.
			node.addPropertyChangeListener(new PropertyChangeListener()
			{

				public void propertyChange(PropertyChangeEvent e)
				{
					if (e.getPropertyName().equals("value"))
					{						
						try
						{
							Boolean value = (Boolean) e.getNewValue();
							if (value == null)
							{
								return;
							}
							// Data is fetched only when the requested state differs from the
							// header's current state; setting the same state again does not
							// refetch.
							if (header.isExpanded() != value.booleanValue())
							{
								group.fetchData(node, container);
							}

							setExpanded(value);
						}
						catch (ClassCastException ex)
						{
							Logger.getLogger().error("Unable to set expansion state", ex);
						}
					}
				}
			});

			if(regKey != null)
			{
				// A state stored in Env from an earlier session of this form takes precedence over
				// the node's "expanded" property.
				Object v = Env.getInstance().getObject(regKey);
				if(v != null)
				{
					exp = v.toString();
				}
				
				// Both an action and a mouse click record the header's state after the event, so
				// either way of toggling is persisted.
				header.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						boolean expanded = header.isExpanded();
						Env.getInstance().set(regKey, new Boolean(expanded));
					}
				});
				
				header.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{
						boolean expanded = header.isExpanded();
						Env.getInstance().set(regKey, new Boolean(expanded));
					}		
					
					
					@Override
					public void mouseEntered(MouseEvent e)
					{
						header.setLabelBorder();;
					}

					@Override
					public void mouseExited(MouseEvent e)
					{
						header.removeLabelBorder();
					}
					
					@Override
					public void mousePressed(MouseEvent e)
					{}

					@Override
					public void mouseReleased(MouseEvent e)
					{}
				});	
				
				
			}
			
			// When neither the node nor Env supplies a state, handlers are still told that the
			// element will become visible.
			if (exp != null)
			{
				boolean expanded = FormUtil.getBoolean(exp);
				setExpanded(expanded);
				if (expanded)
				{
					fireElementWillBecomeVisible();
				}
			}
			else
			{
				fireElementWillBecomeVisible();
			}

			// With "lazy" set, every header action or click asks the Group to fetch data,
			// whichever way the header toggles.
			if (lazy)
			{
				header.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						group.fetchData(node, container);
					}
				});
				
				header.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{
						group.fetchData(node, container);
					}		
					
					
					@Override
					public void mouseEntered(MouseEvent e)
					{
						header.setLabelBorder();;
					}

					@Override
					public void mouseExited(MouseEvent e)
					{
						header.removeLabelBorder();
					}
					
					@Override
					public void mousePressed(MouseEvent e)
					{}

					@Override
					public void mouseReleased(MouseEvent e)
					{}
				});				
			}
			
			initialized = true;
		}
		
		header.setText(title);
		MgtUtil.setComponentName(node, this);
		return this;
	}

	public void handleEvent(AxxFormNode source, Object data) 
	{
		group.handleEvent(source, data);
	}

	public Container getCenter() 
	{
		return group;
	}

	/**
	 * The superclass flips the state first, so isExpanded already holds the new state when the
	 * handlers are told.
	 */
	@Override
	protected void toggleExpansion() 
	{
		super.toggleExpansion();
		AxxFormContainer form = FormUtil.getFormContainer(this);
		IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, this);
		DynamicFormUIEvent e = new DynamicFormUIEvent(this);
		if (isExpanded()) 
		{
			for (int i = 0; i < handler.length; i++) 
			{
				handler[i].elementWillBecomeVisible(e);
			}
		} 
		else 
		{
			for (int i = 0; i < handler.length; i++) 
			{
				handler[i].elementWillBecomeInvisible(e);
			}
		}
	}
	
	/**
	 * If the group is not yet inside a form container, the check repeats every 200 ms until
	 * FormUtil finds one. It then notifies the handlers once and discards the timer.
	 */
	private void fireElementWillBecomeVisible()
	{
		// Retries every 200 ms until the group is placed in a form container
		if(timer == null)
		{
			timer = new javax.swing.Timer(200, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AxxFormContainer form = FormUtil.getFormContainer(CollapsibleGroup.this);
					final DynamicFormUIEvent event = new DynamicFormUIEvent(CollapsibleGroup.this);
					if( form != null)
					{
						IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, CollapsibleGroup.this);
						for(int i = 0; i < handler.length; i++)
						{
							handler[i].elementWillBecomeVisible(event);
						}		
						
						timer.stop();
						timer = null;
					}
				}
			});
		}
		
		// Stopping and then starting restarts the delay, so calls made in quick succession share
		// one timer and one pending notification.
		timer.stop();
		timer.start();

	}
	
	@Override
	public void doLayout()
	{
		// With aligned labels the superclass layout is posted to the event queue instead of
		// running now, so it runs after the events already queued.
		if(align)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					CollapsibleGroup.super.doLayout();					
				}
			});
		}
		else
		{
			super.doLayout();
		}
	}
	
	/**
	 * Handlers are told before the timer is stopped and the children are removed, while the group
	 * is still attached to its form.
	 */
	public void cleanUp() 
	{
		AxxFormContainer form = FormUtil.getFormContainer(this);
		if( form != null)
		{
			final DynamicFormUIEvent event = new DynamicFormUIEvent(this);
			IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, this);
			for(int i = 0; i < handler.length; i++)
			{
				handler[i].elementWillBecomeInvisible(event);
			}		
		}		
		
		if(timer != null)
		{
			timer.stop();
			timer = null;
		}
		group.cleanUp();
		removeAll();
	}

	
	/**
	 * Storing the state here means programmatic, node-driven and stored-state expansion all reach
	 * Env, not only header clicks.
	 */
	public void setExpanded(boolean expanded) 
	{
		if(regKey != null)
		{
			Env.getInstance().set(regKey, new Boolean(expanded));
		}

		super.setExpanded(expanded);
	}
}
