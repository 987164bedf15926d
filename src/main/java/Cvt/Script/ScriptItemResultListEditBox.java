/*
 * Lets the user edit an ordered list of ScriptItemResult entries in a dialog, with one numbered
 * tab per entry and a ScriptItemResultPanel in each tab. The lists _scripts and _scriptPanels and
 * the tabs of _tabs are kept index-aligned: every add, remove and move changes all three at the
 * same position. copyToCtrl rebuilds the tabs from the scripts. copyFromCtrl reads each panel back
 * and replaces every script with a new one bound to the case displayed in the document's result
 * bank. setComputeTypes must be called with at least one entry before an empty list is shown,
 * because the default entry takes the first compute type.
 */
package Cvt.Script;

import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Action.GrifAbstractAction;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.BoxDialog.BoxDialogEX;
import Util.EnumWithDesc;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTabbedPaneTabRemovable;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

public class ScriptItemResultListEditBox extends BoxDialogEX {

    /**
     * One panel per script, in the same order as _scripts and as the tabs.
     */
    private List<ScriptItemResultPanel> _scriptPanels;
    private JTabbedPane _tabs;
    /**
     * Shared by reference with the caller through setScripts and getScripts. Tab add, remove and
     * move edit it directly, and copyFromCtrl clears and refills this same list.
     */
    private List<ScriptItemResult> _scripts;
    /**
     * First element of every result path built here; it is 100 unless setDataTypeInResultPath
     * changes it.
     */
    private Integer _dataTypeInResultPath;
    /**
     * Handed to each panel as its default point model; it is a CAPointTimeValue unless
     * setPointModel replaces it.
     */
    private CAPoint _pointModel;
    private EnumWithDesc[] _computeTypes;
    private Document _doc;

    public ScriptItemResultListEditBox(JDialog parent,Document doc) {
        super(parent);
        _scriptPanels = new ArrayList<>();
        _scripts = new ArrayList<>();
        _dataTypeInResultPath = new Integer(100);
        _pointModel = new CAPointTimeValue();
        _doc = doc;
    }

    public ScriptItemResultListEditBox(JFrame parent,Document doc) {
        super(parent);
        _scriptPanels = new ArrayList<>();
        _scripts = new ArrayList<>();
        _dataTypeInResultPath = new Integer(100);
        _pointModel = new CAPointTimeValue();
        _doc = doc;
    }

    public ScriptItemResultListEditBox(Window parent,Document doc) {
        super(parent);
        _scriptPanels = new ArrayList<>();
        _scripts = new ArrayList<>();
        _dataTypeInResultPath = new Integer(100);
        _pointModel = new CAPointTimeValue();
        _doc = doc;
    }

    /**
     * Builds a button row above the tab pane. '<' and '>' shift the selected tab, '+' appends a
     * tab, '-' drops the last one, and the close action on the tabs removes the selected tab.
     */
    protected void doCreate() {
        JButton addBut = new JButton("+");
        addBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addTab();
            }
        });
        JButton delBut = new JButton("-");
        delBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no scripts this passes -1, which removeTab ignores.
                removeTab(getNbScript() - 1);
            }
        });
        JButton leftBut = new JButton("<");
        leftBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(-1);
            }
        });
        JButton rightBut = new JButton(">");
        rightBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(1);
            }
        });

        addBut.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        delBut.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 6, 1, 6)));
        addBut.setSize(new Dimension(20, 20));
        delBut.setSize(new Dimension(20, 20));

        leftBut.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        rightBut.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 6, 1, 6)));
        leftBut.setSize(new Dimension(20, 20));
        rightBut.setSize(new Dimension(20, 20));

        _tabs = new CvtJTabbedPaneTabRemovable(new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE")) {
            public void actionPerformed(ActionEvent e) {
                removeTab(_tabs.getSelectedIndex());
            }
        });
        JPanel main = new JPanel(new BorderLayout());
        JPanel buts = new CvtJPanel();

        buts.add(leftBut, new GBC(0, 0).setAnchor(GBC.NORTHEAST).setFill(GBC.NONE).setWeight(100, 0).setInsets(5, 0, 0, 5));
        buts.add(rightBut,new GBC(1,0).setAnchor(GBC.NORTHEAST).setFill(GBC.NONE).setWeight(0,0).setInsets(5,0,0,30));
        buts.add(addBut, new GBC(2,0).setAnchor(GBC.NORTHEAST).setFill(GBC.NONE).setWeight(0,0).setInsets(5,0,0,5));
        buts.add(delBut, new GBC(3,0).setAnchor(GBC.NORTHEAST).setFill(GBC.NONE).setWeight(0,0).setInsets(5,0,0,5));
        main.add(buts, BorderLayout.NORTH);
        main.add(_tabs, BorderLayout.CENTER);

        setTitle(ResCvt.getString("DLG_SCRIPT_BOOL_TITLE"));
        setResizable(false);
        classicInit(main);
    }

    /**
     * Entry used when the list is empty. It displays the 'value' column, filters on the 'last'
     * point with no matching text and has no case. It takes the first compute type, so
     * _computeTypes must be set and non-empty.
     */
    private ScriptItemResult createDefaultScriptItem() {
        Object[] caResult = {_dataTypeInResultPath, _computeTypes[0], null};
        return new ScriptItemResult(null,caResult, "value", "last", "");
    }


    /**
     * Discards all existing panels and tabs and creates one per script, titled 1, 2, 3 by
     * position. An empty list instead gets a single default entry through addTab.
     */
    protected void copyToCtrl() {
        _scriptPanels.clear();
        _tabs.removeAll();
        if (_scripts.size() == 0) {
            addTab();
        } else {
            for (ScriptItemResult script : _scripts) {
                ScriptItemResultPanel newPanel = new ScriptItemResultPanel();
                _scriptPanels.add(newPanel);
                // Configuration comes before doCreate because the panel chooses its compute-type
                // combo from the types it was given, and its copyToCtrl needs the point model set
                // here.
                configureTab(newPanel, script);
                newPanel.doCreate();
                newPanel.copyToCtrl();
                _tabs.add(String.valueOf(_tabs.getTabCount() + 1), newPanel);
            }
        }
        pack();
        super.copyToCtrl();
    }

    /**
     * Rebuilds the list in tab order from the panels rather than updating the old entries, so each
     * new entry takes the case displayed in the document's result bank at the time of the call.
     */
    protected void copyFromCtrl() throws DialogException {
        _scripts.clear();
        for (int i = 0; i < _scriptPanels.size(); i++) {
            ScriptItemResultPanel scriptPanel = _scriptPanels.get(i);
            scriptPanel.copyFromCtrl();
            // The data type comes from setDataTypeInResultPath (100 by default); the compute type
            // comes from the panel.
            Object[] resultPath = {_dataTypeInResultPath, scriptPanel.getComputeType(), null};
            ScriptItemResult newScriptItemResult = new ScriptItemResult(_doc.getResultBank().getDisplayedCase(),
                    resultPath,
                    scriptPanel.getIdxToDisplay(),
                    scriptPanel.getIdxForFilter(),
                    scriptPanel.getMatchingTxt());
            _scripts.add(newScriptItemResult);
        }
        super.copyFromCtrl();
    }

    /**
     * Appends a copy of the last script, or the default entry when there is none, so a new tab
     * starts with the settings of the previous one. Its title is one more than the last tab's
     * title, not its position: after removing tab '2' from '1','2','3', the next tab is titled
     * '4'. This relies on every title parsing as an integer.
     */
    private void addTab() {
        if (_scripts.size() == 0)
            _scripts.add(createDefaultScriptItem());
        else
            _scripts.add(_scripts.get(getNbScript() - 1).clone());

        ScriptItemResultPanel newPanel = new ScriptItemResultPanel();
        _scriptPanels.add(newPanel);
        configureTab(newPanel, _scripts.get(getNbScript() -1 ));
        newPanel.doCreate();
        newPanel.copyToCtrl();
        int tabCount =  _tabs.getTabCount();
        if (tabCount == 0) {
            _tabs.add("1", newPanel);
        } else {
            String lastTabTitle = _tabs.getTitleAt(tabCount-1);
            int lastTabIdx = Integer.parseInt(lastTabTitle);
            _tabs.add(String.valueOf(lastTabIdx+1), newPanel);
        }
    }

    /**
     * Removes the same index from scripts, panels and tabs. A negative index, which comes from an
     * empty list or no selection, does nothing.
     */
    private void removeTab(int tabIdx) {
        if (tabIdx < 0) return;
        _scripts.remove(tabIdx);
        _scriptPanels.remove(tabIdx);
        _tabs.remove(tabIdx);
    }

    /**
     * Shifts the selected tab one place in direction dir (-1 left, +1 right) in all three lists
     * and keeps it selected. A move past either end is ignored: with three tabs and the last one
     * selected, 2 + 1 exceeds 2 and nothing changes.
     */
    private void move(int dir) {
        int tabIdx = _tabs.getSelectedIndex();
        if ((tabIdx + dir < 0) || (tabIdx + dir > (_tabs.getTabCount() - 1)))
            return;
        ScriptItemResult toMoveScript = _scripts.remove(tabIdx);
        _scripts.add(tabIdx + dir, toMoveScript);
        ScriptItemResultPanel toMovePanel = _scriptPanels.remove(tabIdx);
        _scriptPanels.add(tabIdx + dir, toMovePanel);

        // Titles travel with their panel, so after a move they no longer follow position order.
        String tabTitle = _tabs.getTitleAt(tabIdx);
        _tabs.remove(tabIdx);
        _tabs.insertTab(tabTitle, null, toMovePanel, null, tabIdx + dir);
        _tabs.setSelectedIndex(tabIdx + dir);
    }


    /**
     * Gives the panel its compute types and default point model before initFromScript fills the
     * panel's stored values.
     */
    private void configureTab(ScriptItemResultPanel panel, ScriptItemResult script) {
        panel.setAvailableComputeTypes(_computeTypes);
        panel.setDefaultPointModel(_pointModel);
        panel.initFromScript(script);
    }

    private int getNbScript() {
        return _scripts.size();
    }

    public List<ScriptItemResult> getScripts() {
        return _scripts;
    }

    /**
     * Keeps the given list itself, so the caller sees every later edit made by the tabs and by
     * copyFromCtrl.
     */
    public void setScripts(List<ScriptItemResult> scripts) {
        this._scripts = scripts;
    }

    public void setDataTypeInResultPath(Integer dataTypeInResultPath) {
        this._dataTypeInResultPath = dataTypeInResultPath;
    }

    public void setPointModel(CAPoint _pointModel) {
        this._pointModel = _pointModel;
    }

    public void setComputeTypes(EnumWithDesc[] computeTypes) {
        this._computeTypes = computeTypes;
    }
}
