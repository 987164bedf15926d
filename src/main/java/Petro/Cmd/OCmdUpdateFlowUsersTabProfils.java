package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTabProfils;

import Petro.Doc.OLogFlow;

import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This command updates all profiles tables of type flows, looping flows
 * or flow quantities so that their columns match the current list of flows.
 * The values of the flows already present in a table are kept.
 */
public class OCmdUpdateFlowUsersTabProfils extends Command {
    private final CmdArray _cmds;
    public OCmdUpdateFlowUsersTabProfils(final Document doc) {
        super(doc);
        _cmds = new CmdArray(doc);
    }
    @Override
    public void firstdo() {
        DataManager mng = _doc.getLogicalManager();
        for (Iterator itProfs = mng.iterator(107); itProfs.hasNext();) {
            // get the profiles table
            QLogTabProfils tabProf = (QLogTabProfils) itProfs.next();
            // get its properties and ensure that it concerns flows
            QLogTabProfils.ProfilsType type = (QLogTabProfils.ProfilsType) tabProf.getProperty("Type");
            // Only profiles tables typed by flows, looping flows or flow quantities are rebuilt,
            // and every other profiles table is left unchanged.
            if (type != QLogTabProfils.ProfilsType.FLOWS && type != QLogTabProfils.ProfilsType.FLOWS_LOOP && type != QLogTabProfils.ProfilsType.FLOWS_QTY) {
                continue; // it is not one of these tables
            }
            // it is one of these tables. Get the current table values and labels
            List<FormatLogicals> args = (List<FormatLogicals>) tabProf.getProperty("Args");
            List<FormatLogicals> colNames = (List<FormatLogicals>) tabProf.getProperty("colnames");
            // the list of old saved flows according to the column they are in
            Map<OLogFlow, Integer> oldModelFlowIndices = new HashMap<OLogFlow, Integer>();
            int colsCount = tabProf.getColumnCount();
            int valuesCount = args.size();
            int rest = valuesCount % colsCount;
            // A partial last row counts as a row, e.g. 7 values over 3 columns give 3 rows, while
            // the column helpers assume full rows.
            int rowsCount = rest == 0 ? valuesCount/colsCount : valuesCount/colsCount+1;
            // Column 0 is skipped because it holds times or the reference flow, not a flow column
            // to match.
            for (int i = 1; i < colsCount; i++) { // time column saved
                FormatLogicals fl = colNames.get(i);
                Logical flLog = fl.getFirstLogical();
                if (flLog != null && flLog instanceof OLogFlow) {
                    oldModelFlowIndices.put((OLogFlow) flLog, i);
                }
            }
            // save the same time column if there is one
            List<FormatLogicals> newArgs = new ArrayList<FormatLogicals>(); // new arguments
            List<FormatLogicals> newColumns = new ArrayList<FormatLogicals>(); // new column labels
            List<FormatLogicals> times = getColumn(args, rowsCount, 0); // old times column
            // fill list of new labels
            if (type == QLogTabProfils.ProfilsType.FLOWS_QTY) {
                OLogFlow refflow = (OLogFlow) colNames.get(0).getFirstLogical();
                // A reference flow that is missing, detached or no longer in the flow list is
                // replaced by the first flow, and its column restarts at zeros because the old
                // values belonged to another flow.
                if (refflow == null || refflow.getDoc() == null || mng.indice(89, refflow) == -1) {
                    refflow = (OLogFlow) mng.iterator(89).next();
                    // new column of zeros 
                    times = makeNewColumn("0.0", rowsCount);
                }
                newColumns.add(FormatLogicals.createUnAttachedFormatLogicals(refflow, tabProf));
            }
            else if (type == QLogTabProfils.ProfilsType.FLOWS) {
                newColumns.add(new FormatLogicals("")); // time label
            }
            else if (type == QLogTabProfils.ProfilsType.FLOWS_LOOP) {
                newColumns.add(new FormatLogicals("")); // time label
            }
            newArgs = addColumn(newArgs, times, 0);
            int k = 1;
            // Columns follow the current order of the flow list, so removed flows drop out and new
            // flows get zero columns.
            for (Iterator it = mng.iterator(89); it.hasNext();) {
                OLogFlow flow = (OLogFlow) it.next();
                Integer oldModelFlowIdx = oldModelFlowIndices.get(flow);
                List<FormatLogicals> values = null;
                if (oldModelFlowIdx == null) {
                    // new flow not present when column created: new column of zeros 
                    values = makeNewColumn("0.0", rowsCount);
                }
                else {
                    values = getColumn(args, rowsCount, oldModelFlowIdx);
                }
                newColumns.add(FormatLogicals.createUnAttachedFormatLogicals(flow, tabProf));
                newArgs = addColumn(newArgs, values, k++);
            }
            // values of last column if profil is looping
            if (type == QLogTabProfils.ProfilsType.FLOWS_LOOP) {
                // new label column
                newColumns.add(new FormatLogicals(""));
                // fill values with previously saved values
                newArgs = addColumn(newArgs, getColumn(args, rowsCount, colsCount-1), k++);
            }
            // command to apply them
            OCmdTabProfilsDefine cmdDefine = new OCmdTabProfilsDefine(_doc, tabProf, newArgs);
            CmdLogModifierCollectionFLOParamCompiler cmdCols = new CmdLogModifierCollectionFLOParamCompiler(_doc, tabProf, "colnames", newColumns);
            cmdCols.setParsingType(4);
            cmdCols.setType(1);
            CmdLogChgDataProperty cmdColsCount = new CmdLogChgDataProperty(_doc, tabProf, "colcount", new CvtLong(newColumns.size()));
            CmdArray cmds = new CmdArray(_doc);
            cmds.add(cmdDefine);
            cmds.add(cmdCols);
            cmds.add(cmdColsCount);
            // Each table's commands are run now and kept as a group, so undo and redo replay them
            // per table.
            cmds.firstdo();
            _cmds.add(cmds);
        }
    }
    @Override
    public void undo() {
        _cmds.undo();
    }
    @Override
    public void redo() {
        _cmds.redo();        
    }
    @Override
    public boolean isUndoable() {
        return true;
    }
    // add one column in Array of values for the table
    // @param args : current values
    // @param col : column of values to add
    // @param columnIdx : index of column to update
    private List<FormatLogicals> addColumn(final List<FormatLogicals> args, final List<FormatLogicals> col, final int columnIdx) {
        int valuesCount = args.size();
        int rowsCount   = col.size();
        // The values must form complete rows of the column length; with an empty column the whole
        // list is treated as a single row and nothing is emitted.
        assert(rowsCount == 0 || valuesCount % rowsCount == 0);
        int colsCount = rowsCount == 0 ? valuesCount : valuesCount/rowsCount;
        List<FormatLogicals> newArgs = new ArrayList<FormatLogicals>();
        for (int i = 0; i < rowsCount; i++) {
            for (int j = 0; j < columnIdx; j++) {
                newArgs.add(args.get(i * colsCount + j));
            }
            // The new value goes in at columnIdx in each row, shifting later columns right, e.g.
            // rows [a,b] with x at 1 give [a,x,b].
            newArgs.add(col.get(i)); // new column to insert at columnIdx
            for (int j = columnIdx; j < colsCount; j++) {
                newArgs.add(args.get(i * colsCount + j));
            }
        }
        return newArgs;
    }
    // remove one column from Array of values for the table
    // @param args : values of the table
    // @param rowsCount : rows count
    // @param columnIdx : index of column to remove
    private List<FormatLogicals> removeColumn(final List<FormatLogicals> args, final int rowsCount, final int columnIdx) {
        int valuesCount = args.size();
        assert(rowsCount == 0 || valuesCount % rowsCount == 0);
        int colsCount = rowsCount == 0 ? valuesCount : valuesCount/rowsCount;
        List<FormatLogicals> newArgs = new ArrayList<FormatLogicals>();
        for (int i = 0; i < rowsCount; i++) {
            for (int j = 0; j < columnIdx; j++) {
                newArgs.add(args.get(i * colsCount + j));
            }
            for (int j = columnIdx+1; j < colsCount; j++) {
                newArgs.add(args.get(i * colsCount + j));
            }
        }
        return newArgs;
    }
    // returns a column from a list of values of a table
    // @param args : values of the table
    // @param rowsCount : rows count
    // @param columnIdx : index of column to return
    private List<FormatLogicals> getColumn(final List<FormatLogicals> args, final int rowsCount, final int columnIdx) {
        int valuesCount = args.size();
        assert(rowsCount == 0 || valuesCount % rowsCount == 0);
        int colsCount = rowsCount == 0 ? valuesCount : valuesCount/rowsCount;
        List<FormatLogicals> newArgs = new ArrayList<FormatLogicals>();
        for (int i = 0; i < rowsCount; i++) {
            // Values are stored row by row, so column c of row i is at i*colsCount+c.
            newArgs.add(args.get(i * colsCount + columnIdx));
        }
        return newArgs;
    }
    // a new column for the table
    // @param defValue : string default value
    // @param rowsCount : rows count
    private List<FormatLogicals> makeNewColumn(final String defValue, final int rowsCount) {
        List<FormatLogicals> newArgs = new ArrayList<FormatLogicals>();
        for (int i = 0; i < rowsCount; i++) {
            newArgs.add(new FormatLogicals(defValue));
        }
        return newArgs;
    }
}
