/*
 * Swing panel for editing one SIL channel, either a sensor channel or an actuator group, on top of
 * the shared son-configuration panel. User edits on the S/D/M combo, trip threshold combo and beta
 * fields are written back as channel properties through chgProperty. The trip limit is then
 * recomputed from the son count, the "cgfk" property, the S/D/M type and the unique-function flag.
 * Property change notices reach modified(), which refreshes only the widget tied to that property,
 * while reconstruct() refreshes the S/D/M and trip limit widgets before the base class rebuilds
 * the rest. Sensor-only widgets are hidden for actuator groups, and the beta2 widgets are shown
 * only for actuator groups.
 */
package SIL.Ihm.SArch;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Plugins.Beta61508.Res.ResBetaPlugin;

import SIL.Cmd.SCmdCreateComponent;
import SIL.Cmd.SCmdRemoveChanel;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SPart;
import SIL.Ihm.SPanelTabForBDDVariable;
import SIL.Res.ResSIL;

import Util.Bean.CvtLong;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class SChanelPanel extends SVarWithSonConfigPanel
{
    protected static final int __cfgSorDWidth = 40;
    /**
     * Combo whose items "S", "D" and "M" are the raw values stored in the "sord" property, so item
     * index and stored value stay in step with refreshSorD.
     */
    private CvtComboBox _cfgSorD;
    
    private CvtJLabel _beta2DULbl;
    private JTextField _beta2DUJtf;
    private CvtJLabel _beta2DDLbl;
    private JTextField _beta2DDJtf;
    /**
     * When checked, beta2 comes from the beta plugin defined through _beta2ExtBtn instead of the
     * two text fields; refreshCCFEnableState keeps the two modes mutually exclusive.
     */
    protected JCheckBox _beta2ExtCtrl;
    protected JButton _beta2ExtBtn;
    private JPanel _beta2DDPanel;

    protected static final int __tripThresholdComboWidth = 40;
    /**
     * Lists the values 0 to the true son count, so the selected index is itself the trip limit;
     * only editable for the "M" configuration.
     */
    private CvtComboBox _tripThresholdCombo;
    /**
     * Read-only view of the trip limit, shown in the same grid cell as the combo when the limit is
     * computed (S or D).
     */
    private JLabel _tripThresholdNumLbl;
    private JLabel _tripThresholdTxtLbl;
    
    public SChanelPanel(Appl appli, SPart.PartID partID)
    {
            // The resource keys passed to the base panel depend on the part: sensor keys for
            // SENSORS, actuator-group keys for every other part.
            super(appli, partID,
            		(partID == SPart.PartID.SENSORS) ? "DLG_ARCH_CFG_NUMBER_OF_SENSORS" : "DLG_ARCH_CFG_NUMBER_OF_ACTUS_GROUPS",
                   (partID == SPart.PartID.SENSORS) ? "DLG_ARCH_CFG_CONFIG_OF_SENSORS" : "DLG_ARCH_CFG_CONFIG_OF_ACTUS_GROUPS",
                   (partID == SPart.PartID.SENSORS) ? "DLG_ARCH_CFG_BETA_SENSORS" : "DLG_ARCH_CFG_BETA_ACTUS_PRI",
                   (partID == SPart.PartID.SENSORS) ? "DLG_ARCH_CFG_BETA_SENSORS_TOOLTIP" : "DLG_ARCH_CFG_BETA_ACTUS_PRI_TOOLTIP",
                   new ExistingChanelPanel());
    }

    public SChanel getBDDVAriable()
    {
       return (SChanel) super.getBDDVAriable();
    }
    
    public LogSILBDDVariable getSelection()
    {
      return getBDDVAriable();
    }
    
    /**
     * Upper bound on the number of sons offered by the base panel: 24 sensors, otherwise 8
     * actuator groups.
     */
    protected int getMaxSonsNumber() 
    {
        if (_partID == SPart.PartID.SENSORS) 
            return 24; 
        else 
            return 8;
    }

    public GrifAbstractAction getRemoveAction()
    {
        // The action re-checks its guards when fired, because the channel or its siblings may have
        // changed since the action was built and enabled.
        GrifAbstractAction a = new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE"))
        {
            public void actionPerformed(ActionEvent e)
            {
            	SChanel chanel = getBDDVAriable();
                if (chanel == null) return;
                if (chanel.getParent() == null) return;
                List<? extends LogSILBDDVariable> sons = chanel.getParent().getSons(false);
                // The last remaining channel of a parent can never be removed, so removal needs at
                // least two sons.
                if ((sons == null) || (sons.size() <=1))
                {
                    return;
                }
                int option = CvtOptionPane.showConfirmDialog(SChanelPanel.this.getParent(), 
                          ResCvt.msgFormat("DLG_CONFIRM_REMOVE_CHANEL", chanel.getUserUnderstandableName()),
                          ResCvt.getString("GLOBAL_INFORMATION"), JOptionPane.YES_NO_OPTION);
                 if (option != JOptionPane.YES_OPTION) return;         	
            	// firstdo performs the removal immediately; registering the command afterwards
            	// makes it undoable.
            	SCmdRemoveChanel cmd = new SCmdRemoveChanel(_doc, chanel);
                cmd.firstdo();
                _doc.addCommandUndo(cmd);          	
            }
            
        };
        SChanel chanel = getBDDVAriable();
        // Initial enabled state mirrors the guard inside actionPerformed: a current channel and
        // more than one sibling.
        a.setEnabled((chanel != null) && (chanel.getParent().getSons(false).size()>1));
        return a;
    }


    protected JPanel createConfigLine() {
        JPanel line2 = super.createConfigLine();
        _cfgSorD = new CvtComboBox(new Object[] { "S", "D", "M" });
        _cfgSorD.setPreferredSize(new Dimension(SChanelPanel.__cfgSorDWidth, 20));
        _cfgSorD.setMinimumSize(new Dimension(SChanelPanel.__cfgSorDWidth, 20));
        // Shows each raw config value through SChanel.getDisplayableConfigType and attaches a
        // per-type tooltip; the combo itself takes the tooltip of the item rendered last.
        _cfgSorD.setRenderer(new BasicComboBoxRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // With no current channel the plain label is returned, since the "D" tooltip needs
                // the channel's trip limit and configuration.
                if (getBDDVAriable() == null) return lbl;
                String config = (String) value;
                String tooltip = "";
                lbl.setText(SChanel.getDisplayableConfigType(config));
                switch (config){
                case "S" :
                    tooltip = ResSIL.getString("DLG_ARCH_CFG_CHANEL_S");
                    break;
                case "D":
                    tooltip = ResCvt.msgFormat("DLG_ARCH_CFG_CHANEL_D", getBDDVAriable().getProperty("tripLimit"), getBDDVAriable().getConfiguration());
                    break;
                case "M":
                    tooltip = ResSIL.getString("DLG_ARCH_CFG_CHANEL_M");
                    break;
                }
                lbl.setToolTipText(tooltip);
                _cfgSorD.setToolTipText(tooltip);
                return lbl;
            }
            
            
        });
        _cfgSorD.addUserActionListener(

                new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        chSorD();
                    }
                });
        // Column 2 of the configuration row built by the base class.
        line2.add(_cfgSorD, new GBC(2, 0).setAnchor(GBC.WEST).setInsets(2).setFill(GBC.NONE).setWeight(0, 0));
         // Adding the trip limit selection
        _tripThresholdCombo = new CvtComboBox(); 
        _tripThresholdCombo.setPreferredSize(new Dimension(__tripThresholdComboWidth, 20));
        _tripThresholdCombo.setMinimumSize(new Dimension(__tripThresholdComboWidth, 20));
        _tripThresholdCombo.addUserActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                    chTripLimit();
            }
        });            
        _tripThresholdNumLbl = new CvtJLabel("1");
        // The combo and the number label share grid cell (3, 0); setTripThresholdSelectionEnable
        // makes exactly one of them visible.
        line2.add(_tripThresholdCombo, new GBC(3, 0).setAnchor(GBC.WEST).setInsets(2, 10, 2, 2).setFill(GBC.NONE).setWeight(0,
                0));
        line2.add(_tripThresholdNumLbl, new GBC(3, 0).setAnchor(GBC.WEST).setInsets(2, 10, 2, 2).setFill(GBC.NONE).setWeight(0,
                0));
        _tripThresholdTxtLbl = new CvtJLabel(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_1"));
        line2.add(_tripThresholdTxtLbl, new GBC(4, 0).setAnchor(GBC.WEST).setInsets(2).setFill(GBC.NONE).setWeight(0, 0));
        // Filler with weight 100 takes the spare width so the widgets before it stay packed to the
        // left.
        line2.add(new JPanel(), new GBC(5, 0).setAnchor(GBC.WEST).setInsets(0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        _tripThresholdNumLbl.setToolTipText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP"));
        _tripThresholdCombo.setToolTipText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP"));
        _tripThresholdTxtLbl.setToolTipText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP"));
        return line2;
    }
    
    
    
    protected void refreshCCFEnableState() {
        super.refreshCCFEnableState();
        // Text fields are editable only while the inside-CCF section is enabled and beta2 is not
        // delegated to the plugin; the plugin button needs the opposite checkbox state.
        _beta2DUJtf.setEnabled((_insideActivate.isEnabled() && !_beta2ExtCtrl.isSelected()));
        _beta2DDJtf.setEnabled((_insideActivate.isEnabled() && !_beta2ExtCtrl.isSelected()));
        _beta2ExtBtn.setEnabled((_insideActivate.isEnabled() && _beta2ExtCtrl.isSelected()));
    }

    protected JPanel createInsideCCFLine()
    {
        // The beta2 widgets are built for every part, even sensors that never display them,
        // because refreshCCFEnableState, refreshBetas and refreshUI dereference them
        // unconditionally.
        _beta2DULbl = new CvtJLabel(ResCvt.getString("DLG_ARCH_CFG_BETA_ACTUS_SEC") + " (du)");
        _beta2DUJtf = new CvtJTextField(4);
        _beta2DDLbl = new CvtJLabel(ResCvt.getString("DLG_ARCH_CFG_BETA_ACTUS_SEC") + " (dd)");
        _beta2DDJtf = new CvtJTextField(4);
        _beta2ExtCtrl = new JCheckBox();
        _beta2ExtBtn = new JButton();
        createBetaPlugin(new String[] { "beta2", "beta2DD" }, _beta2ExtCtrl, _beta2ExtBtn);
        JPanel allBeta1PAnel = super.createInsideCCFLine();
        // Sensors get only the base beta panel; _beta2DDPanel stays null for them, which
        // refreshBetaDDVisibility checks.
        if (_partID == SPart.PartID.SENSORS)
            return allBeta1PAnel;
        
        JPanel beta2DUPanel = createBetaPanel(_beta2DULbl, _beta2DUJtf, "beta2");
        _beta2DDPanel = createBetaPanel(_beta2DDLbl, _beta2DDJtf, "beta2DD");
        JPanel beta2Panel = new CvtJPanel();
        beta2Panel.add(beta2DUPanel, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(0, 0));
        beta2Panel.add(_beta2DDPanel, new GBC(0, 1).setAnchor(GBC.WEST).setWeight(0, 0));
        // Checkbox and button span both rows so one plugin choice covers the du and dd values.
        beta2Panel.add(_beta2ExtCtrl, new GBC(1, 0, 1, 2).setInsets(0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(10, 0));
        beta2Panel.add(_beta2ExtBtn, new GBC(2, 0, 1, 2).setInsets(0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0));
        JPanel insideActivate = new CvtJPanel();
        insideActivate.add(allBeta1PAnel, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(100, 100));
        insideActivate.add(beta2Panel, new GBC(1, 0).setAnchor(GBC.WEST).setWeight(100, 100));
        return insideActivate;
    }

    protected LogSILBDDVariable createSon(CmdArray cmds, int idx) {
        return createSon(_doc, cmds, this.getBDDVAriable(), _partID, idx);
    }
    /**
     * create a son of the given parent.
     * @param doc
     * @param cmds
     * @param parent
     * @param partid partid of the new son
     * @param idxInChanel index inside the chanel  
     * @return the newly created son.
     */
    public static LogSILBDDVariable createSon(Document doc, CmdArray cmds, SChanel parent, SPart.PartID partid, int idxInChanel) {
        // firstdo creates the component right away; the command is only appended to cmds, so the
        // caller decides how the batch is recorded for undo.
        SCmdCreateComponent cmd = new SCmdCreateComponent(doc, partid, parent, idxInChanel);
        cmd.firstdo();
        cmds.add(cmd);
        return cmd.getCreatedLog();     
    }

    protected List<? extends LogSILBDDVariable> getSonsList() {
        // Sensors expose no son list to the base panel, so an empty list is returned instead of
        // the channel's sons.
        if (_partID == SPart.PartID.SENSORS) 
            return new ArrayList<LogSILBDDVariable>(); 
        else
        	return super.getSonsList();
    }

    
    
    /**
     * For sensors the son count feeds the trip limit computation, so changing it re-derives the
     * trip limit.
     */
    protected void chNbSons() {
        super.chNbSons();
        if (_partID == SPart.PartID.SENSORS)
            chTripLimitAccordingToCfg();
    }
    
    protected void chConfigK() {
        super.chConfigK();
        chTripLimitAccordingToCfg();
    }
    
    /**
     * Stores the chosen type before recomputing, because chTripLimitAccordingToCfg reads "sord"
     * back from the channel.
     */
    private void chSorD() {
        String cfgType = _cfgSorD.getSelectedItem().toString();
        chgProperty("sord", cfgType);
        chTripLimitAccordingToCfg();
    }

    private void chTripLimit() {
        // Items are "0".."n" in order, so the index is the value: with 3 sons the items are
        // 0,1,2,3 and picking "2" stores 2.
        chgProperty("tripLimit", new CvtLong(_tripThresholdCombo.getSelectedIndex()));
    }

    /**
     * Only S and D derive the trip limit, from n = true son count, m = "cgfk", the type and the
     * unique-function flag; for M the value chosen in the combo is kept.
     */
    private void chTripLimitAccordingToCfg() {
        String cfgType = (String) getBDDVAriable().getProperty("sord");
        int n = getBDDVAriable().getTrueSonsCount();
        int m = getBDDVAriable().getLongProperty("cgfk").intValue();
        if (cfgType.equals("S") || cfgType.equals("D")) 
        {
            boolean isUniqueFunction = getBDDVAriable().getBoolProperty("uniqueFonction");
            chgProperty("tripLimit", new CvtLong(SChanel.getExpectedTripLimit(n, m, cfgType, isUniqueFunction)));
        }
    }
    
    protected void refreshNBComp() {
        super.refreshNBComp();
        if (_currentVar == null) return;
    }

    private void refreshSorD() {
        if (_currentVar == null) return;
        // Only sensors show the S/D/M combo; other parts hide it.
        if (_partID == SPart.PartID.SENSORS)
        {
            _cfgSorD.setVisible(true);
            String cfg = (String)getBDDVAriable().getProperty("sord");
            // Indices follow the item order given to the combo in createConfigLine; any other
            // value leaves the selection as it was.
            switch (cfg) {
            case "S" :
                _cfgSorD.setSelectedIndexCvt(0);
                break;
            case "D" :
                _cfgSorD.setSelectedIndexCvt(1);
                break;
            case "M" :
                _cfgSorD.setSelectedIndexCvt(2);
                break;
            }
            refreshTripThresholdSelection();
        }
        else
            _cfgSorD.setVisible(false);
    }
    


    protected void refreshUniqueFunction() 
    {
        super.refreshUniqueFunction();
        if (_currentVar == null) return;
        boolean isUniqueFunction = _isUniqueFunctionCB.isSelected();
        // A unique function fixes the configuration, so the type and threshold controls are locked
        // while it is checked.
        _cfgSorD.setEnabled(!isUniqueFunction);
        _tripThresholdCombo.setEnabled(!isUniqueFunction);
        _tripThresholdNumLbl.setEnabled(!isUniqueFunction);
        _tripThresholdTxtLbl.setEnabled(!isUniqueFunction);
        if (isUniqueFunction)
        {
            // unique config must be S 1/1
            _cfgSorD.setSelectedItemCvt("S");
            // chSorD runs last: it stores "S" in "sord" and recomputes the trip limit from that S
            // configuration, so the final stored limit is the computed one.
            _tripThresholdCombo.setSelectedItemCvt(1);
            chTripLimit();
            chTripLimitAccordingToCfg();
            chSorD();
        }
        else if ((_currentVar.getProperty("sord").equals("S")) && (_currentVar.getLongProperty("tripLimit").intValue() == 1))
        {
            chTripLimitAccordingToCfg();
        }
    }

    private void refreshTripThresholdSelection() 
    {
            String cfg = (String)getBDDVAriable().getProperty("sord");
            // Only M lets the user pick the trip limit; S and D show the computed number in the
            // read-only label.
            switch (cfg) {
            case "S" :
               setTripThresholdSelectionEnable(false);
               break;
            case "D" :
                setTripThresholdSelectionEnable(false);
                break; 
            case "M" :
                setTripThresholdSelectionEnable(true);
                break;
            }
    }

    private void setTripThresholdSelectionEnable(boolean pEnable) 
    {
        // Combo and number label share one cell, so showing one hides the other.
        _tripThresholdCombo.setEnabled(pEnable);
        _tripThresholdCombo.setVisible(pEnable);
        _tripThresholdNumLbl.setVisible(!pEnable);
        
    }

    private void refreshTripLimit() 
    {
        // No channel or a non-sensor part: all trip limit widgets are hidden and nothing else is
        // refreshed.
        if ((_currentVar == null) ||  (_partID != SPart.PartID.SENSORS))
        {                   
            _tripThresholdCombo.setVisible(false);
            _tripThresholdNumLbl.setVisible(false);
            _tripThresholdTxtLbl.setVisible(false);
            return;
        }
        _tripThresholdTxtLbl.setVisible(true);
        int nbSons = getBDDVAriable().getTrueSonsCount(); 
        DefaultComboBoxModel cfgModel = (DefaultComboBoxModel) (_tripThresholdCombo.getModel());
        // The model is rebuilt on each refresh so its range follows the son count; with 2 sons it
        // holds "0", "1", "2".
        cfgModel.removeAllElements();
        for (int i = 0; i < nbSons + 1; i++) 
        {
            StringBuffer sb = new StringBuffer();
            sb.append(i);
            cfgModel.addElement(sb.toString());
        }
        // now reset properly the selection
        CvtLong tripLimit = (CvtLong) getBDDVAriable().getProperty("tripLimit");
        // A stored limit beyond the rebuilt range leaves the combo selection, the number label and
        // its text unchanged.
        if (tripLimit.Int() < _tripThresholdCombo.getItemCount())
        {
            _tripThresholdCombo.setSelectedIndexCvt(tripLimit.Int());
            _tripThresholdNumLbl.setText(tripLimit.toString());
            refreshThresholdTxtLbl();
        }
        refreshTripThresholdSelection();
    }

    protected void refreshBetas() {
        super.refreshBetas();
        refreshJTF("beta2", _beta2DUJtf);
        refreshJTF("beta2DD", _beta2DDJtf);
    }
    protected void refreshPlugins() {
        // The plugin state for beta2 is refreshed before the base plugins.
        refreshBetaPlugin("beta2", _beta2ExtCtrl, _beta2ExtBtn);
        super.refreshPlugins();
    }
  
    protected SPanelTabForBDDVariable createNewPanel(Logical var)
    {
        // Sensors never open a sub-panel for a selected element.
        if (_partID == SPart.PartID.SENSORS)
          return null;
        // 504: data type handled by a group panel
        if (var.getDataType() == 504)
           return new SGroupPanel(_appl);
        return null;
    }
    
    /**
     * Sensor widgets are refreshed first, then the base class rebuilds the remaining parts.
     */
    protected void reconstruct()
    {
        refreshSorD();
        refreshTripLimit();
        super.reconstruct();
    }

    protected boolean modified(LogSILBDDVariable log,String property) {
        // When the base class already rebuilt the panel, no per-property refresh is needed.
        boolean reconstructed = super.modified(log, property);
        if (reconstructed) return true;
        // Only changes on the displayed channel matter; each known property refreshes just its own
        // widget, and the method then returns false.
        if (log == _currentVar) {
            if ("sord".equals(property))
                refreshSorD();
            else if ("beta2".equals(property))
                refreshJTF("beta2",_beta2DUJtf);
            else if ("beta2DD".equals(property))
                refreshJTF("beta2DD",_beta2DDJtf);
            else if ("tripLimit".equals(property)) 
            {
                refreshTripLimit();
            }
            else if (LogicalDefinePlugin.getLogPropKeyPluginChoice(log.getDataType(),"beta2").equals(property) ||
                     LogicalDefinePlugin.getLogPropKeyPluginChoice(log.getDataType(),"beta2DD").equals(property)) 
                refreshBetaPlugin("beta2", _beta2ExtCtrl, _beta2ExtBtn);
        }
        return reconstructed;
    }

    protected void refreshBetaDDVisibility()
    {
        super.refreshBetaDDVisibility();
        // Skipped when there is no document or when the dd panel was never built, as for sensors.
        if ((_doc == null) || (_beta2DDPanel == null)) return;
        boolean show = _doc.getDocOptions().isProperty("Display", "BetaDD");
        _beta2DDPanel.setVisible(show);
    }
    
    public void refreshUI()
    {
        super.refreshUI();
        // Texts are re-read from the resource bundles; the du label is reset to the plain resource
        // text.
        _beta2DULbl.setText(ResCvt.getString("DLG_ARCH_CFG_BETA_ACTUS_SEC"));
        refreshThresholdTxtLbl();
        _tripThresholdNumLbl.setToolTipText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP"));
        _tripThresholdCombo.setToolTipText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP"));
        _beta2ExtCtrl.setText(ResBetaPlugin.getString("BETA_PLUGIN_ACTION_DEFINE"));
        _beta2ExtCtrl.setToolTipText(ResBetaPlugin.getString("BETA_PLUGIN_ACTION_DEFINE_TOOLTIP"));
    }

    private void refreshThresholdTxtLbl()
    {
        // Singular text when the limit shown is exactly "1", the plural text for every other
        // value, including "0".
        if ("1".equals(_tripThresholdNumLbl.getText())) 
            _tripThresholdTxtLbl.setText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_1"));
        else
            _tripThresholdTxtLbl.setText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_N"));
        _tripThresholdTxtLbl.setToolTipText(ResCvt.getString("DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP"));
    }
}
