/*
 * Edits a divergence connector by adding a distribution-type combo to the dialog built by
 * OBoxEditConnectorConvDiv. The parent calls createTypePanel and getComponentsTitle while it
 * builds the dialog. copyToCtrl and copyFromCtrl first run the parent's own copy, then move
 * _connectorType between the field and the combo. Callers set _connectorType before showing the
 * dialog and read it back after validation.
 */
package Petro.Box;

import Cvt.Appl;

import Petro.Doc.Connector.OLogConnectConvDiv.ConnectorDivType;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogue de saisie d'un connecteur de divergence : type de répartition (au prorata des
 * demandes, par priorité dans l'ordre du connecteur ou par priorité sans ordre) et ordre des
 * sorties.
 */
@SuppressWarnings("serial")
public class OBoxEditConnectorDiv extends OBoxEditConnectorConvDiv
{
	// Donnees
	public ConnectorDivType _connectorType;

	// CTRL
	private JComboBoxForEnum _typeCtrl;

	/**
	 * The given window is kept as owner only when it is a JFrame or a JDialog; any other window,
	 * or null, is replaced by the frame from Appl.getAppl().getFrame().
	 */
	public static OBoxEditConnectorDiv create(Window win)
	{
		if (win instanceof JFrame || win instanceof JDialog)
			return new OBoxEditConnectorDiv(win);
		return new OBoxEditConnectorDiv(Appl.getAppl().getFrame());
	}

	protected OBoxEditConnectorDiv(Window parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Connectors.Div";
	}

	@Override
	protected String getComponentsTitle()
	{
		return ResPetro.getString("DLG_EDIT_CONNECTOR_DIV_OUTPUTS");
	}

	@Override
	protected JPanel createTypePanel()
	{
		JLabel typeLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONNECTOR_DIV_TYPE"));
		_typeCtrl = new JComboBoxForEnum(ConnectorDivType.values());
		JPanel pane = new CvtJPanel();
		pane.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_CONNECTOR_DIV")));
		pane.add(typeLbl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pane.add(_typeCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		return pane;
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// A null _connectorType shows EQUI, so a connector with no type yet opens with that entry
		// selected.
		_typeCtrl.setSelectedItemCvt(_connectorType == null ? ConnectorDivType.EQUI : _connectorType);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// Assigned only after super.copyFromCtrl returns, so a DialogException from the parent
		// leaves the type unchanged.
		_connectorType = (ConnectorDivType) _typeCtrl.getSelectedItem();
	}
}
