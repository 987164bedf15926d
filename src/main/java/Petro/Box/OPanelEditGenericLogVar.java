/*
 * Swing panel that lists a prototype's generic variables in a four-column table (domain, name,
 * define choice, value), lets the user edit the values and, for data type 100, the define choice,
 * and hands back the edited entries. Callers run doCreate to build the table, init to store the
 * manager, logical, data type and command array, then setProperties to fill a fresh model, and
 * finally getProperties to validate and compile every row. Each table row wraps a LogVarRow, which
 * the model reads and writes. A static OCompilHelper is shared by every panel and is
 * re-initialised on each getProperties call.
 */
package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;
import Petro.Util.Compiler.OCompilHelper;
import Petro.Util.ComponentCheck;
import Petro.Util.GenericPropDefine;
import Petro.Util.OLogBlocGenericUtils;

import Util.Bean.CvtNumber;
import Util.EnumWithDesc;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.WithToolTip;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OPanelEditGenericLogVar extends CvtJPanel {

   private DataManager _mng;
   private Logical _log;
   private int _dataType;
   private CmdArray _otherCmds;

   /**
    * Copy of the prototype map keyed by property name. It is used to build the rows, to answer
    * hasDiffData, and to look up each row's prototype value when deciding what changed.
    */
   private Map<String, LogVar> _protoProperties = new HashMap<String, LogVar>();
   // control and model for variables section
   protected CvtJXTable _varCtrl;
   protected CvtDefaultTableModel _varModel;

   public void doCreate() {

      _varCtrl = new CvtJXTable() {

         @Override
         protected Collection getAutoCompletionList(int col) {
            // Column 3 is the value column. Its completion list depends on _dataType: 100 and 101
            // get different lists. Any other column or data type returns null, so no completion is
            // offered.
            if (col == 3) {
               if (100 == _dataType)
                  return ((PetroManager) _mng).getCompletionList();
               else if (101 == _dataType)
                  return ((PetroManager) _mng).getCstCompletionList();
            }
            return null;
         }

         @Override
         public TableCellRenderer getColumnCellRenderer(int col) {
            return new CvtTableCellRenderer();
         }

         @Override
         public TableCellEditor getColumnCellEditor(int col) {
            // The combo box is not editable, so only the two DefineChoice values can be picked. A
            // new editor is built on each call.
            if (col == 2) { // define column: choice list
               JComboBoxForEnum cbo = new JComboBoxForEnum(DefineChoice.values());
               ComboBoxCellEditor editor = new ComboBoxCellEditor(cbo);
               editor.setEditable(false);
               return editor;
            } else
               return super.getColumnCellEditor(col);
         }
      };
      JScrollPane scrolPaneVars = new JScrollPane(_varCtrl);
      _varCtrl.setPreferredScrollableViewportSize(new Dimension(350, 150));
      _varCtrl.setAllowCompletion(true);
      // MAIN PANEL
      add(scrolPaneVars, new GBC(0, 0).setInsets(5).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
   }

   public void init(DataManager mng, Logical log, int dataType, CmdArray otherCmds) {
      _mng = mng;
      _log = log;
      _dataType = dataType;
      _otherCmds = otherCmds;
   }

   // -----
   // MAIN
   // -----

   public boolean hasDiffData() {
      // True when the last setProperties call got a non-null, non-empty prototype map. It does not
      // look at whether any row was edited.
      return !_protoProperties.isEmpty();
   }

   public void setProperties(Map<String, LogVar> protoProperties, Map<String, GenericPropDefine> logProps) {

      // A new model is built on every call, so rows from an earlier call are dropped.
      _varModel = new LogVarRowTableModel();
      _varModel.addColumn(ResCvt.getString("GLOBAL_DOMAIN"), null);
      _varModel.addColumn(ResCvt.getString("GLOBAL_NAME"), null);
      _varModel.addColumn(ResPetro.getString("DLG_EDIT_GENERICS_DEFINE"), null);
      _varModel.addColumn(ResCvt.getString("GLOBAL_VALUE"), null);

      _protoProperties.clear();

      if (protoProperties != null) {

         _protoProperties.putAll(protoProperties);

         // extract value from prototype
         Map varRows = new HashMap();
         // Adds one row per prototype property, starting from the prototype value with the intern
         // choice. varRows keys each row by its LogVar so the next loop can find it.
         for (String protoProp : _protoProperties.keySet()) {

            LogVar var = _protoProperties.get(protoProp);

            LogVarRow rowValue = new LogVarRow();
            rowValue._logVar = var;
            rowValue._petroPropName = protoProp;
            rowValue._value = OLogBlocGenericUtils.getProtoValue(var);
            rowValue._switch = false;
            _varModel.addRow(CvtDefaultTableModel.makeNewRow(rowValue, _varModel.getColumnCount()));

            varRows.put(var, rowValue);
         }

         // override default values by already defined properties
         for (String petroPropName : logProps.keySet()) {

            // var of corresponding type
            LogVar var = _protoProperties.get(petroPropName);
            // Only names that are in the prototype and whose variable has the panel's data type
            // override a row; any other entry in logProps is ignored.
            if (var != null && var.getDataType() == _dataType) {
               LogVarRow rowValue = (LogVarRow) varRows.get(var);

               GenericPropDefine define = logProps.get(petroPropName);
               rowValue._value = define.getDefine().toString();
               rowValue._switch = define.getSwitchable();
            }
         }
      }

      // Sorting on column 1 (name) means view order can differ from model order, which is why
      // errors convert the model row index to a view index.
      _varCtrl.setModel(_varModel);

      // sort row model : line sorted by 2nd col
      _varCtrl.getRowSorter().toggleSortOrder(1);

      // resize domain column
      TableColumn tableColumn = _varCtrl.getColumnModel().getColumn(0);
      tableColumn.setPreferredWidth(50);

      // resize define column
      tableColumn = _varCtrl.getColumnModel().getColumn(2);
      tableColumn.setPreferredWidth(130);
   }

   // create only 1x the compil
   private static OCompilHelper _oCompil = null;

   public static OCompilHelper getCompilHelper() {
      // Lazily created once and shared across all panel instances; getProperties sets its manager,
      // logical, parsing type and target before use.
      if (_oCompil == null)
         _oCompil = new OCompilHelper();
      return _oCompil;
   }

   public Map<String, GenericPropDefine> getProperties() throws DialogException {

      Map<String, GenericPropDefine> modifiedProps = new HashMap<String, GenericPropDefine>();

      // Commits any value still in an open cell editor, so the loop below reads the latest text.
      _varCtrl.fireEditingStopped();
      OCompilHelper oCompil = getCompilHelper();
      oCompil.init(_mng, _log);
      // Data type 101 uses parsing type 3; every other data type uses 1.
      oCompil.setParsingType(101 == _dataType ? 3 : 1);
      oCompil.setTarget(1);

      int rowCount = _varModel.getRowCount();
      for (int i = 0; i < rowCount; i++) {

         LogVarRow rowValue = (LogVarRow) _varModel.getRowValue(i);
         LogVar protoVar = _protoProperties.get(rowValue._petroPropName);

         // advanced check varName
         if (101 == _dataType)
            ComponentCheck.checkConstant(_mng, _otherCmds, _varCtrl, i, LogVarRowTableModel.IDX_VALUE);
         else
            ComponentCheck.checkVariable(_mng, _otherCmds, _varCtrl, i, LogVarRowTableModel.IDX_VALUE);

         // check value correspond to domain
         CvtDomain domain = (CvtDomain) rowValue._logVar.getProperty("Domain");
         String val = rowValue._value;
         try {
            // The text is evaluated to a double and then parsed against the variable's domain. Any
            // exception, from either a bad expression or an out-of-domain number, becomes a
            // DialogException naming the value and the domain description, and processing stops at
            // that row.
            double value = _mng.getEvaluateHelper().evaluate(val);
            CvtNumber.parseValue(String.valueOf(value), domain);
         } catch (Exception error) {
            throw new DialogException(ResCvt.msgFormat("GLOBAL_ERROR_WRONG_DOMAIN_FOR_VALUE_MF", val, domain.getDesc()), _varCtrl);
         }

         // name formated and value formated
         FormatLogicals fl = new FormatLogicals(rowValue._value);

         // compile only if value not empty
         if (fl != null && fl.getText() != null && fl.getText().length() > 0) {
            // Empty values are not compiled but still go through the checks below.
            oCompil.action(fl);
         }

         boolean switchable = rowValue._switch;

         // check switch on correct data
         if (switchable && (!"$1$".equals(fl.getText()) || fl.getFirstLogical().getDataType() != 100)) {
            // A switchable row is accepted only when its formatted text is exactly "$1$" and its
            // first logical has data type 100. Otherwise the error points at the row's view index
            // in column 3.
            CvtJXTable.throwError(ResPetro.getString("DLG_EDIT_GENERICS_SUBSTITUTE_INCORRECT_DATA"), _varCtrl, rowValue, _varCtrl.convertRowIndexToView(i),
                  3);
         }

         // if changed add new value in map
         String protoValue = OLogBlocGenericUtils.getProtoValue(protoVar);
         // A row is returned only when its value text differs from the prototype value. For
         // example, a row still holding the prototype text is left out even if its define choice
         // is switchable.
         if (!protoValue.equals(rowValue._value))
            modifiedProps.put(rowValue._petroPropName, new GenericPropDefine(fl, switchable));
      }

      return modifiedProps;
   }

   // ------------------------
   // LOCAL CLASS
   // ------------------------

   /**
    * A logVar line.
    */
   private class LogVarRow {
      /**
       * Per-row state: the prototype variable, its property name, the edited value text and the
       * switchable flag.
       */
      LogVar _logVar;
      String _petroPropName;
      String _value;
      boolean _switch;
   }

   // -------------
   // CVT TABLE
   // -------------

   /**
    * Define choice of a generic variable.
    */
   public enum DefineChoice implements EnumWithDesc, WithToolTip {
      /**
       * SWITCHABLE stands for _switch true and INTERN for false. The description and tooltip are
       * looked up from resource keys on each call.
       */
      SWITCHABLE("DLG_EDIT_GENERICS_SUBSTITUTE", "DLG_EDIT_GENERICS_SUBSTITUTE_TOOLTIP"), INTERN("DLG_EDIT_GENERICS_INTERN", "DLG_EDIT_GENERICS_INTERN_TOOLTIP");

      private String _descKey;
      private String _toolTipKey;

      DefineChoice(String descKey, String toolTipKey) {
         _descKey = descKey;
         _toolTipKey = toolTipKey;
      }

      @Override
      public String getDesc() {
         return ResPetro.getString(_descKey);
      }

      @Override
      public String getToolTip() {
         return ResPetro.getString(_toolTipKey);
      }

      @Override
      public EnumWithDesc[] getValues() {
         return values();
      }

      @Override
      public String toString() {
         return getDesc();
      }
   }

   // Table model
   private class LogVarRowTableModel extends CvtDefaultTableModel {
      /**
       * Indices follow the order of the addColumn calls in setProperties.
       */
      protected static final int IDX_DOMAIN = 0;
      protected static final int IDX_NAME = 1;
      protected static final int IDX_SWITCH = 2;
      protected static final int IDX_VALUE = 3;

      @Override
      public Class<?> getColumnClass(int columnIndex) {
         switch (columnIndex) {
            case IDX_DOMAIN:
               return String.class;
            case IDX_NAME:
               return String.class;
            case IDX_SWITCH:
               return DefineChoice.class;
            case IDX_VALUE:
               return String.class;
            default:
               return super.getColumnClass(columnIndex);
         }
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
         LogVarRow rowValue = (LogVarRow) getRowValue(rowIndex);
         switch (columnIndex) {
            case IDX_DOMAIN:
               // Domain and name are read from the LogVar on every call and are never stored in
               // the row.
               return ((CvtDomain) rowValue._logVar.getProperty("Domain")).getDesc();
            case IDX_NAME:
               return rowValue._logVar.getExport();
            case IDX_SWITCH:
               return rowValue._switch ? DefineChoice.SWITCHABLE : DefineChoice.INTERN;
            case IDX_VALUE:
               return rowValue._value;
            default:
               return null;
         }
      }

      @Override
      public void setValueAt(Object aValue, int row, int column) {

         // value are string
         if (column == IDX_VALUE) {
            LogVarRow rowValue = (LogVarRow) getRowValue(row);
            // Null is stored as an empty string. The row object itself, not the raw value, is
            // handed to the superclass.
            rowValue._value = (aValue == null ? "" : aValue.toString());
            super.setValueAt(rowValue, row, column);
         } else if (column == IDX_SWITCH) {
            LogVarRow rowValue = (LogVarRow) getRowValue(row);
            // Anything other than SWITCHABLE, null included, sets the flag to false.
            rowValue._switch = (aValue == null ? false : aValue == DefineChoice.SWITCHABLE);
            super.setValueAt(rowValue, row, column);
         }
      }

      @Override
      public boolean isCellEditable(int row, int column) {
         // The value column is always editable, and the define column only for data type 100.
         // Domain and name are read-only.
         return column == IDX_VALUE || (column == IDX_SWITCH && 100 == _dataType);
      }
   }
}
