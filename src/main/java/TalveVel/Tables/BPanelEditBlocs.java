/*
 * Sets up the bloc editing panel with a BModelTableBloc model, a tree-node style bloc icon, no
 * delete action and a script editor for the result column.
 */
package TalveVel.Tables;

import Bool.Tables.EditScriptColumnAction;
import Bool.Tables.PanelEditFailureMode;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Bloc.DefaultBlocIcon;
import Cvt.Res.Icon.ToolIcon;

public class BPanelEditBlocs extends PanelEditFailureMode {

	public BPanelEditBlocs(Appl appl) {
		super(appl);
		_icon = (new DefaultBlocIcon()).configure(ToolIcon.IconConfiguration.TREENODE);
	}
	
	@Override
	protected void createModelLog() {
		m_modelLog = new BModelTableBloc(m_appl);
	}
	
	@Override
	protected boolean withDelAction() {
		return false;
	}
	
	@Override
	protected GrifAbstractAction createResultColEditAction() {
		return new EditScriptColumnAction(this);
	}
}
