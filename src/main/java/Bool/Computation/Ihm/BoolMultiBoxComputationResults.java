/*
 * Result window for a combined case analysis that merges the tabs of each part's result box into
 * one tabbed pane. createTabPanels first finds which non-empty sub-managers the computed document
 * uses. It then builds the risk, event-tree and SIL boxes as needed and moves their tabs over.
 * Finally it adds a single shared matrix tab, a detailed-results tab and an SRS table when their
 * conditions hold. The part boxes are told not to build their own matrix, so only one matrix tab
 * appears. On closing, risk requirements are saved when a computation with risk results exists.
 */
package Bool.Computation.Ihm;

import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;
import Bool.Doc.BoolMultiManager;
import Bool.Res.ResAralia;
import Bool.SRS.TableModel.SRSResultTableModel2;

import Computation.Ihm.CAResultBox;
import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import ETree.Box.Result.EBoxComputationResults;
import ETree.Res.ResETree;

import Risk.Box.DBoxComputationResults;
import Risk.Box.DPanelResultsMatrice;
import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DRequirementsDefineUtils;

import SIL.Computation.SBoxComputationResults;

import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class BoolMultiBoxComputationResults extends BoolBoxComputationResults
{
    /**
     * Le boite de details
     */
    private CAResultTabsPanel _detailPanel;

    public BoolMultiBoxComputationResults(Window parent, Document doc, CaseAnalysisRiskMatrix ca)
    {
        super(parent, doc, ca);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(1024, 768));
    }

    @Override
    protected CaseAnalysisRisk getCA()
    {
        return (CaseAnalysisRisk) this._ca;
    }

    private Document getComputedDoc()
    {
        Document caDoc = _ca.getComputedDoc();
        assert caDoc != null;
        return caDoc;
    }

    @Override
    public JTabbedPane createTabPanels(boolean register)
    {
        _tabbedPane = new JTabbedPane();
        CaseAnalysisRisk ca = getCA();
        // With no computation yet, the pane is returned empty and nothing is registered on the
        // computed document.
        if (ca.getLastComputing() == null) return _tabbedPane;
        Document currentDoc = _doc;

        Document caDoc = getComputedDoc();
        assert caDoc != null;
        // Only this top-level call can register the window with the computed document; every part
        // box is built with register set to false.
        if (register) caDoc.registerNonModal(this);

        Set<Integer> mngUsed = getSubManagerUsed();

        // Reprise des onglets des boites de resultats de chaque partie
        List<JTabbedPane> boxs = createBoolPanels(mngUsed);
        for (int j = 0; j < boxs.size(); j++)
        {
            JTabbedPane boxTabbedPane = boxs.get(j);
            int count = boxTabbedPane.getComponentCount();
            // Components are copied into an array first because adding a component to another
            // container removes it from its current one. That would shift boxTabbedPane's indices
            // while iterating over them.
            Component[] comps = new Component[count];
            for (int i = 0; i < count; i++)
                comps[i] = boxTabbedPane.getComponentAt(i);

            for (int i = 0; i < count; i++)
            {
                Component comp = comps[i];
                // The title is looked up by component, not by i, because each move removes a tab
                // from boxTabbedPane and shifts the tabs that remain.
                _tabbedPane.addTab(boxTabbedPane.getTitleAt(boxTabbedPane.indexOfComponent(comp)), comp);
            }
        }

        if (createPanelMatrice())
        {
            // The shared matrix panel receives both the current document and the computed
            // document.
            _panelMatrice = new DPanelResultsMatrice(currentDoc, ca, this.getComputedDoc());
            _panelMatrice.doCreate();
            _tabbedPane.addTab(ResETree.getString("DLG_RESULT_MATRICES"), _panelMatrice);
        }

        if (createPanelDetailed(mngUsed))
        {
            // The detailed tab reuses the panel of the analysis's own result box: doCreate builds
            // it and copyToCtrl is called before it is added.
            CAResultBox advancedBox = ca.getResultBox(_parentWin, currentDoc);
            _detailPanel = advancedBox.createPanelResults();
            _detailPanel.doCreate();
            _detailPanel.copyToCtrl();
            _tabbedPane.addTab(ResCvt.getString("DLG_CASEANALYSIS_RESULTS_DETAILED"), _detailPanel);
        }

        // SRS
        if (withSRS())
        {
            JPanel panel = createPanelSRS();
            _tabbedPane.add(ResAralia.getString("SRS_TITLE"), panel);
        }

        return _tabbedPane;
    }

    @Override
    protected boolean createPanelMatrice()
    {
        CaseAnalysisRisk ca = getCA();
        // The matrix tab appears when the analysis holds risk results or an event-tree risk-matrix result.
        return ca.containsRiskResult() || ca.containsETreeRiskMatrixResult();
    }
    private List<JTabbedPane> createBoolPanels(Set<Integer> mngTypes)
    {
        CaseAnalysisRisk ca = getCA();

        List<JTabbedPane> panels = new ArrayList<JTabbedPane>();

        // Each part box overrides createPanelMatrice to false, so its tabs leave out the matrix
        // and only the shared matrix tab built in createTabPanels remains.
        if (ca.containsRiskResult())
        {
            DBoxComputationResults boxRisk = new DBoxComputationResults(_parentWin, _doc, ca)
            {
                @Override
                public boolean createPanelMatrice()
                {
                    return false;
                }
            };
            panels.add(boxRisk.createTabPanels(false));
        }
        if (ca.containsETreeRiskMatrixResult())
        {
            EBoxComputationResults boxEtree = new EBoxComputationResults(_parentWin, _doc, ca)
            {
                @Override
                public boolean createPanelMatrice()
                {
                    return false;
                }
            };
            panels.add(boxEtree.createTabPanels(false));
        }
        // Manager type 2 selects the SIL box, while types 1, 3 and 4 instead lead to the detailed
        // tab in createPanelDetailed.
        if (mngTypes.contains(2))
        {
            SBoxComputationResults boxSIL = new SBoxComputationResults(_parentWin, _doc, ca);
            panels.add(boxSIL.createTabPanels(false));
        }
        return panels;
    }

    /**
     * Indique si l'onglet de resultats detailles doit etre cree selon les types de managers utilises.
     */
    protected boolean createPanelDetailed(Set<Integer> mngTypes)
    {
        // For sub-manager types {2, 3}, the SIL tabs are created and this still returns true
        // because of type 3.
        return mngTypes.contains(1) || mngTypes.contains(3) || mngTypes.contains(4);
    }

    protected boolean withSRS()
    {
        // The SRS tab depends on the current document's logical manager, not the computed one,
        // having a non-zero size for 55.
        return _doc.getLogicalManager().size(55) != 0;
    }

    /**
     * Crée le panel SRS :
     */
    protected JPanel createPanelSRS()
    {
        CvtJPanel panel = new CvtJPanel();

        // The model reads from the current document's logical manager, and init is called after
        // setDataManager so it runs with that manager set.
        SRSResultTableModel2 model = new SRSResultTableModel2(_doc.getAppl());
        model.setDataManager(_doc.getLogicalManager());
        model.init();
        CvtJXTable table = new CvtJXTable(model);
        panel.add(new JScrollPane(table), new GBC(0, 0).setAnchor(GBC.CENTER).setFill(GBC.BOTH).setInsets(5));

        return panel;
    }

    private Set<Integer> getSubManagerUsed()
    {
        // Only non-empty sub-managers count, so a part that is present but empty adds no tabs, and
        // a repeated type is stored once.
        Set<Integer> mngTypes = new HashSet<Integer>();
        Document caDoc = getComputedDoc();
        // The cast requires the computed document's logical manager to be a BoolMultiManager.
        BoolMultiManager mng = (BoolMultiManager) caDoc.getLogicalManager();
        for (DataManager s : mng.getSubManagers())
        {
            if (!s.isEmptyManager()) mngTypes.add(s.getType());
        }
        return mngTypes;
    }

    /**
     * Le digitformater viens juste d'etre modifié.
     */
    @Override
    protected void updateDF()
    {
        // The detailed panel is a field of this class only, so it gets the new formatter here
        // before the base class updates its own panels.
        if (_detailPanel != null) _detailPanel.setDigitFormater(getCA().getParams().getFormater());

        super.updateDF();
    }


    @Override
    protected void onClosing()
    {
        super.onClosing();
        CaseAnalysisRisk bddca = getCA();
        // Requirements are saved only after a computation that holds risk results. An IOException
        // is logged and does not undo the closing already done by super.onClosing.
        if (bddca.getLastComputing() != null && bddca.containsRiskResult())
        {
            try
            {
                DRequirementsDefineUtils.saveAction(bddca);
            } catch (IOException e)
            {
                Loggeur.log(e);
            }
        }
    }

}
