package Petro.Box;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.AssocValues;

import Petro.Doc.Connector.OLogConnectSep;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Boite de dialogue de saisie d'un LogConnectorSep
 */
public class OBoxEditConnectorSep extends BoxEditLogNameIDDesc {

	// les commandes saisies pour la gestion des coefficients pour chaque composant
	public CmdArray _otherCmds;

	// les coefficients sur chaque composant
	public AssocValues _coeffsByComps;
	
	// le panneau pour la saisie des coefficients des composants
	private OPanelEditConnectorSepCoeffs _coeffPanel;

	/**
	 * Constructeur
	 * @param parent le parent
	 */
	public OBoxEditConnectorSep(Window parent) {
		// The dialog is built by the base class; copyToCtrl relies on _coeffPanel having been
		// created by createPanel before it runs.
		super(parent);
	}

	/** {@inheritDoc} */
	@Override
	public String getJavaHelpID() {
		return "Diagramme.Saisie.Connectors.Sep";
	}

	/** {@inheritDoc} */
	@Override
	protected JComponent createPanel() {
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();
		
		JPanel coeffPanel = createPanelCoeff();		
		// disposition des lignes
		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(350, 400));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST)
				.setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST)
				.setWeight(100, 15));
		pane.add(coeffPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTH)
				.setWeight(100, 20));
		return pane;
	}

	/**
	 * Création du panneau de saisie des coefficients
	 * @return le panneau
	 */
	private JPanel createPanelCoeff() {
		_coeffPanel = new OPanelEditConnectorSepCoeffs();
		_coeffPanel.doCreate();
		_coeffPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_CONNECTOR_SEP_COEFFS")));
		return _coeffPanel;
	}

	/**
	 * Copie les données dans le panneau de saisie
	 */
	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		OLogConnectSep log = (OLogConnectSep) _log;
		// The manager, command list, downstream nodes and coefficients must all be handed to the
		// panel before its copyToCtrl, which reads them.
		_coeffPanel._mng = _mng;
		_coeffPanel._otherCmds = _otherCmds;
		// The downstream nodes come from the connector being edited, so _log must be an
		// OLogConnectSep when this dialog is opened.
		_coeffPanel._avalNodes = log.getNextNodes();
		_coeffPanel._coeffsByComps = _coeffsByComps;
		_coeffPanel.copyToCtrl();
	}
	
	/**
	 * Copie les données depuis le panneau de saisie
	 * @throws DialogException
	 */
	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		_coeffPanel.copyFromCtrl();
		// The panel may replace its coefficients object, so the result is read back from the panel
		// rather than kept from the field.
		_coeffsByComps = _coeffPanel._coeffsByComps;
	}

}
