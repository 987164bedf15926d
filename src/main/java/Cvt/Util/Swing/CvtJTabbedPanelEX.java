package Cvt.Util.Swing;

import Cvt.Res.ResCvt;

import Util.LanguageChangeListener;
import Util.Swing.CvtJTabbedPane;
import Util.Swing.ICvtTabbedablePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Tabbed panel whose tabs are ICvtTabbedablePanel known by a key (the resource key of their
 * title). Every tab added stays available: it can be hidden and shown again, and always comes back
 * at its place in the order of addition. The titles are read from the resources with the key and
 * are reloaded by refreshUI.
 * <p>
 * The tabbed panel is itself an ICvtTabbedablePanel, so it can be a tab of another one.
 * Subclasses can dress the tabs by overriding addTabSimple, insertTabSimple and
 * removeFromContainer.
 */
public class CvtJTabbedPanelEX extends CvtJTabbedPane implements ICvtTabbedablePanel, LanguageChangeListener
{
	private static final long serialVersionUID = 1L;

	/** Suffix of the resource key of a tab's tooltip. */
	private static final String TOOLTIP_SUFFIX = "_TOOLTIP";

	/** Prefix of the keys given to separators. */
	private static final String SEPARATOR_KEY = "CVT_TAB_SEPARATOR_";

	/** Every tab ever added, by key. */
	protected final Map<String, ICvtTabbedablePanel> _availableTabs = new HashMap<>();

	/** Keys of the tabs (and of the separators) in their order of display. */
	protected final List<String> _keysTabbedPanel = new ArrayList<>();

	/** Tabs now shown. */
	protected final Set<ICvtTabbedablePanel> _visibleTabs = Collections.newSetFromMap(new IdentityHashMap<>());

	/** Separators of the tab strip, by key; they are always shown. */
	private final Map<String, Component> _separators = new HashMap<>();

	/** Resource key of the title of this panel, when it is itself a tab. */
	protected String _keyTitle;

	/** Icon of this panel, when it is itself a tab. */
	protected Icon _icon;

	public CvtJTabbedPanelEX()
	{
		super();
	}

	/**
	 * Adds a tab known by its own key title.
	 */
	public void addAvailableTab(ICvtTabbedablePanel component)
	{
		addAvailableTab(component.getKeyTitle(), component);
	}

	/**
	 * Adds a tab at the end and shows it. A key already used gets a suffix, so that both tabs stay
	 * reachable.
	 *
	 * @param keyTitle key of the tab (resource key of its title)
	 * @param component the tab, a Component
	 */
	public void addAvailableTab(String keyTitle, ICvtTabbedablePanel component)
	{
		// Tabs are cast to Component everywhere; this check only runs with assertions enabled.
		assert component instanceof Component;
		String key = keyTitle;
		if (key == null)
			key = String.valueOf(System.identityHashCode(component));
		if (_availableTabs.containsKey(key))
		{
			// A second "X" becomes "X#2", a third "X#3". The title still comes from the panel's
			// own key title when it has one, so both tabs may show the same title.
			int i = 2;
			while (_availableTabs.containsKey(key + "#" + i))
				i++;
			key = key + "#" + i;
		}
		_availableTabs.put(key, component);
		_keysTabbedPanel.add(key);
		addTabSimple(getTabTitle(key), component.getIcon(), (Component) component, getTabToolTip(key));
		_visibleTabs.add(component);
		// A separator may hold the selection; the new tab takes it instead.
		selectIfOnSeparator(component);
	}

	/**
	 * Adds a separator after the tabs added so far. It is a tab that cannot be selected and that
	 * only draws a line.
	 *
	 * @param gap space in pixels on each side of the line
	 */
	public void addTabSeperator(int gap)
	{
		// Separators are never removed, so numbering them by count gives each a new key.
		String key = SEPARATOR_KEY + _separators.size();
		JPanel content = new JPanel();
		_separators.put(key, content);
		_keysTabbedPanel.add(key);

		// The line crosses the strip: horizontal when tabs are stacked on the left or right. A gap
		// of 3 gives a thickness of 2 + 2*3 = 8 pixels; a negative gap counts as 0.
		boolean verticalStrip = getTabPlacement() == LEFT || getTabPlacement() == RIGHT;
		JSeparator line = new JSeparator(verticalStrip ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
		int thickness = 2 + 2 * Math.max(0, gap);
		line.setPreferredSize(verticalStrip ? new Dimension(16, thickness) : new Dimension(thickness, 16));

		// Straight to JTabbedPane: subclasses dress only real tabs in addTabSimple.
		super.insertTab(null, null, content, null, getTabCount());
		int idx = getTabCount() - 1;
		setTabComponentAt(idx, line);
		// Disabled so that a click cannot select the separator.
		setEnabledAt(idx, false);
	}

	/**
	 * Adds a separator to the menu listing the tabs. This panel has no such menu; subclasses that
	 * have one put the separator in it.
	 */
	public void addPopUpSeperator()
	{
		// No menu of tabs here (see JTabbedPanelEdits).
	}

	/**
	 * Adds a tab at the end of the tab strip. Subclasses may wrap the component.
	 */
	protected void addTabSimple(String title, Icon icon, Component component, String tip)
	{
		addTab(title, icon, component, tip);
	}

	/**
	 * Inserts a tab at the given index. Subclasses may wrap the component.
	 */
	protected void insertTabSimple(String title, Icon icon, Component component, String tip, int index)
	{
		insertTab(title, icon, component, tip, index);
	}

	/**
	 * Takes the tab of a component out of the tab strip.
	 */
	protected void removeFromContainer(Component component)
	{
		remove(component);
	}

	/**
	 * Hides a tab; showTab brings it back at its place.
	 */
	public void hideTab(String tabKey)
	{
		ICvtTabbedablePanel panel = _availableTabs.get(tabKey);
		// Unknown keys and tabs already hidden are ignored.
		if (panel == null || !_visibleTabs.contains(panel))
			return;
		removeFromContainer((Component) panel);
		_visibleTabs.remove(panel);
	}

	public void hideTab(ICvtTabbedablePanel panel)
	{
		String key = getKeyOf(panel);
		if (key != null)
			hideTab(key);
	}

	/**
	 * Shows again a hidden tab, at its place among the shown tabs.
	 */
	public void showTab(String tabKey)
	{
		ICvtTabbedablePanel panel = _availableTabs.get(tabKey);
		if (panel == null || _visibleTabs.contains(panel))
			return;
		// The position is the count of separators and shown tabs that come before the key in the
		// order of addition. With A, a separator, hidden B, then C, showing C inserts it at 2.
		int index = 0;
		for (String key : _keysTabbedPanel)
		{
			if (key.equals(tabKey))
				break;
			if (_separators.containsKey(key) || _visibleTabs.contains(_availableTabs.get(key)))
				index++;
		}
		// Keeps the insertion index within the strip if it holds fewer tabs than were counted.
		index = Math.min(index, getTabCount());
		insertTabSimple(getTabTitle(tabKey), panel.getIcon(), (Component) panel, getTabToolTip(tabKey), index);
		_visibleTabs.add(panel);
		selectIfOnSeparator(panel);
	}

	public void showTab(ICvtTabbedablePanel panel)
	{
		String key = getKeyOf(panel);
		if (key != null)
			showTab(key);
	}

	/**
	 * Takes a tab out of the tab strip. It stays known, so showTab can bring it back.
	 */
	public void removeTab(String tabKey)
	{
		// The panel stays in _availableTabs; nothing is forgotten.
		hideTab(tabKey);
	}

	/**
	 * Hides the shown tabs that hold no data. Tabs that are themselves tabbed panels first hide
	 * their own empty tabs.
	 */
	public void hideEmptyTabs()
	{
		for (String key : new ArrayList<>(_keysTabbedPanel))
		{
			ICvtTabbedablePanel panel = _availableTabs.get(key);
			if (panel == null || !_visibleTabs.contains(panel))
				continue;
			// The nested panel hides its own empty tabs first; its containsData then only looks at
			// what is still shown, so it is hidden when all of its tabs were empty.
			if (panel instanceof CvtJTabbedPanelEX)
				((CvtJTabbedPanelEX) panel).hideEmptyTabs();
			if (!panel.containsData())
				hideTab(key);
		}
	}

	/**
	 * Shows and selects a tab.
	 *
	 * @return false when no tab has this key
	 */
	public boolean displayTabbedPanelEdit(String key)
	{
		ICvtTabbedablePanel panel = _availableTabs.get(key);
		if (panel == null)
			return false;
		// showTab does nothing when the tab is already shown.
		showTab(key);
		setSelectedComponent((Component) panel);
		return true;
	}

	/**
	 * @return the tab of this key, shown or not, or null
	 */
	public ICvtTabbedablePanel getTabbedPanelEdit(String key)
	{
		return _availableTabs.get(key);
	}

	/**
	 * Enables or disables a tab and its content.
	 */
	public void setTabbedDataEnable(String key, boolean enable)
	{
		ICvtTabbedablePanel panel = _availableTabs.get(key);
		if (panel == null)
			return;
		((Component) panel).setEnabled(enable);
		if (_visibleTabs.contains(panel))
		{
			int idx = indexOfComponent((Component) panel);
			if (idx >= 0)
				setEnabledAt(idx, enable);
		}
	}

	/**
	 * Reloads the titles and tooltips of the shown tabs and passes the language change to every
	 * tab.
	 */
	@Override
	public void refreshUI()
	{
		for (String key : _keysTabbedPanel)
		{
			ICvtTabbedablePanel panel = _availableTabs.get(key);
			if (panel == null)
				continue;
			if (_visibleTabs.contains(panel))
			{
				int idx = indexOfComponent((Component) panel);
				if (idx >= 0)
				{
					setTitleAt(idx, getTabTitle(key));
					setToolTipTextAt(idx, getTabToolTip(key));
				}
			}
			// Hidden tabs get the language change too, so they are up to date when shown again.
			panel.refreshUI();
		}
	}

	/**
	 * @return true when one of the shown tabs holds data
	 */
	@Override
	public boolean containsData()
	{
		// Hidden tabs are not asked.
		for (ICvtTabbedablePanel panel : _visibleTabs)
		{
			if (panel.containsData())
				return true;
		}
		return false;
	}

	@Override
	public String getKeyTitle()
	{
		return _keyTitle;
	}

	@Override
	public void setKeyTitle(String keyTitle)
	{
		_keyTitle = keyTitle;
	}

	@Override
	public Icon getIcon()
	{
		return _icon;
	}

	@Override
	public void setIcon(Icon icon)
	{
		_icon = icon;
	}

	/**
	 * @return the key under which the panel was added, or null
	 */
	private String getKeyOf(ICvtTabbedablePanel panel)
	{
		// Panels are compared by identity, as in _visibleTabs.
		for (Map.Entry<String, ICvtTabbedablePanel> entry : _availableTabs.entrySet())
		{
			if (entry.getValue() == panel)
				return entry.getKey();
		}
		return null;
	}

	/**
	 * The title is the resource string of the panel's key title (or of its key when it has none).
	 */
	protected String getTabTitle(String key)
	{
		String titleKey = getTitleKey(key);
		// An empty key gives an empty title rather than a resource lookup.
		if (titleKey == null || titleKey.isEmpty())
			return "";
		return ResCvt.getString(titleKey);
	}

	/**
	 * The tooltip is the resource string "key title + _TOOLTIP" when it exists, else the title.
	 */
	protected String getTabToolTip(String key)
	{
		String titleKey = getTitleKey(key);
		if (titleKey == null || titleKey.isEmpty())
			return null;
		String tip = ResCvt.findString(titleKey + TOOLTIP_SUFFIX);
		return tip != null ? tip : ResCvt.getString(titleKey);
	}

	private String getTitleKey(String key)
	{
		ICvtTabbedablePanel panel = _availableTabs.get(key);
		if (panel != null && panel.getKeyTitle() != null)
			return panel.getKeyTitle();
		return key;
	}

	/**
	 * A separator cannot be selected: when it holds the selection, the given tab takes it.
	 */
	private void selectIfOnSeparator(ICvtTabbedablePanel panel)
	{
		Component selected = getSelectedComponent();
		// Only the contents of the separators count; any other selection is left alone.
		if (selected != null && _separators.containsValue(selected))
		{
			int idx = indexOfComponent((Component) panel);
			if (idx >= 0)
				setSelectedIndex(idx);
		}
	}
}
