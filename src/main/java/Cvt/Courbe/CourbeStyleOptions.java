package Cvt.Courbe;

import Cvt.Option.OptionsTools;

import Util.IO.IndentWriter;

import java.io.IOException;

/**
 * Options de style d'une courbe d'un graphique (couleur, points, épaisseur, affichage...) : voir
 * CourbesStyle.defineCourbeOptions. Elles sont rangées dans le style sous l'identifiant de la
 * courbe, qu'elles gardent pour leur sauvegarde.
 */
public class CourbeStyleOptions extends OptionsTools
{
	/** Nom de l'élément XML des options d'une courbe. */
	public static final String XML_ELEMENT = "courbestyle";

	/** Identifiant de la courbe. */
	private long _courbeID;

	/**
	 * @param data la courbe dont ce sont les options
	 */
	public CourbeStyleOptions(CourbeData data)
	{
		// A null curve gets the identifier -1.
		this(data == null ? -1L : data.getID());
	}

	/**
	 * @param courbeID l'identifiant de la courbe dont ce sont les options (lecture d'un document)
	 */
	public CourbeStyleOptions(long courbeID)
	{
		super();
		_courbeID = courbeID;
	}

	public long getCourbeID()
	{
		return _courbeID;
	}

	public void setCourbeID(long id)
	{
		_courbeID = id;
	}

	/**
	 * Copie les options (valeurs clonées) et l'identifiant de la courbe.
	 */
	@Override
	public CourbeStyleOptions clone()
	{
		// If the base clone already keeps this class, it is returned. Otherwise a new object is
		// built with the same curve identifier, and the options are copied into it.
		OptionsTools clone = super.clone();
		if (clone instanceof CourbeStyleOptions)
			return (CourbeStyleOptions) clone;
		CourbeStyleOptions copy = new CourbeStyleOptions(_courbeID);
		copy.defineProperties(this);
		return copy;
	}

	/**
	 * Écrit les options dans un élément &lt;courbestyle id="..."&gt;.
	 */
	@Override
	public void writeExternalXML(IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(XML_ELEMENT);
		// The id attribute is what lets the options be stored again under their curve when read
		// back.
		out.write(" id=\"");
		out.write(String.valueOf(_courbeID));
		out.write("\">\n");
		out.addIndent(1);
		super.writeExternalXML(out);
		out.addIndent(-1);
		out.write("\n</");
		out.write(XML_ELEMENT);
		out.write(">");
	}
}
