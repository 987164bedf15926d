package Bool.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Res.ResAralia;
import Bool.WithBooleanReference;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogSet;
import Cvt.Logical.LogSetUtils;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A component of a system: it gathers failure modes (events, blocks...) or other components (the
 * "Logicals" set). The products (cut sets) can be given by components: the component then fails
 * when one of its elements fails. A component holds elements or components, not both levels
 * nested deeper: a component that uses components cannot be used by another one. Data type 52.
 */
public class BoolLogSysComponent extends Logical implements LogSet, DagVariable
{
	/** Data type of the system components. */
	public static final int DATA_TYPE = 52;
	/** XML tag. */
	public static final String ID_XML = "syscomp";
	/** Base of the automatic names. */
	public static final String BASE_NAME = "Comp";

	public BoolLogSysComponent()
	{
		super();
		// An empty set from the start means getFLProperty(PROP_LOGICALS) has a value for
		// compilFormat and the XML writer.
		setProperty(PROP_LOGICALS, new FormatLogicals(""));
	}

	@Override
	public Logical clone()
	{
		final BoolLogSysComponent clone = new BoolLogSysComponent();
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

	@Override
	public String getVariableName()
	{
		return AlbiziaEngineManager.quote(getExport());
	}

	/**
	 * @return the elements (failure modes or components) that the component gathers
	 */
	public Set<Logical> getLogicalUsed()
	{
		// Each call builds a new set, so changing it does not change the component. The set keeps
		// the order of getLogChildren and holds each element once.
		return new LinkedHashSet<>(getLogChildren());
	}

	/**
	 * Tells whether an element may be gathered by this component: not the component itself, not
	 * an element that holds a boolean reference, and only a component that gathers no component
	 * (and not this one).
	 *
	 * @param child the element
	 * @param sb receives the reason of a refusal
	 * @return true when allowed
	 */
	public boolean allowChildren(final Logical child, final StringBuilder sb)
	{
		if (child == this)
		{
			sb.append(ResAralia.msgFormat("VERIFY_COMP_ITSELF_MF", getUserUnderstandableName()));
			return false;
		}
		// Only an element whose boolean reference is actually set is refused. One whose reference
		// is null may be gathered.
		if (child instanceof WithBooleanReference && ((WithBooleanReference) child).getBooleanReference() != null)
		{
			sb.append(ResAralia.msgFormat("VERIFY_COMP_WITH_REFERENCE_MF", child.getUserUnderstandableName()));
			return false;
		}
		if (child instanceof BoolLogSysComponent)
		{
			// Components nest one level only. A component that uses any component is refused, and
			// so is one that uses this component, which would make a cycle. Example: B uses event
			// E; C may gather B. If B used component A, C could not gather B.
			for (Logical used : ((BoolLogSysComponent) child).getLogicalUsed())
			{
				if (used instanceof BoolLogSysComponent || used == this)
				{
					sb.append(ResAralia.msgFormat("VERIFY_COMP_NESTED_MF", child.getUserUnderstandableName()));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The children of a component in the DAG are its elements.
	 */
	@Override
	public void flagDAGChildren(final long flag, final boolean incr, final OptionsToolsInterface opts)
	{
		// The elements are visited only when changeFlag reports a change. An element reached
		// through several components is not walked again.
		if (!changeFlag(flag, incr))
			return;
		for (Logical used : getLogicalUsed())
		{
			if (used instanceof DagVariable)
				((DagVariable) used).flagDAGChildren(flag, incr, opts);
		}
	}

	@Override
	public void compilFormat(final FormatLogsCompiler lfc)
	{
		super.compilFormat(lfc);
		lfc.action(getFLProperty(PROP_LOGICALS));
	}

	@Override
	public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts)
	{
		boolean result = super.isCorrect(mess, opts);
		// LogSetUtils.isCorrect is called before result is read. So its messages are produced even
		// when the super check already failed.
		result = LogSetUtils.isCorrect(mess, opts, this, PROP_LOGICALS) && result;
		for (Logical used : getLogicalUsed())
		{
			// Each element gets its own builder. Every refused element is reported as a separate
			// error.
			final StringBuilder sb = new StringBuilder();
			if (!allowChildren(used, sb))
			{
				Cvt.Logging.GRIFMessageLog.addLogicalError(mess, this, sb.toString());
				result = false;
			}
		}
		return result;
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
		out.write(">");
		// The gathered elements are written as the content of the element, between the opening and
		// closing tags.
		LogSetUtils.writeContentXML(out, this, PROP_LOGICALS);
		out.write("</");
		out.write(getXMLKey());
		out.write(">\n");
	}
}
