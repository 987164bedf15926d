package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogsCompilerForSwitchMap;
import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Commande de copie des propriétés d'une logique de référence sur une ou plusieurs logiques.
 * <p>
 * Les logiques modifiées sont données par {@link #setToBeModifiedLog(Logical)} /
 * {@link #setToBeModifiedLog(List)}, ou à défaut par la sélection (contextuelle). Si la référence n'est pas
 * donnée, l'utilisateur la choisit parmi les logiques du même type.
 * <p>
 * Pour chaque logique modifiée, les propriétés copiées sont {@link #getPropertiesKeys(Logical, Logical)} moins
 * {@link #getNotModifiablePropertiesKeys(Logical, Logical)}; chaque valeur est dupliquée par
 * {@link #copyProperty(Logical, Object, Logical)} (avec remplacement des logiques de la table de
 * correspondance si elle est donnée) et affectée par un {@link CmdLogChgDataProperty}.
 * <p>
 * Copies the properties of a reference logical onto one or several logicals. Undoable.
 */
public class CmdLogCopyFromLog extends AbstractContextualCommand implements CmdFailable
{
	/** La logique de référence (source des valeurs). */
	protected Logical _refLog;

	/** Les logiques à modifier. */
	protected List<Logical> _toBeModifiedLog;

	/** Table de correspondance logique source -&gt; logique du document (null : pas de remplacement). */
	protected Map<Logical, Logical> _switchMap;

	/** Les messages (erreurs et avertissements) de la commande. */
	protected GRIFMessages _copyMsgs = new GRIFMessages();

	/** Affichage des messages à la fin de la commande. */
	protected boolean _showErrors = true;

	/** Vrai si la copie a été refusée. */
	protected boolean _isFailed = false;

	/** Les commandes de modification effectuées. */
	protected CmdArray _cmds;

	/**
	 * Constructeur : la référence et les logiques à modifier sont données ensuite (sinon : sélection et
	 * choix de l'utilisateur).
	 *
	 * @param doc le document.
	 */
	public CmdLogCopyFromLog(Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc);
	}

	// ------------------------------------------------------------------------------------------
	// Paramètres
	// ------------------------------------------------------------------------------------------

	/**
	 * @param refLog la logique de référence.
	 */
	public void setReferenceLog(Logical refLog)
	{
		_refLog = refLog;
	}

	/**
	 * @param log la seule logique à modifier.
	 */
	public void setToBeModifiedLog(Logical log)
	{
		_toBeModifiedLog = new ArrayList<>();
		if (log != null)
			_toBeModifiedLog.add(log);
	}

	/**
	 * @param logs les logiques à modifier (la liste est copiée).
	 */
	public void setToBeModifiedLog(List<? extends Logical> logs)
	{
		_toBeModifiedLog = logs == null ? null : new ArrayList<Logical>(logs);
	}

	/**
	 * Table de correspondance appliquée aux logiques utilisées par les valeurs copiées (par exemple logique
	 * d'un autre document -&gt; logique du document courant).
	 *
	 * @param switchMap la table (null ou vide : aucune logique n'est remplacée).
	 */
	public void setSwitchMap(Map<? extends Logical, ? extends Logical> switchMap)
	{
		@SuppressWarnings("unchecked")
		Map<Logical, Logical> map = (Map<Logical, Logical>) switchMap;
		_switchMap = map;
	}

	/**
	 * @param showErrors false pour ne pas afficher les messages (voir {@link #getErrors()}).
	 */
	public void setShowErrors(boolean showErrors)
	{
		_showErrors = showErrors;
	}

	/**
	 * @return les messages de la dernière exécution.
	 */
	public GRIFMessages getErrors()
	{
		return _copyMsgs;
	}

	@Override
	public boolean isFailed()
	{
		return _isFailed;
	}

	// ------------------------------------------------------------------------------------------
	// Points d'extension
	// ------------------------------------------------------------------------------------------

	/**
	 * Les propriétés candidates à la copie : celles présentes à la fois sur la logique modifiée et sur la
	 * référence. L'ensemble retourné peut être modifié par l'appelant.
	 *
	 * @param toBeModified la logique modifiée.
	 * @param ref la référence.
	 * @return les clefs.
	 */
	protected Set<String> getPropertiesKeys(Logical toBeModified, Logical ref)
	{
		Set<String> keys = toBeModified.getPropertiesKeys();
		keys.retainAll(ref.getPropertiesKeys());
		return keys;
	}

	/**
	 * Les propriétés jamais copiées : identifiant, nom, nom automatique et date de création. L'ensemble
	 * retourné peut être modifié par l'appelant.
	 *
	 * @param toBeModified la logique modifiée.
	 * @param ref la référence.
	 * @return les clefs.
	 */
	public Set<String> getNotModifiablePropertiesKeys(Logical toBeModified, Logical ref)
	{
		Set<String> keys = new TreeSet<>();
		keys.add(Logical.PROP_ID);
		keys.add(Logical.PROP_NAME);
		keys.add("AutoName");
		keys.add(Logical.PROP_CREATE);
		return keys;
	}

	/**
	 * Vérifie que la copie est possible : la référence ne doit pas utiliser une logique modifiée (sinon la
	 * copie créerait une boucle).
	 *
	 * @param msgs les messages à compléter.
	 * @param keys pour chaque logique modifiée (même ordre que <code>_toBeModifiedLog</code>), les clefs
	 *            copiées (modifiables).
	 * @return false si la copie est refusée.
	 */
	protected boolean isCorrect(GRIFMessages msgs, ArrayList<Set<String>> keys)
	{
		Set<Logical> usedByRef = new HashSet<>();
		// A reference that uses a logical being modified would make the copy refer to that logical
		// itself. Only the first such logical is reported.
		_refLog.findLogicalsUsed(usedByRef);
		for (Logical toBeModified : _toBeModifiedLog)
		{
			if (usedByRef.contains(toBeModified))
			{
				msgs.addError(ResCvt.msgFormat("DLG_MSG_COPY_LOG_LOOP_MF", _refLog, toBeModified));
				return false;
			}
		}
		return true;
	}

	/**
	 * Duplique une valeur de la référence pour la logique modifiée; les logiques utilisées par la copie
	 * sont remplacées selon la table de correspondance (si elle est donnée et non vide).
	 *
	 * @param logSrc la référence.
	 * @param prop la valeur (peut être null).
	 * @param logDest la logique modifiée.
	 * @return la copie.
	 */
	protected Object copyProperty(Logical logSrc, Object prop, Logical logDest)
	{
		Object copy = logSrc.copyProperty(prop, logDest);
		// The switch map applies only to compilable copies; other values stay as copied.
		if (_switchMap != null && !_switchMap.isEmpty() && copy instanceof CompilFormater)
			((CompilFormater) copy).compilFormat(new FormatLogsCompilerForSwitchMap(_switchMap, _doc));
		return copy;
	}

	// ------------------------------------------------------------------------------------------
	// Exécution
	// ------------------------------------------------------------------------------------------

	@Override
	public void firstdo()
	{
		// State is reset on each run, so messages, failure and commands never mix between runs.
		_copyMsgs = new GRIFMessages();
		_isFailed = false;
		_cmds = new CmdArray(_doc);
		if (_toBeModifiedLog == null)
			_toBeModifiedLog = getSelectedLogs();
		if (_toBeModifiedLog.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		// The reference is asked for only now, because the chooser needs the first logical's type
		// and the list to exclude.
		if (_refLog == null)
			_refLog = chooseReference();
		if (_refLog == null)
		{
			withoutEffect = true;
			return;
		}
		// The reference is never modified by its own copy.
		_toBeModifiedLog.remove(_refLog);
		if (_toBeModifiedLog.isEmpty())
		{
			withoutEffect = true;
			return;
		}

		// Key sets are built in the same order as _toBeModifiedLog, and isCorrect relies on that
		// index order.
		ArrayList<Set<String>> keys = new ArrayList<>();
		for (Logical toBeModified : _toBeModifiedLog)
		{
			Set<String> keyForLog = getPropertiesKeys(toBeModified, _refLog);
			keyForLog.removeAll(getNotModifiablePropertiesKeys(toBeModified, _refLog));
			keys.add(keyForLog);
		}
		if (!isCorrect(_copyMsgs, keys))
		{
			_isFailed = true;
			withoutEffect = true;
			showMessages();
			return;
		}

		Set<Integer> types = new TreeSet<>();
		try
		{
			for (int i = 0; i < _toBeModifiedLog.size(); i++)
			{
				Logical toBeModified = _toBeModifiedLog.get(i);
				// Sorted keys, so the commands always run in the same order.
				for (String key : new TreeSet<>(keys.get(i)))
				{
					Object value = copyProperty(_refLog, _refLog.getProperty(key), toBeModified);
					CmdLogChgDataProperty<Object> cmd = new CmdLogChgDataProperty<>(_doc, toBeModified, key, value);
					// Sub-commands do not refresh, so the view refreshes once, at the end.
					cmd.setNoRefresh(true);
					cmd.firstdo();
					// A failed property is reported and skipped, and the other properties are
					// still copied. The copy as a whole is not marked failed.
					if (cmd.isFailed())
					{
						_copyMsgs.addError(ResCvt.msgFormat("DLG_MSG_COPY_LOG_PROP_FAILED_MF", toBeModified, key));
						continue;
					}
					if (!cmd.noEffect())
					{
						_cmds.add(cmd);
						// Types are gathered only for logicals that changed, so each type fires
						// once.
						types.add(toBeModified.getDataType());
					}
				}
			}
		}
		catch (RuntimeException e)
		{
			// e.g. a used logical without correspondence in the switch map: everything is taken back.
			Loggeur.log(e);
			// Everything done so far is undone. The array is replaced so that a later undo or redo
			// touches nothing.
			_cmds.undo();
			_cmds = new CmdArray(_doc);
			_copyMsgs.addError(e.getMessage() != null ? e.getMessage() : e.toString());
			_isFailed = true;
			withoutEffect = true;
			showMessages();
			return;
		}

		// Messages are still shown when nothing changed.
		if (_cmds.sizeOfCmds() == 0)
			withoutEffect = true;
		fireModified(types);
		showMessages();
		refresh();
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		// Undo and redo fire for the types of every listed logical, changed or not.
		fireModified(collectTypes());
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		fireModified(collectTypes());
		refresh();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	// ------------------------------------------------------------------------------------------
	// Outils
	// ------------------------------------------------------------------------------------------

	/**
	 * Demande à l'utilisateur la logique de référence, parmi les logiques du même type que la première
	 * logique modifiée (les logiques modifiées exclues).
	 *
	 * @return la référence choisie, ou null (abandon ou aucune référence possible).
	 */
	protected Logical chooseReference()
	{
		// The list is non-empty here, because firstdo returns before calling this when it is
		// empty.
		int type = _toBeModifiedLog.get(0).getDataType();
		List<Logical> candidates = new ArrayList<>();
		Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(type);
		while (it.hasNext())
		{
			Logical log = it.next();
			if (!_toBeModifiedLog.contains(log))
				candidates.add(log);
		}
		// Without an application the dialogs get a null parent, which JOptionPane accepts.
		Component parent = _doc.getAppl() != null ? _doc.getAppl().getFrame() : null;
		if (candidates.isEmpty())
		{
			JOptionPane.showMessageDialog(parent, ResCvt.getString("DLG_MSG_COPY_LOG_NO_REFERENCE"),
					ResCvt.getString("MENU_TOOLS_COPY_FROM_OTHER_LOG"), JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		// Candidates are sorted case-insensitively by display name, and the first one is the
		// default choice.
		Collections.sort(candidates, (a, b) -> a.getUserUnderstandableName().compareToIgnoreCase(b.getUserUnderstandableName()));
		Object choice = JOptionPane.showInputDialog(parent, ResCvt.getString("DLG_MSG_COPY_LOG_CHOOSE_REFERENCE"),
				ResCvt.getString("MENU_TOOLS_COPY_FROM_OTHER_LOG"), JOptionPane.QUESTION_MESSAGE, null,
				candidates.toArray(), candidates.get(0));
		// A cancelled dialog returns null, and the command then has no effect.
		return (Logical) choice;
	}

	/** Affiche les messages s'il y en a et si l'affichage est demandé. */
	private void showMessages()
	{
		if (!_showErrors || _copyMsgs.isEmpty())
			return;
		Component parent = _doc.getAppl() != null ? _doc.getAppl().getFrame() : null;
		GRIFMessagesBox.showMessages(parent, _copyMsgs);
	}

	private Set<Integer> collectTypes()
	{
		Set<Integer> types = new TreeSet<>();
		if (_toBeModifiedLog != null)
			for (Logical log : _toBeModifiedLog)
				types.add(log.getDataType());
		return types;
	}

	private void fireModified(Set<Integer> types)
	{
		for (int type : types)
			_doc.getLogicalManager().fireLogicalModified(type);
	}
}
