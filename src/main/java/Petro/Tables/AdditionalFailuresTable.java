/*
 * A digit-formatting table for additional-failure rows that chooses completion lists, renderers
 * and editors by model column. Its three combo editors are created once, and init fills their
 * models and sets the command list. Edits in columns 1, 3, 5, 15, 16, 18 and 19 can carry
 * commands; setValueAt adds those commands to the list given to init before storing the value, so
 * init must run before such edits. Pasted text for Law-typed columns is parsed by MoK12Manager,
 * and all other text goes to the superclass.
 */
package Petro.Tables;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Moca.MoK12Manager;

import Petri12.QCodeEditor;
import Petri12.Tables.Moca12TableCellEditor;

import Petro.Doc.PetroManager;

import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.BooleanRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AdditionalFailuresTable extends CvtJXTableDigits
{	
	/*-------------------+
	| ATTRIBUTES         |
	+-------------------*/

    // Combo cell editors
    private final ComboBoxCellEditor _cboTeam,_cboSpare,_cboCCF;

    // Extra commands collected from cell edits
    private CmdArray _otherCmds;

	/*-------------------+
	| CONSTRUCTION       |
	+-------------------*/

    public AdditionalFailuresTable()
	{
        // The combos are not editable, so only listed values can be chosen; their models stay
        // unset until init.
        _cboTeam = new ComboBoxCellEditor(new CvtComboBoxStatic());
        _cboTeam.setEditable(false);
        _cboSpare = new ComboBoxCellEditor(new CvtComboBoxStatic());
        _cboSpare.setEditable(false);
        _cboCCF = new ComboBoxCellEditor(new CvtComboBoxStatic());
        _cboCCF.setEditable(false);

        // Lets pasted text reach convertFromString.
        this.activateClipboardPaste();
	}

	/**
	 * Same editors as the no-argument constructor, but bound to a model and a digit formatter.
	 */
	public AdditionalFailuresTable(
		AdditionalFailuresTableModel dm,
		DigitsFormater df)
	{
		super(dm, df);
        _cboTeam = new ComboBoxCellEditor(new CvtComboBoxStatic());
        _cboTeam.setEditable(false);
        _cboSpare = new ComboBoxCellEditor(new CvtComboBoxStatic());
        _cboSpare.setEditable(false);
        _cboCCF = new ComboBoxCellEditor(new CvtComboBoxStatic());
        _cboCCF.setEditable(false);

        this.activateClipboardPaste();
    }

    public void init(DataManager mng, Logical log, CmdArray otherCmds)
    {
        // Cancels any edit in progress before the combo models and command list are replaced.
        this.fireEditingCanceled();

        _otherCmds = otherCmds;

        // Each combo lists one logical type of the manager, with an empty string as the no-value
        // entry.
        _cboTeam.setModel(new DataComboBoxModel
            (mng, 84).setNoValue(""));

        _cboSpare.setModel(new DataComboBoxModel
            (mng, 83).setNoValue(""));

        _cboCCF.setModel(new DataComboBoxModel
            (mng, 82).setNoValue(""));

        // Completion
        this.setAllowCompletion(true);
    }

    public AdditionalFailuresTable clone()
	{
        // Built through the no-argument constructor; copy then carries over the superclass state
        // and the formatter.
        AdditionalFailuresTable clone = new AdditionalFailuresTable();
        clone.copy(this);
        return clone;
    }

	protected void
	copy(CvtJXTable src)
	{
		super.copy(src);
		// The source must be an AdditionalFailuresTable, or the cast fails.
		setDigitsFormater(((AdditionalFailuresTable) src).getFormater());
	}

	/*-------------------+
	| REDEFINED METHODS  |
	+-------------------*/

    // Autocompletion
    protected Collection getAutoCompletionList(int col)
    {
        AdditionalFailuresTableModel model =
            (AdditionalFailuresTableModel) getModel();
        // A table model without a manager yields no completions in any column.
        PetroManager mng = (PetroManager) model.getDataManager();
        if (mng == null) {
            return new ArrayList();
        }
        // Switches use model indexes so that moving columns in the view keeps each column's
        // behaviour; if model column 13 is dragged to view position 2, col 2 converts back to 13.
        int modelCol = this.convertColumnIndexToModel(col);

        switch( modelCol ) {
            case 4 :
            case 6 :
            case 14 :
                // Columns 4, 6 and 14 complete from the manager's constant list, and column 13
                // from its general list.
                return mng.getCstCompletionList();
            case 13:
                return mng.getCompletionList();
            default:
                return new ArrayList();
        }
    }

    // Renderers
    public TableCellRenderer getColumnCellRenderer(int col)
    {
        int modelCol = this.convertColumnIndexToModel(col);

        switch( modelCol ) {
            case 2 :
            case 11 :
            case 12 :
            case 17 :
            case 20 :
            case 21 :
                // These columns show boolean values.
                return new BooleanRenderer();
            case 13:
                return new CvtTableCellRenderer();
            case 14:
                return new CvtTableCellRenderer();
            default:
                return super.getColumnCellRenderer(col);
        }
    }

    // Editors
    public TableCellEditor getColumnCellEditor(int col)
    {
        AdditionalFailuresTableModel model =
            (AdditionalFailuresTableModel) getModel();
        int modelCol = this.convertColumnIndexToModel(col);

        switch( modelCol ) {
            case 1 :
            case 5 :
                // The editor takes the row's Logical from the table model instead of from the cell
                // value.
                Moca12TableCellEditor editor = new Moca12TableCellEditor() {
                    protected Logical getLogical(
                        JTable table,
                        Object value,
                        int row,
                        int column)
                    {
                        return model.getLogical(row);
                    }
                };
                // Type 5 is applied to both columns 1 and 5.
                editor.setType(5);
                return editor;
            case 3:
                return new QCodeEditor(1, true, model);
            case 7:
                // Columns 7 to 9 reuse the shared combo editors, so their choices follow the
                // models set in init.
                return _cboTeam;
            case 8:
                return _cboSpare;
            case 9:
                return _cboCCF;
            case 15:
                return new QCodeEditor(1, true, model);
            case 16:
                // Columns 16 and 18 use code editor type 7; columns 3, 15 and 19 use type 1.
                return new QCodeEditor(7, true, model);
            case 18:
                return new QCodeEditor(7, true, model);
            case 19:
                return new QCodeEditor(1, true, model);
            default:
                return super.getColumnCellEditor(col);
        }
    }

    // Collects the commands attached to edited values
    public void setValueAt(Object aValue, int row, int col)
	{
        // For code and Moca columns, the command attached to the edited value is appended when it
        // has an effect, then the case falls through so every column still stores the value.
        int modelCol = this.convertColumnIndexToModel(col);
        switch (modelCol) {
            case 1:
            case 3:
            case 5:
            case 15:
            case 16:
            case 18:
            case 19:
                // Obtain and insert the command into otherCmds
                CmdArray cmds = TableCellEditorHelper.getInstance().
                    getCommand(aValue);
                if( cmds != null && !cmds.noEffect() )
                    _otherCmds.addAll(cmds);
                // NO BREAK ON PURPOSE
            default:
                super.setValueAt(aValue, row, col);
        }
    }

    // Columns accepting values with a percent character
    protected boolean isAppendingPercentCharColumn(int modelColumnIndex)
    {
        // Only model columns 4 and 6 accept a trailing percent character.
        return
            modelColumnIndex == 4 ||
            modelColumnIndex == 6;
    }

    // Converts pasted text into cell values
    public Object convertFromString(String value, int tableRowIdx, int tableColIdx)
        throws GrifException
    {
		// Looks up the column's class to route Law columns to MoK12Manager's parser.
		Class<?> expectedClass = getColumnClass(tableColIdx);

        // Handling law values
        if(expectedClass == Law.class)
            return MoK12Manager.convertString(value);

        // All other things are passed to basal class
        return super.convertFromString(value, tableRowIdx, tableColIdx);
    }

}
