package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.Associable;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Modification de la valeur associée par une logique à un {@link Associable} (un attribut, une zone ...).
 * <p>
 * Les valeurs associées sont rangées dans une {@link AssocValues} sous la propriété <code>_key</code> de la logique.
 * La commande remplace cette propriété par une copie dans laquelle la valeur associée à <code>_att</code> est
 * remplacée (ou retirée si la nouvelle valeur est nulle). La nouvelle valeur est d'abord vérifiée et compilée par
 * {@link #compileNewValue()} ; un refus met la commande en échec.
 */
public abstract class CmdLogChgAssocVal extends DefaultCmdLogModifier implements CmdFailable
{
	/** La logique qui porte les valeurs associées. */
	protected Logical _log;
	/** La clef de la propriété qui contient les valeurs associées. */
	protected String _key;
	/** L'associable dont la valeur change. */
	protected Logical _att;
	/** La nouvelle valeur, telle que donnée à la commande (null retire la valeur). */
	protected Object _nVal;
	/** La valeur rangée dans la propriété : une copie de _nVal, compilée. */
	protected Object _value;
	/** Le gestionnaire logique. */
	protected DataManager _mng;
	/** Commandes lancées lors de la vérification de la valeur (création de données manquantes). */
	protected CmdArray _cmds;

	private AssocValues _oldValues;
	private AssocValues _newValues;
	private Collection<FormatLogicals> _oldFLs;
	private Collection<FormatLogicals> _newFLs;
	private boolean _isFailed = false;

	/**
	 * Constructeur sans données (lecture XML).
	 *
	 * @param doc le document.
	 */
	public CmdLogChgAssocVal(Document doc)
	{
		this(doc, null, null, null, null);
	}

	/**
	 * Constructeur.
	 *
	 * @param doc le document.
	 * @param log la logique qui porte les valeurs associées.
	 * @param key la clef de la propriété qui contient les valeurs associées.
	 * @param att l'associable (un {@link Associable}).
	 * @param value la nouvelle valeur, ou null pour retirer la valeur.
	 */
	public CmdLogChgAssocVal(Document doc, Logical log, String key, Logical att, Object value)
	{
		super(doc);
		assert att == null || att instanceof Associable;
		_log = log;
		_key = key;
		_att = att;
		_nVal = value;
		_mng = (doc == null) ? null : doc.getLogicalManager();
		_cmds = new CmdArray(doc);
	}

	/**
	 * Vérifie et compile <code>_value</code> (non nulle) dans le contexte de <code>_log</code>. Les données créées
	 * pendant la vérification sont ajoutées à <code>_cmds</code>.
	 *
	 * @return false si la valeur est refusée (le message a été affiché).
	 */
	protected abstract boolean compileNewValue();

	@Override
	public abstract CmdLogChgAssocVal clone();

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
		if (_mng == null && log != null && log.getDoc() != null)
			_mng = log.getDoc().getLogicalManager();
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

	protected Component getComponent()
	{
		return Appl.getAppl().getCurrentWindowFocusOwner();
	}

	// ------------------------------------------------------------------------------------------

	@Override
	public void firstdo()
	{
		_isFailed = false;
		// A property of any other type here throws ClassCastException. Null means the logical has
		// no associated values yet.
		_oldValues = (AssocValues) _log.getProperty(_key);
		AssocValue oldAssoc = (_oldValues == null) ? null : _oldValues.get((Associable) _att);
		Object oldValue = (oldAssoc == null) ? null : oldAssoc.getProperty("value");
		// The current value equals the new one (both null included), so nothing is compiled or
		// replaced.
		if (CvtProperties.equals(oldValue, _nVal))
		{
			withoutEffect = true;
			return;
		}

		// A FormatLogicals is cloned so that compiling works on a copy, leaving the caller's _nVal
		// as given.
		_value = (_nVal instanceof FormatLogicals) ? ((FormatLogicals) _nVal).clone() : _nVal;
		// A null value only removes the association and skips compilation.
		if (_value != null && !compileNewValue())
		{
			// Data created while checking the refused value is taken back.
			_cmds.undo();
			_isFailed = true;
			withoutEffect = true;
			return;
		}

		// The new set of values: a copy of the old one without the value of _att.
		_newValues = new AssocValues();
		if (_oldValues != null)
		{
			// The old set is copied, never changed, so undo can put _oldValues back as it was. The
			// entry for _att is looked up in the copy itself, so the identity test below skips
			// exactly that entry.
			AssocValues copy = _oldValues.clone();
			AssocValue copyOfOld = copy.get((Associable) _att);
			Collection<AssocValue> values = copy.getAttValues();
			if (values != null)
			{
				for (AssocValue value : values)
				{
					if (value != copyOfOld)
						_newValues.add(value);
				}
			}
		}
		if (_value != null)
		{
			AssocValue newAssoc = new AssocValue();
			newAssoc.setProperty("attribut", FormatLogicals.createUnAttachedFormatLogicals(_att, _log));
			newAssoc.setProperty("value", _value);
			_newValues.add(newAssoc);
		}

		// FormatLogicals of both sets are gathered once here. Redo and undo then only move users
		// between them, without compiling again.
		_oldFLs = new ArrayList<FormatLogicals>();
		if (_oldValues != null)
			_oldValues.compilFormat(new RecupFL(_oldFLs));
		_newFLs = new ArrayList<FormatLogicals>();
		_newValues.compilFormat(new RecupFL(_newFLs));
		for (FormatLogicals fl : _newFLs)
		{
			fl.setParent(_log);
		}
		myRedo();
	}

	private void myRedo()
	{
		LogEvent evt = new LogEventOneProp(_log, _key, _oldValues, _newValues);
		// willBeModified comes before any change and modified after it. Old users are removed
		// before the property changes, and new users are added after.
		_mng.willBeModified(evt);
		FormatLogicals.delUsers(_oldFLs);
		_log.setProperty(_key, _newValues);
		FormatLogicals.addUsers(_newFLs);
		_mng.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo()
	{
		// Created data is redone before the values that may refer to it.
		_cmds.redo();
		myRedo();
	}

	@Override
	public void undo()
	{
		LogEvent evt = new LogEventOneProp(_log, _key, _newValues, _oldValues);
		_mng.willBeModified(evt);
		FormatLogicals.delUsers(_newFLs);
		_log.setProperty(_key, _oldValues);
		FormatLogicals.addUsers(_oldFLs);
		_mng.modified(evt);
		// Created data is undone only after the old values are back, the reverse of redo.
		_cmds.undo();
		_doc.setModified(true);
		refresh();
	}

	// ------------------------------------------------------------------------------------------
	// XML : the associable is written with the logical.

	@Override
	protected void writeAttributs(IndentWriter out) throws IOException
	{
		super.writeAttributs(out);
		out.append("att=\"");
		// The associable is written by its creation property. readCommandXML reads it back as a
		// long through the logicals map.
		out.append(_att.getProperty(Logical.PROP_CREATE).toString());
		out.append("\" ");
	}

	@Override
	public void readCommandXML(Map attMAp, XMLHelperReader helper) throws SAXParseException
	{
		super.readCommandXML(attMAp, helper);
		Logical att = helper.getLogicalsMap().get(helper.getLongAttribut(attMAp, "att"));
		// An unknown id gives null, which is not an Associable, so it is a parse error too.
		if (!(att instanceof Associable))
			throw new SAXParseException("Bad associable", helper.getLocator());
		_att = att;
	}
}
