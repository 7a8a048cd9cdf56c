/*
 * Builds the Swing window for the alarm generator. It shows a side-bar panel holding a white grid
 * with an available-alarms table, an interval field and filter box, an events table, a progress
 * bar, and Run and Stop buttons. The constructor creates nothing; all components are made and laid
 * out when initUI is called, so the button and table fields stay null until then. The grid has
 * four columns, and rows 0 to 7 run from top to bottom.
 */
package no.dravivio.client.appl.alarmgenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxProgressBar;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.SideBarPanel;
import no.dravivio.client.gui.forms.AxxFormTable;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.CBKLMEditor;
import no.dravivio.common.resource.ResourceService;

public class NewAlarmGenerator extends DesktopWindow {

    private SideBarPanel panel;
    /**
     * SPACE is the pixel gap below rows and to the right of the buttons. SEP is the larger top gap
     * that separates the Alarm Generator group from the table above it.
     */
    private final int SPACE = 5;
    private final int SEP = 25;

    /**
     * tableAlarms is the table returned by formAlarms.getTable(), so setting it up configures what
     * that form holds.
     */
    private AxxFormTable formAlarms, formEvents;
    private AxxTable tableAlarms, tableEvents;

    private JButton btnStop, btnRun;

    public NewAlarmGenerator() {
    }

    public void initUI() {
        setLayout(new BorderLayout());
        JPanel pnlCenter = new JPanel();
        pnlCenter.setLayout(new GridBagLayout());
        pnlCenter.setOpaque(true);
        pnlCenter.setBackground(Color.white);

        AxxGroupLabel lblAvailableAlarms = new AxxGroupLabel("Available alarms");
        AxxGroupLabel lblAlarmGenerator = new AxxGroupLabel("Alarm Generator");

        formAlarms = new AxxFormTable();
        formEvents = new AxxFormTable();

        tableAlarms = formAlarms.getTable();
        // The editor is registered by column name, so the string passed to addEditor must equal
        // the column added here. The model is set on the table first so that the column exists
        // when the editor is added.
        AxxTableModel alarmModel = new AxxTableModel();
        alarmModel.addColumn("Hei");
        tableAlarms.setModel(alarmModel);
        tableAlarms.addEditor("Hei", new CBKLMEditor());
        tableAlarms.installDefaultCells();

        JLabel lblSleep = new JLabel("Time interval");
        JLabel lblFilter = new JLabel("Filter");
        JTextField txtSleep = new JTextField();
        JComboBox cbFilter = new JComboBox();
        btnRun = new JButton("Run");
        btnStop = new JButton("Stop");

        AxxProgressBar progressBar = new AxxProgressBar(0, 0);

        // Full-width rows use gridwidth 4 and HORIZONTAL fill, so the group labels, tables and
        // progress bar stretch across all four columns. Their weights of 0 mean none of them take
        // spare space.
        pnlCenter.add(lblAvailableAlarms, new GridBagConstraints(0, 0, 4, 1, 0,
				                                                         0,
				                                                         GridBagConstraints.WEST,
				                                                         GridBagConstraints.HORIZONTAL,
				                                                         new Insets(0, 0, SPACE, 0), 0, 0));
        pnlCenter.add(formAlarms, new GridBagConstraints(0, 1, 4, 1, 0, 0,
				                                                GridBagConstraints.WEST,
				                                                GridBagConstraints.HORIZONTAL,
				                                                new Insets(0, 0, SPACE, 0), 0, 0));
        // The SEP top inset opens a wider gap above this label than the SPACE gaps elsewhere,
        // marking the start of the second group.
        pnlCenter.add(lblAlarmGenerator, new GridBagConstraints(0, 2, 4, 1, 0,
				                                                        0,
				                                                        GridBagConstraints.WEST,
				                                                        GridBagConstraints.HORIZONTAL,
				                                                        new Insets(SEP, 0, SPACE, 0), 0, 0));
        // Row 3 places label, field, label and combo box in columns 0 to 3 with no fill, so each
        // keeps its preferred size. The Filter label is anchored EAST so that it sits against the
        // combo box.
        pnlCenter.add(lblSleep, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				                                              GridBagConstraints.WEST,
				                                              GridBagConstraints.NONE,
				                                              new Insets(0, 0, SPACE, 0), 0, 0));
        pnlCenter.add(txtSleep, new GridBagConstraints(1, 3, 1, 1, 0, 0,
				                                              GridBagConstraints.WEST,
				                                              GridBagConstraints.NONE,
				                                              new Insets(0, 0, SPACE, 0), 0, 0));
        pnlCenter.add(lblFilter, new GridBagConstraints(2, 3, 1, 1, 0, 0,
				                                               GridBagConstraints.EAST,
				                                               GridBagConstraints.NONE,
				                                               new Insets(0, 0, SPACE, 0), 0, 0));
        pnlCenter.add(cbFilter, new GridBagConstraints(3, 3, 1, 1, 0, 0,
				                                              GridBagConstraints.WEST,
				                                              GridBagConstraints.NONE,
				                                              new Insets(0, 0, SPACE, 0), 0, 0));
        pnlCenter.add(formEvents, new GridBagConstraints(0, 4, 4, 1, 0, 0,
				                                                GridBagConstraints.WEST,
				                                                GridBagConstraints.HORIZONTAL,
				                                                new Insets(0, 0, 0, 0), 0, 0));
        pnlCenter.add(progressBar, new GridBagConstraints(0, 5, 4, 1, 0, 0,
				                                                 GridBagConstraints.WEST,
				                                                 GridBagConstraints.HORIZONTAL,
				                                                 new Insets(SPACE, 0, 0, 0), 0, 0));
        // Run and Stop share row 6 in columns 0 and 1, each with SPACE on its right so the two do
        // not touch.
        pnlCenter.add(btnRun, new GridBagConstraints(0, 6, 1, 1, 0, 0,
				                                            GridBagConstraints.WEST,
				                                            GridBagConstraints.NONE,
				                                            new Insets(SPACE, 0, 0, SPACE), 0, 0));
        pnlCenter.add(btnStop, new GridBagConstraints(1, 6, 1, 1, 0, 0,
				                                             GridBagConstraints.WEST,
				                                             GridBagConstraints.NONE,
				                                             new Insets(SPACE, 0, 0, SPACE), 0, 0));
        // The only cell with weight 1 in both directions and BOTH fill. It takes all spare space
        // below row 6, so the rows above stay packed at the top instead of being centered in the
        // panel.
        pnlCenter.add(new JLabel(""), new GridBagConstraints(0, 7, 4, 1, 1, 1,
				                                                    GridBagConstraints.CENTER,
				                                                    GridBagConstraints.BOTH,
				                                                    new Insets(0, 0, 0, 0), 0, 0));

        // The side-bar panel gets the icon, title and description. The window then holds it in the
        // center of a BorderLayout, sized 350 by 550 pixels.
        panel = new SideBarPanel();
        panel.add(pnlCenter);
        panel.setIcon(ResourceService.getInstance().getImage("48x48/Alarm.gif"));
        panel.setTitle("Alarm Generator");
        panel.setDescription("This application allows you to generate alarms.");

        setTitle("Alarm Generator");
        setSize(350, 550);
        add(panel, BorderLayout.CENTER);
    }
}
