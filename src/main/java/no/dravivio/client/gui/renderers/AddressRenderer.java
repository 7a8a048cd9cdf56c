/*
 * Renders list entries that are Address objects as a label with an icon and a display name. The
 * icon comes from the address, from its MOID or from the protocol or file extension. The name
 * comes from a translation lookup of the path segments, or from the address label, the cleaned
 * file name or the MOID path. Object addresses can first be resolved through their preferred view,
 * which sets a MOIDContext registered in the application context store under "selected". The field
 * pathName carries the working text between the name-building helpers.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.appl.viewer.ViewConfigManager;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * Renderer for list component displaying addresses. Addresses are rendered
 * as ordinary text with an icon that indicates the target type.
 */
public class AddressRenderer extends JLabel implements ListCellRenderer 
{
	private static final long serialVersionUID = -6272151548598284534L;
	private static final Icon DEF_ICON = ResourceService.getInstance()
			.getImage("16x16/Address.gif");
	private static final Icon MAP_ICON = ResourceService.getInstance()
			.getImage("16x16/Map.gif");
	private static final Icon FORM_ICON = ResourceService.getInstance()
			.getImage("16x16/Form.gif");
	private static final Icon FILE_ICON = ResourceService.getInstance()
			.getImage("16x16/File.gif");
	private static final Icon HTML_ICON = ResourceService.getInstance()
			.getImage("16x16/Html.gif");
	private static final Icon APP_ICON = ResourceService.getInstance()
			.getImage("16x16/App.gif");
	/**
	 * Read once when the class loads, from the look and feel active at that time.
	 */
	private static final Color BG = UIManager.getColor("List.background");
	private static final Color FG = UIManager.getColor("List.foreground");
	private static final Color SELBG = UIManager.getColor("List.selectionBackground");
	private static final Color SELFG = UIManager.getColor("List.selectionForeground");
	/**
	 * Shared by all instances; getIcon and getText return what the last getComponent call
	 * prepared.
	 */
	private static final GUIMOIDRenderer moidRenderer = new GUIMOIDRenderer();
	private String pathName = "";
	private ContextStore contextStore = ApplicationManager.getInstance().getContext();
	private MOIDContext moidContext = new MOIDContext();
	
	public AddressRenderer()
	{		

		setBorder(new EmptyBorder(1, 2, 1, 0));
		setOpaque(true);
		setBackground(Color.WHITE);
		contextStore.addContext("selected", moidContext);
	}
    
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) 
	{
        // On skinned Vista-or-later UIs the row must also have index >= 0 to be painted opaque;
        // JComboBox passes -1 when it renders its displayed item.
        setOpaque(
        		GUIUtil.IS_VISTA_OR_LATER && GUIUtil.IS_UI_SKINNED
                     ? isSelected && index >= 0
                     : isSelected);
		setValue(value, isSelected);
		return this;
	}

	/**
	 * A null value clears both icon and text; any other value must be an Address or the cast
	 * throws ClassCastException.
	 */
	public void setValue(Object address, boolean isSelected)
	{
		if (address != null)
		{	
			setBackground(isSelected ? SELBG : BG);
			setForeground(isSelected ? SELFG : FG);
			// Runs before the name is built, because getAddressIcon primes moidRenderer and
			// getPathNameFromMoidPath later reads its text.
			Icon icon = getAddressIcon((Address) address);
			setIcon(icon != null ? icon : DEF_ICON);
			setText(getPathNameFromAddress((Address) address));
		}
		else
		{
			setIcon(null);
			setText("");
		}
	}

	/**
	 * Starts from the address's own icon, else a table-link or MOID icon. A protocol or path
	 * extension match then overrides both: protocol "object" with path "a/Value.form" gives
	 * FORM_ICON.
	 */
	private Icon getAddressIcon(Address address)
	{
		Icon icon = address.getIcon();
		String protocol = getProtocol(address);
		String path = address.getPath();
		//Add icons for Address 
		if (address.toString() == address.getLabel())
		{ 
			MOID moidInPath = getMoidInAddressPath(address);
			if (moidInPath != null)
			{
				moidRenderer.getComponent(moidInPath);
				if (icon == null)
				{
					if (MgtUtil.getInstance().isTable(moidInPath)){ //Add special icon for Table Link
						icon = ResourceService.getInstance().getImage("sw/TableLink.gif");
					}else {
						icon = moidRenderer.getIcon();
					}
				}	
			}
		}
		if (protocol.equals("form") || path.endsWith(".form"))
		{
			icon = FORM_ICON;
		}
		else if (protocol.equals("map") || path.endsWith(".map"))
		{
			icon = MAP_ICON;
		}
		else if (protocol.equals("file") || path.endsWith(".txt"))
		{
			icon = FILE_ICON;
		}
		else if (protocol.equals("http") || path.endsWith(".html"))
		{
			icon = HTML_ICON;
		}
		else if (protocol.equals("app"))
		{
			icon = APP_ICON;
		}
		return icon;
	}

	/**
	 * For an "object" address with a MOID, "id" and "title" parameters and a provider other than
	 * "MANAGER", the protocol comes from the resolved preferred-view address. Otherwise the
	 * address's own protocol is used, and null becomes "".
	 */
	private String getProtocol(Address address)
	{
		String protocol = null; 
		if (address.getProtocol().equals("object") && address.getMOID() != null && !isProviderFromMgtTree(address) && 
				address.getParam("id") != null && address.getParam("title") != null)
		{
			protocol = resolveAddress(address).getProtocol();
		}
		if (protocol == null)
		{
			protocol = address.getProtocol();
			
		}
		return protocol == null ? "" : protocol;
	}
	
	/**
	 * Takes the last element of the MOID path, or, when there is none, parses the whole path as a
	 * MOID if it is one.
	 */
	private MOID getMoidInAddressPath(Address address)
	{
		MOID moidInPath = null;
		MOIDPath moidPath = address.getMOIDPath();
		String path = address.getPath();
		if (moidPath != null)
		{
			moidInPath = moidPath.getLast();
		}
		else if (MOID.isMOID(path))
		{
			moidInPath = GUIMOID.getInstance(MOID.createMOID(path));
		}
		return moidInPath;
	}
	
	private boolean isProviderFromMgtTree(Address address){
		String addressProvider = address.getParam("provider");
		return addressProvider == null ? false : addressProvider.equals("MANAGER");
	}
		
	/**
	 * Returns the input unchanged when no preferred view exists for the MOID. Otherwise the view's
	 * template is resolved with BLANK return mode against the context store, after moidContext has
	 * been set to this address's MOID path.
	 */
	private Address resolveAddress(Address address)
	{	
		Address resolvedAddr = address;

		Address tmp = ViewConfigManager.getInstance().getPreferredView(address.getMOID());
		if (tmp != null)
		{
			if (address.getMOIDPath() != null)
			{
				moidContext.setMOIDPath(address.getMOIDPath());
			}
			String adr = CommandManager.resolveContext(tmp.toString(), contextStore, CommandManager.ReturnMode.BLANK);
			resolvedAddr = new Address(adr);	
		}
		return resolvedAddr;
	}
	
	/**
	 * If the form file name matches the name contained in a key in the 
	 * translations file then the value of the key is used as the label.
	 * If not the path name will consist of either the label name 
	 * or segments of the file name. 
	 */
	private String getPathNameFromAddress(Address address){
		String addressLabel = "";
		
		//Lookup Forms & HTML page names against dictionary
		addressLabel = lookupAddressLabelByName(address);
		
		// A second lookup on the preferred-view address runs only when the address's own path
		// found no translation.
		if (address.getProtocol().equals("object") && address.getMOID() != null && addressLabel.equals("") && !isProviderFromMgtTree(address) &&  
				address.getParam("id") != null && address.getParam("title") != null )
		{	
			addressLabel = lookupAddressLabelByName(resolveAddress(address));
		}				
		
		// With no translated label the name starts as the address label, is cut down to a file
		// name and is then replaced by a MOID label when the address carries a MOID.
		if(addressLabel.equals("")){ //Otherwise set the addr label name to the address path label
			pathName = address.getLabel();
		
			//Work with Form & HTML page addresses
			getPathNameFromFormOrAppAddress(address);
			
			//Work with MOID addresses
			getPathNameFromMoidPath(address);
			
			return pathName;
		
		}else return updateAddrLabel(address, addressLabel);
	}
	
	private String lookupAddressLabelByName(Address address){
		String FAMILY_NAME = "PageName2AddressLabel";
		String formFileName = "", addrLabel = "";
		String addrPath = address.getPath();
		/* Address paths come in the following shape (leading forward slash and file extention
		 * may or may not be omitted): /ValueForm.form
		 */
		
		String []pathGroups = addrPath.split("/"); 
		
		// Builds ever longer path suffixes from the end. "/dir/Value.form" splits into "", "dir",
		// "Value.form" and tries "Value", then "dir/Value", then "/dir/Value". A hit is a result
		// that differs from its key.
		for(int i=pathGroups.length-1; i>=0; i--){ //Go through each element in the address path, from the last one backwards
				// The test needs ".form" after the segment's first character, and the cut is made
				// at the first dot, so "a.b.form" becomes "a".
				if (pathGroups[i].indexOf(".form") > 0){
					pathGroups[i] = pathGroups[i].substring(0,pathGroups[i].indexOf(".")); //Remove the .form extention
				}
			if(pathGroups.length-1 != i) formFileName = pathGroups[i] + "/" + formFileName;
			else formFileName = pathGroups[i];
			
			addrLabel = TranslationManager.getInstance().getString(FAMILY_NAME,formFileName); 
			if(!addrLabel.equals(formFileName)){
				break;
			}
			addrLabel = "";
		}	
		
		return addrLabel;
	}
	
	/**
	 * Addresses without a MOID keep the translated label. For the listed labels the text is
	 * rebuilt from the MOID class name, its object id or a "Moi" attribute read through MgtUtil. A
	 * failing attribute read returns the label built so far.
	 */
	private String updateAddrLabel(Address address, String addrLabel) {
		String updatedAddrLabel = addrLabel; 
		if (address.getMOID() == null) return updatedAddrLabel;
		String moidClassName = address.getMOID().getClassname();	
		String oid = address.getMOID().getObjectId().toString();
		
		if(addrLabel.equals("Basic Module Simple - Configuration") || addrLabel.equals("Basic - Configuration")){
			if(moidClassName.contains("MMU")){
				updatedAddrLabel = "MMU - Configuration";
			}else if(moidClassName.contains("FAU")){
				updatedAddrLabel = "FAU - Configuration";
			} else if(moidClassName.contains("PFU")){
				updatedAddrLabel = "PFU - Configuration";
			} else if(moidClassName.contains("LTU")){
				updatedAddrLabel = "LTU - Configuration";
			}
		}
		
		if(addrLabel.equals("Basic Module RAU - Configuration")){
			if(oid.contains("TRX")){
				updatedAddrLabel = "TRX - Configuration";
			}else{
				updatedAddrLabel = "RAU - Configuration";
			}
		}
		
		if(addrLabel.equals("Switch Port - Bandwidth Profile per User Priority Group") && oid != null){ //Show addr label based on the selected Switch Port
			updatedAddrLabel = "Switch Port " + oid + " - Bandwidth Profile per User Priority Group";
		}
		
		if(addrLabel.equals("Switch Port - User Priority Mapping") && oid != null){
			updatedAddrLabel = "Switch Port " + oid + " - User Priority Mapping";
		}
		
		if(addrLabel.equals("LAN DCN Interface - Configuration") || addrLabel.equals("LAN DCN Interface - Alarms and Status")) 
		{
			try 
			{
				String moi = (String)MgtUtil.getInstance().getAttribute(address.getMOID(), "Moi"); 
				if(addrLabel.equals("LAN DCN Interface - Configuration")) {
					updatedAddrLabel = "LAN DCN " + moi + " - Configuration";
				}else updatedAddrLabel = "LAN DCN " + moi + "- Alarms and Status";
			} 			
			catch (Exception e) {
				return updatedAddrLabel;
			}
		}
		
		if(addrLabel.equals("RAU IF - Performance")) 
		{
			try 
			{
				MOID m = (MOID)MgtUtil.getInstance().getAttribute(address.getMOID(), "SelectedMoid"); 
				String moi = (String)MgtUtil.getInstance().getAttribute(m, "Moi"); 
				if(addrLabel.equals("RAU IF - Performance")) {
					updatedAddrLabel = "RAU IF " + moi + "- Performance";
				}else updatedAddrLabel = "RAU IF " + moi + "- Performance Intervals";
			} 			
			catch (Exception e) {
				return updatedAddrLabel;
			}
		}
		
		if(addrLabel.equals("RAU IF - Performance Intervals")) 
		{
			try 
			{
				String moi = (String)MgtUtil.getInstance().getAttribute(address.getMOID(), "Moi"); 
				updatedAddrLabel = "RAU IF " + moi + "- Performance Intervals";
			} 			
			catch (Exception e) {
				return updatedAddrLabel;
			}
		}
		
		return updatedAddrLabel;
	}
	
	
	private String getPathNameFromFormOrAppAddress(Address address){
		int pathLength = pathName.indexOf((int)'?');
		
		if(pathLength != -1){
			pathName = pathName.substring(0, pathLength);
			if(pathName.lastIndexOf(".") != -1){
				pathName = pathName.substring(pathName.lastIndexOf("//") + 2, pathName.lastIndexOf("."));
			} else pathName = pathName.substring(pathName.lastIndexOf("//") + 2);
			
		}else if(pathName.contains(".form")){
			pathName = pathName.substring(pathName.lastIndexOf("//")+2, pathName.lastIndexOf("."));
		}
		
		return pathName;
	}
	
	
	/**
	 * A MOID from a MOID path gets the label of a new MOIDPath built from it, and any Throwable
	 * falls back to the renderer text. A MOID parsed from the path uses the renderer text
	 * directly.
	 */
	private String getPathNameFromMoidPath(Address address){
		MOID moidInPath = getMoidInAddressPath(address);
		if (moidInPath != null)
		{
            if(address.getMOIDPath() != null){
                try{
                    pathName = new MOIDPath(GUIMOID.getInstance(moidInPath)).getLabel();
                }catch(Throwable t){
                    pathName = moidRenderer.getText(); //fallback on the default text.
                }
            }else pathName = moidRenderer.getText();
		}
		return pathName;
	}
	
}
