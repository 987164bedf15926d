package Cvt;

import Cvt.Courbe.CourbeControleur;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolDynaField;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolPage;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComment;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.LogPage;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Médiateur entre les graphiques et les Logicals d'un document : il associe à chaque graphique
 * son Logical (au plus un) et à chaque Logical son graphique. Chaque module a son médiateur, qui
 * sait en plus créer le Logical d'un nouveau graphique ({@link #createLogical(ToolGraph)}).
 * <p>
 * {@link #addLogical(ToolGraph, Logical)} associe et ajoute le Logical au gestionnaire des
 * Logicals; {@link #addConnect(ToolGraph, Logical)} associe seulement (donnée déjà présente
 * dans le gestionnaire, comme une donnée posée sur une page).
 */
public class Mediator {

    protected Document _doc;
    protected GraphManager _graphManager;
    protected DataManager _logicalManager;

    /** Logical de chaque graphique */
    protected final Map<ToolGraph, Logical> _graphToLog = new IdentityHashMap<>();
    /** graphique de chaque Logical */
    protected final Map<Logical, ToolGraph> _logToGraph = new IdentityHashMap<>();

    public Mediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
        _doc = doc;
        _graphManager = graphManager;
        _logicalManager = logicalManager;
    }

    /**
     * Same as the other constructor, with the arguments in the other order.
     */
    public Mediator(Document doc, DataManager logicalManager, GraphManager graphManager) {
        this(doc, graphManager, logicalManager);
    }

    public final Document getDoc() {
        return _doc;
    }

    public final GraphManager getGraphManager() {
        return _graphManager;
    }

    public final DataManager getLogicalManager() {
        return _logicalManager;
    }

    /** @return le Logical associé au graphique, ou null */
    public Logical getLogical(ToolGraph tg) {
        if (tg == null)
            return null;
        return _graphToLog.get(tg);
    }

    /** @return le graphique associé au Logical, ou null */
    public ToolGraph getGraph(Logical log) {
        if (log == null)
            return null;
        return _logToGraph.get(log);
    }

    /** @return les graphiques qui ont un Logical */
    public List<ToolGraph> getGraphs() {
        return new ArrayList<>(_graphToLog.keySet());
    }

    /**
     * Associe un graphique et un Logical, puis ajoute le Logical au gestionnaire des Logicals s'il
     * n'y est pas (les écouteurs du gestionnaire, dont le gestionnaire graphique, trouvent alors
     * le graphique du Logical).
     */
    public void addLogical(ToolGraph tg, Logical log) {
        if (tg == null || log == null)
            return;
        // Associating first lets the manager's listeners find the graphic when the Logical is
        // added.
        addConnect(tg, log);
        // A Logical already in the manager is not added twice.
        if (_logicalManager != null && !_logicalManager.containsData(log))
            _logicalManager.addLogical(log);
    }

    /**
     * Retire l'association d'un graphique et retire son Logical du gestionnaire des Logicals
     * @return le Logical qui était associé, ou null
     */
    public Logical removeLogical(ToolGraph tg) {
        // Also returns null for a null or unassociated graphic.
        Logical log = _graphToLog.get(tg);
        if (log == null)
            return null;
        removeConnect(tg, log);
        if (_logicalManager != null && _logicalManager.containsData(log))
            _logicalManager.removeLogical(log);
        return log;
    }

    /** Associe un graphique et un Logical sans toucher au gestionnaire des Logicals */
    public void addConnect(ToolGraph tg, Logical log) {
        if (tg == null || log == null)
            return;
        // Re-pairing drops the stale reverse entry. After tg→A, addConnect(tg, B) removes A→tg,
        // and the same happens for a Logical moved to another graphic. A reverse entry is removed
        // only if it still points back here.
        Logical oldLog = _graphToLog.put(tg, log);
        if (oldLog != null && oldLog != log && _logToGraph.get(oldLog) == tg)
            _logToGraph.remove(oldLog);
        ToolGraph oldTg = _logToGraph.put(log, tg);
        if (oldTg != null && oldTg != tg && _graphToLog.get(oldTg) == log)
            _graphToLog.remove(oldTg);
    }

    /** Retire l'association d'un graphique et d'un Logical */
    public void removeConnect(ToolGraph tg, Logical log) {
        // Only entries that still pair tg and log are removed, so a mismatched pair leaves other
        // associations intact.
        if (tg != null && _graphToLog.get(tg) == log)
            _graphToLog.remove(tg);
        if (log != null && _logToGraph.get(log) == tg)
            _logToGraph.remove(log);
    }

    /**
     * Crée le Logical d'un nouveau graphique. Le médiateur de base connaît les graphiques
     * communs (commentaire, champ dynamique, pied de page, courbe); les médiateurs des modules
     * ajoutent les leurs.
     * @return un nouveau Logical, pas encore rattaché au document, ou null si le graphique n'a pas
     *         de Logical
     */
    public Logical createLogical(ToolGraph tg) {
        if (tg instanceof ToolDynaField)
            return new LogDynaField();
        if (tg instanceof ToolComment)
            return new LogComment();
        if (tg instanceof ToolPage)
            return new LogPage();
        if (tg instanceof ToolCourbe)
            return new CourbeControleur();
        return null;
    }

    /**
     * Écrit les associations : {@code <mediator>} contenant un
     * {@code <med grf=".." log=".."/>} par graphique (index de création du graphique et du
     * Logical).
     */
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<mediator>\n");
        out.addIndent(1);
        List<Map.Entry<ToolGraph, Logical>> entries = new ArrayList<>(_graphToLog.entrySet());
        // Identity map order depends on identity hashes. Sorting by the graphic's creation index
        // gives the same output for the same document.
        entries.sort((a, b) -> Long.compare(a.getKey().getCreateIdx(), b.getKey().getCreateIdx()));
        for (Map.Entry<ToolGraph, Logical> entry : entries) {
            Object create = entry.getValue().getProperty(Logical.PROP_CREATE);
            // A Logical without a creation index cannot be referenced, so its association is not
            // written.
            if (create == null) {
                Loggeur.log(Loggeur.WARNING, "Mediator: logical without creation index " + entry.getValue());
                continue;
            }
            out.write("<med grf=\"");
            out.write(String.valueOf(entry.getKey().getCreateIdx()));
            out.write("\" log=\"");
            out.write(create.toString());
            out.write("\"/>\n");
        }
        out.addIndent(-1);
        out.write("</mediator>");
    }

    /** Fermeture du document */
    public void trash() {
        _graphToLog.clear();
        _logToGraph.clear();
        // After trash, the getters return null.
        _doc = null;
        _graphManager = null;
        _logicalManager = null;
    }

    /** Écrit les associations pour la mise au point */
    public void dump(IndentWriter wr) throws IOException {
        wr.write("Mediator: ");
        wr.write(String.valueOf(_graphToLog.size()));
        wr.write(" associations\n");
        // Entries are written unsorted, in map order.
        for (Map.Entry<ToolGraph, Logical> entry : _graphToLog.entrySet()) {
            wr.write(entry.getKey().getClass().getSimpleName());
            wr.write("#");
            wr.write(String.valueOf(entry.getKey().getCreateIdx()));
            wr.write(" -> ");
            wr.write(entry.getValue().dump());
            wr.write("\n");
        }
    }
}
