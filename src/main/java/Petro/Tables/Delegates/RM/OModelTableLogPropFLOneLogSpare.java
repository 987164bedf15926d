/*
 * Preset of the single-logical column for spare resource blocs. Cells are typed
 * OLogBlocRessourceSpare, lookups use data type 83, and the no-value option is turned on.
 */
package Petro.Tables.Delegates.RM;

import Cvt.TableLog.ModelTableLogAbstract;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Tables.Delegates.OModelTableLogPropFLOneLog;

public class OModelTableLogPropFLOneLogSpare extends OModelTableLogPropFLOneLog {

    public OModelTableLogPropFLOneLogSpare(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey, OLogBlocRessourceSpare.class, 83);
        setWithNoValue(true);
    }

}
