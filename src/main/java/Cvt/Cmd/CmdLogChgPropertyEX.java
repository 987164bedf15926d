package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtNumber;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Base des commandes de modification d'une propriété d'une variable logique.
 * <p>
 * La commande mémorise l'ancienne valeur lors du <code>firstdo()</code>, puis remplace la valeur de la propriété
 * <code>_key</code> de <code>_log</code> par <code>_nVal</code> en prévenant le gestionnaire logique
 * (<code>willBeModified</code> / <code>modified</code>). Les utilisateurs des <code>FormatLogicals</code> contenus
 * dans l'ancienne et la nouvelle valeur sont mis à jour.
 * <p>
 * Deux listes de commandes accompagnent la modification :
 * <ul>
 * <li>les commandes internes (<code>_internCmds</code>) lancées par la commande elle-même, par exemple la création
 * des données manquantes lors d'une vérification ;</li>
 * <li>les commandes externes (voir {@link #setExternalCommands(CmdArray)}) déjà exécutées par l'appelant, par
 * exemple par l'éditeur d'une cellule de tableau.</li>
 * </ul>
 * Elles sont défaites après la modification (undo) et refaites avant elle (redo) ; elles sont défaites aussi
 * lorsque la commande échoue ou reste sans effet.
 */
public abstract class CmdLogChgPropertyEX extends DefaultCmdLogModifier implements CmdFailable
{
	/** Aucun contrôle de la nouvelle valeur. */
	public static final int CHECK_NONE = 0;
	/** La nouvelle valeur doit être positive ou nulle. */
	public static final int CHECK_POSITIVE = 1;
	/** La nouvelle valeur doit être strictement positive. */
	public static final int CHECK_STRICTLY_POSITIVE = 2;
	/** La nouvelle valeur doit être une probabilité (entre 0 et 1). */
	public static final int CHECK_PROBABILITY = 3;
	/** La nouvelle valeur doit être un pourcentage (entre 0 et 100). */
	public static final int CHECK_PERCENT = 4;
	/** La nouvelle valeur doit être un entier positif ou nul. */
	public static final int CHECK_POSITIVE_INTEGER = 5;

	/** La logique modifiée. */
	protected Logical _log;
	/** La clef de la propriété modifiée. */
	protected String _key;
	/** La nouvelle valeur. */
	protected Object _nVal;
	/** L'ancienne valeur, mémorisée par firstdo. */
	protected Object _oVal;
	/** Le gestionnaire logique du document. */
	protected DataManager _mng;
	/** Commandes lancées par cette commande (création de données manquantes, ...). */
	protected CmdArray _internCmds;
	/** Commandes lancées par l'appelant avant cette commande, défaites et refaites avec elle. */
	protected CmdArray _externCmds;
	/** Vrai si la dernière exécution a échoué. */
	protected boolean _isFailed = false;
	/** Vrai si les logiques utilisatrices doivent être prévenues du changement (updateData). */
	protected boolean _updateData = false;
	/** Le contrôle appliqué à la nouvelle valeur, voir les constantes CHECK_xxx. */
	protected int _modeCheck = CHECK_NONE;
	/** Vrai si les FormatLogicals de la nouvelle valeur enregistrent leurs utilisateurs. */
	protected boolean _attachFL = true;

	/** FormatLogicals de l'ancienne valeur (utilisateurs retirés par redo). */
	protected Collection<FormatLogicals> _oldFLs;
	/** FormatLogicals de la nouvelle valeur (utilisateurs ajoutés par redo). */
	protected Collection<FormatLogicals> _newFLs;

	/**
	 * Constructeur sans données : la logique, la clef et la valeur sont données ensuite (lecture XML, modes
	 * d'utilisation).
	 *
	 * @param doc le document.
	 */
	public CmdLogChgPropertyEX(Document doc)
	{
		this(doc, null, null, null);
	}

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param log la logique à modifier.
	 * @param key la clef de la propriété.
	 * @param newVal la nouvelle valeur.
	 */
	public CmdLogChgPropertyEX(Document doc, Logical log, String key, Object newVal)
	{
		super(doc);
		_log = log;
		_key = key;
		_nVal = newVal;
		_mng = (doc == null) ? null : doc.getLogicalManager();
		_internCmds = new CmdArray(doc);
	}

	// ------------------------------------------------------------------------------------------
	// Accesseurs (DefaultCmdLogModifier)
	// ------------------------------------------------------------------------------------------

	@Override
	public Logical getLogical()
	{
		return _log;
	}

	@Override
	public void setLogical(Logical log)
	{
		_log = log;
		// A command read from XML gets its document from the logical.
		if (_mng == null && log != null && log.getDoc() != null)
		{
			_mng = log.getDoc().getLogicalManager();
		}
	}

	@Override
	public String getPropertyKey()
	{
		return _key;
	}

	@Override
	public void setPropertyKey(String propkey)
	{
		_key = propkey;
	}

	@Override
	public Object getNewProperty()
	{
		return _nVal;
	}

	@Override
	public void setNewProperty(Object p)
	{
		_nVal = p;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public boolean isFailed()
	{
		return _isFailed;
	}

	// ------------------------------------------------------------------------------------------
	// Paramètres
	// ------------------------------------------------------------------------------------------

	/**
	 * Donne les commandes déjà exécutées par l'appelant (éditeur de cellule, ...). Elles sont défaites et refaites
	 * avec cette commande, et défaites si la commande échoue.
	 *
	 * @param cmds les commandes, ou null.
	 */
	public void setExternalCommands(CmdArray cmds)
	{
		_externCmds = cmds;
	}

	/**
	 * Choisit le contrôle de la nouvelle valeur.
	 *
	 * @param modeCheck une des constantes CHECK_xxx.
	 */
	public void setModeCheck(int modeCheck)
	{
		_modeCheck = modeCheck;
	}

	/**
	 * Indique si les logiques référencées par les FormatLogicals de la nouvelle valeur enregistrent celle-ci comme
	 * utilisatrice (vrai par défaut). Une propriété temporaire ne les enregistre pas.
	 *
	 * @param attach false pour ne pas enregistrer les utilisateurs.
	 */
	public void setAttachFL(boolean attach)
	{
		_attachFL = attach;
	}

	// ------------------------------------------------------------------------------------------
	// Exécution
	// ------------------------------------------------------------------------------------------

	@Override
	public void firstdo()
	{
		_isFailed = false;
		// The old value is read when the command first runs, not when it is built.
		_oVal = _log.getProperty(_key);
		// Same value: nothing to do, and the commands of the caller are taken back.
		if (CvtProperties.equals(_oVal, _nVal))
		{
			undoOtherCmds();
			withoutEffect = true;
			return;
		}
		if (!checkNVal())
		{
			undoOtherCmds();
			_isFailed = true;
			withoutEffect = true;
			return;
		}
		_oldFLs = collectFormatLogicals(_oVal);
		// With _attachFL false the new list is empty: redo adds no users and undo removes none.
		_newFLs = _attachFL ? collectFormatLogicals(_nVal) : new ArrayList<FormatLogicals>();
		myRedo();
	}

	@Override
	public void redo()
	{
		redoOtherCmds();
		myRedo();
	}

	@Override
	public void undo()
	{
		// Undo runs in the reverse order of redo: the property first, then internal and then
		// external commands. The view is refreshed once, at the end.
		myUndo();
		undoOtherCmds();
		refresh();
	}

	/**
	 * Remplace l'ancienne valeur par la nouvelle, avec les notifications.
	 */
	protected void myRedo()
	{
		LogEvent evt = new LogEventOneProp(_log, _key, _oVal, _nVal);
		if (_mng != null)
			_mng.willBeModified(evt);
		// The lists are null until firstdo has collected them.
		if (_oldFLs != null)
			FormatLogicals.delUsers(_oldFLs);
		redoProperties();
		if (_newFLs != null)
			FormatLogicals.addUsers(_newFLs);
		if (_mng != null)
			_mng.modified(evt);
		// Parents are told after the manager has been notified of the finished change.
		if (_updateData)
			_log.fireParentsUpdateData();
		if (_doc != null)
			_doc.setModified(true);
		refresh();
	}

	/**
	 * Remet l'ancienne valeur, avec les notifications.
	 */
	protected void myUndo()
	{
		LogEvent evt = new LogEventOneProp(_log, _key, _nVal, _oVal);
		if (_mng != null)
			_mng.willBeModified(evt);
		if (_newFLs != null)
			FormatLogicals.delUsers(_newFLs);
		undoProperties();
		if (_oldFLs != null)
			FormatLogicals.addUsers(_oldFLs);
		if (_mng != null)
			_mng.modified(evt);
		if (_updateData)
			_log.fireParentsUpdateData();
		if (_doc != null)
			_doc.setModified(true);
	}

	/** Affecte l'ancienne valeur à la propriété. */
	protected void undoProperties()
	{
		_log.setProperty(_key, _oVal);
	}

	/** Affecte la nouvelle valeur à la propriété. */
	protected void redoProperties()
	{
		_log.setProperty(_key, _nVal);
	}

	/**
	 * Défait les commandes internes puis les commandes externes.
	 */
	protected void undoOtherCmds()
	{
		// Only arrays not already undone are undone. This avoids a second undo after an early exit
		// of firstdo.
		if (_internCmds != null && _internCmds.sizeOfCmds() > 0 && !_internCmds._undoActif)
			_internCmds.undo();
		if (_externCmds != null && _externCmds.sizeOfCmds() > 0 && !_externCmds._undoActif)
			_externCmds.undo();
	}

	/**
	 * Refait les commandes externes puis les commandes internes.
	 */
	protected void redoOtherCmds()
	{
		// Only arrays currently undone are redone, external ones first, since internal ones may
		// depend on them.
		if (_externCmds != null && _externCmds._undoActif)
			_externCmds.redo();
		if (_internCmds != null && _internCmds._undoActif)
			_internCmds.redo();
	}

	// ------------------------------------------------------------------------------------------
	// Contrôle de la valeur
	// ------------------------------------------------------------------------------------------

	/**
	 * Contrôle la nouvelle valeur selon le mode choisi par {@link #setModeCheck(int)}. Une valeur qui n'est pas un
	 * nombre (une expression par exemple) n'est pas contrôlée ici : sa vérification appartient au compilateur.
	 * Un refus est affiché à l'utilisateur.
	 *
	 * @return true si la valeur est acceptée.
	 */
	protected boolean checkNVal()
	{
		// A null value, CHECK_NONE or an unknown mode is always accepted.
		if (_modeCheck == CHECK_NONE || _nVal == null)
			return true;
		Double value = getNumericValue(_nVal);
		// A value that is not a number, such as an expression, passes here.
		if (value == null)
			return true;
		double v = value.doubleValue();
		String errorKey = null;
		switch (_modeCheck)
		{
			case CHECK_POSITIVE:
				// The tests are negated so that NaN is refused. NaN >= 0 is false, so a NaN value
				// gets the error.
				if (!(v >= 0.))
					errorKey = "VERIFY_VALUE_POSITIVE_MF";
				break;
			case CHECK_STRICTLY_POSITIVE:
				if (!(v > 0.))
					errorKey = "VERIFY_VALUE_STRICTLY_POSITIVE_MF";
				break;
			case CHECK_PROBABILITY:
				if (!(v >= 0. && v <= 1.))
					errorKey = "VERIFY_VALUE_PROBABILITY_MF";
				break;
			case CHECK_PERCENT:
				if (!(v >= 0. && v <= 100.))
					errorKey = "VERIFY_VALUE_PERCENT_MF";
				break;
			case CHECK_POSITIVE_INTEGER:
				// 3.0 passes and 2.5 fails. Any huge double such as 1e20 equals its rint, so it
				// passes too.
				if (!(v >= 0. && v == Math.rint(v)))
					errorKey = "VERIFY_VALUE_POSITIVE_INTEGER_MF";
				break;
			default:
				break;
		}
		if (errorKey == null)
			return true;
		CvtOptionPane.showMessageDialog(getComponent(), ResCvt.msgFormat(errorKey, _key, String.valueOf(_nVal)));
		return false;
	}

	/**
	 * @return la valeur numérique d'un nombre ou d'un texte numérique, sinon null.
	 */
	private static Double getNumericValue(Object val)
	{
		if (val instanceof CvtNumber)
			return Double.valueOf(((CvtNumber) val).Float());
		if (val instanceof Number)
			return Double.valueOf(((Number) val).doubleValue());
		String txt = null;
		if (val instanceof FormatLogicals)
		{
			// Only a text without reference is a plain number.
			FormatLogicals fl = (FormatLogicals) val;
			// A text that refers to logicals is an expression; it gives null and is not checked.
			if (fl.useLogs())
				return null;
			txt = fl.getText();
		}
		else if (val instanceof String)
		{
			txt = (String) val;
		}
		if (txt == null)
			return null;
		try
		{
			// " 12 " gives 12.0 and "1e3" gives 1000.0. "Infinity" parses as well, so it passes
			// CHECK_POSITIVE but fails CHECK_PERCENT.
			return Double.valueOf(txt.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Outils
	// ------------------------------------------------------------------------------------------

	/**
	 * Rassemble les FormatLogicals contenus dans une valeur de propriété : un FormatLogicals, un objet compilable
	 * (loi, facteur, ...) ou une liste de ceux-ci.
	 *
	 * @param val la valeur.
	 * @return les FormatLogicals trouvés (liste vide si aucun).
	 */
	protected static Collection<FormatLogicals> collectFormatLogicals(Object val)
	{
		List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
		collectFormatLogicals(val, new RecupFL(fls));
		return fls;
	}

	private static void collectFormatLogicals(Object val, RecupFL recup)
	{
		// Nested collections are walked recursively. Values of any other type contribute nothing.
		if (val == null)
			return;
		if (val instanceof FormatLogicals)
		{
			recup.action((FormatLogicals) val);
		}
		else if (val instanceof CompilFormater)
		{
			((CompilFormater) val).compilFormat(recup);
		}
		else if (val instanceof Collection)
		{
			for (Object o : (Collection) val)
			{
				collectFormatLogicals(o, recup);
			}
		}
	}

	/**
	 * @return le composant qui a le focus, parent des messages.
	 */
	protected Component getComponent()
	{
		return Appl.getAppl().getCurrentWindowFocusOwner();
	}

	/**
	 * Ajoute au clipArea les graphiques des logiques données.
	 *
	 * @param logs les logiques.
	 */
	protected void addLogsToClipArea(Set<Logical> logs)
	{
		if (_doc == null || logs == null)
			return;
		for (Logical log : logs)
		{
			// Null logicals and logicals without a graph are skipped.
			if (log == null)
				continue;
			ToolGraph tg = _doc.getMediator().getGraph(log);
			if (tg != null)
				addClipArea(tg);
		}
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + _log + "." + _key + "=" + _nVal + "]";
	}
}
