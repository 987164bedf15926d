package Petro.Planning.Impl.Cost.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Doc.OLogCost;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.Impl.Cost.Box.OBoxNewPeriodCost;
import Petro.Util.Compiler.OCompilHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ajoute des périodes à un coût : la boîte de création de périodes est ouverte, et les périodes
 * créées s'ajoutent à celles du coût. Annulable.
 */
public class OCmdNewPeriodsCost extends Command {

	private final OLogCost _log;
	private final CvtPeriodSet _oldPeriods;
	private CvtPeriodSet _newPeriods = null;
	private List<CvtPeriod> _periods = null;
	private String _defaultName = "";
	private boolean _canceled = false;
	private final CmdArray _otherCmds;
	private final List<FormatLogicals> _newFormatLogicals = new ArrayList<>();
	private final List<FormatLogicals> _oldFormatLogicals = new ArrayList<>();

	/**
	 * @param doc document
	 * @param log coût auquel ajouter les périodes
	 * @param periods ensemble de périodes actuel du coût
	 */
	public OCmdNewPeriodsCost(Document doc, OLogCost log, CvtPeriodSet periods) {
		super(doc);
		_log = log;
		_oldPeriods = periods;
		_otherCmds = new CmdArray(doc);
	}

	/** Nom donné par défaut aux périodes créées. */
	public void setDefaultName(String name) {
		_defaultName = name == null ? "" : name;
	}

	/** @return true si l'utilisateur a annulé la création */
	public boolean isCanceled() {
		return _canceled;
	}

	/** @return les périodes créées (null si annulé) */
	public List<CvtPeriod> getPeriods() {
		return _periods;
	}

	/**
	 * One dialog is shared by every instance of this command. It is rebuilt only when the
	 * application reports that it is stale for the current refresh code.
	 */
	private static OBoxNewPeriodCost _dlg = null;
	private static int _codeRefresh = -1;

	private static OBoxNewPeriodCost getDlg() {
		Appl appl = Appl.getAppl();
		if (appl.needRefresh(_dlg, _codeRefresh)) {
			_dlg = new OBoxNewPeriodCost(appl.getCurrentModal());
			_codeRefresh = appl.getCodeRefresh();
		}
		return _dlg;
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		OBoxNewPeriodCost dlg = getDlg();
		dlg.init(mng, _log, _otherCmds);
		dlg.setDefaultName(_defaultName);
		// On cancel, or when no period set was produced, commands recorded by the dialog are
		// undone. The command is then marked without effect and cannot be undone.
		if (!dlg.DoModal() || dlg.getPeriodSet() == null) {
			_otherCmds.undo();
			_canceled = true;
			withoutEffect = true;
			return;
		}
		_periods = new ArrayList<>(dlg.getPeriodSet().getPeriods());

		// Nouvel ensemble : les périodes existantes puis les nouvelles.
		_newPeriods = _oldPeriods == null ? new CvtPeriodSet() : _oldPeriods.clone();
		_newPeriods.setPeriodsProvider(_log);
		for (CvtPeriod p : _periods) {
			_newPeriods.addPeriod(p);
		}

		// Compilation des expressions des nouvelles périodes.
		OCompilHelper oCompil = new OCompilHelper();
		oCompil.init(mng, _log);
		oCompil.setParsingType(OCompilHelper.EXPRPARSING);
		oCompil.setTarget(1);
		for (CvtPeriod p : _periods) {
			p.compilFormat(fl -> {
				// Null or empty expressions are not compiled. Returning true keeps the walk going
				// over the remaining formats.
				if (fl != null && fl.getText() != null && !fl.getText().isEmpty()) {
					oCompil.action(fl);
				}
				return true;
			});
		}
		// Format logicals of both sets are collected once here. Undo and redo reuse these lists,
		// swapping which side loses its users.
		if (_oldPeriods != null) {
			_oldPeriods.compilFormat(fl -> {
				if (fl != null) {
					_oldFormatLogicals.add(fl);
				}
				return true;
			});
		}
		_newPeriods.compilFormat(fl -> {
			if (fl != null) {
				_newFormatLogicals.add(fl);
			}
			return true;
		});
		apply(_newPeriods, _oldFormatLogicals, _newFormatLogicals);
	}

	private void apply(CvtPeriodSet periods, List<FormatLogicals> oldFls, List<FormatLogicals> newFls) {
		DataManager mng = _doc.getLogicalManager();
		// The property change is wrapped between willBeModified and modified so listeners are
		// notified around it.
		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);
		_log.setProperty(OLogCost.PROP_PERIODS, periods);
		if (periods != null) {
			periods.setPeriodsProvider(_log);
		}
		// Users of the outgoing expressions are removed before users of the incoming ones are
		// added.
		FormatLogicals.delUsers(oldFls);
		FormatLogicals.addUsers(newFls);
		mng.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo() {
		// Undo restores the old set and then undoes the dialog's commands. Redo replays them in
		// the reverse order.
		apply(_oldPeriods, _newFormatLogicals, _oldFormatLogicals);
		_otherCmds.undo();
	}

	@Override
	public void redo() {
		_otherCmds.redo();
		apply(_newPeriods, _oldFormatLogicals, _newFormatLogicals);
	}

	@Override
	public boolean isUndoable() {
		return !_canceled;
	}
}
