/*
 * Modal dialog that edits the general MOCA options kept in an OptionsTools instance under the
 * "Moca" group, plus a free-text type string. DoModal builds the window on first use, copyToCtrl
 * loads the options into the controls, and the dialog blocks until it is closed. Pressing OK runs
 * copyFromCtrl, which parses and checks the numeric fields and only then writes every option back.
 * A validation failure shows an error, focuses the offending field and keeps the dialog open.
 * _options and type must be assigned before DoModal, since copyToCtrl reads from them.
 */
package Moca;

import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialog;
import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Interface de saisie des parametres de saisie generaux
 * de l'application MOCA.
 */
public class Moca10BoxData extends BoxDialog {

    /** Titre */
    protected JTextField _title;
    /** Francais */
    protected JRadioButton _french;
    /** Anglais */
    protected JRadioButton _english;
    /** Network Print */
    protected JCheckBox _net;
    /** Sortie de donnees */
    protected JCheckBox _tab;
    /** Delais */
    protected JCheckBox _delais;
    /** Duree */
    protected JTextField _duree;
    /** Nb. d'historiques */
    protected JTextField _nbrStorie;
    /** Nb. de sorties */
    protected JTextField _nbrOutput;
    /** Premiere graine */
    protected JTextField _firstSeed;
    /** Temps Limite */
    protected JTextField _limitTime;
    /** Type */
    protected JTextField _type;
    /** Cache l'instance des Options */
    public OptionsTools _options;
    public String stats;
    /** Type saisi */
    public String type;

    /**
     * Constructeur.
     *
     * @param frame Ascendant
     */
    public Moca10BoxData (JFrame frame) {
        super(frame);
    }

    /**
     * Constructeur.
     *
     * @param frame Ascendant
     * @param create Flag
     */
    public Moca10BoxData (JFrame frame, boolean create) {
        super(frame, create);
    }

    /**
     * Methode de gestion evenementielle.
     *
     * @param event Evenement
     * @see java.awt.event.ActionEvent
     */
    public void actionPerformed (ActionEvent event) {
        assert (event != null);
        String cmd = event.getActionCommand();
        // When the command matches "OK", the fields are validated and stored before BoxDialog
        // handles the event; other commands go straight to BoxDialog.
        if (cmd == "OK") {
            try {
                copyFromCtrl();
            } catch (DialogException exc) {
                CvtOptionPane.showMessageDialog(
                    this,
                    exc.getMessage(),
                    ResCvt.getString("GLOBAL_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
                // Returning here skips super.actionPerformed, so the dialog stays open with focus
                // on the field named in the exception.
                exc.getSrc().requestFocus();
                return;
            }
        }
        super.actionPerformed(event);
    }

    /**
     * Mode modal
     *
     * @return Booleen
     */
    public boolean DoModal () {
        // _response is reset on every call, so a value left from an earlier showing cannot leak
        // into this one; the value returned is whatever it holds once the modal dialog closes.
        _response = false;
        if (!_isCreate) {
            // The window is built only once; later calls reuse the same controls and just reload
            // them.
            create();
        }
        copyToCtrl();
        // With the dialog modal, setVisible blocks until the dialog is hidden, so the return below
        // runs after the user has closed it.
        setModal(true);
        setVisible(true);
        return _response;
    }

    /**
     * Creation de la fenetre.
     *
     * @return Booleen
     */
    protected boolean create () {
        // If BoxDialog's own setup fails, nothing else is built and false is returned.
        if (!super.create()) {
            return false;
        }
        setTitle(ResMoca.getString("DLG_DATABOX"));
        // The data panel fills _root, so it has to be built before _root is added to the content
        // pane. pack then sizes the window from all its contents, and centering comes after pack
        // because it needs the final size.
        createDataPanel();
        getContentPane().add(_root);
        addButtons();
        pack();
        centerBox();
        return true;
    }

    /**
     * Creation de la structure de l'interface.
     */
    protected void createDataPanel () {
        JPanel dataPanel = new JPanel();
        dataPanel.setLayout(new BorderLayout());

        // Top row: a label and the title field side by side.
        JPanel all = new JPanel(new GridLayout(1, 2));
        all.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        all.add(new JLabel(ResMoca.getString("DLG_DATABOX_TITLE")));
        _title = new CvtJTextField();
        all.add(_title);
        dataPanel.add("North", all);

        JPanel all0 = new JPanel(new BorderLayout());
        JPanel all1 = new JPanel(new GridLayout());
        all1.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        // Partie Out
        JPanel panelOut = new JPanel(new BorderLayout());
        panelOut.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            ResMoca.getString("DLG_DATABOX_OUT")));
        JPanel panelRadio = new JPanel(new GridLayout(1, 2));
        // The button group keeps the two language choices exclusive, and copyToCtrl always selects
        // one of them.
        ButtonGroup bgLang = new ButtonGroup();
        _french = new JRadioButton(ResMoca.getString("DLG_DATABOX_FRENCH"));
        _english = new JRadioButton(ResMoca.getString("DLG_DATABOX_ENGLISH"));
        bgLang.add(_french);
        bgLang.add(_english);
        panelRadio.add(_french);
        panelRadio.add(_english);
        panelOut.add("North", panelRadio);

        // Three check boxes for the output flags, one per grid row, stored by copyFromCtrl as
        // NetPrint, OutTab and PrintDelay.
        JPanel panelCheck = new JPanel(new GridLayout(3, 1));
        _net = new JCheckBox(ResMoca.getString("DLG_DATABOX_NET"), false);
        _tab = new JCheckBox(ResMoca.getString("DLG_DATABOX_TAB"), false);
        _delais = new JCheckBox(ResMoca.getString("DLG_DATABOX_DELAIS"), false);
        panelCheck.add(_net);
        panelCheck.add(_tab);
        panelCheck.add(_delais);
        panelOut.add("Center", panelCheck);

        all1.add("Center", panelOut);
        all0.add("North", all1);

        // Partie Simulation
        JPanel calcul = new JPanel(new GridLayout(6, 2));
        calcul.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        calcul.add(new JLabel(ResMoca.getString("DLG_DATABOX_TYPE")));
        _type = new CvtJTextField(12);
        calcul.add(_type);
        calcul.add(new JLabel(ResMoca.getString("DLG_DATABOX_DUREE")));
        _duree = new CvtJTextField();
        calcul.add(_duree);
        calcul.add(new JLabel(ResMoca.getString("DLG_DATABOX_NB_H")));
        _nbrStorie = new CvtJTextField();
        calcul.add(_nbrStorie);
        calcul.add(new JLabel(ResMoca.getString("DLG_DATABOX_NBOUT")));
        _nbrOutput = new CvtJTextField();
        calcul.add(_nbrOutput);
        calcul.add(new JLabel(ResMoca.getString("DLG_DATABOX_FIRST")));
        _firstSeed = new CvtJTextField();
        calcul.add(_firstSeed);
        calcul.add(new JLabel(ResMoca.getString("DLG_DATABOX_LIMIT")));
        _limitTime = new CvtJTextField();
        calcul.add(_limitTime);
        all0.add("Center", calcul);
        dataPanel.add("Center", all0);
        _root.setLayout(new BorderLayout());

        _root.add("Center", dataPanel);
    }

    /**
     * Methode d'affectation.
     */
    protected void copyToCtrl () {
        _type.setText(type);
        // Options are cast to the types copyFromCtrl writes. English, NetPrint and PrintDelay must
        // hold a Boolean and OutTab a Long, or a ClassCastException follows; Title and the numeric
        // options are only shown through toString.
        _title.setText(_options.getProperty("Moca", "Title").toString());
        if (((Boolean) (_options.getProperty("Moca", "English")))
            .booleanValue()) {
            _english.setSelected(true);
        } else {
            // French is the fallback whenever English is false.
            _french.setSelected(true);
        }
        _net.setSelected(
            ((Boolean) (_options.getProperty("Moca", "NetPrint")))
                .booleanValue());
        // OutTab is a Long, not a Boolean: the box is ticked for any value above zero, and
        // copyFromCtrl writes back 1 or 0.
        _tab.setSelected(
            ((Long) (_options.getProperty("Moca", "OutTab")))
                .intValue()
                > 0);
        _delais.setSelected(
            ((Boolean) (_options.getProperty("Moca", "PrintDelay")))
                .booleanValue());
        _duree.setText(_options.getProperty("Moca", "DelayHistory").toString());
        _nbrStorie.setText(_options.getProperty("Moca", "NbrHistory").toString());
        _nbrOutput.setText(_options.getProperty("Moca", "NbrDisplay").toString());
        _firstSeed.setText(_options.getProperty("Moca", "Seed").toString());
        _limitTime.setText(_options.getProperty("Moca", "DelayCompute").toString());
    }

    /**
     * Recuperation.
     *
     * @exception DialogException exception
     */
    protected void copyFromCtrl () throws DialogException {
        // All five numbers are parsed and checked before any option is written, so a rejected
        // entry leaves every option, the title and the type unchanged.
        long lNbrHistory, lNbrDisplay;
        double lDelayHistory, lSeed, lDelayCompute;
        try {
            // Counts go through Long.parseLong, so "2.5", or " 10" with a leading space, is
            // refused with the same message as a value of zero or below.
            lNbrHistory = Long.parseLong(_nbrStorie.getText());
        } catch (NumberFormatException except) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_OPTION_STORY_NUMBER_ERROR"),
                _nbrStorie);
        }
        if (lNbrHistory <= 0) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_OPTION_STORY_NUMBER_ERROR"),
                _nbrStorie);
        }
        try {
            // The number of outputs follows the same rule as the number of histories: a whole
            // number strictly above zero, with one message for both a parse failure and a value
            // that is too small.
            lNbrDisplay = Long.parseLong(_nbrOutput.getText());
        } catch (NumberFormatException except) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_NB_OUT"),
                _nbrOutput);
        }
        if (lNbrDisplay <= 0) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_NB_OUT"),
                _nbrOutput);
        }
        try {
            // Duration, seed and time limit use Double.parseDouble, which accepts forms such as
            // "1e3" (1000.0) and ignores surrounding spaces. Each must still be strictly above
            // zero, so "0" or "-1" is refused.
            lDelayHistory = Double.parseDouble(_duree.getText());
        } catch (NumberFormatException except) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_LENGH"),
                _duree);
        }
        if (lDelayHistory <= 0) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_LENGH"),
                _duree);
        }
        try {
            lSeed = Double.parseDouble(_firstSeed.getText());
        } catch (NumberFormatException except) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_FIRST"),
                _firstSeed);
        }
        if (lSeed <= 0) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_FIRST"),
                _firstSeed);
        }
        try {
            lDelayCompute = Double.parseDouble(_limitTime.getText());
        } catch (NumberFormatException except) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_LIMIT"),
                _limitTime);
        }
        if (lDelayCompute <= 0) {
            throw new DialogException(
                ResMoca.getString("DLG_MSG_DATABOX_LIMIT"),
                _limitTime);
        }

        // Reached only when all checks have passed; the title is stored as typed, with no check of
        // its own.
        _options.setProperty("Moca", "Title", new String(_title.getText()));
        _options.setProperty(
            "Moca",
            "English",
            new Boolean(_english.isSelected()));
        _options.setProperty(
            "Moca",
            "NetPrint",
            new Boolean(_net.isSelected()));
        // Stored as 1 or 0 to match the greater-than-zero test in copyToCtrl.
        _options.setProperty(
            "Moca",
            "OutTab",
            new Long(_tab.isSelected() ? 1 : 0));
        _options.setProperty(
            "Moca",
            "PrintDelay",
            new Boolean(_delais.isSelected()));
        _options.setProperty("Moca", "DelayHistory", new Double(lDelayHistory));
        _options.setProperty("Moca", "NbrHistory", new Long(lNbrHistory));
        _options.setProperty("Moca", "NbrDisplay", new Long(lNbrDisplay));
        _options.setProperty("Moca", "Seed", new Double(lSeed));
        _options.setProperty("Moca", "DelayCompute", new Double(lDelayCompute));
        // The type text goes back through the public type field rather than the options.
        type = _type.getText();
    }

}
