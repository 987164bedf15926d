package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectTorch;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Boite de dialogue de saisie d'un OLogConnectorTorch
 */
public class OBoxEditConnectorTorch extends BoxEditLogNameIDDesc {

	// l'aval choisi
	public Logical _output;
	
	// la combobox contenant les diffrents avals possibles
	private JComboBox _outputCtrl;
	
	/**
	 * Crée la boite de dialogue adéquat en fonction du type de la fenêtre parent
	 * @param win la fenêtre parent
	 * @return la boite de dialogue
	 */
	public static OBoxEditConnectorTorch create(Window win) {
		// Picks the constructor matching the parent type; any other Window falls back to the
		// application frame as owner.
		OBoxEditConnectorTorch dlg = null;
		if (win instanceof JFrame) {
			dlg = new OBoxEditConnectorTorch((JFrame) win);
		} else if (win instanceof JDialog) {
			dlg = new OBoxEditConnectorTorch((JDialog) win);
		} else {
			dlg = new OBoxEditConnectorTorch(Appl.getAppl().getFrame());
		}
		return dlg;
	}

	/**
	 * Constructeur
	 * @param parent le frame parent
	 */
	protected OBoxEditConnectorTorch(JFrame parent) {
		super(parent);
	}

	/**
	 * Constructeur
	 * @param parent le dialog parent
	 */
	public OBoxEditConnectorTorch(JDialog parent) {
		super(parent);
	}

	/** {@inheritDoc} */
	@Override
	public String getJavaHelpID() {
		return "Diagramme.Saisie.Connectors.Flare";
	}

	/** {@inheritDoc} */
	@Override
	protected JComponent createPanel() {
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();
		
		JPanel contentPane = createContentPane();		
		// disposition des lignes
		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(350, 300));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST)
				.setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST)
				.setWeight(100, 100));
		// The larger bottom inset keeps the output row apart from the dialog buttons; only the
		// description area grows vertically.
		pane.add(contentPane, new GBC(0, grdy++).setInsets(0, 5, 20, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST)
				.setWeight(100, 0));
		return pane;
	}

	/**
	 * Création du panel
	 * @return le panel
	 */
	private JPanel createContentPane() {
		JLabel descLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONNECTOR_TORCH_DESC"));
		JLabel outputLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONNECTOR_TORCH_OUTPUT"));
		_outputCtrl = new JComboBox();
		// Only the downstream nodes of the connector can be chosen, so free text is refused.
		_outputCtrl.setEditable(false);
		
		JPanel contentPanel = new CvtJPanel();
		int grdy = 0;
		contentPanel.add(descLbl, new GBC(0, grdy++, 2, 1).setInsets(20, 5, 10, 5).setFill(GBC.HORIZONTAL)
				.setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		contentPanel.add(outputLbl, new GBC(0, grdy).setInsets(0, 5, 5, 5).setFill(GBC.NONE).setAnchor(GBC.NORTHWEST)
				.setWeight(0, 0));
		contentPanel.add(_outputCtrl, new GBC(1, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL)
				.setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		return contentPanel;
	}

	/**
	 * Copie les données dans le panel
	 */
	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The model is rebuilt on each copyToCtrl so the choices follow the current downstream
		// nodes of the connector.
		List<LogNode> nexts = ((OLogConnectTorch) _log).getNextNodes();
		for (LogNode logNode : nexts) {
			model.addElement(logNode);
		}
		_outputCtrl.setModel(model);
		// If _output is null or not among the downstream nodes, the combo keeps no matching
		// selection.
		_outputCtrl.setSelectedItem(_output);
	}

	/**
	 * Copie les données depuis le panel
	 */
	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// May be null when nothing is selected; callers receive the raw selection.
		_output = (Logical) _outputCtrl.getSelectedItem();
	}

}
