/*
 * Shared base for Boolean computation result windows. It fills the File and Options menus from
 * named actions, registers most of those actions, and builds the mission-duration introduction. It
 * also forwards option changes to an optional matrix panel. Subclasses build the tabs in
 * createTabPanels and may set _panelMatrice there; every matrix-related action here checks that
 * field for null first. Saving the result, standard output, data and ini files goes through
 * saveCaseFile, with a case-file kind and an extension.
 */
package Bool.Computation.Ihm;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;
import Computation.CmdExportBankNodeToTableFile;
import Computation.Ihm.BoxComputationSynth;

import Cvt.Action.GrifAbstractAction;
import Cvt.ApplProperties;
import Cvt.Document;
import Cvt.Res.ResCvt;

import ETree.Box.Result.EPanelResultsMatrice;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifUIException;
import Util.Math.TimeUnit;
import Util.Swing.CvtOptionPane;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;

/**
 *  Factorise le comportement de EBoxComputationResults et DBoxComputationResults, et aussi BoolMultiBoxComputationResults.
 */
public abstract class BoolBoxComputationResults extends BoxComputationSynth
{
    /**
     * Panel de la matrice, <code>null</code> s'il n'est pas cree.
     */
    protected EPanelResultsMatrice _panelMatrice;
    public final static String OPTION_RESULTS = "Results";

    protected BoolBoxComputationResults(Window parent, Document doc, CaseAnalysis ca)
    {
        super(parent, doc, ca);
    }

    /**
     * Ajout de le option pour la synthese
     */
    public static void createOptionsResult(OptionsToolsInterface options)
    {
        // Pas d'options pour le moment
    }

    @Override
    protected String getIntroduction()
    {
        // Without a case analysis there is no mission duration to report, so the introduction is
        // empty.
        if (_ca == null) return "";

        CAParams opts = _ca.getParams();
        // The Times option is read as text, and TimeUnit extracts its maximum time without a unit,
        // with 0.0 passed as the second argument. The unit comes separately from TimesUnit, and
        // only its description is shown.
        String optTimesProba = opts.getProperty("Aralia", "Times").toString();
        double maxTimeInUnit = TimeUnit.getMaximumTimeWithoutUnit(optTimesProba, 0.0);
        TimeUnit unitForProba = TimeUnit.getUnit(opts.getProperty("Aralia", "TimesUnit").toString());
        return ResCvt.msgFormat("DLG_RESULT_MISSION_DURATION_MF", maxTimeInUnit, unitForProba.getDesc());
    }

    @Override
    protected void addActionsToMenuFile(JMenu menuFile) throws GrifUIException
    {
        // save
        _actionMap.addActionTo("res.xml", menuFile);

        // Exports
        _actionMap.addActionTo("res.xmlss", menuFile);

        _actionMap.addActionTo("out.txt", menuFile);
        _actionMap.addActionTo("data.txt", menuFile);
        _actionMap.addActionTo("init.ini", menuFile);

        // exit
        _actionMap.addActionTo("exit", menuFile);
    }

    @Override
    protected void addActionsToMenuOpts(JMenu menuOpts) throws GrifUIException
    {
        super.addActionsToMenuOpts(menuOpts);

        _actionMap.addActionTo("editDF", menuOpts);

        // Style de la matrice
        _actionMap.addActionTo("editStyleMat", menuOpts);
    }

    @Override
    protected void setActions()
    {
        super.setActions();

        _actionMap.addAction("res.xml", new GrifAbstractAction("DLG_CASEANALYSIS_SAVE_RESULTS") {
            public void actionPerformed(ActionEvent e)
            {
                saveCaseFile("Result", "xml");
            }
        });

        _actionMap.addAction("out.txt", new GrifAbstractAction("DLG_CASEANALYSIS_RESULTBOX_STDOUT_SAVE") {
            public void actionPerformed(ActionEvent e)
            {
                saveCaseFile("StdOut", "txt");
            }
        });

        _actionMap.addAction("data.txt", new GrifAbstractAction("DLG_CASEANALYSIS_RESULTBOX_DATA_SAVE") {
            public void actionPerformed(ActionEvent e)
            {
                saveCaseFile("Data", "txt");
            }
        });

        _actionMap.addAction("init.ini", new GrifAbstractAction("DLG_CASEANALYSIS_RESULTBOX_INI_SAVE") {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The ini file is first rewritten from the current parameters: writeProfile
                    // copies them into an ApplProperties, which is stored to the case's Ini file.
                    File iniFile = _ca.getFile("Ini");

                    // Ecriture des parametres dans le fichier ini
                    ApplProperties props = new ApplProperties();

                    _ca.getParams().writeProfile(props);

                    PrintWriter writer = new PrintWriter(iniFile);
                    props.store(writer, "Albizia Ini File from GRIF"); //$NON-NLS-1$
                    writer.close();
                } catch (IOException e1)
                {
                    // After the error dialog, execution falls through, so saveCaseFile still runs
                    // even when writing the ini failed.
                    CvtOptionPane.showMessageDialog(BoolBoxComputationResults.this, e1.getMessage());
                }

                saveCaseFile("Ini", "ini");
            }
        });

        _actionMap.addAction("res.xmlss", new GrifAbstractAction("DLG_CASEANALYSIS_SAVE_XMLSS") {
            public void actionPerformed(ActionEvent e)
            {
                // Export to a table file is delegated to a command object, which firstdo runs.
                CmdExportBankNodeToTableFile cmdExport = new CmdExportBankNodeToTableFile(_doc, _ca);
                cmdExport.firstdo();
            }
        });

        // Modif des proprietes de la matrice
        _actionMap.addAction("editStyleMat", new GrifAbstractAction("DLG_RESULT_MATRICES_EDIT_STYLE", null, null) {
            public void actionPerformed(ActionEvent e)
            {
                OptionsToolsInterface opts = _ca.getParams();
                // The style is applied only when a matrix panel exists and editMatStyle returns
                // true; only then are the options reported as changed.
                if ((_panelMatrice != null) && _panelMatrice.editMatStyle(opts)) fireOptionsChanged(opts);
            }
        });
    }

    @Override
    public void fireOptionsChanged(OptionsToolsInterface opts)
    {
        // Only the matrix panel is notified here; with no matrix panel the change has no effect in
        // this class.
        if (_panelMatrice != null) _panelMatrice.optionChanged(opts);
    }

    @Override
    public abstract JTabbedPane createTabPanels(boolean register);

    /**
     * By default a matrix tab is wanted. The part boxes built by the multi-result window override
     * this to false, so the matrix is shown only once.
     */
    protected boolean createPanelMatrice()
    {
        return true;
    }
}
