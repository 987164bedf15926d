/*
 * Configuration panel for an actuator component group, where the user picks how many secondary
 * actuators go with the primary one (0 to 2) and the KooN vote among them. User edits on the count
 * combo go to the inherited chNbSons, and edits on the config combo go to chConfigK. refreshNBComp
 * maps the group's true son count back onto both combos and rebuilds the KooN choices. New
 * components are made by SCmdCreateComponent commands, which are run at once and collected into
 * the caller's CmdArray.
 */
package SIL.Ihm.SArch;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Logical.Logical;

import SIL.Cmd.SCmdCreateComponent;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SPart;
import SIL.Ihm.SPanelForBDDVariable;
import SIL.Res.ResSIL;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

public class SGroupPanel extends SVarWithSonConfigPanel{
  
  private CvtJLabel _nbPrimaryLbl;
  private CvtJLabel _nbSecondaryLbl;

  public SGroupPanel(Appl appl){
    super(appl, SPart.PartID.ACTUATORS, "DLG_ARCH_CFG_BETA_ACTUS_SEC_2", "DLG_ARCH_CFG_BETA_ACTUS_SEC_2_TOOLTIP");
  }


  @Override
  protected JPanel createNumberOfLine() {
    _nbPrimaryLbl = new CvtJLabel(ResSIL.getString("DLG_ARCH_CFG_NB_ACTU_PRIM"));
    _nbSecondaryLbl = new CvtJLabel(ResSIL.getString("DLG_ARCH_CFG_NB_ACTU_SEC"));
    // The selected index is the number of secondary actuators, which refreshNBComp relies on when
    // it selects by index.
    _nbVarCombo = new CvtComboBox<>(new Object[]{"0", "1", "2"});
    _nbVarCombo.setPreferredSize(new Dimension(40, 20));
    _nbVarCombo.setMinimumSize(new Dimension(40, 20));
    _nbVarCombo.addUserActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        chNbSons();
      }
    });

    CvtJPanel line1 = new CvtJPanel();
    line1.add(_nbPrimaryLbl, new GBC(0, 0).setInsets(5));
    line1.add(_nbVarCombo, new GBC(1, 0).setInsets(5));
    // No left inset, so the trailing label sits directly against the combo.
    line1.add(_nbSecondaryLbl, new GBC(2, 0).setInsets(5, 0, 5, 5));
    return line1;
  }
  
  @Override
  protected JPanel createConfigLine() {
    _cfgKooNLbl = new CvtJLabel(ResSIL.getString("DLG_ARCH_CFG_CONFIG_OF_SUB_ACTUATORS"));
    _cfgKooNCombo = new CvtComboBox<>();
    _cfgKooNCombo.setPreferredSize(new Dimension(80, 20));
    _cfgKooNCombo.setMinimumSize(new Dimension(80, 20));
    _cfgKooNCombo.addUserActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        chConfigK();
      }
    });

    CvtJPanel line2 = new CvtJPanel();
    line2.add(_cfgKooNLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(2).setFill(GridBagConstraints.NONE).setWeight(0, 0));
    line2.add(_cfgKooNCombo, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).setInsets(2).setFill(GridBagConstraints.NONE).setWeight(100, 0));
    return line2;
  }

  
  @Override
  protected int getMaxSonsNumber() {
    // One primary plus up to the two secondaries offered by the number combo ("0".."2").
    return 3;
  }

  
  @Override
  protected SPanelForBDDVariable createNewPanel(Logical var) {
    return null;
  }

  @Override
  protected List<? extends LogSILBDDVariable> getSonsList() {
    return new ArrayList<>();
  }
  
  @Override
  public SComponentGroup getBDDVAriable() {
    return (SComponentGroup) super.getBDDVAriable();
  }
  
  @Override
  protected LogSILBDDVariable createSon(CmdArray cmds, int idxInGroup) {
    return createSon(_doc, cmds, getBDDVAriable(), _partID, idxInGroup);
  }
  /**
   * Static so the group's components can be created from a document and parent alone, without a
   * panel instance.
   */
  public static LogSILBDDVariable createSon(Document doc, CmdArray cmds, SComponentGroup parent, SPart.PartID partid, int idxInGroup) {
    SChanel chanel = parent.getParent();
    // The channel's command needs the group's position among the channel's sons as well as the
    // slot inside the group.
    int idxInChanel = chanel.getSons().indexOf(parent);
    SCmdCreateComponent cmd = new SCmdCreateComponent(doc, partid, chanel, idxInChanel, idxInGroup);
    // The command is executed before it is recorded, so the created log already exists when it is
    // returned.
    cmd.firstdo();
    cmds.add(cmd);
    return cmd.getCreatedLog();
  }


  @Override
  protected boolean invalidateUniqueFunction(int k) {
    assert (_currentVar instanceof SLogWithSons);
    int sons = ((SLogWithSons) _currentVar).getTrueSonsCount();
    // k is flagged invalid when it equals the group's true son count.
    return k == sons;
  }
  
  @Override
  protected boolean canBeUniqueFunction(int k, int m) {
    // Holds only for N-1 out of N with N above 1; for example, k = 1 and m = 2 is true, while k =
    // 0 and m = 1 is false.
    return (k + 1 == m && m > 1);
  }
  
  
  @Override
  protected void refreshNBComp() {
    if(_currentVar == null) { return; }
    
    int nbComp = getBDDVAriable().getTrueSonsCount();
    // Counts the primary out: 3 components give 2 secondaries, and both 1 and 0 components give 0.
    int nbSecActu = (nbComp > 1)? nbComp - 1 : 0;
    
    _nbVarCombo.setSelectedIndexCvt(nbSecActu);
    
    DefaultComboBoxModel cfgModel = (DefaultComboBoxModel) _cfgKooNCombo.getModel();
    cfgModel.removeAllElements();
    // With 2 secondaries this yields "1oo2" and "2oo2"; with 0 the list stays empty.
    for (int i = 0; i < nbSecActu; i++) {
      StringBuffer sb = new StringBuffer();
      sb.append(i + 1);
      sb.append("oo");
      sb.append(nbSecActu);
      cfgModel.addElement(sb.toString());
    }
    
    _cfgKooNLbl.setEnabled(nbSecActu > 0);
    _cfgKooNCombo.setEnabled(nbSecActu > 0);
    
    // Common-cause settings need at least two secondaries, and the inner control also needs the
    // activation checkbox ticked.
    _ccfFullPanel.setEnabled(nbSecActu > 1);
    _insideActivate.setEnabled(nbSecActu > 1 && _activateCCF.isSelected());
  }
  
  @Override
  public void refreshUI() {
    super.refreshUI();
    
    _nbPrimaryLbl.setText(ResSIL.getString("DLG_ARCH_CFG_NB_ACTU_PRIM"));
    _nbSecondaryLbl.setText(ResSIL.getString("DLG_ARCH_CFG_NB_ACTU_SEC"));
    
    _cfgKooNLbl.setText(ResSIL.getString("DLG_ARCH_CFG_CONFIG_OF_SUB_ACTUATORS"));
  }
}
