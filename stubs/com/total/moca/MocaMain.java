/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 * This is the engine run as a program (started by the script "moca" beside this file).
 */
package com.total.moca;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The engine as a program: {@code moca [-q] [--error] [--version] [--functions] [--quit] [script]}.
 * It runs the commands of the script (syntax at the top of MocaNetReader, section 4), then the
 * commands read on the standard input up to {@code exit;} (unless {@code --quit}).
 */
public final class MocaMain {
    static final String VERSION = "16.0.0.0";

    private final PrintStream _out;
    private final PrintStream _err;
    private boolean _stopOnError;
    private boolean _failed;
    private boolean _exit;

    private final Map<String, MocaNet> _nets = new HashMap<String, MocaNet>();
    private final Map<String, MocaBank> _banks = new HashMap<String, MocaBank>();
    private final Map<String, String> _formats = new HashMap<String, String>();
    private MocaBank _lastBank;

    private long _seed = 1;
    private Long _lastSeedState = null;
    private boolean _nextSeedIsLast;
    private double _delay;
    private int _precision = 17;
    private int _maxWhile = 1000;
    private long _maxHisto = 1000;
    private String _seqCompare = "ordered";
    private int _maxChrono = 101;
    private boolean _continueOnErrors;
    private int _verbose;

    private MocaMain(PrintStream out, PrintStream err) {
        _out = out;
        _err = err;
    }

    public static void main(String[] args) {
        System.exit(run(args, System.in, System.out, System.err));
    }

    static int run(String[] args, InputStream in, PrintStream out, PrintStream err) {
        boolean quiet = false;
        boolean quit = false;
        boolean version = false;
        boolean functions = false;
        MocaMain m = new MocaMain(out, err);
        List<String> scripts = new ArrayList<String>();
        for (String a : args) {
            switch (a) {
                case "-q":
                    quiet = true;
                    break;
                case "--error":
                    m._stopOnError = true;
                    break;
                case "--quit":
                    quit = true;
                    break;
                case "--version":
                    version = true;
                    break;
                case "--functions":
                    functions = true;
                    break;
                default:
                    if (a.startsWith("-")) {
                        err.println("warning : option " + a + " ignored");
                    } else {
                        scripts.add(a);
                    }
            }
        }
        if (version) {
            out.println(VERSION);
            out.flush();
            if (quit && scripts.isEmpty()) {
                // the project reads a version only from a non-zero exit code
                return 1;
            }
        }
        if (functions) {
            for (MocaCode.Func f : MocaCode.FUNCS.values()) {
                out.println(f.signature + "\t" + f.desc());
            }
            out.flush();
            if (quit && scripts.isEmpty()) {
                return 0;
            }
        }
        if (!quiet && !version) {
            out.println("Moca " + VERSION + " (engine replacement)");
        }
        for (String s : scripts) {
            try {
                String text = new String(Files.readAllBytes(new File(s).toPath()), StandardCharsets.ISO_8859_1);
                m.runScript(text);
            } catch (IOException e) {
                m.report(MocaMessages.plain("file", s, e.getMessage()));
            }
            if (m._exit || (m._failed && m._stopOnError)) {
                break;
            }
        }
        if (!quit && !m._exit && !(m._failed && m._stopOnError)) {
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append('\n');
                    if (line.contains(";")) {
                        m.runScript(sb.toString());
                        sb.setLength(0);
                        if (m._exit || (m._failed && m._stopOnError)) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                m.report(MocaMessages.plain("file", "stdin", e.getMessage()));
            }
        }
        out.flush();
        err.flush();
        return m._failed ? 1 : 0;
    }

    private void report(MocaException e) {
        _failed = true;
        _err.println(e.getMessage());
        _err.flush();
    }

    // =========================================================================================
    // Script: commands and parser blocks
    // =========================================================================================

    private void runScript(String text) {
        String[] lines = text.split("\n", -1);
        StringBuilder cmd = new StringBuilder();
        int cmdLine = 1;
        int i = 0;
        while (i < lines.length) {
            String l = lines[i];
            String tl = l.trim();
            if (tl.startsWith("##") && tl.replace(" ", "").toLowerCase(Locale.ROOT).startsWith("##parser")) {
                runCommands(cmd.toString(), cmdLine);
                cmd.setLength(0);
                if (stopped()) {
                    return;
                }
                int start = i + 1;
                String kind = tl.replace(" ", "").substring("##parser".length());
                StringBuilder net = new StringBuilder();
                i++;
                while (i < lines.length && !lines[i].trim().replace(" ", "").toLowerCase(Locale.ROOT).startsWith("##endparser")) {
                    net.append(lines[i]).append('\n');
                    i++;
                }
                i++;
                if (kind.toLowerCase(Locale.ROOT).startsWith("moca")) {
                    try {
                        MocaNet n = MocaNetReader.read(net.toString(), start + 1);
                        _nets.put(n.name, n);
                        trace("net " + n.name + " read: " + n.places.size() + " places, " + n.trans.size() + " transitions");
                    } catch (MocaException e) {
                        report(e);
                    }
                } else if (kind.toLowerCase(Locale.ROOT).startsWith("aralia")) {
                    try {
                        MocaNet n = MocaDag.read(tl, net.toString(), start);
                        _nets.put(n.name, n);
                        trace("dag " + n.name + " read: " + n.trans.size() + " leaves, " + n.stats.size() + " statistics");
                    } catch (MocaException e) {
                        report(e);
                    }
                } else {
                    report(MocaMessages.lineError(start, "parser", kind));
                }
                if (stopped()) {
                    return;
                }
                cmdLine = i + 1;
                continue;
            }
            if (cmd.length() == 0) {
                cmdLine = i + 1;
            }
            cmd.append(l).append('\n');
            i++;
        }
        runCommands(cmd.toString(), cmdLine);
    }

    private boolean stopped() {
        return _exit || (_failed && _stopOnError);
    }

    private void trace(String s) {
        if (_verbose > 0) {
            _err.println(s);
        }
    }

    /** Cuts a text into commands ended by ';' (outside strings and braces) and runs them. */
    private void runCommands(String text, int firstLine) {
        int depth = 0;
        boolean inStr = false;
        int line = firstLine;
        int startLine = firstLine;
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                line++;
            }
            if (cur.toString().trim().isEmpty() && !Character.isWhitespace(c)) {
                startLine = line;
            }
            if (inStr) {
                cur.append(c);
                if (c == '"') {
                    inStr = false;
                }
                continue;
            }
            if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*') {
                int end = text.indexOf("*/", i + 2);
                end = end < 0 ? text.length() : end + 2;
                for (int k = i; k < end; k++) {
                    if (text.charAt(k) == '\n') {
                        line++;
                    }
                }
                i = end - 1;
                cur.append(' ');
                continue;
            }
            if (c == '"') {
                inStr = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == ';' && depth <= 0) {
                String command = cur.toString().trim();
                cur.setLength(0);
                depth = 0;
                if (!command.isEmpty()) {
                    try {
                        execute(command, startLine);
                    } catch (MocaException e) {
                        String m = e.getMessage();
                        report(m.startsWith("line ") ? e : new MocaException("line " + startLine + " : " + m, e));
                    }
                    if (stopped()) {
                        return;
                    }
                }
                continue;
            }
            cur.append(c);
        }
        String rest = cur.toString().trim();
        if (!rest.isEmpty()) {
            try {
                execute(rest, startLine);
            } catch (MocaException e) {
                String m = e.getMessage();
                report(m.startsWith("line ") ? e : new MocaException("line " + startLine + " : " + m, e));
            }
        }
    }

    /** Words, strings (kept with their quotes) and braces of a command. */
    private static List<String> words(String s) {
        List<String> w = new ArrayList<String>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                int e = s.indexOf('"', i + 1);
                e = e < 0 ? s.length() : e;
                w.add(s.substring(i, Math.min(e + 1, s.length())));
                i = e + 1;
            } else if (c == '{' || c == '}') {
                w.add(String.valueOf(c));
                i++;
            } else if (c == '>') {
                if (i + 1 < s.length() && s.charAt(i + 1) == '>') {
                    w.add(">>");
                    i += 2;
                } else {
                    w.add(">");
                    i++;
                }
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "\"{}".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                w.add(s.substring(i, j));
                i = j;
            }
        }
        return w;
    }

    private static String unstring(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && ((s.startsWith("'") && s.endsWith("'")) || (s.startsWith("`") && s.endsWith("`")))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private void execute(String command, int line) throws MocaException {
        List<String> w = words(command);
        String verb = w.get(0);
        switch (verb) {
            case "set":
                set(command, w, line);
                break;
            case "simul":
                simul(w, line, false);
                break;
            case "seqgen":
                simul(w, line, true);
                break;
            case "display":
                display(w, line);
                break;
            case "save":
                save(w, line);
                break;
            case "load":
                load(w, line);
                break;
            case "trace":
                break;
            case "exit":
            case "quit":
                _exit = true;
                break;
            default:
                throw MocaMessages.lineError(line, "unknown_cmd", verb);
        }
    }

    private void set(String command, List<String> w, int line) throws MocaException {
        if (w.size() < 2) {
            throw MocaMessages.lineError(line, "unknown_cmd", command);
        }
        String key = w.get(1);
        if (key.equals("format")) {
            int open = command.indexOf('{');
            int close = command.lastIndexOf('}');
            String name = w.size() > 2 ? w.get(2) : "";
            _formats.put(name, (open >= 0 && close > open) ? command.substring(open + 1, close) : "");
            return;
        }
        String value = w.size() > 2 ? unstring(w.get(2)) : "";
        try {
            switch (key) {
                case "seed":
                    _seed = Long.parseLong(value);
                    _lastSeedState = null;
                    break;
                case "delay":
                    _delay = Double.parseDouble(value);
                    break;
                case "precision":
                    _precision = Integer.parseInt(value);
                    break;
                case "max-while-loop":
                    _maxWhile = Integer.parseInt(value);
                    break;
                case "max-histo":
                    _maxHisto = Long.parseLong(value);
                    break;
                case "max-chrono":
                    _maxChrono = Math.max(2, Math.min(100000, Integer.parseInt(value)));
                    break;
                case "verbose":
                    _verbose = Integer.parseInt(value);
                    break;
                case "language":
                    MocaMessages.setLocale(value.startsWith("fr") ? Locale.FRENCH : Locale.ENGLISH);
                    break;
                case "simul-continue-when-exceptions":
                    _continueOnErrors = value.equals("true") || value.equals("1");
                    break;
                case "seqgen-compare":
                    _seqCompare = value;
                    break;
                case "simul-next-seed-is-last-seed":
                    _nextSeedIsLast = value.equals("true") || value.equals("1");
                    break;
                default:
                    // tmp-path, adj-chrono, random...: nothing to do for this engine
                    trace("set " + key + " " + value);
            }
        } catch (NumberFormatException e) {
            throw MocaMessages.lineError(line, "bad_value", key + " " + value);
        }
    }

    private String[] netBank(String s, int line) throws MocaException {
        int k = s.indexOf("=>");
        String net = k < 0 ? s : s.substring(0, k);
        String bank = k < 0 ? "res" : s.substring(k + 2);
        return new String[] {unquote(net), unquote(bank)};
    }

    private MocaNet net(String name, int line) throws MocaException {
        MocaNet n = _nets.get(name);
        if (n == null) {
            throw MocaMessages.lineError(line, "no_net", name);
        }
        return n;
    }

    private MocaBank bank(String[] nb, int line) throws MocaException {
        MocaBank b = _banks.get(nb[0] + "=>" + nb[1]);
        if (b == null) {
            throw MocaMessages.lineError(line, "no_bank", nb[0] + "=>" + nb[1]);
        }
        return b;
    }

    private void simul(List<String> w, int line, boolean seqgen) throws MocaException {
        String[] nb = netBank(w.get(1), line);
        MocaNet net = net(nb[0], line);
        MocaMonteCarlo mc = new MocaMonteCarlo(net);
        int i = 2;
        if (seqgen) {
            mc.seqTarget = unquote(w.get(i++));
        }
        String outFile = null;
        boolean append = false;
        if (i < w.size() && w.get(i).equals("{")) {
            i++;
            while (i < w.size() && !w.get(i).equals("}")) {
                String k = w.get(i++);
                try {
                    if (k.equals("progress") && i < w.size()) {
                        mc.progress = unstring(w.get(i++));
                    } else if (k.equals("story") && i + 1 < w.size()) {
                        i++;
                        mc.stories = Long.parseLong(w.get(i++));
                    } else if (k.equals("tries") && i + 1 < w.size()) {
                        i++;
                        mc.tries = Long.parseLong(w.get(i++));
                    } else if (k.equals("max-loop") && i < w.size()) {
                        mc.maxLoop = Integer.parseInt(w.get(i++));
                    } else if (k.equals("{")) {
                        while (i < w.size() && !w.get(i).equals("}")) {
                            i++;
                        }
                        i++;
                    } else {
                        trace("simul: " + k + " ignored");
                    }
                } catch (NumberFormatException e) {
                    throw MocaMessages.lineError(line, "bad_value", k);
                }
            }
            i++;
        }
        if (i + 1 < w.size() && (w.get(i).equals(">") || w.get(i).equals(">>"))) {
            append = w.get(i).equals(">>");
            outFile = unstring(w.get(i + 1));
        }
        mc.seed = (_nextSeedIsLast && _lastSeedState != null) ? _lastSeedState : _seed;
        mc.maxWhile = _maxWhile;
        mc.timeLimitSeconds = _delay;
        mc.continueOnErrors = _continueOnErrors;
        mc.maxChrono = _maxChrono;
        mc.maxHisto = _maxHisto;
        mc.seqCompare = _seqCompare;
        mc.out = _out;
        mc.err = _err;
        MocaBank b = mc.run();
        if (!b.lots.isEmpty()) {
            _lastSeedState = (long) b.lots.get(b.lots.size() - 1)[2];
        }
        _banks.put(nb[0] + "=>" + nb[1], b);
        _lastBank = b;
        if (outFile != null) {
            String s = (seqgen ? "seqgen " : "simul ") + nb[0] + "=>" + nb[1] + " : " + b.nHist + " histories, "
                + b.timeTotal + " s\n";
            write(outFile, append, s, line);
        }
    }

    private void display(List<String> w, int line) throws MocaException {
        int i = 1;
        String text;
        if (w.get(i).equals("result")) {
            String[] nb = netBank(w.get(i + 1), line);
            MocaBank b = bank(nb, line);
            i += 2;
            StringBuilder format = new StringBuilder();
            if (i < w.size() && w.get(i).equals("{")) {
                while (i < w.size() && !w.get(i).equals("}")) {
                    format.append(w.get(i++)).append(' ');
                }
                i++;
            } else if (i < w.size()) {
                format.append(w.get(i++));
            }
            text = result(b, format.toString().trim());
        } else if (w.get(i).equals("timer")) {
            String name = w.get(i + 1);
            String attrs = (i + 2 < w.size() && w.get(i + 2).startsWith("\"")) ? unstring(w.get(i + 2)) : null;
            i += attrs == null ? 2 : 3;
            if (_lastBank == null) {
                throw MocaMessages.lineError(line, "no_bank", name);
            }
            MocaResultWriter rw = new MocaResultWriter(_lastBank, _precision);
            rw.writeTimer(name, attrs);
            text = rw.text();
        } else {
            text = unstring(w.get(i++)) + "\n";
        }
        if (i + 1 < w.size() && (w.get(i).equals(">") || w.get(i).equals(">>"))) {
            write(unstring(w.get(i + 1)), w.get(i).equals(">>"), text, line);
        } else {
            _out.print(text);
            _out.flush();
        }
    }

    private String result(MocaBank b, String format) throws MocaException {
        MocaResultWriter rw = new MocaResultWriter(b, _precision);
        if (format.startsWith("{")) {
            String f = format.replace("{", " ").replace("}", " ");
            boolean seq = f.contains("SeqGen");
            if (seq) {
                rw.writeSeqGen(f.contains("XML"), f.contains("Verbose"));
                return rw.text();
            }
            rw.writeMain();
            return rw.text();
        }
        switch (format) {
            case "options":
                rw.writeOptions();
                break;
            case "Moca12En1":
                rw.writeReport(false);
                break;
            case "Moca12Fr1":
                rw.writeReport(true);
                break;
            case "Grif.HstState.XML":
                rw.writeStateHistograms(_formats.get(format));
                break;
            default:
                rw.writeMain();
        }
        return rw.text();
    }

    private void write(String file, boolean append, String text, int line) throws MocaException {
        try (Writer wr = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.ISO_8859_1)) {
            wr.write(text);
        } catch (IOException e) {
            throw MocaMessages.lineError(line, "file", file, e.getMessage());
        }
    }

    private void save(List<String> w, int line) throws MocaException {
        String[] nb = netBank(w.get(2), line);
        MocaBank b = bank(nb, line);
        String file = unstring(w.get(3));
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(file))) {
            o.writeObject(b);
        } catch (IOException e) {
            throw MocaMessages.lineError(line, "file", file, e.getMessage());
        }
    }

    private void load(List<String> w, int line) throws MocaException {
        String[] nb = netBank(w.get(2), line);
        String file = unstring(w.get(3));
        MocaBank loaded;
        try (ObjectInputStream o = new ObjectInputStream(new FileInputStream(file))) {
            loaded = (MocaBank) o.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw MocaMessages.lineError(line, "file", file, e.getMessage());
        }
        String key = nb[0] + "=>" + nb[1];
        MocaBank b = _banks.get(key);
        if (b == null) {
            if (!loaded.netName.equals(nb[0])) {
                throw MocaMessages.lineError(line, "bad_bank", file, nb[0]);
            }
            _banks.put(key, loaded);
            _lastBank = loaded;
        } else {
            if (!b.sameLayout(loaded)) {
                throw MocaMessages.lineError(line, "bad_bank", file, nb[0]);
            }
            b.merge(loaded);
            _lastBank = b;
        }
    }
}
