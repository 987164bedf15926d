package Bool.Import;

import Bool.Doc.BoolLogSysComponent;
import Bool.Doc.LogAcceptability;
import Bool.Doc.LogCCF;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.SRS.LogSRS;

import ETree.Doc.ELogBarrierLaw;

import Cvt.Document;
import Cvt.Import.XMLDocCreateHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * First pass of the reading of a document of a boolean module: besides the common logicals, it
 * creates the data shared by the boolean modules: common cause failures ({@code <ccf>}), system
 * components ({@code <syscomp>}), consequences ({@code <consequence>}), risk matrix models
 * ({@code <matrix>}), acceptability levels ({@code <acceptability>}) and safety requirement
 * specifications ({@code <srs>}). The readers of the modules extend it with their own elements.
 */
public class BooleanXMLDocCreateHandler extends XMLDocCreateHandler
{
	/**
	 * @param doc the document read
	 * @param version version of the DTD of the module to assume
	 * @param baseVersion version of the base DTD to assume
	 */
	public BooleanXMLDocCreateHandler(final Document doc, final String version, final String baseVersion)
	{
		super(doc, version, baseVersion);
	}

	/**
	 * Reader that goes on with the reading of another one (same document, same objects read).
	 * @param helper the previous reader
	 * @param version version of the DTD of the module to assume
	 * @param baseVersion version of the base DTD to assume
	 */
	public BooleanXMLDocCreateHandler(final XMLHelperReader helper, final String version, final String baseVersion)
	{
		super(helper, version, baseVersion);
	}

	/**
	 * @param realName the name of an element
	 * @return the empty shared boolean logical of this element, null when it is not one
	 */
	public static Logical createBooleanLogical(final String realName)
	{
		// realName must not be null: a switch on a null String throws NullPointerException.
		switch (realName)
		{
			// Keep these cases the same as BOOLEAN_LOGICAL_ELEMENTS of
			// BooleanXMLDocConnectHandler, which reads in the second pass what is created here.
			case LogCCF.ID_XML:
				return new LogCCF();
			case BoolLogSysComponent.ID_XML:
				return new BoolLogSysComponent();
			case LogConsequence.ID_XML:
				return new LogConsequence();
			case LogMatrixModel.ID_XML:
				return new LogMatrixModel();
			case LogAcceptability.ID_XML:
				return new LogAcceptability();
			case LogSRS.ID_XML:
				return new LogSRS();
			case ELogBarrierLaw.ID_XML:
				return new ELogBarrierLaw();
			// Null lets createLogical pass the element to the base reader.
			default:
				return null;
		}
	}

	@Override
	protected Logical createLogical(final String realName, final Map attribMap) throws SAXParseException
	{
		// The shared boolean logicals are tried first, so an element known to both readers is
		// created as a boolean one.
		final Logical log = createBooleanLogical(realName);
		if (log != null)
			return log;
		return super.createLogical(realName, attribMap);
	}
}
