/*
 * Lets the user assign a resource to each failure of a block, with one tab holding a two-column
 * table (failure name, value) per resource kind. doCreate builds three fixed tabs for team, spare
 * and CCF, and setProperties adds one tab per user-defined resource. The expected call order is
 * doCreate, then init, then setProperties to fill the tables, then getProperties to read them
 * back. setProperties turns the current formula of each block property into a row value.
 * getProperties turns each non-empty row value into one quoted formula per property of that
 * failure, syntax-checks it with a shared compile helper and returns it as a property definition.
 * The add buttons execute resource-creation commands and append them to the command array given to
 * init.
 */
package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Cmd.OCmdCreateCCF;
import Petro.Cmd.OCmdCreateSpare;
import Petro.Cmd.OCmdCreateTeam;
import Petro.Doc.Blocs.OLogBlocRessourceGeneric;
import Petro.Res.Blocs.Misc.ResourceCCF;
import Petro.Res.Blocs.Misc.ResourceSpare;
import Petro.Res.Blocs.Misc.ResourceTeam;
import Petro.Res.ResPetro;
import Petro.Util.Compiler.OCompilHelper;
import Petro.Util.GenericPropDefine;
import Petro.Util.OGenericContentHelper;
import Petro.Util.OLogBlocGenericUtils;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTabbedPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

/**
 * Panel to edit generic ressources
 */

public class OPanelEditGenericRessources extends CvtJPanel {

    // state
    private DataManager _mng;
    /**
     * Passed with _mng to the compile helper when getProperties checks syntax.
     */
    private Logical _log;
    /**
     * Receives every creation command run by the add buttons of the three fixed tabs.
     */
    private CmdArray _otherCmds;
    /**
     * Null means there is no content: the tables stay empty and hasDiffData returns false.
     */
    private OGenericContentHelper _genericContent;
    /**
     * Every table created by createComponents, in tab order: the first three are the fixed tabs
     * and any later ones belong to user resource tabs.
     */
    List<CvtJXTable> _ctrls;

    // team
    protected ComboBoxCellEditor _cboTeam = null; // editor of the value column
    protected CvtDefaultTableModel _teamModel;

    // spare
    protected ComboBoxCellEditor _cboSpare = null; // editor of the value column
    protected CvtDefaultTableModel _spareModel;

    // ccf
    protected ComboBoxCellEditor _cboCCF = null; // editor of the value column
    protected CvtDefaultTableModel _ccfModel;

    // user ressources
    protected List<RessourceRowTableModel> _ressModelList = new ArrayList<>();

    /**
     * Tabs 0 to 2 are the fixed team, spare and CCF panels, and later tabs are user resources;
     * setProperties removes those later tabs on each call.
     */
    private CvtJTabbedPane _tabs;

    public OPanelEditGenericRessources() {
    }

    /**
     * Add components
     */
    public void doCreate() {
        // Must exist before the create*Panel calls, because createComponents appends each new
        // table to it.
        _ctrls = new ArrayList<>();

        JPanel panelTeam  = createTeamPanel();
        JPanel panelSpare = createSparePanel();
        JPanel panelCCF   = createCCFPanel();

        _tabs = new CvtJTabbedPane();
        // Tab order must match the order in _ctrls, since setProperties keeps only the first three
        // of each.
        _tabs.addTab(ResPetro.getString("MENU_NET_TEAM"), panelTeam);
        _tabs.addTab(ResPetro.getString("MENU_NET_SPARE"),  panelSpare);
        _tabs.addTab(ResPetro.getString("MENU_NET_CCF"),  panelCCF);

        add(_tabs,
                new GBC(0, 0).
                        setFill(GridBagConstraints.BOTH).
                        setWeight(100,100));
    }


  /**
   * initializes the panel.
   *
   * @param mng the data manager
   * @param log the current Logical
   * @param otherCmds the command array to put the creation of other Ressources if any.
   */
    public void init(DataManager mng, Logical log, CmdArray otherCmds) {
        // default
        _mng         = mng;
        _log         = log;
        _otherCmds   = otherCmds;

        // combos
        _cboTeam.setModel(new DataComboBoxModel(_mng, 84).setNoValue(""));
        // Must run after doCreate, because the three combo editors stay null until the
        // create*Panel methods assign them.
        _cboSpare.setModel(new DataComboBoxModel(_mng, 83).setNoValue(""));
        _cboCCF.setModel(new DataComboBoxModel(_mng, 82).setNoValue(""));
    }

  public boolean hasDiffData() {
    // Only the three fixed kinds are checked; user resource content does not make this true.
    return  _genericContent != null && (!_genericContent.getTeamVars().isEmpty() || !_genericContent.getSpareVars().isEmpty() || !_genericContent.getCCFVars().isEmpty());
  }

  /**
   * set the state: fills the tables from the generic content and the block properties.
   *
   */
    public void setProperties(OGenericContentHelper genericContent, Map<String, GenericPropDefine> logProps) {

        _genericContent = genericContent;
        // Any tab past index 2 comes from an earlier call and is removed from the end. For
        // example, with 5 tabs i takes the values 5 and 4, removing indexes 4 and then 3.
        if (_tabs.getTabCount() > 3) {
            for (int i = _tabs.getTabCount(); i > 3; i--) {
                _tabs.removeTabAt(i - 1);
            }
        }
        if (_ctrls.size() > 3) {
            // Trimmed the same way as the tabs, so tables of removed user tabs are no longer
            // stopped or read by getProperties.
            for (int i = _ctrls.size(); i > 3; i--) {
                _ctrls.remove(i - 1);
            }
        }

        // remove all
        if(_genericContent== null) {
            // With no content, the user model list and the three fixed tables are emptied and no
            // user tab is rebuilt.
            _ressModelList = new ArrayList<>();
            setProperties(_teamModel,  logProps, null);
            setProperties(_spareModel, logProps, null);
            setProperties(_ccfModel,   logProps, null);
        } else {
        // Each fixed kind reads its content under its own key: TeamID, SpareID or CCFID.
        setProperties(_teamModel,  logProps, _genericContent.getGenericContent("TeamID"));
        setProperties(_spareModel, logProps,_genericContent.getGenericContent("SpareID"));
        setProperties(_ccfModel,   logProps, _genericContent.getGenericContent("CCFID"));
        // User ressource tabs are rebuilt only when content exists. With null content they stay
        // removed, and _ressModelList is emptied.
        setPropertiesUserRessources(logProps);
        }
    }

    /**
     * Rebuilds one table in two passes. The first pass adds a row with an empty value for each
     * failure. The second pass visits every block property that maps to a failure and overwrites
     * that row's value with the text of the property's first logical. When several properties
     * share a failure, the one visited last in logProps decides the row's value.
     */
    private void setProperties(CvtDefaultTableModel model,  Map<String, GenericPropDefine> logProps, OGenericContentHelper.GenericContent content) {

         // clear
        model.clearRows();
        // With null content the table is left cleared, and the method returns before the final
        // fireTableDataChanged.
        if (content == null)
            return;

      // On construit une Map failure => ligne dans le model
      Map<String, String> ressourcePropFailure    = content.getFailure();
      Map<String, LogVar> ressourceVars           = content.getVars();
      Map<String, Set<String>> failureRessourceProp = content.getPetroProps();

      // Rows are built only when the vars map is non-null; otherwise the table stays empty.
      if(ressourceVars != null) {
            Map<String,RessourceRow> ressourceRows = new HashMap<>();
            Set<String> failureNames = failureRessourceProp.keySet();
            for (String failure : failureNames) {
                Set<String> petroPropNames = failureRessourceProp.get(failure);
                RessourceRow rowValue = new RessourceRow();
                rowValue._failureName = failure;
                rowValue._petroPropNames = petroPropNames;
                rowValue._value = "";
                // The RessourceRow itself is stored as the row value, so the model's getValueAt
                // and setValueAt read and write its fields directly.
                model.addRow(CvtDefaultTableModel.makeNewRow(rowValue, model.getColumnCount()));
                // Indexed by failure name so the second pass can find the row for each property.
                ressourceRows.put(failure, rowValue);
            }


            // Pour chaque prop du bloc
            for (String petroPropName : logProps.keySet()) {
                // Block properties not tied to any failure of this resource kind give no value.
                if (!ressourcePropFailure.containsKey(petroPropName))
                    continue;

                String failure = ressourcePropFailure.get(petroPropName);
                RessourceRow rowValue = ressourceRows.get(failure);

          GenericPropDefine define = logProps.get(petroPropName);
          FormatLogicals fl = define.getDefine();
          // A detached definition, or one with no first logical, leaves the row empty rather than
          // showing a stale value.
          if (fl != null && fl.getFirstLogical() != null && !fl.withDetach()) {
            rowValue._value = fl.getFirstLogical().toString();
          } else {
            rowValue._value = "";
          }
          // end - get the modif

        } // end - pour chaque prop du bloc
      }

    model.fireTableDataChanged();
    } // end setProperties(model)


  /**
   * Created lazily on first use and shared by every panel; getProperties re-initialises it on each
   * call.
   */
  private static OCompilHelper _oCompil = null;
  public static OCompilHelper getCompilHelper() {
    if (_oCompil == null)
      _oCompil = new OCompilHelper();
    return _oCompil;
  }

  /**
   * Builds one formula per property for every row that has a value. It strips the failure suffix
   * from each property's converted name and quotes the value and the remaining resource property
   * name together. Rows with an empty value add nothing, so their properties are absent from the
   * result rather than set to empty.
   */
  private Map<String, FormatLogicals> getProperties(CvtDefaultTableModel model, Set<String> ressourceProps) {

      Map<String, FormatLogicals> modifiedProps = new HashMap<>(); // la Map final

        int rowCount = model.getRowCount()  ;

            // pour chaque ligne
        for (int i = 0; i < rowCount; i++) {

          // get propName/failure
          RessourceRow rowValue = (RessourceRow) model.getRowValue(i);
          String failure        = rowValue._failureName;

          // get the modif
          String team = rowValue._value;
          if ((team == null) || (team.isEmpty()))
            continue; // nothing to process

          // pour chaque prop ayant ce failure
          for (String petroProp : rowValue._petroPropNames) {
            String petriProp   = OLogBlocGenericUtils.toPetriPropName(petroProp);
            // Removes the failure name plus one separator character. For example, with petriProp
            // "Failure1Time_F1" (15 chars) and failure "F1" (2 chars), substring(0, 12) gives
            // "Failure1Time".
            String ressourceProp = petriProp.substring(0, petriProp.length() - failure.length() - 1);
            // Checked only when a set is given; user resource tables pass null and skip the check.
            assert ressourceProps == null || ressourceProps.contains(ressourceProp);

            // format logicals => "'team_b1'§Failure1Time'
            StringBuffer code = new StringBuffer();
            code.append("'");
            code.append(team);
            code.append("§");
            code.append(ressourceProp);
            code.append("'");
            // With team "team_b1" and resource property "Failure1Time", the text is
            // 'team_b1§Failure1Time'.
            FormatLogicals fl = new FormatLogicals(code.toString());
            modifiedProps.put(petroProp, fl);
          }
        } // end - pour chaque ligne


       return modifiedProps;
    }


    /*
     * Construit les propriétés modifiées à partir des tables et vérifie leur syntaxe
     * @return les propriétés modifiées
     */
  public Map<String, GenericPropDefine> getProperties() throws DialogException{
    // Done on every table before any model is read, so a value still in an open editor is taken
    // into account.
    for(CvtJXTable table : _ctrls) {
        table.fireEditingStopped();
    }
    // la Map final => utilisé pour la compil
    Map<String, FormatLogicals> modifiedProps = new HashMap<>();

      // putAll merges the maps in this order: team, spare, CCF, then user tables. A later map
      // overwrites an earlier entry with the same property key.
      modifiedProps.putAll(getProperties(_teamModel,  OLogBlocGenericUtils.getTeamProperties()));
      modifiedProps.putAll(getProperties(_spareModel, OLogBlocGenericUtils.getSpareProperties()));
      modifiedProps.putAll(getProperties(_ccfModel,   OLogBlocGenericUtils.getCCFProperties()));
      for (RessourceRowTableModel model :_ressModelList) {
          modifiedProps.putAll(getProperties(model, null));
      }

      // check syntaxe
      OCompilHelper oCompil = getCompilHelper();
      // Depends on init having set _mng and _log.
      oCompil.init(_mng, _log);
      oCompil.setParsingType(2);
      oCompil.setTarget(1);
      // on ignore les vides
      for(FormatLogicals fl :  modifiedProps.values()) {
        // Each formula is compiled in turn, so a syntax error throws before any definition is
        // returned.
        if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0))
          oCompil.action(fl);
      }

      // The result holds only properties with a chosen value, keyed by the block's property name.
      Map<String, GenericPropDefine> genericsProps = new HashMap<>();
      for(Map.Entry<String, FormatLogicals> modifiedProp : modifiedProps.entrySet()) {
        genericsProps.put(modifiedProp.getKey(), new GenericPropDefine(modifiedProp.getValue(), false));
      }

    // end - check syntaxe
    return genericsProps;
  } // end getProperties()



    private JPanel createTeamPanel() {
        // The button runs the command at once with firstdo and queues it in _otherCmds, so a click
        // before init fails on the null fields.
        Object[] res = createComponents(ResourceTeam.NEW_TEAM_ICON, e-> {
            OCmdCreateTeam cmd = new OCmdCreateTeam(_mng.getDoc());
            cmd.firstdo();
            _otherCmds.add(cmd);
        });
        // The casts depend on the element order of the array returned by createComponents.
        _cboTeam =  (ComboBoxCellEditor)res[0];
        _teamModel =  (RessourceRowTableModel)res[1];
        return  (JPanel)res[2];
    }


    private JPanel createSparePanel() {
        Object[] res = createComponents(ResourceSpare.NEW_SPARE_ICON, e-> {
                    OCmdCreateSpare cmd = new OCmdCreateSpare(_mng.getDoc());
                    cmd.firstdo();
                    _otherCmds.add(cmd);
            });
        _cboSpare =  (ComboBoxCellEditor)res[0];
        _spareModel =  (RessourceRowTableModel)res[1];
        return  (JPanel)res[2];
    }


    private JPanel createCCFPanel() {
        Object[] res = createComponents(ResourceCCF.NEW_CCF_ICON, e-> {
                    OCmdCreateCCF  cmd = new OCmdCreateCCF(_mng.getDoc());
                    cmd.firstdo();
                    _otherCmds.add(cmd);
            });
        _cboCCF =  (ComboBoxCellEditor)res[0];
        _ccfModel =  (RessourceRowTableModel)res[1];
        return  (JPanel)res[2];
    }

    private Object[] createComponents(Icon icon, ActionListener action) {
        return createComponents(icon, action,
                (cbo,model)-> new CvtJXTable(model) {
            @Override
            public TableCellEditor getColumnCellEditor(int col) {
                // Compares the column index as given, without view-to-model conversion.
                if (col ==  RessourceRowTableModel.IDX_VALUE)
                    return cbo;
                return super.getColumnCellEditor(col);
            }
        });
    }

    /**
     * Returns an array holding the combo editor, the model and the panel, in that order. The
     * caller supplies the table through func, so fixed and user tabs can differ only in their
     * table class. The combo is not editable, so users can only pick listed entries.
     */
    private Object[] createComponents(Icon icon, ActionListener action, BiFunction<ComboBoxCellEditor, CvtDefaultTableModel, CvtJXTable> func) {
        ComboBoxCellEditor cbo = new ComboBoxCellEditor(new CvtComboBoxStatic());
        cbo.setEditable(false);

        RessourceRowTableModel model = new RessourceRowTableModel();
        model.addColumn(ResCvt.getString("GLOBAL_NAME"), null);
        model.addColumn(ResCvt.getString("GLOBAL_VALUE"), null);

        CvtJXTable ctrl = func.apply(cbo, model);
        ctrl.activateClipboardPaste();
        JScrollPane scrolPane = new JScrollPane(ctrl);
        ctrl.setPreferredScrollableViewportSize(new Dimension(350,150));
        // Registering here is what lets getProperties stop editing on every table, and why
        // setProperties must trim this list.
        _ctrls.add(ctrl);

        // Panel buttons
        JPanel panel = new CvtJPanel();

        // A null icon gives no toolbar and no add button; user resource tabs pass null for both
        // the icon and the action.
        if (icon!=null) {
            JPanel butsToolBar = new CvtJPanel();
            butsToolBar.add(Box.createHorizontalGlue(), new GBC(2, 0).setFill(GridBagConstraints.HORIZONTAL));
            JButton btn;
            btn = new JButton(icon);
            btn.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
            btn.setPreferredSize(new Dimension(25,25));
            btn.setBorder(BorderFactory.createEtchedBorder());
            btn.addActionListener(action);
            butsToolBar.add(btn, new GBC(3, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(0, 0).setInsets(5));
            panel.add(butsToolBar, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setAnchor(GridBagConstraints.NORTHWEST));
        }
        panel.add(scrolPane,
                new GBC(0, 1).
                        setFill(GridBagConstraints.BOTH).
                        setWeight(100,100).
                        setAnchor(GridBagConstraints.NORTHWEST));

        return new Object[]{cbo,model, panel};
    }

    /**
     * Recreates _ressModelList and adds one tab per user resource, titled with its map key and
     * placed after the three fixed tabs in the map's iteration order. An empty or null map leaves
     * only the fixed tabs.
     */
    private void setPropertiesUserRessources(Map<String, GenericPropDefine> logProps) {
        Map<String, OGenericContentHelper.GenericContent> map = _genericContent.getMapWithUserRessources();
        _ressModelList = new ArrayList<>();
        if(map== null || map.isEmpty()) {
            return;
        }
        for( Map.Entry<String, OGenericContentHelper.GenericContent> entry :  map.entrySet()) {
            // Each map value is cast to GenericContentRessources, whose bloc list becomes the
            // choice list of that tab's value editor.
            Object[] ressComps = createComponents(null,null,
                    (cbo,model) ->  new UserRessourceRowTable(model, ((OGenericContentHelper.GenericContentRessources)entry.getValue()).getListBloc(), cbo));
            RessourceRowTableModel tableModel = (RessourceRowTableModel)ressComps[1];
            setProperties(tableModel, logProps, entry.getValue());
            tableModel.fireTableDataChanged();
            // Kept in tab order so getProperties reads these tables after the fixed ones.
            _ressModelList.add(tableModel);
            _tabs.addTab(entry.getKey(), (JPanel)ressComps[2]);
        }
    }


    /* locals */
    private class RessourceRow {
        String _failureName; // name of the failure
        String _value;       // selected ressource, empty if none
        Set<String> _petroPropNames; // properties Petri with this failure.
    }


    /**
     * Table for a user resource tab: its value editor offers the blocs of that resource instead of
     * a data-manager combo.
     */
    private class UserRessourceRowTable extends CvtJXTable {
        private final List<OLogBlocRessourceGeneric> _list;
        private final ComboBoxCellEditor _editor;

        public UserRessourceRowTable(CvtDefaultTableModel model, List<OLogBlocRessourceGeneric> list, ComboBoxCellEditor editor) {
            super(model);
            _editor = editor;
            _list = list;
            updateRenderer();
        }


        @Override
        public TableCellEditor getColumnCellEditor(int col) {
            // Converts the view column to the model column, so the right editor is found even if
            // the columns were reordered.
            if (this.convertColumnIndexToModel(col) ==  RessourceRowTableModel.IDX_VALUE)
                return _editor;
            return super.getColumnCellEditor(col);
        }

        @Override
        public Component  prepareEditor(final TableCellEditor editor, final int row, final int column) {
            // A leading null entry lets the user clear a row; setValueAt stores it as "", so
            // getProperties skips that row.
            List<OLogBlocRessourceGeneric> list = new ArrayList<>();
            list.add(null);
            list.addAll(_list);
            ((ComboBoxCellEditor)editor).setModel(new DefaultComboBoxModel<>(list.toArray()));
            return super.prepareEditor(editor, row, column);
        }
    }

    /* locals private class */
    private class RessourceRowTableModel extends CvtDefaultTableModel {

        // constants
        protected static final int IDX_NAME  = 0;
        protected static final int IDX_VALUE = 1;

        /**
         * Set the class depending on the column
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Both columns are shown as plain strings.
            switch(columnIndex) {
                case IDX_NAME:
                    return String.class;
                case IDX_VALUE:
                    return String.class;
                default:
                    return super.getColumnClass(columnIndex);
            }
        }

        /**
         * get depending on column (failure name / value)
         *
         * @see getRowValue()
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object retour;

            // get the row value with propName / failure
            RessourceRow rowValue = (RessourceRow) getRowValue(rowIndex);
            // Any column other than name and value reads as null.
            switch (columnIndex) {
                case IDX_NAME:
                    retour =  rowValue._failureName;
                    break;
                case IDX_VALUE:
                    retour = rowValue._value;
                    break;

                default:
                    retour = null;
            }
            return retour;
        }

        /**
         * set Value. only the value column is updated in the 'rowValue'.
         * @param aValue Object
         * @param row int
         * @param column int
         */
        public void setValueAt(Object aValue, int row, int column) {
            // Edits to the name column are ignored, which matches isCellEditable allowing only the
            // value column.
            if (column != IDX_VALUE)
                return;

            RessourceRow rowValue = (RessourceRow) getRowValue(row);
            // A chosen bloc or combo item is stored as its toString text, which getProperties
            // later quotes into the formula; null becomes "".
            rowValue._value = (aValue==null?"":aValue.toString());
            super.setValueAt(rowValue, row, column);
        } // end setValueAt

        /**
         * Returns false for the key column
         */
        public boolean isCellEditable(int row, int column) {
            // Only the value column can be edited; the failure names are fixed by setProperties.
            return column==IDX_VALUE;
        }
    }


}
