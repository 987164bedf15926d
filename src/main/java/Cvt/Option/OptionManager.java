/*
 * Keeps a registry of option items grouped by tab, with tabs sorted by key, and defines each
 * item's property and default value through the provider's options tools. Builds two views from
 * that registry: a Swing tabbed options dialog and a DocBook XML description of the options.
 * addOption replaces any registered item with the same key and ID. Tab-to-module mappings, tab
 * descriptions, icons and group descriptions shape how both views group and title the tabs. Each
 * item's visible flag decides whether it is verified, saved and documented.
 */
package Cvt.Option;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Option.Ihm.OptionsTabbedPanel;
import Cvt.Res.ResCvt;
import Cvt.UseMode.DefaultOption;
import Cvt.UseMode.UseMode;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Util.Appl.Option.OptionProvider;
import Util.Appl.Option.OptionsToolsInterface;
import Util.BoxDialog.BoxDialog;
import Util.BoxDialog.BoxDialogEX;
import Util.CvtDesktop;
import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;
import Util.Xml.XMLEscape;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class OptionManager {

	protected OptionProvider _optionProvider;
	/**
	 * Maps each tab name to its items in display order; being a TreeMap, the dialog and the
	 * documentation both visit tabs in sorted key order.
	 */
	protected TreeMap<String, ArrayList<OptionItem>> _itemsMap;
	protected HashMap<String, String> _tabDescriptions;
	protected HashMap<String, Icon> _tabIcons;
	protected HashMap<String, String> _groupDescriptions;

	/**
	 * Maps a tab key to a module key. Tabs with no entry go straight into the top-level tab pane,
	 * and in the documentation they fall into a general group. When the map is empty, the
	 * documentation lists tabs without module sections.
	 */
	protected Map<String, String> _tabToModule;
	protected Map<String, Icon> _moduleIcon;

	public OptionManager(OptionProvider appl) {
		_optionProvider = appl;
		_itemsMap = new TreeMap<String, ArrayList<OptionItem>>();
		_tabDescriptions = new HashMap<String, String>();
		_tabIcons = new HashMap<String, Icon>();
		_groupDescriptions = new HashMap<String, String>();
		_tabToModule = new HashMap<String, String>();
		_moduleIcon = new HashMap<String, Icon>();
	}

	public OptionProvider getOptionProvider() {
		return _optionProvider;
	}

	public void addModuleTab(String tabKey, String moduleKey) {
		_tabToModule.put(tabKey, moduleKey);
	}

	public void addIconModule(String moduleKey, Icon moduleIcon) {
		_moduleIcon.put(moduleKey, moduleIcon);
	}

	/**
	 * Looks up an item with the new item's key and the ID afterOption, then inserts just after it.
	 * The index is that item's position within whichever tab list holds it. If it is found at 2,
	 * the new item goes to 3. When nothing is found and assertions are disabled, -1 + 1 gives 0,
	 * so the item goes first.
	 */
	public void addOption(OptionItem newItem, Object defaultValue, boolean visible, String afterOption) {
		int idxOfOption = getIndexOfOptionItem(newItem.getKey(), afterOption);
		assert idxOfOption != -1;
		int incertionIdx = idxOfOption + 1;
		addOption(newItem, defaultValue, visible, incertionIdx);
	}

	public void addOption(OptionItem newItem, Object defaultValue, boolean visible) {
		addOption(newItem, defaultValue, visible, -1);
	}

	/**
	 * The lookup for a same key and ID item covers every tab and runs before insertion, so it
	 * cannot find the new item itself. A replaced item passes on its doc description, and the new
	 * item takes its slot unless idx is given. For example, if the old item is at 4 and idx is -1,
	 * the new item lands at 4. The property is defined with the default value, and visibility is
	 * set last.
	 */
	public void addOption(OptionItem newItem, Object defaultValue, boolean visible, int idx) {
		OptionsToolsInterface optTools = _optionProvider.getOptionsTools(newItem.getOptionType());
		newItem.setOptionProvider(_optionProvider);
		String tabName = newItem.getOngletName();
		assert tabName != null : "Null Tabname for " + newItem.toString();
		if (_itemsMap.get(tabName) == null) {
			_itemsMap.put(tabName, new ArrayList<OptionItem>());
		}
		OptionItem oldItem = getOptionItem(newItem.getKey(), newItem.getID());
		ArrayList list = _itemsMap.get(tabName);
		if (oldItem != null) {
			newItem.setDocDescription(oldItem.getDocDescription());
			int i = list.indexOf(oldItem);
			list.remove(oldItem);
      if (idx != -1) {
        i = idx;
      }
			list.add(i, newItem);
		}
		else if (idx == -1) { // -1 is the value when we do not precise index
			list.add(newItem);
		}
		else {
			list.add(idx, newItem);
		}
		optTools.defineProperty(newItem.getKey(), newItem.getID(), defaultValue);
		newItem.setVisible(visible);
	}

	/**
	 * Scans tabs in key order and each list front to back, returning the first item whose key and
	 * ID both match, or null.
	 */
	public OptionItem getOptionItem(String key, String id) {
		Iterator itTab = _itemsMap.values().iterator();
		while (itTab.hasNext()) {
			ArrayList opts = (ArrayList) itTab.next();
			for (int i = 0; i < opts.size(); i++) {
				OptionItem item = (OptionItem) opts.get(i);
				if (item.getKey().equals(key) && item.getID().equals(id)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * The result is a position inside the matching item's own tab list, not a global index, and it
	 * does not say which tab holds the item.
	 */
	public int getIndexOfOptionItem(String key, String id) {
		Iterator itTab = _itemsMap.values().iterator();
		while (itTab.hasNext()) {
			ArrayList opts = (ArrayList) itTab.next();
			for (int i = 0; i < opts.size(); i++) {
				OptionItem item = (OptionItem) opts.get(i);
				if (item.getKey().equals(key) && item.getID().equals(id)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Only unlinks the item from its list; unlike removeOptions, it leaves the property defined in
	 * the options tools.
	 */
	public OptionItem removeOption(String key, String id) {
		Iterator itTab = _itemsMap.values().iterator();
		while (itTab.hasNext()) {
			ArrayList opts = (ArrayList) itTab.next();
			for (int i = 0; i < opts.size(); i++) {
				OptionItem item = (OptionItem) opts.get(i);
				if (item.getKey().equals(key) && item.getID().equals(id)) {
					return (OptionItem) opts.remove(i);
				}
			}
		}
		return null;
	}

	/**
	 * The tab must be registered, because the removed list is iterated directly. Each item's
	 * property is removed only when the item has options tools.
	 */
	public void removeOptions(String TabName) {
		ArrayList items = _itemsMap.remove(TabName);
		Iterator itOpts = items.iterator();
		while (itOpts.hasNext()) {
			OptionItem item = (OptionItem) itOpts.next();
			OptionsToolsInterface optionstools = item.getOptionsTools();
			if (optionstools != null) {
				optionstools.removeProperty(item.getKey(), item.getID());
			}
		}
	}

	/**
	 * Checks only visible items, restricted to tabKey when it is non-null, and stops at the first
	 * failure. It selects the tab holding the failing component and focuses it, then rethrows with
	 * the same message and source.
	 */
	private void verify(BoxOptionDialog box, String tabKey) throws DialogException {
		Iterator itTab = _itemsMap.values().iterator();
		while (itTab.hasNext()) {
			ArrayList opts = (ArrayList) itTab.next();
			Iterator itOpts = opts.iterator();
			while (itOpts.hasNext()) {
				OptionItem item = (OptionItem) itOpts.next();
				if (tabKey != null && !tabKey.equals(item.getOngletName())) continue;
				if (!item.isVisible()) continue;
				try {
					item.verify();
				}
				catch (DialogException exc) {
					Component src = exc.getSrc();
					if (src != null) {
						box.selectedTab(exc.getSrc());
						exc.getSrc().requestFocus();
					}
					throw new DialogException(exc.getMessage(), src);
				}
			}
		}
	}

	/**
	 * Verifies the visible items of one registered tab. On the first failure it focuses the
	 * source, shows an error dialog and returns false without saving anything.
	 */
	public boolean validateTab(String tab) {
		ArrayList<OptionItem> tabToUpdate = _itemsMap.get(tab);
		Iterator<OptionItem> itOpts = tabToUpdate.iterator();
		while (itOpts.hasNext()) {
			OptionItem item = itOpts.next();
			if (!item.isVisible()) continue;
			try {
				item.verify();
			}
			catch (DialogException exc) {
				Component src = exc.getSrc();
				if (src != null) {
					exc.getSrc().requestFocus();
				}
				CvtOptionPane.showMessageDialog(null, exc.getMessage(), ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}		
	 // The save pass runs only after every check has passed, so a tab is saved as a whole. It
	 // saves all items of the tab, hidden ones included.
	 itOpts = tabToUpdate.iterator();
		while (itOpts.hasNext()) {
			OptionItem item = itOpts.next();
			item.saveProperty();
		}
		return true;
	}

	/**
	 * Unknown tabs are ignored; items only have their visible flag cleared, so they remain
	 * registered.
	 */
	public void hideTab(String tab) {
		ArrayList tabToUpdate = _itemsMap.get(tab);
    if(tabToUpdate == null){
      return;
    }
		Iterator itOpts = tabToUpdate.iterator();
		while (itOpts.hasNext()) {
			OptionItem item = (OptionItem) itOpts.next();
			item.setVisible(false);
		}
	}

	public void showTab(String tab) {
		ArrayList tabToUpdate = _itemsMap.get(tab);
    if(tabToUpdate == null){
      return;
    }
		Iterator itOpts = tabToUpdate.iterator();
		while (itOpts.hasNext()) {
			OptionItem item = (OptionItem) itOpts.next();
			item.setVisible(true);
		}
	}

	/**
	 * Rebinds every item to the given provider and rebuilds its panel; the dialog calls this
	 * before building tabs, because createTabPanel reads each item's panel.
	 */
	public void createPanels(OptionProvider provider) {
		Iterator itTab = _itemsMap.values().iterator();
		while (itTab.hasNext()) {
			ArrayList opts = (ArrayList) itTab.next();
			Iterator itOpts = opts.iterator();
			while (itOpts.hasNext()) {
				OptionItem item = (OptionItem) itOpts.next();
				item.setOptionProvider(provider);
				item.createPanel();
			}
		}
	}

	/**
	 * Rebuilds every panel while keeping each item's current provider.
	 */
	public void refreshUI() {
		Iterator itTab = _itemsMap.values().iterator();
		while (itTab.hasNext()) {
			ArrayList opts = (ArrayList) itTab.next();
			Iterator itOpts = opts.iterator();
			while (itOpts.hasNext()) {
				OptionItem item = (OptionItem) itOpts.next();
				item.createPanel();
			}
		}
	}

	/**
	 * The header declares ISO-8859-15 and pulls an external entity file, which is where the
	 * MODULE_SHORT_NAME entity in the title must be defined. Tab sections come from writeTabDoc,
	 * either flat or wrapped in one section per module.
	 */
	public String getDocumentation() throws IOException {
		StringBuffer sb = new StringBuffer(8192);
		sb.append("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>");
		sb.append("\n");
		sb.append("<!DOCTYPE section  [");
		sb.append("\n");
		sb.append("<!ENTITY % DefineEntity SYSTEM \"Define.entity\">");
		sb.append("\n");
		sb.append("%DefineEntity;");
		sb.append("\n");
		sb.append("]>");
		sb.append("\n");
		sb.append("\n");
		sb.append("<section id=\"Options\" xmlns:xi=\"http://www.w3.org/2001/XInclude\">");
  sb.append("\n");
		sb.append("  <title>Options ").append(ResCvt.getString("GLOBAL_OF")).append(" GRIF - ").
		append("&MODULE_SHORT_NAME;").append("</title>");
		sb.append("\n");
		sb.append("  <para>\n").append(ResCvt.getString("OPTION_DESC_TITLE_DBK")).append("\n").
		append("  </para>\n");

	if (_tabToModule.isEmpty()) {

		Iterator itTabs = _itemsMap.keySet().iterator();
		while (itTabs.hasNext()) {
			String tabName = (String) itTabs.next();
			writeTabDoc(tabName, sb);
		}
	}
	else {
		// Tabs without a module are collected under this key. The TreeMap sorts it among the real
		// module keys by plain string order.
		String notTabKey = "NoModuleKey";
		Map<String, List<String>> moduleToTabs = new TreeMap<String, List<String>>();

		Iterator<String> itTabs = _itemsMap.keySet().iterator();
		while (itTabs.hasNext()) {
			String tabName = itTabs.next();
			String moduleKey = _tabToModule.get(tabName);
			if (moduleKey == null) {
				moduleKey = notTabKey;
			}
			List<String> tabs = moduleToTabs.get(moduleKey);
			if (tabs == null) {
				tabs = new ArrayList<String>();
				moduleToTabs.put(moduleKey, tabs);
			}
			tabs.add(tabName);
		}

		Set<Map.Entry<String, List<String>>> entries = moduleToTabs.entrySet();
		for (Iterator<Map.Entry<String, List<String>>> i = entries.iterator(); i.hasNext();) {
			Map.Entry<String, List<String>> entry = i.next();
			
			sb.append("  <section>");
			sb.append("\n");
			sb.append("    <title>");
			String moduleName = entry.getKey();
			// The sentinel string object itself is stored as the map key, so an identity check
			// picks out the general group, which gets the GLOBAL_GENERAL title.
			if (moduleName == notTabKey) {
				sb.append(ResCvt.getString("GLOBAL_GENERAL"));
			}
			else {
				sb.append(ResCvt.getString(moduleName));
			}
			sb.append("</title>\n");

			List<String> tabs = entry.getValue();

			for (Iterator<String> j = tabs.iterator(); j.hasNext();) {
				String tabName = j.next();
				writeTabDoc(tabName, sb);
			}
			sb.append("\n  </section>\n");
		}
	}
		sb.append("</section>\n");
		return sb.toString();
	}

	/**
	 * Writes nothing for a tab with no visible item. The body is built in a separate buffer and
	 * appended, wrapped in a section with id "option.<tabName>", only when at least one entry was
	 * counted. The lead paragraph uses the tab's description resource, or the raw tab name after
	 * logging a severe message.
	 */
	private void writeTabDoc(final String tabName, final Appendable sb) throws IOException {
		ArrayList<OptionItem> opts = _itemsMap.get(tabName);
		Iterator itOpts = opts.iterator();
		final StringBuffer sbTab = new StringBuffer(1024);
		boolean isTabUseFul = false;
		while (itOpts.hasNext()) {
			final OptionItem item = (OptionItem) itOpts.next();
			if (item.isVisible()) {
				isTabUseFul = true;
				break;
			}
		}
		if (!isTabUseFul) {
			return;
		}
			int i = 0;
		itOpts = opts.iterator();
		sbTab.append("    <para>");
		if (_tabDescriptions.get(tabName) == null) {
			Loggeur.log(Loggeur.SEVERE, tabName + "no Desc");
		}
		String tabkey = _tabDescriptions.get(tabName);
		if (tabkey != null)
			sbTab.append(XMLEscape.toXML(ResCvt.getString(tabkey)));
		else {
			sbTab.append(tabName);
		}
		sbTab.append(" : \n");
		sbTab.append("    </para>");
		sbTab.append("\n");
		// A tab holding a single self-documented item emits that item's markup with no list around
		// it; the visibility check above guarantees that sole item is visible.
		if (opts.size() == 1 && opts.get(0) instanceof OptionItemWithDoc) {
			sbTab.append(opts.get(0).getDocDescription());
			i++;
		}
		else {
			sbTab.append("    <itemizedlist spacing=\"compact\">");
			sbTab.append("\n");
			while (itOpts.hasNext()) {
				OptionItem item = (OptionItem) itOpts.next();
				if (item.isVisible()) {
					if (item instanceof OptionItemWithDoc) { // Si le doc est spécifié dans l'opiton
						sbTab.append(item.getDocDescription());
					}
					else {// Si Aucun Doc il faut renseigner
						// The label resource loses colons, has newlines turned into spaces, is
						// stripped of HTML and then XML-escaped. A description key of "..." is
						// written literally instead of being resolved.
						sbTab.append("      <listitem> <para>\n");
						sbTab.append("        <guilabel>").append(
								XMLEscape.toXML(TextWrapper.unHtml(ResCvt.getString(item.getLabelName()).replace(":", "").replace("\n", " "))))
								.append("</guilabel>");
						sbTab.append(" : ");
						String descKey = item.getDocDescription();
						if (!descKey.equals("...")) {
							sbTab.append(XMLEscape.toXML(TextWrapper.unHtml(ResCvt.getString(descKey))));
						}
						else {
							sbTab.append("...");
						}
					sbTab.append("\n");
					sbTab.append("      </para> </listitem>\n");
					}
					i++;
				}
			}
		sbTab.append("    </itemizedlist>");
		}
		sbTab.append("\n");
		// i counts emitted entries, so a tab whose visible items produced nothing gets no section.
		if (i > 0) {
			sb.append("  <section id=\"option.").append(tabName).append("\">");
			sb.append("\n");
			sb.append("    <title>").append(XMLEscape.toXML(ResCvt.getString(tabName))).append("</title>");
			sb.append("\n");
			sb.append(sbTab.toString());
			sb.append("  </section>");
		sb.append("\n");
		}
	}

	/**
	 * Stores a resource key, not text; writeTabDoc resolves it through ResCvt.
	 */
	public void setTabDescription(String tab, String keyName) {
		_tabDescriptions.put(tab, keyName);
	}

	public String getTabDescription(String tabKey) {
		return _tabDescriptions.get(tabKey);
	}

	public void setTabIcon(String tab, Icon icon) {
		_tabIcons.put(tab, icon);
	}

	public Icon getTabIcon(String tabKey) {
		return _tabIcons.get(tabKey);
	}

	/**
	 * The description is a resource key, resolved into the group panel's tooltip when the dialog
	 * builds it.
	 */
	public void setGroupDescription(String groupKeyName, String groupKeyDesc) {
		_groupDescriptions.put(groupKeyName, groupKeyDesc);
	}

	public String getGroupDescription(String groupKeyName) {
		return _groupDescriptions.get(groupKeyName);
	}

	/**
	 * Writes the documentation as ISO-8859-1 with a half-second pause before and after. I/O and
	 * interrupt errors are printed and swallowed, so callers get no failure signal.
	 */
	public void generateDoc(File optDoc) {

  try {
			Thread.sleep(500);
    System.out.println("Generation de la doc des options : " + optDoc.toString() + " .......");
    FileWriter fw = new FileWriter(optDoc, StandardCharsets.ISO_8859_1);
			fw.write(getDocumentation());
    fw.flush();
      fw.close();
    System.out.println("Generation " + optDoc.toString() + " terminée.");
			Thread.sleep(500);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

	/**
	 * Retourne toujours une nouvelle instance.
	 * @param parent - La fenêtre parente (non utilisée).
	 * @return une Boîte de dialogue pour charger les options.
	 */
	public final BoxDialog getOptionBox(Window parent, OptionProvider provider) {
		return new BoxOptionDialog(provider);
	}

	/**
	 * Retourne toujours une nouvelle instance.
	 * @param parent - La fenêtre parente (non utilisée).
	 * @param tabKey - La clef de définition du seul onglet à afficher.
	 * @return une Boîte de dialogue pour charger les options.
	 */
	public final BoxDialog getOptionBox(Window parent, OptionProvider provider, String tabKey) {
		return new BoxOptionDialog(provider, tabKey);
	}

	/**
	 * Dialog owned by the application frame. With a null _tabKey it covers every tab; otherwise
	 * only that tab is built, loaded, verified and saved.
	 */
	private class BoxOptionDialog extends BoxDialogEX {

		private OptionsTabbedPanel _ctrlTab;
		private OptionProvider _provider;
		private String _tabKey;

		public BoxOptionDialog(OptionProvider provider, String tabKey) {
			super(Appl.getAppl().getFrame());
			_provider = provider;
			_tabKey = tabKey;
		}

		public BoxOptionDialog(OptionProvider provider) {
			this(provider, null);
		}

		/**
		 * Panels must exist before createTabPanel reads them, and the buttons are added before
		 * packing so the size accounts for them.
		 */
		protected void doCreate() {
			OptionManager.this.createPanels(_provider);
			createTabPanel();
			addButtons();
     getContentPane().add(_root);
     pack();
			centerBox();
		}

		/**
		 * Only top-level indexes are searched, so a field inside a module's sub-tab selects the
		 * module tab but not the inner tab.
		 */
		protected void selectedTab(Component src) {
			for (int i = 0; i < _ctrlTab.getTabCount(); i++) {
				Component c = _ctrlTab.getComponentAt(i);
				if (SwingUtilities.isDescendingFrom(src, c)) {
					_ctrlTab.setSelectedIndex(i);
					break;
				}
			}
		}

		/**
		 * Takes four fifths of the screen, capped at 900 by 600; a 1920x1080 screen gives
		 * min(1536, 900) = 900 and min(864, 600) = 600.
		 */
		@Override
		public Dimension getPreferredSize() {
			Rectangle screenSize = CvtDesktop.getScreenSize(BoxOptionDialog.this);
			return new Dimension(Math.min((int) screenSize.getWidth()*4/5, 900), Math.min((int) screenSize.getHeight()*4/5, 600));
		}

		/**
		 * Tabs are laid out in sorted key order. Each tab's panels are stacked in rows counted by
		 * i, and a tab gets a tab only if at least one row was added. Group panels are kept in one
		 * map for the whole dialog, so a group name already used by an earlier tab puts the item
		 * into that earlier tab's panel.
		 */
		protected void createTabPanel() {
			_ctrlTab = new OptionsTabbedPanel();
			_ctrlTab.setBorder(new EmptyBorder(10, 10, 10, 10));
			Iterator itTab = _itemsMap.keySet().iterator();
			Map<String, CvtJTabbedPanelEX> modulePanels = new HashMap<String, CvtJTabbedPanelEX>();
			Map<String, JPanel> groups = new HashMap<String, JPanel>();
			while (itTab.hasNext()) {
				String tabName = (String) itTab.next();
				if (_tabKey != null && !_tabKey.equals(tabName)) continue;
				ArrayList opts = _itemsMap.get(tabName);
				JPanel vbox = new CvtJPanel();
				vbox.setBorder(new EmptyBorder(10, 5, 5, 5));
				Iterator itOpts = opts.iterator();
				int i = 0;
				while (itOpts.hasNext()) {
					OptionItem item = (OptionItem) itOpts.next();
					/*
					 * Une option définie par le mode d'utilisation du document courant
					 * est affichée même si son panneau est masqué.
					 */
					JPanel panel = item.getPanel();
					Document doc = Appl.getAppl().getDocument();
					final UseMode mode = doc != null ? UseMode.getMode(doc) : null;
					// An item counts as shown when the current document's use mode defines its
					// option, even if the item's panel is hidden.
					final boolean optUseByMode = mode != null ? mode.getOption(OptionsTools.getfullID(mode.getOptKey(), DefaultOption.getOptId(item.getKey(), item.getID()))) != null : false;
					if ((panel != null) && (panel.isVisible() || optUseByMode)) {
						// Items are placed only when their option type is 2 or the dialog's
						// provider is the application itself.
						if (item.getOptionType() == 2 || _provider == Appl.getAppl()) {
							String groupName = item.getGroupName();
							if (groupName != null) {
								JPanel groupPanel = groups.get(groupName);
								if (groupPanel == null) {
									groupPanel = new CvtJPanel();
									groupPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString(groupName)));
									groupPanel.setToolTipText(ResCvt.getString(getGroupDescription(groupName)));
									groups.put(groupName, groupPanel);
									// A new group takes two rows in the tab, a spacer then the
									// titled panel. Its items are placed at their own group index
									// rather than at i.
									vbox.add(Box.createRigidArea(new Dimension(0, 10)),
											new GBC(0, i++).setFill(GBC.HORIZONTAL).setWeight(100, 0));
									vbox.add(groupPanel, new GBC(0, i++).setFill(GBC.HORIZONTAL).setWeight(100, 0));
								}
								int idx = item.getGroupIdx();
								groupPanel.add(panel, new GBC(0, idx).setFill(GBC.HORIZONTAL).setWeight(100, 0));
							}
							else {
								vbox.add(panel, new GBC(0, i++).setFill(GBC.HORIZONTAL).setWeight(100, 0));
							}
						}
					}
				}
				if (i == 0) continue; // si aucune option n'est visible il ne faut pas ajouter d'onglet !
				CvtJPanelWithTitleAndIcon optTab = new CvtJPanelWithTitleAndIcon(new BorderLayout());
				optTab.add(vbox, BorderLayout.NORTH);
				optTab.setKeyTitle(tabName);
				optTab.setIcon(getTabIcon(tabName));
				String moduleKey = _tabToModule.get(tabName);

				// Tabs without a module go straight into the top-level pane. Module tabs go into a
				// sub-tabbed panel created on first use and added to the top level once.
				if (moduleKey == null)
					_ctrlTab.addAvailableTab(optTab);
				else {
					CvtJTabbedPanelEX modulePanel = modulePanels.get(moduleKey);
					if (modulePanel == null) {
						modulePanel = new CvtJTabbedPanelEX();
						modulePanel.setKeyTitle(moduleKey);
						modulePanel.setIcon(_moduleIcon.get(moduleKey));
						modulePanels.put(moduleKey, modulePanel);
						_ctrlTab.addAvailableTab(modulePanel);
					}
					modulePanel.addAvailableTab(optTab);
				}
			}
			_root.add(_ctrlTab, BorderLayout.CENTER);
		}

		@Override
		protected void copyToCtrl() {
			super.copyToCtrl();
			Iterator itTab = _itemsMap.values().iterator();
			while (itTab.hasNext()) {
				ArrayList opts = (ArrayList) itTab.next();
				Iterator itOpts = opts.iterator();
				while (itOpts.hasNext()) {
					OptionItem item = (OptionItem) itOpts.next();
					if (_tabKey != null && !_tabKey.equals(item.getOngletName())) continue;
					item.initValue();
				}
			}
		}

		@Override
		protected void copyFromCtrl() throws DialogException {
			super.copyFromCtrl();
			OptionManager.this.verify(this, _tabKey);
			Iterator itTab = _itemsMap.values().iterator();
			while (itTab.hasNext()) {
				ArrayList opts = (ArrayList) itTab.next();
				Iterator itOpts = opts.iterator();
				while (itOpts.hasNext()) {
					OptionItem item = (OptionItem) itOpts.next();
					if (_tabKey != null && !_tabKey.equals(item.getOngletName())) continue;
					if (!item.isVisible()) continue;
					item.saveProperty();
				}
			}
		}

		@Override
		public String getJavaHelpID() {
			return "Options";
		}
	}

}
