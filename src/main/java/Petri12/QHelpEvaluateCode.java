/*
 * Answers MoK simulator callbacks that turn names and numbers in a formula into text the simulator
 * can read, looking them up in the DataManager set beforehand. Variables and tables are encoded as
 * a domain letter followed by a constant value, a value marker with a value, or nothing more.
 * Places resolve to an integer taken from simulation jets or the Init property, and mission time
 * comes from the document options in hours. Lookup failures throw GrifRuntimeException, while
 * messages passed to printMsgDebug or addError accumulate in a buffer that callers clear before
 * each evaluation and inspect after it.
 */
package Petri12;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;

import Petri.Doc.PLogPlace;
import Petri.Doc.PLogTab;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTabProfils;

import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;
import Util.Math.TimeUnit;

import com.total.moca.MoK12HlpEvaluateCode;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class QHelpEvaluateCode implements MoK12HlpEvaluateCode {

    /**
     * Set before each use; when null, findPlace returns -1 and getMissionTime 0, while variable
     * and table lookups throw.
     */
    protected DataManager _mng = null;
    private boolean _simulationValues = false;

    public void setSimulationValues(boolean simul) {
        _simulationValues = simul;
    }

    public void setManager(DataManager mng) {
        _mng = mng;
    }

    String _code = "";

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        _code = code;
    }

    /**
     * Example: an INT variable that is not a constant, encoded with evaluate false, gives just
     * "I"; with evaluate true it gives "I$" followed by a value.
     */
    public static String getCodeVariable(LogVar var, boolean evaluate,
                                         boolean simulationValues) throws GrifException {
        if (var == null)
            throw new GrifException("Error : null variable");
        StringBuffer result = new StringBuffer(32);
        // Any domain other than BOOL, INT or FLOAT raises GrifException naming the variable's
        // export.
        CvtDomain domain = (CvtDomain) var.getProperty("Domain");
        switch (domain) {
            case BOOL:
                result.append("B");
                break;
            case INT:
                result.append("I");
                break;
            case FLOAT:
                result.append("F");
                break;
            default:
                throw new GrifException("Error : "
                        + var.getExport() + " with invalid domain " + domain);
        }
        // Constants carry their value even when evaluate is false; a constant with a unit
        // contributes getValue, and one without a unit contributes its Init property cast to the
        // domain.
        if (var instanceof LogCst) {
            result.append("=");
            LogCst cst = (LogCst) var;
            CvtUnit unit = cst.getUnit();
            if (unit != NoUnit.NO_UNIT) {
                result.append(String.valueOf(cst.getValue()));
            } else {
                result.append(CvtNumber.castValue((CvtNumber) var.getProperty("Init"), domain).toString());
            }
        } else if (evaluate) {
            result.append("$");
            // Simulation mode parses the current value through the domain, otherwise the Init
            // property is cast, so a FLOAT variable yields "F$" followed by one of those texts.
            if (simulationValues)
                result.append(CvtNumber.parseValue(String.valueOf(var.getValue()), domain).toString());
            else
                result
                    .append(CvtNumber.castValue((CvtNumber) var.getProperty("Init"), domain).toString());
        }
        return result.toString();
    }


    public String findVariable(String name) {
        if (_mng == null) {
            throw new GrifRuntimeException("Error : No Manager set for QHelpEvaluateCode");
        }
        // Only a LogVar found under namespace 100 is accepted, always encoded with its value; a
        // checked GrifException from encoding is rethrown unchecked because this method declares
        // no checked exceptions.
        Logical var = _mng.findByNamespace(100, name);
        if (var instanceof LogVar) {
            try {
                return getCodeVariable((LogVar) var, true, _simulationValues);
            } catch (GrifException e) {
                throw new GrifRuntimeException(e.getMessage());
            }
        }
        throw new GrifRuntimeException("Error :" + name + " is not a variable");
    }

    /**
     * Mutable key shared by every id lookup of this instance; each lookup overwrites it before
     * searching.
     */
    protected CvtLong _finder = new CvtLong(0L);

    /**
     * Returns -1 when there is no manager or no logical with that id in idspace 3; otherwise the
     * simulation jets or the Init value, truncated to int.
     */
    public int findPlace(int number) {
        if (_mng == null)
            return -1;
        _finder.setValue(number);
        Logical log = _mng.findByIdspace(3, _finder);
        if (log == null)
            return -1;
        else if (_simulationValues)
            return (int) ((PLogPlace) log).getSimulJets();
        else
            return (int) ((CvtNumber) log.getProperty("Init")).Long();
    }

    /**
     * Args are joined with ", ", so arguments a and b give "a, b"; an unknown id gives null, and
     * an empty list gives an empty string.
     */
    public String findTab(int number) {
        if (_mng == null) {
            throw new GrifRuntimeException("Error : No Manager set for QHelpEvaluateCode");
        }
        _finder.setValue(number);
        PLogTab tab = (PLogTab) _mng.findByIdspace(105, _finder);
        if (tab == null) {
            return null;
        } else {
            // Compose la liste des arguments de la table, separes par des virgules
            List args = (List) tab.getProperty("Args");
            StringBuffer sb = new StringBuffer(args.size() * 32);
            Iterator i = args.iterator();
            while (i.hasNext()) {
                sb.append(i.next());
                if (i.hasNext())
                    sb.append(", ");
            }
            return sb.toString();
        }
    }

    /**
     * Layout is domain letter, argument count in brackets (empty brackets when zero), "={" for a
     * flow table or "${" otherwise, the values, then "}"; a non-flow FLOAT table of 2 arguments
     * without evaluation gives "F[2]${d,d}", d being the default FLOAT number text.
     */
    static public String getCodeTab(PLogTab tab, boolean evaluate,
                                    boolean simulationValues) {
        StringBuilder result = new StringBuilder(32);
        CvtDomain type = (CvtDomain) tab.getProperty("Domain");
        switch (type) {
            case BOOL:
                result.append("B");
                break;
            case INT:
                result.append("I");
                break;
            case FLOAT:
                result.append("F");
                break;
            default:
                throw new GrifRuntimeException("Error : "
                        + tab.getExport() + " with invalid domain " + type);
        }
        result.append("[");
        int argsCount = tab.getArgsCount();
        if (argsCount > 0)
            result.append(String.valueOf(argsCount));
        result.append("]");
        if (tab.isFlowTable()) {
            result.append("={");
        } else {
            result.append("${");
        }

        // Evaluation expects a QLogTab and takes its simulation or initial argument values; a
        // count other than argsCount is logged at SEVERE and thrown.
        if (evaluate) {
            assert (tab instanceof QLogTab);
            List args = null;
            if (simulationValues) {
                args = ((QLogTab) tab).getArgsSimul();
            } else {
                args = (List) tab.getProperty("ArgsInit");
            }
            if (args.size() != argsCount) {
                StringBuilder sb = new StringBuilder();
                sb.append(tab.getExport()).append(" in declared with ").append(argsCount);
                sb.append(" arguments, but has ").append(args).append("initial value ");
                if (simulationValues) {
                    sb.append("in Simuluation args list");
                } else {
                    sb.append("in args init list");
                }
                Loggeur.log(Level.SEVERE, sb.toString());
                throw new GrifRuntimeException("Error : " + sb.toString());
            }

            Iterator i = args.iterator();
            while (i.hasNext()) {
                result
                        .append(i.next());
                if (i.hasNext()) {
                    result.append(",");
                }
            }
        } else {
            // Without evaluation each declared slot gets the domain's default number, so the
            // layout still matches the declared count.
            String defVal = CvtNumber.createDefaultNumber(type).toString();
            int size = tab.getArgsCount();
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    result.append(",");
                }
                result.append(defVal);
            }
        }
        result.append("}");
        return result.toString();
    }

    /**
     * Tables from namespace 105 carry their values, while profile tables from 107 are encoded with
     * default values whatever the simulation flag.
     */
    public String findTab(String name) {
        if (_mng == null) {
            throw new GrifRuntimeException("Error");
        }
        PLogTab tab = (QLogTab) _mng.findByName(105, name);
        if (tab != null) {
            return getCodeTab(tab, true, _simulationValues);
        }
        tab = (QLogTabProfils) _mng.findByName(107, name);
        if (tab != null) {
            return getCodeTab(tab, false, false);
        }
        throw new GrifRuntimeException("Error :" + name + " is not a table");
    }

    public double getMissionTime() {
        if (_mng == null)
            return 0;
        OptionsTools opts = _mng.getDoc().getDocOptions();
        // The largest compute time listed in the Moca options, read with its configured unit, is
        // returned in hours.
        String times = opts.getProperty("Moca", "ComputeTimes").toString();
        TimeUnit unit = TimeUnit.valueOf(opts.getProperty("Moca",
                "ComputeTimesUnit").toString());
        return TimeUnit.getMaximumTimeInHour(times, unit, 0d);
    }

    /**
     * Error text collected across callbacks, one message per line, until clearErrors empties it;
     * any content makes QEvaluateHelper fail the evaluation.
     */
    private final StringBuffer _errors = new StringBuffer();

    public void clearErrors() {
        _errors.setLength(0);
    }

    public boolean hasErrors() {
        return (_errors.length() > 0);
    }

    public String getErrors() {
        return _errors.toString();
    }

    /**
     * Unlike addError, also logs the message at WARNING; both count toward hasErrors.
     */
    public void printMsgDebug(String msg) {
        Loggeur.log(Loggeur.WARNING, msg);
        _errors.append(msg);
        _errors.append('\n');
    }

    public void addError(String msg) {
        _errors.append(msg);
        _errors.append('\n');
    }
}
