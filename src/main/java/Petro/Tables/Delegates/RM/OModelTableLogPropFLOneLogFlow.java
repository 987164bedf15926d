/*
 * Preset of the single-logical column for flows. Cells are typed OLogFlow, lookups use data type
 * 89, and the no-value option is on. Parser mode 4 replaces the default 2.
 */
package Petro.Tables.Delegates.RM;

import Cvt.TableLog.ModelTableLogAbstract;

import Petro.Doc.OLogFlow;
import Petro.Tables.Delegates.OModelTableLogPropFLOneLog;

public class OModelTableLogPropFLOneLogFlow extends OModelTableLogPropFLOneLog {

    public OModelTableLogPropFLOneLogFlow(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey, OLogFlow.class, 89);
        setWithNoValue(true);
        setCompileParser(4);
    }

}
