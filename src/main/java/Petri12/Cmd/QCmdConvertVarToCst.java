package Petri12.Cmd;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;
import Moca.Functions.Moca12FuncRetriever;

import Petri.Doc.PLogCst;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.FormatLogsRecupAffects;

import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.UniqFlag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Déplace une variable en variable constante dont la valeur est déterminée par l'attribut "Init" ou "Define".
 *
 */
public class QCmdConvertVarToCst extends Command {

	/** Manager du réseau. */
	private final QNetManager _mng;

	/** Map des variables converties vers les constantes créées. */
	private final Map<QLogVar, PLogCst> _mapVarCst = new HashMap<>();

	/** Variable à transformer. Null si aucune. */
	private final QLogVar _varToConvert;

	/** Cache des variables affectées dans l'action des transitions. */
	protected final Map<QLogTrans, Set<String>> _affectedVarsInTrans = new HashMap<>();

	/** Le flag pour savoir quelle variable a déjà été traitée. */
	private long _flag;

	/** Constructeur pour un menu. */
	public QCmdConvertVarToCst(Document doc) {
		super(doc);
		_mng = (QNetManager) _doc.getLogicalManager();
		_varToConvert = null;
	}

	/** Constructeur pour transformer une variable. */
	public QCmdConvertVarToCst(Document doc, QLogVar varToConvert) {
		super(doc);
		_mng = (QNetManager) _doc.getLogicalManager();
		_varToConvert = varToConvert;
	}

	/** Exécute la commande pour la première fois. */
	@Override
	public void firstdo() {
		_flag = UniqFlag.get();

		if (_varToConvert == null) {

			// data
			List vars = new ArrayList();
			vars.addAll(_mng.collect(100));

			// treat
			for (Iterator itVars = vars.iterator(); itVars.hasNext();) {
				QLogVar var = (QLogVar) itVars.next();

				// var déjà traitée
				if (var.getFlag() == _flag) {
					continue;
				}

				try {
					convertVarToCst(var);
				} catch (GrifException e) {
					Loggeur.log(e);
				}
			}
		} else {
			try {
				convertVarToCst(_varToConvert);
			} catch (GrifException e) {
				Loggeur.log(e);
			}
		}

		if (_mapVarCst.isEmpty()) {
			withoutEffect = true;
			return;
		}
	}

	/**
	 * Returns null when the variable cannot become a constant: already visited under this flag,
	 * observed, shown in a curve, assigned in a transition action, random, self-referencing or not
	 * evaluable.
	 */
	public PLogCst convertVarToCst(QLogVar var) throws GrifException {
		// var déjà traitée
		if (var.getFlag() == _flag) {
			return null;
		}
		// The flag is set before the checks so a variable that fails them is not tried again
		// during the same run, and recursion through "Define" cannot loop.
		var.setFlag(_flag);

		// var observée
		if (var.getBoolProperty("Observed")) {
			return null;
		}

		// var dans une courbe
		if (var.getDoc().getMediator().getGraph(var) != null) {
			return null;
		}

		// la var est affectée dans une action de transition
		boolean affected = isAffectedInTrans(var);
		if (affected) {
			return null;
		}

		// value
		FormatLogicals define = var.getFLProperty("Define");
		CvtNumber value = null;
		if (define != null) {
			// la var contient une conection
			assert !define.withDetach();

			// la var contient une fonction aléatoire
			String msg = MocaEngineManager.toMocaCode(define);
			assert msg.length() > 0;
			// A "Define" that uses variable functions changes between evaluations, so it cannot
			// become a fixed value.
			if (Moca12FuncRetriever.containsVariableFunctions(msg)) {
				return null;
			}

			// value est une constante
			if (LogCst.isCstLogicalFormats(define)) {
				double val = 0;
				try {
					val = _mng.evaluate(define);
				} catch (GrifException e) {
					throwException(var, e);
				}
				value = new CvtFloat(val);
			}

			if (value == null) {
				// value result est null, on va voir si la var suit une autre var
				// il nous faudra traiter la var observée avant
				List<Logical> logs = new ArrayList<>();
				logs.addAll(define.getLogicals());
				for (Iterator it = logs.iterator(); it.hasNext();) {
					Logical log = (Logical) it.next();
					if (log instanceof QLogVar) {
						// la suite d'elle-même
						if (log == var) {
							return null;
						} else {
							// la var est la suite d'une autre var
							// il faut convertir l'autre var en const avant
							PLogCst cst = convertVarToCst((QLogVar) log);
							if (cst == null) {
								return null;
							} else {
								// autoriser un nouveau traitement de cette var
								var.setFlag(0);
								// terminer de cette var
								return convertVarToCst(var);
							}
						}
					}
				}
			}

			if (value == null) {
				return null;
			}
		} else {
			// Without "Define", the "Init" value is used directly.
			value = (CvtNumber) var.getProperty("Init");
		}

		// PLogCst
		PLogCst cst = null;
		CvtDomain domain = (CvtDomain) var.getProperty("Domain");
		// For any other domain cst stays null and is still passed to myRedo.
		switch (domain) {
			case BOOL:
				cst = new PLogCst(var.getProperty("Name").toString(), value.Bool());
				break;
			case INT:
				cst = new PLogCst(var.getProperty("Name").toString(), value.Long());
				break;
			case FLOAT:
				cst = new PLogCst(var.getProperty("Name").toString(), value.Float());
				break;
			default:
				break;
		}
		myRedo(var, cst);
		// Only variables actually converted are recorded; an empty map after firstdo marks the
		// command as without effect.
		_mapVarCst.put(var, cst);

		return cst;
	}

	/**
	 * Return <code>true</code> si la <code>var</code> est affectée dans une action de transition.
	 */
	protected boolean isAffectedInTrans(Logical var) {
		assert (var instanceof QLogVar) || (var instanceof QLogTab);

		// Without parent users the variable cannot appear in any transition action.
		Collection<Logical> parentsUser = var.getParentUsers();
		if (parentsUser == null) {
			return false;
		}

		// nom exporté de la var
		String exportName = MocaEngineManager.quote(var.getProperty("Name").toString());

		// utilisateurs de la var
		Collection<LogUser> users = var.getUsers();

		for (Logical log : parentsUser) {
			if (log instanceof QLogTrans) {
				FormatLogicals flAffect = log.getFLProperty("MsgOut");

				// var est dans la liste d'utilisation
				if (!users.contains(flAffect)) {
					continue;
				}

				// affectation de la variable dans la transition
				Set<String> affectedVars = getAffectedVar((QLogTrans) log);
				if (affectedVars.contains(exportName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Renvoie le résultat du calcul des affectations des variables dans l'action de la transition donnée.
	 * @param log La transition à analyser.
	 * @return L'ensemble des noms des variables affectées.
	 */
	protected Set<String> getAffectedVar(QLogTrans log) {
		// Cache
		Set<String> result = _affectedVarsInTrans.get(log);
		if (result != null) {
			return result;
		}

		FormatLogsRecupAffects compiler = _mng.getRecupAffectHelper();
		FormatLogicals flAffect = log.getFLProperty("MsgOut");
		boolean seq = log.getBoolProperty("Seq");
		if (seq) {
			// The analysis type depends on the transition's "Seq" flag: 7 when true, 4 otherwise.
			compiler.setType(7);
		} else {
			compiler.setType(4);
		}

		Set<String> affectedVars = new HashSet<>();
		compiler.init(affectedVars);
		compiler.action(flAffect);

		_affectedVarsInTrans.put(log, affectedVars);
		return affectedVars;
	}

	/** lance une exception de traduction de formule avec un message standart. */
	protected static void throwException(Logical varName, GrifException e) throws GrifException {
		StringBuffer msg = new StringBuffer();

		msg.append("Error during evaluation of ");
		msg.append(varName.getExport());
		msg.append(" :\n");
		msg.append(e.getMessage());

		throw new GrifException(msg.toString());
	}

	/** Convertir une var à const.
	 * @param var La var à convertir.
	 * @param cst La nouvelle constante où la var
	 */
	private void myRedo(QLogVar var, PLogCst cst) {
		// 1 - Create sommet
		CmdLogDataAdd addLog = new CmdLogDataAdd(_doc, _mng, cst);
		addLog.firstdo();
		assert !addLog.noEffect();
		if (addLog.noEffect()) {
			Loggeur.log(Loggeur.SEVERE, "impossible d'ajouter la constante " + cst.getExport());
			return;
		}

		// 2 - var moves to cst
		var.fireUsersMove(cst);

		// 3 - suprimer la var
		CmdLogDataDel delLog = new CmdLogDataDel(_doc, _mng, var);
		delLog.firstdo();
		assert !delLog.noEffect();
		if (delLog.noEffect()) {
			Loggeur.log(Loggeur.SEVERE, "impossible de supprimer la variable " + var.getExport());
			// annuler addLog et var moves
			cst.fireUsersMove(var);
			addLog.undo();
			return;
		}
	}

	@Override
	public void undo() {
		// Reverses myRedo for each entry: restore the variable, move users back, delete the
		// constant; an entry whose steps fail is rolled back and skipped.
		Set<Map.Entry<QLogVar, PLogCst>> entries = _mapVarCst.entrySet();
		for (Map.Entry<QLogVar, PLogCst> entry : entries) {
			QLogVar var = entry.getKey();
			PLogCst cst = entry.getValue();

			// 1 - Create sommet
			CmdLogDataAdd addLog = new CmdLogDataAdd(_doc, _mng, var);
			addLog.firstdo();
			if (addLog.noEffect()) {
				continue;
			}

			// 2 - cst moves to var
			cst.fireUsersMove(var);

			// 3 - suprimer la cst
			CmdLogDataDel delLog = new CmdLogDataDel(_doc, _mng, cst);
			delLog.firstdo();
			if (delLog.noEffect()) {
				// annuler addLog et cst moves
				var.fireUsersMove(cst);
				addLog.undo();
				continue;
			}

			Loggeur.log(Loggeur.FINER, "constante " + cst.getExport() + " changée en variable");
		}
	}

	@Override
	public void redo() {
		Set<Map.Entry<QLogVar, PLogCst>> entries = _mapVarCst.entrySet();
		for (Map.Entry<QLogVar, PLogCst> entry : entries) {
			QLogVar var = entry.getKey();
			PLogCst cst = entry.getValue();
			myRedo(var, cst);
		}
	}

	@Override
	public boolean isUndoable() {
		return true;
	}
}
