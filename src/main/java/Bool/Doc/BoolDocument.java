/*
 * Adds a compute cache to the base document: initDoc installs a fresh BoolBDDCache, and both trash
 * and an option change on a cache-invalidating Aralia key dispose everything stored in it. Each
 * newly created result bank is seeded with empty "default" case analyses for the "arnica" engine
 * and, unless a subclass opts out, the "moca" engine. Other helpers read document content: the
 * built SSIF behind the current page's first ToolSIF, and the files named by logicals whose law
 * has ID 26.
 */
package Bool.Doc;

import Bool.AraliaOptions;

import Computation.Case.CaseAnalysis;
import Computation.ComputeCache;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.Graphic.GraphEvent;
import Cvt.Graphic.GraphListener;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Law.ParamFile;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;

import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BoolDocument extends Document implements ComputeCacheProvider {

    ////////////////////////////////////////////////////////////////////////
    //
    // Variables
    //
    ////////////////////////////////////////////////////////////////////////
    private ComputeCache _cache;

    @Override
    public final void setCache(ComputeCache cache) {
        _cache = cache;
    }

    @Override
    public final ComputeCache getCache() {
        return _cache;
    }

    /**
     * True for BoolMultiDoc and for any subclass of it.
     */
    public final boolean isBoolMultiAppl() {
        return this instanceof BoolMultiDoc;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Init et Trash
    //
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void initDoc() {
        super.initDoc();
        setCache(new BoolBDDCache());
        getGraphicManager().addGraphListener(new AutoShowTabsListener());
    }

    @Override
    public void trash() {
        // The null check covers a document whose cache was never installed or was set to null
        // through setCache.
        ComputeCache cache = getCache();
        if (cache != null) {
            cache.invalidComputeCache();
        }
        super.trash();
    }

    @Override
    public void defineGlobalAction(BoxGlobalAction dlg) {
        super.defineGlobalAction(dlg);
        dlg.addType(LogCst.getGlobalAction());
    }

    @Override
    public void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) {
        super.doAfterOptionChanged(oldOpt, newOpt);

        ComputeCache cache = getCache();
        if (cache != null) {
            Set<String> optionsKeys = newOpt.getKeys();
            for (String keyAndID : optionsKeys) {
                // A key must both start with "Aralia" and be reported by AraliaOptions as
                // cache-invalidating; all other keys are ignored.
                if (!keyAndID.startsWith("Aralia") || !AraliaOptions.isCacheInvalidatingOption(keyAndID)) {
                    continue;
                }

                // evaluate if a cache option has been modified
                Object oldAlbiOption = oldOpt == null ? null : oldOpt.get(keyAndID);
                Object newAlbiOption = newOpt.get(keyAndID);
                // A missing new value, or one not equal to the old value, counts as a change. When
                // oldOpt is null every present key differs. The cache is invalidated once and the
                // loop stops at the first change.
                if (newAlbiOption == null || !newAlbiOption.equals(oldAlbiOption)) {
                    // cache option changed => need cache invalidation
                    cache.invalidComputeCache();
                    return;
                }
            }
        }
    }

    public SSIF getCurrentSif() {
        Page pg = getCurrentPage();
        // Only the first ToolSIF on the page is considered: if its logical is not built, null is
        // returned without looking any further.
        for (ToolGraph toolGraph : pg) {
            if (toolGraph instanceof ToolSIF) {
                SSIF sif = (SSIF) getMediator().getLogical(toolGraph);
                return sif.isBuilded() ? sif : null;
            }
        }
        return null;
    }

    @Override
    protected void createResultBank() {
        super.createResultBank();
        initBankWithDefaultCase();
    }

    protected boolean isMocaCompatible() {
        return true;
    }

    public void initBankWithDefaultCase() {
        // Each engine gets an empty case analysis named "default"; moca is skipped when a subclass
        // overrides isMocaCompatible to return false.
        EngineManager arnicaEM = ComputeManager.getEngine("arnica");
        CaseAnalysis arnicaCA = arnicaEM.createEmptyCaseAnalysis("default");
        getResultBank().addDefautCaseAnalysis(arnicaCA, "arnica");
        if (isMocaCompatible()) {
            EngineManager mocaEM = ComputeManager.getEngine("moca");
            CaseAnalysis mocaCA = mocaEM.createEmptyCaseAnalysis("default");
            getResultBank().addDefautCaseAnalysis(mocaCA, "moca");
        }
    }

    @Override
    public Set<File> getExternalsDependancies() {
        DataManager mng = getLogicalManager();
        Set<File> files = new HashSet<>();
        Iterator<? extends Logical> logToBePreprocIt = mng.iterator();
        while (logToBePreprocIt.hasNext()) {
            Logical log = logToBePreprocIt.next();
            // Logicals without a Law, or whose law ID is not 26, are skipped. For the rest, the
            // first law parameter must be a ParamFile, and files with equal paths are kept only
            // once by the set.
            Law law = (Law) log.getProperty("Law");
            if (law == null || law.getID() != 26) {
                continue;
            }
            ParamFile param = (ParamFile) law.getParamAt(0);
            files.add(new File(param.getFilePath()));
        }
        return files;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Listener
    //
    ////////////////////////////////////////////////////////////////////////
    class AutoShowTabsListener implements GraphListener {

        @Override
        public void addGraph(GraphEvent evt) {
        }

        @Override
        public void removeGraph(GraphEvent evt) {
        }

        @Override
        public void addPage(GraphEvent evt) {
        }

        @Override
        public void removePage(GraphEvent evt) {
        }

        @Override
        public void modifyGraph(GraphEvent evt) {
        }

        @Override
        public void modifyPage(GraphEvent evt) {
        }
    }
}
