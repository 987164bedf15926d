package Flex.Tables;

import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;
import Cvt.Action.GrifAbstractAction;

import Flex.Doc.UToolConnectGeneric;

/**
 * Panneau de la table des équipements génériques (Flex). Les équipements se créent sur le schéma.
 */
@SuppressWarnings("serial")
public class UPanelEditConnectorGeneric extends PanelEditLogWithUsers
{
	public UPanelEditConnectorGeneric(Appl appl)
	{
		super(appl);
		// Same icon as the equipment tool of the palette, in its tree-node configuration.
		_icon = UToolConnectGeneric.getIcon(ToolIcon.IconConfiguration.TREENODE);
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new UModelTableConnectorGeneric(m_appl);
	}

	@Override
	protected GrifAbstractAction createAddAction()
	{
		// No add action: equipments are only created on the diagram.
		return null;
	}
}
