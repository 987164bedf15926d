/*
 * Extends the base profile-table editor with two rows, a flow combo and a yes/no
 * cumulated-quantity choice, both shown only when the edited table's "Type" property is FLOWS_QTY.
 * copyToCtrl loads those controls from _flow and _cumulatedQty, and copyFromCtrl writes the user's
 * choices back into them. Picking a flow renames the table's first column. getCols builds
 * quantity-profile columns from _flow followed by every flow of data type 89, and otherwise
 * returns the stored column list.
 */
package Petro.Box;

import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtComboBoxStatic;

import Petri12.Box.QBoxEditOneTabProfil;
import Petri12.Box.QTabProfilsTableModel;
import Petri12.Doc.QLogTabProfils;

import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Boite de dialogue de saisie d'un LogTabProfils
 */
public class OBoxEditOneTabProfil extends QBoxEditOneTabProfil {
	/**
	 * Flow chosen for a quantity profile; it is also the first column that getCols returns.
	 */
	public Logical _flow;
	/**
	 * True selects the Yes radio, false selects No.
	 */
	public boolean _cumulatedQty;
	private JPanel _paneFlow;
	private JLabel _flowLbl;
	private JComboBox _flowCtrl;
	private JPanel _panelQty;
	private JLabel _qtyModeLbl;
	private JRadioButton _qtyCumulatedYesCtrl;
	private JRadioButton _qtyCumulatedNoCtrl;
	
	public OBoxEditOneTabProfil(Window win) {
		super(win);
	}

	/**
	 * Gives the base dialog the table model it uses for the profile grid.
	 */
	@Override
	protected QTabProfilsTableModel createTableModel() {
		return new OTabProfilsTableModel();
	}

	/**
	 * Création du panel pour éditer les profils
	 * 
	 * @return le panel
	 */
	@Override
	protected JPanel createTabPanel() {
		JPanel tabPanel = super.createTabPanel();

		// création du panel pour la saisie d'un flux
		_flowLbl = new JLabel(ResPetro.getString("DLG_PROFILS_QTY_FLOW"));
		_flowLbl.setToolTipText(ResPetro.getString("DLG_PROFILS_QTY_FLOW_TOOLTIP"));
		_flowCtrl = new CvtComboBoxStatic();
		_flowCtrl.setEditable(false);
		// Each change of the flow choice renames column 0 of the profile table to the selected
		// item.
		_flowCtrl.addActionListener(new ActionListener() {
			/**
			 * Positionne l'identifieur de la première colonne de la table
			 * par le flux sélectionné
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				CvtDefaultTableModel model = (CvtDefaultTableModel) _tabPanel.getTable().getModel();
				model.setColumnIdentifier(0, _flowCtrl.getSelectedItem());
				// The structure event is needed so the header redraws with the new identifier; a
				// data-only event would leave the old column name showing.
				model.fireTableStructureChanged();
			}
		});
		
		// création du panel pour la saisie du mode de cumul d'une quantité
		_qtyModeLbl = new JLabel(ResPetro.getString("DLG_PROFILS_QTY_CUMULATED"));
		_qtyModeLbl.setToolTipText(ResPetro.getString("DLG_PROFILS_QTY_CUMULATED_TOOLTIP"));
		_qtyCumulatedYesCtrl = new JRadioButton(ResCvt.getString("GLOBAL_YES"));
		_qtyCumulatedNoCtrl = new JRadioButton(ResCvt.getString("GLOBAL_NO"));
		
		// The group makes Yes and No mutually exclusive, so copyFromCtrl can read the flag from
		// the Yes button alone.
		ButtonGroup grp = new ButtonGroup();
		grp.add(_qtyCumulatedYesCtrl);
		grp.add(_qtyCumulatedNoCtrl);
		
		// Ajout des zones de saisie dans le panneau YesNo
		JPanel panelYesNo = new CvtJPanel();
		panelYesNo.add(_qtyCumulatedYesCtrl, new GBC(0, 0).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.CENTER)
				.setInsets(5));
		panelYesNo.add(_qtyCumulatedNoCtrl, new GBC(1, 0).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.CENTER)
				.setInsets(5));
		
		// alimentation
		_paneFlow = new CvtJPanel(new GridLayout(1, 2));
		_paneFlow.add(_flowLbl);
		_paneFlow.add(_flowCtrl);
		
		_panelQty = new CvtJPanel(new GridLayout(1, 2));
		_panelQty.add(_qtyModeLbl);
		_panelQty.add(panelYesNo);
		
		JPanel panel = new CvtJPanel();
		panel.add(_paneFlow, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(0));
		panel.add(_panelQty, new GBC(0, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(0));
		panel.add(tabPanel, new GBC(0, 2).setAnchor(GBC.WEST).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5, 0, 0, 0));
		return panel;
	}
	
	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		QLogTabProfils log = (QLogTabProfils) _log;
		QLogTabProfils.ProfilsType type = (QLogTabProfils.ProfilsType) log.getProperty("Type");
		// Only FLOWS_QTY tables fill the combo with data type 89 and apply the stored choices; for
		// other types the controls keep whatever they held.
		if ( type == QLogTabProfils.ProfilsType.FLOWS_QTY ) {
			_flowCtrl.setModel(new DataComboBoxModelLog(_mng, false, 89));
			_flowCtrl.setSelectedItem(_flow);
			_qtyCumulatedYesCtrl.setSelected(_cumulatedQty);
			_qtyCumulatedNoCtrl.setSelected(!_cumulatedQty);
		}

		// la visibilité des zones
		_paneFlow.setVisible(type == QLogTabProfils.ProfilsType.FLOWS_QTY);
		_panelQty.setVisible(type == QLogTabProfils.ProfilsType.FLOWS_QTY);
	}
	
	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		_flow = (OLogFlow) _flowCtrl.getSelectedItem();
		_cumulatedQty = _qtyCumulatedYesCtrl.isSelected();
	}

	/**
	 * Retour de la liste des colonnes prise en charge par l'objet d'édition
	 * @return la liste des colonnes
	 */
	public List<FormatLogicals> getCols() {
		QLogTabProfils log = (QLogTabProfils) _log;
		// For example, with _flow F and three flows of type 89, the list holds four entries: F
		// first, then all three in iterator order, so F appears twice if it is one of them.
		if (log.isQtyProfile()) {
			List<FormatLogicals> newColumns = new ArrayList<FormatLogicals>();
			newColumns.add(FormatLogicals.createUnAttachedFormatLogicals(_flow, null));
			Iterator it = _mng.iterator(89);
			while (it.hasNext()) {
				OLogFlow flow = (OLogFlow) it.next();
				newColumns.add(FormatLogicals.createUnAttachedFormatLogicals(flow, null));
			}
			return newColumns;
		} else
			return (List<FormatLogicals>) log.getProperty("colnames");
	}

}
