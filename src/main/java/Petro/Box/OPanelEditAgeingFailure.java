package Petro.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.EfficiencyModel;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Base des panneaux de saisie d'une défaillance avec vieillissement : taux de défaillance (lambda)
 * et, lorsque le vieillissement est actif, loi de Weibull (eta, beta), modèle d'efficacité des
 * réparations et efficacité. <br>
 * Les sous-classes créent la disposition (doCreate) après avoir appelé
 * {@link #createAgeingCtrl()}. Les valeurs sont lues (copyToCtrl) et relues (copyFromCtrl) dans
 * les propriétés du composant édité.
 */
@SuppressWarnings("serial")
public abstract class OPanelEditAgeingFailure extends BoxDialogEXPanel
{
	protected DataManager _mng;
	protected Logical _log;
	protected CmdArray _cmds;

	protected JLabel _lambdaLbl;
	protected CvtJTextField _lambdaCtrl;

	protected JLabel _etaLbl;
	protected CvtJTextField _etaCtrl;
	protected JLabel _betaLbl;
	protected CvtJTextField _betaCtrl;
	protected JLabel _ageingModeLbl;
	protected JComboBoxForEnum _ageingModeCtrl;
	protected JLabel _ageingRepEffLbl;
	protected CvtJTextField _ageingRepEffCtrl;

	/** Vieillissement actif : les contrôles de la loi de Weibull sont affichés. */
	protected boolean _withAgeing;

	// Valeurs saisies (lues par copyFromCtrl)
	protected String _lambda = "0";
	/**
	 * Defaults are kept when the edited component has no value for a property.
	 */
	protected String _eta = "1000";
	protected String _beta = "1";
	protected EfficiencyModel _mode = EfficiencyModel.DEFAULT_MODEL;
	protected String _ageingRepEff = "1";

	/**
	 * Crée les contrôles du vieillissement (eta, beta, modèle et efficacité des réparations).
	 */
	protected void createAgeingCtrl()
	{
		_etaLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA"));
		_etaLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA_TOOLTIP"));
		_etaCtrl = new CvtJTextField(5);
		_etaCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA_TOOLTIP"));

		_betaLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA"));
		_betaLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA_TOOLTIP"));
		_betaCtrl = new CvtJTextField(5);
		_betaCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA_TOOLTIP"));

		_ageingModeLbl = new JLabel(ResPetro.getString("AGEING_MODE"));
		_ageingModeLbl.setToolTipText(ResPetro.getString("AGEING_MODE_TOOLTIP"));
		_ageingModeCtrl = new JComboBoxForEnum(EfficiencyModel.values());
		// Changing the model must recompute whether the efficiency field is shown.
		_ageingModeCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateAgeingCtrl();
			}
		});

		_ageingRepEffLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF"));
		_ageingRepEffLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF_TOOLTIP"));
		_ageingRepEffCtrl = new CvtJTextField(5);
		_ageingRepEffCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF_TOOLTIP"));
	}

	/**
	 * Initialisation (après doCreate) : gestionnaire, composant édité et commandes du dialogue.
	 */
	public void init(DataManager mng, Logical log, CmdArray otherCmds)
	{
		_mng = mng;
		_log = log;
		_cmds = otherCmds;
		// A subclass may omit the constant-rate field or the ageing controls, so each group is
		// initialised only if it was created.
		if (_lambdaCtrl != null)
			CvtTextComponentFactory.init(_lambdaCtrl, mng);
		// createAgeingCtrl creates all ageing controls together, so eta alone tells whether they
		// exist.
		if (_etaCtrl != null)
		{
			CvtTextComponentFactory.init(_etaCtrl, mng);
			CvtTextComponentFactory.init(_betaCtrl, mng);
			CvtTextComponentFactory.init(_ageingRepEffCtrl, mng);
		}
	}

	/** Affiche ou masque les contrôles du vieillissement. */
	public void setWithAgeing(boolean withAgeing)
	{
		_withAgeing = withAgeing;
		updateAgeingCtrl();
	}

	/**
	 * Les contrôles de Weibull ne sont visibles qu'avec le vieillissement ; l'efficacité ne l'est
	 * qu'avec un modèle qui l'utilise.
	 */
	protected void updateAgeingCtrl()
	{
		// There is nothing to show or hide before createAgeingCtrl has run.
		if (_etaCtrl == null)
			return;
		_etaLbl.setVisible(_withAgeing);
		_etaCtrl.setVisible(_withAgeing);
		_betaLbl.setVisible(_withAgeing);
		_betaCtrl.setVisible(_withAgeing);
		_ageingModeLbl.setVisible(_withAgeing);
		_ageingModeCtrl.setVisible(_withAgeing);
		EfficiencyModel mode = (EfficiencyModel) _ageingModeCtrl.getSelectedItem();
		// A null model hides the efficiency field.
		boolean withEff = _withAgeing && mode != null && mode.withEfficiency();
		_ageingRepEffLbl.setVisible(withEff);
		_ageingRepEffCtrl.setVisible(withEff);
		// Sans vieillissement, le taux constant remplace la loi de Weibull.
		if (_lambdaCtrl != null)
		{
			_lambdaLbl.setVisible(!_withAgeing);
			_lambdaCtrl.setVisible(!_withAgeing);
		}
		// Visibility changes alter the layout, so the panel is laid out again.
		revalidate();
	}

	/**
	 * Returns dft when there is no component, no such property, or only blank text, so a field
	 * keeps its previous value instead of becoming empty.
	 */
	private String getText(String prop, String dft)
	{
		if (_log == null)
			return dft;
		FormatLogicals fl = _log.getFLProperty(prop);
		if (fl == null)
			return dft;
		String txt = fl.getFormatedText();
		return txt == null || txt.trim().isEmpty() ? dft : txt;
	}

	/** Lit les valeurs du composant édité dans les contrôles. */
	@Override
	public void copyToCtrl()
	{
		// Each read falls back on the current value, so defaults or earlier values survive a
		// missing property.
		_lambda = getText(OLogRotatingMachine.PROP_LAMBDA_C, _lambda);
		_eta = getText(OLogRotatingMachine.PROP_AGEING_ETA, _eta);
		_beta = getText(OLogRotatingMachine.PROP_AGEING_BETA, _beta);
		_ageingRepEff = getText(OLogRotatingMachine.PROP_AGEING_REP_EFF, _ageingRepEff);
		// A property that is not an EfficiencyModel leaves the current model unchanged.
		Object mode = _log == null ? null : _log.getProperty(OLogRotatingMachine.PROP_AGEING_MODE);
		if (mode instanceof EfficiencyModel)
			_mode = (EfficiencyModel) mode;

		if (_lambdaCtrl != null)
			_lambdaCtrl.setText(_lambda);
		if (_etaCtrl != null)
		{
			_etaCtrl.setText(_eta);
			_betaCtrl.setText(_beta);
			_ageingRepEffCtrl.setText(_ageingRepEff);
			_ageingModeCtrl.setSelectedItemCvt(_mode);
		}
		// Visibility is recomputed once all values are in place.
		updateAgeingCtrl();
	}

	/** Vérifie les expressions saisies (celles qui sont affichées) et les conserve. */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		// Only the shown fields are checked and stored. Hidden ones keep their last values, so
		// switching ageing off does not lose the Weibull entries, and switching it on keeps
		// lambda.
		if (_lambdaCtrl != null && !_withAgeing)
		{
			ComponentCheck.checkVariable(_mng, _cmds, _lambdaCtrl);
			_lambda = _lambdaCtrl.getText();
		}
		if (_etaCtrl != null && _withAgeing)
		{
			ComponentCheck.checkVariable(_mng, _cmds, _etaCtrl);
			ComponentCheck.checkVariable(_mng, _cmds, _betaCtrl);
			_eta = _etaCtrl.getText();
			_beta = _betaCtrl.getText();
			_mode = (EfficiencyModel) _ageingModeCtrl.getSelectedItem();
			// The efficiency is checked and stored only for a model that uses it.
			if (_mode != null && _mode.withEfficiency())
			{
				ComponentCheck.checkVariable(_mng, _cmds, _ageingRepEffCtrl);
				_ageingRepEff = _ageingRepEffCtrl.getText();
			}
		}
	}
}
