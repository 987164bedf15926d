/*
 * Adds a fourth time-selection mode to the inherited panel: a logarithmic iteration defined by
 * from, to and count fields. It also adds a pair of radio buttons choosing whether the left or the
 * right bound of each interval is included. create() builds the extra widgets and then runs the
 * inherited create, and setup() places them below the inherited controls. The radio callbacks
 * enable only the fields of the chosen mode. copyFromCtrl validates the fields and encodes the
 * choice into the inherited _computeTimeSt string, and copyToCtrl parses that string back, handing
 * any other format to the parent.
 */
package Petri12.Box;

import Cvt.Res.ResCvt;

import Moca.ResMoca;

import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtTimeSelectionPanel;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panneau de sélection des intervalles
 * Le panneau peut se mettre dans n'importe quel panneau
 */
public class IntervalSelectionPanel extends CvtTimeSelectionPanel {

    // Itérations en log
    private JRadioButton _iterationLogRB;

    // Nombre d'itération (log)
    private JLabel _nbLogLbl;
    private JTextField _nbLog;

    // from
    private JLabel _fromLogLbl;
    private JTextField _fromLog;

    // to
    private JLabel _toLogLbl;
    private JTextField _toLog;

    private JLabel _remark;

    private JRadioButton _leftIncludedRB;
    private JRadioButton _rightIncludedRB;
    private ButtonGroup _includedGrp;

    /**
     * Model-side copy of the bound choice. copyFromCtrl reads it from the radios and copyToCtrl
     * pushes it back, so it defaults to false (right bound) until one of those or setLeftIncluded
     * sets it.
     */
    private boolean _leftIncluded;


    // ---------------------------------------------------------------------------
    // Constructeur par défaut
    // ---------------------------------------------------------------------------
    public IntervalSelectionPanel() {
        _atBeforeFromToStep = true;
    }

    /**
     * Fields stay null until this runs. The extra widgets are built before the inherited
     * create(false, true), so they already exist if that call reaches the overridden setup() or
     * selection callbacks.
     */
    public void create() {
        _remark = new JLabel();
        _remark.setText(TextWrapper.toHtml(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_REMARK")));

        _iterationLogRB = new JRadioButton(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_ITER_LOGA"));
        _iterationLogRB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only selection matters here; when another mode is picked, that mode's own select
                // method disables the log fields.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    selectFromToStepLog();
                }
            }
        });
        _fromLogLbl = new JLabel(ResCvt.getString("GLOBAL_FROM"), SwingConstants.CENTER);
        _fromLogLbl.setAlignmentX(0.5f);
        _fromLog = new CvtJTextField(6);
        _toLogLbl = new JLabel(ResCvt.getString("GLOBAL_TO"), SwingConstants.CENTER);
        _toLogLbl.setAlignmentX(0.5f);
        _toLog = new CvtJTextField(6);
        _nbLogLbl = new JLabel(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_NB_LOGA"), SwingConstants.CENTER);
        _nbLog = new CvtJTextField(3);

        _leftIncludedRB = new JRadioButton(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_LEFT_INCL"));
        _rightIncludedRB = new JRadioButton(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_RIGHT_INCL"));
        _includedGrp = new ButtonGroup();
        _includedGrp.add(_leftIncludedRB);
        _includedGrp.add(_rightIncludedRB);

        super.create(false, true);
        // Joining the inherited _groupe makes the log button mutually exclusive with the inherited
        // radios; it is added after the inherited create, which works with that group.
        _groupe.add(_iterationLogRB);
    }

    @Override
    public void create(boolean atOnly, boolean withDefault) {
        // Both arguments are ignored, so every caller ends up with the inherited create run with
        // atOnly false and withDefault true.
        create();
    }

    /**
     * Construction de l'ensemble des éléments du panel
     */
    @Override
    protected void setup() {
        super.setup();
        _defautRB.setText(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_SIL"));
        _listRB.setText(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_USERCHOICE"));
        // Rows 3, 4 and 5 of the grid hold the log row, the bound choice and the remark, in that
        // order.
        add(createIterationLog(), new GBC(0, 3).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(0).setFill(GBC.HORIZONTAL));

        CvtJPanel included = new CvtJPanel();
        included.add(_leftIncludedRB, new GBC(0, 0));
        included.add(_rightIncludedRB, new GBC(1, 0));
        add(included, new GBC(0, 4));

        add(_remark, new GBC(0, 5).setInsets(5).setAnchor(GBC.WEST).setWeight(0, 0));
    }

    /**
     * Création du panel itération log
     */
    protected JPanel createIterationLog() {
        // One row of seven columns: each text field has weight 100 so the three share extra width,
        // while the labels and the button keep their preferred size.
        CvtJPanel iter = new CvtJPanel(new GridBagLayout());
        iter.add(_iterationLogRB, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_fromLogLbl, new GBC(1, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_fromLog, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        iter.add(_toLogLbl, new GBC(3, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_toLog, new GBC(4, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        iter.add(_nbLogLbl, new GBC(5, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_nbLog, new GBC(6, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        return iter;
    }

    /**
     * Sélection du radio bouton du défaut
     */
    @Override
    protected void selectDefaut() {
        super.selectDefaut();
        _fromLog.setEnabled(false);
        _toLog.setEnabled(false);
        _nbLog.setEnabled(false);

        // The default mode forces the left bound to be included and locks both buttons, so a "sil"
        // result always pairs with left-included.
        _leftIncludedRB.setSelected(true);
        _leftIncludedRB.setEnabled(false);
        _rightIncludedRB.setEnabled(false);
    }

    /**
     * Sélection du radio bouton at
     */
    @Override
    protected void selectAt() {
        super.selectAt();
        _fromLog.setEnabled(false);
        _toLog.setEnabled(false);
        _nbLog.setEnabled(false);

        _leftIncludedRB.setEnabled(true);
        _rightIncludedRB.setEnabled(true);
    }

    /**
     * Sélection du radio bouton from, to ,step
     */
    @Override
    protected void selectFromToStep() {
        super.selectFromToStep();
        _fromLog.setEnabled(false);
        _toLog.setEnabled(false);
        _nbLog.setEnabled(false);

        _leftIncludedRB.setEnabled(true);
        _rightIncludedRB.setEnabled(true);
    }

    /**
     * Sélection du radio bouton iteration_log
     */
    protected void selectFromToStepLog() {
        // Selecting the button here lets copyToCtrl restore this mode programmatically; that fires
        // the item listener, which re-enters this method once, and the second setSelected changes
        // nothing so no further event follows.
        _iterationLogRB.setSelected(true);
        _fromLog.setEnabled(true);
        _toLog.setEnabled(true);
        _nbLog.setEnabled(true);

        // No inherited select method is called here, so the inherited from, to, step and at fields
        // have to be disabled by hand.
        _from.setEnabled(false);
        _to.setEnabled(false);
        _step.setEnabled(false);
        _at.setEnabled(false);

        _leftIncludedRB.setEnabled(true);
        _rightIncludedRB.setEnabled(true);
    }


    @Override
    public void updateRadios() {
        super.updateRadios();
        // The inherited refresh handles only its own radios, so the log mode's field states are
        // reapplied on top of it.
        if (_iterationLogRB.isSelected()) {
            selectFromToStepLog();
        }
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // The inherited copy runs first; the branches below then overwrite _computeTimeSt for the
        // default and log modes.
        super.copyFromCtrl();

        if (!_iterationRB.isSelected()) {
            if (_defautRB.isSelected()) {
                _computeTimeSt = "sil";
            } else if (!_listRB.isSelected() && _iterationLogRB.isSelected()) {
                // Rules kept: from must be above 0, to must be nonzero and not below from, and nb
                // must be an integer above 0. For example, 0.1, 100 and 20 pass, while from 5 with
                // to 2 fails on the to field.
                double from;
                try {
                    from = Double.parseDouble(_fromLog.getText());
                    if (from <= 0) {
                        throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _fromLog);
                    }
                } catch (Exception e) {
                    // This catch receives both a parse failure and the range exception thrown just
                    // above, and rethrows one DialogException tied to the offending field.
                    throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _fromLog);
                }
                try {
                    double to = Double.parseDouble(_toLog.getText());
                    if (to == 0 || to < from) {
                        throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _toLog);
                    }
                } catch (Exception e) {
                    throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _toLog);
                }
                try {
                    int nb = Integer.parseInt(_nbLog.getText());
                    if (nb <= 0) {
                        throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _nbLog);
                    }
                } catch (Exception e) {
                    throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _nbLog);
                }

                // The raw field texts are stored rather than the parsed numbers, so the string
                // keeps the user's spelling, e.g. "log from 0.1 to 100 nb 20".
                StringBuffer sbTime = new StringBuffer();
                sbTime.append("log from ");
                sbTime.append(_fromLog.getText());
                sbTime.append(" to ");
                sbTime.append(_toLog.getText());
                sbTime.append(" nb ");
                sbTime.append(_nbLog.getText());
                _computeTimeSt = sbTime.toString();
            }
        }
        // The bound choice is saved whatever mode is selected.
        _leftIncluded = _leftIncludedRB.isSelected();
    }

    @Override
    public void copyToCtrl() {
        _leftIncludedRB.setSelected(_leftIncluded);
        _rightIncludedRB.setSelected(!_leftIncluded);

        if (_computeTimeSt != null && !_computeTimeSt.equals("")) {
            try {
                // Parses the format built in copyFromCtrl. With "log from 0.1 to 100 nb 20", from
                // is the text between the 9-character prefix and the first "to" ("0.1"), to is the
                // text between "to " and "nb" ("100"), and nb is the rest ("20"). A malformed
                // string throws, the error is logged and the inherited copyToCtrl runs instead.
                if (_computeTimeSt.contains("log")) {
                    int iTo = _computeTimeSt.indexOf("to");
                    _fromLog.setText(_computeTimeSt.substring("log from ".length(), iTo).trim());
                    int inb = _computeTimeSt.indexOf("nb");
                    _toLog.setText(_computeTimeSt.substring(iTo + "to ".length(), inb).trim());
                    _nbLog.setText(_computeTimeSt.substring(inb + "nb ".length()).trim());
                    // Returning skips the inherited copyToCtrl, so inherited fields are not loaded
                    // for the log or default modes.
                    selectFromToStepLog();
                    return;
                }
                // Unlike the case-sensitive "log" test, this match ignores case. selectDefaut also
                // reselects the left bound, overriding what was set above.
                if (_computeTimeSt.toLowerCase().contains("sil")) {
                    selectDefaut();
                    return;
                }

            } catch (Exception e) {
                Loggeur.log(e);
            }

        }
        super.copyToCtrl();
    }

    /**
     * Retourne si la borne gauche est incluse
     */
    public boolean isLeftIncluded() {
        // Reflects the last copyFromCtrl or setLeftIncluded, not the live radio state.
        return _leftIncluded;
    }

    /**
     * Spécifie si la borne gauche est incluse ou non
     */
    public void setLeftIncluded(boolean leftIncluded) {
        // The radios only show this value after the next copyToCtrl.
        _leftIncluded = leftIncluded;
    }

    @Override
    public void refreshUI() {
        // The inherited refresh runs first so the texts set below replace whatever it assigns to
        // the shared labels and buttons.
        super.refreshUI();
        _iterationLogRB.setText(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_ITER_LOGA"));
        _fromLogLbl.setText(ResCvt.getString("GLOBAL_FROM"));
        _toLogLbl.setText(ResCvt.getString("GLOBAL_TO"));
        _nbLogLbl.setText(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_NB_LOGA"));

        _stepLbl.setText(ResCvt.getString("GLOBAL_STEP"));

        _defautRB.setText(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_SIL"));
        _listRB.setText(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_USERCHOICE"));

        _remark.setText(TextWrapper.toHtml(ResMoca.getString("DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_REMARK")));
    }
}
