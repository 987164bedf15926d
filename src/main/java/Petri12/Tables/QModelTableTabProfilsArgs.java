/*
 * Delegate that provides the single Args column of the profile table. Values are edited in a
 * QBoxEditOneTabProfil dialog. The dialog's extra commands are stored in TableCellEditorHelper
 * alongside the returned list and fetched again with that same list in getModificationCommand,
 * where they are attached to the QCmdTabProfilsDefine as external commands. Pasted text is parsed
 * into a property map, checked by an overridable validation hook, then reduced to the Args list.
 * Several rows can be edited together only when their profile types match.
 */
package Petri12.Tables;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Petri.Res.ResPetri;

import Petri12.Box.QBoxEditOneTabProfil;
import Petri12.Cmd.QCmdTabProfilsDefine;
import Petri12.Doc.QLogTabProfils;

import Util.Exception.DialogException;
import Util.Exception.GrifException;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class QModelTableTabProfilsArgs extends ModelTableLogDelegate
{
    /**
     * Index local to this delegate, not a column index of the enclosing table.
     */
    public static final int IDX_ARGS = 0;

    public QModelTableTabProfilsArgs(ModelTableLogAbstract baseTableModel)
    {
        super(baseTableModel);
    }

    @Override
    public int getColumnCount()
    {
        return 1;
    }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
            case IDX_ARGS:
                return ResPetri.getString("DLG_TABS_VALUES");
        }
        return "";
    }

    @Override
    public Class getColumnClass(int column)
    {
        switch(column)
        {
            case IDX_ARGS:
                return List.class;
        }
        return Object.class;
    }

    @Override
    public int getColPreferedSize(int col)
    {
        switch(col)
        {
            case IDX_ARGS:
                return 80;
        }
        // Unknown columns report -1.
        return -1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Logical log = getLogical(rowIndex);
        switch(columnIndex)
        {
            case IDX_ARGS:
                return log.getProperty("Args");
        }
        // Unknown columns read as an empty string.
        return "";
    }

    @Override
    public boolean isCellEditable(int r, int c)
    {
        // Every cell served by this delegate is editable.
        return true;
    }

    /**
     * Several rows can only be edited together when all their profiles have the same type.
     * @param col column where edit some data
     * @param selectedRows list of selected rows.
     * @return true if several rows can belong to a batch.
     */
    @Override
    public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows)
    {
        // The first row's type is the reference and any differing later type refuses the batch.
        // For example, types A, A, B return false, and an empty selection returns true. A leading
        // row whose type is null leaves the reference unset, so the next row's type becomes the
        // reference.
        QLogTabProfils.ProfilsType reftype = null;
        for(Integer r : selectedRows)
        {
            QLogTabProfils tab = (QLogTabProfils) getLogical(r);
            QLogTabProfils.ProfilsType type = (QLogTabProfils.ProfilsType)tab.getProperty("Type");
            if(reftype == null)
                reftype = type;
            else
                if (reftype != type)
                    return false;
        }

        return true;
    }

    @Override
    public int[] getBatchMofiableColumns()
    {
        return new int[]{IDX_ARGS};
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException
    {
        assert item instanceof List;
        final Document doc = _appl.getDocument();
        
        QLogTabProfils tab = (QLogTabProfils) log;
        List<FormatLogicals> args = (List) item;
        // The commands are looked up with the same list object that retrieveObjectFromDialogBox
        // stored them under.
        CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(item);
        QCmdTabProfilsDefine cmd = new QCmdTabProfilsDefine(doc, tab, args);
        cmd.setExternalsCommands(cmds);

        return cmd;
    }

    @Override
    public boolean isTooltipFocusable(int row, int column)
    {
        return  IDX_ARGS == column;
    }
    
    @Override
    public TableCellRenderer getColumnCellRenderer(int column)
    {
        // Every column of this delegate uses the profile tooltip renderer.
        return new TabProfilsSimulationValueToolTipRenderer();
    }
    
    @Override
    public TableCellEditor getColumnCellEditor(int i)
    {
        return new QLogTabCellEditorProfil(this);
    }
    
    /**
     * @param columnIndex
     * @return attribut for the column
     */
    @Override
    public String getProperty(int columnIndex)
    {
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
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException
    {
        if(modelColIdx == IDX_ARGS)
        {
            // The order is parse, then validate against the target row's profile, then convert.
            // Validation sees the whole parsed map before it is reduced to Args.
            Map<String, Object> src = parseString(value);
            QLogTabProfils tab = (QLogTabProfils) getLogical(modelRowIdx);
            validateProfils(tab, src);
            return convertStringToArgs(src);
        }
        return super.convertStringToModelObject(value, expectedClass, modelRowIdx, modelColIdx);
    }
    
    protected Object convertStringToArgs(Map<String, Object> src)
    {
        return src.get("Args");
    }
    
    /**
     * Captures the text between a '[' and the next ']'.
     */
    private static final Pattern ARGS_MATCHING = Pattern.compile("\\[([^\\]]*)\\]");
    
    protected Map<String, Object> parseArgs(Pattern pattern, String value)
    {
        List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
        // Only the first bracketed group is read, and text after its ']' is ignored. For example
        // "[1, 2, ]" gives the group "1, 2, ", which splits into "1", "2" and "" for three
        // FormatLogicals. "[]" or a value without brackets gives an empty list.
        Matcher matcher = ARGS_MATCHING.matcher(value); 
        
        if (matcher.find())
        {
            String elt = matcher.group(1);
            if (!elt.isEmpty())
            {
                // "-1" pour conserver les chaines vides en fin de liste
                String[] args = elt.split(", ", -1);
                for(int i = 0; i < args.length; i++)
                    fls.add(new FormatLogicals(args[i] == null ? "" : args[i]));
            }
        }
    
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Args", fls);
        return map;
    }
    
    /**
     * By default only the Args key is produced. A subclass can override this to add the keys that
     * its validateProfils and convertStringToArgs use.
     */
    protected Map<String, Object> parseString(String value)
    {
        return parseArgs(ARGS_MATCHING, value);
    }
    
    // aucune verification par defaut, redefinie par les sous-classes
    protected void validateProfils(QLogTabProfils tab, Map<String, Object> src) throws GrifException {}
    
    /**
     * Dialog-based editor for profile args. The dialog gets the list, the edited logical and this
     * delegate's data manager, with its header and steps panels hidden.
     */
    protected class QLogTabCellEditorProfil extends DialogLogTableCellEditor
    {

        public QLogTabCellEditorProfil(TableModelWithDataManager tablemodel)
        {
            super(tablemodel);
        }

        @Override
        protected void initialiseDialogBox(Object value, Logical logical)
        {
            List<FormatLogicals> args = (List) value;
            QBoxEditOneTabProfil box = (QBoxEditOneTabProfil)_dlg;
            box.headerPanelVisible(false);
            box.setStepsPanelVisible(false);
            box.setArgs(args);
            box.setLogical(logical);
            box.setDataManager(QModelTableTabProfilsArgs.this._dataManager);
        }

        @Override
        protected JDialog createBox(Window win)
        {
            return new QBoxEditOneTabForEditor(win);
        }
        
        @Override
        protected Object retrieveObjectFromDialogBox()
        {
            QBoxEditOneTabProfil box = (QBoxEditOneTabProfil)_dlg;
            List<FormatLogicals> args = box.getArgs();
            // The dialog's commands are stored against the returned list so that
            // getModificationCommand can attach them to the define command.
            TableCellEditorHelper.getInstance().storeCommands(args, box.getCmds());
            return args;
        }
        
        /**
         * Cancel ends the edit as cancelled, and a successful copyFromCtrl ends it as stopped. A
         * DialogException from super.copyFromCtrl leaves the edit open.
         */
        class QBoxEditOneTabForEditor extends QBoxEditOneTabProfil
        {

            public QBoxEditOneTabForEditor(Window parent)
            {
                super(parent);
            }
            @Override
            protected void onCancel()
            {
                super.onCancel();
                QLogTabCellEditorProfil.this.fireEditionCanceled();
            }

            @Override
            protected void copyFromCtrl() throws DialogException
            {
                super.copyFromCtrl();
                QLogTabCellEditorProfil.this.fireEditionStopped();
            }
        }
    }    
}
