/*
 * Table logical of data type 105 whose argument expressions (_args from the base) each have a
 * number in _argsInit and, during simulation, in _argsSimul. The current tool mode decides which
 * list the ArgsSimul property returns: "simul" gives _argsSimul, any other mode gives _argsInit.
 * Outside simulation, updateData re-evaluates the arguments touched by a changed logical and
 * writes the changed values into _argsInit through modifyValues, which brackets the writes with
 * manager events. State-statistic handling goes through EtatStatUtils: property setup, XML
 * attributes, and Moca ES lines, one per argument, when the tab is Observed.
 */
package Petri12.Doc;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.ToolsMode.ToolsMode;

import Moca.Computation.MocaEngineManager;

import Petri.Doc.PLogTab;

import Petri12.EtatStatUtils;
import Petri12.Res.ResPetri12;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessageEx;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.SAXParseException;

public class QLogTab extends PLogTab implements WithEtatStat {
    public static final String PROP_ARGS_SIMUL = "ArgsSimul";
    /**
     * Simulation values: ensureSimulSize keeps this list exactly setSimulSize long, while
     * setProperty(ArgsSimul) may replace it with a list of any length.
     */
    protected List<CvtNumber> _argsSimul = new ArrayList<CvtNumber>();
    /**
     * Logical simulation size checked by the index assertions; replacing the list through
     * setProperty does not update it.
     */
    private int _simulSize = 0;

    public final static String PROP_ARGS_INITVAL = "ArgsInit";
    protected List<CvtNumber> _argsInit = new ArrayList<CvtNumber>();
    public final static String SCRIPT_SIMULATED_VALUES   = "values";

    public QLogTab() {
        super();
        // New tabs start with AutoName enabled, before the state-statistic properties are added.
        setProperty("AutoName", new CvtBool(true));
        EtatStatUtils.initProps(this);
    }
    @Override
    public Logical clone() {
        QLogTab clone = new QLogTab();
        clone.copy(this);
        return clone;
    }
    @Override
    public void copy(Logical src) {
        super.copy(src);
        assert (src instanceof QLogTab);
        QLogTab Src = (QLogTab)src;
        // _argsInit is rebuilt one element at a time through copyProperty instead of sharing the
        // source list; _argsSimul and _simulSize are not touched here.
        _argsInit = new ArrayList<CvtNumber>();
        for (int i = 0; i < Src._argsInit.size(); i++) {
            Object arg = copyProperty(Src._argsInit.get(i),this);
            _argsInit.add((CvtNumber) arg);
        }
    }
    @Override
    public boolean isNotUseful() {
        // An Observed tab counts as useful even when the base would drop it.
        return super.isNotUseful() && !isBoolProperty("Observed");
    }
    @Override
    public String getExport() {
        return (String) getProperty("Name");
    }
    @Override
    public Object getKey() {
        return getProperty("Name");
    }

    @Override
    public int getDataType() {
        return 105;
    }

    @Override
    public String getBaseName() {
        return "Tab";
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        EtatStatUtils.writeAttributXML(this, out);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // For "PDoc" documents, reading stops after the base attributes and no state-statistic
        // attributes are read.
        if (helper.getDocType().equals("PDoc")) {
            return;
        }
        EtatStatUtils.readExternalXML(this, attMap, helper);
    }

    /**
     * Example: with 3 simulation values, setSimulSize(5) appends two CvtFloat 0.0 entries, and
     * setSimulSize(1) removes the last two.
     */
    public void setSimulSize(int size) {
        ensureSimulSize(size);
        _simulSize = size;
    }

    public void setSimulValue(int idx, double value) {
        // Only the logical size is asserted; the real bound is the list, which ensureSimulSize
        // keeps equal to _simulSize.
        assert (idx<_simulSize);
        _argsSimul.get(idx).setValue(value);
    }

    public double getSimulValue(int idx) {
        assert (idx<_simulSize);
        return _argsSimul.get(idx).Float();
    }

    public int getSimulSize() {
        return _simulSize;
    }

    private void ensureSimulSize(int size) {
        if (size>_argsSimul.size()) {
            int missing = size-_argsSimul.size();
            for (int i=0; i<missing; i++)
                _argsSimul.add(new CvtFloat(0.0));
        } else {
            while (_argsSimul.size()>size)
                _argsSimul.remove(_argsSimul.size()-1);
        }
    }

    @Override
    public Object setProperty(final String key, Object value) {
        // The simulation list is swapped wholesale and the old list is returned, and the assertion
        // requires simul mode. _simulSize keeps its old value.
        if (key.equals(PROP_ARGS_SIMUL)) {
            assert(_doc.getAppl().getCurrentMode().isMode(_doc, "simul"));
            List old = _argsSimul;
            _argsSimul = (List)value;
           return old;
        }
        if (key.equals(PROP_ARGS_INITVAL)) {
            List old = _argsInit;
            _argsInit = (List)value;
            return old;
        }
        // Arguments read from a file come without initial values: each gets the default of the domain.
        while (key.equals(PROP_ARGS) && value instanceof List && _argsInit.size() < ((List) value).size())
            _argsInit.add(CvtNumber.createDefaultNumber(getProperty("Domain") == null ? CvtDomain.FLOAT : (CvtDomain) getProperty("Domain")));
        // The padding runs before the base stores the new arguments, so _argsInit is at least as
        // long as the argument list afterwards; it is never trimmed here.
        return super.setProperty(key, value);
    }

    @Override
    public Object getProperty(final String key) {
        if (key.equals(PROP_ARGS_SIMUL)) {
            ToolsMode mode = _doc.getAppl().getCurrentMode();
            return getValueList(mode);
        } else if (key.equals(PROP_ARGS_INITVAL)) {
            return _argsInit;
        } else {
            return super.getProperty(key);
        }
    }

    private Object getValueList(ToolsMode mode) {
        if (mode.isMode(_doc,"simul")) {
            return _argsSimul;
        }
        return _argsInit;
    }

    public List<CvtNumber> getArgsSimul() {
        return _argsSimul;
    }

    @Override
    public boolean updateData(Logical logChg) {
        ToolsMode mode = _doc.getAppl().getCurrentMode();
        // Simulation mode leaves initial values alone, and false means nothing changed.
        if (mode.isMode(_doc,"simul")) return false;

        DataManager mng = _doc.getLogicalManager();
        EvaluateHelper evaluator = mng.getEvaluateHelper();
        boolean modified = false;
        boolean updateParents = true;

        // newVals starts from the current initial values and uses NaN where _argsInit is shorter;
        // for example, 3 args and 2 inits give [init0, init1, NaN].
        int minSize = Math.min(_args.size() , _argsInit.size());

        double[] newVals = new double[_args.size()];
        for (int i=0; i<minSize; i++)
            newVals[i] = _argsInit.get(i).Float();
        for (int i=minSize; i<newVals.length; i++)
            newVals[i] = Double.NaN;

        for (int i = 0; i < _args.size(); i++) {
            FormatLogicals fl = _args.get(i);
            // An argument is re-evaluated when the changed logical is this tab or one of the
            // logicals it references.
            if ((logChg == this) || (fl.getLogicals() != null && fl.getLogicals().contains(logChg))) {
                if (i >= _argsInit.size()) {
                    // An affected argument without an initial value aborts the whole update,
                    // dropping changes already computed for earlier indices.
                    return false;
                }
                CvtNumber oldSimul = _argsInit.get(i);
                if (fl.withDetach()) {
                    newVals[i] = Double.NaN;
                    modified = true;
                    // Detaching sets the value to NaN and marks a change, but suppresses the
                    // parent update below.
                    updateParents = false;
                } else {
                    double  value = Double.NaN;
                    try {
                        value = evaluator.evaluate(fl);
                    } catch (GrifException ignored) {
                        // An evaluation failure also aborts everything and returns false without
                        // writing.
                        return false;
                    }
                    newVals[i] = value;
                    // NaN never compares equal, so an evaluated NaN, or an old NaN, always counts
                    // as modified.
                    if (oldSimul.Float() != newVals[i]) {
                        modified = true;
                    }
                }
            }
        }
        if (modified) {
            modifyValues(newVals);
            if (updateParents)
                fireParentsUpdateData();
            return true;
        }
        return false;
    }

    /**
     * Wraps the writes in willBeModified and modified so the manager sees a single change event.
     * It reads _argsInit only for indices that exist in both _args and _argsInit.
     */
    private void modifyValues(double[] newVals) {
        DataManager mng = _doc.getLogicalManager();
        LogEvent evt = new LogEvent(this, true);
        mng.willBeModified(evt);
        for (int i = 0; i < Math.min(_args.size(), _argsInit.size()); i++) {
            CvtNumber oldSimul = _argsInit.get(i);
            // Only differing entries are written, and indices of newVals beyond _argsInit are
            // ignored.
            if (oldSimul.Float() != newVals[i]) {
                oldSimul.setValue(newVals[i]);
            }
        }
        mng.modified(evt);
    }
    @SuppressWarnings("rawtypes")
    public List<CvtNumber> createNewInitValueList(List<FormatLogicals> args, EvaluateHelper evaluator, GRIFMessages msgs) {
        List<CvtNumber> newInits = new ArrayList<CvtNumber>();
        CvtDomain dom = (CvtDomain)getProperty("Domain");
        for (int i=0; i<args.size(); i++) {
            FormatLogicals lf = args.get(i);
            double value = Double.NaN;
            try {
                value = evaluator.evaluate(lf);
            } catch (GrifException e) {
                msgs.addMessage(new GRIFMessageEx(Level.SEVERE, lf, null, e.getMessage()));
            }
            CvtNumber init = CvtNumber.createDefaultNumber(dom);
            init.setValue(value);
            newInits.add(init);
        }
        return newInits;
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean isCorrect = super.isCorrect(mess, opts);

        @SuppressWarnings("ResourceBundleKeyNotFound")
        String desc = ResPetri12.getString("DLG_EDIT_TAB");

        for (FormatLogicals arg : _args)
            isCorrect &= FormatLogicals.isCorrect(this, mess, opts, arg, desc, false, false);

        return isCorrect;
    }

    @Override
    public boolean withGRIFEtatStat() {
        return EtatStatUtils.withGRIFEtatStat(this);
    }

    @Override
    public void printESToMoca(Appendable out) throws IOException {
        // getDataType returns 105 in this class, so here only Observed decides; an override of
        // getDataType returning another value would suppress the output.
        boolean tab = (getDataType() == 105);
        boolean obs = getBoolProperty("Observed");
        if (tab && obs) {
            for (int i = 0; i < _args.size(); i++) {
                printESToMoca(out, i);
            }
            return;
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void printESToMoca(Appendable out, int index) throws IOException {
        // Indices are one-based: for Name "T" and index 0 this writes the quoted "T_1" assigned to
        // the quoted "T" followed by [1], then the state-statistic options.
        String name = (String)getProperty("Name") + "_" + String.valueOf(index + 1);
        String nameInMoca = MocaEngineManager.quote(name);
        out.append("  ES: ");
        out.append(nameInMoca);
        out.append(" = ");

        String define = MocaEngineManager.quote((String)getProperty("Name")) + "[" + String.valueOf(index + 1) + "]";
        out.append(define);
        EtatStatUtils.printESOptionsToMoca(this, out);
    }
    @Override
    public void printHistoFormatXML(Appendable out) throws IOException {
        EtatStatUtils.printHistoFormatXML(this, out);
    }
}
