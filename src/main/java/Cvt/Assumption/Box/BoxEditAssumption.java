/*
 * Dialog for editing an assumption. It adds, below the inherited name/ID header, a processed
 * checkbox with a read-only date, a panel of attached files, the description panel and a free-text
 * info area. The caller fills the public fields and calls setCmds before copyToCtrl pushes the
 * values into the controls. copyFromCtrl later reads the controls back into the same fields for
 * the caller to collect. Ticking the checkbox stamps the current time into _date, and the date is
 * zeroed on copy-back whenever the box is unticked.
 */
package Cvt.Assumption.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.File.PanelAttachedLogFile;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BoxEditAssumption extends BoxEditLogNameIDDesc {

  /**
   * Command list handed to the files panel in copyToCtrl; it must be set through setCmds before
   * that call, as the assert there requires.
   */
  private CmdArray      _cmds;
  
  public String        _info;
  private JTextArea     _infoCtrl;

  public boolean      _processed;
  private JCheckBox     _processedCtrl;
  
  /**
   * Processed date in epoch milliseconds, shown through the application's date format; after
   * copyFromCtrl it is 0 whenever _processed is false.
   */
  public long         _date;
  private CvtJTextField _dateCtrl;
  private JPanel        _datePanel;
  
  /**
   * Logicals exchanged with the caller: read into the files panel by copyToCtrl and replaced by
   * the panel's list in copyFromCtrl.
   */
  public List<Logical> _listSelectFiles;
  public PanelAttachedLogFile _panelSelectFiles;
  
  
  public BoxEditAssumption(Window parent) { 
    super(parent);
  }
  
  public void setCmds(CmdArray c){
    _cmds = c;
  }

  
  /**
   * Refreshes the read-only date text from _date and enables the date panel only while the
   * checkbox is ticked, so it must run after the checkbox state is set.
   */
  private void updateDate(){
    DateFormat df = Appl.getAppl().getSimpleDateFormat();
    _dateCtrl.setText(df.format(new Date(_date)));
    _datePanel.setEnabled(_processedCtrl.isSelected());
    _dateCtrl.repaint();
  }
  
  @Override
  protected JComponent createPanel() {
    final JComponent panelHeader = super.createPanel();
    
    _processedCtrl = new JCheckBox(ResCvt.getString("DLG_ASSUMPTION_PROCESSED"));
    _processedCtrl.setToolTipText(ResCvt.getString("DLG_ASSUMPTION_PROCESSED_TOOLTIP"));
    _processedCtrl.addActionListener(new ActionListener() { @Override
      public void actionPerformed(ActionEvent e) { 
      // Only ticking sets the time. Unticking keeps the old value in _date until copyFromCtrl
      // clears it, and re-ticking replaces it with a new timestamp.
      if(_processedCtrl.isSelected()) _date = System.currentTimeMillis();
      updateDate();
      }
    });
    
    JLabel dateLbl = new JLabel(ResCvt.getString("DLG_ASSUMPTION_PROCESSED_DATE"));
    dateLbl.setToolTipText(ResCvt.getString("DLG_ASSUMPTION_PROCESSED_DATE_TOOLTIP"));
    
    _dateCtrl = new CvtJTextField(10);
    _dateCtrl.setEditable(false);
    _dateCtrl.setToolTipText(ResCvt.getString("DLG_ASSUMPTION_PROCESSED_DATE_TOOLTIP"));
    
    _datePanel = new CvtJPanel();
    _datePanel.add(dateLbl, new GBC(0,0).setAnchor(GBC.NORTHWEST).setFill(GBC.NONE).setWeight(100.0, 0.0));
    _datePanel.add(_dateCtrl, new GBC(1,0).setAnchor(GBC.NORTHWEST).setFill(GBC.NONE).setWeight(100.0, 0.0));

    _panelSelectFiles = new PanelAttachedLogFile(Appl.getAppl());
    // doCreate builds the panel's contents before its size and border are set here.
    _panelSelectFiles.doCreate();
    _panelSelectFiles.setPreferredSize(new Dimension(350, 300));
    _panelSelectFiles.setBorder(BorderFactory.createTitledBorder( ResCvt.getString("GLOBAL_FILES")));
    
    final JPanel panelDesc = createDescPanel();

    JPanel panelInfo = new CvtJPanel();
    JLabel lblInfo = new JLabel(ResCvt.getString("DLG_ASSUMPTION_INFO"));
    lblInfo.setToolTipText(ResCvt.getString("DLG_ASSUMPTION_INFO_TOOLTIP"));
    _infoCtrl = new CvtJTextArea(4, 10);
    _infoCtrl.setToolTipText(ResCvt.getString("DLG_ASSUMPTION_INFO_TOOLTIP"));
    panelInfo.add(lblInfo,          new GBC(0, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100.0, 0.0));
    panelInfo.add(new JScrollPane(_infoCtrl), new GBC(0, 1).setFill(GBC.BOTH)       .setAnchor(GBC.NORTHWEST).setWeight(100.0, 100.0));
    // Minimum and preferred height of 100 keep the info area visible when the description and file
    // panels compete for space.
    panelInfo.setMinimumSize(new Dimension(0, 100));
    panelInfo.setPreferredSize(new Dimension(0, 100));

    final JPanel panel = new CvtJPanel();
    // Each add takes the next row in column 0, so the sections stack in this order. The vertical
    // weights 20, 50 and 50 give the files, description and info panels their share of any extra
    // height; the other rows keep their natural size.
    int grdy = 0;
    panel.add(panelHeader,     new GBC(0, grdy++).setInsets(5, 5, 0, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100.0, 0.0));
    panel.add(_processedCtrl,   new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100.0, 0.0));
    panel.add(_datePanel,      new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100.0, 0.0));
    panel.add(_panelSelectFiles, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH)      .setAnchor(GBC.NORTHWEST).setWeight(100.0, 20.0));
    panel.add(panelDesc,       new GBC(0, grdy++).setInsets(0, 5, 0, 5).setFill(GBC.BOTH)      .setAnchor(GBC.NORTHWEST).setWeight(100.0, 50.0));
    panel.add(panelInfo,       new GBC(0, grdy++).setInsets(0, 5, 0, 5).setFill(GBC.BOTH)      .setAnchor(GBC.NORTHWEST).setWeight(100.0, 50.0));
    return panel;
  }

  @Override
  protected void copyToCtrl() {
    super.copyToCtrl(); // Copy de IDNAme
    // setCmds must have been called first.
    assert _cmds != null;
    _infoCtrl.setText(_info);
    _processedCtrl.setSelected(_processed);
    updateDate();
    // The files panel needs the edited logical and the command list before it is given the
    // selection and asked to fill its controls.
    _panelSelectFiles.init(_log, _cmds);
    _panelSelectFiles.setLogicals(_listSelectFiles);
    _panelSelectFiles.copyToCtrl(); 
  }
  
  @Override
  protected void copyFromCtrl() throws DialogException {
    super.copyFromCtrl();
    _info      = _infoCtrl.getText();
    _processed = _processedCtrl.isSelected();
    // The panel copies its controls into its own state first, so getLogicals returns the user's
    // edits.
    _panelSelectFiles.copyFromCtrl();
    _listSelectFiles = _panelSelectFiles.getLogicals();
    // Drops any date left over from an earlier tick, so an unprocessed assumption always comes
    // back with date 0.
    if(!_processed) _date=0;
  }

  @Override
  public String getJavaHelpID() { return "AideSaisie."+"Hypotheses"; }
}
