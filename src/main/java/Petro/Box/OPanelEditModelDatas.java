/*
 * Edits the list of model input data for one logical. Each row has a first combo that lists the
 * model data enum entries and then the other components that expose model variables. Depending on
 * the kind of item picked there, the row shows a block variable combo, a connector neighbour and
 * variable pair, or nothing. Rows are built through the overridden hooks newLineCtrlInstance,
 * makeNewLine and addLineToPanel, are restored from saved LineModelData by addNewLine(LineModel),
 * and are read back by getLineModel. getOModelDataSet then packs the expression text and the rows
 * into an OModelDataSet. The expression field gets its completion hints in init, so init has to
 * run after construction.
 */
package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.LogComparator.LogComparatorNode;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.textComponent.CvtAbstractListIntelliHints;
import Cvt.Util.Swing.textComponent.IntelliHintsHandler;

import Moca.Swing.textComponent.MocaTextCompletionProvider;

import Petro.Doc.LogProp.LogPropWithFormatLogicalsExpression;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogBloc;
import Petro.Doc.OLogConnect;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.LineModel;
import Petro.Util.ConditionUser.LineModelData;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBloc;
import Petro.Util.ConditionUser.OModelVarConnect;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Panneau décrivant les variables en entrées du modèle.
 */
public class OPanelEditModelDatas extends OPanelEditDataSet implements MocaTextCompletionProvider {
    /**
     * Widgets for one row. Which of _blocVarsPanel and _connectVarsPanel is visible records the
     * kind of sub-selection, and getOModelVar reads the row back from that visibility.
     */
    private class LineModelDataCtrl extends OPanelEditDataSet.LineCtrl{
        public JComboBox _logsCombo;

        public CvtJPanel _blocVarsPanel;
        public JComboBox _blocVarCombo;

        public CvtJPanel _connectVarsPanel;
        public JLabel _connectVarToLbl;
        public JComboBox _connectVarToCombo;
        public JComboBox _connectVarCombo;

        private LineModelDataCtrl(){
        }

        /**
         * Returns the row's components in display order: index label, data combo, the two
         * sub-selection panels, then the delete button.
         */
        public Component[] getChilds() {
            return new Component[]{_lineIdxLbl, _logsCombo, _blocVarsPanel, _connectVarsPanel, _delButton};
        }
    }

    @Override
    protected List<FormatLogicals> computeFLs(List<LineModel> lines){
        // Converts the edited rows into FormatLogicals by delegating to LineModelData.
        return LineModelData.computeModelDatas(lines);
    }

    @Override
    protected List<LineModel> computeLines(LogPropWithFormatLogicalsExpression set) {
        // Casts the set to OModelDataSet, so any other set type fails with a ClassCastException;
        // the edited logical and the document options are passed along to rebuild the rows.
        return LineModelData.computeLines((OModelDataSet)set, _log, _mng.getDoc().getDocOptions());
    }

    /**
     * Constructeur par defaut.
     */
    public OPanelEditModelDatas(){
        super();

        // Rows are added to _conditionsPane, which sits at the top of a scrollable panel.
        _conditionsPane = new CvtJPanel();
        JPanel bottom = new CvtJPanel();
        bottom.add(_conditionsPane, new GBC(0, 0).setAnchor(GBC.EAST).setFill(GBC.BOTH).setWeight(100, 0));
        // Filler with vertical weight 100 under the rows; it takes the spare height so the rows
        // stay packed at the top.
        bottom.add(new CvtJPanel(), new GBC(0, 1).setAnchor(GBC.EAST).setFill(GBC.BOTH).setWeight(100, 100));
        CvtJScrollPane scrPane = new CvtJScrollPane(bottom);
        scrPane.setBorder(BorderFactory.createEmptyBorder());

        //partie haute devant être toujours visible
        JLabel exprLbl = new JLabel(ResPetro.getString("DLG_VARS_MODELDATA_EXPRESSION"));
        exprLbl.setToolTipText(ResPetro.getString("DLG_VARS_MODELDATA_EXPRESSION_TOOLTIP"));
        _expression = new CvtJTextField();
        _expression.setToolTipText(ResPetro.getString("DLG_VARS_MODELDATA_EXPRESSION_TOOLTIP"));

        //barre de boutons
        JButton addButton = new JButton(ResIcon.getIcon("ADD_NEW"));
        // Appends an empty row through the inherited no-argument addNewLine.
        addButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                addNewLine();
            }
        });

        JPanel defPanel = new CvtJPanel();
        defPanel.add(exprLbl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
        defPanel.add(_expression, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        JPanel buttPanel = new CvtJPanel();
        buttPanel.add(new JLabel(ResCvt.getString("DLG_FILTER_ADDCRITERA")), new GBC(0, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setInsets(5, 5, 5, 30).setWeight(100, 0));
        buttPanel.add(addButton, new GBC(1, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
        // Three stacked rows: expression, button bar, and the scroll area, which is the only one
        // with vertical weight and so takes the remaining height.
        add(defPanel, new GBC(0, 0).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        add(buttPanel, new GBC(0, 1).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        add(scrPane, new GBC(0, 2).setAnchor(GBC.NORTH).setFill(GBC.BOTH).setWeight(100, 100));
    }

    @Override
    public void init(DataManager mng, Logical log, LogPropWithFormatLogicalsExpression dataSet, CmdArray otherCmds){
        // The base class sets up the manager, logical and lines first; the hints below use this
        // panel as the provider for getMapIntelliHints.
        super.init(mng, log, dataSet, otherCmds);

        // liste les hints
        CvtAbstractListIntelliHints.sharedInstance().registerComponent(_expression, this);
        _expression.setAutoCompletionManager(CvtAbstractListIntelliHints.sharedInstance());

    }

    @Override
    protected LineCtrl newLineCtrlInstance(){
        return new LineModelDataCtrl();
    }

    @Override
    protected void makeNewLine(LineCtrl lineCtrl){
        super.makeNewLine(lineCtrl);
        // The cast holds because newLineCtrlInstance creates every row control as a
        // LineModelDataCtrl.
        final LineModelDataCtrl lineModelDataCtrl = (LineModelDataCtrl)lineCtrl;

        List<LineModelData.OModelData> logicals = new ArrayList<>();

        PetroManager mng = (PetroManager) _mng;
        Collection<Logical> allLogicals = mng.logicals(mng.getComponentTypes());
        for (Logical log : allLogicals) {
            OComponent comp = (OComponent) log;
            // Skips the logical being edited and components without model variables. Every logical
            // returned for the component types is cast to OComponent, and each kept one is cast to
            // OModelData.
            if (   log != _log
                && comp.withModelVar()){
                logicals.add((LineModelData.OModelData)log);
            }

        }

        // Other components are sorted by name and placed after all enum entries, so the enum
        // values always head the list.
        Collections.sort(logicals, new LogComparatorName());
        List<LineModelData.OModelData> items = new ArrayList<>();

        for (LineModelData.OModelDataEnum e : LineModelData.OModelDataEnum.values()) {
            items.add(e);
        }
        items.addAll(logicals);

        OLogComboModelEditable logsCbModel = new OLogComboModelEditable(_mng, items.toArray(new Object[0]), new int[]{20,21});
        lineModelDataCtrl._logsCombo = new JComboBoxWithUndef(logsCbModel);

        lineModelDataCtrl._blocVarsPanel = new CvtJPanel();
        lineModelDataCtrl._blocVarCombo = new JComboBox();
        // The variable renderer receives the data combo so it can render variables in the context
        // of the selected item.
        lineModelDataCtrl._blocVarCombo.setRenderer(new OModelVarRenderer(lineModelDataCtrl._logsCombo));

        lineModelDataCtrl._blocVarsPanel.add(lineModelDataCtrl._blocVarCombo, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(5));

        lineModelDataCtrl._connectVarsPanel = new CvtJPanel();
        lineModelDataCtrl._connectVarToLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_START_CONNECTOR_OUT"));
        lineModelDataCtrl._connectVarToCombo = new JComboBoxWithUndef();
        lineModelDataCtrl._connectVarCombo = new JComboBox();
        lineModelDataCtrl._connectVarCombo.setRenderer(new OModelVarRenderer(lineModelDataCtrl._logsCombo));

        lineModelDataCtrl._connectVarsPanel.add(lineModelDataCtrl._connectVarToLbl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
        lineModelDataCtrl._connectVarsPanel.add(lineModelDataCtrl._connectVarToCombo, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        lineModelDataCtrl._connectVarsPanel.add(lineModelDataCtrl._connectVarCombo, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));

        // Components are shown with a component tooltip and global variables in blue with a
        // variable tooltip; any other value, such as an enum entry, keeps the default rendering.
        lineModelDataCtrl._logsCombo.setRenderer(new BasicComboBoxRenderer() {
            @Override
            public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel lbl = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if(value != null){
                    if(value instanceof OComponent){
                        lbl.setText(value.toString());
                        lbl.setToolTipText(ResPetro.getString("MENU_NET_COMPONENT"));
                    }
                    else if(value instanceof OLogVar){
                        lbl.setText(value.toString());
                        lbl.setToolTipText(ResPetro.getString("GLOBAL_VARIABLE"));
                        lbl.setForeground(Color.BLUE);
                    }
                }
                return lbl;
            }
        });

        // Both sub-panels are hidden first and at most one is shown again. An enum entry or a
        // global variable leaves both hidden, so getOModelVar returns null for that row.
        lineModelDataCtrl._logsCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object o = lineModelDataCtrl._logsCombo.getSelectedItem();

                lineModelDataCtrl._blocVarsPanel.setVisible(false);
                lineModelDataCtrl._connectVarsPanel.setVisible(false);

                if(o instanceof OLogBloc){
                    OLogBloc log = (OLogBloc) o;
                    List<OModelVar> vars = log.getModelVar();
                    // Sorts the list returned by getModelVar in place before copying it into the
                    // combo model.
                    Collections.sort(vars, new OModelVarSorter(lineModelDataCtrl._logsCombo));
                    DefaultComboBoxModel varCbModel = new DefaultComboBoxModel(vars.toArray(new OModelVar[0]));
                    lineModelDataCtrl._blocVarCombo.setModel(varCbModel);
                    // DefaultComboBoxModel.getElementAt returns null for an empty model, so a
                    // block without variables ends up with no selection, and getOModelVar later
                    // raises a DialogException.
                    lineModelDataCtrl._blocVarCombo.setSelectedItem(varCbModel.getElementAt(0));
                    lineModelDataCtrl._blocVarsPanel.setVisible(true);
                }
                else if(o instanceof OLogVar){
                    // variable globale : aucune sous-sélection
                }
                else if(o instanceof OLogConnect){
                    OLogConnect log = (OLogConnect)o;
                    List<LogNode> all = new ArrayList<>();
                    List<OModelVar> vars = log.getModelVar();
                    if(!vars.isEmpty()){
                        // A leading null entry stands for the connector's own variables and is
                        // only offered when it has some. For example, a connector with two
                        // variables, one downstream node and one upstream node gets three entries.
                        all.add(null);
                    }
                    List<LogNode> avals = log.getNextNodes();
                    List<LogNode> amonts = log.getPreviousNodes();
                    all.addAll(avals);
                    all.addAll(amonts);
                    Collections.sort(all, new LogComparatorNode());
                    DefaultComboBoxModel specCbModel = new OLogComboModelEditable(_mng, all.toArray(new Logical[0]), new int[]{20,21});
                    lineModelDataCtrl._connectVarToCombo.setModel(specCbModel);
                    // Selecting an item fires the _connectVarToCombo listener below, which fills
                    // _connectVarCombo for that choice.
                    lineModelDataCtrl._connectVarToCombo.setSelectedItem(specCbModel.getElementAt(0));
                    lineModelDataCtrl._connectVarsPanel.setVisible(true);
                }
            }
        });

        // Refills the variable combo each time the neighbour changes: null gives the connector's
        // own variables, a downstream node gives AVAL variables, and any other node gives AMONT
        // variables.
        lineModelDataCtrl._connectVarToCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object src = lineModelDataCtrl._logsCombo.getSelectedItem();
                // Only reachable after the data combo listener has shown the connector panel, so
                // the selected data item is expected to be a connector.
                assert src instanceof OLogConnect;
                OLogConnect log = (OLogConnect)src;

                Object dest = lineModelDataCtrl._connectVarToCombo.getSelectedItem();
                assert dest == null || dest instanceof LogNode;
                List<OModelVar> vars = null;
                if(dest == null){
                    vars = log.getModelVar();
                } else {
                    LogNode nodeDest = (LogNode)dest;
                    OComponentWithFlow.FlowDir direction = null;
                    // A node found in both neighbour lists is treated as downstream because it is
                    // checked first.
                    if(log.getNextNodes().contains(nodeDest)){
                        direction = OComponentWithFlow.FlowDir.AVAL;
                    }else{
                        direction = OComponentWithFlow.FlowDir.AMONT;
                    }

                    vars = log.getModelVar(direction);
                }

                Collections.sort(vars, new OModelVarSorter(lineModelDataCtrl._connectVarToCombo));
                DefaultComboBoxModel varCbModel = new DefaultComboBoxModel(vars.toArray(new OModelVar[0]));
                lineModelDataCtrl._connectVarCombo.setModel(varCbModel);
                // As for blocks, an empty list leaves no variable selected, and getOModelVar
                // reports the error.
                lineModelDataCtrl._connectVarCombo.setSelectedItem(varCbModel.getElementAt(0));
            }
        });

        // Selecting the first item runs the data combo listener so that exactly one sub-panel
        // state is set; otherwise both panels keep their default visibility.
        if(lineModelDataCtrl._logsCombo.getModel().getSize() > 0){
            lineModelDataCtrl._logsCombo.setSelectedItem(lineModelDataCtrl._logsCombo.getModel().getElementAt(0));
        }
    }

    @Override
    protected void addLineToPanel(LineCtrl line, int y) {
        LineModelDataCtrl lineModelDataCtrl = (LineModelDataCtrl)line;
        _conditionsPane.add(lineModelDataCtrl._lineIdxLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
        _conditionsPane.add(lineModelDataCtrl._logsCombo, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(0, 0).setInsets(5));
        // Both sub-panels occupy column 2 of the same row, so they rely on only one being visible
        // at a time.
        _conditionsPane.add(lineModelDataCtrl._blocVarsPanel, new GBC(2, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        _conditionsPane.add(lineModelDataCtrl._connectVarsPanel, new GBC(2, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        _conditionsPane.add(lineModelDataCtrl._delButton, new GBC(3, y).setAnchor(GBC.EAST).setFill(GBC.NONE).setWeight(100, 0).setInsets(5));
    }

    @Override
    protected void addNewLine(LineModel lineds){
        LineModelData line = (LineModelData)lineds;
        // Creates a row with its default first-item selection, then overrides the selections to
        // match the saved line.
        LineModelDataCtrl lineModelDataCtrl = (LineModelDataCtrl)addNewLine();

        LineModelData.OModelData data = line.getModelData();
        // A line without a variable stands for an enum entry or a global variable, so only the
        // data combo needs to be set.
        if(line.getModelVar() == null){
            lineModelDataCtrl._logsCombo.setSelectedItem(data);
        } else if(line.getModelVar() instanceof OModelVarBloc){
            OModelVarBloc va = (OModelVarBloc)line.getModelVar();
            lineModelDataCtrl._logsCombo.setSelectedItem(data);
            // A block-type variable on a connector is one of the connector's own variables.
            // Selecting null first reloads the variable combo with getModelVar(), so the variable
            // can then be found in it.
            if(data instanceof OLogConnect){
                lineModelDataCtrl._connectVarToCombo.setSelectedItem(null);
                lineModelDataCtrl._connectVarCombo.setSelectedItem(va);
            }else {
                lineModelDataCtrl._blocVarCombo.setSelectedItem(va);
            }
        } else if(line.getModelVar() instanceof OModelVarConnect){
            OModelVarConnect va = (OModelVarConnect)line.getModelVar();
            lineModelDataCtrl._logsCombo.setSelectedItem(data);
            // The order matters: selecting the destination refills the variable combo, and only
            // afterwards can the stored variable be selected.
            lineModelDataCtrl._connectVarToCombo.setSelectedItem(va.getDestComponent());
            lineModelDataCtrl._connectVarCombo.setSelectedItem(va);
        }
    }

    /**
     * Obtention de la condition de la ligne tabulaire.
     * @param lineCond Représentation tabulaire de la condition.
     * @return Condition.
     */
    @Override
    protected LineModelData getLineModel(LineCtrl lineCond) throws DialogException{
        LineModelDataCtrl line = (LineModelDataCtrl)lineCond;
        // The variable may be null when the selected data needs no sub-selection.
        return new LineModelData(getOModelData(line), getOModelVar(line));
    }

    private LineModelData.OModelData getOModelData(LineModelDataCtrl line) throws DialogException {
        return getSelectedData(line._logsCombo);
    }

    private OModelVar getOModelVar(LineModelDataCtrl line) throws DialogException {
        // Panel visibility is set by the data combo listener and tells which combo holds the row's
        // variable.
        if(line._blocVarsPanel.isVisible()){
            OModelVarBloc var = (OModelVarBloc)line._blocVarCombo.getSelectedItem();
            if(var == null){
                throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), line._blocVarCombo);
            }
            return var;
        } else if(line._connectVarsPanel.isVisible()){
            Object o = line._connectVarToCombo.getSelectedItem();
            assert o == null || o instanceof LogNode;
            LogNode log = (LogNode)o;

            OModelVar var = (OModelVar)line._connectVarCombo.getSelectedItem();
            if(var == null){
                throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), line._connectVarCombo);
            }
            // Writes the chosen neighbour into the selected connector variable itself; when the
            // null entry is chosen, the destination is set to null.
            if(var instanceof OModelVarConnect){
                ((OModelVarConnect)var).setDestComponent(log);
            }
            return var;
        }
        // No sub-panel is visible, so the selected data is used without a variable.
        return null;
    }

    /**
     * Obtention de l'ensemble des variables d'entrée du modèle.
     * @return Ensemble des variables d'entrée du modèle.
     */
    public OModelDataSet getOModelDataSet() throws DialogException {
        // The flag passed to getExpression is true only when there is more than one row.
        boolean errIfEmpty = _lines.size() > 1;

        String expression = getExpression(errIfEmpty);
        List<LineModel> lines = getLineModels();

        OModelDataSet set = new OModelDataSet();
        // The result carries two properties: "expression" holds the typed text, and "args" holds
        // one FormatLogicals per row as computed by computeFLs.
        set.setProperty("expression", new FormatLogicals(expression));
        List<FormatLogicals> fls = computeFLs(lines);
        set.setProperty("args", fls);

        return set;
    }

    @Override
    public Map<Class, IntelliHintsHandler> getMapIntelliHints() {
        // The hint map is built on first request and reused for every later call.
        if (_mapHints == null) {
            _mapHints = createMapIntelliHints();
        }
        return _mapHints;
    }
    /**
     * Lazily built cache behind getMapIntelliHints.
     */
    private Map<Class, IntelliHintsHandler> _mapHints;
}
