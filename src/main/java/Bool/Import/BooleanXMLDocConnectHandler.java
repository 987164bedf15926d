package Bool.Import;

import Bool.Doc.BoolLogSysComponent;
import Bool.Doc.Factor;
import Bool.Doc.LogAcceptability;
import Bool.Doc.LogCCF;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.SRS.LogSRS;

import ETree.Doc.ELogBarrierLaw;

import Cvt.Import.XMLDocConnectHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Second pass of the reading of a document of a boolean module: the shared boolean logicals
 * created by {@link BooleanXMLDocCreateHandler} are read (with the factors of the common cause
 * failures, {@code <factor level=".."><lf .../></factor>}) and put in their data manager. The
 * readers of the modules extend it with their own elements.
 */
public class BooleanXMLDocConnectHandler extends XMLDocConnectHandler
{
	/** The elements of the shared boolean logicals. */
	public static final Set<String> BOOLEAN_LOGICAL_ELEMENTS = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(LogCCF.ID_XML, BoolLogSysComponent.ID_XML, LogConsequence.ID_XML, LogMatrixModel.ID_XML,
					LogAcceptability.ID_XML, LogSRS.ID_XML, ELogBarrierLaw.ID_XML)));

	/**
	 * @param helper the reader of the first pass
	 * @param version version of the DTD of the module to assume
	 * @param baseVersion version of the base DTD to assume
	 */
	public BooleanXMLDocConnectHandler(final XMLHelperReader helper, final String version, final String baseVersion)
	{
		super(helper, version, baseVersion);
	}

	@Override
	protected void startLogical(final String realName, final Map attribMap) throws SAXException
	{
		// The shared boolean logicals are read here; any other logical goes to the base reader.
		if (BOOLEAN_LOGICAL_ELEMENTS.contains(realName))
			readLogical(attribMap);
		else
			super.startLogical(realName, attribMap);
	}

	@Override
	protected void endLogical(final String realName, final Map attribMap) throws SAXException
	{
		// A factor is handled here alone and does not go to the base reader.
		if (Factor.ID_XML.equals(realName))
		{
			endFactor(attribMap);
			return;
		}
		super.endLogical(realName, attribMap);
		// A shared boolean logical is put in its data manager only once its element is read to the
		// end.
		if (BOOLEAN_LOGICAL_ELEMENTS.contains(realName))
		{
			final Logical log = getLogical(attribMap);
			if (log != null)
				addDataToManager(log.getDataType(), log);
		}
	}

	/** A factor of a common cause failure: its expression is read by its {@code <lf>} son. */
	private void endFactor(final Map attribMap) throws SAXException
	{
		// A factor outside a common cause failure is ignored.
		final Object father = getFatherAttribut(LOG_KEY);
		if (!(father instanceof LogCCF))
			return;
		final LogCCF ccf = (LogCCF) father;
		// Without a level attribute the factor takes the next level: after two factors it gets 3.
		final int level = getLongAttribut(attribMap, "level", Long.valueOf(ccf.getFactors().size() + 1L)).intValue();
		final Object result = getSonsAttribut(RESULT_KEY);
		// A factor without an expression gets an empty one rather than being dropped.
		final FormatLogicals fl = result instanceof FormatLogicals ? (FormatLogicals) result : new FormatLogicals("");
		// The expression gets the CCF as parent before the factor is added to it.
		fl.setParent(ccf);
		ccf.getFactors().add(new Factor(level, fl));
	}
}
