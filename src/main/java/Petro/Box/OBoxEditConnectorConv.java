/*
 * Dialog for a convergence connector. On top of the ordered input list and capacity from
 * OBoxEditConnectorConvDiv, it adds a panel with the convergence type, an automatic optimisation
 * flag and an optional K-out-of-N expression. The base createPanel calls createTypePanel and
 * getComponentsTitle, so the controls declared here exist once the base panel is built. copyToCtrl
 * and copyFromCtrl extend the base versions, and copyFromCtrl validates the K-out-of-N expression
 * before delegating to the base class.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Connector.OLogConnectConvDiv.ConnectorConvType;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogue de saisie d'un connecteur de convergence : type de convergence (classique, sous-marine
 * indépendante ou liée), optimisation automatique, vote K parmi N des entrées et ordre des
 * entrées.
 */
@SuppressWarnings("serial")
public class OBoxEditConnectorConv extends OBoxEditConnectorConvDiv
{
	// Donnees
	public ConnectorConvType _connectorType;
	public boolean _optimAuto;
	public boolean _withKoon;
	public String _koon;

	// CTRL
	private JComboBoxForEnum _typeCtrl;
	private JCheckBox _optimAutoCtrl;
	private JCheckBox _withKoonCtrl;
	private CvtJTextField _koonCtrl;

	/**
	 * A JFrame or JDialog owner is passed as is to the single Window constructor. Any other
	 * window, null included, gets the application's main frame.
	 */
	public static OBoxEditConnectorConv create(Window win)
	{
		if (win instanceof JFrame || win instanceof JDialog)
			return new OBoxEditConnectorConv(win);
		return new OBoxEditConnectorConv(Appl.getAppl().getFrame());
	}

	protected OBoxEditConnectorConv(Window parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Connectors.Conv";
	}

	@Override
	protected String getComponentsTitle()
	{
		return ResPetro.getString("DLG_EDIT_CONNECTOR_CONV_INPUTS");
	}

	@Override
	protected JPanel createTypePanel()
	{
		JLabel typeLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONNECTOR_CONV_TYPE"));
		// The combo lists every ConnectorConvType value.
		_typeCtrl = new JComboBoxForEnum(ConnectorConvType.values());
		_optimAutoCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_CONNECTOR_CONV_OPTIM_AUTO"));
		_optimAutoCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_CONNECTOR_CONV_OPTIM_AUTO_TOOLTIP"));
		_withKoonCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_CONNECTOR_CONV_KOON"));
		_withKoonCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_CONNECTOR_CONV_KOON_TOOLTIP"));
		// The K-out-of-N field is usable only while its checkbox is ticked.
		_withKoonCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				_koonCtrl.setEnabled(_withKoonCtrl.isSelected());
			}
		});
		_koonCtrl = new CvtJTextField(5);
		_koonCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_CONNECTOR_CONV_KOON_TOOLTIP"));

		JPanel pane = new CvtJPanel();
		pane.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_CONNECTOR_CONV")));
		// Two-column grid: the type label and combo, the optimisation box across both columns,
		// then the K-out-of-N box and its field.
		pane.add(typeLbl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pane.add(_typeCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		pane.add(_optimAutoCtrl, new GBC(0, 1, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		pane.add(_withKoonCtrl, new GBC(0, 2).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pane.add(_koonCtrl, new GBC(1, 2).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		return pane;
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		CvtTextComponentFactory.init(_koonCtrl, _mng);
		// A null type is displayed as CLASSIC.
		_typeCtrl.setSelectedItemCvt(_connectorType == null ? ConnectorConvType.CLASSIC : _connectorType);
		_optimAutoCtrl.setSelected(_optimAuto);
		_withKoonCtrl.setSelected(_withKoon);
		_koonCtrl.setText(_koon);
		// The enabled state is set directly from the flag, because setSelected does not fire the
		// listener above.
		_koonCtrl.setEnabled(_withKoon);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// The K-out-of-N check runs before super.copyFromCtrl. If it throws, neither this class's
		// fields nor the base fields (component order, capacity) are updated.
		boolean withKoon = _withKoonCtrl.isSelected();
		if (withKoon)
			ComponentCheck.checkVariable(_mng, _otherCmds, _koonCtrl);
		super.copyFromCtrl();
		// The combo holds only ConnectorConvType values, so the selection is cast back to that
		// type.
		_connectorType = (ConnectorConvType) _typeCtrl.getSelectedItem();
		_optimAuto = _optimAutoCtrl.isSelected();
		_withKoon = withKoon;
		// The expression text is saved even when the box is unticked.
		_koon = _koonCtrl.getText();
	}
}
