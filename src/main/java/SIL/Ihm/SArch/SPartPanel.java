/*
 * Configuration panel for the sensors or actuators part of a SIF: channel count, KooN vote between
 * channels, and optional settings for a specific IEC standard. The KooN combo gets an extra last
 * entry for a manual configuration, which enables a text field holding a channel expression. That
 * text is saved to "cgfmanual" when focus is really lost, and it is checked by an input verifier
 * that compiles it with the part's SChanelExpressionCompiler. Three fields link the combo handler
 * with refreshConfigCombo: the manual entry's index, a flag for a just-made manual choice and a
 * flag for the last failed check. Edits go through chgProperty, and modified refreshes the
 * standard panel when its two properties change.
 */
package SIL.Ihm.SArch;

import Bool.Parsing.ExpressionParser;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import SIL.Cmd.SCmdCreateChanel;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Ihm.SPanelForBDDVariable;
import SIL.Res.ResSIL;
import SIL.Util.SChanelExpressionCompiler;
import SIL.Util.StandardIEC;

import Util.Appl.Option.OptionToolsInterface;
import Util.Bean.CvtBool;
import Util.Exception.DialogException;
import Util.Swing.CvtFocusAdapter;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SPartPanel extends SVarWithSonConfigPanel {
  
  private CvtJTextField _cfgManual;
  /**
   * Set at the start of every verifyCfgManual and cleared only when that check succeeds or the
   * combo is refreshed, so it records whether the last check failed.
   */
  private boolean _cfgManualErrone = false;
  /**
   * Set when the user picks the manual entry, so the next refreshConfigCombo does not parse the
   * still-unedited text; cleared at the end of that refresh.
   */
  private boolean _cfgManualSelected = false;
  /**
   * Remains -1 until refreshNBComp appends the manual entry as the last combo item.
   */
  private int _cfgKooNComboManualIdx = -1;
  private JCheckBox _specificNorme;
  private JComboBoxForEnum _normeCombo;
  /**
   * Built by a field initializer, so it runs after the superclass constructor and before the
   * constructor body places it; _normeLbl, declared below without an initializer, keeps the value
   * set there.
   */
  private CvtJPanel _normePanel = createNormePanel();
  private JLabel _normeLbl;


  public SPartPanel(Appl appl, SPart.PartID partID, String numberOfKeyName, String configKeyName) {
    super(appl, partID, numberOfKeyName, configKeyName,"DLG_ARCH_CFG_BETA_INTER_CHANEL", "DLG_ARCH_CFG_BETA_INTER_CHANEL_TOOLTIP", new ExistingPartPanel());
    _topPanel.add(_normePanel, new GBC(0, 2).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2, 0, 2, 0));
  }
  
  private CvtJPanel createNormePanel() {
    ToggleBorderLayout toggleBL = new ToggleBorderLayout();
    CvtJPanel normeFullPanel = new CvtJPanel(toggleBL);
    
    CvtJPanel norme = new CvtJPanel();
    
    _specificNorme = new JCheckBox(ResSIL.getString("DLG_SENSORS_ARCH_NORME_TITLE"));
    // Only writes the property; the controls follow it when modified calls refreshNormePanel.
    _specificNorme.addActionListener(al -> chgProperty("cgfspecificnormeactivate", new CvtBool(_specificNorme.isSelected())));
    
    _normeCombo = new JComboBoxForEnum(StandardIEC.IEC.values());
    _normeCombo.addUserActionListener(al -> chgProperty("cgfspecificnorme", _normeCombo.getSelectedItem()));
    
    // label: norme IEC:
    _normeLbl = new JLabel(ResSIL.getString("DLG_SIL_SPECIFIC_NORME"));
    norme.add(_normeLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(2).setWeight(0, 0));
    norme.add(_normeCombo, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(2).setWeight(100, 0));

    // The item listener keeps the label's enabled state in step with the checkbox, while the
    // combo's enabled state comes from the stored property in refreshNormePanel.
    ToggleBorderLayout.configureEX(normeFullPanel, _specificNorme, norme, 0, new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        _normeLbl.setEnabled(_specificNorme.isSelected());
      }
    });
    
    return normeFullPanel;
  }

  @Override
  protected boolean withClosableTabs() { return true; }

  @Override
  public SPart getBDDVAriable() {
    return (SPart) super.getBDDVAriable();
  }

  @Override
  protected void setRootVariable(SSIF sif, Document doc) {
    // A null SIF clears the panel; any part ID other than SENSORS selects the actuators part.
    if(sif == null){ setBDDVariable(null, doc); return; }
    if(_partID == SPart.PartID.SENSORS) {
      setBDDVariable(sif.getPart(SPart.PartID.SENSORS), doc);
    }else {
      setBDDVariable(sif.getPart(SPart.PartID.ACTUATORS), doc);
    }
  }


  @Override
  protected int getMaxSonsNumber() {
    if(_partID == SPart.PartID.SENSORS) { return 16; }
    else { return 24; }
  }


  @Override
  protected SPanelForBDDVariable createNewPanel(Logical var) {
    assert(var.getDataType() == 503);
    return new SChanelPanel(_appl, _partID);
  }
  
  @Override
  protected LogSILBDDVariable createSon(CmdArray cmds, int idx) {
    return createSon(_doc, cmds, getBDDVAriable(), idx);
  }
  /**
   * Runs the channel-creation command before adding it to cmds, so the returned channel already
   * exists.
   */
  public static SChanel createSon(Document doc, CmdArray cmds, SPart parent, int chanelIdx) {
    SCmdCreateChanel cmd = new SCmdCreateChanel(doc, parent, chanelIdx);
    cmd.firstdo();
    cmds.add(cmd);
    return cmd.getCreatedLog();
  }

  
  @Override
  protected void chConfigK() {
    int idx = _cfgKooNCombo.getSelectedIndex();
    // -1 means no selection, which also keeps the check below from matching an index that is still
    // unset.
    if(idx == -1) { return; }
    if (idx == _cfgKooNComboManualIdx){// manual
      // The manual choice changes only the activation flag and keeps any stored KooN.
      _cfgManualSelected = true;
      chgProperty("cgfmanualactivate", new CvtBool(true));
    }else {
      _cfgManualSelected = false;
      super.chConfigK();
      chgProperty("cgfmanualactivate", new CvtBool(false));
      // When leaving manual mode after a failed check, the invalid expression is erased so it is
      // not kept.
      if (_cfgManualErrone) {
        chgProperty("cgfmanual", "");
      }
    }
  }
  
  
  @Override
  protected void refreshNBComp() {
    // The superclass fills the KooN list first, so the manual entry appended here is always last.
    super.refreshNBComp();
    
    if(_currentVar == null) { return; }
    
    DefaultComboBoxModel cfgModel = (DefaultComboBoxModel) _cfgKooNCombo.getModel();
    // Manual choice
    cfgModel.addElement(ResSIL.getString("DLG_SIF_CONFIG_MANUAL"));
    _cfgKooNComboManualIdx = cfgModel.getSize() - 1;
  }
  

  /**
   * Updates the manual config text field.
   * Then if the config is manual: selects the manual entry,
   * otherwise calls the super function (that updates & selects a KooN)
   */
  @Override
  protected void refreshConfigCombo() {
    if(_currentVar == null) { return; }
    
    CvtBool conf = (CvtBool) getBDDVAriable().getProperty("cgfmanualactivate");
    String txt = (String) getBDDVAriable().getProperty("cgfmanual");
    _cfgManual.setText(txt);
    // Resets the error look before a possible new check, which turns it red again on failure.
    _cfgManual.setBackground(Color.WHITE);
    _cfgManualErrone = false;
    _cfgManual.setEnabled(conf.Bool());
    if(conf.Bool()){//manual
      // Try to parse the expression
      if(!_cfgManualSelected) {
        // The exception is ignored because the red background and _cfgManualErrone already record
        // the failure.
        try { verifyCfgManual(_cfgManual); } 
        catch (DialogException e) {  } // Nothing to do
      }
      
      // update list of autocompletion of expressions
      List<Object> completeList = new ArrayList<>();
      List<SChanel> chanels = (List<SChanel>) getSonsList();
      for (SChanel sChanel : chanels) {
        SChanel.ChanelID chanelid = (SChanel.ChanelID) sChanel.getProperty("chanelid");
        // Completion offers each channel's index within the part.
        completeList.add(String.valueOf(chanelid.getIdxInPart()));
      }
      CvtTextComponentFactory.setAutoCompletionManager(_cfgManual, completeList);
      
      _cfgKooNCombo.setSelectedIndexCvt(_cfgKooNComboManualIdx);
    }else {
      super.refreshConfigCombo();
      refreshUniqueFunction();
    }
    
    // The just-chosen flag covers one refresh only.
    _cfgManualSelected = false;
  }
  
  protected void refreshNormePanel() {
    SPart var = getBDDVAriable();
    if(var == null) { return; }
    CvtBool conf = (CvtBool) var.getProperty("cgfspecificnormeactivate");
    _specificNorme.setSelected(conf.Bool());
    _normeCombo.setEnabled(conf.Bool());
    // The combo is enabled only while the specific-standard flag stored on the part is true.
    _normeCombo.setSelectedItemCvt(var.getProperty("cgfspecificnorme"));
  }
  
  protected void refreshNormePanelVisibility(){
    if(_doc == null) { return; }
    boolean show = _doc.getDocOptions().isProperty("Display", "SpecificArch");
    // Visibility follows the document display option, not the part's own properties.
    _normePanel.setVisible(show);
  }
  
  @Override
  public void refreshUI() {
    super.refreshUI();
    
    DefaultComboBoxModel cfgModel = (DefaultComboBoxModel) _cfgKooNCombo.getModel();
    int selIdx = _cfgKooNCombo.getSelectedIndex();
    if (cfgModel.getSize() > 0) {
      // The manual entry is assumed to be last; it is replaced with freshly read text, and the
      // earlier selection index is restored.
      cfgModel.removeElementAt(cfgModel.getSize() - 1);
    }
    cfgModel.addElement(ResSIL.getString("DLG_SIF_CONFIG_MANUAL"));
    _cfgKooNCombo.setSelectedIndexCvt(selIdx);
    _cfgManual.setToolTipText(ResSIL.getString("DLG_SIF_CONFIG_MANUAL_TOOLTIP"));
    _specificNorme.setText(ResSIL.getString("DLG_SENSORS_ARCH_NORME_TITLE"));
    _normeLbl.setText(ResSIL.getString("DLG_SIL_SPECIFIC_NORME"));
  }


  @Override
  protected JPanel createConfigLine() {
    // The manual text field is added as a third column to the KooN line built by the superclass.
    CvtJPanel line2 = (CvtJPanel) super.createConfigLine();
    _cfgManual = new CvtJTextField();

    List<Object> completeList = new ArrayList<>();
    List<SChanel> chanels = (List<SChanel>) getSonsList();
    for (SChanel sChanel : chanels) {
      SChanel.ChanelID chanelid = (SChanel.ChanelID) sChanel.getProperty("chanelid");
      completeList.add(chanelid.name());
    }
    CvtTextComponentFactory.setAutoCompletionManager(_cfgManual, completeList);
    _cfgManual.addFocusListener(new CvtFocusAdapter() {
      @Override
      public void focusReallyLost(FocusEvent e) {
        chCfgManual();
      }
    });
    // A failed check shows the error message and returns false, which keeps focus in the field
    // until the expression is valid.
    _cfgManual.setInputVerifier(new InputVerifier() {
      @Override
      public boolean verify(JComponent input) {
        try {
          verifyCfgManual(_cfgManual);
          return true;
        } catch (DialogException e) {
          CvtOptionPane.showMessageDialog(e.getSrc(), e.getMessage());
          return false;
        }
      }});
    _cfgManual.setToolTipText(ResSIL.getString("DLG_SIF_CONFIG_MANUAL_TOOLTIP"));
    // Disabled until refreshConfigCombo finds the manual flag set.
    _cfgManual.setEnabled(false);
    line2.add(_cfgManual, new GBC(2, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(2));

    return line2;
  }


  private void chCfgManual() {
    String conf = _cfgManual.getText();
    chgProperty("cgfmanual", conf);
  }


  private void verifyCfgManual(JTextField conf) throws DialogException {
    // do some syntax analysis
    conf.setBackground(Color.RED);
    _cfgManualErrone = true;

    String code = _cfgManual.getText();
    if (code.isEmpty()) {
      // Focus goes to the KooN combo before throwing, so the user can switch away from manual
      // mode.
      _cfgKooNCombo.requestFocus();
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), conf);
    }
    FormatLogicals fl = new FormatLogicals(code);

    // Compiling uses the current part's compiler, so the expression is checked against that part's
    // channels.
    SChanelExpressionCompiler compiler = ((SPart) _currentVar).getCfgManualCompiler();
    compiler.action(fl);
    ExpressionParser parser = compiler.getExpressionParser();
    if (parser.withError()) {
      _cfgKooNCombo.requestFocus();
      throw new DialogException(parser.getErrors(), conf);
    }

    conf.setBackground(Color.WHITE);
    _cfgManualErrone = false;
  }
  
  @Override
  public void forceValidation() throws DialogException {
    super.forceValidation();
    int idx = _cfgKooNCombo.getSelectedIndex();
    // Only the manual entry needs the extra expression check on forced validation.
    if (idx == _cfgKooNComboManualIdx){// manual
      verifyCfgManual(_cfgManual);
    }
  }
  
  
  
  @Override
  protected void reconstruct(){
    // The standard panel is updated before the superclass rebuilds the rest.
    refreshNormePanel();
    refreshNormePanelVisibility();
    super.reconstruct();
  }
  
  @Override
  protected boolean modified(LogSILBDDVariable log, String property) {
    // Reacts only to changes of the panel's own part and of the two standard properties; every
    // change still goes on to the superclass.
    if(log == _currentVar
        && ("cgfspecificnormeactivate".equals(property)
            || "cgfspecificnorme".equals(property))) {
      refreshNormePanel();
    }
    return super.modified(log, property);
  }
  
  @Override
  public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
    super.optionChanged(oldOpt, newOpt);
    
    // Visibility is recomputed only when the "Display"/"SpecificArch" option actually changes.
    if(OptionToolsInterface.concernProperty(oldOpt, newOpt, "Display", "SpecificArch")) {
      refreshNormePanelVisibility();
    }
    
  }
  
}
