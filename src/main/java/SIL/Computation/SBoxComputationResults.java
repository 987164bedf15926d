/*
 * Builds the result window for a BDD case analysis once it has been computed. Four result tables
 * are created: SIF PFD, SIF PFH, system PFD and system PFH. Each table's model is refreshed from
 * the analysis' computed document, then filtered to the rows whose logical matches its PFD or PFH
 * mode, then has its columns sized to content. For the SIF pair and for the system pair, two
 * tables that both hold data share one tab with inner tabs, a single table with data gets its own
 * tab, and an empty pair adds no tab. The window is disposed when closed and prefers 800 by 600.
 */
package SIL.Computation;

import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.Ihm.BoolBoxComputationResults;

import Cvt.Document;
import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.table.CvtJXTable;

import SIL.Doc.WithReportProp;
import SIL.Res.ResSIL;

import Util.Swing.Table.TableColumnAdjuster;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RowFilter;

public class SBoxComputationResults extends BoolBoxComputationResults
{
    private CvtJXTablePanelResult _tablePFD;
    private CvtJXTablePanelResult _tablePFH;
    private CvtJXTablePanelResult _tableSysPFD;
    private CvtJXTablePanelResult _tableSysPFH;

    public SBoxComputationResults(Window parent, Document doc, BDDDefaultCaseAnalysis ca)
    {
        super(parent, doc, ca);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(800, 600));
    }

    @Override
    protected final boolean createPanelMatrice()
    {
        // The method is final, so no subclass can change this false answer.
        return false;
    }

    @Override
    protected BDDDefaultCaseAnalysis getCA()
    {
        // The constructor hands a BDDDefaultCaseAnalysis to the base class, and this cast narrows
        // the inherited field back to that type.
        return (BDDDefaultCaseAnalysis) _ca;
    }

    @Override
    public JTabbedPane createTabPanels(boolean register)
    {
        // A new pane is built on every call, so tabs from an earlier call are not carried over.
        _tabbedPane = new JTabbedPane();
        BDDDefaultCaseAnalysis bddca = getCA();

        // Without a last computing there is nothing to show, so an empty pane is returned and the
        // window is not registered.
        if (bddca.getLastComputing() == null)
        { // definitely not computed
            return _tabbedPane;
        }

        // result table(s)
        // should exist
        Document caDoc = bddca.getComputedDoc();
        assert (caDoc != null);
        // Registration happens only when the caller asks for it, so the tabs can be rebuilt
        // without registering the window again.
        if (register)
        {
            caDoc.registerNonModal(this);
        }

        // -- Sif PFD
        SModelTableResSIFPFD modelPFD = 
                new SModelTableResSIFPFD(_doc.getAppl(), bddca);
        // Each model is initialised before it is refreshed from the computed document, and all
        // four tables go through the same sequence: init, refresh, wrap in a panel, filter, adjust
        // columns.
        modelPFD.init();
        modelPFD.refreshDoc(caDoc);
        _tablePFD = new CvtJXTablePanelResult(modelPFD);
        // Passing true keeps the PFD rows; the PFH table below passes false to keep the rest.
        filterTable(_tablePFD, true);
        adjustColTable(_tablePFD);

        // -- Sif PFH        
        SModelTableResSIFPFH modelPFH = 
                new SModelTableResSIFPFH(_doc.getAppl(), bddca);
        modelPFH.init();
        modelPFH.refreshDoc(caDoc);
        _tablePFH = new CvtJXTablePanelResult(modelPFH);
        filterTable(_tablePFH, false);
        adjustColTable(_tablePFH);
        
        // With both tables filled, they share one SIF tab holding two inner tabs. With only one
        // filled, it gets a mode-specific SIF title. With neither filled, no SIF tab is added.
        if (_tablePFD.containsData() && _tablePFH.containsData())
        {
            JTabbedPane pane = new JTabbedPane();
            pane.add(ResSIL.getString("DLG_RESULT_COL_PFD"), _tablePFD);
	    pane.add(ResSIL.getString("DLG_RESULT_COL_PFH"), _tablePFH);

            _tabbedPane.add(ResSIL.getString("DLG_RESULT_SIF"), pane);
        }
        else if (_tablePFD.containsData())
        {
            _tabbedPane.add(ResSIL.getString("DLG_RESULT_SIF_PFD"), _tablePFD);
        }
        else if (_tablePFH.containsData())
        {
            _tabbedPane.add(ResSIL.getString("DLG_RESULT_SIF_PFH"), _tablePFH);
        }
        
        // -- System PFD
        SModelTableResSysPFD modelSysPFD = 
                new SModelTableResSysPFD(_doc.getAppl(), bddca);
        modelSysPFD.init();
        modelSysPFD.refreshDoc(caDoc);
        _tableSysPFD = new CvtJXTablePanelResult(modelSysPFD);           
        filterTable(_tableSysPFD, true);
        adjustColTable(_tableSysPFD);    
        
        // -- System PFH        
        SModelTableResSysPFH modelSysPFH = 
                new SModelTableResSysPFH(_doc.getAppl(), bddca);
        modelSysPFH.init();
        modelSysPFH.refreshDoc(caDoc);
        _tableSysPFH = new CvtJXTablePanelResult(modelSysPFH);           
        filterTable(_tableSysPFH, false);
        adjustColTable(_tableSysPFH);     
        
        // The system tables follow the same three cases as the SIF tables above, with system
        // titles.
        if (_tableSysPFD.containsData() && _tableSysPFH.containsData())
        {
            JTabbedPane pane = new JTabbedPane();
            pane.add(ResSIL.getString("DLG_RESULT_COL_PFD"), _tableSysPFD);
	    pane.add(ResSIL.getString("DLG_RESULT_COL_PFH"), _tableSysPFH);

            _tabbedPane.add(ResSIL.getString("DLG_RESULT_SYS"), pane);
        }
        else if (_tableSysPFD.containsData())
        {
                _tabbedPane.add(ResSIL.getString("DLG_RESULT_SYS_PFD"), _tableSysPFD);
	}
	else if (_tableSysPFH.containsData())
	{
            _tabbedPane.add(ResSIL.getString("DLG_RESULT_SYS_PFH"), _tableSysPFH);
	}
        
        return _tabbedPane;
    }
    
    /**
     * The row filter fetches each model row's logical, casts it to WithReportProp and keeps the
     * row only when isPFD equals pfd; for example, with pfd false, a row whose logical reports PFD
     * is hidden. The table is also made read-only.
     */
    private void filterTable(CvtJXTablePanelResult panel, final boolean pfd)
    {
        CvtJXTable table = panel.getTable();
        // keep only the rows whose logical matches the requested PFD/PFH mode
        table.setDevRowFilter(new RowFilter<SModelTableRes, Integer>()
        {
            @Override
            public boolean include(Entry<? extends SModelTableRes, ? extends Integer> entry)
            {
                SModelTableRes m = entry.getModel();
                int modelRow = entry.getIdentifier();
                WithReportProp log = (WithReportProp) m.getLogical(modelRow);
                return (pfd == log.isPFD());
            }
        });
        table.setEditable(false);
    }
    
    /**
     * Columns are fitted to their content while every column auto-resizes. The mode then switches
     * so that a later drag of a column edge only resizes the columns to its right.
     */
    private void adjustColTable(CvtJXTablePanelResult panel)
    {
        CvtJXTable table = panel.getTable();

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableColumnAdjuster tca = new TableColumnAdjuster(table);
        tca.setInitialisedAdjustment(true);
        tca.adjustColumns();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);        
    }
}
