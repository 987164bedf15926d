package Torsalio.Tables;

import Bool.Tables.EditScriptColumnAction;
import Bool.Tables.PanelEditFailureMode;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Res.Icon.ToolNodeIcon;

/**
 * RPanelEditNodes : Edition des noeuds sous forme de panneau
 */
public class RPanelEditNodes extends PanelEditFailureMode {
/**
 * Constructeur. Cree et initialise le panneau. 
 * 
 * @param appl l'application qui contient le panneau.
 */
public RPanelEditNodes(final Appl appl) {
	super(appl);
	// Square icon, both sides taken from the frame's icon size.
	_icon= new ToolNodeIcon(ApplFrame.getIconSize(),ApplFrame.getIconSize());
	}


/**
 * Methode de creation du modele pour cette classe.
 */
@Override
protected void createModelLog() {
	m_modelLog= new RModelTableBlocNodes(m_appl);
	}


@Override
protected GrifAbstractAction createAddAction() {
	// No add action is supplied from this panel.
	return null;
	}


@Override
protected boolean withDelAction() {
	// No delete action either, so rows can be edited here but not added or removed.
	return false;
	}


@Override
protected GrifAbstractAction createResultColEditAction() {
	// The result column gets a script editing action.
	return new EditScriptColumnAction(this);
	}

}	// RPanelEditNodes
