package Torsalio.Tables;

import Bool.Tables.PanelEditFailureMode;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Res.Icon.ToolLinkIcon;

/**
 * RPanelEditLinks : Edition des liens sous forme de panneau
 */
public class RPanelEditLinks extends PanelEditFailureMode {
/**
 * Constructeur. Cree et initialise le panneau. 
 * 
 * @param appl l'application qui contient le panneau.
 */
public RPanelEditLinks(final Appl appl) {
	super(appl);
	// Square icon, both sides taken from the frame's icon size.
	_icon= new ToolLinkIcon(ApplFrame.getIconSize(),ApplFrame.getIconSize());
	}


/**
 * Methode de creation du modele pour cette classe.
 */
@Override
protected void createModelLog() {
	m_modelLog= new RModelTableBlocLinks(m_appl);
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

}	// RPanelEditLinks
