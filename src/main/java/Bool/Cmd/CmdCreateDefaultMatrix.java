/*
 * Builds a default risk acceptability matrix made of three acceptability levels (OK, ALARP, KO)
 * and a SAFETY matrix model. The model gets five severity labels, five frequency labels and a
 * 25-entry acceptability list that refers to those levels. The constructor flag picks one of two
 * label sets; the frequency intervals are the same in both. Each item is added through its own
 * data-add command collected in _cmds, yet undo and redo are empty and isUndoable returns false.
 * createTotal56Option registers the checkbox option kept under the Matrix key and the Total56
 * item.
 */
package Bool.Cmd;

import Bool.Doc.LogAcceptability;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;
import Bool.Utils.MatrixAcceptabilityUtils;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.DocumentVerifier;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionManager;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Math.RateUnit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

//#########################################################################
public class CmdCreateDefaultMatrix extends Command 
//#########################################################################
{
	/**
	 * The KEY option item of the matrix configuration.
	 */
	public static final String KEY = "Matrix";
	/**
	 * The "Total 56" option item of the matrix configuration.
	 */
	public static final String TOTAL_56 = "Total56";

	/**
	 * Records each data-add in order; it is not replayed, since undo and redo here do nothing.
	 */
	private CmdArray _cmds;
	/**
	 * Chooses the label sets for the model: the Total56 variant when true.
	 */
	private boolean _total56;

	// constructeur ------------------------------------------------------------
	public CmdCreateDefaultMatrix(Document doc, boolean total56)
	// constructeur ------------------------------------------------------------
	{
		super(doc);
		_cmds = new CmdArray(doc);
		_total56 = total56;
	}

	// ------------------------------------------------------------
	@Override
	public void firstdo()
	// ------------------------------------------------------------
	{
		DataManager mng = _doc.getLogicalManager();
		assert mng != null;
		// IDs continue from the last ID of data type 58; with a last ID of 7, OK, ALARP and KO get
		// 8, 9 and 10.
		long lastId = mng.getLastID(58);

		// create acceptability
		LogAcceptability logOK = new LogAcceptability();
		logOK.setProperty("ID", new CvtLong(++lastId));
		logOK.setProperty("Name", "OK");
		logOK.setProperty("Desc", "The risk is acceptable.");
		logOK.setProperty("Objectif", new CvtBool(true));
		logOK.setProperty("Color", new CvtColor(new Color(0x33, 0xCC, 0x00)));
		CmdLogDataAdd addOK = new CmdLogDataAdd(_doc, mng, logOK);
		addOK.firstdo();/* update store */
		_cmds.add(addOK);

		LogAcceptability logALARP = new LogAcceptability();
		logALARP.setProperty("ID", new CvtLong(++lastId));
		logALARP.setProperty("Name", "ALARP");
		logALARP.setProperty("Desc", "The risk is as low as reasonably practicable.");
		logALARP.setProperty("Objectif", new CvtBool(false));
		logALARP.setProperty("Color", new CvtColor(new Color(0xFF, 0xCC, 0x00)));
		CmdLogDataAdd addALARP = new CmdLogDataAdd(_doc, mng, logALARP);
		addALARP.firstdo();/* update store */
		_cmds.add(addALARP);

		LogAcceptability logKO = new LogAcceptability();
		logKO.setProperty("ID", new CvtLong(++lastId));
		logKO.setProperty("Name", "KO");
		logKO.setProperty("Desc", "The risk is not acceptable.");
		logKO.setProperty("Objectif", new CvtBool(false));
		logKO.setProperty("Color", new CvtColor(new Color(0xCC, 0x00, 0x00)));
		CmdLogDataAdd addKO = new CmdLogDataAdd(_doc, mng, logKO);
		addKO.firstdo();/* update store */
		_cmds.add(addKO);

		// create Model
		lastId = mng.getLastID(57);
		LogMatrixModel logModel = new LogMatrixModel();
		logModel.setProperty("ID", new CvtLong(++lastId));
		logModel.setProperty("Name", "SAFETY");
		logModel.setProperty("RiskModeSimplified", new CvtBool(true));
		logModel.setProperty("RiskUnit", "Injuries");
		if (_total56)
		{
			logModel.setProperty("RiskNames", "Moderate,Serious,Very Serious,Catastrophic,Disastrous");
			logModel.setProperty("RiskNamesCodes", "Mod,Ser,VSer,Cat,Dis");
		}
		else
		{
			logModel.setProperty("RiskNames", "Moderate,Serious,Major,Catastrophic,Disastrous");
			logModel.setProperty("RiskNamesCodes", "Mod,Ser,Maj,Cat,Dis");
		}
		// Risk intervals stay empty; only the frequency scale gets numeric bounds.
		logModel.setProperty("RiskIntervals", "");
		logModel.setProperty("FrequenceUnit", RateUnit.YEAR_1);
		if (_total56)
		{
			// Four bounds, 1E-5, 1E-4, 1E-3 and 1E-2, separate the five frequency labels.
			logModel.setProperty("FrequenceNames", "Remote, Extremely Unlikely,Very Unlikely,Unlikely,Likely");
			logModel.setProperty("FrequenceNamesCodes", "R,EU,VU,U,L");
			logModel.setProperty("FrequenceIntervals", "1E-5,1E-4,1E-3,1E-2");
		}
		else
		{
			logModel.setProperty("FrequenceNames", "Extremely Unlikely,Very Unlikely,Unlikely,Likely,Usual");
			logModel.setProperty("FrequenceNamesCodes", "EUL,VUL,UL,L,U");
			logModel.setProperty("FrequenceIntervals", "1E-5,1E-4,1E-3,1E-2");
		}
		// The risk key coefficient uses index 0 and the same unit name as RiskUnit.
		logModel.setRiskKey(new MatrixCoeff(logModel, 0L, "Injuries", "", MatrixCoeff.CoeffType.RISK_KEY));

		// Order matters: the 25 entries are passed in sequence to createFormatLogical, and the
		// same three LogAcceptability objects are repeated, so every entry refers to one of the
		// shared levels.
		List<Logical> logs = new ArrayList<Logical>();
		logs.add(logALARP);
		logs.add(logALARP);
		logs.add(logKO);
		logs.add(logKO);
		logs.add(logKO);
		logs.add(logOK);
		logs.add(logALARP);
		logs.add(logALARP);
		logs.add(logKO);
		logs.add(logKO);
		logs.add(logOK);
		logs.add(logOK);
		logs.add(logALARP);
		logs.add(logALARP);
		logs.add(logKO);
		logs.add(logOK);
		logs.add(logOK);
		logs.add(logOK);
		logs.add(logALARP);
		logs.add(logALARP);
		logs.add(logOK);
		logs.add(logOK);
		logs.add(logOK);
		logs.add(logOK);
		logs.add(logALARP);
		FormatLogicals fl = MatrixAcceptabilityUtils.createFormatLogical(logs);
		fl.setParent(logModel);
		logModel.setProperty("MatrixAcceptability", fl);
		// The only frequency coefficient, time exposure, takes the next free index from the
		// logical manager.
		MatrixCoeff timeExposureCoef = new MatrixCoeff(logModel, _doc.getLogicalManager().nextIdx(), "TimeExposure", "Time exposure coefficient, default is 1", MatrixCoeff.CoeffType.FREQUENCE);
		List<MatrixCoeff> freqCoefs = new ArrayList<MatrixCoeff>();
		freqCoefs.add(timeExposureCoef);
		logModel.setFreqCoeffs(freqCoefs);

		CmdLogDataAdd addModel = new CmdLogDataAdd(_doc, mng, logModel);
		addModel.firstdo();/* update store */
		// The acceptability list is attached only after addModel has put the model into the
		// document.
		fl.attachs();
		_cmds.add(addModel);


		// A model that fails verification is logged; with assertions enabled the assert then stops
		// execution, and without them the model stays added.
		try
		{
			DocumentVerifier.verifyLog(logModel);
		}
		catch (GrifException e)
		{
			Loggeur.log(e);
			assert (false);
		}

	}

	// ------------------------------------------------------------
	@Override
	public void undo()
	// ------------------------------------------------------------
	{}

	// ------------------------------------------------------------
	@Override
	public void redo()
	// ------------------------------------------------------------
	{}

	// ------------------------------------------------------------
	@Override
	public boolean isUndoable()
	// ------------------------------------------------------------
	{
		// So the matrix creation cannot be taken back from the undo stack.
		return false;
	}
	public static void createTotal56Option(OptionManager optionManager)
	{
		// A checkbox option stored under key Matrix and item Total56 in the OPTION_TAB_010_GRAPH
		// tab.
		OptionItem showFactorLaw = new OptionItemCheckBool("OPTION_TAB_010_GRAPH",1,"OPTION_HIDE",KEY, TOTAL_56);
		showFactorLaw.setDocDescription("OPTION_HIDE");
		// Registered with true as its default value.
		optionManager.addOption(showFactorLaw, new Boolean(true), false);
	}
}
