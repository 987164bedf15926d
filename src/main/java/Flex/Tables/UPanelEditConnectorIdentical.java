package Flex.Tables;

import Cvt.Appl;
import Cvt.Bloc.ConnectorIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLogWithUsers;
import Cvt.Action.GrifAbstractAction;

import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;

/**
 * Panneau de la table des connecteurs identité (Flex) : chaque entrée est reliée à chaque sortie
 * du même flux ; ils n'ont pas d'autre paramètre que leurs colonnes de base. Les connecteurs se
 * créent sur le schéma.
 */
@SuppressWarnings("serial")
public class UPanelEditConnectorIdentical extends PanelEditLogWithUsers
{
	/** Type de données des connecteurs identité. */
	private static final int IDENTITY_TYPE = 68;

	/** Table des connecteurs identité : colonnes de base. */
	public static class UModelTableConnectorIdentical extends ModelTableLogWithDelegates
	{
		public UModelTableConnectorIdentical(Appl appl)
		{
			super(appl, IDENTITY_TYPE);
		}

		@Override
		protected void addDelegates()
		{
			// Identity connectors have no parameter beyond the basic columns.
			addDelegate(new OModelTableDelegateBlocBasic(this));
		}
	}

	public UPanelEditConnectorIdentical(Appl appl)
	{
		super(appl);
		// Same icon as the connector tool of the Flex palette, with "=" under it, in its tree-node
		// configuration.
		_icon = new ConnectorIcon(2).setTextUnder("=").configure(ToolIcon.IconConfiguration.TREENODE);
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new UModelTableConnectorIdentical(m_appl);
	}

	@Override
	protected GrifAbstractAction createAddAction()
	{
		// No add action: connectors are only created on the diagram.
		return null;
	}
}
