package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

/**
 * Définition d'une variable par une formule (propriété "Define" par défaut).
 * <p>
 * Le texte de la formule est vérifié (les paramètres manquants peuvent être créés, voir
 * {@link CmdLogModifierFormatLogical}) puis compilé ; les logiques qu'il référence enregistrent la variable comme
 * utilisatrice. Une formule vide est sans effet, sauf si {@link #setEmptyAllowed()} a été appelé : la définition
 * est alors retirée.
 */
public class CmdVarDefine extends CmdLogModifierFormatLogical
{
	/** La définition avant la commande (formule ou valeur d'initialisation), pour reconnaître un texte inchangé. */
	private final Object _oldDef;
	private boolean _emptyAllowed = false;
	/** Type des données dont les tableaux sont prévenus du changement, -1 pour le seul type de la logique. */
	private int _dataType = -1;

	/**
	 * Constructeur sans données (lecture XML).
	 *
	 * @param doc le document.
	 */
	public CmdVarDefine(Document doc)
	{
		super(doc);
		_oldDef = null;
		// Only the key is set here; the rest is read from XML.
		_key = "Define";
	}

	/**
	 * @param doc le document.
	 * @param log la variable.
	 * @param oldDef la définition courante (FormatLogicals, valeur numérique ou null).
	 * @param newDef le texte de la nouvelle formule (null ou vide retire la définition si c'est permis).
	 */
	public CmdVarDefine(Document doc, Logical log, Object oldDef, String newDef)
	{
		this(doc, log, oldDef, newDef, "Define");
	}

	/**
	 * @param doc le document.
	 * @param log la variable.
	 * @param oldDef la définition courante (FormatLogicals, valeur numérique ou null).
	 * @param newDef le texte de la nouvelle formule (null ou vide retire la définition si c'est permis).
	 * @param defineProp la clef de la propriété qui porte la formule.
	 */
	public CmdVarDefine(Document doc, Logical log, Object oldDef, String newDef, String defineProp)
	{
		// Blank text becomes a null value; other text is trimmed, so "  a+b " becomes "a+b".
		super(doc, log, defineProp, isBlank(newDef) ? null : new FormatLogicals(newDef.trim()));
		_oldDef = oldDef;
	}

	private static boolean isBlank(String txt)
	{
		return txt == null || txt.trim().isEmpty();
	}

	/**
	 * Permet une formule vide : la commande retire alors la définition au lieu d'être sans effet.
	 */
	public void setEmptyAllowed()
	{
		_emptyAllowed = true;
	}

	/**
	 * Donne le type des données dont les tableaux doivent être prévenus du changement de définition (par exemple
	 * un type de statistiques qui présente la formule).
	 *
	 * @param dataType le type de données.
	 */
	public void setDataType(int dataType)
	{
		_dataType = dataType;
	}

	/**
	 * Donne les commandes déjà exécutées par l'éditeur de la formule ; elles sont défaites et refaites avec cette
	 * commande.
	 *
	 * @param cmds les commandes, ou null.
	 */
	public void setExternalsCommands(CmdArray cmds)
	{
		setExternalCommands(cmds);
	}

	@Override
	public void firstdo()
	{
		String newDef = (_nVal == null) ? null : _nVal.toString();
		// Blank text without setEmptyAllowed is dropped.
		if (isBlank(newDef) && !_emptyAllowed)
		{
			// Internal commands already run are undone here, because this command will not be
			// recorded to undo them.
			undoOtherCmds();
			withoutEffect = true;
			return;
		}
		// The same text as the current definition changes nothing.
		if (!isBlank(newDef) && _oldDef instanceof FormatLogicals
				&& newDef.trim().equals(((FormatLogicals) _oldDef).getFormatedText().trim()))
		{
			undoOtherCmds();
			withoutEffect = true;
			return;
		}
		super.firstdo();
	}

	@Override
	protected void refresh()
	{
		// The tables of the given type are notified in addition to the usual refresh.
		if (_dataType >= 0 && _mng != null)
			_mng.fireLogicalModified(_dataType);
		super.refresh();
	}

	@Override
	public CmdVarDefine clone()
	{
		// The clone gets the same logical, old definition, text, key and flags, but none of the
		// state left by firstdo.
		CmdVarDefine clone = new CmdVarDefine(_doc, _log, _oldDef, (_nVal == null) ? null : _nVal.toString(), _key);
		clone._emptyAllowed = _emptyAllowed;
		clone._dataType = _dataType;
		return clone;
	}

	@Override
	public String getXMLID()
	{
		return "Cvt.Cmd.CmdVarDefine";
	}
}
