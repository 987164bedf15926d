package Bool.Import;

import Cvt.Import.XMLDocConnectHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.DataManagerTypes;
import Cvt.Logical.Logical;

import ETree.Import.EXMLDocConnectHandler;

import Risk.Import.DXMLDocConnectHandler;

import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;
import SIL.Import.SXMLDocConnectHandler;

import TalveVel.Doc.BXMLDocConnectHandler;

import Torsalio.Import.RXMLDocConnectHandler;

import Tree.Import.TXMLDocConnectHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Second pass of the reading of a multi-model document ({@code JaGrif-MultiBool}).
 * <ul>
 * <li>a {@code <logicals-manager type="n">} section (the data of the model n) is read by the
 * reader of the module of this model, to which the whole section is passed;</li>
 * <li>the shared section is read here: the shared boolean data, the common logicals, and any other
 * logical created by the first pass (barriers of the data...);</li>
 * <li>at the end of the document, the readers of the modules that read a section make their own
 * adjustments.</li>
 * </ul>
 */
public class MultiBoolXMLDocConnectHandler extends BooleanXMLDocConnectHandler
{
	/**
	 * Name of the element of a section of a model.
	 */
	private static final String SECTION = "logicals-manager";
	/**
	 * Key put in the attributes of a logical read as created by the first pass, so endLogical puts
	 * it in its data manager.
	 */
	private static final String GENERIC_KEY = "@GenericLogical";

	private final String _version;
	private final String _baseVersion;
	/** The readers of the modules that read a section, by type of model. */
	private final Map<Integer, XMLDocConnectHandler> _readers = new LinkedHashMap<>();
	/** The reader the current section is passed to, null when the section is read here. */
	private XMLDocConnectHandler _forward = null;
	/** Depth of the elements passed to it. */
	private int _forwardDepth = 0;

	/**
	 * @param helper the reader of the first pass
	 * @param version version of the DTD of the multi-model documents to assume
	 * @param baseVersion version of the base DTD to assume
	 */
	public MultiBoolXMLDocConnectHandler(final XMLHelperReader helper, final String version, final String baseVersion)
	{
		super(helper, version, baseVersion);
		_version = version;
		_baseVersion = baseVersion;
	}

	/**
	 * @param type a type of model
	 * @return the reader of the module of this model (created the first time), null for an unknown
	 *         type
	 */
	private XMLDocConnectHandler getReader(final int type)
	{
		// One reader per type, reused by every section of that type.
		XMLDocConnectHandler reader = _readers.get(type);
		if (reader != null)
			return reader;
		switch (type)
		{
			case DataManagerTypes.TREE:
				reader = new TXMLDocConnectHandler(this, _version, _baseVersion);
				break;
			case DataManagerTypes.SIL:
				reader = new SXMLDocConnectHandler(this, _version, _baseVersion);
				break;
			case DataManagerTypes.TALVEVEL:
				reader = new BXMLDocConnectHandler(this, _version, _baseVersion);
				break;
			case DataManagerTypes.TORSALIO:
				reader = new RXMLDocConnectHandler(this, _version, _baseVersion);
				break;
			case DataManagerTypes.ETREE:
				reader = new EXMLDocConnectHandler(this, _version, _baseVersion);
				break;
			case DataManagerTypes.RISK:
				reader = new DXMLDocConnectHandler(this, _version, _baseVersion);
				break;
			default:
				return null;
		}
		// The new reader is set up as if it had already read the start of the document, so the
		// section reaches it in the same state as this reader.
		reader.setDocumentLocator(getLocator());
		reader.setDocumentProvider(getDocumentProvider());
		reader.initState(getStartingState());
		reader.endState(STATE_DOCUMENT);
		// the reader sees the section as a son of the root of the document
		reader.pushElement(getRootElement() == null ? "JaGrif-MultiBool" : getRootElement(), new HashMap());
		_readers.put(type, reader);
		return reader;
	}

	@Override
	public void startElement(final String nameSpaceURI, final String localName, final String rawName,
			final Attributes attributs) throws SAXException
	{
		// While a section is passed on, every element goes to its reader; the depth counts the
		// open elements to find the end of the section.
		if (_forward != null)
		{
			_forwardDepth++;
			_forward.startElement(nameSpaceURI, localName, rawName, attributs);
			return;
		}
		final String name = rawName == null || rawName.isEmpty() ? localName : rawName;
		// Only a section that is a direct son of the root, met while the logicals are read, is
		// passed on.
		if (SECTION.equals(name) && _elementsStack.size() == 1 && isStateRead(STATE_LOGICALS))
		{
			final String type = attributs.getValue("type");
			// A missing, unreadable or unknown type leaves the section to be read here.
			final XMLDocConnectHandler reader = type == null ? null : getReader(parseType(type));
			if (reader != null)
			{
				_forward = reader;
				// Depth 1 is the section element itself.
				_forwardDepth = 1;
				reader.startElement(nameSpaceURI, localName, rawName, attributs);
				return;
			}
		}
		super.startElement(nameSpaceURI, localName, rawName, attributs);
	}

	private static int parseType(final String type)
	{
		try
		{
			return Integer.parseInt(type.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	@Override
	public void endElement(final String nameSpaceURI, final String localName, final String rawName)
			throws SAXException
	{
		if (_forward != null)
		{
			// The reader is kept before the field is cleared, since the end of the section itself
			// must still reach it.
			final XMLDocConnectHandler reader = _forward;
			_forwardDepth--;
			if (_forwardDepth == 0)
				_forward = null;
			reader.endElement(nameSpaceURI, localName, rawName);
			return;
		}
		super.endElement(nameSpaceURI, localName, rawName);
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException
	{
		if (_forward != null)
			_forward.characters(ch, start, length);
		else
			super.characters(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException
	{
		if (_forward != null)
			_forward.ignorableWhitespace(ch, start, length);
		else
			super.ignorableWhitespace(ch, start, length);
	}

	// ---------------------------------------------------------------------------------------
	// Shared section
	// ---------------------------------------------------------------------------------------

	/**
	 * The logicals of the shared section that no reader knows (the data of a module shared by the
	 * models: barriers...) are read as any logical created by the first pass.
	 */
	@Override
	protected void startLogical(final String realName, final Map attribMap) throws SAXException
	{
		// Only a logical of a section, unknown to both lists, whose id was created by the first
		// pass, is read here; any other goes to the base reader.
		if (!BASE_LOGICAL_ELEMENTS.contains(realName) && !BOOLEAN_LOGICAL_ELEMENTS.contains(realName)
				&& SECTION.equals(getFatherName()) && isCreatedLogical(attribMap))
		{
			readLogical(attribMap);
			attribMap.put(GENERIC_KEY, Boolean.TRUE);
			return;
		}
		super.startLogical(realName, attribMap);
	}

	private boolean isCreatedLogical(final Map attribMap) throws SAXException
	{
		// A logical without an id is not one created by the first pass.
		final Long id = getLongAttribut(attribMap, "id", null);
		return id != null && _logicalsMap.get(id) != null;
	}

	@Override
	protected void endLogical(final String realName, final Map attribMap) throws SAXException
	{
		// The logical is put in its data manager only after the base reader has finished it.
		super.endLogical(realName, attribMap);
		if (Boolean.TRUE.equals(attribMap.get(GENERIC_KEY)))
		{
			final Logical log = getLogical(attribMap);
			if (log != null)
				addDataToManager(log.getDataType(), log);
		}
	}

	// ---------------------------------------------------------------------------------------
	// End of the document
	// ---------------------------------------------------------------------------------------

	/**
	 * The model is linked, then the safety functions are set free of their parent and their
	 * pictures refreshed, with the corrections of the old safety functions.
	 */
	@Override
	public void adjustModelBeforeEndDocument()
	{
		super.adjustModelBeforeEndDocument();
		// These adjustments are made only when a SIL section was read.
		if (!_readers.containsKey(DataManagerTypes.SIL))
			return;
		SXMLDocConnectHandler.endDocumentFixFFT0002131(this);
		// Iterates over a copy of the list of the logical manager.
		final List<Logical> sifs = new ArrayList<Logical>(_doc.getLogicalManager().logicals(501));
		for (final Logical log : sifs)
		{
			final SSIF sif = (SSIF) log;
			sif.setParent(null, false);
			final Object tg = _doc.getMediator().getGraph(sif);
			if (tg instanceof ToolSIF)
				((ToolSIF) tg).refreshSIFImg(sif);
		}
		SXMLDocConnectHandler.endDocumentIdenticalTo(this);
		SXMLDocConnectHandler.endDocumentFixFFT1501(this);
	}

	/** The adjustments of the document, then those of each module read. */
	@Override
	public void adjustModel(final boolean specificToModule)
	{
		// The adjustments of the document come first, then those of each module in the order the
		// readers were created; their messages are added to those of this reader.
		super.adjustModel(specificToModule);
		for (final XMLDocConnectHandler reader : _readers.values())
		{
			reader.adjustModel(true);
			getMessages().addMessages(reader.getMessages());
		}
	}

	@Override
	public void clean(final boolean onlyUnused)
	{
		// The readers of the modules are cleaned before this reader.
		for (final XMLDocConnectHandler reader : _readers.values())
			reader.clean(onlyUnused);
		super.clean(onlyUnused);
	}
}
