/*
 * Shows the results of several case analyses side by side in a non-modal box, with one tab per
 * kind of result built by the subclass in createTabPanels. doCreate builds the window in a set
 * order: setActions fills the action map, then createMenuBar reads it, then come the optional
 * introduction, the tabs (or a no-results label), and a maximize button. The compared case
 * analyses are copied by document into a LinkedHashMap, so the documents keep the caller's order.
 * Exporting walks the panes registered with registerPaneForExport, in order, through one
 * XlsWriter.
 */
package Computation.Ihm;

import Computation.Case.CaseAnalysis;

import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.Box.BoxNonModalDocument;
import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Exception.GrifUIException;
import Util.Export.Excel.XlsWriter;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * Box comparing the results of several case analyses, possibly of several documents: one tab per
 * kind of result, built by the subclass (createTabPanels). The tabs registered with
 * registerPaneForExport are exported together to an Excel workbook.
 */
public abstract class BoxComputationCompared extends BoxNonModalDocument implements XLSExportable
{
    /** The compared case analyses, by document, in the order given. */
    protected final Map<Document, List<CaseAnalysis>> _caseAnalysis = new LinkedHashMap<Document, List<CaseAnalysis>>();

    protected JTabbedPane _tabbedPane;
    protected GrifActionMap _actionMap;

    protected final List<XLSExportable> _exportablePanes = new ArrayList<XLSExportable>();

    protected BoxComputationCompared(Window parent, Document doc,
            Map<Document, ? extends List<? extends CaseAnalysis>> caseAnalysis)
    {
        super(parent, doc);
        if (caseAnalysis != null)
        {
            // Each list is copied, so later changes to the caller's lists don't reach the box; a
            // null map leaves the box with nothing to compare.
            for (Map.Entry<Document, ? extends List<? extends CaseAnalysis>> entry : caseAnalysis.entrySet())
                _caseAnalysis.put(entry.getKey(), new ArrayList<CaseAnalysis>(entry.getValue()));
        }
    }

    /** @return the compared case analyses, by document */
    public Map<Document, List<CaseAnalysis>> getCaseAnalysis()
    {
        // Only the map is read-only; the lists it holds are the box's own and can still be changed
        // through it.
        return Collections.unmodifiableMap(_caseAnalysis);
    }

    /** @return every compared case analysis, document after document */
    public List<CaseAnalysis> getAllCaseAnalysis()
    {
        List<CaseAnalysis> all = new ArrayList<CaseAnalysis>();
        for (List<CaseAnalysis> cas : _caseAnalysis.values())
            all.addAll(cas);
        return all;
    }

    /**
     * Name of a compared case analysis in the tables: its name, after the name of its document
     * when several documents are compared.
     */
    public String getCaseName(Document doc, CaseAnalysis ca)
    {
        // The document name is added only when more than one document is compared. For example,
        // with two documents, case "Base" of "a.x" shows as "a.x - Base"; with one document it
        // shows as "Base".
        if (_caseAnalysis.size() > 1 && doc != null)
            return doc.getFileName() + " - " + ca.getDisplayedName();
        return ca.getDisplayedName();
    }

    /** Builds the tabs of the compared results. */
    protected abstract JTabbedPane createTabPanels();

    /** Text shown above the tabs; none by default. */
    protected String getIntroduction()
    {
        return "";
    }

    @Override
    protected void addButtons()
    {
        addButtons(true, false, false);
    }

    protected void setActions()
    {
        // A new map is made on each call; createMenuBar and the export disabling in doCreate read
        // it, so this must run before them.
        _actionMap = new GrifActionMap();
        _actionMap.addAction("exportAll", new GrifAbstractAction("DLG_CASEANALYSIS_SAVE_XSLX", null, null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                new ResultsExporterXLSX(BoxComputationCompared.this).export();
            }
        });
        _actionMap.addAction("exit", new GrifAbstractAction("MENU_FILE_EXIT", null, KeyStroke.getKeyStroke("ctrl Q"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // onClosing runs first, so that closing through the menu does the same closing
                // work before the box is hidden and disposed.
                onClosing();
                setVisible(false);
                dispose();
            }
        });
    }

    protected JMenuBar createMenuBar() throws GrifUIException
    {
        JMenuBar bar = new JMenuBar();
        JMenu menuFile = _actionMap.defineMenu("GLOBAL_FILE", null, null, false);
        _actionMap.addActionTo("exportAll", menuFile);
        _actionMap.addActionTo("exit", menuFile);
        bar.add(menuFile);
        return bar;
    }

    /**
     * Panes are exported in the order they are registered.
     */
    protected final void registerPaneForExport(XLSExportable pane)
    {
        _exportablePanes.add(pane);
    }

    @Override
    public void export(XlsWriter writer) throws Exception
    {
        // The same writer goes through every pane in turn, so all registered panes end up in one
        // output; with no pane registered, nothing is written.
        for (XLSExportable pane : _exportablePanes)
            pane.export(writer);
    }

    @Override
    public void exportTable(XlsWriter writer, CvtJXTable table) throws Exception
    {
        // Every registered pane is handed the same table and the same writer.
        for (XLSExportable pane : _exportablePanes)
            pane.exportTable(writer, table);
    }

    public JTabbedPane getTabbedPane()
    {
        return _tabbedPane;
    }

    @Override
    protected void doCreate()
    {
        // The wait cursor is put back in the finally block, even when building the box throws.
        Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);
        try
        {
            setTitle(ResCvt.getString("DLG_COMPARE_RESULTS_TITLE"));
            setActions();
            try
            {
                _root.add(createMenuBar(), BorderLayout.NORTH);
            }
            catch (GrifUIException e)
            {
                // A failed menu is only logged; the box is still built, without a menu bar.
                Loggeur.log(e);
            }

            CvtJPanel panel = new CvtJPanel();
            int y = 0;
            String intro = getIntroduction();
            if (intro != null && !intro.isEmpty())
            {
                JLabel introLbl = new JLabel(intro);
                introLbl.setHorizontalAlignment(JLabel.CENTER);
                panel.add(introLbl, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
            }
            _tabbedPane = createTabPanels();
            // With no tab at all, the no-results label takes the place of the tabs, and the export
            // action is disabled because there would be nothing to write.
            if (_tabbedPane == null || _tabbedPane.getTabCount() == 0)
            {
                panel.add(new JLabel(ResCvt.getString("DLG_CASEANALYSIS_NORESULTS")), new GBC(0, y++).setInsets(10).setWeight(0, 0).setFill(GBC.NONE));
                _actionMap.getAction("exportAll").setEnabled(false);
            }
            else
            {
                // The tabs take all the extra space of the panel, while the introduction above
                // them grows only in width.
                panel.add(_tabbedPane, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 100).setInsets(0, 2, 0, 2));
            }
            panel.add(createMaximizeButton(), new GBC(0, y++).setAnchor(GBC.EAST).setFill(GBC.NONE)
                    .setInsets(10, 0, 0, 10).setWeight(0, 0));
            classicInit(panel);
        }
        finally
        {
            Appl.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
        }
    }
}
