package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsRecupData;
import Cvt.Logical.FormatLogicals.FormatLogsRecupUsers;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base des commandes qui changent une propriété « code » d'une logique : une ou plusieurs formules
 * (FormatLogicals) compilées dans le contexte de la logique.
 * <p>
 * La sous-classe compile les formules avec {@link #getCompilHelper()}, rassemble avec {@link #getRecupHelper()}
 * les FormatLogicals de l'ancienne valeur dans <code>_delLogs</code> et ceux de la nouvelle dans
 * <code>_addLogs</code> : les premiers perdent leurs utilisateurs au redo, les seconds les gagnent. Les commandes
 * lancées pendant la vérification (création de données) sont rangées dans <code>_internalsCmds</code>, défaites
 * après la modification et refaites avant elle.
 */
public abstract class CmdPropertyCode extends Command
{
	/** La logique modifiée. */
	protected Logical _log;
	/** FormatLogicals de la nouvelle valeur (utilisateurs ajoutés au redo). */
	protected Collection<FormatLogicals> _addLogs = new ArrayList<FormatLogicals>();
	/** FormatLogicals de l'ancienne valeur (utilisateurs retirés au redo). */
	protected Collection<FormatLogicals> _delLogs = new ArrayList<FormatLogicals>();
	/** Commandes lancées par la vérification de la nouvelle valeur. */
	protected CmdArray _internalsCmds;

	private FormatLogsRecupData _recupHelper;

	public CmdPropertyCode(Document doc)
	{
		super(doc);
		// Created here so undo and redo of internal commands always have a list, even an empty
		// one.
		_internalsCmds = new CmdArray(doc);
	}

	/**
	 * @return l'identifiant XML de la commande (nom complet de la classe).
	 */
	public abstract String getXMLID();

	/**
	 * @return la logique modifiée.
	 */
	public Logical getLogical()
	{
		return _log;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * @return le compilateur du gestionnaire logique, initialisé pour la logique modifiée.
	 */
	protected FormatLogsCompileHelper getCompilHelper()
	{
		FormatLogsCompileHelper compiler = _doc.getLogicalManager().getCompileHelper();
		// The compiler belongs to the logical manager; init targets it at this logical, so it is
		// fetched again before each compilation.
		compiler.init(_doc.getLogicalManager(), _log);
		return compiler;
	}

	/**
	 * @return l'outil qui rassemble les FormatLogicals utilisant des logiques.
	 */
	protected FormatLogsRecupData getRecupHelper()
	{
		if (_recupHelper == null)
			_recupHelper = new FormatLogsRecupUsers();
		return _recupHelper;
	}

	/** Défait les commandes internes. */
	protected void undoOtherCmds()
	{
		// _undoActif true means the array is already undone; the checks keep it from being undone
		// or redone twice.
		if (_internalsCmds != null && !_internalsCmds._undoActif)
			_internalsCmds.undo();
	}

	/** Refait les commandes internes. */
	protected void redoOtherCmds()
	{
		if (_internalsCmds != null && _internalsCmds._undoActif)
			_internalsCmds.redo();
	}

	/** Rafraichit la vue et le graphique de la logique. */
	@Override
	protected void refresh()
	{
		if (_log != null && _doc != null)
		{
			// The logical's graphic joins the clip area before the parent refresh so it is
			// repainted.
			addClipArea(_doc.getMediator().getGraph(_log));
		}
		super.refresh();
	}
}
