package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;

/**
 * Commande de modification de la valeur d'une propriété d'une variable logique.
 * <p>
 * C'est le modificateur générique : la valeur donnée est affectée telle quelle à la propriété (sans compilation).
 * La commande est sans effet si la valeur est égale à la valeur courante. Les utilisateurs des FormatLogicals que
 * contiennent l'ancienne et la nouvelle valeur sont mis à jour.
 *
 * @param <T> le type de la valeur.
 */
public class CmdLogChgDataProperty<T> extends CmdLogChgPropertyEX
{
	/**
	 * Constructeur sans données (lecture XML, modes d'utilisation) : la logique, la clef et la valeur sont données
	 * ensuite.
	 *
	 * @param doc le document.
	 */
	public CmdLogChgDataProperty(Document doc)
	{
		super(doc);
	}

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param log la logique à modifier.
	 * @param key la clef de la propriété.
	 * @param newVal la nouvelle valeur (null efface la propriété).
	 */
	public CmdLogChgDataProperty(Document doc, Logical log, String key, T newVal)
	{
		super(doc, log, key, newVal);
	}

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param log la logique à modifier.
	 * @param key la clef de la propriété.
	 * @param newVal la nouvelle valeur (null efface la propriété).
	 * @param updateData true pour prévenir les logiques utilisatrices de <code>log</code> (updateData) après
	 *            chaque changement.
	 */
	public CmdLogChgDataProperty(Document doc, Logical log, String key, T newVal, boolean updateData)
	{
		super(doc, log, key, newVal);
		_updateData = updateData;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CmdLogChgDataProperty<T> clone()
	{
		// The clone carries the value, the update flag, the check mode and the FL choice. The old
		// value, FLs and sub-commands are not copied, so it must run firstdo itself. The value
		// object is shared with this command.
		CmdLogChgDataProperty<T> clone = new CmdLogChgDataProperty<T>(_doc, _log, _key, (T) _nVal, _updateData);
		clone._modeCheck = _modeCheck;
		clone._attachFL = _attachFL;
		return clone;
	}

	@Override
	public String getXMLID()
	{
		// The id is the qualified class name, and XML written with it carries this id.
		return "Cvt.Cmd.CmdLogChgDataProperty";
	}
}
