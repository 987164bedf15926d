/*
 * Supplies the Swing table model for logicals of data type 105, mapping eight columns onto the
 * properties ID, Name, Desc, AutoName, Args, ArgsSimul, Domain and an observed-state map. Reads go
 * through getValueAt. Edits are turned into a CmdLogModifier by getModificationCommand instead of
 * being written to the logical, so each change is carried by a command. Args lists are checked
 * element by element with the MoK syntax checker before a QCmdTabDefine is built. Pasted text
 * becomes column objects in convertStringToModelObject, and the Args column is edited in a dialog
 * whose Cancel and OK end the cell edit.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogImports;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.TableModelWithDataManager;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;
import Cvt.Util.Swing.table.filter.ColumnFilterBooleanFromMap;

import Petri.Res.ResPetri;

import Petri12.Box.QBoxEditOneTab;
import Petri12.Cmd.QCmdConfigVarComputeFromMap;
import Petri12.Cmd.QCmdLogModifierTabDomain;
import Petri12.Cmd.QCmdTabDefine;
import Petri12.Doc.QLogTab;
import Petri12.EtatStatUtils;
import Petri12.Res.ResPetri12;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.combo.JComboBoxForEnum;

import com.total.moca.MoK12HelpVerifySyntax;
import com.total.moca.MoKSimulator;
import com.total.moca.MocaException;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * user class representing the tables' model
 */
public class QModelTableTab extends ModelTableLog implements ModelTableLogImports
{
    /**
     * Model column indices. getColumnCount returns 8, so these must stay 0 to 7 and match every
     * switch below.
     */
    public static final int IDX_ID = 0;
    public static final int IDX_NAME = 1;
    public static final int IDX_DESC = 2;
    public static final int IDX_ARGS = 3;
    public static final int IDX_ARGS_SIMUL = 4;
    public static final int IDX_DOMAIN = 5;
    public static final int IDX_AUTONAME = 6;
    public static final int IDX_OBSERVED = 7;
    
    public QModelTableTab(Appl appl)
    {
        // 105 is the data type served by this model and must equal the value tested in
        // isDataForMe.
        super(appl, 105);
    }
    
    @Override
    public int[] getDefaultCols()
    {
        // Domain and AutoName are left out of the default column set.
        return  new int[]
                {
                  IDX_ID,
                  IDX_NAME,
                  IDX_DESC,
                  IDX_ARGS,
                  IDX_ARGS_SIMUL,
                  IDX_OBSERVED,
                };
    }    

    @Override
    protected boolean isDataForMe(Logical log)
    {
        // Only logicals of data type 105, the value passed to the super constructor, belong to
        // this table.
        return log.getDataType() == 105;
    }

   
    @Override
    public int getDefaultColSorted()
    {
        return IDX_NAME;
    }
  
    @Override
    public AbstractColumnFilter getFilter(int column)
    {
        // Only the observed column gets its own filter, which reads the boolean under key
        // "Observed" from the map that getValueAt returns for that column.
        switch (column) 
        {
            case IDX_OBSERVED:
                return new ColumnFilterBooleanFromMap(this, "Observed");
        }
        return super.getFilter(column);
    }    

    @Override
    public TableCellEditor getColumnCellEditor(int i)
    {
        // The Args column opens a dialog, Domain uses a combo box over all CvtDomain values, and
        // Observed and Desc use dedicated editors.
        if(i==IDX_ARGS)
        {
            // fait appel a un dialog !
            return new QLogTabCellEditor(this);
        }
        if(i==IDX_DOMAIN)
        {
            JComboBoxForEnum domainCbo = new JComboBoxForEnum(CvtDomain.values());
            return new DefaultCellEditor(domainCbo);
        }
        if(i==IDX_OBSERVED)
            return new QVarComputeEditor(this);
        if(i==IDX_DESC)
            return  ModelTableLogUtils.getDescCellEditor(this, i);

        // ID, Name, AutoName and ArgsSimul get no column-specific editor here.
        return null;
    }
    
    @Override
    public TableCellRenderer getColumnCellRenderer(int column)
    {
        // Both argument columns share the tooltip renderer that shows simulation values.
        if (column == IDX_ARGS || column == IDX_ARGS_SIMUL)
            return new TabSimulationValueToolTipRenderer(); 
        if(column == IDX_OBSERVED)
            return new QConfigCompureRenderer();
        return super.getColumnCellRenderer(column);
    }

    @Override
    public int getColumnCount()
    {
        return 8;
    }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
            case IDX_ID:
                return ResCvt.getString("GLOBAL_NUMBER");
            case IDX_NAME:
                return ResCvt.getString("GLOBAL_NAME");
            case IDX_DESC:
                return ResCvt.getString("GLOBAL_DESCRIPTION");
            case IDX_AUTONAME:
                return ResCvt.getString("GLOBAL_AUTOMATIC");
            case IDX_ARGS:
                return ResPetri.getString("DLG_TABS_VALUES");
            case IDX_ARGS_SIMUL:
                return ResCvt.getString("DLG_TABS_VALUE_SIMUL");
            case IDX_DOMAIN:
                return ResCvt.getString("GLOBAL_DOMAIN");
            case IDX_OBSERVED:
                return ResPetri12.getString("DLG_VAR_OBSERVED");
        }
        // Any index outside 0 to 7 gets the header "Error".
        return "Error";
    }
    
    /**
     * @param columnIndex index of the column
     * @return table presentation of data of this column
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // These classes must agree with what getValueAt returns and with what
        // convertStringToModelObject builds: lists for both Args columns and a Map for Observed.
        switch(columnIndex)
        {
            case IDX_ID:
                return CvtLong.class;
            case IDX_NAME:
            case IDX_DESC:
                return String.class;
            case IDX_ARGS:
            case IDX_ARGS_SIMUL:
                return List.class;
            case IDX_DOMAIN:
                return CvtDomain.class;
            case IDX_AUTONAME:
                return Boolean.class;
            case IDX_OBSERVED:
                return Map.class;
        }
        return super.getColumnClass(columnIndex);
    }
    
    @Override
    public int getColPreferedSize(int col)
    {
        switch(col)
        {
            case IDX_ID:
                return 20;
            case IDX_NAME:
                return 60;
            case IDX_DESC:
                return 60;
            case IDX_ARGS:
                return 80;
            case IDX_ARGS_SIMUL:
                return 80;
            case IDX_DOMAIN:
                return 40;
            case IDX_AUTONAME:
                return 40;
            case IDX_OBSERVED:
                return 35;
        }
        // An unknown column gets a preferred width of 0.
        return 0;
    }
    
    /**
     * Return the value of the property
     * 
     * @param rowIndex index of the row
     * @param columnIndex index of the column
     * @return attribut for the row/column
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        assert _dataManager != null;
        
        Logical log = getLogical(rowIndex);
        assert log != null;
        
        switch(columnIndex)
        {
            case IDX_ID:
                return log.getProperty("ID");
            case IDX_NAME:
                // Name and Desc are turned into Strings with toString, so those properties must be
                // non-null.
                return log.getProperty("Name").toString();
            case IDX_DESC:
                return log.getProperty("Desc").toString();
            case IDX_AUTONAME:
                return log.getBoolProperty("AutoName");
            case IDX_ARGS:
                return log.getProperty("Args");
            case IDX_ARGS_SIMUL:
                return log.getProperty("ArgsSimul");
            case IDX_DOMAIN:
                return log.getProperty("Domain");
            case IDX_OBSERVED:
                // The observed column is not a single property; EtatStatUtils builds it from the
                // logical.
                return EtatStatUtils.getProperties(log);
        }
        return null;
    }
    
    @Override
    public boolean isCellEditable(int r, int c)
    {
       // Every column except ArgsSimul is editable, so simulated values are display only.
       return c != IDX_ARGS_SIMUL;
    }
    @Override
    public boolean isTooltipFocusable(int row, int column)
    {
        return IDX_ARGS==column;
    }

    /**
     * @param col column where edit some data
     * @param selectedRows list of selected rows.
     * @return true if several rows can belong to a batch.
     */
    @Override
    public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows)
    {
        // Args and Observed can be edited on several selected rows at once, but
        // getBatchMofiableColumns lists only Args.
        return col == IDX_ARGS || col == IDX_OBSERVED ;
    }
    @Override
    public int[] getBatchMofiableColumns()
    {
        return new int[]{IDX_ARGS};
    }
    @Override
    public String getProperty(int columnIndex)
    {
        // getProperty and getColumnIdxForProp are inverse for Args; all other columns are mapped
        // by the base class.
        switch (columnIndex)
        {
            case IDX_ARGS:
                return "Args";
        }
        return super.getProperty(columnIndex);
    }
    
    /**
     * 
     * @param prop a property name
     * @return the column index where the property is displayed @see #getProperty
     */
    @Override
    public int getColumnIdxForProp(String prop)
    {
        if("Args".equals(prop))
            return IDX_ARGS;
        return super.getColumnIdxForProp(prop);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException
    {
        assert _dataManager != null;
        assert log != null;

        // Modification commands may only be built in create mode.
        assert _appl.getCurrentMode().isCreateMode();
        
        final Document doc = _appl.getDocument();
        
        if(c==IDX_ARGS)
        {
            assert item instanceof List;
            List args = (List)item;
            // Each element is verified through its toString with target 1. An empty list passes
            // unchecked. The first failing element raises a MocaException, which becomes a
            // GrifException with the localized syntax-error header, a newline and the checker's
            // message, so no command is returned.
            try
            {
                MoK12HelpVerifySyntax vSyntax = new MoK12HelpVerifySyntax();
                vSyntax.setTarget(1);
                Iterator i = args.iterator();
                while (i.hasNext())
                {
                    vSyntax.setCode(i.next().toString());
                    MoKSimulator.verifyCode(vSyntax);
                }
                // The cast needs a QLogTab, which is the type createNewLog builds for new rows.
                QLogTab tab = (QLogTab) log;
                return new QCmdTabDefine(doc, tab, args);
            }
            catch (MocaException me)
            {
                throw new GrifException(ResCvt.getString("GLOBAL_SYNTAX_ERROR") + "\n" + me.getMessage());
            }
        }
        // Name, Desc, ID and AutoName edits are built by the shared ModelTableLogUtils helpers.
        if(c == IDX_NAME)
            return ModelTableLogUtils.getNodeNameModificationCommand(item, log);
        if(c == IDX_DESC)
            return ModelTableLogUtils.getDescModificationCommand(item, log);
        if(c == IDX_ID)
            return ModelTableLogUtils.getNodeIDModificationCommand(item, log);
        if(c == IDX_AUTONAME)
            return ModelTableLogUtils.getNodeAutoNameModificationCommand(item, log);
        if(c == IDX_DOMAIN)
            return new QCmdLogModifierTabDomain(doc, log, (CvtDomain) item);
        if(c == IDX_OBSERVED)
        {
            assert item instanceof Map;
            // The map edited in the observed column is handed unchanged to
            // QCmdConfigVarComputeFromMap.
            Map<String, Object> map = (Map<String, Object>) item;
            return new QCmdConfigVarComputeFromMap(doc, (QLogTab) log, map);
        }
        // ArgsSimul and unknown columns produce no command.
        return null;
    }
    @Override
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException
    {
        if(modelColIdx == IDX_OBSERVED)
        {
            // The pasted text is read as a boolean and the observed column comes back as a map
            // with "Observed" set to that value.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Observed", new CvtBool(Boolean.parseBoolean(value.trim())));
            return map;
        }
        if(modelColIdx == IDX_ARGS)
        {
            // The first and last characters, the brackets of a List.toString form, are dropped and
            // the rest is split on ", ". For example "[a, b]" becomes "a, b", then two
            // FormatLogicals "a" and "b", while "[]" yields a single FormatLogicals holding "".
            // The value must have at least two characters, otherwise substring throws, and an
            // element that itself contains ", " is cut in two.
            String[] args = value.substring(1, value.length() - 1).split(", ");
            List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
            for(int i = 0; i < args.length; i++)
                fls.add(new FormatLogicals(args[i]));
            return fls;
        }
        // Domain text is parsed in its XML form.
        if(modelColIdx == IDX_DOMAIN)
            return CvtDomain.fromXML(value);
        // ArgsSimul is read-only, so pasted text for it yields null.
        if(modelColIdx == IDX_ARGS_SIMUL)
            return null;
        return super.convertStringToModelObject(value, expectedClass, modelRowIdx, modelColIdx);
    }

    /**
     * Dialog-based editor for the Args column. initialiseDialogBox loads the current list into a
     * QBoxEditOneTab with its header hidden, and retrieveObjectFromDialogBox returns the edited
     * list, which then reaches getModificationCommand as the item.
     */
    class QLogTabCellEditor extends DialogLogTableCellEditor
    {

        public QLogTabCellEditor(TableModelWithDataManager tablemodel)
        {
            super(tablemodel);
        }

        @Override
        protected void initialiseDialogBox(Object value, Logical logical)
        {
            QBoxEditOneTab box = (QBoxEditOneTab)_dlg;
            box.headerPanelVisible(false);
            box.setArgs((List) value);
        }

        @Override
        protected JDialog createBox(Window win)
        {
            // The dialog is parented to the enclosing frame or dialog. Any other window type,
            // including null, falls back to the application frame.
            if(win instanceof JFrame)
                return new QBoxEditOneTabForEditor((JFrame) win);
            if(win instanceof JDialog)
                return new QBoxEditOneTabForEditor((JDialog) win);

            return new QBoxEditOneTabForEditor(Appl.getAppl().getFrame());
        }
        
        @Override
        protected Object retrieveObjectFromDialogBox()
        {
            return ((QBoxEditOneTab)_dlg).getArgs();
        }
        
        /**
         * Ties the dialog's lifecycle to the editor: Cancel ends the edit as cancelled, and a
         * successful copyFromCtrl ends it as stopped. If super.copyFromCtrl throws a
         * DialogException, the edit is not stopped.
         */
        class QBoxEditOneTabForEditor extends QBoxEditOneTab
        {

            public QBoxEditOneTabForEditor(JDialog parent)
            {
                super(parent);
            }

            public QBoxEditOneTabForEditor(JFrame parent)
            {
                super(parent);
            }
            @Override
            protected void onCancel()
            {
                super.onCancel();
                QLogTabCellEditor.this.fireEditionCanceled();
            }

            @Override
            protected void copyFromCtrl() throws DialogException
            {
                super.copyFromCtrl();
                QLogTabCellEditor.this.fireEditionStopped();
            }
        }
    }

    @Override
    public Logical createNewLog(long id)
    {
        // New rows are QLogTab instances with only their ID set.
        QLogTab tab = new QLogTab();
        tab.setProperty("ID", new CvtLong(id));
        return tab;
    }

    @Override
    public boolean isColumnSearchable(int modelCol)
    {
        // Observed holds a map rather than text, so it is excluded from search.
        return modelCol != IDX_OBSERVED;
    }
}
