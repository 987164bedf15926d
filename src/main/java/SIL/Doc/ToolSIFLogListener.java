package SIL.Doc;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;
import Cvt.Logical.Event.LogListenerAdapter;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the drawings of the SIF ({@link ToolSIF}) up to date with their architecture: when a
 * variable of a SIF (or a failure mode of one of its components) is added, removed or modified,
 * the drawing of its SIF is rebuilt. A change of the structure of the SIF rebuilds them all.
 */
public class ToolSIFLogListener extends LogListenerAdapter {

    public ToolSIFLogListener() {
    }

    @Override
    public void added(LogEvent... evts) {
        refresh(evts);
    }

    @Override
    public void removed(LogEvent... evts) {
        refresh(evts);
    }

    @Override
    public void modified(LogEvent... evts) {
        refresh(evts);
    }

    @Override
    public void structureChange(int type) {
        // Only the types of the SIF variables trigger a rebuild; failure modes and systems do not.
        if ((type == 501) || (type == 500) || (type == 502) || (type == 503) || (type == 504)) {
            // Only documents already met in an event are rebuilt. Before any event the set is
            // empty and nothing happens.
            for (Document doc : _docs) {
                refreshAll(doc);
            }
        }
    }

    /** The documents met in the events, so a change of structure can reach their SIF. */
    private final Set<Document> _docs = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Document, Boolean>());

    private void refresh(LogEvent... evts) {
        // A set, so a SIF touched by several events is rebuilt once, in the order it was first
        // met.
        Set<SSIF> sifs = new LinkedHashSet<>();
        for (LogEvent evt : evts) {
            Logical log = evt.getLogical();
            if (log == null) {
                continue;
            }
            if (log.getDoc() != null) {
                _docs.add(log.getDoc());
            }
            // Tested before LogSILBDDVariable, since a component can belong to several SIF and all
            // of them are rebuilt.
            if (log instanceof SLogComponent) {
                sifs.addAll(((SLogComponent) log).getParentSIFs());
            } else if (log instanceof LogSILBDDVariable) {
                SSIF sif = ((LogSILBDDVariable) log).getSif();
                if (sif != null) {
                    sifs.add(sif);
                }
            } else if (log instanceof SLogFailureMode) {
                // A failure mode reaches the SIF through every component that holds it.
                java.util.Collection<SLogComponent> comps = log.getParentUsers(SLogComponent.class, "Logicals");
                if (comps != null) {
                    for (SLogComponent comp : comps) {
                        sifs.addAll(comp.getParentSIFs());
                    }
                }
            }
        }
        for (SSIF sif : sifs) {
            refresh(sif);
        }
    }

    private static void refresh(SSIF sif) {
        Document doc = sif.getDoc();
        // A SIF out of a document, or with no mediator, has no drawing to rebuild.
        if ((doc == null) || (doc.getMediator() == null)) {
            return;
        }
        ToolGraph tg = doc.getMediator().getGraph(sif);
        if (tg instanceof ToolSIF) {
            ToolSIF toolSif = (ToolSIF) tg;
            // A drawing that is not in a document is not rebuilt.
            if (toolSif.getParentDoc() != null) {
                toolSif.refreshSIFImg(sif);
            }
        }
    }

    private static void refreshAll(Document doc) {
        if (doc.getLogicalManager() == null) {
            return;
        }
        for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(501); it.hasNext();) {
            refresh((SSIF) it.next());
        }
    }
}
