package Cvt.Logical;

import Cvt.Import.XMLHelperReader;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Lien entre deux noeuds logiques ({@link LogNode}) : une source et une destination. Le lien est
 * connu des deux noeuds tant qu'il est attaché ({@link #attach()}), ce qui permet de naviguer
 * d'un noeud à ses voisins. La propriété "bidirect" indique un lien parcouru dans les deux sens.
 * <p>
 * Il s'écrit avec les index de création de ses extrémités : {@code src=".." dst=".."}.
 */
public abstract class LogLink extends Logical {

    static final long serialVersionUID = 1L;

    /** Propriété : le lien se parcourt dans les deux sens */
    public static final String PROP_BIDIRECT = "bidirect";

    /** Noeud source */
    private LogNode _src;
    /** Noeud destination */
    private LogNode _dest;

    protected LogLink() {
        super();
        // A new link is one-way until this property is set.
        setProperty(PROP_BIDIRECT, new CvtBool(false));
    }

    /** Copie les propriétés et les extrémités (sans attacher la copie aux noeuds) */
    @Override
    public void copy(Logical src) {
        super.copy(src);
        // The copy shares the same end nodes, but it is not in their link lists until attach() is
        // called.
        if (src instanceof LogLink) {
            _src = ((LogLink) src)._src;
            _dest = ((LogLink) src)._dest;
        }
    }

    public LogNode getSrc() {
        return _src;
    }

    public LogNode getDest() {
        return _dest;
    }

    /** Synonyme de {@link #getSrc()} */
    public LogNode getSource() {
        return getSrc();
    }

    /** Synonyme de {@link #getDest()} */
    public LogNode getDestination() {
        return getDest();
    }

    /**
     * Change les extrémités du lien. Le lien doit être détaché des anciennes extrémités avant
     * l'appel et rattaché ensuite ({@link #detach()}, {@link #attach()}).
     */
    public void setConnect(LogNode src, LogNode dst) {
        _src = src;
        _dest = dst;
    }

    /** @return true si le lien se parcourt dans les deux sens */
    public boolean isBiDirectional() {
        Object bidirect = getProperty(PROP_BIDIRECT);
        // Any value other than a CvtBool, including null, counts as one-way.
        return bidirect instanceof CvtBool && ((CvtBool) bidirect).Bool();
    }

    /** Ajoute le lien aux liens de ses deux extrémités (une seule fois) */
    public void attach() {
        if (_src != null && _src.indexOfLink(this) < 0)
            _src.addLink(this);
        // For a link from a node to itself, the node lists it only once.
        if (_dest != null && _dest != _src && _dest.indexOfLink(this) < 0)
            _dest.addLink(this);
    }

    /** Retire le lien des liens de ses deux extrémités */
    public void detach() {
        // Each end is handled on its own, so a null end does not stop removal from the other.
        if (_src != null && _src.indexOfLink(this) >= 0)
            _src.removeLink(this);
        if (_dest != null && _dest.indexOfLink(this) >= 0)
            _dest.removeLink(this);
    }

    /** @return true si le lien est attaché à ses deux extrémités */
    public boolean isAttached() {
        return _src != null && _dest != null && _src.indexOfLink(this) >= 0 && _dest.indexOfLink(this) >= 0;
    }

    // ----------------------------------------------------------------------------------
    // XML
    // ----------------------------------------------------------------------------------

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // An end without a creation index is left out, so the link is written unconnected at that
        // end.
        if (_src != null && _src.getProperty(PROP_CREATE) != null) {
            out.write(" src=\"");
            out.write(_src.getProperty(PROP_CREATE).toString());
            out.write("\"");
        }
        if (_dest != null && _dest.getProperty(PROP_CREATE) != null) {
            out.write(" dst=\"");
            out.write(_dest.getProperty(PROP_CREATE).toString());
            out.write("\"");
        }
        if (isBiDirectional())
            out.write(" bidirect=\"true\"");
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<link");
        writeAttributXML(out);
        out.write("/>");
    }

    /**
     * Lit les attributs puis retrouve les extrémités parmi les Logicals lus (par leur index de
     * création) et attache le lien. Une extrémité inconnue laisse le lien non connecté.
     */
    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        Object bidirect = attMap.get(PROP_BIDIRECT);
        // Only "true" (in any case, surrounding spaces ignored) makes the link two-way. A missing
        // attribute gives false.
        setProperty(PROP_BIDIRECT, new CvtBool(bidirect != null && "true".equalsIgnoreCase(bidirect.toString().trim())));
        LogNode src = readNode(attMap, "src", helper);
        LogNode dst = readNode(attMap, "dst", helper);
        if (src != null && dst != null) {
            // Detaching first removes the link from its previous ends before they are replaced.
            detach();
            setConnect(src, dst);
            attach();
        } else if (attMap.get("src") != null || attMap.get("dst") != null) {
            Loggeur.log(Loggeur.WARNING, "LogLink " + getProperty(PROP_NAME) + ": unknown end node");
        }
    }

    private static LogNode readNode(Map attMap, String key, XMLHelperReader helper) throws SAXParseException {
        if (attMap.get(key) == null)
            return null;
        // The end is looked up by creation index in the helper's map of read Logicals. Anything
        // that is not a LogNode gives null.
        Logical log = helper.getLogicalsMap().get(helper.getLongAttribut(attMap, key));
        return log instanceof LogNode ? (LogNode) log : null;
    }
}
