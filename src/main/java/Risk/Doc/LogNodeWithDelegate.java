package Risk.Doc;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Node of a risk graph whose data are carried by another logical, its delegate: the state of a
 * state node, the barrier law of a barrier node. The node holds its delegate in a format-logicals
 * property ({@link #getLogDelegatePropKey()}), so several nodes, on several pages, may share one
 * delegate; the tables show the delegate in place of the node.
 */
public abstract class LogNodeWithDelegate extends LogNode implements WithLogDelegate {

    /**
     * @return the key of the format-logicals property that holds the delegate
     */
    public abstract String getLogDelegatePropKey();

    /**
     * @return the resource key of the name of the delegate type, used in the messages
     */
    protected abstract String getLogDegateDescKey();

    /**
     * @return the element name of the node in the files
     */
    public abstract String getXMLKey();

    /**
     * @return the delegate, null when the node has none (yet)
     */
    @Override
    public Logical getLogDelegate() {
        // Only the first logical of the property is the delegate; any other value, or no property,
        // means no delegate.
        Object prop = getProperty(getLogDelegatePropKey());
        if (!(prop instanceof FormatLogicals)) {
            return null;
        }
        return ((FormatLogicals) prop).getFirstLogical();
    }

    /**
     * Writes the node, then its delegate as a format-logicals resource.
     */
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // The node element holds its attributes; the delegate, when present, is nested one indent
        // level deeper.
        out.write("<" + getXMLKey());
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        // A node without a delegate is written as an element with an empty body.
        if (getProperty(getLogDelegatePropKey()) instanceof FormatLogicals) {
            writeFLRessource(out, getLogDelegatePropKey());
        }
        out.addIndent(-1);
        out.write("</" + getXMLKey() + ">");
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        Object prop = getProperty(getLogDelegatePropKey());
        // Besides the node's own formats, the delegate's format-logicals also go through the
        // compiler.
        if (prop instanceof FormatLogicals) {
            lfc.action((FormatLogicals) prop);
        }
    }

    /**
     * A node without delegate is an error: it has no data to compute with.
     */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        // The base checks always run; a missing delegate adds one error and makes the node
        // incorrect.
        boolean ok = super.isCorrect(mess, opts);
        if (getLogDelegate() == null) {
            GRIFMessageLog.addLogicalError(mess, this,
                    ResCvt.msgFormat("VERIFY_NODE_NO_DELEGATE_MF", ResCvt.getString(getLogDegateDescKey())));
            ok = false;
        }
        return ok;
    }
}
