/*
 * A Swing panel for choosing computation times in one of three modes: default, an iteration range
 * (from, to, step), or an explicit comma-separated list of times. create must run before any other
 * instance method, because it builds every widget and lays them out through setup; setAtKeyName,
 * setAtBeforeFromToStep and setStartWith0 must be called before it to affect the label, row order
 * and field width. copyToCtrl parses _computeTimeSt into the controls, and copyFromCtrl validates
 * the controls and writes the string back. When partial change is enabled, each radio selection
 * and each text-field focus exit runs that validation and then calls the savePartialChange hook.
 */
package Util.Swing;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Time.ComputationTimeUtil;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panneau permettant de definir les temps de calcul.
 */
public class CvtTimeSelectionPanel extends CvtJPanel {
    protected JRadioButton _defautRB;

    protected JRadioButton _iterationRB;

    protected JLabel _stepLbl;

    protected JTextField _step;

    protected JLabel _fromLbl;

    protected JTextField _from;

    protected JLabel _toLbl;

    protected JTextField _to;

    protected JRadioButton _listRB;

    protected JTextField _at;

    /**
     * Empty in default mode, "at " followed by the list in list mode, or the string built by
     * ComputationTimeUtil for a range. It is null until set.
     */
    protected String _computeTimeSt;

    /**
     * Resource key for the list radio label, read both in create and in refreshUI.
     */
    protected String _keyAtName = "GLOBAL_TIME_LIST";

    /**
     * When true, the iteration row is never added and list mode is forced.
     */
    protected boolean _atOnly;

    /**
     * When true, "from" is fixed at 0 and disabled, and list times get a leading 0. The field
     * width depends on it at create time.
     */
    protected boolean _startWith0 = false;

    protected boolean _withDefault = false;

    /** Indique si le choix temporel "_listRB" est placer devant "_iterationRB" */
    protected boolean _atBeforeFromToStep = false;

    /**
     * Indique si les donnees saisies sont enregistrees des qu'elles sont valides
     */
    protected boolean _allowPartialChange = false;

    /**
     * Makes the three radios mutually exclusive, so at most one mode is selected.
     */
    protected ButtonGroup _groupe;

    public CvtTimeSelectionPanel() {
        super(new GridBagLayout());
    }

    /**
     * Change la cle gerant le nom du bouton radio "_listRB"
     * @param atKeyName
     *            cle gerant le nom de _listRB
     */
    public void setAtKeyName(String atKeyName) {
        _keyAtName = atKeyName;
    }

    /**
     * Indiquer si la list des temps doit etre avant les temps en "from...to...step"
     * @param atBefore
     *            TRUE ou FALSE
     */
    public void setAtBeforeFromToStep(Boolean atBefore) {
        _atBeforeFromToStep = atBefore;
    }

    /**
     * Each call replaces every widget, so it should run once before the panel is used.
     */
    public void create(boolean atOnly_, boolean withDefault_) {
        _atOnly = atOnly_;
        _withDefault = withDefault_;
        _groupe = new ButtonGroup();
        _defautRB = new JRadioButton(ResCvt.getString("GLOBAL_BY_DEFAULT"));
        _groupe.add(_defautRB);
        _defautRB.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e_) {
                // Reacting only to SELECTED avoids a second save from the deselection event of the
                // previously chosen radio.
                if(e_.getStateChange() == ItemEvent.SELECTED) {
                    selectDefaut();
                    applyPartialChange();
                }

            }
        });

        _iterationRB = new JRadioButton(ResCvt.getString("GLOBAL_ITERATION"));
        _groupe.add(_iterationRB);
        _iterationRB.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e_) {
                if(e_.getStateChange() == ItemEvent.SELECTED) {
                    selectFromToStep();
                    applyPartialChange();
                }

            }
        });

        _fromLbl = new JLabel(ResCvt.getString("GLOBAL_FROM"), SwingConstants.CENTER);
        _fromLbl.setAlignmentX(0.5f);
        // A width of 2 columns is enough when the field only ever shows 0.
        _from = new CvtJTextField(_startWith0 ? 2 : 6);
        _from.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent input_) {
                // The verifier always returns true so focus can always leave the field. It serves
                // as a focus-exit hook, and errors are reported by the dialog in
                // applyPartialChange instead of by holding focus.
                applyPartialChange();
                return true;

            }
        });
        _toLbl = new JLabel(ResCvt.getString("GLOBAL_TO"), SwingConstants.CENTER);
        _toLbl.setAlignmentX(0.5f);
        _to = new CvtJTextField(6);
        _to.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent input_) {
                applyPartialChange();
                return true;

            }
        });
        _stepLbl = new JLabel(ResCvt.getString("GLOBAL_STEP"), SwingConstants.CENTER);
        _step = new CvtJTextField(3);
        _step.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent input_) {
                applyPartialChange();
                return true;

            }
        });
        // At time
        _listRB = new JRadioButton(ResCvt.getString(_keyAtName));
        _listRB.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e_) {
                // Same pattern as the other radios: select list mode, enable only the list field,
                // then try a partial save.
                if(e_.getStateChange() == ItemEvent.SELECTED) {
                    selectAt();
                    applyPartialChange();
                }

            }
        });
        _at = new CvtJTextField(15); // longueur d'un nombre real
        _at.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent input_) {
                applyPartialChange();
                return true;

            }
        });

        // Adding the list radio to the group only after its listener is attached keeps all three
        // radios exclusive.
        _groupe.add(_listRB);
        setup();
    }

    protected void setup() {
        // With a default row, atBeforeFromToStep false and atOnly false: default is row 0,
        // iteration row 1, list row 2. With atBeforeFromToStep true, list and iteration swap to
        // rows 1 and 2.
        int y = 0;
        if(_withDefault) {
            add(_defautRB, new GBC(0, y).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
            y++;
        }

        // Determine le placement normal des elements
        int fromToStepY = _atBeforeFromToStep ? y + 1 : y;
        // In atOnly mode the list takes row y directly, since no iteration row is placed.
        int atY = (_atBeforeFromToStep || _atOnly) ? y : y + 1;
        add(createAtTimes(), new GBC(0, atY).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(0).setFill(GBC.HORIZONTAL));

        if(!_atOnly) {
            add(createIteration(), new GBC(0, fromToStepY).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(0)
                    .setFill(GBC.HORIZONTAL));
        }

        // The iteration radio is never shown in this mode, so list mode must be preselected.
        if(_atOnly)
            selectAt();
    }

    protected JPanel createIteration() {
        // The three text fields share the extra width equally (weight 100 each), while the labels
        // and radio keep their preferred size.
        CvtJPanel iter = new CvtJPanel(new GridBagLayout());
        iter.add(_iterationRB, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_fromLbl, new GBC(1, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_from, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        iter.add(_toLbl, new GBC(3, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_to, new GBC(4, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        iter.add(_stepLbl, new GBC(5, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        iter.add(_step, new GBC(6, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        return iter;
    }

    protected JPanel createAtTimes() {
        CvtJPanel at = new CvtJPanel(new GridBagLayout());
        at.add(_listRB, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5));
        at.add(_at, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        return at;
    }

    /**
     * Stocke les informations du control en cours dans la variable _computeTimeSt
     */
    protected void applyPartialChange() {
        // Si les valeurs contenues dans le panel sont valides, alors on les enregistrent
        if(_allowPartialChange) {
            boolean saveChange = false;
            // A mode whose fields are still empty is skipped silently. Only a non-empty entry is
            // validated and can raise an error.
            if(_defautRB.isSelected())
                saveChange = true;
            else if(_iterationRB.isSelected()) {
                if(!_from.getText().isEmpty() && !_to.getText().isEmpty() && !_step.getText().isEmpty())
                    saveChange = true;
            } else if(_listRB.isSelected() && !_at.getText().isEmpty())
                saveChange = true;
            if(saveChange) {
                try {
                    copyFromCtrl();
                } catch(DialogException exc) {
                    CvtOptionPane.showMessageDialog(this, exc.getMessage(), ResCvt.getString("GLOBAL_ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                    // Focus moves back to the offending field, and the early return skips
                    // savePartialChange. Because copyFromCtrl throws before assigning,
                    // _computeTimeSt keeps its previous value.
                    exc.getSrc().requestFocus();
                    return;
                }
                savePartialChange();
            }
        }
    }

    /**
     * Hook for subclasses, called after _computeTimeSt has been updated with valid data.
     */
    protected void savePartialChange() {}

    /**
     * Permet de valider ou non la sauvegarde des donnees saisies des que les donnees sont jugees validables.
     * @param with_
     *            <code>true</code> s'il y a sauvegarde partiel simultanename, <code>false</code> sinon
     */
    public void setWithPartialChange(boolean with_) {
        _allowPartialChange = with_;
    }

    /**
     * If the radio is already selected, setSelected fires no event, so calling this from the
     * radio's own listener does not recurse.
     */
    protected void selectDefaut() {
        _defautRB.setSelected(true);
        _from.setEnabled(false);
        _to.setEnabled(false);
        _step.setEnabled(false);
        _at.setEnabled(false);
    }

    protected void selectAt() {
        _listRB.setSelected(true);
        _at.setEnabled(true);
        _from.setEnabled(false);
        _to.setEnabled(false);
        _step.setEnabled(false);
    }

    protected void selectFromToStep() {
        _iterationRB.setSelected(true);
        _at.setEnabled(false);
        // With startWith0, "from" is forced to 0 and disabled, so the user edits only "to" and
        // "step".
        _from.setEnabled(!_startWith0);
        if(_startWith0)
            _from.setText("0");
        _to.setEnabled(true);
        _step.setEnabled(true);
    }

    public void updateRadios() {
        // Re-applies the enabled state of the fields for the current mode. If no radio is
        // selected, nothing changes.
        if(_defautRB.isSelected())
            selectDefaut();
        else if(_listRB.isSelected())
            selectAt();
        else if(_iterationRB.isSelected()) {
            selectFromToStep();
        }
    }

    /**
     * Met a jour la variable locale _computeTimeSt d'apres les informations de la boite de dialogue
     * @throws DialogException
     */
    public void copyFromCtrl() throws DialogException {
        String msgError = ResCvt.getString("DLG_COURBE_DATA_COMPUTETIMES_ERROR");
        // If no radio is selected, none of the branches runs and _computeTimeSt is left unchanged.
        if(_defautRB.isSelected())
            _computeTimeSt = "";
        else if(_iterationRB.isSelected()) {
            // Tracks which field is being checked, so the shared catch can point the error at it.
            // Rules: from is at least 0; to is non-zero, finite and not below from; step is above
            // 0. For example, from 5 and to 2 fails on to.
            JComponent currentTextField = null;
            try {
                currentTextField = _from;
                double from = Double.parseDouble(_from.getText());
                if(from < 0)
                    throw new Exception();
                currentTextField = _to;
                double to = Double.parseDouble(_to.getText());
                if(to == 0 || to < from || Double.isInfinite(to))
                    throw new Exception();
                currentTextField = _step;
                double step = Double.parseDouble(_step.getText());
                if(step <= 0)
                    throw new Exception();
            } catch(Exception e) {
                throw new DialogException(msgError, currentTextField);
            }
            // The raw field texts are passed on, not the parsed numbers.
            _computeTimeSt = ComputationTimeUtil.createFromToStepOpt(_from.getText(), _to.getText(), _step.getText());
        }
        // At
        else if(_listRB.isSelected()) {
            // Check
            String at = _at.getText().trim();
            // StringTokenizer drops empty tokens, so a trailing comma would otherwise pass
            // unnoticed and must be rejected here.
            if(at.length() == 0 || at.endsWith(","))
                throw new DialogException(msgError, _at);
            StringTokenizer st = new StringTokenizer(at, ",");
            while(st.hasMoreTokens()) {
                String timex = st.nextToken();
                try {
                    // A negative time is thrown inside the try so that it reaches the same catch
                    // as a parse failure and produces the same message.
                    double time = Double.parseDouble(timex.trim());
                    if(time < 0)
                        throw new Exception();
                } catch(Exception e) {
                    throw new DialogException(msgError, _at);
                }
            }
            // The untrimmed text is stored, while validation used the trimmed copy.
            String times = _at.getText();
            StringBuffer sb = new StringBuffer();
            sb.append("at ");
            // With the start-at-zero option, "1,2" becomes "at 0,1,2". No 0 is added when the first
            // time is already 0.
            if(_startWith0 && Double.parseDouble(new StringTokenizer(at, ",").nextToken().trim()) != 0) {
                sb.append("0,");
            }
            sb.append(times);
            _computeTimeSt = sb.toString();
        }
    }

    /**
     * Similaire a la methode copyFromCtrl pour la liste des temps, mais chaque temps peut se terminer par un '-'
     * @throws DialogException
     */
    protected void copyFromCtrlAtWithEpsilon() throws DialogException {
        // Check
        String at = _at.getText().trim();
        // The same checks as in copyFromCtrl, except that one trailing '-' per time is removed
        // before parsing, so "1,2-,3" is accepted.
        if(at.length() == 0 || at.endsWith(","))
            throw new DialogException(ResCvt.getString("DLG_COURBE_DATA_COMPUTETIMES_ERROR"), _at);
        StringTokenizer st = new StringTokenizer(at, ",");
        while(st.hasMoreTokens()) {
            String timex = st.nextToken();
            if(timex.endsWith("-"))
                timex = timex.substring(0, timex.length() - 1);
            try {
                Double.parseDouble(timex.trim());
                if(Double.parseDouble(timex.trim()) < 0)
                    throw new DialogException(ResCvt.getString("DLG_COURBE_DATA_COMPUTETIMES_ERROR"), _at);
            } catch(Exception e) {
                throw new DialogException(ResCvt.getString("DLG_COURBE_DATA_COMPUTETIMES_ERROR"), _at);
            }
        }
        String times = _at.getText().trim();
        StringBuffer sb = new StringBuffer();
        sb.append("at ");
        // The check is textual: any list whose text begins with the character 0 gets no extra
        // leading 0.
        if(_startWith0 && !times.startsWith("0")) {
            sb.append("0,");
        }
        sb.append(times);
        _computeTimeSt = sb.toString();
    }

    /* Met a jour les differents elements d'interfaces. */
    public void copyToCtrl() {
        // When the string is null or empty, atOnly selects list mode. Otherwise default mode is
        // selected, and when the default radio is not shown, range mode replaces it.
        if(_computeTimeSt == null || _computeTimeSt.equals("")) {
            if(_atOnly)
                selectAt();
            else {
                selectDefaut();
                if(!_withDefault) {
                    selectFromToStep();
                }
            }
        } else {
            try {
                if(_computeTimeSt.startsWith("at")) {
                    // "at 1,2" becomes "1,2": every occurrence of "at" is removed and the result
                    // is trimmed.
                    _at.setText(_computeTimeSt.replace("at", "").trim());
                    selectAt();
                } else if(_computeTimeSt.startsWith("from")) {
                    // The string must have the form "from X to Y step Z". For "from 0 to 10 step
                    // 2": iTo is 7, so from is "0"; iStep is 13, so to is "10"; step is "2".
                    int iTo = _computeTimeSt.indexOf("to");
                    _from.setText(_startWith0 ? "0" : _computeTimeSt.substring(5, iTo).trim());
                    int iStep = _computeTimeSt.indexOf("step");
                    _to.setText(_computeTimeSt.substring(iTo + 2, iStep).trim());
                    _step.setText(_computeTimeSt.substring(iStep + 5).trim());
                    selectFromToStep();
                }
            } catch(Exception e) {
                // Any parse failure, such as a missing "to" giving index -1, falls back to list
                // mode with the list text unchanged. A string starting with neither "at" nor
                // "from" leaves the controls as they are.
                selectAt();
            }
        }
    }

    public String getComputeTimeSt() {
        return _computeTimeSt;
    }

    /**
     * Only the field is set; call copyToCtrl afterwards to show the new value in the controls.
     */
    public void setComputeTimeSt(String computeTimeSt_) {
        _computeTimeSt = computeTimeSt_;
    }

    /**
     * @param startWith0_
     *            indique si le temps 0 doit etre rajoute au debut des temps
     */
    public void setStartWith0(boolean startWith0_) {
        // The width of the "from" field is fixed in create, so this must be called before create
        // for the narrow field. selectFromToStep and copyToCtrl also read it later.
        _startWith0 = startWith0_;
    }

    public void refreshUI() {
        // Labels are re-read in the current language; the list radio uses _keyAtName, so a custom
        // key survives the refresh.
        _defautRB.setText(ResCvt.getString("GLOBAL_BY_DEFAULT"));
        _iterationRB.setText(ResCvt.getString("GLOBAL_ITERATION"));

        _fromLbl.setText(ResCvt.getString("GLOBAL_FROM"));
        _toLbl.setText(ResCvt.getString("GLOBAL_TO"));
        _stepLbl.setText(ResCvt.getString("GLOBAL_STEP"));

        _stepLbl.setText(ResCvt.getString("GLOBAL_STEP"));

        _listRB.setText(ResCvt.getString(_keyAtName));
    }

    /**
     * Main de test
     * @param args
     */
    public static void main(String[] args) {
        // Prints one empty line and builds no panel.
        System.out.println("");
    }
}
