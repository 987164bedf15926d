/*
 * Panel that edits CCF logicals: adding and editing go through CmdCreateCCF and CmdEditCCF, and
 * editing is refused for CCFs flagged Generated. Two toolbar toggles drive a row filter that can
 * hide generated CCFs and empty or disabled ones. Either toggle rebuilds one CCFRowFilter from
 * both toggle states, wrapped around whatever filter the table already had. After creation the
 * generated-CCF toggle is clicked once so that filter starts active, and updateActions hides that
 * toggle when the data manager is not a multi-manager.
 */
package Bool.Tables;

import Bool.Cmd.CmdCreateCCF;
import Bool.Cmd.CmdEditCCF;
import Bool.Doc.LogCCF;
import Bool.Ihm.CCFIcon;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;
import Cvt.TableLog.PanelEditLogWithUsers;

import Util.Bean.CvtBool;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;

public class PanelEditCCF extends PanelEditLogWithUsers {

	@Override
	protected void createModelLog() {
		m_modelLog = new ModelTableCCF(m_appl);
	}

	public PanelEditCCF(Appl appl) {
		super(appl, true, false, true);
		_icon = new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}

	@Override
	public void doCreate() {
		super.doCreate();
		// force filter
		_filterSILCCF.doClick(0);
	}

	@Override
	protected GrifAbstractAction createDuplicateAction() {
		return new DuplicationAction(this) {
			@Override
			protected Logical clone(Logical logical, String newName, long nextId) {
				Logical clone = super.clone(logical, newName, nextId);
				// A copy is never marked Generated, so the edit action accepts it even when the
				// source was generated.
				clone.setProperty("Generated", new CvtBool(false));
				return clone;
			}
		};
	}

	@Override
	protected GrifAbstractAction createEditAction() {
		return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), 
				KeyStroke.getKeyStroke("alt ENTER")) {
			public void actionPerformed(ActionEvent e) {
				Document doc = m_appl.getDocument();
				if (doc == null) {
					return;
				}
				List<Logical> logs = getSelectedLogs();
				// Editing needs exactly one selected row; no selection or several selected rows
				// only beep.
				if (logs.size()!= 1){
					Toolkit.getDefaultToolkit().beep();
					return;
				}
                LogCCF ccf = (LogCCF) logs.get(0);
                if (ccf.isBoolProperty("Generated")) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
				CmdEditCCF cmd = new CmdEditCCF(doc, ccf);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}				
		};
	}

	@Override
	protected GrifAbstractAction createAddAction() {
		return new GrifAbstractAction("GLOBAL_ADD", ResIcon
				.getIcon("ADD_NEW")) {
			public void actionPerformed(ActionEvent e) {
				Document doc = m_appl.getDocument();
				if (doc == null) {
					return;
				}
				CmdCreateCCF cmd = new CmdCreateCCF(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
	}

	protected static final String ACTION_FILTER_SIL_CCF = "ACTION_FILTER_SIL_CCF";
	protected static final String ACTION_FILTER_EMPTY_CCF = "ACTION_FILTER_EMPTY_CCF";
	private JToggleButton _filterSILCCF;
	private JToggleButton _filterEmptyCCF;

	@Override
	protected void addLeftActions(JToolBar but) {
		super.addLeftActions(but);

		_filterSILCCF = createToggleButton(ACTION_FILTER_SIL_CCF);
		but.add(_filterSILCCF);
		_filterEmptyCCF = createToggleButton(ACTION_FILTER_EMPTY_CCF);
		but.add(_filterEmptyCCF);
	}

	@Override
	protected void createActions() {
		super.createActions();
		_actionsMap.put(ACTION_FILTER_SIL_CCF, createFilterOnGenerated("DLG_FILTER_CCF_GEN", 
				ResIcon.getIcon("filter-ccf") ));
		_actionsMap.put(ACTION_FILTER_EMPTY_CCF, createFilterOnGenerated("DLG_FILTER_CCF_EMPTY",
				ResIcon.getIcon("filter-ccf-empty")));
	}
	
	private GrifAbstractAction createFilterOnGenerated(String keyName, Icon keyicon) {
		return new GrifAbstractAction(keyName,keyicon) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An existing CCFRowFilter is unwrapped to its inner filter, so repeated clicks
				// replace the wrapper instead of nesting it: with a base filter F, every click
				// yields CCFRowFilter(F).
				RowFilter currentDevInnerFilter = getTable().getDevRowFilter();
				if (currentDevInnerFilter instanceof CCFRowFilter) {
					currentDevInnerFilter = ((CCFRowFilter)currentDevInnerFilter).getInnerFilter();
				}
				CCFRowFilter newFilter = new CCFRowFilter(currentDevInnerFilter);
				// Both toggle states are read on every click, so whichever button fired, the new
				// filter reflects the two selections together.
				newFilter.setRemoveEmptyAndDesabled(_filterEmptyCCF.isSelected());
				newFilter.setRemoveSilGenerated(_filterSILCCF.isSelected());
				getTable().setDevRowFilter(newFilter);
			}
		};
	}
	
	private class CCFRowFilter extends RowFilter<ModelTableCCF, Integer> {
		
		private RowFilter _innerFilter;
		private boolean _removeSilGenerated = false;
		private boolean _removeEmptyAndDesabled = false;
		
		@SuppressWarnings("unchecked")
		private CCFRowFilter(RowFilter innerFilter) {
			super();
			_innerFilter = innerFilter;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality is decided by the two removal flags alone.
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			CCFRowFilter ccfFilter = (CCFRowFilter) o;
			return ccfFilter._removeEmptyAndDesabled == _removeEmptyAndDesabled
					&& ccfFilter._removeSilGenerated == _removeSilGenerated;
		}

		@Override
		public int hashCode() {
			return Objects.hash(_removeEmptyAndDesabled, _removeSilGenerated, _innerFilter);
		}

		@Override
		public boolean include(
				javax.swing.RowFilter.Entry<? extends ModelTableCCF, ? extends Integer> entry) {
			// The wrapped filter is consulted first; a row it rejects is dropped before the CCF is
			// examined.
			if (_innerFilter != null) {
				if (!_innerFilter.include(entry)) {
					return false;
				}
			}
			LogCCF ccf = (LogCCF) entry.getModel().getLogical(entry.getIdentifier());
			if (_removeSilGenerated && ccf.isBoolProperty("Generated")) {
				return false;
			}
			// A row is kept unless it is empty or disabled while that removal is on. With both
			// toggles off, every row the inner filter accepts stays.
			boolean emptyOrDesabled = ccf.isBoolProperty("Desable") || ccf.isEmpty();
			return  (!emptyOrDesabled) || (!_removeEmptyAndDesabled);
		}

		public RowFilter getInnerFilter() {
			return _innerFilter;
		}

		public void setRemoveSilGenerated(boolean removeSilGenerated) {
			this._removeSilGenerated = removeSilGenerated;
		}

		public void setRemoveEmptyAndDesabled(boolean removeEmptyAndDesabled) {
			this._removeEmptyAndDesabled = removeEmptyAndDesabled;
		}
	};

	@Override
	public void updateActions() {
		super.updateActions();
		int nbOfRow = getTable().getSelectedRows().length;
		boolean create = isModificationAllowed();
		GrifAbstractAction editAction = _actionsMap.get("ACTION_EDIT");
		if (editAction != null) {
			// Short-circuiting means getSelectedLog is queried only when modification is allowed
			// and exactly one row is selected.
			editAction.setEnabled(create && nbOfRow == 1 && ! getSelectedLog().isBoolProperty("Generated"));
		}
		DataManager mng = getManager();
		// Without a multi-manager, the generated-CCF toggle is cleared and hidden; this happens on
		// every update, not only once.
		if (mng != null && ! mng.isMultiManager()) {
			_filterSILCCF.setSelected(false);
			_filterSILCCF.setVisible(false);
		}
	}

}
