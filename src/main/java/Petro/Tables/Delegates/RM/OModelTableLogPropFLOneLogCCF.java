/*
 * Preset of the single-logical column for CCF resource blocs. Cells are typed
 * OLogBlocRessourceCCF, lookups use data type 82, and the no-value option is turned on.
 */
package Petro.Tables.Delegates.RM;

import Cvt.TableLog.ModelTableLogAbstract;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Tables.Delegates.OModelTableLogPropFLOneLog;

public class OModelTableLogPropFLOneLogCCF extends OModelTableLogPropFLOneLog {

    public OModelTableLogPropFLOneLogCCF(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey, OLogBlocRessourceCCF.class, 82);
        setWithNoValue(true);
    }

}
