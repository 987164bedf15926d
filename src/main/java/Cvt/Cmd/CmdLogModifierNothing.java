package Cvt.Cmd;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Modificateur qui ne modifie rien : il tient la place d'un modificateur de modèle non encore défini (ligne vide
 * d'un batch). Son exécution est sans effet.
 */
public class CmdLogModifierNothing extends DefaultCmdLogModifier
{
	/**
	 * Only stored and returned; firstdo never uses them.
	 */
	private Logical _log;
	private String _key;
	private Object _nVal;

	public CmdLogModifierNothing(Document doc)
	{
		super(doc);
	}

	@Override
	public Logical getLogical()
	{
		return _log;
	}

	@Override
	public void setLogical(Logical log)
	{
		_log = log;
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
	public void firstdo()
	{
		// Always without effect, so undo and redo have nothing to reverse.
		withoutEffect = true;
	}

	@Override
	public void undo()
	{
	}

	@Override
	public void redo()
	{
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/** Seule la classe est écrite : il n'y a ni logique ni valeur à relire. */
	@Override
	public void saveCommandToXML(IndentWriter out) throws IOException
	{
		out.append("<modifier-cmd class=\"");
		out.append(getXMLID());
		out.append("\"></modifier-cmd>");
	}

	/**
	 * Nothing to read, matching the empty tag written by saveCommandToXML.
	 */
	@Override
	public void readCommandXML(Map attMAp, XMLHelperReader helper) throws SAXParseException
	{
	}

	@Override
	public String getXMLID()
	{
		return "Cvt.Cmd.CmdLogModifierNothing";
	}

	@Override
	public CmdLogModifierNothing clone()
	{
		// The copy shares the logical and value references with this modifier.
		CmdLogModifierNothing clone = new CmdLogModifierNothing(_doc);
		clone._log = _log;
		clone._key = _key;
		clone._nVal = _nVal;
		return clone;
	}
}
