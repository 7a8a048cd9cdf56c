/*
 * Builds the white welcome screen of the NE maintenance window: an icon paragraph with a large
 * title and subtitle, and below it a scrollable read-only text. The subtitle and main text can be
 * replaced from a per-system text file, which the constructor reads first. Both texts then pass
 * through convertText, which keeps or drops sections marked with {ID}…{/ID} tags depending on
 * branding properties. A sentence about selecting a network element is put in front of the main
 * text unless the environment turns NE selection off.
 */
package no.dravivio.client.appl.swdownload;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.AxxParagraph;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceService;

public class WelcomePanel extends JPanel{
	private ImageIcon infoIcon = ResourceService.getInstance().getImage("large/Information.gif");
	private String title = "Welcome to NE Maintenance";
	private String subTitle = "With this application you can download network releases, individual software or firmware, configuration backup/restore{EQ_LICENSE} and install licensed features{/EQ_LICENSE}.";
	private String withNeSelectText = "Select a network element on the toolbar to list the possible modules that you can download or upload software from. ";
	private String text = 	"When the list appears to the left click the desired module to show the status of the network element and the selected module. " +
					"Some equipment will list software for each bank and others will list software on different cards. Depending on the selected module you will be" +
					" able to swich banks or do other operations. The toolbar will show your options based on the network element and module selected.\n"+
					"\nPress Download to start the download wizard which will guide you through the steps needed for a download. The wizard will show you the files" +
					" that are available in the repository. To add software to the repository you need to either copy a package (package.zip) into the repository" +
					" manually, or run the package installer (available on menu and in wizard).\n"+
					"\nConfiguration is downloaded the same way as software. By selecting the configuration module you will be able to do both Backup and Restore." +
				        " {EQ_LICENSE}Licenses are listed as features on the equipment and new features can be installed if you have deployed licenses into the repository." +
				        " One license bundle can update more than one feature.{/EQ_LICENSE}\n"+
					"\nNetwork Releases are a special kind of download that will contain all the necessary software needed for an equipment. The equipment will also request" +
					" all the necessary software to upgrade all the modules in the network element. This kind of download can take a while depending on the size of the network release.\n"+
					"\nSome equipment does not provide enough feedback for the system to display current status. For these kinds of equipment it might be necessary to do a manual" +
					" restart after downloading new software, config or license for the downloaded file to take effect.\n"+
					"\nPressing Refresh after a download will ensure that you are viewing the correct information in the lists. Sometimes the refresh will not respond correctly if" +
					" the network element is being restarted. In these cases press refresh again after a while when the network element is online again.\n" +
					"\nClick a module to the left to show NE and module status.";
	
	public WelcomePanel(){
		setLayout(new GridBagLayout());
		setOpaque(true);
		setBackground(Color.WHITE);
		// Must run before convertText so that custom text from the file also has its tag sections
		// resolved.
		initCustomizedText();
		subTitle = convertText(subTitle);
		AxxParagraph p = new AxxParagraph(infoIcon, title, subTitle);
		Font font = DesktopWindow.getFont();
		// The title uses the desktop font's name and style, 15 points larger.
		p.setTitleFont(new Font(font.getName(), font.getStyle(), font.getSize() + 15));
		add(p, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));
		JTextPane textLabel = new JTextPane();
		// NE selection is enabled unless explicitly prevented
		boolean neSelection = !Env.getInstance().getBoolean("clients.preventNESelection");
		String txt;
		if(neSelection){
			txt = withNeSelectText + text;
		}else{
			txt = text;
		}
		txt = convertText(txt);
		textLabel.setText(txt);
		textLabel.setEditable(false);
		// Selection colours match the panel, so selecting text in the read-only pane shows no
		// highlight.
		textLabel.setSelectionColor(getBackground());
		textLabel.setSelectedTextColor(getForeground());
		JScrollPane scrollPane = new JScrollPane(textLabel);
		scrollPane.setBorder(new EmptyBorder(0,0,0,0));
		add(scrollPane, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 78, 0, 10), 0, 0));
	}

	/**
	 * Resolves conditional sections of the form {ID}kept text{/ID} or {ID}if true{OR}if
	 * false{/ID}; text outside tags is copied unchanged. Example: "restore{EQ_LICENSE} and
	 * licenses{/EQ_LICENSE}." gives "restore and licenses." when EQ_LICENSE is true and "restore."
	 * otherwise.
	 */
	private String convertText(String txt){
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		// Each pass copies the plain text up to the next '{', handles one tagged section, then
		// moves pos past that section's closing tag.
		while(pos<txt.length()){
			int cp = txt.indexOf('{', pos);
			if(cp!=-1){
				sb.append(txt.substring(pos, cp));
				int cpe = txt.indexOf('}', cp);
				String cmd = txt.substring(cp+1, cpe);
				String endcmd = "{/" + cmd + "}";
				// check if condition is fulfilled
				if(hasFunction(cmd)){
					// When true, the kept text runs up to the next '{', which is either {OR} or
					// the closing tag; any {OR} part is skipped by the jump to endcmd below.
					cp = txt.indexOf('{', cpe);
					sb.append(txt.substring(cpe+1, cp));
				}else{
					// When false, only the text after an {OR} tag is used; with no {OR}, the next
					// tag is the closing one and nothing is appended.
					cp = txt.indexOf('{', cpe); // end of current
					cpe = txt.indexOf('}', cp);
					cmd = txt.substring(cp+1, cpe);
					if("OR".equals(cmd)){
						cp = txt.indexOf('{', cpe);
						sb.append(txt.substring(cpe+1, cp));
					}
				}
				// Resumes after the matching {/ID}, so everything between the opening and closing
				// tags is consumed whichever branch ran.
				pos = txt.indexOf(endcmd, cp) + endcmd.length();
			}else{
				sb.append(txt.substring(pos));
				pos = txt.length();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Only a branding property that is a Boolean true enables a section; a missing or non-Boolean
	 * value counts as false.
	 */
	public boolean hasFunction(String id){
		Object o = MgtUtil.getInstance().getBrandingProperty(id);
		if(o instanceof Boolean){
			return (Boolean)o;
		}
		return false;
	}
	
	/**
	 * Reads "<systemId>.nemaint.txt" from ../res/config relative to the working directory, if it
	 * exists. Lines are joined without separators, so line breaks in the custom text must be
	 * written as %NL%. A missing or unreadable file leaves the built-in texts in place.
	 */
	private void initCustomizedText(){
		StringBuilder holder = new StringBuilder();
		BufferedReader reader = null;
		try{
			String customtextfile = MgtUtil.getSystemId() + ".nemaint.txt";
			File f = new File("../res/config/" + customtextfile);
			if(f.exists()){
				reader = new BufferedReader(new FileReader(f));
				String line;
				while((line = reader.readLine()) != null){
					holder.append(line);
				}
			}
		}catch(FileNotFoundException fnfe){
			// ignore
		}catch(IOException ioe){
			// ignore
		}finally{
			if(reader != null){
				try{
					reader.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		String custtxt = holder.toString();
		String custsub = extractCustomText(custtxt, "SUBTITLE");
		String custmain = extractCustomText(custtxt, "MAINTEXT");
		if(custsub != null) subTitle = custsub;
		if(custmain != null) text = custmain;
	}
	
	/**
	 * Returns the text between %KEY% and the later #KEY#, or null when either marker is missing or
	 * they are out of order. Example: "%SUBTITLE%Hi%NL%there#SUBTITLE#" gives "Hi", a line
	 * separator, then "there".
	 */
	private String extractCustomText(String src, String key){
		if(src == null || key == null) return null;
		int start = src.indexOf("%" + key + "%");
		int end = src.indexOf("#" + key + "#");
		if(start > -1 && end > -1 && start < end){
			String rc = src.substring(start + key.length() + 2, end);
			rc = rc.replaceAll("%NL%", System.getProperty("line.separator"));
			return rc;
		}
		return null;
	}
	
}
