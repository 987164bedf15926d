/*
 * Shows the results of one case analysis in a non-modal window: a tab panel supplied by the
 * subclass, a red warnings label, and a bottom bar holding a date label, an options popup, a save
 * and export popup and a maximize button. The _type value, set through setType, picks which
 * closing buttons appear and whether OK, ESCAPE and window closing save the analysis into the
 * document through a CmdSaveCaseAnalysis command. copyToCtrl fills the tabs, date and warnings
 * from the analysis. copyFromCtrl writes the chosen digit format back into the analysis
 * parameters, and into the optional save destination, then saves when the result is new. File
 * saves copy stored case files, while spreadsheet exports run as commands recorded on the
 * document's undo list.
 */
package Computation.Ihm;

import Computation.Case.CaseAnalysis;
import Computation.CmdExportBankNodeToTableFile;
import Computation.CmdSaveAsCaseAnalysis;
import Computation.CmdSaveCaseAnalysis;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Box.BoxLaunchError;
import Cvt.Box.BoxNonModalDocument;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.File.FileChooserUtility;
import Util.File.FileCopyUtility;
import Util.File.FileUtility;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.DigitsFormaterPanel;
import Util.Swing.GBC;
import Util.Swing.ToolBarButtonUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Boite des resultats des calculs : 3 types : resultat existant sans sauvegarde, nouveau resultat avec bouton de
 * sauvegarde, resultat existant avec bouton "enregistrer sous".
 */
public abstract class CAResultBox extends BoxNonModalDocument {

    /**
     * The analysis whose results are shown; it feeds the title, date, warnings, chrono, saved
     * files and exports, and receives the digit format in copyFromCtrl.
     */
    protected final CaseAnalysis _ca;

    /** Date du stockage */
    private JLabel _dateLbl;

    /** Panel Resultats */
    protected CAResultTabsPanel _allTabsPanel;

    /** Label des warnings */
    protected JLabel _warningsLbl;

    /** Resultat existant avec le bouton SAVEAS */
    public static final int EXISTING_RESULT_WITH_SAVEAS = 2;
    /** Nouveau resultat avec les boutons SAVE et SAVEAS */
    public static final int NEW_RESULT_WITH_SAVE_BUTTON = 1;
    /** Resultat existant sans bouton de sauvegarde */
    public static final int EXISTING_RESULT_WITHOUTSAVE_BUTTON = 0;

    /**
     * Box des resultats.
     *
     * @param parent
     *          Composant parent
     * @param doc
     *          Document
     * @param ca
     *          CA to see
     */
    public CAResultBox(final Window parent, final Document doc, final CaseAnalysis ca) {
        super(parent, doc);
        _ca = ca;
        // Replaces the ESCAPE action so that a new result asks whether to save before closing,
        // instead of simply closing.
        this.setOnCloseAction();
    }

    @Override
    @SuppressWarnings("serial")
    protected final void doCreate() {
        // Shows the wait cursor while the box is built; startThread puts the default cursor back.
        Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);

        // The title is fixed here from the document file name and the analysis name; see
        // getBoxTitle for the exact format.
        setTitle(getBoxTitle(_doc, _ca));

        // Taille par defaut
        this.setSize(new Dimension(800, 600));

        // Panel des warnings
        this._warningsLbl = new JLabel();
        // Red text; copyToCtrl later shows or hides the label depending on whether there is any
        // warning text.
        this._warningsLbl.setForeground(Color.RED);

        // Panel des onglets
        _allTabsPanel = createPanelResults();
        // The tab panel is built first because copyToCtrl, copyFromCtrl, onClosing and the
        // digit-format action all dereference _allTabsPanel.
        _allTabsPanel.doCreate();

        // Panel principal
        JPanel main = new CvtJPanel();
        // Three rows in one column: warnings on top taking only width, the tabs in the middle
        // taking all spare space (weight 100,100), and the bottom bar last with no vertical
        // weight.
        main.add(this._warningsLbl, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHEAST).setInsets(7)
                .setWeight(100, 0));
        main.add(this._allTabsPanel, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setInsets(10).setWeight(100, 100));
        main.add(createBottomPanel(), new GBC(0, 2).setInsets(0, 0, 0, 5).setWeight(100, 0).setFill(GridBagConstraints.BOTH));

        classicInit(main);
    }

    /**
     * @return panel that contain tabs info calcul
     */
    public abstract CAResultTabsPanel createPanelResults();

    /*
     * Bottom panel
     */
    /**
     * Create bottom panel.
     *
     * @return bottom panel
     */
    protected final JPanel createBottomPanel() {
        // The popups are filled from the two overridable factory methods, so a subclass can add or
        // remove menu entries by overriding createOptionsActions or createSaveActions; each action
        // becomes one menu item, in list order.
        final JPopupMenu optMenu = new JPopupMenu();
        List<AbstractAction> optionActions = createOptionsActions();
        for (AbstractAction abstractAction : optionActions) {
            optMenu.add(abstractAction);
        }

        final JPopupMenu saveMenu = new JPopupMenu();
        List<AbstractAction> saveActions = createSaveActions();
        for (AbstractAction abstractAction : saveActions) {
            saveMenu.add(abstractAction);
        }

        final JButton optsButton = new JButton(ResIcon.getIcon("MENU_CONTEXTUEL"));
        optsButton.setBorder(BorderFactory.createEtchedBorder());
        optsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Opens the popup offset by half the icon size in both directions from the
                // button's top-left corner.
                optMenu.show(optsButton, ApplFrame.getIconSize() / 2, ApplFrame.getIconSize() / 2);
            }
        });
        ToolBarButtonUtils.configureSize(optsButton);
        final JButton saveButton = new JButton(ResIcon.getIcon("save.gif"));
        saveButton.setBorder(BorderFactory.createEtchedBorder());

        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                saveMenu.show(saveButton, ApplFrame.getIconSize() / 2, ApplFrame.getIconSize() / 2);

            }
        });
        ToolBarButtonUtils.configureSize(saveButton);

        final CvtJPanel bottom = new CvtJPanel(new GridBagLayout());

        // Starts with the current date and time in the default locale pattern; copyToCtrl replaces
        // it with the analysis' own results info.
        this._dateLbl = new JLabel(new SimpleDateFormat().format(new Date()));
        bottom.add(this._dateLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(0, 15, 0, 0));
        // x counts grid columns after the date label at column 0, so the options, save and
        // maximize buttons sit at columns 1, 2 and 3.
        int x = 1;

        bottom.add(optsButton, new GBC(x++, 0).setAnchor(GridBagConstraints.EAST));
        bottom.add(saveButton, new GBC(x++, 0).setAnchor(GridBagConstraints.EAST).setWeight(0, 0));
        bottom.add(createMaximizeButton(), new GBC(x++, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE).setWeight(0, 0)
                .setInsets(0, 0, 0, 5));
        return bottom;
    }

    /**
     * @return Returns the displayActions.
     */
    protected List<AbstractAction> createOptionsActions() {
        List<AbstractAction> displayActions = new ArrayList<AbstractAction>();

        // 1 : digit format
        AbstractAction digiFormat = new AbstractAction(ResCvt.getString("DLG_DIGITAL_FORMAT_TITLE")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The dialog edits the formatter the tabs currently use; it is pushed back only
                // when the modal dialog returns true, so cancelling leaves the tabs unchanged.
                DigitsFormaterPanel panel = new DigitsFormaterPanel();
                panel.setDigitFormater(_allTabsPanel.getDigitFormater());
                panel.setDisplayEpsilonCheckBox(true);
                BoxDialogEX box = new DefaultBoxDialogEx(CAResultBox.this, panel);
                if (!box.DoModal()) {
                    return;
                }
                _allTabsPanel.setDigitFormater(panel.getDigitFormater());
            }
        };
        displayActions.add(digiFormat);

        // 2 : display temporal information
        AbstractAction showChronoAction = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_CHRONO_DISPLAY")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                displayChrono();
            }
        };
        displayActions.add(showChronoAction);
        return displayActions;
    }

    private void displayChrono() {
        // Collects the analysis' step timings as text and shows them in a 400 by 400 modal box.
        StringBuffer sb = new StringBuffer();
        try {
            // An IOException here is ignored, so the box still opens with whatever text reached
            // the buffer, possibly none.
            this._ca.getChrono().displaySteps(sb, true);
        } catch (IOException e) {
            // nothing
        }
        BoxLaunchError box = new BoxLaunchError(this, ResCvt.getString("DLG_CASEANALYSIS_CHRONO_DISPLAY"));
        box.append(sb.toString());
        box.setPreferredSize(new Dimension(400, 400));
        box.DoModal();
    }

    /**
     * @return Returns the saveActions.
     */
    protected List<AbstractAction> createSaveActions() {
        // The first four entries copy stored files of the analysis, the next three export
        // spreadsheets in the formats "xml", "xlsx" and "csv", and the last opens the results in
        // an external editor.
        List<AbstractAction> saveActions = new ArrayList<AbstractAction>();

        // 1 : results. xml
        AbstractAction reportXMLAction = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_SAVE_RESULTS")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The type name is handed to _ca.getFile to find the file to copy, and the
                // extension to the save chooser.
                saveCaseFile("Result", "xml");
            }
        };
        saveActions.add(reportXMLAction);

        // 2 : stdout
        AbstractAction saveStdOutAction = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_RESULTBOX_STDOUT_SAVE")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                saveCaseFile("StdOut", "txt");
            }
        };
        saveActions.add(saveStdOutAction);
        // 3 : data
        AbstractAction saveData = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_RESULTBOX_DATA_SAVE")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                saveCaseFile("Data", "txt");
            }
        };
        saveActions.add(saveData);

        // 4 : inifile
        AbstractAction saveIni = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_RESULTBOX_INI_SAVE")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // The ini file is rewritten from the current options before it is copied; if
                    // writing fails, the message is shown and the copy is still attempted.
                    _ca.writeOptionsInIniFile();
                } catch (IOException e1) {
                    CvtOptionPane.showMessageDialog(CAResultBox.this, e1.getMessage());
                }
                saveCaseFile("Ini", "ini");
            }
        };
        saveActions.add(saveIni);

        // xml spreadsheet
        AbstractAction saveXMLSS = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_SAVE_XMLSS")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Runs the export once, then registers the command on the document's undo list,
                // the same pattern used for every command in this class.
                CmdExportBankNodeToTableFile cmdExport = new CmdExportBankNodeToTableFile(_doc, _ca);
                cmdExport.setTableFileFormat("xml");
                cmdExport.firstdo();
                _doc.addCommandUndo(cmdExport);
            }
        };
        saveActions.add(saveXMLSS);

        // xlsx spreadsheet
        AbstractAction saveXLX = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_SAVE_XSLX")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                CmdExportBankNodeToTableFile cmdExport = new CmdExportBankNodeToTableFile(_doc, _ca);
                cmdExport.setTableFileFormat("xlsx");
                cmdExport.firstdo();
                _doc.addCommandUndo(cmdExport);
            }
        };
        saveActions.add(saveXLX);

        // csv spreadsheet

        AbstractAction saveCSV = new AbstractAction(ResCvt.getString("DLG_CASEANALYSIS_SAVE_CSV")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                CmdExportBankNodeToTableFile cmdExport = new CmdExportBankNodeToTableFile(_doc, _ca);
                cmdExport.setTableFileFormat("csv");
                cmdExport.firstdo();
                _doc.addCommandUndo(cmdExport);
            }
        };
        saveActions.add(saveCSV);

        // open file
        AbstractAction openOtherSoftware = new AbstractAction(ResCvt.getString("OPTION_EXECUTABLE_OPEN_RESULT")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The editor to launch is read from the application options with the keys "Editor"
                // and "ResultsPT" and passed as is to the analysis.
                String editor = (String) CAResultBox.this._doc.getAppl().getApplOptions().getProperty("Editor", "ResultsPT");
                CAResultBox.this._ca.openWithOtherSoftware(editor);
            }
        };
        saveActions.add(openOtherSoftware);

        return saveActions;
    }

    /**
     * demande de sauvegarde et ouvre le fichier sauver.
     *
     * @param fileType
     * @param extension
     */
    @SuppressWarnings("static-method")
    protected void saveCaseFile(final String fileType, final String extension) {
        // A null file means the chooser was dismissed, and nothing is written.
        final File txtFile = FileChooserUtility.chooserSaveAsFile(this, extension, null);
        if (txtFile != null) {
            try {
                // The stored file is copied and the copy is then opened; if the copy throws,
                // opening is skipped and the exception message is shown instead.
                FileCopyUtility.copyFile(this._ca.getFile(fileType), txtFile);
                FileUtility.open(txtFile);
            } catch (IOException e1) {
                // affiche le message d'erreur
                CvtOptionPane.showMessageDialog(this, e1.getMessage());
            }
        }
    }

    /**
     * Restaure le curseur par defaut.
     */
    @Override
    protected void startThread() {
        // Undoes the wait cursor set at the start of doCreate before the base class starts its
        // work.
        Appl.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
        super.startThread();
    }

    /**
     * @return the Title of the box.
     */
    public static String getBoxTitle(final Document doc, final CaseAnalysis ca) {
        // For example, with a document file "a.cvt" and an analysis named "Run1", the text is the
        // localized title followed by " : a.cvt - Run1"; a null document drops the file name and
        // its dash, and a null analysis leaves the name off the end.
        StringBuffer title = new StringBuffer();
        title.append(ResCvt.getString("DLG_RESULT_TITLE"));
        title.append(" : ");
        if (doc != null) {
            title.append(doc.getFileName());
            title.append(" - ");
        }
        if (ca != null) {
            title.append(ca.getName());
        }
        return title.toString();
    }

    /**
     * @return warnings
     */
    protected abstract String getWarnings();

    /*
     * Box Type
     */

    /** Type d'utilisation de la boite (boutons SAVE et SAVEAS) */
    protected int _type = NEW_RESULT_WITH_SAVE_BUTTON;
    /** Save As button */
    protected JButton _saveAsButton;

    /**
     * permet de changer le type d'utilisation.
     *
     * @param type
     */
    public void setType(final int type) {
        // Only buttons built after this call are affected, since createButtonOK,
        // createButtonCancel and addButtons read _type when they run, while ESCAPE and window
        // closing read it each time they fire.
        this._type = type;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("serial")
    @Override
    protected JButton createButtonOK() {
        // For a new result, OK gets the save-and-close label; its action command stays "OK" and
        // this box is its listener. Other types use the inherited button.
        if (this._type == NEW_RESULT_WITH_SAVE_BUTTON) {
            JButton ok = new JButton(ResCvt.getString("DLG_CASEANALYSIS_SAVE_AND_CLOSE"));
            ok.setActionCommand("OK");
            ok.addActionListener(this);
            ok.setDefaultCapable(true); // Bouton par defaut s'il n'y a pas d'autre);
            return ok;
        }
        return super.createButtonOK();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("serial")
    @Override
    protected JButton createButtonCancel() {
        // For a new result, Cancel gets its own label and sends the action command "CANCEL" to
        // this box; unlike OK it is not made a default-capable button.
        if (this._type == NEW_RESULT_WITH_SAVE_BUTTON) {
            JButton cancel = new JButton(ResCvt.getString("DLG_CASEANALYSIS_CLOSE_WITHCHANGE"));
            cancel.setActionCommand("CANCEL");
            cancel.addActionListener(this);
            return cancel;
        }
        return super.createButtonCancel();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("serial")
    @Override
    protected void addButtons() {
        // The Save As button is built only for the two types that show it; for
        // EXISTING_RESULT_WITHOUTSAVE_BUTTON it stays null.
        if ((this._type == NEW_RESULT_WITH_SAVE_BUTTON) || (this._type == EXISTING_RESULT_WITH_SAVEAS)) {
            this._saveAsButton = new JButton(ResCvt.getString("GLOBAL_SAVE_AS"));
            this._saveAsButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Save As runs a CmdSaveAsCaseAnalysis on this analysis, with this box passed
                    // along, and then records it for undo.
                    CmdSaveAsCaseAnalysis cmsSaveAs = new CmdSaveAsCaseAnalysis(_doc, CAResultBox.this, CAResultBox.this._ca);
                    cmsSaveAs.firstdo();
                    CAResultBox.this._doc.addCommandUndo(cmsSaveAs);
                }
            });

            resizeButton(this._saveAsButton);
        }

        // New result: OK, Cancel and Save As in columns 0 to 2, plus the optional extra button in
        // column 3.
        if (this._type == NEW_RESULT_WITH_SAVE_BUTTON) {
            _buttons = new JPanel(new GridBagLayout());
            _buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            int x = 0;

            createButtons(true, true, false);
            _buttons.add(_buttonOK, new GBC(x++, 0).setAnchor(GridBagConstraints.EAST).setWeight(0, 0).setFill(GridBagConstraints.NONE).setInsets(3));

            _buttons.add(_buttonCANCEL, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setFill(GridBagConstraints.NONE).setInsets(3));

            _buttons.add(_saveAsButton, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setFill(GridBagConstraints.NONE).setInsets(3));

            JButton otherButton = createOtherButton();

            // The extra button is added only when a subclass returns one and showOtherButton has
            // not hidden it.
            if ((otherButton != null) && (_showOtherBut)) {
                _buttons.add(otherButton, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setFill(GridBagConstraints.NONE).setInsets(3));
            }

            // ajout au panel '_root'
            if (_buttons.getComponentCount() != 0) {
                _root.add(_buttons, BorderLayout.SOUTH);
            }

            // bouton par defaut pour la boite
            JRootPane trueRoot = SwingUtilities.getRootPane(_root);
            // The default button is set only when the panel already sits in a root pane and OK
            // exists, so that Enter triggers OK.
            if ((trueRoot != null) && (_buttonOK != null)) {
                trueRoot.setDefaultButton(_buttonOK);
            }
        } else if (this._type == EXISTING_RESULT_WITH_SAVEAS) {
            // Existing result with Save As: the same layout without Cancel, so Save As moves to
            // column 1 and the extra button to column 2.
            _buttons = new JPanel(new GridBagLayout());
            _buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            int x = 0;

            createButtons(true, false, false);
            _buttons.add(_buttonOK, new GBC(x++, 0).setAnchor(GridBagConstraints.EAST).setWeight(0, 0).setFill(GridBagConstraints.NONE).setInsets(3));

            _buttons.add(_saveAsButton, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setFill(GridBagConstraints.NONE).setInsets(3));

            JButton otherButton = createOtherButton();

            if ((otherButton != null) && (_showOtherBut)) {
                _buttons.add(otherButton, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setFill(GridBagConstraints.NONE).setInsets(3));
            }

            // ajout au panel '_root'
            if (_buttons.getComponentCount() != 0) {
                _root.add(_buttons, BorderLayout.SOUTH);
            }

            // bouton par defaut pour la boite
            JRootPane trueRoot = SwingUtilities.getRootPane(_root);
            if ((trueRoot != null) && (_buttonOK != null)) {
                trueRoot.setDefaultButton(_buttonOK);
            }
        } else if (this._type == EXISTING_RESULT_WITHOUTSAVE_BUTTON) {
            // No Save As button here; the inherited layout is used. A _type outside the three
            // constants adds no buttons at all.
            super.addButtons(true, false, false);
        }
    }

    @Override
    protected void resizeButton(final JButton but) {
        // Every button passed to resizeButton, including Save As, gets a fixed preferred size of
        // 180 by 26.
        but.setPreferredSize(new Dimension(180, 26));
    }

    /*
     * Bouton supplementaires
     */

    boolean _showOtherBut = true;
    /**
     * Optional second analysis that receives the digit format in copyFromCtrl and is handed to the
     * save command; null unless setSaveLocation was called.
     */
    private CaseAnalysis _dest;

    /**
     * @return null ou un bouton "autre"
     */
    protected JButton createOtherButton() {
        // By default there is no extra button; a subclass overrides this to supply one.
        return null;
    }

    /**
     * permet de ne pas afficher le bouton other.
     *
     * @param visible
     */
    public void showOtherButton(final boolean visible) {
        this._showOtherBut = visible;
    }

    // --------------------------------------------------------------------
    // Commandes Box & Menu
    // --------------------------------------------------------------------

    /**
     * Active la touche ESCAPE.
     */
    private void setOnCloseAction() {
        // ESCAPE mirrors the window close button for new results by asking before saving; for the
        // other types it runs onClosing and hides the box.
        getRootPane().getActionMap().put(ESCAPE, new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (CAResultBox.this._type == NEW_RESULT_WITH_SAVE_BUTTON) {
                    questionSaveAndClose();
                } else {
                    CAResultBox.this.onClosing();
                    CAResultBox.this.setVisible(false);
                }

            }
        });
    }

    /**
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosing(final WindowEvent e) {
        // New results go through the save question; the other types use the inherited closing
        // behaviour.
        if (this._type == NEW_RESULT_WITH_SAVE_BUTTON) {
            questionSaveAndClose();
        } else {
            super.windowClosing(e);
        }

    }

    @Override
    protected void onClosing() {
        super.onClosing();
        // The tab panel gets its own closing notice after the base class has handled its own.
        _allTabsPanel.onClosing();
    }

    @Override
    protected void copyToCtrl() {
        super.copyToCtrl();
        // After the tabs are filled, the date label shows the analysis' results info and the
        // warnings label is rebuilt.
        _allTabsPanel.copyToCtrl();
        _dateLbl.setText(_ca.printResultsInfo());
        String caWarning = _ca.getWarnings();
        StringBuffer sb = new StringBuffer();
        // Analysis warnings come first, followed by a newline, then the subclass warnings; for
        // example "W1" and "W2" give "W1\nW2", and an empty analysis warning gives just "W2".
        if (caWarning != null && !caWarning.isEmpty()) {
            sb.append(caWarning);
            sb.append("\n");
        }
        sb.append(getWarnings());
        _warningsLbl.setText(sb.toString());
        // The label is visible only when the analysis has a last computing and the combined text
        // is not empty.
        _warningsLbl.setVisible(_ca.getLastComputing() != null && !_warningsLbl.getText().isEmpty());
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        this._allTabsPanel.copyFromCtrl();
        if (this._ca != null) {
            // Each analysis receives its own clone of the formatter under the "Digits"/"Format"
            // parameter, never the panel's instance.
            this._ca.getParams().setProperty("Digits", "Format", this._allTabsPanel.getDigitFormater().clone());
        }
        if (this._dest != null) {
            this._dest.getParams().setProperty("Digits", "Format", this._allTabsPanel.getDigitFormater().clone());
        }
        // For a new result, accepting the box also saves it to the document.
        if (this._type == NEW_RESULT_WITH_SAVE_BUTTON) {
            saveToDoc();
        }
    }

    /**
     *
     * Question sur le sauvegarde.
     *
     */
    private void questionSaveAndClose() {
        // Yes saves; any other answer skips saving. The box is closed in both cases.
        int res = CvtOptionPane.showConfirmDialog(this, ResCvt.getString("DLG_MSG_CASEANALYSIS_SAVE_OR_NOT"), getTitle(), JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION) {
            saveToDoc();
        }
        onClosing();
        this.setVisible(false);
    }

    /**
     * Sauvegarde le Case Analysis
     */
    protected void saveToDoc() {
        // Both _ca and the optional _dest (null when none was set) go to the command, which is run
        // once and recorded for undo, and then the document is marked modified.
        CmdSaveCaseAnalysis save = new CmdSaveCaseAnalysis(_doc, this, this._ca, this._dest);
        save.firstdo();
        _doc.addCommandUndo(save);
        _doc.setModified(true);
    }

    /**
     * Permet de specifier un autre emplacement de sauvegarde.
     * @param dest
     */
    public void setSaveLocation(final CaseAnalysis dest) {
        // The assert only runs when assertions are enabled; without them a null clears the
        // destination, and copyFromCtrl then skips it.
        assert dest != null;
        _dest = dest;

    }

    @Override
    public String getJavaHelpID() {
        return "calculs.resultats.new";
    }
}
