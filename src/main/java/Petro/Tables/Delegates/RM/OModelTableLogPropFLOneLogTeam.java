/*
 * Preset of the single-logical column for team resource blocs. Cells are typed
 * OLogBlocRessourceTeam, lookups use data type 84, and the no-value option is turned on.
 */
package Petro.Tables.Delegates.RM;

import Cvt.TableLog.ModelTableLogAbstract;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Tables.Delegates.OModelTableLogPropFLOneLog;

public class OModelTableLogPropFLOneLogTeam extends OModelTableLogPropFLOneLog {

    public OModelTableLogPropFLOneLogTeam(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey, OLogBlocRessourceTeam.class, 84);
        setWithNoValue(true);
    }

}
