/*
 * Measures elapsed wall-clock time, split into named steps and optional nested sub-counters. Calls
 * to start, startStep and stop drive the timing, with each stop adding the running segment to the
 * total and writing that segment's length into the last step. Readers such as getDuration, getStep
 * and displaySteps first stop a counter left running. writeXML and readXML save and restore the
 * name and total, while the display methods print seconds to any Appendable or to standard output.
 */
package Util.Time;

import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Xml.XMLAttributHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.SAXParseException;

public class DurationCounter {

    /**
     * Nom.
     */
    private String _name;
    /**
     * Le temps de depart.
     */
    private long _start = 0L;
    /**
     * Le temps de fin.
     */
    private long _stop = 0L;
    /**
     * La durée.
     */
    private long _duration = 0L;
    /**
     * La liste des étapes.
     */
    private final List<CounterStep> _steps = new ArrayList<>();
    /**
     * Liste de sous-compteurs.
     */
    private final List<DurationCounter> _subCounters = new ArrayList<>();

    public DurationCounter() {
        super();
    }

    public DurationCounter(String name) {
        super();
        _name = name;
    }

    /**
     * Constructeur par copie.
     *
     * @param src
     */
    public DurationCounter(DurationCounter src) {
        // Runs after the field initialisers, so the step and sub-counter lists already exist and
        // copy only has to fill them.
        copy(src);
    }

    /**
     * Copie profonde des étapes et sous-compteurs de {@code src}.
     *
     * @param src
     */
    public void copy(final DurationCounter src) {
        // The guard matters because copying onto itself would clear the lists and then iterate
        // over the empty lists, losing every step.
        if (this != src) {
            _name = src._name;
            _start = src._start;
            _stop = src._stop;
            _duration = src._duration;

            _steps.clear();
            for (CounterStep s : src._steps) {
                _steps.add(new CounterStep(s));
            }

            _subCounters.clear();
            for (DurationCounter s : src._subCounters) {
                _subCounters.add(new DurationCounter(s));
            }
        }
    }

    /**
     * Reinitialisation.
     */
    public void reset() {
        _start = 0L;
        _stop = 0L;
        _duration = 0L;
        _steps.clear();
        _subCounters.clear();
    }

    /**
     * Démarrage du timer.
     */
    public DurationCounter start() {
        // A zero _start means "not running", which stop, ensureStop and startStep all test.
        _start = System.currentTimeMillis();
        return this;
    }

    /**
     * Arret du timer.
     */
    public DurationCounter stop() {
        // A stop with no matching start changes no totals, but still resets both timestamps.
        if (_start > 0L) {
            _stop = System.currentTimeMillis();
            final long lastDurationStep = _stop - _start;
            if (!_steps.isEmpty()) {
                // This replaces the last step's duration rather than adding to it, while _duration
                // accumulates across every segment.
                _steps.get(_steps.size() - 1).setDuration(lastDurationStep);
            }
            _duration += lastDurationStep;
            for (DurationCounter dd : _subCounters) {
                dd.stop();
            }
        }
        // Both timestamps return to zero after each stop, so _stop is zero again here; only an
        // old-format readXML leaves it non-zero.
        _start = 0L;
        _stop = 0L;
        return this;
    }

    /**
     * Fonction d'arrêt.
     */
    private void ensureStop() {
        // A running counter has _start set and _stop zero, so only that case calls stop. A counter
        // restored from the old XML format has both set and is left untouched.
        if (_start == 0L && _stop == 0L) {
            return;
        } else {
            if (_stop == 0L) {
                Loggeur.log(Level.WARNING, "duration counter stop has not been called");
                stop();
            }
        }
    }

    /**
     * retourne le temps ecoule.
     *
     * @return le temps ecoule.
     */
    public long getDuration() {
        ensureStop();
        return _duration;
    }

    @Deprecated
    public long getDurationAndContinue() {
        final long ret = getDuration();
        // getDuration has already stopped the counter, so the segment so far is in the total
        // before timing restarts.
        start();
        return ret;
    }

    public void addStep(CounterStep step) {
        _steps.add(step);
    }

    public List<CounterStep> getSteps() {
        return _steps;
    }

    public CounterStep getStep(String stepName) {
        for (int i = 0; i < _steps.size(); i++) {
            CounterStep step = _steps.get(i);
            if (step.getStepName().equals(stepName)) {
                // Only the last step can still be running, so the counter is stopped just before
                // returning it to make its duration final.
                if (i == _steps.size() - 1) {
                    ensureStop();
                }
                return step;
            }
        }
        return null;
    }

    public long getStepDuration(String stepName) {
        CounterStep step = getStep(stepName);
        return step == null ? -1 : step.getDuration();
    }

    public DurationCounter displayDuration(Appendable wr) throws IOException {
        // Milliseconds are printed as seconds, so 1500 ms gives "1.5 s".
        wr.append(String.valueOf(getDuration() / 1000.0));
        wr.append(" s\n");
        return this;
    }

    public DurationCounter displayDuration() {
        try {
            // The writer is flushed but not closed, since closing it would also close System.out.
            OutputStreamWriter out = new OutputStreamWriter(System.out);
            displayDuration(out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public DurationCounter displaySteps(Appendable wr, boolean withCumul) throws IOException {
        long cumul = 0L;
        for (int i = 0; i < _steps.size(); i++) {
            final CounterStep step = _steps.get(i);
            if (i == _steps.size() - 1) {
                ensureStop();
            }

            final long stepDuration = step.getDuration();
            // With steps of 1200 ms and 800 ms, the lines read "1.2 s -> 1.2 s" and "0.8 s -> 2.0
            // s".
            cumul += stepDuration;
            wr.append(step.getStepName());
            wr.append(" : ");
            wr.append(String.valueOf(stepDuration / 1000.0));
            if (withCumul) {
                wr.append(" s -> ");
                wr.append(String.valueOf(cumul / 1000.0));
            }
            wr.append(" s\n");
        }
        wr.append("\n");
        for (int i = 0; i < _subCounters.size(); i++) {
            DurationCounter counter = _subCounters.get(i);
            wr.append("---");
            // A sub-counter without a name is labelled by its 1-based position, and its own steps
            // are always shown with the running total.
            wr.append(counter._name == null ? String.valueOf(i + 1) : counter._name);
            wr.append("---\n");
            counter.displaySteps(wr, true);
        }
        return this;
    }

    public DurationCounter displaySteps() {
        try {
            OutputStreamWriter out = new OutputStreamWriter(System.out);
            displaySteps(out, true);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Arrête l'étape en cours et démarre une nouvelle étape.
     *
     * @param step nom de l'étape, généré si null.
     */
    public DurationCounter startStep(String step) {
        if (step == null) {
            step = "Step" + _steps.size();
        }
        // Stopping first closes the previous step with the time since its start. For example,
        // startStep("A") at 0 ms and startStep("B") at 500 ms give A 500 ms.
        if (_start > 0L) {
            stop();
        }
        _steps.add(new CounterStep(step, 0L));
        start();
        return this;
    }

    /**
     * Write
     */
    public void writeXML(IndentWriter wr) throws IOException {
        wr.write("<duration-counter name=\"");
        wr.write(String.valueOf(_name));
        wr.write("\" duration=\"");
        // The total is written as stored, without ensureStop, so a segment still running is not
        // counted.
        wr.write(String.valueOf(_duration));
        wr.write("\">\n");
        wr.addIndent(1);
        for (int i = 0; i < _steps.size(); i++) {
            _steps.get(i).writeXML(wr);
            wr.write("\n");
        }
        for (int i = 0; i < _subCounters.size(); i++) {
            _subCounters.get(i).writeXML(wr);
            wr.write("\n");
        }
        wr.addIndent(-1);
        wr.write("</duration-counter>");
    }

    /**
     * Lit les attributs du compteur. L'ancien format (celui avec les attributs
     * start et stop) peut encore être lu grâce à cette méthode.
     *
     * @param attMAp
     * @param help
     * @throws SAXParseException
     */
    public void readXML(final Map attMAp, XMLAttributHelper help) throws SAXParseException {
        if (attMAp.get("start") != null) { // Ancien format
            _start = help.getLongAttribut(attMAp, "start");
            _stop = help.getLongAttribut(attMAp, "stop");
            // In the old format the start and stop times are kept, and the total is their
            // difference.
            _duration = _stop - _start;
            _name = "";
        } else { // Nouveau format
            _stop = 0L;
            _start = 0L;
            //TODO ajouter lecture récursive des sous-compteurs et de leurs steps
            _name = help.getAttribut(attMAp, "name");
            _duration = help.getLongAttribut(attMAp, "duration");
        }
    }

    public long getStop() {
        // Reads zero except after an old-format readXML, because stop always clears this field.
        return _stop;
    }

    public void addStepFromXML(CounterStep step) {
        _steps.add(step);
    }

    public List<DurationCounter> getSubCounters() {
        return _subCounters;

    }

    public void addSubCounter(DurationCounter subCounter) {
        _subCounters.add(subCounter);

    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        try {
            if (_steps != null) {
                // Printing a counter stops it only when it has at least one step, since ensureStop
                // is reached through the last step.
                displaySteps(sb, true);
            } else {
                displayDuration(sb);
            }
        } catch (IOException e) {
        }
        return sb.toString();
    }

    public String getName() {
        return _name;
    }
}
