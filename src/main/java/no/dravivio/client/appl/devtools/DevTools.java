package no.dravivio.client.appl.devtools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxButton;
import no.dravivio.client.gui.AxxMultilineLabel;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.SideBarPanel;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.common.PluginContainer;
import no.dravivio.common.PluginManager;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

/**
 * Development Tools Starter
 *  
 */
public class DevTools extends CommonWindow implements ActionListener, IRefreshOperations
{
    private static final String TITLE = "Development Tools Starter";

    private SideBarPanel panel;

    private JPanel center;

    private JPanel appPanel;

    /**
     * Builds the user interface of the window
     */
    public void initUI()
    {
        super.initUI(DevToolsApplicationContext.ACTIONS);
        setTitle( DevTools.TITLE );
        toolbar.setName( DevTools.TITLE );
        setLayout( new BorderLayout() );

        panel = new SideBarPanel();
        panel.setIcon( ResourceService.getInstance().getImage( "large/Discovery.gif" ) );
        panel.setTitle( DevTools.TITLE );
        panel.setDescription( "This panel lists all development tools." );

        JPanel mainPanel = new JPanel( new GridLayout( 1, 1 ) );
        mainPanel.setOpaque( false );

        appPanel = new JPanel( new GridBagLayout() );
        appPanel.setOpaque (false);
        AxxScrollPane devtoolsscroll = new AxxScrollPane( appPanel );
        devtoolsscroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
        refresh();

        center = new JPanel( new BorderLayout() );
        center.setOpaque( false );
        center.add( devtoolsscroll, BorderLayout.CENTER );
        mainPanel.add( center );
        add( new JScrollPane( panel ), BorderLayout.CENTER );
        panel.add( mainPanel );

        addAppFocus( panel, true );
    }

    public void actionPerformed( ActionEvent e )
    {       
    }

    /**
     * Rebuilds the list from the current plugins. It must not run before initUI has created
     * appPanel.
     */
    public void refresh()
    {
        // Clears the previous entries first, or every refresh would append a second copy of each
        // tool.
        appPanel.removeAll();
        List apps = getDevToolsList();
        int i = 0;
        Iterator iter = apps.iterator();
        while( iter.hasNext() )
        {
            DevToolsEntry element = (DevToolsEntry) iter.next();
            // Odd rows get a grey background, so rows 1, 3, 5… alternate with the transparent rows
            // 0, 2, 4….
            if( i % 2 != 0 )
            {
                element.setBgColor (Color.LIGHT_GRAY);
            }
            // Each tool takes grid row i. The ipady of 10 makes every row 10 pixels taller than
            // its preferred height.
            appPanel.add( element, new GridBagConstraints( 0, i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                                           GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ),
                                                           0, 10 ) );
            i++;
        }
        // This empty filler is the only cell with weighty 1.0. It takes all spare height, so the
        // entries stay packed at the top. With no tools, only this filler is added.
        appPanel.add( new JLabel(), new GridBagConstraints( 0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                                            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0,
                                                            10 ) );
        appPanel.repaint();
    }

    private List getDevToolsList()
    {
        List rc = new ArrayList();
        scanClasses( rc );
        return rc;
    }

    /**
     * Lists only plugins in the "applications" container that implement IDevToolContext. Every
     * plugin there is cast to ApplicationContext first.
     */
    private void scanClasses( List rholder )
    {
        PluginManager mgr = PluginManager.getInstance();
        PluginContainer appctxs = mgr.getPluginContainer( "applications" );
        List l = appctxs.getPlugins();
        Iterator iter = l.iterator();
        while( iter.hasNext() )
        {
            ApplicationContext ctx = (ApplicationContext) iter.next();
            if( ctx instanceof IDevToolContext )
            {
                rholder.add( new DevToolsEntry( (IDevToolContext) ctx ) );
            }
        }
    }

    class DevToolsEntry extends JPanel
    {
        public DevToolsEntry( final IDevToolContext app )
        {
            setLayout( new GridBagLayout() );
            // Stays transparent so the list background shows through, unless setBgColor is called.
            setOpaque( false );

            String headerTxt = app.getApplicationName();
            String descrTxt = app.getApplicationDescription();
            JLabel icon = new JLabel( ResourceService.getInstance().getImage( "32x32/Run.gif" ) );
            JLabel header = new JLabel( headerTxt );
            Font font = header.getFont();
            // The header keeps the default font name and style, six points larger. For example, 12
            // becomes 18.
            font = new Font( font.getName(), font.getStyle(), font.getSize() + 6 );
            header.setFont( font );
            AxxMultilineLabel descr = new AxxMultilineLabel( descrTxt );
            AxxButton runBtn = new AxxButton( ResourceService.getInstance().getImage( "16x16/Continue.gif" ) );
            // Without its image the button shows its text, as a button of the Run action would.
            if( ImageResource.isMissing( runBtn.getIcon() ) )
            {
                runBtn.setIcon( null );
                runBtn.setText( "Run" );
            }
            // Minimum, maximum and preferred size are all 32x32, so the button is sized the same
            // under any layout.
            Dimension d = new Dimension( 32, 32 );
            runBtn.setMinimumSize( d );
            runBtn.setMaximumSize( d );
            runBtn.setPreferredSize( d );

            runBtn.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // The cast holds because entries are only built from ApplicationContext
                    // plugins. A plugin named "Foo" runs the command "Foo.Run".
                    String cmd = ((ApplicationContext) app).getName() + ".Run";
                    AxxResult r = CommandManager.getInstance().execute( cmd, ApplicationManager.getInstance().getContext() );
                    // A null result counts as success. An error without a result object gets a
                    // generic message.
                    if( r != null && r.isError() )
                    {
                        Object o = r.getResultObject();
                        if( o != null )
                        {
                            appContext.showErrorDialog( o.toString() );
                        }
                        else
                        {
                            appContext.showErrorDialog( "Command failed!" );
                        }
                    }
                }
            } );

            // The icon and the run button each span both rows, around the header and the
            // description.
            add( icon, new GridBagConstraints( 0, 0, 1, 2, 0.0, 1.0, GridBagConstraints.WEST,
                                               GridBagConstraints.VERTICAL, new Insets( 0, 0, 0, 10 ), 10, 0 ) );

            add( header, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                                 GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 5 ) );

            add( descr, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            add( runBtn, new GridBagConstraints( 2, 0, 1, 2, 0.0, 1.0, GridBagConstraints.EAST,
                                                 GridBagConstraints.VERTICAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        }
        public void setBgColor (Color bg)
        {
            // Opaque is needed for the background colour to be painted.
            setOpaque (true);
            setBackground (bg);
        }
    };

}
