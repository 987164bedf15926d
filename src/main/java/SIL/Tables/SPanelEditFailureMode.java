/*
 * Shows failure modes in a read-only table, with two toggle buttons that hide forced-to-false
 * modes and non-dangerous ("safe") modes. Both toggles share one action that rebuilds a
 * FailureModesRowFilter from the current state of both buttons. That filter wraps whatever
 * development row filter was there before. On creation the forced toggle is clicked once, so the
 * forced filter starts active.
 */
package SIL.Tables;

import Bool.Doc.FailureModeType;
import Bool.Tables.ModelTableForFailureMode;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLogWithUsers;

import SIL.Doc.SLogFailureMode;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.RowFilter;

public class SPanelEditFailureMode extends PanelEditLogWithUsers {
	protected static final String ACTION_FILTER_FORCED = "ACTION_FILTER_FORCED";
	protected static final String ACTION_FILTER_SAFE = "ACTION_FILTER_SAFE";
	private JToggleButton _filterForced;
	private JToggleButton _filterSafe;
	
	public SPanelEditFailureMode(Appl appl) {
		super(appl, true, true, false);
		_icon = ResIcon.getIcon("FLAG_RED");
	}
	
	@Override
	public void doCreate() {
		super.doCreate();
		// doClick selects the forced toggle and fires its action, so the panel opens with
		// forced-to-false failure modes hidden.
		_filterForced.doClick();
	}
	
	@Override
	protected void createModelLog() {
		m_modelLog = new SModelTableFailureModeWithDelegate(m_appl);
	}
	
	@Override
	protected CvtJXTableLog createTable(ModelTableLogDocListener model) {
		CvtJXTableLog table = super.createTable(model);
		table.getTableHeader().adjustHeight();
		// The table is made read-only; there is also no delete or switch action below.
		table.setEditable(false);
		return table;
	}
	
	@Override
	protected boolean withDelAction() {
		return false;
	}
	
	@Override
	protected GrifAbstractAction createSwitchAction() {
		return null;
	}
	
	/** add action manage failure Mode to toolbar */
	@Override
	protected void addLeftActions(JToolBar but) {
		super.addLeftActions(but);
		// Both toggles are created from keys stored by createActions, and both fields must be set
		// before the filter action first runs.
		_filterForced = createToggleButton(ACTION_FILTER_FORCED);
		but.add(_filterForced);
		_filterSafe = createToggleButton(ACTION_FILTER_SAFE);
		but.add(_filterSafe);
	}
	
	/** create action manage failure Mode between force/safe etc */
	@Override
	protected void createActions() {
		super.createActions();
		_actionsMap.put(ACTION_FILTER_FORCED, 
				createFilterFailureMode("DLG_EDIT_FM_FORCED", ResIcon.getIcon("filter-fm-forced")));
		_actionsMap.put(ACTION_FILTER_SAFE, 
				createFilterFailureMode("DLG_EDIT_FM_SAFE", ResIcon.getIcon("filter-fm-safe")));
	}
	
	/* action manager failure Mode between force/safe etc */
	private GrifAbstractAction createFilterFailureMode(String keyName,Icon keyicon) {
		// Reads both toggles on each click. If the current filter is already a
		// FailureModesRowFilter, it is first unwrapped to its inner filter, so repeated clicks
		// replace the wrapper instead of nesting it. For example, clicking forced and then safe
		// leaves a single wrapper around the original filter with both flags on.
		return new GrifAbstractAction(keyName,keyicon) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				RowFilter currentDevInnerFilter = getTable().getDevRowFilter();
				if(currentDevInnerFilter instanceof FailureModesRowFilter) {
					currentDevInnerFilter = ((FailureModesRowFilter)currentDevInnerFilter).getInnerFilter();
				}
				FailureModesRowFilter newFilter = new FailureModesRowFilter(currentDevInnerFilter);
				newFilter.setRemoveForcedFM(_filterForced.isSelected());
				newFilter.setRemoveSafeFM(_filterSafe.isSelected());
				getTable().setDevRowFilter(newFilter);
			}
		};
	}
	
	/** filter for failure modes */
	private class FailureModesRowFilter extends RowFilter<ModelTableForFailureMode, Integer>{
		private RowFilter _innerFilter;
		private boolean _removeForcedFM = false;
		private boolean _removeSafeFM = false;
		private FailureModesRowFilter(RowFilter innerFilter) {
			_innerFilter = innerFilter;
		}
		@Override
		public boolean include(Entry<? extends ModelTableForFailureMode, ? extends Integer> entry) {
			if(_innerFilter != null && ! _innerFilter.include(entry)) {
				return false;
			}
			SLogFailureMode fm = (SLogFailureMode) entry.getModel()
				.getLogical(entry.getIdentifier());
			FailureModeType type = fm.getFMType();
			// A row is hidden if removeForcedFM is set and the mode is forced to false, or if
			// removeSafeFM is set and its type is not dangerous; with both flags off, every row
			// the inner filter accepts is shown.
			return !(_removeForcedFM && fm.isForcedToFalse())
				&& !(_removeSafeFM && !type.isDangerous());
		}
		
		public RowFilter getInnerFilter() {
			return _innerFilter;
		}
		
		public void setRemoveForcedFM(boolean removeForcedFM) {
			this._removeForcedFM = removeForcedFM;
		}
		
		public void setRemoveSafeFM(boolean removeSafeFM) {
			this._removeSafeFM = removeSafeFM;
		}
	}


}
