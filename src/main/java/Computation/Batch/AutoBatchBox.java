/*
 * Dialog that sets up an automatic batch. The user chooses how many parameters (1 to 15) to vary,
 * and for each one gives either a from/to/step range or a comma-separated list of values. The
 * widgets of one line share the same index across several parallel lists. ensureLigneNumber
 * creates lines lazily and keeps them when fewer are shown, so their values survive lowering and
 * then raising the count. updateLine refreshes a line's value count and tooltip after each key
 * release, focus loss or checkbox toggle. copyFromCtrl checks the name, parameters and value lists
 * before the getters hand the lines to the caller.
 */
package Computation.Batch;

import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Res.ResCvt;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AutoBatchBox extends BatchBox {

  private JTextField                   _batchNameJTF;

  /**
   * Selected index i means i+1 parameter lines.
   */
  private JComboBox                    _numberOfParams;
  private JCheckBox                    _allCombinaisonCheck;
  /**
   * This list and the ones below are parallel: element i of each belongs to line i.
   */
  private final List<JComboBox>        _paramCombos            = new ArrayList<JComboBox>();

  // paramètres utilisé pour chaque ligne
  private final List<JCheckBox>        _manualCheckboxs        = new ArrayList<JCheckBox>();
  private final List<JPanel>           _fromToStepPanels       = new ArrayList<JPanel>();
  private final List<JTextField>       _fromJTFs               = new ArrayList<JTextField>();
  private final List<JTextField>       _toJTFs                 = new ArrayList<JTextField>();
  private final List<JTextField>       _stepsJTFs              = new ArrayList<JTextField>();
  private final List<JTextField>       _manualValuesJTFs       = new ArrayList<JTextField>();
  private final List<JLabel>           _numberOfValuesLabels   = new ArrayList<JLabel>();

  /**
   * Holds every line created so far, which can be more than the number currently shown.
   */
  private final List<JPanel>           _linesList              = new ArrayList<JPanel>();

  private JPanel                       _linesPanel;

  private final DataManager            _mng;

  public AutoBatchBox(JFrame parent, DataManager mng) {
    super(parent);
    _mng = mng;
  }

  @Override
  protected void doCreateBatch() {
    JPanel main = new CvtJPanel();

    _batchNameJTF = new CvtJTextField("Batch");
    JLabel name = new JLabel(ResCvt.getString("DLG_BATCH_NAME"));
    main.add(name, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(5).setWeight(0, 0));
    main.add(_batchNameJTF, new GBC(1, 0, 2, 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(5).setWeight(100, 0));

    List<Object> batchs= new ArrayList<Object>();
    for (int i = 1; i <= 15; i++) {
      batchs.add(String.valueOf(i));
    }

    _numberOfParams = new JComboBox(batchs.toArray());
    _numberOfParams.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        ensureLigneNumber(_numberOfParams.getSelectedIndex()+1);
      }
    });

    JLabel nbParamxLbl = new JLabel(ResCvt.getString("DLG_AUTOBATCH_NB_PARAMS"));
    main.add(nbParamxLbl, new GBC(0,1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0));
    main.add(_numberOfParams, new GBC(1,1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setInsets(5));

    _allCombinaisonCheck = new JCheckBox(ResCvt.getString("DLG_AUTOBATCH_ALL_COMBINAISON"));
    _allCombinaisonCheck.setToolTipText(ResCvt.getString("DLG_AUTOBATCH_ALL_COMBINAISON_TOOLTIP"));
    main.add(_allCombinaisonCheck, new GBC(2,1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setInsets(5));

    _linesPanel = new CvtJPanel();
    // Starts with one line so the dialog never opens without a parameter row.
    ensureLigneNumber(1);

    main.add(_linesPanel, new GBC(0,2,3,1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.WEST).setInsets(5));

    classicInit(main);
  }

  private void ensureLigneNumber(int nbLine) {
    // Only missing lines are created, and line i is appended at position i, so the index captured
    // by its listeners matches its slot in every parallel list.
    for (int i = _linesList.size(); i<nbLine; i++) {
      JPanel line = createLinePanel(i);
      _linesList.add(line);
    }
    // The panel is rebuilt from scratch; lines beyond nbLine are left out of the panel but stay in
    // _linesList with their contents.
    _linesPanel.removeAll();
    for (int i = 0; i<nbLine; i++) {
      _linesPanel.add(_linesList.get(i), new GBC(0,i).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL));
      updateLine(i);
    }
    repaint();
    // pack resizes the dialog to fit the new number of rows.
    pack();
  }

  private JPanel createLinePanel(final int idx) {
    JPanel line = new CvtJPanel();

    JComboBox parametersCombo = new JComboBox();
    parametersCombo.setModel(new DataComboBoxModelLog(_mng, false, 101));
    _paramCombos.add(parametersCombo);

    final JCheckBox manuelcbx = new JCheckBox(ResCvt.getString("DLG_AUTOBATCH_MANUAL_VARIATION"));
    manuelcbx.setToolTipText(ResCvt.getString("DLG_AUTOBATCH_MANUAL_VARIATION_TOOLTIP"));
    manuelcbx.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateLine(idx);
      }
    });
    _manualCheckboxs.add(manuelcbx);

    JPanel fromToStepPanel = new CvtJPanel();
    JLabel fromLbl      = new JLabel(ResCvt.getString("GLOBAL_FROM"));
    JTextField fromJTF  = new CvtJTextField(6);
    // These defaults give round((0.0009-0.0001)/0.0001+1) = 9 values.
    fromJTF.setText("0.0001");
    _fromJTFs.add(fromJTF);
    JLabel toLbl        = new JLabel(ResCvt.getString("GLOBAL_TO"));
    JTextField toJTF    = new CvtJTextField(6);
    toJTF.setText("0.0009");
    _toJTFs.add(toJTF);

    JLabel stepLbl      = new JLabel(ResCvt.getString("GLOBAL_STEP"));
    JTextField stepJTF  = new CvtJTextField(6);
    stepJTF.setText("0.0001");
    _stepsJTFs.add(stepJTF);

    int x = 0;
    fromToStepPanel.add(fromLbl, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
    fromToStepPanel.add(fromJTF, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(5).setFill(GridBagConstraints.HORIZONTAL));
    fromToStepPanel.add(toLbl, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
    fromToStepPanel.add(toJTF, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(5).setFill(GridBagConstraints.HORIZONTAL));
    fromToStepPanel.add(stepLbl, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
    fromToStepPanel.add(stepJTF, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(5).setFill(GridBagConstraints.HORIZONTAL));

    _fromToStepPanels.add(fromToStepPanel);

    JTextField manualvalueJTF = new CvtJTextField(25);
    // The default manual list parses to three values.
    manualvalueJTF.setText("1E-5, 1E-4, 1E-3");
    _manualValuesJTFs.add(manualvalueJTF);

    addLineModifListener(fromJTF, idx);
    addLineModifListener(toJTF, idx);
    addLineModifListener(stepJTF, idx);
    addLineModifListener(manualvalueJTF, idx);

    x = 0;
    JLabel numberOfValueLbl = new JLabel("0");
    _numberOfValuesLabels.add(numberOfValueLbl);

    JLabel valueLbl = new JLabel(ResCvt.getString("DLG_AUTOBATCH_VALUES"));
    line.add(parametersCombo, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
    line.add(manuelcbx, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
    // manual values and from/to/step panel share the same cell, only one is visible
    line.add(manualvalueJTF, new GBC(x,0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(5).setFill(GridBagConstraints.HORIZONTAL));
    // x is incremented only here, so this panel takes the same column as the manual text field,
    // and updateLine shows only one of them.
    line.add(fromToStepPanel, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(5).setFill(GridBagConstraints.HORIZONTAL));

    line.add(numberOfValueLbl, new GBC(x++,0).setAnchor(GridBagConstraints.EAST).setWeight(1, 0).setInsets(5));
    line.add(valueLbl, new GBC(x++,0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));

    return line;
  }

  private void addLineModifListener(JComponent comp, final int idx) {
    comp.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        updateLine(idx);
      }
    });
    comp.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        updateLine(idx);
      }
    });
  }

  /**
   * The count label first comes from a strict parse: when it gives values, the label shows their
   * count and the tooltip lists them, formatted with the document's formatter. Otherwise the count
   * is recomputed from the range fields alone, even in manual mode, and without the 1..1000 limit.
   * For example, from 0 to 1 with step 0.0001 shows 10001. Any parse failure shows 0.
   */
  private void updateLine(int idx) {
    boolean manual = _manualCheckboxs.get(idx).isSelected();
    _fromToStepPanels.get(idx).setVisible(!manual);
    _manualValuesJTFs.get(idx).setVisible(manual);

    List<Double> pts = getValueVariations(idx, true);
    if (pts != null && !pts.isEmpty()) {
      int n = pts.size();

      _numberOfValuesLabels.get(idx).setText(String.valueOf(n));

      StringBuilder sb = new StringBuilder();
      DigitsFormater df = _mng.getDoc().getDocOptions().getFormater();
      for (int i=0; i<n; i++) {
        sb.append(df.format(pts.get(i)));
        if (i+1 < n) sb.append(", ");
      }

      // The value list is wrapped into HTML at 50 characters so a long list still fits in a
      // tooltip.
      _numberOfValuesLabels.get(idx).setToolTipText(TextWrapper.wrapToHtml(sb.toString(),50));
    } else {
      try {
        double from = Double.parseDouble(_fromJTFs.get(idx).getText());
        double to = Double.parseDouble(_toJTFs.get(idx).getText());
        double step= Double.parseDouble(_stepsJTFs.get(idx).getText());
        long nbValue = Math.round((to-from)/step+1);

        _numberOfValuesLabels.get(idx).setText(String.valueOf(nbValue));
      }catch (Exception e) {
        _numberOfValuesLabels.get(idx).setText(String.valueOf(0));
      }

    }
  }


  @Override
  protected void copyToCtrl() {
    super.copyToCtrl();
  }

  @Override
  protected void copyFromCtrl() throws DialogException {
    super.copyFromCtrl();

    String batchName = _batchNameJTF.getText().trim();
    // The trimmed name must be non-empty and must not already name a node in the document's result
    // bank.
    if (batchName.length() == 0) {
      throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _batchNameJTF);
    } else if (_mng.getDoc().getResultBank().getNode(batchName) != null) {
      throw new DialogException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _batchNameJTF);
    }

    // If the first line is invalid this is null, but the loop throws at i=0 on its empty check
    // before the size comparison uses it.
    List<Double> ptsOfFirstParam = getValueVariations(0, true);

    for (int i=0;i <getLineNumber(); i++) {
      LogCst cst = getParam(i);
      if (cst == null) {
        throw new DialogException(ResCvt.msgFormat("DLG_MSG_AUTOBATCH_BAD_PARAM_AT_LINE_MF", i+1), _paramCombos.get(i));
      }

      List<Double> pts = getValueVariations(i, true);
      if (pts == null || pts.size() == 0) {
        throw new DialogException(ResCvt.msgFormat("DLG_MSG_AUTOBATCH_BAD_VALUES_AT_LINE_MF", i+1), _paramCombos.get(i));
      }
      // Without all combinations, the lines are paired by position, so every line needs as many
      // values as the first; for example 9 range values against 3 manual values is rejected.
      if (!withAllCombinations() && pts.size() != ptsOfFirstParam.size()) {
        throw new DialogException(ResCvt.getString("DLG_MSG_AUTOBATCH_NB_OF_VARIATION_MUST_BE_EQUALS"), _paramCombos.get(i));
      }
    }
  }

  public int getLineNumber() {
    return _numberOfParams.getSelectedIndex()+1;
  }

  public LogCst getParam(int idx) {
    return (LogCst)_paramCombos.get(idx).getSelectedItem();
  }

  /**
   * In manual mode the text is split on commas (empty tokens between consecutive commas are
   * skipped by StringTokenizer) and each token is trimmed and parsed. A bad token makes strict
   * mode return null, while lenient mode skips it. In range mode the count is
   * round((to-from)/step+1) and must be 1 to 1000. Otherwise strict mode returns null and lenient
   * mode returns an empty list, because the failure happens before any value is added.
   */
  public List<Double> getValueVariations(int i, boolean strictVerif) {
    List<Double> paramValues = new ArrayList<Double>();

    JCheckBox chbx = _manualCheckboxs.get(i);
    if (chbx.isSelected()) {
      String values = _manualValuesJTFs.get(i).getText();
      StringTokenizer st = new StringTokenizer(values, ",");
      while (st.hasMoreElements()) {
        try {
          String value = (String) st.nextElement();
          paramValues.add(new Double(value.trim()));
        }catch(Exception e) {
          if(strictVerif)
            return null;
        }
      }
    } else {
      try {
        double from = Double.parseDouble(_fromJTFs.get(i).getText());
        double to = Double.parseDouble(_toJTFs.get(i).getText());
        double step = Double.parseDouble(_stepsJTFs.get(i).getText());

        // Each generated value is formatted with at most ten fractional digits and parsed back,
        // which removes floating-point noise. For example, 0.0001+0.0001*2 becomes 3.0E-4. The
        // English locale keeps '.' as the decimal separator so the Double constructor accepts it.
        DecimalFormat format = new DecimalFormat("0.##########E0");
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("en")));

        // A zero step gives NaN or an infinite quotient; Math.round turns these into 0,
        // Long.MAX_VALUE or Long.MIN_VALUE, and the checks below reject all three.
        long nbValue = Math.round((to-from)/step+1);

        // The count is zero or negative when to is below from, for example from 5 to 1 with step 1
        // gives round(-3) = -3.
        if (nbValue <= 0)
          throw new NumberFormatException();

        if (nbValue > 1000)
          throw new NumberFormatException();

        for (int valIdx = 0; valIdx < nbValue; valIdx++) {
          String formatedValue = format.format(from + step*valIdx);
          paramValues.add(new Double(formatedValue));
        }
      }catch(Exception e) {
        if(strictVerif)
          return null;
      }
    }
    return paramValues;
  }

  public String getBatchName() {
    return _batchNameJTF.getText();
  }

  public boolean withAllCombinations() {
    return _allCombinaisonCheck.isSelected();
  }

  @Override
  public String getJavaHelpID() {
    return "calculs.batch.automatic";
  }
}
