package Bool.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.IO.IndentWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * A level of acceptability of a risk (OK, ALARP, KO...): the cells of a risk matrix model
 * ({@link LogMatrixModel}) each hold one. A level is an "objective" when the risks of its cells are
 * acceptable. Data type 58.
 */
public class LogAcceptability extends Logical
{
	/** Data type of the acceptability levels. */
	public static final int DATA_TYPE = 58;
	/** XML tag. */
	public static final String ID_XML = "acceptability";
	/** Base of the automatic names. */
	public static final String BASE_NAME = "Acceptability";

	/** Property. True when the level is an objective (acceptable). */
	public static final String PROP_OBJECTIF = "Objectif";
	/** Property. Colour of the cells of the level. */
	public static final String PROP_COLOR = "Color";

	/**
	 * This default must match the colour set by the constructor, because a cell left in this
	 * colour is left out of the XML and gets it back on reading.
	 */
	private static final CvtColor DEFAULT_COLOR = new CvtColor(Color.white);

	private static final GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(DATA_TYPE);

	public static GlobalActionType getGlobalAction()
	{
		return _globalAction;
	}

	public LogAcceptability()
	{
		super();
		setProperty(PROP_OBJECTIF, new CvtBool(false));
		// Each level gets its own colour object rather than the shared DEFAULT_COLOR.
		setProperty(PROP_COLOR, new CvtColor(Color.white));
	}

	@Override
	public Logical clone()
	{
		final LogAcceptability clone = new LogAcceptability();
		// The clone starts from the constructor defaults, and copy then overwrites them with the
		// source properties.
		clone.copy(this);
		return clone;
	}

	@Override
	public int getDataType()
	{
		return DATA_TYPE;
	}

	@Override
	public String getBaseName()
	{
		return BASE_NAME;
	}

	/** @return true when the level is an objective */
	public boolean isObjectif()
	{
		return isBoolProperty(PROP_OBJECTIF);
	}

	public String getXMLKey()
	{
		return ID_XML;
	}

	@Override
	public void writeExternalXML(final IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(getXMLKey());
		writeAttributXML(out);
		// The tag is self-closing: a level is written only as attributes and has no child
		// elements.
		out.write("/>");
	}

	@Override
	public void writeAttributXML(final IndentWriter out) throws IOException
	{
		super.writeAttributXML(out);
		// The defaults given here must match the ones used in readExternalXML (false and
		// DEFAULT_COLOR), so a value left out on writing reads back the same.
		writePropertyXML(out, PROP_OBJECTIF, CvtBool.False);
		writeColorPropertyXML(out, PROP_COLOR, DEFAULT_COLOR);
	}

	@Override
	public void readExternalXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException
	{
		super.readExternalXML(attMap, helper);
		readBoolPropertyXML(attMap, helper, PROP_OBJECTIF, false);
		readColorPropertyXML(attMap, helper, PROP_COLOR, DEFAULT_COLOR);
	}
}
