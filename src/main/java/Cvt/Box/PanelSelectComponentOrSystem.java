/*
 * Lets the user choose, for the logical _log, either failure modes or components, switching
 * between two embedded selection panels with a pair of radio buttons. _componentsCtrl shows the
 * PanelSelectFailureModes panel, and _systemsCtrl shows a table-only panel of data type 52 that
 * excludes _log. Only the visible panel's selection is kept and returned. doCreate must run before
 * copyToCtrl, getSelectedItems and copyFromCtrl, because they all use the radio buttons it
 * creates. copyFromCtrl validates each chosen child through BoolLogSysComponent.allowChildren.
 */
package Cvt.Box;

import Bool.Doc.BoolLogSysComponent;
import Bool.Res.ResAralia;
import Bool.Tables.PanelSelectFailureModes;

import Cvt.Graphic.GraphManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelSelectComponentOrSystem extends BoxDialogEXPanel implements IPanelSelectLogicals {

	protected Logical _log;
	
	public void setLogical(Logical log) {
		_log = log;
	}
	
	protected JRadioButton _componentsCtrl;
	protected JRadioButton _systemsCtrl;
	
	
	private PanelSelectLogicals _panelSelectFailureMode = new PanelSelectFailureModes();
	private PanelSelectLogicals _panelSelectComponent = new PanelSelectComponent();
	
	/**
	 * The type and filter setters of the interface are ignored here, because each inner panel
	 * fixes its own types and filter.
	 */
	@Override
	public void setInTablesDataTypes(DataManager logicalManager, int[] allowedTypes) {
	}
	@Override
	public void setInTreeDataTypes(DataManager logicalManager, int[] allowedTypes) {
	}
	
	@Override
	public void init(GraphManager gm, DataManager lm) {
		// Both inner panels receive the same managers, so either one can be shown later.
		_panelSelectFailureMode.init(gm, lm);
		_panelSelectComponent.init(gm, lm);
	}
	@Override
	public void setAllowedFilter(Predicate allowedFilter) {
	}
	
	@Override
	public void setSelectedItems(List<Logical> oldLogEvents) {
		// A null list, or one with no BoolLogSysComponent, goes to the failure-mode panel and
		// clears the component panel; any other list goes the other way. For example, two failure
		// modes plus one component all land in the component panel.
		if(isFailureModeList(oldLogEvents)) {
			_panelSelectFailureMode.setSelectedItems(oldLogEvents);
			_panelSelectComponent.setSelectedItem(null);
		}
		else {
			_panelSelectComponent.setSelectedItems(oldLogEvents);
			_panelSelectFailureMode.setSelectedItem(null);
		}
	}

	private boolean isFailureModeList(List<Logical> oldLogEvents) {
		return oldLogEvents == null || oldLogEvents.stream().filter(log -> log instanceof BoolLogSysComponent).count() == 0;
	}

	@Override
	public List<Logical> getSelectedItems() {
		// Reads from whichever panel the selected radio button shows: _componentsCtrl means the
		// failure-mode panel.
		if(_componentsCtrl.isSelected())
			return _panelSelectFailureMode.getSelectedItems();
		else
			return _panelSelectComponent.getSelectedItems();
	}
	
	@Override
	public void doCreate() {
		JPanel treePanelExt = new CvtJPanel();
			
			_panelSelectFailureMode.doCreate();
			
			JLabel lblComp = new JLabel(ResAralia.getString("DLG_SYS_COMP_SELECT_COMPS"));
			
			
			treePanelExt.add(lblComp, new GBC(0,0).setFill(GBC.BOTH).setWeight(100,0).setAnchor(GBC.NORTH).setInsets( 5,5,5,5));
			treePanelExt.add(_panelSelectFailureMode, new GBC(0,1).setFill(GBC.BOTH).setWeight(100,100).setAnchor(GBC.NORTH).setInsets(5,5,5,5));
			
		JPanel tablePanelExt = new CvtJPanel();
		
			_panelSelectComponent.doCreate();
			
			JLabel lblSys = new JLabel(ResAralia.getString("DLG_SYS_COMP_SELECT_SYS"));
			
			tablePanelExt.add(lblSys, new GBC(0,0).setFill(GBC.BOTH).setWeight(100,0).setAnchor(GBC.NORTH).setInsets(5,5,5,5));
			tablePanelExt.add(_panelSelectComponent, new GBC(0,1).setFill(GBC.BOTH).setWeight(100,100).setAnchor(GBC.NORTH).setInsets(5,5,5,5));
		
		_componentsCtrl = new JRadioButton(ResAralia.getString("DLG_SYS_COMP_COMP"));
		_componentsCtrl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				treePanelExt.setVisible(true);
				tablePanelExt.setVisible(false);
			}
		});
		_systemsCtrl   = new JRadioButton(ResAralia.getString("DLG_SYS_COMP_SYS"));
		_systemsCtrl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				treePanelExt.setVisible(false);
				tablePanelExt.setVisible(true);
			}
		});
		
		ButtonGroup grp = new ButtonGroup();
		grp.add(_componentsCtrl);
		grp.add(_systemsCtrl);
		
		setPreferredSize(new Dimension(800, 600));
		
		add(_componentsCtrl, new GBC(0,0).setFill(GBC.NONE).setWeight(100,0).setAnchor(GBC.EAST).setInsets(10,5,5,5));
		add(_systemsCtrl, new GBC(1,0).setFill(GBC.NONE).setWeight(100,0).setAnchor(GBC.WEST).setInsets(10,5,5,5));
		
		// Both wrappers occupy grid cell (0,1) across two columns. Only one is visible at a time,
		// toggled by the radio button listeners.
		add(treePanelExt, new GBC(0,1,2,1).setFill(GBC.BOTH).setWeight(100,100).setAnchor(GBC.NORTH).setInsets(10,5,5,5));
		add(tablePanelExt, new GBC(0,1,2,1).setFill(GBC.BOTH).setWeight(100,100).setAnchor(GBC.NORTH).setInsets(10,5,5,5));
		
	}

	/**
	 * Table-only panel limited to data type 52, with a filter that excludes the edited logical
	 * _log. The overridden setters do nothing, so callers cannot change these settings.
	 */
	private class PanelSelectComponent extends PanelSelectLogicals {
		{
			_inTablesdataTypes = new int[] { 52 };
			_allowedFilter = new Predicate<Object>() {
				
				@Override
				public boolean test(Object t) {
					return t != PanelSelectComponentOrSystem.this._log;
				}
			};
		}
		@Override
		public void setAllowedFilter(Predicate allowedFilter) {
			 // Do nothing
		}
		@Override
		public void setInTablesDataTypes(DataManager logicalManager, int ...  allowedTypes) {
			// unused
		}
		@Override
		public void setInTreeDataTypes(DataManager logicalManager, int ...  allowedTypes) {
			// unused
		}
		@Override
		protected void updateContentPanel(boolean withTree, boolean withTables) {
			// Ignores its arguments and always shows the tables without a tree.
			super.updateContentPanel(false, true);
		}
		@Override
		protected boolean hideTableifEmpty() {
			// Keeps the table shown even when it has no rows.
			return false;
		}
	}
 
	@Override
	public void copyToCtrl() {
		_panelSelectFailureMode.copyToCtrl();
		_panelSelectComponent.copyToCtrl();
		// Shows the failure-mode side by default, then switches to the component side if that
		// panel already holds a selection. doClick fires the listeners, so panel visibility
		// follows the choice.
		_componentsCtrl.doClick(0);
		if( ! _panelSelectComponent.getSelectedItems().isEmpty())
			_systemsCtrl.doClick(0);
	}
	
	@Override
	public void copyFromCtrl() throws DialogException {
		// Clears the hidden panel's selection before reading the visible one, so getSelectedItems
		// returns only one kind of item.
		if(_componentsCtrl.isSelected()) {
			_panelSelectComponent.clearSelection();
			_panelSelectFailureMode.copyFromCtrl();
		}
		else {
			_panelSelectFailureMode.clearSelection();
			_panelSelectComponent.copyFromCtrl();
		}
		// The check casts _log to BoolLogSysComponent, so _log must be one.
		testLogicalsList(_log, getSelectedItems());
	}
	protected void testLogicalsList(Logical log, List<Logical> logs) throws DialogException {
		StringBuilder sb = new StringBuilder();
		for(Logical child : logs) {
			// allowChildren writes its reason into sb, which becomes the DialogException message,
			// attached to _componentsCtrl. The first rejected child stops the check.
			if( ! ((BoolLogSysComponent)log).allowChildren(child,sb) ) {
				throw new DialogException(sb.toString(),_componentsCtrl);
			}
		}
	}
}
