/*
 * Lets the user choose how a variable or parameter gets its initial value, using four tabs: code
 * text, a profile with an optional flow column, a condition set, or a model data set. Call init
 * first, then doCreate, then copyToCtrl. copyToCtrl reads the property map and opens the tab that
 * matches the stored value. copyFromCtrl builds a new map from whichever tab is selected at that
 * moment. The command array is passed to the sub-panels, and onCancel undoes it.
 */
package Petro.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtComboBoxStatic;

import Petri12.Doc.QLogTabProfils;
import Petri12.Tables.QPanelEditCode;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;
import Petro.Util.OTabProfilsComboBoxModel;

import Util.Bean.CvtNumber;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel used to define the initial value for
 * variables and parameters.
 */
public class OPanelEditVarCode extends BoxDialogEXPanel {

    /**
     * The tab selected when copyFromCtrl runs decides which kind of initial value is written back.
     */
    private JTabbedPane _tabbedPane;
    private QPanelEditCode _definePanel;  /* Ctrl used to define fixed value */

    private JPanel _profilPanel;  /* Panel used to define profil initialisation */
    private OPanelEditConditions _conditionPanel; 
    private OPanelEditModelDatas _modelDataPanel;

    /**
     * Lists the profile tables; its listener shows or hides the column combo box.
     */
    private CvtComboBoxStatic _profilsCtrl;
    /**
     * Offers the flow column; only meaningful for flow profiles, so it stays hidden for time-value
     * profiles.
     */
    private CvtComboBoxStatic _profilsColsCtrl;

    /**
     * [String, Object]: Init, Define, profils, condition, modeldata
     * initial value. It is a FormatLogicals of code for the definition,
     * or a FormatLogicals that references a QLogTabProfils and a flow column,
     * or an OConditionSet used to initialise the variable
     * or an OModelDataSet used to initialise the variable
     */
    public Map<String, Object> _properties;
    /**
     * Shared with the define, condition and model data panels so their edits can be undone
     * together in onCancel.
     */
    public CmdArray _cmds;

    private Document _doc;
    private Logical  _log;

    public OPanelEditVarCode() {
    }

    /**
     * Only stores references; nothing is read until copyToCtrl. Callers should read _properties
     * after copyFromCtrl, because that method replaces it with a new map rather than updating the
     * one passed here.
     */
    public void init(Document doc, Logical log, Map<String, Object> value, CmdArray otherCmds) {
        _doc = doc;
        _log = log;
        _cmds = otherCmds;
        _properties = value;
    }


    /**
     * The sub-panels must exist before they are added as tabs. createProfilsPanel also assigns the
     * two combo box fields that copyToCtrl and copyFromCtrl use.
     */
    public void doCreate() {
        setPreferredSize(new Dimension(600, 380));
        _definePanel   = (QPanelEditCode)createDefinePanel();
        _definePanel.doCreate();

        _profilPanel = createProfilsPanel();
        _conditionPanel = (OPanelEditConditions) createConditionPanel();
        _modelDataPanel = (OPanelEditModelDatas) createModelDataPanel();

        _tabbedPane = new JTabbedPane();

        _tabbedPane.add(ResPetro.getString("DLG_VARS_DEFINITION"), _definePanel);
        _definePanel.setToolTipText(ResPetro.getString("DLG_VARS_DEFINITION_TOOLTIP"));

        _tabbedPane.add(ResPetro.getString("MENU_NET_PROFILS"), _profilPanel);
        _profilPanel.setToolTipText(ResPetro.getString("DLG_VARS_PROFILS_TOOLTIP"));

        _tabbedPane.add(ResPetro.getString("DLG_VARS_CONDITION"), _conditionPanel);
        _conditionPanel.setToolTipText(ResPetro.getString("DLG_VARS_CONDITION_TOOLTIP"));

        _tabbedPane.add(ResPetro.getString("DLG_VARS_MODELDATA"), _modelDataPanel);
        _modelDataPanel.setToolTipText(ResPetro.getString("DLG_VARS_MODELDATA_TOOLTIP"));

        JLabel descLbl = new JLabel(ResPetro.getString("DLG_VARS_INIT_VAL_TOOLTIP"));
        Font font = new Font("Dialog", Font.PLAIN, 11);
        descLbl.setFont(font);

        // The description label sits in grid row 0 and the tabs in row 1, both stretched to fill
        // the panel.
        add(descLbl, new GBC(0, 0).setInsets(2, 2, 2, 2).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
        add(_tabbedPane, new GBC(0, 1).setInsets(2, 2, 2, 2).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
    }

    private JPanel createDefinePanel() {
        return new QPanelEditCode(1);
    }

    private JPanel createProfilsPanel() {
        JLabel profLbl = new JLabel(ResPetro.getString("DLG_VARS_PROFILS"));
        profLbl.setToolTipText(ResPetro.getString("DLG_VARS_PROFILS_TOOLTIP"));
        _profilsCtrl = new CvtComboBoxStatic();
        _profilsCtrl.setPreferredSize(new Dimension(200, 20));
        _profilsCtrl.setMinimumSize(new Dimension(200, 20));
        // Hides the column combo box when nothing is selected or the profile is time-value based,
        // because neither case needs a flow column.
        _profilsCtrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                QLogTabProfils sel = (QLogTabProfils)_profilsCtrl.getSelectedItem();
                if (sel == null || sel.isTimeValueProfile()) {  // no flow column to choose
                    _profilsColsCtrl.setVisible(false);
                } else {
                    _profilsColsCtrl.setVisible(true);
                }
            }
        });

        _profilsColsCtrl = new CvtComboBoxStatic();
        _profilsColsCtrl.setPreferredSize(new Dimension(200, 20));
        _profilsColsCtrl.setMinimumSize(new Dimension(200, 20));

        _profilPanel = new CvtJPanel();
        _profilPanel.add(profLbl, new GBC(0, 0).setInsets(5, 2, 0, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
        _profilPanel.add(_profilsCtrl, new GBC(1, 0).setInsets(5, 8, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
        _profilPanel.add(_profilsColsCtrl, new GBC(2, 0).setInsets(5, 8, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTHWEST).setWeight(100, 0));

        return _profilPanel;
    }

    /** Create the OConditionSet editor
     */
    private JPanel createConditionPanel() {
        return new OPanelEditConditions();
    }

    /** Create the OModelDataSet editor
     */
    private JPanel createModelDataPanel() {
        return new OPanelEditModelDatas();
    }

    /**
     * Fills every tab, then opens one by priority: a stored profile first, then a condition set,
     * then model data, and otherwise the code definition.
     */
    public void copyToCtrl() {
        DataManager mng = _doc.getLogicalManager();
        FormatLogicals flDefine = (FormatLogicals)_properties.get("Define");

        FormatLogicals flProfils = (FormatLogicals)_properties.get("profils");

        OConditionSet condSet  = (OConditionSet)_properties.get("condition");
        OModelDataSet modelData = (OModelDataSet)_properties.get("modeldata");
        // Only the two flow types and the two time-value types are offered.
        _profilsCtrl.setModel(new OTabProfilsComboBoxModel(mng, true, QLogTabProfils.ProfilsType.FLOWS, QLogTabProfils.ProfilsType.FLOWS_LOOP, QLogTabProfils.ProfilsType.TIME_VALUE, QLogTabProfils.ProfilsType.TIME_VALUE_LOOP));
        // Lists the logicals of category 89, the same category that OTabProfilsTableModel iterates
        // for its flow columns.
        _profilsColsCtrl.setModel(new DataComboBoxModelLog(mng, 89));

        _conditionPanel.init(mng, _log, condSet, _cmds);
        _modelDataPanel.init(mng, _log, modelData, _cmds);

        // Gives the define panel empty code, so it holds valid content even when another tab is
        // opened; the define branch below initialises it again with the real code.
        _definePanel.init("", _doc, _cmds);
        _definePanel.copyToCtrl();

        // Hidden by default; shown below only when the stored profile carries a flow.
        _profilsColsCtrl.setVisible(false);

        if (flProfils != null) {
            _tabbedPane.setSelectedComponent(_profilPanel);
            List<Logical> logs = flProfils.getLogicals();
            QLogTabProfils tab = null;
            OLogFlow flow = null;
            // The stored list holds the profile table and optionally one flow; if several of a
            // kind appear, the last one is used.
            for (Logical log : logs) {
                if (log instanceof QLogTabProfils) {
                    tab = (QLogTabProfils)log;
                } else if (log instanceof OLogFlow) {
                    flow = (OLogFlow)log;
                }
            }

            _profilsCtrl.setSelectedItem(tab);
            if (flow != null) {
                _profilsColsCtrl.setSelectedItem(flow);
                _profilsColsCtrl.setVisible(true);
            }
        } else if (condSet != null) {
            _tabbedPane.setSelectedComponent(_conditionPanel);
        } else if (modelData != null) {
            _tabbedPane.setSelectedComponent(_modelDataPanel);
        } else {
            _tabbedPane.setSelectedComponent(_definePanel);

            String code = "";
            // Stored code takes precedence over the numeric Init. For example, with Define null
            // and Init 2.5, the editor shows the text of that CvtNumber.
            if (flDefine != null)
                code = flDefine.getFormatedText();
            else
                code = ((CvtNumber)_properties.get("Init")).toString();
            _definePanel.init(code, _doc, _cmds);
            _definePanel.copyToCtrl();
        }
    }

    /**
     * Builds a fresh map with all five keys for the selected tab and sets every key that tab does
     * not use to null. If validation fails, a DialogException naming the offending combo box is
     * thrown before anything is stored.
     */
    public void copyFromCtrl() throws DialogException {
        boolean withDefine;
        boolean withProfil;
        boolean withCondition;
        boolean withModelData;

        Component selectedPane = _tabbedPane.getSelectedComponent();

        withDefine     = (selectedPane == _definePanel);
        withProfil     = (selectedPane == _profilPanel);
        withCondition  = (selectedPane == _conditionPanel);
        withModelData  = (selectedPane == _modelDataPanel);

        // Replaces rather than clears the map, so the map given to init is left untouched.
        _properties = new HashMap<String, Object>();
        if (withDefine) {
            _definePanel.copyFromCtrl();
            String code = _definePanel.getText();
            _properties.put("Init", null);
            _properties.put("Define", new FormatLogicals(code));
            _properties.put("profils", null);
            _properties.put("condition", null);
            _properties.put("modeldata", null);
        } else if (withProfil) {
            List<Logical> logs = new ArrayList<Logical>();
            QLogTabProfils tab = (QLogTabProfils)_profilsCtrl.getSelectedItem();
            // A profile is required; the exception points the dialog at the profile combo box.
            if (tab == null)
                throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _profilsCtrl);
            logs.add(tab);

            if (tab != null && !tab.isTimeValueProfile()) {
                // A flow profile needs a column; the DialogException names the column combo box.
                Logical log = (Logical)_profilsColsCtrl.getSelectedItem();
                if (log == null)
                    throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _profilsColsCtrl);
                assert(log != null);
                logs.add(log);
            }

            // Every non-define tab stores Init as the string "0.0", alongside its own value.
            _properties.put("Init", "0.0");
            _properties.put("Define", null);
            // The result holds [table] for a time-value profile or [table, flow] for a flow
            // profile, created unattached for _log.
            _properties.put("profils", FormatLogicals.createUnAttachedFormatLogicals(logs, _log));
            _properties.put("condition", null);
            _properties.put("modeldata", null);
        } else if (withCondition) {
            // The condition panel returns the set edited in its controls.
            OConditionSet _newCondition = _conditionPanel.getOConditionSet();

            _properties.put("Init", "0.0");
            _properties.put("Define", null);
            _properties.put("profils", null);
            _properties.put("condition", _newCondition);
            _properties.put("modeldata", null);
        } else if (withModelData) {
            OModelDataSet _newModelData = _modelDataPanel.getOModelDataSet();

            _properties.put("Init", "0.0");
            _properties.put("Define", null);
            _properties.put("profils", null);
            _properties.put("condition", null);
            _properties.put("modeldata", _newModelData);
        }

    }

    public void onCancel() {
        // Reverts everything the sub-panels recorded in the shared command array since init.
        _cmds.undo();
    }

    @Deprecated
    public QPanelEditCode getDefinePanel() {
        return _definePanel;
    }
}
