/*
 * Table model for time profiles that builds column identifiers from the flow logicals. Time-value
 * types keep the parent's header. Flow types get a leading label column, one column per flow in
 * iteration order, and a next-phase column for loops. getColumnName then renders each flow
 * identifier as its name with units.
 */
package Petro.Box;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Petri12.Box.QTabProfilsTableModel;
import Petri12.Doc.QLogTabProfils;
import Petri12.Res.ResPetri12;

import Petro.Doc.OLogFlow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Table Model for Time Profiles with flow columns.
 */
@SuppressWarnings({"unchecked"})
public class OTabProfilsTableModel extends QTabProfilsTableModel {

    // Any profile type that no case covers yields an empty column list.
    protected List<Object> getColumns(QLogTabProfils log, QLogTabProfils.ProfilsType type) {
        // Time value profiles use the default header
        if (type == QLogTabProfils.ProfilsType.TIME_VALUE || type == QLogTabProfils.ProfilsType.TIME_VALUE_LOOP) {
            return super.getColumns(log, type);
        }

        // Flow columns come from every logical of category 89 in the manager, in iterator order.
        List<Object> flows = new ArrayList<Object>();
        Iterator it = _mng.iterator(89);
        while (it.hasNext()) {
            OLogFlow flow = (OLogFlow)it.next();
            flows.add(flow);
        }

        List<Object> columns = new ArrayList<Object>();
        switch (type) {
        case FLOWS:
            columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_TIMES"));
            columns.addAll(flows);
            break;

        case FLOWS_LOOP:
            columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_DURATION"));
            columns.addAll(flows);
            columns.add(ResPetri12.getString("DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT"));
            break;

        // The quantity column is the first logical of the first colnames entry, or the first flow
        // if that is missing. For example, with flows [A, B] and no colnames the columns are [A,
        // A, B]; with no flows at all the list stays empty.
        case FLOWS_QTY:
            // First logical correspond to the col1 flow 
            List<FormatLogicals> fls = (List<FormatLogicals>)log.getProperty("colnames");
            if (fls == null  || fls.isEmpty() ||  fls.get(0).getFirstLogical() == null) { // fall back
                if (!flows.isEmpty()) {
                    columns.add(flows.get(0));
                    columns.addAll(flows);
                }
            } else {
                columns.add(fls.get(0).getFirstLogical());
                columns.addAll(flows);
            }
            break;
        }
        return columns;
    }

    /** Returns the flow name with its units for flow columns;
     * the first column shows the flow volume unit as a quantity column.
     */
    public String getColumnName(int column) {
        // Column 0 shows the flow's volume unit and is wrapped in the quantity-column message;
        // other flow columns show formatUnits, giving "Name (units)". Identifiers that are not
        // flows use the parent's naming.
        Object o = getColumnIdentifier(column);
        if (o instanceof OLogFlow) {
            OLogFlow flow = (OLogFlow)o;
            StringBuffer colName = new StringBuffer();
            colName.append(flow.getProperty("Name").toString());
            colName.append(" (");
            if (column == 0) {
                String volUnit = (String)flow.getProperty("VolUnit");
                colName.append(volUnit);
            } else {
                colName.append(flow.formatUnits());
            }
            colName.append(")");
            if (column == 0)
                return ResCvt.msgFormat("DLG_PROFILS_QTY_COL", colName.toString());
            else
                return colName.toString();
        }
       return super.getColumnName(column);
    }
}
