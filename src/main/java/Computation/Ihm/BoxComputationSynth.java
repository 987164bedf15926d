/*
 * Shows the results of one case analysis in an abstract non-modal window; subclasses supply the
 * result tabs through createTabPanels. doCreate builds the actions, the File and Options menus and
 * the layout, and copyToCtrl later fills the intro and warning label and the date label, adds a
 * standard-error tab when that output is not blank, and refreshes the actions. startThread
 * registers the window as options listener on both the document options and the case parameters,
 * and onClosing removes it from both. Panes added through registerPaneForExport form one shared
 * list that drives spreadsheet export, copyFromCtrl and option-change forwarding.
 */
package Computation.Ihm;

import Computation.Case.CaseAnalysis;
import Computation.CmdSaveAsCaseAnalysis;

import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Action.GrifUIAction;
import Cvt.Action.GrifUIActionVisitor;
import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.BoxNonModalDocument;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Computation.Ihm.OPanelResult;
import Petro.Computation.Ihm.OutputResultsPanel;
import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocTorch;
import Petro.Doc.OLogFlow;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.BoxDialog.BoxDialogEX;
import Util.Collection.Comparator.AlphaNumComparator;
import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Exception.GrifUIException;
import Util.Export.Excel.XlsWriter;
import Util.File.FileChooserUtility;
import Util.File.FileCopyUtility;
import Util.File.FileUtility;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtOptionPane;
import Util.Swing.DigitsFormaterPanel;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;

public abstract class BoxComputationSynth extends BoxNonModalDocument implements XLSExportable, OptionsToolsListener {
    
    /**
     * Case analysis whose results are shown; while it is null, updateActions disables every action
     * except exit.
     */
    protected CaseAnalysis               _ca;
    protected JLabel                     _introLbl;
    protected JTabbedPane                _tabbedPane;
    protected GrifActionMap              _actionMap;
    protected JTree                      _treePane;
    protected JLabel                     _dateLbl;
    
    /**
     * Registration order is the order in which panes are written by export and visited by
     * copyFromCtrl and fireOptionsChanged.
     */
    protected final List<XLSExportable>  _exportablePanes = new ArrayList<XLSExportable>();

    protected static final Comparator<String> _comparator  = AlphaNumComparator.getInstance(true);
    /**
     * Orders flows by their "$Create" long property, smallest first.
     */
    protected static final Comparator         _flowComparator = new Comparator<OLogFlow>() {
        public int compare(OLogFlow o1, OLogFlow o2) {
            Long c1 = o1.getLongProperty("$Create");
            Long c2 = o2.getLongProperty("$Create");
            return c1.compareTo(c2);
        }
    };

    /**
     * Formatter read from the document options by initDF; _dfPercent is derived from it by
     * updatePercentFormat.
     */
    protected DigitsFormater             _df;
    protected DigitsFormater             _dfPercent;

    /**
     * Only stores the case analysis; all widgets are built later in doCreate.
     */
    protected BoxComputationSynth(Window parent, Document doc, CaseAnalysis ca) {
        super(parent, doc);
        setCA(ca);
    }
    

    protected void addButtons() { addButtons(true, false, false); }
    
    /**
     * Depends on _actionMap, so setActions must run first; final, so subclasses change the menus
     * only through the two addActionsTo hooks.
     */
    protected final JMenuBar createMenuBar() throws GrifUIException {
        JMenuBar bar = new JMenuBar();
        
        // File Menu
        JMenu menuFile = _actionMap.defineMenu("GLOBAL_FILE", null, null, false);
        addActionsToMenuFile(menuFile);
        bar.add(menuFile);
        
        // Options
        JMenu menuOpts = _actionMap.defineMenu("GLOBAL_OPTIONS", null, null, false);
        addActionsToMenuOpts(menuOpts);
        bar.add(menuOpts);
        
        return bar;
    }
    
    /**
     * Menu order is save-as, export, exit; the editDF action defined in setActions is placed in no
     * menu by this class, so a subclass has to add it, for example in the Options hook.
     */
    protected void addActionsToMenuFile(JMenu menuFile) throws GrifUIException {
        _actionMap.addActionTo("saveAs", menuFile);
        _actionMap.addActionTo("exportAll", menuFile);
        _actionMap.addActionTo("exit", menuFile);
    }
    
    protected void addActionsToMenuOpts(JMenu menuOpts) throws GrifUIException {
    }
    
    /**
     * Builds a new map on each call, so actions looked up from an earlier map are no longer the
     * ones in the menus.
     */
    protected void setActions() {
        
        _actionMap = new GrifActionMap();
        
        /** Enregistrer l'analyse de cas sous */
        _actionMap.addAction("saveAs", new GrifAbstractAction("DLG_CASEANALYSIS_SAVEAS_CA") {
            public void actionPerformed(ActionEvent e) {
                // The save-as runs as a command and is pushed onto the document's undo stack only
                // after firstdo has run.
                CmdSaveAsCaseAnalysis cmsSaveAs = new CmdSaveAsCaseAnalysis(_doc, BoxComputationSynth.this, getCA());
                cmsSaveAs.firstdo();
                _doc.addCommandUndo(cmsSaveAs);
             }
        });
        /** Exporter tous les resultats */
        _actionMap.addAction("exportAll", new GrifAbstractAction("DLG_CASEANALYSIS_SAVE_XSLX", null, null) {
           public void actionPerformed(ActionEvent e) {
               // isExportAllowed is checked at click time, so export can be refused even when
               // updateActions left the action enabled.
               if (!isExportAllowed())
                   return;
               ResultsExporterXLSX cmd = new ResultsExporterXLSX(BoxComputationSynth.this);
               cmd.export();
            }
        });
        /** Fermer */ 
        _actionMap.addAction("exit", new GrifAbstractAction("MENU_FILE_EXIT", null, KeyStroke.getKeyStroke("ctrl Q")) {
            public void actionPerformed(ActionEvent e) {
                // onClosing runs first so the options listeners are removed before the window is
                // hidden and disposed.
                onClosing();
                setVisible(false);
                dispose();
            }
        });

        // Digits Format pour l'edition des resultats
        _actionMap.addAction("editDF", new GrifAbstractAction("DLG_DIGITAL_FORMAT_TITLE", null, null) {
            public void actionPerformed(ActionEvent e) {
               DigitsFormaterPanel panel = new DigitsFormaterPanel();
               // The panel starts from the formatter held in the case parameters, not the document
               // options that initDF reads.
               panel.setDigitFormater(_ca.getParams().getFormater());
               panel.setDisplayEpsilonCheckBox(true);
               BoxDialogEX box = new DefaultBoxDialogEx(BoxComputationSynth.this, panel);
               // Cancelling the dialog leaves the parameters untouched; only on OK is the edited
               // formatter stored under the same Digits/Format key that optionChanged watches.
               if(!box.DoModal())
                    return;
               _ca.getParams().setProperty("Digits", "Format", panel.getDigitFormater());
            }
        });
    }

    /**
     * boite de dialogue de sauvegarde d'un fichier deja genere
     */
    protected final void saveCaseFile(String fileType, String extension) {
        // Copies a file already produced for the case, looked up by its type key, to a user-chosen
        // path and opens the copy; a cancelled chooser does nothing and an I/O failure is shown as
        // a message.
        File txtFile = FileChooserUtility.chooserSaveAsFile(this, extension, null);
        if (txtFile != null) {
            try {
                FileCopyUtility.copyFile(_ca.getFile(fileType), txtFile);
                FileUtility.open(txtFile);
            } catch (IOException e1) {
                CvtOptionPane.showMessageDialog(this, e1.getMessage());
            }
        }
    }
    
    protected void updateActions() {
        // Without a case everything is disabled, then exit is re-enabled so the window can still
        // be closed.
        if (_ca == null) {
            _actionMap.visit(new GrifUIActionVisitor() {
                public void visit(GrifUIAction action) {
                    action.setEnabled(false);
                }

            });
            _actionMap.getAction("exit").setEnabled(true);
            return;
        }

        // Export is enabled when the tab pane holds at least one tab or the tree holds child
        // components; the other actions keep their state here.
        _actionMap.getAction("exportAll").setEnabled((_tabbedPane != null && _tabbedPane.getTabCount() > 0)|| (_treePane != null && _treePane.getComponentCount() > 0));
    }
    private void setCA(CaseAnalysis ca) {
        _ca = ca;
    }
    protected CaseAnalysis getCA() {
        return _ca;
    }

   /**
    * No duplicate check: a pane registered twice is exported twice.
    */
   protected final void registerPaneForExport(XLSExportable pane) {
       _exportablePanes.add(pane);
   }

    // Methode d'exportation implementation de l'interface XLSExportable
    public void export(XlsWriter writer) throws Exception {
        // Each registered pane writes into the same writer, in registration order.
        for (XLSExportable pane : _exportablePanes)
            pane.export(writer);
    }

    public void exportTable(XlsWriter writer, CvtJXTable table) throws Exception { }

    @Override
    protected void doCreate() {
        
        // The wait cursor stays on until startThread sets the default cursor back.
        Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);
  
        setTitle(CAResultBox.getBoxTitle(_doc, _ca));
        // Actions must exist before createMenuBar below adds them to menus.
        setActions();
        
        JMenuBar menuBar = null;
        try {
            menuBar = createMenuBar();
        } catch (GrifUIException e) {
            Loggeur.log(e);
            // A menu failure is logged and the window body is not built.
            return;
        }
        _root.add(menuBar, BorderLayout.NORTH);

        _introLbl = new JLabel();
        _introLbl.setHorizontalAlignment(JLabel.CENTER);

        // With no tabs only a "no results" label is shown, and _dateLbl stays null, which
        // copyToCtrl checks before using it.
        _tabbedPane = createTabPanels(true);
        CvtJPanel panel = new CvtJPanel();
        if (_tabbedPane.getTabCount() == 0) {
            panel.add(new JLabel(ResCvt.getString("DLG_CASEANALYSIS_NORESULTS"))); 
        } else {
            
            // Grid layout: row 0 is the intro across two columns, row 1 the tabs across two
            // columns taking all spare space, row 2 the date on the left and the maximize button
            // on the right.
            panel.add(_introLbl, new GBC(0, 0, 2, 1)
            .setFill(GBC.HORIZONTAL)
            .setAnchor(GBC.CENTER)
            .setWeight(100, 0)
            .setInsets(5)
            );

            panel.add(_tabbedPane, new GBC(0, 1, 2, 1)
            .setFill(GBC.BOTH)
            .setWeight(100, 100)
            .setInsets(0, 2, 0, 2)
            );
            
            // Current date in the default locale format; copyToCtrl replaces it with the case's
            // results info.
            _dateLbl = new JLabel(new SimpleDateFormat().format(new Date()));
            panel.add(_dateLbl, new GBC(0, 2)
            .setAnchor(GBC.WEST)
            .setFill(GBC.HORIZONTAL)
            .setWeight(100, 0)
            .setInsets(10, 15, 0, 0)
            );
            
            panel.add(createMaximizeButton(), new GBC(1, 2)
            .setAnchor(GBC.EAST)
            .setFill(GBC.NONE)
            .setWeight(0, 0)
            .setInsets(10, 0, 0, 10)
            );
        }

        classicInit(panel);
    }
    
     @Override
     protected void copyToCtrl() {
         super.copyToCtrl();

         if (_dateLbl != null)
             _dateLbl.setText(_ca.printResultsInfo());

         // Builds the label HTML: warnings red, then a line break, then the intro. With warning
         // "W" and intro "I" the text is <html><center><font
         // color="red">W</font><br/>I</center></html>; with both empty the text is "" and the
         // label is hidden.
         String intro = getIntroduction();
         String warn = getWarnings();
         StringBuilder sb = new StringBuilder();

         boolean warnp = (warn != null && !warn.isEmpty());
         boolean introp = (intro != null && !intro.isEmpty());

         if (warnp || introp)
             sb.append("<html><center>");
         if (warnp) {
             sb.append("<font color=\"red\">");
             sb.append(warn);
             sb.append("</font>");
         }
         if (warnp && introp)
             sb.append("<br/>");
         if (introp)
             sb.append(intro);
         if (warnp || introp)
             sb.append("</center></html>");

         String lbl = sb.toString();
         _introLbl.setText(lbl);
         _introLbl.setVisible(!lbl.isEmpty());

         // Standard error output, shown in its own tab when not blank
         String errors = getErrors();

         // getErrors returns a non-null string, so isBlank is safe here; the tab is only added
         // when a tab pane exists.
         if (!errors.isBlank() && _tabbedPane != null) {
             CvtJTextArea txtArea = new CvtJTextArea();
             // Monospaced text keeps the columns of the error output aligned.
             txtArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
             txtArea.setMargin(new Insets(3, 3, 3, 3));
             txtArea.setEditable(false);
             txtArea.setText(errors);

             CvtJScrollPane resultScroll = new CvtJScrollPane(txtArea);
             _tabbedPane.add(ResCvt.getString("DLG_CASEANALYSIS_RESULTBOX_STDERR"), resultScroll);
         }

         // Runs after the error tab may have been added, so the export action sees that tab in its
         // tab count.
         updateActions();
    } 

    @Override
    protected void copyFromCtrl()throws DialogException {
        super.copyFromCtrl();
        // recopie des donnees des panneaux exportables qui sont des BoxDialogEXPanel
        for (int i = 0; i < _exportablePanes.size(); i++) {
            XLSExportable comp = _exportablePanes.get(i);
            if (comp instanceof BoxDialogEXPanel)
                ((BoxDialogEXPanel) comp).copyFromCtrl();
        }
    }
    
     @Override
     protected void startThread() {
         super.startThread();
         // Listeners are attached only once the window runs; they are detached in onClosing.
         addOptionsListener();
         Appl.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
     }

     @Override
     protected void onClosing() {
       super.onClosing();
       removeOptionsListener();
    }
    
    protected void addOptionsListener() {
        _doc.getDocOptions().addOptionsToolsListener(this);
        _ca.getParams().addOptionsToolsListener(this);
    }
    
    protected void removeOptionsListener() {
        _doc.getDocOptions().removeOptionsToolsListener(this);
        _ca.getParams().removeOptionsToolsListener(this);
    }
    
    @Override
    public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
        
        // Digits/Format and Display/PreferredUnitRate are checked independently, so one change can
        // trigger both updates.
        if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Digits", "Format"))
            updateDF();
        
        if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Display", "PreferredUnitRate"))
            updateFreqUnit();
    }
    
    /**
     * Base behaviour only repaints; updateFreqUnit is an empty hook for subclasses.
     */
    protected void updateDF() { this.repaint(); }
    protected void updateFreqUnit() { }

    
    /**
     * Must return a non-null pane, since doCreate calls getTabCount on it; doCreate passes true
     * for allowEmpty.
     */
    protected abstract JTabbedPane createTabPanels(boolean allowEmpty);
    public JTabbedPane getTabbedPane() { return _tabbedPane; }
    protected String getIntroduction() { return ""; }
    
    protected String getWarnings() {
        return _ca != null ? _ca.getWarnings() : "";
    }
    
    /**
     * Reads the case's "StdErr" file; an I/O error is logged and whatever text was read so far,
     * possibly empty, is returned.
     */
    protected String getErrors() {
        if (_ca == null)
            return "";
        StringBuilder errors = new StringBuilder();
        File err = null;
        try {

            err = _ca.getFile("StdErr");
            FileCopyUtility.readTextFile(err, errors);
        } catch (IOException e) {
            Loggeur.log(e);
        }

        return errors.toString();
    }
    
    /**
     * Sorts a copy, leaving the input collection unchanged. Process outputs come first, torches
     * next and piquages last, each group ordered by export name. Example: piquage P1, torch T2,
     * process output O3, torch T1 give O3, T1, T2, P1. Any other pairing trips the assert and
     * falls back to name order.
     */
    public static List<Logical> sortLogicals(Collection<Logical> col) {
        List<Logical> logs = new ArrayList<Logical>(col);
        Collections.sort(logs, new Comparator<Logical>() {
            public int compare(Logical o1, Logical o2) {
                if (o1 instanceof OLogBlocProcessOutput && o2 instanceof OLogBlocProcessOutput)
                    return _comparator.compare(o1.getExport(), o2.getExport());
                
                if (o1 instanceof OLogBlocTorch && o2 instanceof OLogBlocTorch)
                    return _comparator.compare(o1.getExport(), o2.getExport());
                
                if (o1 instanceof OLogBlocPiquage && o2 instanceof OLogBlocPiquage)
                    return _comparator.compare(o1.getExport(), o2.getExport());
                
                if (o1 instanceof OLogBlocProcessOutput)
                    return -1;
                if (o2 instanceof OLogBlocProcessOutput)
                    return 1;
                if (o1 instanceof OLogBlocPiquage)
                    return 1;
                if (o2 instanceof OLogBlocPiquage)
                    return -1;
                assert false;
                return _comparator.compare(o1.getExport(), o2.getExport());
            }
        });
        return logs;
    }
    
    /**
     * Sorts a copy of the names with the shared alphanumeric comparator.
     */
    public static List<String> sortLogicalsFromName(Collection<String> col) {
        List<String> logs = new ArrayList<String>(col);
        Collections.sort(logs, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return _comparator.compare(o1, o2);
            }
        });
        return logs;
    }
    
    protected List<OutputResultsPanel> sortOutputResults(Collection<OutputResultsPanel> col) {
        List<OutputResultsPanel> results = new ArrayList<OutputResultsPanel>(col);
        // Uses the panels' own natural ordering.
        Collections.sort(results);
        return results;
    }

    /**
     *  Initialisation du DF
     */
    protected void initDF() {
        // Reads the formatter from the document options, then rebuilds the percent formatter from
        // it.
        _df = (DigitsFormater)_doc.getDocOptions().getProperty("Digits", "Format");
        updatePercentFormat();
    }
    // DF pour les % limite a 100.1
    private void updatePercentFormat() {
        // Clones the main formatter so the percent limits below do not change _df; with no
        // formatter a default one is used.
        if (_df != null)
            _dfPercent = _df.clone();
        else
            _dfPercent = new DigitsFormater();
        // Bounds 1e-8 and 100.1 set where scientific notation begins and ends, so a value such as
        // 100 stays under the upper bound; reconstructDF applies the new limits.
        _dfPercent.setScientificBeginLimit(1.E-8);
        _dfPercent.setScientificEndLimit(100.1);
        _dfPercent.reconstructDF();
    }
    
    // Methode de notification d'un changement d'option
    public void fireOptionsChanged(OptionsToolsInterface opts) {
        // Only registered panes that are OPanelResult receive the change; other exportable panes
        // are skipped.
        for (int i = 0; i < _exportablePanes.size(); i++) {
            XLSExportable comp = _exportablePanes.get(i);
            if (comp instanceof OPanelResult)
                ((OPanelResult) comp).optionChanged(opts);
        }
    }
}
