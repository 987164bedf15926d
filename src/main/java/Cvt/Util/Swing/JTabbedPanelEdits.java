/*
 * Hosts editing panels as tabs. Every added component is wrapped in a panel that can show a title
 * label above it, and a matching menu item is kept so hidden tabs can be brought back from a
 * popup. In vertical layout, tabs sit on the right with custom tab labels, and under FlatLightLaf
 * a leading toolbar button opens that popup. Lookups pick the PanelEditLog for a data type;
 * displaying logicals selects that tab on the event dispatch thread and falls back to the previous
 * tab when selection fails. writeProperties and readProperties save and restore which of those
 * tabs are hidden.
 */
package Cvt.Util.Swing;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;

import Util.Event.CvtEvent;
import Util.History;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTabbedPane;
import Util.Swing.CvtSplitPane;
import Util.Swing.CvtTabMouseAdapter;
import Util.Swing.CvtVerticalLabelUI;
import Util.Swing.GBC;
import Util.Swing.ICvtTabbedablePanel;
import Util.UniqFlag;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class JTabbedPanelEdits extends CvtJTabbedPanelEX
{
	protected History _history;
	
	public History getHistory(){return _history;}
	
	private final boolean _verticalLayout;
	
	public JTabbedPanelEdits(boolean vert)
	{
		_verticalLayout=vert;
		if(_verticalLayout)
		{
			setTabPlacement(JTabbedPane.RIGHT);
			setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		}
		// The history is created with a size argument of 30 and only exposed through getHistory;
		// nothing else here reads it.
		_history=new History(30);
		setMinimumSize(new Dimension());
		
		// The client property "JTabbedPane.leadingComponent" is the FlatLaf key for a component
		// placed before the tabs, so the toolbar only appears with that look and feel and a
		// vertical layout.
		if(ApplFrame.isFlatLightLaf() && _verticalLayout)
		{
			JToolBar leading=new JToolBar();
			leading.setOrientation(SwingConstants.VERTICAL);
			leading.setFloatable(false);
			leading.setAlignmentX(Component.LEFT_ALIGNMENT);
			leading.setAlignmentY(Component.TOP_ALIGNMENT);
			leading.setBorder(BorderFactory.createEmptyBorder(0,10,30,0));
			addLeadingButtons(leading);
			putClientProperty("JTabbedPane.leadingComponent", leading);
		}
	}
	
	/**
	 * Insertion order is kept so the popup lists entries in the order tabs and separators were
	 * added; a null value marks a separator.
	 */
	private Map<String, JMenuItem> _popupItemsDisplay=new LinkedHashMap<>();
	protected JPopupMenu _popupMenuDisplay;

	private JButton createButtonDisplay()
	{
		JButton btn=new JButton(ResIcon.getIcon("MENU_CONTEXTUEL"));
		btn.addActionListener((e)->{
			// The popup is built once, on the first click, and reused afterwards; because it holds
			// the same JMenuItem objects as the map, later setVisible calls from removeTab and
			// showTab still take effect in it.
			if(_popupMenuDisplay==null)
			{
				_popupMenuDisplay=createJPopupMenuDisplay();				
			}
			_popupMenuDisplay.show(btn,btn.getX()+btn.getWidth(),btn.getY()+btn.getHeight());
		});
		return btn;
	}
	protected void addLeadingButtons(JToolBar bar)
	{
		bar.add(createButtonDisplay());
	};

	@Override
	public void addAvailableTab(String keyTitle, ICvtTabbedablePanel component)
	{
		super.addAvailableTab(keyTitle, component);
		// Each tab gets its own action and menu item, and the action is registered for language
		// changes.
		PopupDisplayAction action=new PopupDisplayAction(keyTitle,component);
		JMenuItem menuItem=new JMenuItem(action);
		_popupItemsDisplay.put(keyTitle,menuItem);
		Appl.getAppl().addLggChgListener(action);
	}
	
	@Override
	public void removeTab(String tabKey)
	{
		super.removeTab(tabKey);
		// The menu item is hidden, not removed, so the tab can still be brought back through its
		// popup entry.
		JMenuItem menuItem=_popupItemsDisplay.get(tabKey);
		if(menuItem!=null)
			menuItem.setVisible(false);
	}

	@Override
	public void showTab(String tabKey)
	{
		super.showTab(tabKey);
		JMenuItem menuItem=_popupItemsDisplay.get(tabKey);
		if(menuItem!=null)
			menuItem.setVisible(true);
	}
	
	@Override
	public void refreshUI()
	{
		super.refreshUI();
	}
	
	@Override
	public void setTitleAt(int index,String title)
	{
		super.setTitleAt(index,title);
		
		// On ne modifie pas le label de l'onglet
		TabbedPanelEditWithTitle panel=(TabbedPanelEditWithTitle)getComponentAt(index);
		if(panel!=null)
			if(panel._lbl!=null)
				panel._lbl.setText(title);
	}
	
	@Override
	public void setToolTipTextAt(int index,String toolTipText)
	{	
		super.setToolTipTextAt(index,toolTipText);
		
		// A custom tab label exists only in vertical layout; otherwise getTabComponentAt returns
		// null and only the wrapper label is updated.
		JLabel lbl=(JLabel)getTabComponentAt(index);
		
		if(lbl!=null)
			lbl.setToolTipText(toolTipText);
		
		TabbedPanelEditWithTitle panel=(TabbedPanelEditWithTitle)getComponentAt(index);
		
		if(panel!=null && panel._lbl!=null)
			panel._lbl.setToolTipText(toolTipText);
	}
	
	@Override
	public void setIconAt(int index,Icon icon)
	{
		super.setIconAt(index,icon);
		
		JLabel lbl=(JLabel)getTabComponentAt(index);
		
		if(lbl!=null)
			lbl.setIcon(icon);
		
		TabbedPanelEditWithTitle panel=(TabbedPanelEditWithTitle)getComponentAt(index);
		
		if(panel!=null && panel._lbl!=null)
			panel._lbl.setIcon(icon);
	}
	
	protected JComponent createTabComponent(int idx,String title,Icon icon,String tip)
	{
		// Returning null keeps the default tab rendering in horizontal layout; with an icon, the
		// label shows only the icon, and without one, the title is drawn vertically.
		if(!_verticalLayout)
			return null;
		
		final JLabel labTab=new JLabel(icon);
		labTab.setToolTipText(tip);
		
		if(icon==null)
		{
			labTab.setText(title);
			labTab.setUI(new CvtVerticalLabelUI(true));
		}
		//Double Clic => affichage ou pas selon l'etat
		labTab.addMouseListener(new CvtTabMouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				super.mouseClicked(e);
				if(!CvtEvent.isDoubleClic(e))
					return;
				// A double-click on a tab label toggles the right-hand split pane between
				// collapsed and restored.
				JTabbedPanelEdits.this.showHideTabbedPane();
			}
		});
		
		return labTab;
	}

	// On peut prédeterminer dynamiquement si l'on souhaite un Titre 
	protected boolean withTitle(Component component)
	{
		// Hook for subclasses: returning false puts the component in row 0 with no title label
		// above it.
		return true;
	}
	
	/**
	 * equals also matches the bare inner component, and JTabbedPane looks up components with
	 * equals, so setSelectedComponent called with an unwrapped panel still finds its wrapping tab.
	 */
	private class TabbedPanelEditWithTitle extends CvtJPanel
	{
		JLabel _lbl;
		Component _inner;
		
		public TabbedPanelEditWithTitle(String title,Icon icon,Component component,String tip)
		{
			_inner=component;
			_lbl=new JLabel(title,icon,JLabel.LEFT);
			_lbl.setToolTipText(tip);
			int y=0;
			
			if(withTitle(component))
				add(_lbl,new GBC(0,y++).setFill(GridBagConstraints.NONE).setWeight(100,0).setAnchor(GridBagConstraints.WEST).setInsets(0,10,0,0));
			
			add(_inner,new GBC(0,y++).setFill(GridBagConstraints.BOTH).setWeight(100,100));
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(this==o)return true;
			if(!(o instanceof TabbedPanelEditWithTitle) )
				return _inner.equals(o);
			return _inner.equals(((TabbedPanelEditWithTitle)o)._inner);
		}
	}
	
	@Override
	protected void addTabSimple(String title,Icon icon,Component component,String tip)
	{

		super.addTabSimple(title,icon,new TabbedPanelEditWithTitle(title,icon,component,tip),tip);

		// The tab just appended is the last one, so its index is the count minus one.
		int idx=getTabCount()-1;
		if(idx<0)
			return;
		JComponent labTab=createTabComponent(idx,title,icon,tip);
		if(labTab!=null)
			setTabComponentAt(idx,labTab);
	}
	
	@Override
	protected void insertTabSimple(String title,Icon icon,Component component,String tip,int idx)
	{
		super.insertTabSimple(title,icon,new TabbedPanelEditWithTitle(title,icon,component,tip),tip,idx);
		
		if(idx<0)
			return;
		JComponent labTab=createTabComponent(idx,title,icon,tip);
		if(labTab!=null)
			setTabComponentAt(idx,labTab);
	}

	private void showHideTabbedPane()
	{
		CvtSplitPane fullSplitRight=(CvtSplitPane)Appl.getAppl().getFrame().getPanel("FullSplitRight");
		
		// The one-touch-expandable flag doubles as the shown state: when it is off, the pane is
		// reopened at its last divider location; when it is on, it is turned off and the divider
		// is set with setDividerLocationFromRight(45).
		if(!fullSplitRight.isOneTouchExpandable())
		{
			fullSplitRight.setOneTouchExpandable(true);
			fullSplitRight.setDividerLocation(fullSplitRight.getLastDividerLocation());
		}
		else
		{
			fullSplitRight.setOneTouchExpandable(false);
			fullSplitRight.setDividerLocationFromRight(45);
		}
	}
	
	@Deprecated
	public Collection<ICvtTabbedablePanel> getLeafTabs(){return _availableTabs.values();}
	
	/**
	 * With no key, tabs are scanned in order; the first panel that claims the type exclusively
	 * wins at once, otherwise the last one that accepts it is returned. For example, if A and B
	 * both accept a type and neither claims it exclusively, B is returned. With a key, only that
	 * tab is checked, and only an exclusive claim counts.
	 */
	private PanelEditLog getPanelEditLog(int dataType,String key,boolean mustBeVisible)
	{
		PanelEditLog panelToShow=null;
		if(key==null)
		{
			for(String possibleKey: _keysTabbedPanel)
			{
				ICvtTabbedablePanel panel=_availableTabs.get(possibleKey);
				if(panel instanceof PanelEditLog)
				{
					PanelEditLog panelLog=(PanelEditLog)panel;
					if(mustBeVisible?_visibleTabs.contains(panelLog):true)
					{
						if(panelLog.isTypeForOnlyMe(dataType))
							return panelLog;
						if(panelLog.isTypeForMe(dataType))
							panelToShow=panelLog;
					}
				}
			}
			return panelToShow;
		}		
		else
		{
			ICvtTabbedablePanel panel=_availableTabs.get(key);
			if(panel instanceof PanelEditLog)
			{
				PanelEditLog panelLog=(PanelEditLog)panel;
				if((mustBeVisible?_visibleTabs.contains(panelLog):true))
				{
					if(panelLog.isTypeForOnlyMe(dataType))
						return panelLog;
				}
			}
			return null;
		}
	}
	
	public PanelEditLog getPanelEditLog(int dataType)
	{
		return getPanelEditLog(dataType,null,false);
	}
	
	public PanelEditLog getPanelEditLog(int dataType,String keyTab)
	{
		return getPanelEditLog(dataType,keyTab,false);
	}
	
	//demander au TabbedPane d'afficher un PanelEditLog selon le type
	public boolean displayTabbedPanelEdit(int dataType)
	{
		// Only visible tabs are considered here, unlike the public getPanelEditLog overloads.
		PanelEditLog panel=getPanelEditLog(dataType,null,true);
		if(panel!=null)
		{
			doShowPanel(panel,null,null);
			return true;
		}
		return false;
	}

	public PanelEditLog displayLogicalOnTable(Logical log)
	{
		List<Logical> logs=new ArrayList<>();
		logs.add(log);
		return displayLogicalOnTable(logs);
	}
	
	public PanelEditLog displayLogicalOnTable(List<Logical> logs)
	{
		if(logs==null || logs.isEmpty())
			return null;
		// The first logical's data type chooses the panel, and the whole list is handed to it.
		PanelEditLog panelToShow=getPanelEditLog(logs.get(0).getDataType(),null,true);
		if(panelToShow==null)return null;
		
		panelToShow.setRowFilterUser(null);
		
		// The currently selected tab is remembered so it can be restored if the panel selects
		// nothing.
		Component old=this.getSelectedComponent();
		doShowPanel(panelToShow,logs,old);
		return panelToShow;
	}
	
	// s'exécute sur le thread de dispatch des événements
	private boolean doShowPanel(PanelEditLog panelToShow,List<Logical> logs,Component old)
	{
		// Off the dispatch thread, the method re-runs itself synchronously through invokeAndWait
		// and then returns false whatever the inner call returned; interruption and exceptions are
		// only logged.
		if(!EventQueue.isDispatchThread())
		{
			try
			{
				EventQueue.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						doShowPanel(panelToShow,logs,old);
					}
				});
			}
			catch(InvocationTargetException | InterruptedException e)
			{
				Loggeur.log(e);
			}
			return false;
		}
		boolean show=false;
		JTabbedPanelEdits.this.setSelectedComponent(panelToShow);
		if(logs!=null)	
		{
			show=panelToShow.select(logs);
		}
		
		// When logs is null, old is also null, so the chosen tab stays selected.
		if(!show)
		{
			// on re-sélectionne le panel initial
			if(old!=null)
				this.setSelectedComponent(old);
		}	
		
		return show;
	}

	public void setSortNFilter(boolean sort)
	{
		for(String key: _keysTabbedPanel)
		{
			ICvtTabbedablePanel panel=_availableTabs.get(key);
			if(panel instanceof PanelEditLog)
			{
				PanelEditLog panelLog=(PanelEditLog)panel;
				panelLog.setSortAndFilter(sort);
			}
		}
	}
	
	public void writeProperties()
	{
		for(String key: _keysTabbedPanel)
		{
			ICvtTabbedablePanel panel=_availableTabs.get(key);
			if(panel instanceof PanelEditLog)
			{
				PanelEditLog panelLog=(PanelEditLog)panel;
				// The saved flag is the inverse of visibility, true meaning hidden.
				Appl.getAppl().writeBooleanProperty(panelLog.getFullSavingProperty("Hide"),!_visibleTabs.contains(panelLog));
			}
		}
	}
	
	public void readProperties()
	{
		for(String key: _keysTabbedPanel)
		{
			ICvtTabbedablePanel panel=_availableTabs.get(key);
			if(panel instanceof PanelEditLog)
			{
				PanelEditLog panelLog=(PanelEditLog)panel;
				boolean alreadyVisible=_visibleTabs.contains(panelLog);
				// The current state is the default, so a tab with no saved property keeps its
				// visibility.
				boolean hideProp=Appl.getAppl().readBooleanProperty(panelLog.getFullSavingProperty("Hide"),!alreadyVisible);
				
				if(hideProp && alreadyVisible)
				{
					hideTab(key);
					continue;
				}
				
				if(!hideProp && !alreadyVisible)
				{
					showTab(key);
				}
			}
		}
	}
	
	public void updateActions()
	{
		for(String key: _keysTabbedPanel)
		{
			ICvtTabbedablePanel panel=_availableTabs.get(key);
			if(panel instanceof PanelEditLog)
			{
				PanelEditLog panelLog=(PanelEditLog)panel;
				panelLog.updateActions();
			}
		}
	}

	// ajoute un séparateur dans le PopupMenu
	@Override
	public void addPopUpSeperator()
	{
		super.addPopUpSeperator();
		// A fresh unique key per separator stops several separators from overwriting one another
		// in the map.
		_popupItemsDisplay.put(String.valueOf(UniqFlag.get()),null);
	}

	protected JPopupMenu createJPopupMenuDisplay()
	{
		JPopupMenu popupMenu=new JPopupMenu("");

		// The first pass lists entries for nested tabbed panes, skipping separators; the second
		// lists all other entries and places separators where they were added.
		for(JMenuItem chckItem: _popupItemsDisplay.values())
		{
			if(chckItem==null)
				continue;
			PopupDisplayAction action=(PopupDisplayAction)chckItem.getAction();

			if(action.isShowTabbedPaneAction())
				popupMenu.add(chckItem);
		}

		for(JMenuItem chckItem: _popupItemsDisplay.values())
		{
			if(chckItem==null)
			{
				popupMenu.addSeparator();
				continue;
			}

			PopupDisplayAction action=(PopupDisplayAction)chckItem.getAction();

			if(action.isShowTabbedPaneAction())
				continue;

			popupMenu.add(chckItem);
		}
		return popupMenu;
	}
	
	class PopupDisplayAction extends GrifAbstractAction
	{
		ICvtTabbedablePanel _panel=null;
		
		public PopupDisplayAction(String keyTitle,ICvtTabbedablePanel panel)
		{			
			super(keyTitle,panel.getIcon());
			_panel=panel;
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{

			// The tab is shown first, since a hidden tab cannot be selected; selection then works
			// through the wrapper's equals.
			showTab(_panel.getKeyTitle());
			JTabbedPanelEdits.this.setSelectedComponent((Component)_panel);
		}
		
		public boolean isShowTabbedPaneAction()
		{
			return _panel instanceof CvtJTabbedPane;
		}
	}   
}
