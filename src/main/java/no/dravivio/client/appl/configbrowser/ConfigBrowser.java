package no.dravivio.client.appl.configbrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLDocument;

import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.JFrameWrapper;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.ConfigSource;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.config.FacadeSource;
import no.dravivio.common.config.FileConfigSource;
import no.dravivio.common.config.SourceId;
import no.dravivio.common.db.protocol.TMNHandlerFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.comparators.TransformingComparator;
import org.w3c.dom.Node;

public class ConfigBrowser extends CommonWindow implements ConfigBrowserUtils, HyperlinkListener {
	ConfigManager mgr;
	TabbedPane tabs;
	Toolbar toolbar;
	StatusPane status;

	/**
	 * Set by each constructor, so it holds the most recently built browser; ConfigURLConnection
	 * reads its manager and tabs from here, so a browser must exist before any config URL is read.
	 */
	static ConfigBrowser instance;
	/**
	 * First entry of the toolbar combo; TypePanel.setFilter treats it as "show every container of
	 * the type".
	 */
	static final String NO_FILTER = "No filter";

	final static Logger log = Logger.getLogger();

	public ConfigBrowser() {
		this(ConfigManager.Default.lookup());
	}

	public ConfigBrowser(ConfigManager mgr) {
		// Registers Handler for the "config" protocol with the factory that main installs as the
		// JVM's URL stream handler factory.
		TMNHandlerFactory.getInstance().addHandlerClass("config", Handler.class);
		this.mgr = mgr;
		instance = this;
	}

	/**
	 * Tabs must be built before the toolbar, because the Toolbar constructor registers tabs as the
	 * combo's item listener; all three must exist before any event arrives.
	 */
	public void initUI() {
		setTitle("Config Browser");
		setSize(800, 600);
		tabs = new TabbedPane(this);
		toolbar = new Toolbar();
		status = new StatusPane();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
	}


	static class StatusPane extends JLabel {
		StatusPane() {
			// Only the height matters here: it keeps the status line visible when its text is
			// empty.
			setPreferredSize(new Dimension(40, 20));
		}

	}

	class Toolbar extends JPanel {

		/**
		 * Holds NO_FILTER followed by component container ids as strings, sorted.
		 */
		DefaultComboBoxModel neSelection;
		private List<URL> historyList = new ArrayList<URL>();
		/**
		 * Index into historyList of the URL now shown; -1 until the first selection.
		 */
		private int currentUrl = -1;
		private JButton back = new JButton("Back");
		private JButton next = new JButton("Next");
		private JButton search = new JButton("Search");

		//Called when an item is selected in the item list of a TypePanel,
		//also when displayUrl selects one
		public void addSelectedToHistory(URL url) {
			if (historyList.isEmpty()) {
				currentUrl = 0;
				historyList.add(url);
			} else {
				if (historyList.get(currentUrl).equals(url) == false) {
					if (currentUrl == (historyList.size() - 1)) {
						currentUrl++;
						historyList.add(url);
					} else {
						// Truncate everything after the current position before appending the new
						// branch.
						while (historyList.size() > (currentUrl + 1)) {
							historyList.remove(currentUrl + 1);
						}
						currentUrl++;
						historyList.add(url);
					}
				}
			}
			checkButtonsEnabled();
		}

		Toolbar() {
			super(new FlowLayout(FlowLayout.LEFT));
			// Assumes a type manager named "component" is configured; its containers fill the
			// filter combo.
			ConfigTypeManager tm = mgr.getTypeManager("component");
			Iterator<ConfigContainer> fconts = tm.containers();
			neSelection = createNeComboModel(fconts, new ContainerMainIdTransformer());
			JComboBox netype = new JComboBox(neSelection);
			add(netype);

			back.setEnabled(false);
			next.setEnabled(false);

			back.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (currentUrl > 0) {
						currentUrl--;
						URL urlToDisplay = historyList.get(currentUrl);
						displayUrl(urlToDisplay);
					}
					checkButtonsEnabled();
				}

			});

			// Hovering over an enabled Back button previews the URL it would go to in the status
			// line.
			back.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					if (e.getComponent().isEnabled()) {
						if (currentUrl > 0) {
							status.setText(String.valueOf(historyList.get(currentUrl - 1)));
						}
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					if (e.getComponent().isEnabled()) {
						status.setText("");
					}
				}
			});

			next.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (historyList.size() > currentUrl + 1 ) {
						currentUrl++;
						URL urlToDisplay = historyList.get(currentUrl);
						displayUrl(urlToDisplay);
					}
					checkButtonsEnabled();
				}
			});

			next.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					if (e.getComponent().isEnabled()) {
						if (historyList.size() > currentUrl + 1 ) {
							status.setText(String.valueOf(historyList.get(currentUrl + 1)));
						}
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					if (e.getComponent().isEnabled()) {
						status.setText("");
					}
				}
			});

			// Opens the search dialog aligned to the toolbar's right edge and top, with the frame
			// as parent only when it is a JFrameWrapper.
			search.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IFrame frame = getFrame();
					JFrame parent = null;
					if (frame instanceof JFrameWrapper) {
						parent = (JFrameWrapper)frame;
					}
					SearchDialog searchDialog = new SearchDialog(parent);
					searchDialog.setSize(500, 300);
					Point parentLoc = getLocationOnScreen();
					java.awt.Dimension parentSize = getSize();
					searchDialog.setLocation(parentLoc.x + parentSize.width -
					searchDialog.getSize().width, parentLoc.y);
					searchDialog.setVisible(true);
				}
			});

			add(back);
			add(next);
			add(search);

			// tabs is the outer browser's field, which initUI has set before this constructor
			// runs.
			netype.addItemListener(tabs);
		}

		private void checkButtonsEnabled() {
			// Back is possible when an entry precedes the current one, Next when at least one
			// follows it.
			boolean backEnabled = currentUrl > 0;
			back.setEnabled(backEnabled);
			boolean nextEnabled = historyList.size() > currentUrl + 1;
			next.setEnabled(nextEnabled);
		}
	}

	static class TabbedPane extends JTabbedPane implements ItemListener {

		TabbedPane(ConfigBrowser browser) {
			super(JTabbedPane.BOTTOM);
			add(new MBeanPane(browser));
			add(new ConstraintsPane(browser));
			add(new FeaturesPane(browser));
			add(new SnmpPane(browser));
		}

		/**
		 * CollectionUtils.find returns null when no child matches, so callers get null for an
		 * unknown type name; a matching child must be a TypePanel or the cast fails.
		 */
		public TypePanel getTypePanel(String name) {
			return (TypePanel)CollectionUtils.find(Arrays.asList(getComponents()),
					new TransStringPredicate(name, new ComponentNameTransformer()));
		}

		public TypePanel getCurrentPanel() {
			return (TypePanel)getSelectedComponent();
		}

		public void itemStateChanged(ItemEvent e) {
			// A combo change also fires DESELECTED for the old item; only the new selection is
			// passed on, to each TypePanel tab.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Object item = e.getItem();
				Component[] comps = getComponents();
				for (int i = 0; i < comps.length; i++) {
					Component comp  = comps[i];
					if (comp instanceof TypePanel) {
						((TypePanel)comp).setFilter(item);
					}
				}
			}
		}

	}

	/**
	 * Read-only HTML view whose link events (enter, exit, activate) go to the browser's
	 * hyperlinkUpdate.
	 */
	static class HtmlPane extends JTextPane {

		HtmlPane(ConfigBrowser browser) {
			super(new HTMLDocument());
			setEditable(false);
			addHyperlinkListener(browser);
		}

	}

	/**
	 * One tab per configuration type, found by the panel name, which must match the type manager
	 * name. The left list shows containers, the top pane shows container info, the centre shows
	 * items with the selected item's HTML. Subclasses supply the id transformer.
	 */
	abstract static class TypePanel extends JPanel implements ListSelectionListener {
		JList itemlist = new JList();
		JTextPane html;
		JTextPane containerInfo;
		JPanel loadProgressPanel = new JPanel(new FlowLayout());
		JProgressBar loadProgress = new JProgressBar();
		JList contlist;
		ConfigTypeManager typemgr;
		private final ConfigBrowser browser;

		public TypePanel(ConfigBrowser browser, String name) {
			this.browser = browser;
			html = new HtmlPane(browser);
			containerInfo = new HtmlPane(browser);
			setName(name);
			setLayout(new BorderLayout());
			containerInfo.setPreferredSize(new Dimension(100, 150));
			JPanel inner = new JPanel(new BorderLayout());
			itemlist.setCellRenderer(getItemCellRenderer());
			itemlist.addListSelectionListener(new ItemSelector());
			inner.add(new JScrollPane(itemlist), BorderLayout.WEST);
			inner.add(new JScrollPane(containerInfo), BorderLayout.NORTH);
			inner.add(new JScrollPane(html), BorderLayout.CENTER);
			// A null manager leaves the panel usable but empty: a notice replaces the progress bar
			// and no loader thread starts.
			typemgr = browser.mgr.getTypeManager(name);
			if (typemgr != null) {
				loadProgressPanel.add(new JLabel("Loading " + name + ": "));
				loadProgressPanel.add(loadProgress);
			} else {
				loadProgressPanel.add(new JLabel("[Config type manager for " + name + " not configured!]"));
			}
			add(loadProgressPanel, BorderLayout.SOUTH);
			add(inner, BorderLayout.CENTER);
			DefaultListModel listModel;
			if (typemgr != null) {
				listModel = createListModel(typemgr.containers(), new ContainerIdTransformer());
			} else {
				listModel = new DefaultListModel();
			}
			contlist = new JList(listModel);
			contlist.setRequestFocusEnabled(true);
			//Sources are initialized in a background thread
			if (typemgr != null) {
				new Thread("Loading " + name) {
					public void run() {
						Set sourceIds = typemgr.getSourceIds();
						int size = sourceIds.size();
						int current = 0;
						for (Iterator iter = sourceIds.iterator(); iter.hasNext();) {
							SourceId sid = (SourceId)iter.next();
							ConfigContainer cont = typemgr.getContainer(sid.getIds());
							if (cont instanceof ConfigContainerImpl) {
								((ConfigContainerImpl)cont).init();
							}
							loadProgress.setValue((current * 100) / size);
							current++;
						}
						loadProgress.setValue(100);
						// Loading is done, so the progress panel is taken off the tab.
						remove(loadProgressPanel);
						repaint();
					}
				}.start();
			}
			contlist.setCellRenderer(new TransformerRenderer(new ContainerIdTransformer()));
			contlist.addListSelectionListener(this);
			add(new JScrollPane(contlist), BorderLayout.WEST);
		}

		/**
		 * Rebuilds the container list: NO_FILTER shows all containers, otherwise the named
		 * container plus everything it includes. The search below walks from the end looking for
		 * the container whose id equals the filter; if none matches it ends at index 0, so the
		 * first entry gets selected.
		 */
		public void setFilter(Object item) {
			if (typemgr == null) {
				return;
			}
			String id = (String)item;
			DefaultListModel listModel;
			if (NO_FILTER.equals(item)) {
				listModel = createListModel(typemgr.containers(), new ContainerIdTransformer());
			} else {
				Collection<ConfigContainer> conts = new HashSet<ConfigContainer>();
				ConfigContainer contImpl = typemgr.getContainer(id);
				if (contImpl != null) {
					conts.add(contImpl);
					addParents(contImpl, conts);
				} else {
					System.err.println("Could not find " + getName() + " container for " + id);
				}
				listModel = createListModel(conts.iterator(), new ContainerIdTransformer());
			}
			int idxToSelect = listModel.getSize();
			while (idxToSelect > 0) {
				--idxToSelect;
				ConfigContainer cc = (ConfigContainer)listModel.get(idxToSelect);
				if (cc.getId().getIds().equals(id)) {
					break;
				}
			}
			contlist.setModel(listModel);
			// Focus is moved to the list before selecting, so the selection shows as focused.
			contlist.requestFocus();
			contlist.grabFocus();
			if (idxToSelect >= 0) {
				contlist.setSelectedIndex(idxToSelect);
			}
		}

		/**
		 * Collects every container reached through included() recursively; the HashSet target
		 * absorbs containers reached by more than one path.
		 */
		private void addParents(ConfigContainer cont, Collection<ConfigContainer> conts) {
			Iterator<ConfigContainer> parentsIter = cont.included();
			// Parents are copied first so the iterator from included() is used up before
			// recursing.
			Collection<ConfigContainer> parents = new ArrayList<ConfigContainer>();
			while (parentsIter.hasNext()) {
				parents.add(parentsIter.next());
			}
			conts.addAll(parents);
			Iterator<ConfigContainer> iter = parents.iterator();
			while (iter.hasNext()) {
				ConfigContainer parent = iter.next();
				addParents(parent, conts);
			}
		}

		/**
		 * Looks up the type manager again by the panel name, so it assumes one is configured for
		 * this tab.
		 */
		public ConfigContainer getContainer(String id) {
			ConfigTypeManager typemgr = browser.mgr.getTypeManager(getName());
			return typemgr.getContainer(id);
		}

		public void setSelectedContainer(String contid) {
			setSelected(contid, contlist);
		}

		public void setSelectedItem(String id) {
			setSelected(id, itemlist);
		}

		/**
		 * Requires the list's renderer to be a TransformerRenderer. Each element is compared by
		 * the id that renderer shows, and the first match is scrolled into view and selected,
		 * which fires that list's selection listener. No match leaves the selection unchanged.
		 */
		private void setSelected(String name, JList list) {
			TransformerRenderer rend = (TransformerRenderer)list.getCellRenderer();
			Transformer trans = rend.getTransformer();
			ListModel model = list.getModel();
			int size = model.getSize();
			for (int i = 0 ; i < size ; i++) {
				Object val = model.getElementAt(i);
				Object id = trans.transform(val);
				if (id.equals(name)) {
					list.ensureIndexIsVisible(i);
					list.setSelectedIndex(i);
					break;
				}
			}

		}

		/**
		 * Fired by the container list. An empty list yields no container, and the toolbar combo's
		 * selection is used only when it is a ConfigContainer. A container loads its info page
		 * from a config URL with no item and fills the item list; no container clears both.
		 */
		public void valueChanged(ListSelectionEvent e) {
			JList list = (JList)e.getSource();
			ConfigContainer cont = (list.getModel().getSize() == 0 ? null : (ConfigContainer)list
					.getSelectedValue());
			if (cont == null) {
				Object oCont = browser.toolbar.neSelection.getSelectedItem();
				if (oCont instanceof ConfigContainer) {
					cont = (ConfigContainer) oCont;
				}
			}
			if (cont != null) {
				String url = url(getName(), cont.getId().getIds(), null);
				try {
					containerInfo.setPage(url);
					log.debug("Setting URL for page " + getName() + ": " + url);
				} catch (IOException e1) {
					log.error("Failed setting url " + url);
				}
				itemlist.setModel(createListModel(cont.iterator(), getPresentationIdTransformer()));
			} else {
				containerInfo.setText("");
				itemlist.setModel(new DefaultListModel());
				log.debug("No selected container");
			}
			// Relayout is deferred to the event queue so it runs after the new page and list model
			// have been applied.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getTopLevelAncestor().validate();
					getTopLevelAncestor().doLayout();
				}

			});

		}

		protected ListCellRenderer getItemCellRenderer() {
			return new TransformerRenderer(getPresentationIdTransformer());
		}

		public String getId(Object item) {
			return (String)getIdTransformer().transform(item);
		}

		protected abstract Transformer getIdTransformer();

		protected Transformer getPresentationIdTransformer() {
			return getIdTransformer();
		}

		/**
		 * Default item HTML is just the item's id; subclasses override it for richer pages.
		 */
		protected String getHtml(Object item) {
			return getId(item);
		}

		protected void createXml(Node parent, Object item) {
		}

		/**
		 * Renders a heading with the container id, a line naming its source, then comma-separated
		 * config links to included and including containers. A FacadeSource is unwrapped once, and
		 * a file source becomes a file: link, which hyperlinkUpdate sends to the external opener
		 * instead of the browser.
		 */
		public String getContainerHtml(ConfigContainer cc) {
			StringBuffer sb = new StringBuffer();
			tag(sb, "h3", cc.getId().getIds());
			if (cc instanceof ConfigContainerImpl) {
				ConfigSource source = ((ConfigContainerImpl)cc).getSource();
				File file = null;
				if (source instanceof FacadeSource) {
					source = ((FacadeSource)source).getSource();
				}
				if (source instanceof FileConfigSource) {
					try {
						file = ((FileConfigSource)source).getFile();
						tag(sb, "i");
						sb.append(source.getId()).append(" [");
						sb.append("<a href=\"" + (file.toURL()) + "\">");
						sb.append(file.getPath());
						end(sb, "a");
						sb.append("]");
						end(sb, "i");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} else if (source != null) {
					tag(sb, "i", source.toString());
				} else {
					tag(sb, "i", "Source for " + ((ConfigContainerImpl)cc).getSource() + " not resolved");
				}
			} else {
				tag(sb, "i", cc.getId().getFullName());
			}
			tag(sb, "p");
			sb.append("  Includes: ");
			Iterator<ConfigContainer> parents = cc.included();
			while (parents.hasNext()) {
				String parentId = parents.next().getId().getIds();
				href(sb, url(getName(), parentId, null), parentId);
				if (parents.hasNext()) {
					sb.append(", ");
				}
			}
			tag(sb, "p");
			sb.append("  Is included by: ");
			for (Iterator children = cc.including(); children.hasNext();) {
				String childId = ((ConfigContainer)children.next()).getId().getIds();
				href(sb, url(getName(), childId, null), childId);
				if (children.hasNext()) {
					sb.append(", ");
				}
			}
			return sb.toString();
		}

		static String url(String type, String cont, String id) {
			String url = "config://" + type + "/" + cont + "/";
			if (id != null) {
				url += id;
			}
			return url;
		}

		/**
		 * The tag helpers return this so calls can be chained; this overload opens a tag without
		 * closing it.
		 */
		TypePanel tag(StringBuffer sb, String name) {
			sb.append("<" + name + ">");
			return this;
		}

		TypePanel tag(StringBuffer sb, String name, String content) {
			sb.append("<" + name + ">" + content + "</" + name + ">");
			return this;
		}

		TypePanel end(StringBuffer sb, String name) {
			sb.append("</" + name + ">");
			return this;
		}

		void href(StringBuffer sb, String url, String name) {
			sb.append("<a href=\"" + url + "\">" + name + "</a>");
		}


		class ItemId implements Transformer {
			public Object transform(Object item) {
				return getId(item);
			}
		}

		class ItemSelector implements ListSelectionListener {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting() == false) {
					JList list = (JList)e.getSource();
					Object val = list.getSelectedValue();
					ConfigContainer cont = (ConfigContainer)contlist.getSelectedValue();
					URL url = null;
					try {
						if (val != null) {
							url = new URL("config", getName(), "/" + cont.getId().getIds() + "/" + getId(val));
						} else {
							url = new URL("config", getName(), "");
						}
						html.setPage(url);
						if (null != val) {
							browser.toolbar.addSelectedToHistory(url);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Produces config pages on demand from the configuration manager instead of reading a stream,
	 * so connect has nothing to do.
	 */
	static class ConfigURLConnection extends java.net.URLConnection {

		ConfigURLConnection(URL url) {
			super(url);
		}

		public void connect() {
		}

		public String getContentType() {
			return "text/html";
		}

		/**
		 * The host names the type tab and the path names the container and optional item. With an
		 * item the tab's getHtml renders it, otherwise getContainerHtml renders the container. A
		 * missing container id or an unknown tab gives an empty page. The bytes use the platform
		 * default charset.
		 */
		public InputStream getInputStream() {
			URL url = getURL();
			String type = url.getHost();
			String contId = getContId(url);
			String text = "";
			if (contId != null && ! "".equals(contId)) {
				ConfigContainer cont = instance.mgr.getContainer(type, contId, true);
				String itemId = getItemId(url);
				TypePanel tp = instance.tabs.getTypePanel(type);
				if (null != tp) {
					if (itemId != null) {
						Object item = cont.get(itemId);
						text = tp.getHtml(item);
					} else {
						text = tp.getContainerHtml(cont);
					}
				}
			}
			log.debug("Open Stream to " + url);
			return new ByteArrayInputStream(text.getBytes());
		}

	}

	/**
	 * Activated config links navigate inside the browser. Other links are passed to the Windows
	 * rundll32 URL handler with a leading "file:/" stripped, so file:/C:/a.xml becomes C:/a.xml.
	 * Entering and leaving a link shows or clears its URL in the status line.
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		URL url = e.getURL();
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			if ("config".equals(url.getProtocol())) {
				setSelectedUrl(url);
			} else {
				try {
					String ext = url.toExternalForm();
					if (ext.startsWith("file:/")) {
						ext = ext.substring(6);
					}
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + ext);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			status.setText(url.toString());
		} else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
			status.setText("");
		}
	}

	public void setSelectedUrl(URL url) {
		displayUrl(url);
	}

	/**
	 * Returns false when no tab matches the URL's host. Otherwise it switches to that tab, then
	 * selects the container and after it the item. Selecting the container first repopulates the
	 * item list, which the item lookup depends on.
	 */
	boolean displayUrl(URL url) {
		boolean found = false;
		String type = url.getHost();
		TypePanel tp = tabs.getTypePanel(type);
		if (tp == null) {
			return found;
		}
		tabs.setSelectedComponent(tp);
		String contId = getContId(url);
		String itemId = getItemId(url);
		//Need to find container id that has the item (if any)
		//Url may contain another (parent) container id.
		if (itemId != null) {
			ConfigContainer cont = tp.getContainer(contId);
			if (cont != null) {
				ConfigContainer actCont = cont.getContainerFor(itemId);
				if (actCont != null) {
					contId = actCont.getId().getIds();
				}
			}
		}
		if (contId != null) {
			found = true;
			tp.setSelectedContainer(contId);
			if (itemId != null) {
				tp.setSelectedItem(itemId);
			}
		}
		return found;
	}

	static String getContId(URL url) {
		String path = StringUtil.substringFrom(url.getPath(), '/', 1);
		return StringUtil.substring(path, '/', 1);
	}

	/**
	 * An empty item part, as in URLs built by url() with a null id, is reported as null, meaning
	 * "no item".
	 */
	static String getItemId(URL url) {
		String path = StringUtil.substringFrom(url.getPath(), '/', 1);
		String id = StringUtil.substringFrom(path, '/', 1);
		if ("".equals(id)) {
			id = null;
		}
		return id;
	}

	/**
	 * Sorts the containers by the value the transformer gives for each, using the natural ordering
	 * of those values through TransformingComparator, and keeps the containers themselves as list
	 * elements.
	 */
	public static DefaultListModel createListModel(Iterator<ConfigContainer> iter, Transformer idTrans) {
		Vector data = new Vector<ConfigContainer>();
		CollectionUtils.addAll(data, iter);
		Collections.sort(data, new TransformingComparator(idTrans));
		DefaultListModel model = new DefaultListModel();
		for (Iterator iter2 = data.iterator(); iter2.hasNext();) {
			model.addElement(iter2.next());
		}
		return model;
	}

	/**
	 * Unlike createListModel, this stores the transformed ids as strings, after a leading
	 * NO_FILTER entry; setFilter relies on these being strings.
	 */
	public static DefaultComboBoxModel createNeComboModel(Iterator<ConfigContainer> iter, Transformer idTrans) {
		Vector data = new Vector<ConfigContainer>();
		CollectionUtils.addAll(data, iter);
		Collections.sort(data, new TransformingComparator(idTrans));
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(NO_FILTER);
		for (Iterator iter2 = data.iterator(); iter2.hasNext();) {
			String str = String.valueOf(idTrans.transform(iter2.next()));
			model.addElement(str);
		}
		return model;
	}

	public static void main(String[] args) {
		// The JVM accepts this factory only once, so main must be the only place that sets it; it
		// lets new URL("config", ...) and setPage resolve config URLs.
		java.net.URL.setURLStreamHandlerFactory(TMNHandlerFactory.getInstance());
		ConfigManager mgr = new ConfigManagerImpl(new Properties());
		mgr.startup();
		ServiceLocator instance = ServiceLocator.getInstance();
		instance.bind("ConfigManager", (BaseService)mgr);
		ConfigBrowser frame = new ConfigBrowser(mgr);
		// The frame type is set before initUI builds the window content.
		frame.setFrameType(JFrameWrapper.class);
		frame.initUI();
		frame.setLocation(10, 50);
		frame.setSize(1200, 700);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

}
