package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditGroup;
import Cvt.Cmd.CmdArray;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtJXList;

import Moca.Computation.MocaEngineManager;

import Petro.Doc.OComponentWithFlow;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Boite de dialogue de saisie d'un groupe d'outils
 */
public class OBoxEditGroup extends BoxEditGroup {

	// le gestionnaire de données
	private DataManager _mng;

	// les autres commandes
	private CmdArray _cmds;
	
	// vrai si la capacité est éditable
	public boolean _withCapacityEdition;

	// grandeurs de la capacité
	public double _nkReal;
	public double _nkRel;
	public long _nkRelTo;
	public boolean _withNkRel;
	public OComponentWithFlow.FlowDir _specDir;

	// le panneau pour la saisie de la capacité s'il est autorisé
	protected OPanelEditCapacityForProcess _capacityPanel;
	
	// le flux concerné par le débit de calibration
	public OComponentWithFlow.ComponentFlowType _capacityFlowType;
	public boolean _withCapacityFlow;
	public Logical _capacityFlow;

	// le panneau pour la saisie de la calibration s'il est autorisé
	protected OPanelEditCapacityCalibration _calibrationPanel;

	// les outils concernés
	public Set<ToolGraph> _concernedTools;
	
	// les composants concernés
	protected CvtJXList _concernedCompsCtrl;

	// le panneau des composants concernés
	protected JPanel _concernedPanel;

	/**
	 * Constructeur
	 * @param parent
	 */
	public OBoxEditGroup(Window parent) {
		super(parent);
	}

	/**
	 * Mémorise le gestionnaire de données
	 * @param mng
	 */
	public void setDataManager(DataManager mng) {
		_mng = mng;
	}

	/**
	 * Mémorise les autres commandes
	 * @param otherCmds
	 */
	public void setOtherCommands(CmdArray otherCmds) {
		_cmds = otherCmds;
	}

	/** {@inheritDoc} */
	@Override
	public String getJavaHelpID() {
		return "Diagramme.Saisie.Subsys";
	}

	/** {@inheritDoc} */
	@Override
	protected JPanel createPanel() {
		JPanel headerPane = super.createPanel();

		// création des panneaux de saisie
		_calibrationPanel = new OPanelEditCapacityCalibration();
		// The capacity panel receives the calibration panel, so the calibration panel must be
		// created first.
		_capacityPanel = new OPanelEditCapacityForProcess(_calibrationPanel);
		_capacityPanel.doCreate();
		
		// la liste des composants concernés
		_concernedCompsCtrl = new CvtJXList(null) {
			/**
			 * Toute la grille sur lecture seule
			 * 
			 * @param rowIndex
			 *            ligne
			 * @param columnIndex
			 *            colonne
			 * @return element en cours d'edition ?
			 */
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		};
		_concernedCompsCtrl.setPreferredScrollableViewportSize(new Dimension(200, 100));

		// alimentation du panel
		_concernedPanel = new CvtJPanel();
		_concernedPanel.setBorder(BorderFactory.createTitledBorder(ResPetro
				.getString("DLG_EDIT_BLOC_TOOLGROUP_CONCERNED_COMPS")));
		_concernedPanel.add(new JScrollPane(_concernedCompsCtrl), new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100)
				.setInsets(0));
		
		JPanel pane = new CvtJPanel();
		pane.add(headerPane, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		pane.add(_capacityPanel, new GBC(0, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		pane.add(_calibrationPanel, new GBC(0, 2).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		pane.add(_concernedPanel, new GBC(0, 3).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
		
		return pane;
	}

	/**
	 * Under the SelbeNex application the calibration choice is forced and hidden.
	 */
	private boolean isBstockMode() {
		return Appl.getAppl().getID().equals("SelbeNex");
	}

	/** {@inheritDoc} */
	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		// Both panels are initialised even when capacity editing is off, so they are ready if
		// later shown.
		_capacityPanel.init(_mng, _toolGroup, _cmds);
		_calibrationPanel.init(_mng);
		if (_withCapacityEdition) {
			// Capacity values are passed as text so the panel can edit them as expressions or
			// numbers.
			_capacityPanel.nk = String.valueOf(_nkReal);
			_capacityPanel.nkRel = String.valueOf(_nkRel);
			_capacityPanel.nkRelTo = _nkRelTo;
			_capacityPanel.withNkRel = _withNkRel;
			_capacityPanel.specDir = _specDir;
			_capacityPanel.copyToCtrl();
			_capacityPanel.setVisible(true);
			// In SelbeNex mode the stored flow settings are ignored and the automatic capacity-flow
			// option is selected.
			if ( isBstockMode() ) {
				// forcer le mode "calcul auto en mode SelbeNex"
				_calibrationPanel._withCapacityFlowCtrl.setSelected(true);
				_calibrationPanel._withCapacityFlowTypeCtrl.setSelected(false);
				// Refreshes the radio state after setting the checkboxes directly.
				_calibrationPanel.updateRadios();
				_calibrationPanel.setVisible(false);
			} else {
				_calibrationPanel._capacityFlowTypeCtrl.setSelectedItem(_capacityFlowType);
				_calibrationPanel._capacityFlowCtrl.setSelectedItem(_capacityFlow);
				_calibrationPanel._withCapacityFlowCtrl.setSelected(_withCapacityFlow);
				_calibrationPanel._withCapacityFlowTypeCtrl.setSelected(!_withCapacityFlow);
				_calibrationPanel.setVisible(true);
			}
			// A raw list copy of the tool set is used, so display order follows the set's
			// iteration order.
			List datas = new ArrayList();
			datas.addAll(_concernedTools);
			_concernedCompsCtrl.setListData(datas);
			_concernedPanel.setVisible(true);
		} else {
			_capacityPanel.setVisible(false);
			_calibrationPanel.setVisible(false);
			_concernedPanel.setVisible(false);
		}
		_calibrationPanel.revalidate();
		_concernedPanel.revalidate();
		// Panels may have been shown or hidden, so the dialog is repacked to fit.
		pack();
	}

	/** {@inheritDoc} */
	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// The group name must match the computation engine's parameter pattern; otherwise the name
		// field gets the error.
		Pattern groupNamePattern = MocaEngineManager.createParameterPattern();
		if (!groupNamePattern.matcher(_name).matches())
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _nameCtrl);
		if (_withCapacityEdition) {
			_capacityPanel.copyFromCtrl();
			_withNkRel = _capacityPanel.withNkRel;
			// Text entered in the capacity panel is turned back into numbers, using constant
			// values from the manager where possible.
			_nkReal = OComponentUtils.getCstValueIfPossible( _mng, _capacityPanel.nk);
			_nkRel = OComponentUtils.getCstValueIfPossible( _mng, _capacityPanel.nkRel);
			_nkRelTo = _capacityPanel.nkRelTo;
			_specDir = _capacityPanel.specDir;
			// Flow settings are read even in SelbeNex mode, where they hold the forced values set in
			// copyToCtrl.
			_capacityFlowType = (OComponentWithFlow.ComponentFlowType) _calibrationPanel._capacityFlowTypeCtrl.getSelectedItem();
			_capacityFlow = _calibrationPanel._capacityFlowCtrl.getSelectedItem();
			_withCapacityFlow = _calibrationPanel._withCapacityFlowCtrl.isSelected();
		}
	}
}
