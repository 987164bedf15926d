package Moca;

import Cvt.Appl;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Res.ResCvt;

import Petri.ApplSimul;

import Util.Exception.DialogException;
import Util.Math.Interval;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;
import Util.Txt.TextWrapper;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Descr: Options avancées pour les calculs
 */

public class MocaDataConfigPanel extends MocaDataPanel
{
	/** On continue le calcul une erreur de moka */
	protected JCheckBox _continueWhenException;

	private CvtJTextField _loopDetect;

	private CvtJTextField _loopWhileDetect;

	private CvtJTextField _convergenceSteps;

	/** Use SEED_HST */
	protected JCheckBox _seedHst;

	/** Méthode de gestion des germes */
    protected JCheckBox _oldSeedMngt;	

    /** Importer les valeurs de tous les noeuds */
	protected JCheckBox _computeAllNodes;

	/** Algorithme utilisé par le noeud de transition dynamique */
	protected JComboBoxForEnum _dynaTransAlgo;	

	/**
	 * Constructor du panel de sélection des paramètres <br/>
	 * Gère les options suivantes :
	 * <ul>
	 * <li>LoopDetect => Détection de boucle infini</li>
	 * <li>Nombre de pas de convergence VLT </li>
	 * <li>ContinueOnError => Continues calculation after a detected error</li>
	 * <li>SeedHst => Use SEED_HST</li>
	 * <li>OldSeedMngt => Ancienne méthode de gestion des germes</li>
	 * <li>CompAllNodes => Importer les valeurs de tous les noeuds</li>
	 * <li>DynTransAlgo => Algorithme utilisé par le noeud de transition dynamique</li>
	 * </ul>
	 */
	public MocaDataConfigPanel()
	{
		super("DLG_DATABOX_TABS_ADVANCED");
	}

	/**
	 * Crée les contrôles <br/>
	 * Gère les options suivantes :
	 * <ul>
	 * <li>LoopDetect => Détection de boucle infini</li>
	 * <li>Nombre de pas de convergence VLT </li>
	 * <li>ContinueOnError => Continues calculation after a detected error</li>
	 * <li>SeedHst => Use SEED_HST</li>
	 * <li>OldSeedMngt => Ancienne méthode de gestion des germes</li>
	 * <li>CompAllNodes => Importer les valeurs de tous les noeuds</li>
	 * <li>DynTransAlgo => Algorithme utilisé par le noeud de transition dynamique</li>
	 * </ul>
	 */
	public void doCreate()
	{
		int y = 0;
		/* Détection de boucle infini */
		{
			// The label is wrapped to HTML at 50 characters so the long text stays inside the
			// first column.
			JLabel detectLoopLbl = new CvtJLabel(TextWrapper.wrapToHtml(ResMoca.getString("DLG_DATABOX_LOOP_DETEC"),50));
			_loopDetect = new CvtJTextField(5);

			add(detectLoopLbl, new GBC(0, y).setAnchor(GBC.NORTHWEST).setInsets(5, 10, 5, 5).setWeight(100, 0));
			add(_loopDetect, new GBC(1, y++).setAnchor(GBC.NORTHWEST).setInsets(5).setWeight(100, 0));

			JLabel detectWhileLoopLbl = new CvtJLabel(ResMoca.getString("DLG_DATABOX_WHILE_LOOP_DETEC"));
			_loopWhileDetect = new CvtJTextField(5);

			add(detectWhileLoopLbl, new GBC(0, y).setAnchor(GBC.NORTHWEST).setInsets(5, 10, 5, 5).setWeight(100, 0));
			add(_loopWhileDetect, new GBC(1, y++).setAnchor(GBC.NORTHWEST).setInsets(5).setWeight(100, 0));

			JLabel convergenceStepsLbl = new CvtJLabel(ResMoca.getString("DLG_DATABOX_CONVERGENCES_STEPS"));
			_convergenceSteps = new CvtJTextField(5);

			add(convergenceStepsLbl, new GBC(0, y).setAnchor(GBC.NORTHWEST).setInsets(5, 10, 5, 5).setWeight(100, 0));
			add(_convergenceSteps, new GBC(1, y++).setAnchor(GBC.NORTHWEST).setInsets(5).setWeight(100, 0));

		}
		/* Continues calculation after a detected error */
		{
			_continueWhenException = new JCheckBox(ResMoca.getString("DLG_DATABOX_CONTINUE_WHEN_EXCEPTION"));
			_continueWhenException.setToolTipText(ResMoca.getString("DLG_DATABOX_CONTINUE_WHEN_EXCEPTION_TOOLTIP"));

			add(_continueWhenException, new GBC(0, y++, 2, 1).setAnchor(GBC.NORTHWEST).setInsets(5).setWeight(100, 0).setFill(GBC.HORIZONTAL));
		}

		/* Use SEED_HST */
		{
			_seedHst = new JCheckBox(ResMoca.getString("DLG_DATABOX_SEED_HST"));

			add(_seedHst, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(1, 5, 1, 5).setWeight(100, 0));
		}

		/* OldSeedMngt : méthode de gestion des germes */
		{
			_oldSeedMngt = new JCheckBox(ResMoca.getString("DLG_DATABOX_OLD_SEED_MNGT"));
			_oldSeedMngt.setToolTipText(ResMoca.getString("DLG_DATABOX_OLD_SEED_MNGT_TOOLTIP"));

			add(_oldSeedMngt, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(1, 5, 1, 5).setWeight(100, 0));
		}

		/* Importer les valeurs de tous les noeuds */
		{
			_computeAllNodes = new JCheckBox(ResMoca.getString("DLG_DATABOX_IMPORT_ALL_NODES"));

			add(_computeAllNodes, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(100, 0).setFill(GBC.HORIZONTAL));
		}

		/* Algorithme utilisé par le noeud de transition dynamique */
		{
			JLabel algoDynLbl = new CvtJLabel(ResMoca.getString("DLG_DATABOX_DYNATRANS_ALGO"));
			algoDynLbl.setToolTipText(ResMoca.getString("DLG_DATABOX_DYNATRANS_ALGO_TOOLTIP"));
			_dynaTransAlgo = new JComboBoxForEnum(MocaDynAlgo.values());

			add(algoDynLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(100, 0));
			add(_dynaTransAlgo, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(100, 0));
		}

		// Empty filler taking all remaining space, which keeps the controls above packed at the
		// top.
		add(new JPanel(), new GBC(0, y).setFill(GBC.BOTH).setInsets(1));
	}

	/**
	 * Copie des données vers l'IHM 
	 */
	public void copyToCtrl()
	{
		// Each of these options must exist; a missing value throws on toString.
		_loopDetect.setText(_options.getProperty("Moca", "LoopDetect").toString());
		_loopWhileDetect.setText(_options.getProperty("Moca", "LoopWhileDetect").toString());
		_convergenceSteps.setText(_options.getProperty("Moca", "ConvergenceSteps").toString());
		_continueWhenException.setSelected(_options.isProperty("Moca", "ContinueOnError"));
		_seedHst.setSelected(_options.isProperty("Moca", "SeedHst"));
		_oldSeedMngt.setSelected(_options.isProperty("Moca", "OldSeedMngt"));
		_computeAllNodes.setSelected(_options.isProperty("Moca", "CompAllNodes"));		
		_dynaTransAlgo.setSelectedItem( MocaDynAlgo.getAlgo(_options));
		
		//update visible
		_computeAllNodes.setVisible(!(Appl.getAppl() instanceof ApplSimul));
	}

	/**
	 * Copie l'IHM dans les données <br/>
	 * <div style="color:red">requière la verification de l'intervalle des valeurs</div>
	 * 
	 * @throws DialogException erreur de plage de valeur
	 */
	public void copyFromCtrl() throws DialogException
	{
		// The three counters must fall within the positive interval; the first failure throws a
		// DialogException and stops the copy, leaving later options unchanged.
		_options.setProperty("Moca", "LoopDetect", _loopDetect.getLong(Interval.POSITIV_INTERVAL, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));
		_options.setProperty("Moca", "LoopWhileDetect", _loopWhileDetect.getLong(Interval.POSITIV_INTERVAL, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));
		_options.setProperty("Moca", "ConvergenceSteps", _convergenceSteps.getLong(Interval.POSITIV_INTERVAL, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));
		_options.setProperty("Moca", "ContinueOnError", new Boolean(_continueWhenException.isSelected()));
		_options.setProperty("Moca", "SeedHst", new Boolean(_seedHst.isSelected()));
		_options.setProperty("Moca", "OldSeedMngt", new Boolean(_oldSeedMngt.isSelected()));
		_options.setProperty("Moca", "CompAllNodes", new Boolean(_computeAllNodes.isSelected()));
		// Stores the algorithm code rather than the enum, and MocaDynAlgo.getAlgo reads it back in
		// copyToCtrl.
		_options.setProperty("Moca", "DynTransAlgo", ((MocaDynAlgo )_dynaTransAlgo.getSelectedItem()).getCode());
	}

}
