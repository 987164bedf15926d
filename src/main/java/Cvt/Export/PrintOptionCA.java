package Cvt.Export;

import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.Map;

/**
 * Un cas d'analyse dont les résultats sont imprimés dans le rapport, avec le titre de sa section.
 * Sauvegardé par le chemin du cas dans la banque (élément &lt;print-ca path="..." title="..."/&gt;).
 */
public class PrintOptionCA implements Cloneable
{
	public static final String XML_ELEMENT = "print-ca";

	private CaseAnalysis _ca;
	private String _caXMLPath = null;
	private String _title;

	public PrintOptionCA(CaseAnalysis ca, String title)
	{
		_ca = ca;
		_title = title;
	}

	/** @return le cas ; celui lu dans le document est cherché dans la banque donnée par resolve */
	public CaseAnalysis getCA()
	{
		return _ca;
	}

	public void setCA(CaseAnalysis ca)
	{
		_ca = ca;
		// Setting a case drops any path read from the document, so the case itself is written on
		// save.
		_caXMLPath = null;
	}

	/** @return le titre de la section, le nom du cas sans titre donné */
	public String getTitle()
	{
		// An empty title counts as no title. Without a title and without a case, the result is "".
		if (_title == null || _title.isEmpty())
			return _ca == null ? "" : _ca.getDisplayedName();
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	/** Retrouve le cas lu dans le document, par son chemin dans la banque. */
	public void resolve(ResultBank bank)
	{
		if (_caXMLPath != null && bank != null)
		{
			CaseAnalysis ca = bank.fromXMLPath(_caXMLPath);
			// If the path is not found, the case stays null and the path is kept. It is written
			// back on save, so the choice survives.
			if (ca != null)
			{
				_ca = ca;
				_caXMLPath = null;
			}
		}
	}

	@Override
	public PrintOptionCA clone()
	{
		PrintOptionCA clone = new PrintOptionCA(_ca, _title);
		// The pending path is copied too, so a case not yet resolved stays saveable in the copy.
		clone._caXMLPath = _caXMLPath;
		return clone;
	}

	public void writeExternalXML(IndentWriter out, ResultBank bank) throws IOException
	{
		String path = _caXMLPath;
		if (_ca != null && bank == null)
		{
			// The bank of the case is found from its parents.
			Computation.Bank.BankNode parent = _ca.getParent();
			// The walk goes up until a ResultBank is found. With none, bank stays null and only a
			// pending path can be written.
			while (parent != null && !(parent instanceof ResultBank))
				parent = parent.getParent();
			// The loop stops only on null or a ResultBank, so the cast holds.
			bank = (ResultBank) parent;
		}
		if (_ca != null && bank != null)
			path = bank.toXMLPath(_ca);
		// With neither a case in a bank nor a pending path, no element is written.
		if (path == null)
			return;
		out.write("<");
		out.write(XML_ELEMENT);
		out.write(" path=\"");
		out.write(XMLEscape.toXML(path));
		out.write("\"");
		// A null title is left out. It reads back as null and getTitle falls back to the case
		// name.
		if (_title != null)
		{
			out.write(" title=\"");
			out.write(XMLEscape.toXML(_title));
			out.write("\"");
		}
		out.write("/>");
	}

	/** @return le cas décrit par les attributs d'un élément &lt;print-ca&gt;, à résoudre ensuite */
	public static PrintOptionCA readExternalXML(Map attribMap)
	{
		Object title = attribMap.get("title");
		PrintOptionCA opt = new PrintOptionCA(null, title == null ? null : title.toString());
		Object path = attribMap.get("path");
		opt._caXMLPath = path == null ? null : path.toString();
		return opt;
	}

	@Override
	public String toString()
	{
		return getTitle();
	}
}
