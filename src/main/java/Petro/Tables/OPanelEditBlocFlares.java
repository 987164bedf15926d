/*
 * Edit panel backed by OModelTableBlocFlare, shown with the torch tool's tree-node icon and
 * offering no add action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Blocs.OToolBlocTorch;

public class OPanelEditBlocFlares extends PanelEditLogWithUsers{
	
	public OPanelEditBlocFlares(Appl appl){
		super(appl);
		_icon = OToolBlocTorch.getIcon(ToolIcon.IconConfiguration.TREENODE);
	}
	
    protected void createCtrlLog()
    {
    	// Only calls the base implementation, so this override changes nothing.
    	super.createCtrlLog();
    }

	protected void createModelLog(){
		m_modelLog = new OModelTableBlocFlare(m_appl);
	}
	
	
	protected GrifAbstractAction createAddAction(){ return null; }

}
