package Bool.Import;

import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.DataManager;
import Cvt.Logical.DataManagerTypes;
import Cvt.Logical.Logical;

import ETree.Import.EXMLDocCreateHandler;

import Risk.Import.DXMLDocCreateHandler;

import SIL.Import.SXMLDocCreateHandler;

import TalveVel.Doc.BXMLDocCreateHandler;

import Torsalio.Import.RXMLDocCreateHandler;

import Tree.Import.TXMLDocCreateHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * First pass of the reading of a multi-model document ({@code JaGrif-MultiBool}): the objects of
 * each model are created by the reader of its module.
 * <ul>
 * <li>a logical of a {@code <logicals-manager type="n">} section by the reader of the model n, a
 * logical of the shared section by the boolean reader, else by the first module that knows it;</li>
 * <li>a graphic by the reader of the model of its page (attribute "mngtype" of the page).</li>
 * </ul>
 */
public class MultiBoolXMLDocCreateHandler extends BooleanXMLDocCreateHandler
{
	/** What the reader of a module gives to the reader of the multi-model document. */
	private interface ModelReader
	{
		/**
		 * A null result means this module does not know the name; the caller then asks the next
		 * reader, so an adapter must return null rather than throw for an unknown name.
		 */
		Logical createModelLogical(String realName, Map attribMap) throws SAXParseException;

		ToolGraph createModelGraphic(String type, Map attribMap);

		CourbesStyle createModelCourbeStyle(String type);
	}

	/**
	 * Each adapter gives the outer handler the creation methods of one module's handler through
	 * ModelReader. The five below do the same for their own module.
	 */
	private static final class TreeReader extends TXMLDocCreateHandler implements ModelReader
	{
		/**
		 * Every reader shares the outer handler's document and DTD versions.
		 */
		TreeReader(final Document doc, final String version, final String baseVersion)
		{
			super(doc, version, baseVersion);
		}

		@Override
		public Logical createModelLogical(final String realName, final Map attribMap) throws SAXParseException
		{
			return createLogical(realName, attribMap);
		}

		@Override
		public ToolGraph createModelGraphic(final String type, final Map attribMap)
		{
			return createGraphic(type, attribMap);
		}

		@Override
		public CourbesStyle createModelCourbeStyle(final String type)
		{
			return createCourbeStyle(type);
		}
	}

	private static final class SILReader extends SXMLDocCreateHandler implements ModelReader
	{
		SILReader(final Document doc, final String version, final String baseVersion)
		{
			super(doc, version, baseVersion);
		}

		@Override
		public Logical createModelLogical(final String realName, final Map attribMap) throws SAXParseException
		{
			return createLogical(realName, attribMap);
		}

		@Override
		public ToolGraph createModelGraphic(final String type, final Map attribMap)
		{
			return createGraphic(type, attribMap);
		}

		@Override
		public CourbesStyle createModelCourbeStyle(final String type)
		{
			return createCourbeStyle(type);
		}
	}

	private static final class BlocReader extends BXMLDocCreateHandler implements ModelReader
	{
		BlocReader(final Document doc, final String version, final String baseVersion)
		{
			super(doc, version, baseVersion);
		}

		@Override
		public Logical createModelLogical(final String realName, final Map attribMap) throws SAXParseException
		{
			return createLogical(realName, attribMap);
		}

		@Override
		public ToolGraph createModelGraphic(final String type, final Map attribMap)
		{
			return createGraphic(type, attribMap);
		}

		@Override
		public CourbesStyle createModelCourbeStyle(final String type)
		{
			return createCourbeStyle(type);
		}
	}

	private static final class NetworkReader extends RXMLDocCreateHandler implements ModelReader
	{
		NetworkReader(final Document doc, final String version, final String baseVersion)
		{
			super(doc, version, baseVersion);
		}

		@Override
		public Logical createModelLogical(final String realName, final Map attribMap) throws SAXParseException
		{
			return createLogical(realName, attribMap);
		}

		@Override
		public ToolGraph createModelGraphic(final String type, final Map attribMap)
		{
			return createGraphic(type, attribMap);
		}

		@Override
		public CourbesStyle createModelCourbeStyle(final String type)
		{
			return createCourbeStyle(type);
		}
	}

	private static final class EventTreeReader extends EXMLDocCreateHandler implements ModelReader
	{
		EventTreeReader(final Document doc, final String version, final String baseVersion)
		{
			super(doc, version, baseVersion);
		}

		@Override
		public Logical createModelLogical(final String realName, final Map attribMap) throws SAXParseException
		{
			return createLogical(realName, attribMap);
		}

		@Override
		public ToolGraph createModelGraphic(final String type, final Map attribMap)
		{
			return createGraphic(type, attribMap);
		}

		@Override
		public CourbesStyle createModelCourbeStyle(final String type)
		{
			return createCourbeStyle(type);
		}
	}

	private static final class RiskReader extends DXMLDocCreateHandler implements ModelReader
	{
		RiskReader(final Document doc, final String version, final String baseVersion)
		{
			super(doc, version, baseVersion);
		}

		@Override
		public Logical createModelLogical(final String realName, final Map attribMap) throws SAXParseException
		{
			return createLogical(realName, attribMap);
		}

		@Override
		public ToolGraph createModelGraphic(final String type, final Map attribMap)
		{
			return createGraphic(type, attribMap);
		}

		@Override
		public CourbesStyle createModelCourbeStyle(final String type)
		{
			return createCourbeStyle(type);
		}
	}

	/** The readers of the modules, by type of model (event trees first: they hold shared data). */
	private final Map<Integer, ModelReader> _readers = new LinkedHashMap<>();

	/**
	 * @param doc the multi-model document read
	 * @param version version of the DTD of the multi-model documents to assume
	 * @param baseVersion version of the base DTD to assume
	 */
	public MultiBoolXMLDocCreateHandler(final Document doc, final String version, final String baseVersion)
	{
		super(doc, version, baseVersion);
		// _readers is filled only after the super constructor returns, so the overridden creation
		// methods must not be reached while it runs.
		createReaders(doc, version, baseVersion);
	}

	/**
	 * @param helper the previous reader of the document
	 * @param version version of the DTD of the multi-model documents to assume
	 * @param baseVersion version of the base DTD to assume
	 */
	public MultiBoolXMLDocCreateHandler(final XMLHelperReader helper, final String version, final String baseVersion)
	{
		super(helper, version, baseVersion);
		// The readers work on the document of the previous reader.
		createReaders(helper.getDoc(), version, baseVersion);
	}

	private void createReaders(final Document doc, final String version, final String baseVersion)
	{
		// The order of these puts is the order in which the fallbacks try the modules. Moving a
		// module changes which one wins for a name that several modules know.
		_readers.put(DataManagerTypes.ETREE, new EventTreeReader(doc, version, baseVersion));
		_readers.put(DataManagerTypes.TREE, new TreeReader(doc, version, baseVersion));
		_readers.put(DataManagerTypes.SIL, new SILReader(doc, version, baseVersion));
		_readers.put(DataManagerTypes.TALVEVEL, new BlocReader(doc, version, baseVersion));
		_readers.put(DataManagerTypes.TORSALIO, new NetworkReader(doc, version, baseVersion));
		_readers.put(DataManagerTypes.RISK, new RiskReader(doc, version, baseVersion));
	}

	@Override
	protected Logical createLogical(final String realName, final Map attribMap) throws SAXParseException
	{
		final DataManager mng = getCurrentManager();
		// With no current manager (the shared section) or an unknown type, no module is asked
		// first and the boolean reader gets the first try.
		final ModelReader model = mng == null ? null : _readers.get(mng.getType());
		if (model != null)
		{
			final Logical log = model.createModelLogical(realName, attribMap);
			if (log != null)
				return log;
		}
		// The boolean reader comes second, also for a name that the section's own module did not
		// know.
		final Logical log = super.createLogical(realName, attribMap);
		if (log != null)
			return log;
		for (final ModelReader reader : _readers.values())
		{
			// This module was already asked above.
			if (reader == model)
				continue;
			final Logical other = reader.createModelLogical(realName, attribMap);
			if (other != null)
				return other;
		}
		// Null when neither the boolean reader nor any module knows the name.
		return null;
	}

	@Override
	protected ToolGraph createGraphic(final String type, final Map attribMap)
	{
		final Page page = getCurPage();
		// The page's manager type picks the module. A page without one falls to the boolean reader
		// first.
		final ModelReader model = page == null ? null : _readers.get(page.getMngType());
		if (model != null)
		{
			final ToolGraph tg = model.createModelGraphic(type, attribMap);
			if (tg != null)
				return tg;
		}
		final ToolGraph tg = super.createGraphic(type, attribMap);
		if (tg != null)
			return tg;
		for (final ModelReader reader : _readers.values())
		{
			if (reader == model)
				continue;
			final ToolGraph other = reader.createModelGraphic(type, attribMap);
			if (other != null)
				return other;
		}
		return null;
	}

	@Override
	protected CourbesStyle createCourbeStyle(final String type)
	{
		// A curve style has no section or page to pick a module, so the boolean reader is tried
		// first, then the modules in map order.
		final CourbesStyle style = super.createCourbeStyle(type);
		if (style != null)
			return style;
		for (final ModelReader reader : _readers.values())
		{
			final CourbesStyle other = reader.createModelCourbeStyle(type);
			if (other != null)
				return other;
		}
		return null;
	}
}
