/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 *
 * THE SYNTAX this engine reads and writes, as the project writes and reads it (the net text written by
 * QNetComputeHelper / QLogTrans.printToMoca, the law texts, the scripts, the XML results, the
 * members of MocaSimulator and MoKSimulator). "* /" stands for the end of a comment.
 *
 * # Moca syntax: between the project and the engine
 *
 * Everything below is what the project WRITES (net text, scripts, laws, code) or READS (XML results,
 * interactive simulator values). Names in `code` are exact.
 *
 * ---------------------------------------------------------------------------------------------------
 * ## 0. The program and how it is launched
 *
 * * Path: `MocaEngineManager.getMocaPath(appl)` = system property `moca.path` if set, else the application
 *   engine path of "MocaRPC" (option `Compute/MocaRPC`).
 * * Launcher: `stubs/com/total/moca/moca` (bash script, executable) runs `java com.total.moca.MocaMain "$@"`
 *   with the classes of `target/classes` (or `$MOCA_CLASSPATH`); if they are missing it compiles
 *   `stubs/com/total/moca/*.java` into `${TMPDIR:-/tmp}/moca-stub-classes` first. Point `Compute/MocaRPC` (or
 *   `-Dmoca.path=`) at that file.
 * * Monte Carlo run (Moca12ComputeUtility.launchMocaProcess): `<exe> -q --error <scriptFile>`; stdin gets
 *   `trace off;\nexit;\n`; stdout goes to a file (StdOut); stderr to StdErr. Exit code 0 = success; on the
 *   first error the message goes to stderr and the exit code is 1.
 *   Progress lines on stdout start with `[-]` followed by the number of histories done (`%C`).
 * * Version probe: `<exe> --version --quit`. The project reads: exit code 0 means "< 14.07"; otherwise stdout
 *   (without line breaks) is the version and stderr must be empty. The engine prints its version (`16.0.0.0`)
 *   on stdout and exits with code 1 (the project reads a version only from a non-zero exit code).
 * * Function list (Moca12FuncRetriever): `<exe> --functions --quit` prints one function a line,
 *   `name(arg1, arg2, ...)<TAB>description`, exit code 0. (If it fails, the project falls back on the
 *   built-in list of section 1.4.)
 * * Interactive simulator and code checker run IN PROCESS through `com.total.moca.MocaSimulator` and
 *   `com.total.moca.MoKSimulator` (sections 5 and 6).
 *
 * ---------------------------------------------------------------------------------------------------
 * ## 1. The code language (guards, assignments, definitions, law parameters, table values)
 *
 * ### 1.1 Lexical
 * * Comments `/* ... * /` (may span lines). Blanks and newlines are separators.
 * * Numbers: `12`, `1.5`, `.5`, `2E9`, `1.7976931348623157E308`, `1.0E-4`. Booleans `true`, `false`.
 * * Identifiers: `[A-Za-z_][A-Za-z0-9_]*`, or quoted: `'any text'` or `` `any text` `` (no quote inside).
 *   A quoted name and the same name unquoted are the same name.
 * * Place marking: `#<int>` is the current marking of the place whose ID is <int> (read only).
 * * Tables: `T[i]` (i is an expression, indices start at **1**), `T.size()` (number of cells).
 *
 * ### 1.2 Expressions (target 1 = value, target 2 = condition), lowest to highest priority
 * ```
 * expr    := or
 * or      := and ( '|' and )*
 * and     := not ( '&' not )*
 * not     := '!' not | cmp
 * cmp     := sum [ ( '==' | '!=' | '<' | '<=' | '>' | '>=' ) sum ]
 * sum     := prod ( ( '+' | '-' ) prod )*
 * prod    := unary ( ( '*' | '/' ) unary )*
 * unary   := ( '-' | '+' ) unary | primary
 * primary := number | 'true' | 'false' | '#' int | name | name '[' expr ']' | name '.size()'
 *          | name '(' [ expr ( ',' expr )* ] ')' | '(' expr ')'
 * ```
 * Values are doubles; booleans are 1/0; a condition is true when its value is non-zero.
 * `int` variables store the value truncated toward zero; `bool` variables store 1 or 0.
 *
 * ### 1.3 Statements
 * * Target 4, parallel assignments: `a = e1, T[2] = e2, b = e3` (the checker also accepts `;` between
 *   them; `QLogTrans.printToMoca` writes them with `,`, the only separator of `AFFECT:` in the net text).
 *   Every right-hand side is evaluated first, then all are written.
 * * Target 7, sequential code: statements run in order, each ended by `;` (the last `;` may be missing):
 *   `name = expr;`  `T[i] = expr;`  `bool|int|float name [= expr];` (local variable)
 *   `float name[n];` (local table of n cells, 0)  `if (c) { ... } [else if (c) { ... }]* [else { ... }]`
 *   `while (c) { ... }` (stopped with an error after `max-while-loop` turns, option `set max-while-loop`).
 *   An assignment to a name not declared locally writes the net's variable or table.
 * * Targets 3, 5, 6 exist in the project's target numbering but are not used.
 *
 * ### 1.4 Built-in functions (the engine may offer more; it lists them with `--functions`)
 * `ite(c, a, b)`, `min(a, b, ...)`, `max(a, b, ...)`, `abs(x)`, `pow(x, y)`, `exp(x)`, `log(x)` (natural),
 * `sqrt(x)`, `floor(x)`, `ceil(x)`, `int(x)` (truncation), `float(x)`, `bool(x)` (0 or 1),
 * `time()` (current simulated time, hours), `story()` (number of the current history, from 1),
 * `random()` (uniform in [0,1)), `unif(a, b)`, `norm(mean, sd)`, `nlog(mean, errorFactor)` (random draws).
 * `time`, `story`, `random`, `unif`, `norm`, `nlog` make an expression non-constant.
 * The random functions (`random`, `unif`, `norm`, `nlog`) inside a DEFINITION (`name = expr;`, `T[] = {...};`)
 * draw once per history for each place they are written (a random constant of the history), not at each read;
 * elsewhere (guards, assignments, law parameters) they draw at each evaluation. In `MoKSimulator.evaluateCode`
 * they give the mean of the law (unif: (a+b)/2, norm: mean, nlog: mean, random: 0.5), and `time()` gives
 * `getMissionTime()`.
 *
 * ---------------------------------------------------------------------------------------------------
 * ## 2. Laws (delay laws "Delay12", firing laws "Fire12")
 *
 * Written by the law managers of the project (`Law.writeForEngine`): `export(p1; p2; ...)` - the export name,
 * then the parameters in law order between parentheses, separated by `;` (a parameter is an expression of
 * section 1.2, or a table written `t1,v1,t2,v2,...`). A law with no parameter is written `export()`.
 * Parameter values are in hours (times) and per hour (rates).
 *
 * ### 2.1 Delay laws (time from enabling to firing)
 * | id | export | parameters (param id: meaning) | draw |
 * |---|---|---|---|
 * | 0 | `drc` | 0: d | d (0 = instantaneous transition) |
 * | 1 | `unif` | 1: a, 2: b | uniform in [a, b] |
 * | 2 | `tri` | 1: a, 3: mode, 2: b | triangular |
 * | 3 | `wbl` | 4: eta (scale), 5: beta (shape), 6: gamma (location) | gamma + eta*(-ln U)^(1/beta) |
 * | 4 | `nlog` | 7: mean, 9: error factor EF | log-normal with that mean; sigma = ln(EF)/1.645 |
 * | 5 | `exp` | 8: lambda | exponential, rate lambda (lambda 0 = never fires) |
 * | 6 | `norm` | 10: mean, 11: sd | normal, redrawn until >= 0 |
 * | 7 | `inf` | (none) | never fires on its own (fired by the user in interactive simulation only) |
 * | 20 | `emp` | 22: table `t1,F1,t2,F2,...` | inverse of the piecewise-linear CDF F (F increasing in [0,1]); u<=F1 gives t1, u>Fn gives +infinity |
 * | 21 | `hzr` | 23: table `t1,h1,t2,h2,...` | hazard rate h_i on [t_i, t_i+1), the last one after t_n; inverse of the cumulated hazard |
 * | 22 | `hzra` | 48: coeff c, 49: order n (1 to 5), 50: up-to date D, 51: table `t1,h1,...` | hazard rate c*max(0, P_n(t)) from 0 up to D (D < 0: no limit), none after D (+infinity); P_n = least-squares polynomial of degree n through the table points (degree at most points - 1; n <= 0 read as 3); inverse of the cumulated hazard (numerical) |
 *
 * Law 22 `hzra`: parameter 49 is the ORDER n (1 to 5, default 3) of a least-squares polynomial, as the project's
 * `MoKHazardRateAdvancedParamsPanel` and its CDF tool (`Moca.Util.CDFCalc`) use it: h(t) = P_n(t), the
 * polynomial of degree n fitted by least squares to the table points (t_i, h_i)
 * (`org.apache.commons.math3.fitting.PolynomialCurveFitter`, coefficients from degree 0 up); the hazard rate is
 * c*max(0, P_n(t)) from 0 up to D (50; D < 0 = no limit), none after D (+infinity). The draw inverts the
 * cumulated hazard H(t) = integral of the rate (numerically). The CDF tool shows F(t) = 1 - exp(-H(t)).
 * The engine fits the polynomial itself (JDK only, Householder QR on the Vandermonde matrix, times scaled by
 * the largest table time; same least-squares polynomial as the project's fitter), of degree min(n, points - 1),
 * n <= 0 read as 3 (the law panel's default), and inverts H(t) numerically (Simpson + bisection); past the
 * largest root with a negative leading coefficient the rate is null for good and the delay is +infinity.
 *
 * The delay is measured from the time the transition becomes enabled. With `MEMORY` (section 3.4) an
 * interrupted delay resumes with what was left; without it a new delay is drawn at each enabling.
 *
 * ### 2.2 Firing laws (what happens to tokens when the transition fires)
 * | id | export | parameters | effect |
 * |---|---|---|---|
 * | 0 | `std` | (none) | consumes the input tokens, produces the output tokens (default) |
 * | 1 | `prob` | 0: p | consumes the inputs; with probability p (draw u < p) produces the outputs, else produces nothing. The assignments run in both cases |
 * | 40 | `sol` | (none) | consumes the inputs; chooses ONE output arc, arc k with probability w_k / sum(w), w = output arc weights (evaluated); that place gets 1 token |
 *
 * Interactive choice (the project's QSimulator): before firing a law-1 or law-40 transition the project calls
 * `setOptions("NextRandom=<u>")` then `setOptions("FiringRule=<trIdx>")`; the next firing of transition
 * trIdx uses u as its draw (law 1: outputs if u < p; law 40: the arc whose cumulated probability interval
 * [C_k-1, C_k) holds u, arcs in the order of the OUT list). Without them the engine draws u itself.
 *
 * ---------------------------------------------------------------------------------------------------
 * ## 3. The net text (written by QNetComputeHelper.generateMocaData and the Q/PLog* classes)
 *
 * ### 3.1 Overall shape (one net; `;` ends every item)
 * ```
 * net NAME {
 *   OPT: title "text" ;
 *   OPT: add_censured_hst true ;              (optional)
 *   OPT: duration 8760.0 ;                    (mission time, hours)
 *   OPT: times <times> ;                      (observation times, section 3.6)
 *   OPT: seed_histogram true ;                (optional)
 *   OPT: without_default_statistics true ;    (optional: no place/transition statistics)
 *   OPT: dynamic_treatment <k> ;              (MocaDynAlgo code, section 3.5)
 *   OPT: convergence_step <n> ;
 *   OPT: max_instantaneous_histogram true;    (optional)
 *   OPT: nbr_instantaneous_chronogram true;   (optional)
 *   <declarations>  <definitions>  <tables>  <transitions>  <places>  <markings>  <statistics>
 *   TS: 1, 3 ;                                (optional: default statistics types)
 * };
 * ```
 * Lines may be preceded by `/* comments * /`.
 *
 * ### 3.2 Data
 * * Constants (PLogCst.printDeclToMoca): `const bool name = true;` `const int name = 3;`
 *   `const float name = 2.5E-4;` (value fixed for the whole run).
 * * Variables: `bool name;` `int name;` `float name;`
 * * Tables: `float T[3];` (`bool`/`int` too; `T[]` = size from the initialisation).
 * * Initial value: `AI: name = <expr>;` (evaluated once at the start of each history).
 * * Definition: `name = <expr>;` (a defined variable: re-evaluated whenever it is read).
 * * Tables: `T[] = {e1, e2, e3};` (each cell re-evaluated when read, like a definition),
 *   `AI: T[] = {e1, e2};` (initial values), `AI: T[3]=0;` (every cell of a 3-cell table set to the
 *   value), `AI: T[1]=e1, T[2]=e2, ...;` (cell by cell).
 *
 * ### 3.3 Places and markings
 * * `PL: <id> 'name', <id> 'name', <id> 'name';` (names of places, up to 3 a line)
 * * `AI: #<id> = <int>, #<id> = <int>, ...;` (initial markings, up to 12 a line)
 *
 * ### 3.4 Transitions (written by `QLogTrans.printToMoca`, one per transition, in page order)
 * ```
 *   TR: <id> 'name' {
 *     IN: #<placeId> * (<weight expr>), #<placeId> * (<weight expr>) ;      (omitted when no input)
 *     OUT: #<placeId> * (<weight expr>), ... ;                              (omitted when no output)
 *     DELAY: <delay law> ;
 *     FIRE: <firing law> ;                                                  (omitted for std())
 *     GUARD: <condition> ;                                                  (omitted when empty)
 *     AFFECT: <parallel assignments> ;                                      (omitted when empty)
 *     SEQ: { <sequential code> } ;                                          (instead of AFFECT when Seq)
 *     PRIO: <expr> ;                       (omitted when empty; higher fires first among simultaneous)
 *     EQUI ;                               (equiprobable: simultaneous conflicts drawn at random)
 *     MEMORY ;                             (keeps the elapsed delay when disabled)
 *     AMNESIA: <condition> ;               (with MEMORY: when true at disabling, the memory is dropped)
 *     LIMIT ;                              (fires at most once per history)
 *     DYNAMIC ;                            (delay law re-evaluated when its parameters change)
 *     HISTO ;                              (histogram of firing dates)
 *     ATT: 'attName' = <value>, ... ;      (attribute values, e.g. SEQGEN)
 *   };
 * ```
 * * Transition engine index = its rank in the net text, from **0**. Transition numbering for results is
 *   the rank from **1** (`<tr id='1'...>` is the first TR written).
 * * A transition is enabled when every IN place holds at least its weight and the guard is true.
 *   An arc weight that evaluates to 0 is ignored. When it fires, in this order: consume inputs, run the
 *   assignments (AFFECT / SEQ), produce outputs (firing law), then the defined variables follow.
 * * Instantaneous transitions (delay 0) fire before time moves on; among several enabled at the same date:
 *   highest PRIO first, then the first in text order, or a random draw among the EQUI ones.
 *
 * ### 3.5 `OPT: dynamic_treatment k`
 * k = 0: delays are drawn once at enabling; k = 1: the delay of a DYNAMIC transition is redrawn when the
 * parameters of its law change, keeping the elapsed fraction; k = 2: as 1 for every transition.
 *
 * ### 3.6 Times: `<times>` and histogram borders
 * `MocaOptions.getConvertedComputeString` writes, in hours: a list `t1 t2 t3` or a range
 * `from a to b step s`; a time of a list may end with `-` (value just before that date: the state left
 * by the firings AT the date is not yet counted) or `+` (just after: counted), without suffix = `+`; `getConvertedDefinedStep` writes histogram borders `at b1,b2,...` with a trailing
 * `left` when the left border is included.
 *
 * ### 3.7 Observed statistics (ES) and their types (TS)
 * `ES: 'name' = <expr> [HST] [CHRO] [CVG] [<times>] [TS: 1, 5];`
 * (tables: one ES per cell, named `T_1`, `T_2`, ...). The statistics types, per observed expression x(t):
 * | TS | meaning (value at each observation time t, averaged over the histories) |
 * |---|---|
 * | 1 | value x(t) |
 * | 2 | mean value over [0, t] (integral of x / t); x(0) at t = 0 |
 * | 3 | integral of x over [0, t] |
 * | 4 | minimum of x over [0, t] |
 * | 5 | maximum of x over [0, t] |
 * | 6 | number of changes of x (value changes) in [0, t] |
 * | 7 | time x has been non-zero in [0, t] |
 * | 8 | number of times x became non-zero in [0, t] |
 * | 9 | date x first became non-zero (t if never) |
 * `HST`: histograms of the per-history values at the LAST observation time of the ES (`time` attribute of
 * `<histogram>`/`<histogram-data>`); at most `max-histo` histories are kept (default **1000**, `-1` = all:
 * the project's `MocaCAPointInterval` divides histogram counts by min(N, 1000) unless `set max-histo -1;` was
 * sent, option Histo.Unlimited). `CHRO`: chronogram, sampled on a regular grid of `max-chrono` dates
 * (default 101) over [0, duration]: `<point time value sd/>` (mean over histories). `CVG`: convergence (mean
 * and sd of each type after every `convergence_step` histories).
 *
 * ---------------------------------------------------------------------------------------------------
 * ## 4. The script file (Moca12CmdGenerator and MocaEngineManager) and the XML results
 *
 * ### 4.1 Commands (each ended by `;`)
 * ```
 * set seed <long>;  set delay <int>;  set precision <int>;  set max-while-loop <n>;
 * set tmp-path "<dir>";  set verbose <n>;  set language english|french ;  set max-histo -1;
 * set simul-continue-when-exceptions true;  set seqgen-compare ordered|unordered|minimal;  set max-chrono <n>; set adj-chrono <x>;
 * set simul-next-seed-is-last-seed true;  set random historic;
 * set format <Name> { <format body> };
 * ## parser Moca              (the net of section 3 follows, up to)
 * ## endparser
 * ##parser Aralia ...         (a Bool DAG, section 7, up to)
 * ##endparser
 * simul NET=>BANK { progress "[-]%C" story until N [tries until M {merge-histo}] [max-loop L] } [> "file"];
 * seqgen NET=>BANK <targetName> { ...same block... };
 * display result NET=>BANK <format> >> "file";     (> "file" writes over the file)
 * display "<text>" >> "file";  display timer <timer> "<attr text>" >> "file";
 * save result NET=>BANK "file.bin";
 * load result NET=>BANK "file.bin";
 * trace off;  exit;
 * ```
 * * `simul`: `tries until M`: M lots of N histories each (`<lot name='Lot1'>` ... `Lot<M>`), results over all
 *   lots; `Tries-Done` = number of lots done. `max-loop L`: more than L firings at the same date is a loop error
 *   (default 1000).
 * * Loop errors (too many firings at the same date, `max-loop`): the engine writes on stderr one line
 *   `error : loop at time <t> : '<tr name>' '<tr name>' ...` listing the firings of the loop in order (the
 *   last `max-loop` firings at most), followed by a line
 *   `line N : story S : error : loop of firings at one date (max-loop L)`; `Moca.MocaLoopFinder` reads these
 *   lines and finds the repeated cycle. In interactive simulation, the same loop is a `MocaException` whose
 *   message has this same form (`error : loop at time <t> : 'A' 'B' ...`).
 * * `set delay s` (s > 0): the run stops after s seconds (Histo-Done tells how many were done).
 * * `set max-histo`: number of histories kept for histograms (default 1000, `-1` = all; section 3.7).
 * * `set seqgen-compare ordered|unordered|minimal`: how sequences are compared (unordered: the same
 *   transitions in any order; minimal: the same SET of transitions).
 * * `load result NET=>BANK "file.bin";` merges a bank saved with `save result` into BANK (histories add up):
 *   the multi-PC merge can be a script of `load result` lines then `display result` lines.
 * * `display timer <name> "<attr text>" >> "file";` writes `<timer name='<name>' <attr text> total='s'
 *   user='s' data-load-time='s' precompil-time='s' simul-time='s'/>` for the last run.
 * * Parsers: `## parser Moca` (section 3) and `##parser Aralia` (Bool DAGs, section 7) are read and simulated;
 *   another parser name stops the program with `line N : error : parser <name> not supported by this engine`.
 *
 * Formats named by the project: `Grif.XML` (the main XML result, option `Moca/FormatMoca`),
 * `Grif.HstState.XML` (histograms declared in its `set format` body, lines
 * `HstSt <ts> Display|FixStep <n>|EqProba <n>|DefineBorne <borders> '<name>' XML`: `Display` gives
 * `<histogram-data>` (the per-history values), the other kinds give
 * `<histogram typehst='fixstep|eqproba|defineborne'>`),
 * `Moca12En1` / `Moca12Fr1` (text report), `options` (the `<option>` elements), `{ SeqGen [XML] [Verbose] }`.
 *
 * ### 4.2 The XML result file (read by MocaXMLReader and QMocaXMLReader)
 * The project writes the header `<?xml ...?>\n<moca version='..' grif-version='..' date='..'>` and the
 * footer `</moca>` itself (display commands); each `display result` appends elements:
 * ```
 * <lots type='std'><lot name='Lot1' hst-nb='N' seed-first='..' seed-current='..' time='..'/></lots>
 * <timer total='s' user='s' data-load-time='s' precompil-time='s' simul-time='s'/>
 * <option name='Histo-Done' value='N'/>  <option name='Tries-Done' value='M'/>
 * <seeds><hst num='1' value='<seed of history 1>'/> ...</seeds>
 * <places>
 *   <pl id='<placeId>' name='..' time-mean='..' time-SD='..' mark-mean='..' mark-SD='..'
 *       end-mark-mean='..' end-mark-SD='..'/>          (time-*: sojourn time with >= 1 token, hours)
 * </places>
 * <transitions>
 *   <tr id='<rank from 1>' name='..' frequence='<mean number of firings per history>'/>
 * </transitions>
 * <states type='<ts 1..9>'>
 *   <state name='<name as in ES>'> <point time='t' value='mean' sd='sd'/> ... </state>
 * </states>
 * <chronogram name='<name>'> <point time='t' value='mean' sd='sd'/> ... </chronogram>
 * <convergence name='<name>' type='<ts>'> <point story='n' value='mean' sd='sd'/> ... </convergence>
 * <histogram typehst='fixstep|eqproba|defineborne' type='<ts>' name='<name>' size='<classes>'
 *            minimum='..' maximum='..' time='t'>
 *   <interval number='<count>' ratio='<count/N>' beg='..' include-beg='true|false' end='..'
 *             include-end='true|false'/> ...
 * </histogram>
 * <histogram-data type='<ts>' name='<name>' time='t'><data history='n' value='v'/> ...</histogram-data>
 * <seqgen number='<number of sequences>'>
 *   <seq order='1' count='<histories>' ratio='<count/N>' transitions='<rank> <rank> ...'>  (ranks from 1)
 *     <simul n='<history>' seed='<seed>' date='<time reached>'/> ...
 *   </seq>
 * </seqgen>
 * <histogram_max_instantaneous_loop><hst num='1' value='..'/>...</histogram_max_instantaneous_loop>
 * <chronogram_nbr_instantaneous_loop><point time='..' value='..'/>...</chronogram_nbr_instantaneous_loop>
 * ```
 * Transitions' `HISTO`: inside `<transitions>`, one
 * `<histogram-data type='0' name='<tr name>' tr='<rank from 1>'><data history='<n>' value='<firing date>'/>...</histogram-data>`
 * per transition, with one `<data>` per firing kept (history = number of the history; at most `max-histo`
 * histories), as QMocaXMLReader reads them (not `<histogram>`).
 *
 * ---------------------------------------------------------------------------------------------------
 * ## 5. `com.total.moca.MocaSimulator` (interactive simulation, in process)
 *
 * Members called by the project: `goInitialState()`, `getIdxTab(String quotedName)` (0-based, -1 if
 * unknown), `getTabSize(int)`, `getTabValue(int idx, int cellFrom1)`, `setOptions(String)`,
 * `getTrFiringTime(int trIdx)` (Double.MAX_VALUE when not scheduled), `withSheduler()`, `withGoBack()`,
 * `nextInstantaneousTr()` (engine index of the next enabled zero-delay transition, -1 if none).
 *
 * Members the project's `PSimulator` / `MoK10Simulator` also call (written by the engine; `getNbrTr()` is
 * not written, nothing calls it):
 * ```
 * public MocaSimulator(String netFilePath) throws MocaException   // file = one net of section 3
 * public boolean isTrValid(int trIdx)            // enabled now (inputs and guard)
 * public int getNbrTrInSheduler()                // enabled transitions with a finite firing date
 * public int getTrInSheduler(int rank)           // engine index, sorted by date, then PRIO, then text order
 * public int fireNextTr() throws MocaException   // fires the next scheduled one; clock moves to its date;
 *                                                // returns its index, -1 if none
 * public void fireTr(int trIdx) throws MocaException // fires an enabled transition now (user choice)
 * public boolean goBack() throws MocaException   // undoes the last firing (false if at the start)
 * public double getCurrentTime()
 * public int getMarking(int placeId)             // current marking, -1 if unknown place
 * public int getIdxVar(String quotedName)        // -1 if unknown (constants too)
 * public double getVarValue(int varIdx)
 * public int getNbrFired()                       // number of firings since the initial state
 * ```
 * `setOptions` keys: `NextRandom=<u>`, `FiringRule=<trIdx>` (section 2.2), `Seed=<long>` (seed used by
 * the next `goInitialState()`). Errors: `MocaException(String)` with messages `line N : ...` for the net
 * text. A firing error of a given transition: message `tr <trIdx> : <tr name> : error : ...` (the project
 * wraps it). A loop of firings at one date: the message `error : loop at time <t> : 'A' 'B' ...` (section 4.1).
 *
 * ## 6. `com.total.moca.MoKSimulator` and helpers (code check and evaluation, in process)
 * Members called by the project: `verifyCode(MoK12HlpVerifyCode)` with targets 1,2,4,7 (section 1),
 * `evaluateCode(MoK12HlpEvaluateCode)`, `setLangage(Locale)`, `freeLibrary()`; messages
 * `line N (char M) : ...`. Name resolution through the callbacks: `findVariable(name)` returns
 * `B|I|F` + `=value` (constant) or `$value` (variable), `findTab(name)` returns e.g. `F[n]${v1,v2}`
 * (`={` for constant tables), `findPlace(id)` returns the marking (-1 unknown), `getMissionTime()`.
 *
 * ---------------------------------------------------------------------------------------------------
 * ## 7. Boolean models: the block `##parser Aralia` (for the `moca`/`configAndMoca` jobs of the Bool modules)
 *
 * Written by `Moca12CmdGenerator.generateMocaHeaderForDAG` + the Bool DAG writers + `generateMocaFooter`
 * (`CaseAnalysisWithDagsBoolMoca.mergeDagParts`), read and simulated by the engine (`MocaDag` reader,
 * `MocaDagKernel` histories; the laws a simulation cannot sample are refused with an error line):
 * ```
 * ##parser Aralia -title "<title>" -name <NET> [-all] -duration <D> -types '<ts list>' -times '<times>'
 * <DAG text: the language the boolean engine reads>
 * ##endparser
 * simul <NET>=>BANK { ... };  display result <NET>=>BANK Grif.XML >> "file"; ...   (section 4, unchanged)
 * ```
 * * Header: `-name` the net name used by `simul`/`display`/`save`/`load`; `-duration` the length of a history
 *   (hours); `-times` the observation times (syntax of section 3.6, `-`/`+` suffixes too); `-types` the statistics
 *   types (TS of section 3.7, e.g. `'1, 5'`); `-title` the title. The quotes of the values ("..." or '...') are removed.
 * * DAG statements (each ended by `;`, comments `/* ... * /` and `// ...`): `X := <formula>;` (a gate),
 *   `law X <law>;` (a leaf), `parameter p = <expr>;`, `attribute X att [= value];`,
 *   `ccf C { members A, B  model BETAMod(<beta>)  law <law> };`, `set ...;` (ignored).
 *   Names: letters, digits, `_`, `.`, `-` (a `-` inside a name), or any text between `'...'` or `` `...` ``.
 * * Formulas: `|` (or `||`) or, `&` (or `&&`) and, `-` `~` `!` not, `@(k, [f1, f2, ...])` at least k true,
 *   `@([k, l], [...])` and `@(k, l, [...])` between k and l true, `(c ? a : b)` and `ite(c, a, b)`, `0` `1`
 *   `true` `false`, parentheses. A name with no law and no formula never fails. A loop of definitions is an error.
 * * Expressions of the law parameters: numbers, `+ - * / ^ **`, `exp ln log log10 sqrt abs floor ceil sin cos tan
 *   pow min max if`, `pi`, `Infinity`, `mission-time` (= -duration), parameters; random deviates
 *   `uniform(a, b)`, `normal(m, sd)`, `lognormal(median, EF)`, `histogram(v1, w1, ...)` (also `lognormal m, EF`)
 *   are drawn once per history (the uncertainty of a parameter).
 * * Laws simulated (parameters in hours and per hour, as `ArlLawManager` writes them; `factor(f, <law>)`
 *   multiplies the failure rates: lambda (and lambda*), the Weibull scale by f^(-1/beta); on a probability law it
 *   gives min(1, f q)):
 * | law (ArlLawManager id) | parameters | history |
 * |---|---|---|
 * | `exponential` (1) | lambda | fails at Exp(lambda), not repaired |
 * | `GLM` (2) | gamma lambda mu | failed for the whole history with probability gamma, else fails at rate lambda, repaired at rate mu: Q(t) = gamma + (1-gamma) lambda/(lambda+mu) (1 - exp(-(lambda+mu) t)) |
 * | `GLM-asymptotic` (7) | gamma lambda mu | as GLM, the repairable part starting in its steady state (failed with probability lambda/(lambda+mu)) |
 * | `Weibull` (3) | alpha beta t0 | fails at t0 + alpha (-ln U)^(1/beta) (t0: a delay before which it cannot fail), not repaired |
 * | `constant` (23), bare expression | q [w = 0] | failed for the whole history with probability q (on demand) |
 * | `NRD` (9) | gamma | as constant gamma |
 * | `omega-NP` (30) | N P gamma | failed for the whole history with probability P(at least N of P demands fail) |
 * | `periodic-test` (4, 6, 20, 24) | lambda lambda* mu tau theta gamma pi x sigma omega1 omega2 (also the short forms of 3, 4, 6 parameters) | states OK / failed hidden / under repair: failures at lambda (lambda* during a test), tests at theta + k tau lasting pi; at a test start a hidden failure is found with probability sigma, a working item fails because of the test with probability gamma; during a test a working item is available with probability x; at a test end a working item is left failed with probability omega1; repairs at rate mu (instantaneous if infinite) leave it failed with probability omega2. Failed = not OK, or in a test and not available |
 * | `periodic-test-times` (29) | lambda lambda* mu gamma pi x t1 ... tn sigma omega1 omega2 | as periodic-test, tests at t1 ... tn |
 * | `markov-MooN`, `-repairers`, `-reconfig`, `-ccf`, `-reconfig-ccf` (50-54) | M N lambda mu [repairers] [rho] [beta] | the Markov graph of the boolean engine simulated state by state; failed in a reconfiguration state or in the system failure |
 * * Refused with an error line `line N : error : law <name> not simulated by this engine : <why>` (the run
 *   stops, exit code 1): `dormant` (28, its probability is a time average, not a state), `empirical` (25) and
 *   `empirical-file` (26) (a table of probabilities gives no history), `constant q w` with w <> 0 (23),
 *   `factor(f, markov-...)`. The project's `BoolComputeHelper.isMocaCompatible` refuses 23 (w <> 0), 25, 26, 28
 *   and 29 before the engine is run. An unknown law, an unknown parameter, a parameter out of its range
 *   (`line N : error : law of X (exponential) : lambda >= 0 expected, not -1.0`) and a syntax error stop the run too.
 * * CCF: models `BETAMod` (the project's BETA_TOTAL: the common event has the law of the first member) and `BETA`
 *   (the law of the group) are expanded as the boolean engine does: each member m becomes
 *   `m := m_NO_CCF | C.m1&m2...`, m_NO_CCF with the law of m, rates times 1 - beta, the common event with rates
 *   times beta. Other models: `line N : error : ccf C : model M not simulated by this engine (only BETA and BETAMod)`.
 *   A group with `attribute C Desable = true` is not expanded.
 * * Results: for each observed variable X (name unquoted), two statistics of section 3.7 with the `-types` asked
 *   at the `-times` asked: `'UnAvail.X'` = 1 while X is failed (its mean is the unavailability), `'UnReliab.X'` =
 *   1 once X has failed at least once since 0 (its mean is the unreliability); the names keep their quotes (the
 *   XML has `name='&apos;UnAvail.X&apos;'`), as the Bool helpers connect them (`BoolComputeHelper.getMocaVariableName`).
 *   Observed: with `-all` every variable of the DAG (gates and leaves; not those made by a CCF expansion); else the
 *   variables with an attribute `isroot_GRIF`, `isroot2_GRIF`, `Selected_GRIF`, `Observed_GRIF`,
 *   `ObservedTimeSpent_GRIF` or `ObservedCuts_GRIF` = true, and when none has one, the variables no formula uses.
 *   No place and transition statistics are written (`without_default_statistics`); the net has one transition
 *   per leaf (a change of the leaf), for the counts of the loop check (`max-loop`).
 */
package com.total.moca;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text of a net (the syntax above) into a {@link MocaNet}, then checks that every name
 * used by the code is declared.
 */
final class MocaNetReader {

    private final MocaCode.Parser _parser;
    private final MocaNet _net = new MocaNet();

    private MocaNetReader(List<MocaLexer.Token> toks) {
        _parser = new MocaCode.Parser(toks, 0);
    }

    private static final Pattern CODE_POS = Pattern.compile("^line (\\d+) \\(char (\\d+)\\) : (.*)$", Pattern.DOTALL);

    /** Reads the net of a text whose first line has number firstLine. */
    static MocaNet read(String text, int firstLine) throws MocaException {
        try {
            MocaNetReader r = new MocaNetReader(MocaLexer.tokenize(text, firstLine, 1));
            r.readNet();
            r.link();
            return r._net;
        } catch (MocaException e) {
            Matcher m = CODE_POS.matcher(e.getMessage());
            if (m.matches()) {
                throw new MocaException("line " + m.group(1) + " : " + m.group(3) + " (char " + m.group(2) + ")");
            }
            throw e;
        }
    }

    // =========================================================================================

    private MocaLexer.Token peek() {
        return _parser.peek();
    }

    private MocaLexer.Token next() {
        return _parser.next();
    }

    private boolean isLabel(String w) {
        return peek().isWord(w) && _parser.peek(1).is(":");
    }

    private String nameOf(MocaLexer.Token t) throws MocaException {
        if (t.type != MocaLexer.NAME) {
            throw _parser.unexpected(t, "name");
        }
        return t.text;
    }

    private double number() throws MocaException {
        boolean neg = false;
        if (_parser.accept("-")) {
            neg = true;
        }
        MocaLexer.Token t = next();
        if (t.type != MocaLexer.NUM) {
            throw _parser.unexpected(t, "number");
        }
        return neg ? -t.num : t.num;
    }

    private void readNet() throws MocaException {
        MocaLexer.Token t = next();
        if (!t.isWord("net")) {
            throw _parser.unexpected(t, "net");
        }
        _net.name = nameOf(next());
        _parser.expect("{");
        while (!peek().is("}")) {
            if (peek().type == MocaLexer.EOF) {
                throw _parser.unexpected(peek(), "'}'");
            }
            readItem();
        }
        _parser.expect("}");
        _parser.accept(";");
        if (peek().type != MocaLexer.EOF) {
            throw _parser.unexpected(peek(), "end");
        }
    }

    private void readItem() throws MocaException {
        MocaLexer.Token t = peek();
        if (_parser.accept(";")) {
            return;
        }
        if (isLabel("OPT")) {
            next();
            next();
            readOption();
        } else if (isLabel("AI")) {
            next();
            next();
            readInitials();
        } else if (isLabel("TR")) {
            next();
            next();
            readTransition();
        } else if (isLabel("PL")) {
            next();
            next();
            readPlaceNames();
        } else if (isLabel("ES")) {
            next();
            next();
            readStat();
        } else if (isLabel("TS")) {
            next();
            next();
            _net.defaultTs = readTsList();
            _parser.expect(";");
        } else if (t.isWord("const") && MocaNet.typeOf(_parser.peek(1)) >= 0) {
            next();
            readDeclaration(true);
        } else if (MocaNet.typeOf(t) >= 0 && _parser.peek(1).type == MocaLexer.NAME) {
            readDeclaration(false);
        } else if (t.type == MocaLexer.NAME) {
            readDefinition();
        } else {
            throw _parser.unexpected(t, "net item");
        }
    }

    private void readOption() throws MocaException {
        MocaLexer.Token key = next();
        String k = nameOf(key);
        switch (k) {
            case "title": {
                MocaLexer.Token s = next();
                _net.title = s.text;
                break;
            }
            case "duration":
                _net.duration = number();
                break;
            case "times":
                _net.times = readTimes();
                break;
            case "dynamic_treatment":
                _net.dynamic = (int) number();
                break;
            case "convergence_step":
                _net.convergenceStep = (long) number();
                break;
            case "add_censured_hst":
                _net.addCensured = readBool();
                break;
            case "seed_histogram":
                _net.seedHisto = readBool();
                break;
            case "without_default_statistics":
                _net.withoutDefaultStats = readBool();
                break;
            case "max_instantaneous_histogram":
                _net.maxInstHisto = readBool();
                break;
            case "nbr_instantaneous_chronogram":
                _net.nbrInstChrono = readBool();
                break;
            default:
                // an option this engine does not use: its value is skipped
                while (!peek().is(";") && peek().type != MocaLexer.EOF) {
                    next();
                }
        }
        _parser.expect(";");
    }

    private boolean readBool() throws MocaException {
        MocaLexer.Token t = peek();
        if (t.isWord("true")) {
            next();
            return true;
        }
        if (t.isWord("false")) {
            next();
            return false;
        }
        if (t.type == MocaLexer.NUM) {
            next();
            return t.num != 0;
        }
        return true;
    }

    /**
     * {@code t1 t2- t3+} or {@code from a to b step s}, in any number; stops at anything else. A
     * time ending with '-' is taken before the firings at that date.
     */
    private MocaNet.Times readTimes() throws MocaException {
        TreeSet<double[]> set = new TreeSet<double[]>(new java.util.Comparator<double[]>() {
            public int compare(double[] x, double[] y) {
                int c = Double.compare(x[0], y[0]);
                return c != 0 ? c : Double.compare(y[1], x[1]);
            }
        });
        while (true) {
            MocaLexer.Token t = peek();
            if (t.type == MocaLexer.NUM) {
                next();
                boolean before = false;
                if (peek().is("-") && _parser.peek(1).type != MocaLexer.NUM) {
                    next();
                    before = true;
                } else if (peek().is("-") || peek().is("+")) {
                    // a sign after a time is its suffix
                    before = peek().is("-");
                    next();
                }
                set.add(new double[] {t.num, before ? 1 : 0});
                _parser.accept(",");
            } else if (t.isWord("from")) {
                next();
                double a = number();
                if (!next().isWord("to")) {
                    throw _parser.unexpected(_parser.toks.get(_parser.pos - 1), "to");
                }
                double b = number();
                if (!next().isWord("step")) {
                    throw _parser.unexpected(_parser.toks.get(_parser.pos - 1), "step");
                }
                double s = number();
                if (s <= 0) {
                    throw MocaMessages.error(t.line, t.col, "bad_value", "step " + s);
                }
                long n = (long) Math.floor((b - a) / s + 1e-9);
                for (long i = 0; i <= n && i < 1000000; i++) {
                    set.add(new double[] {a + i * s, 0});
                }
            } else {
                break;
            }
        }
        double[] r = new double[set.size()];
        boolean[] before = new boolean[set.size()];
        int i = 0;
        for (double[] d : set) {
            r[i] = d[0];
            before[i++] = d[1] != 0;
        }
        return new MocaNet.Times(r, before);
    }

    private int[] readTsList() throws MocaException {
        List<Integer> l = new ArrayList<Integer>();
        while (peek().type == MocaLexer.NUM) {
            int v = (int) next().num;
            if (v >= 1 && v <= 9 && !l.contains(v)) {
                l.add(v);
            }
            _parser.accept(",");
        }
        int[] r = new int[l.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = l.get(i);
        }
        Arrays.sort(r);
        return r;
    }

    private void readDeclaration(boolean constant) throws MocaException {
        int type = MocaNet.typeOf(next());
        MocaLexer.Token nameTok = next();
        String name = nameOf(nameTok);
        if (_net.varIdx.containsKey(name) || _net.tabIdx.containsKey(name)) {
            throw MocaMessages.error(nameTok.line, nameTok.col, "duplicate", name);
        }
        if (_parser.accept("[")) {
            MocaNet.Tab tab = new MocaNet.Tab();
            tab.name = name;
            tab.type = type;
            tab.line = nameTok.line;
            if (peek().type == MocaLexer.NUM) {
                tab.size = (int) next().num;
            }
            _parser.expect("]");
            _net.tabs.add(tab);
            _net.tabIdx.put(name, _net.tabs.size() - 1);
        } else {
            MocaNet.Var v = new MocaNet.Var();
            v.name = name;
            v.type = type;
            v.line = nameTok.line;
            v.isConst = constant;
            if (constant || _parser.peek().is("=")) {
                _parser.expect("=");
                v.init = _parser.expr();
            }
            _net.vars.add(v);
            _net.varIdx.put(name, _net.vars.size() - 1);
        }
        _parser.expect(";");
    }

    private MocaNet.Var var(MocaLexer.Token t) throws MocaException {
        Integer i = _net.varIdx.get(t.text);
        if (i == null) {
            throw MocaMessages.error(t.line, t.col, "unknown_variable", t.text);
        }
        return _net.vars.get(i);
    }

    private MocaNet.Tab tab(MocaLexer.Token t) throws MocaException {
        Integer i = _net.tabIdx.get(t.text);
        if (i == null) {
            throw MocaMessages.error(t.line, t.col, "unknown_table", t.text);
        }
        return _net.tabs.get(i);
    }

    private MocaCode.Node[] readList() throws MocaException {
        _parser.expect("{");
        List<MocaCode.Node> l = new ArrayList<MocaCode.Node>();
        if (!peek().is("}")) {
            l.add(_parser.expr());
            while (_parser.accept(",")) {
                l.add(_parser.expr());
            }
        }
        _parser.expect("}");
        return l.toArray(new MocaCode.Node[0]);
    }

    /** {@code name = e;} or {@code T[] = {...};}: definitions. */
    private void readDefinition() throws MocaException {
        MocaLexer.Token t = next();
        if (_parser.accept("[")) {
            _parser.expect("]");
            _parser.expect("=");
            MocaNet.Tab tab = tab(t);
            tab.defs = readList();
        } else {
            _parser.expect("=");
            MocaNet.Var v = var(t);
            v.def = _parser.expr();
            v.init = null;
        }
        _parser.expect(";");
    }

    /** {@code AI: x = e, T[] = {...}, T[i] = e, #id = n, ...;}: initial values. */
    private void readInitials() throws MocaException {
        while (true) {
            MocaLexer.Token t = next();
            if (t.type == MocaLexer.PLACE) {
                _parser.expect("=");
                MocaCode.Node e = _parser.expr();
                int idx = _net.addPlace((int) t.num);
                _net.places.get(idx).init = (int) Math.round(evalConstant(e));
            } else if (t.type == MocaLexer.NAME) {
                if (_parser.accept("[")) {
                    MocaNet.Tab tab = tab(t);
                    if (_parser.accept("]")) {
                        _parser.expect("=");
                        tab.inits = readList();
                    } else {
                        MocaLexer.Token n = next();
                        if (n.type != MocaLexer.NUM) {
                            throw _parser.unexpected(n, "index");
                        }
                        _parser.expect("]");
                        _parser.expect("=");
                        tab.cellInits.put((int) n.num, _parser.expr());
                    }
                } else {
                    _parser.expect("=");
                    MocaNet.Var v = var(t);
                    v.init = _parser.expr();
                    v.def = null;
                }
            } else {
                throw _parser.unexpected(t, "name or #place");
            }
            if (!_parser.accept(",")) {
                break;
            }
        }
        _parser.expect(";");
    }

    private static double evalConstant(MocaCode.Node e) throws MocaException {
        return e.eval(new MocaCode.Ctx() {
            public double readVar(MocaCode.VarNode n) throws MocaException {
                throw n.error("bad_value", n.name);
            }

            public double readTab(MocaCode.TabNode n, int idx1) throws MocaException {
                throw n.error("bad_value", n.name);
            }

            public int tabSize(String name, MocaCode.Node at) throws MocaException {
                throw at.error("bad_value", name);
            }

            public double readPlace(MocaCode.PlaceNode n) throws MocaException {
                throw n.error("bad_value", "#" + n.id);
            }

            public void writeVar(String name, double v, MocaCode.Node at) throws MocaException {
                throw at.error("bad_value", name);
            }

            public void writeTab(String name, int idx1, double v, MocaCode.Node at) throws MocaException {
                throw at.error("bad_value", name);
            }

            public double time() {
                return 0;
            }

            public double story() {
                return 1;
            }

            public double random(MocaCode.CallNode at, int kind, double[] args) throws MocaException {
                throw at.error("bad_value", at.name);
            }

            public int maxWhile() {
                return 0;
            }
        });
    }

    private void readPlaceNames() throws MocaException {
        while (true) {
            MocaLexer.Token idTok = next();
            if (idTok.type != MocaLexer.NUM) {
                throw _parser.unexpected(idTok, "place ID");
            }
            MocaLexer.Token n = next();
            int idx = _net.addPlace((int) idTok.num);
            _net.places.get(idx).name = nameOf(n);
            if (!_parser.accept(",")) {
                break;
            }
        }
        _parser.expect(";");
    }

    private void readStat() throws MocaException {
        MocaNet.Stat s = new MocaNet.Stat();
        s.name = nameOf(next());
        _parser.expect("=");
        s.expr = _parser.expr();
        while (!peek().is(";")) {
            MocaLexer.Token t = peek();
            if (t.isWord("HST")) {
                next();
                s.hst = true;
            } else if (t.isWord("CHRO")) {
                next();
                s.chro = true;
            } else if (t.isWord("CVG")) {
                next();
                s.cvg = true;
            } else if (t.isWord("TS") && _parser.peek(1).is(":")) {
                next();
                next();
                s.ts = readTsList();
            } else if (t.type == MocaLexer.NUM || t.isWord("from")) {
                s.times = readTimes();
            } else {
                throw _parser.unexpected(t, "HST, CHRO, CVG, times, TS: or ';'");
            }
        }
        _parser.expect(";");
        _net.stats.add(s);
    }

    // =========================================================================================
    // Transitions
    // =========================================================================================

    private void readTransition() throws MocaException {
        MocaNet.Trans tr = new MocaNet.Trans();
        MocaLexer.Token idTok = next();
        if (idTok.type != MocaLexer.NUM) {
            throw _parser.unexpected(idTok, "transition ID");
        }
        tr.at = idTok;
        tr.id = (int) idTok.num;
        tr.idx = _net.trans.size();
        if (peek().type == MocaLexer.NAME) {
            tr.name = next().text;
        } else {
            tr.name = "T" + tr.id;
        }
        _parser.expect("{");
        while (!_parser.accept("}")) {
            MocaLexer.Token t = next();
            if (t.type != MocaLexer.NAME) {
                throw _parser.unexpected(t, "transition clause");
            }
            boolean colon = _parser.accept(":");
            switch (t.text) {
                case "IN":
                    readArcs(tr.in);
                    break;
                case "OUT":
                    readArcs(tr.out);
                    break;
                case "INHIB":
                    readArcs(tr.inhib);
                    break;
                case "DELAY":
                    tr.delay = readLaw(true);
                    break;
                case "FIRE":
                    tr.fire = readLaw(false);
                    break;
                case "GUARD":
                    tr.guard = peek().is(";") ? null : _parser.expr();
                    break;
                case "AFFECT":
                    tr.action = _parser.parallel(false, ";");
                    break;
                case "SEQ":
                    _parser.expect("{");
                    tr.action = _parser.statements("}");
                    _parser.expect("}");
                    break;
                case "PRIO":
                    tr.prio = _parser.expr();
                    break;
                case "EQUI":
                    tr.equi = true;
                    break;
                case "MEMORY":
                    tr.memory = true;
                    break;
                case "AMNESIA":
                    tr.amnesia = _parser.expr();
                    break;
                case "LIMIT":
                    tr.limit = true;
                    if (colon) {
                        tr.limit = number() != 0;
                    }
                    break;
                case "DYNAMIC":
                    tr.dynamic = true;
                    break;
                case "HISTO":
                    tr.histo = true;
                    break;
                case "ATT":
                    while (true) {
                        String an = nameOf(next());
                        _parser.expect("=");
                        tr.atts.put(an, _parser.expr());
                        if (!_parser.accept(",")) {
                            break;
                        }
                    }
                    break;
                default:
                    throw _parser.unexpected(t, "IN, OUT, DELAY, FIRE, GUARD, AFFECT, SEQ, PRIO, EQUI, MEMORY, "
                        + "AMNESIA, LIMIT, DYNAMIC, HISTO or ATT");
            }
            _parser.expect(";");
        }
        _parser.accept(";");
        if (tr.delay == null) {
            List<MocaCode.Node[]> zero = new ArrayList<MocaCode.Node[]>();
            zero.add(new MocaCode.Node[] {new MocaCode.NumNode(idTok, 0)});
            tr.delay = MocaLaw.create(new MocaLexer.Token(MocaLexer.NAME, "drc", 0, idTok.line, idTok.col, false),
                true, zero);
        }
        _net.trans.add(tr);
    }

    private void readArcs(List<MocaNet.Arc> arcs) throws MocaException {
        while (peek().type == MocaLexer.PLACE) {
            MocaLexer.Token t = next();
            MocaNet.Arc a = new MocaNet.Arc();
            a.place = _net.addPlace((int) t.num);
            a.weight = _parser.accept("*") ? _parser.expr() : new MocaCode.NumNode(t, 1);
            arcs.add(a);
            if (!_parser.accept(",")) {
                break;
            }
        }
    }

    private MocaLaw readLaw(boolean delay) throws MocaException {
        MocaLexer.Token name = next();
        if (name.type != MocaLexer.NAME) {
            throw _parser.unexpected(name, "law");
        }
        List<MocaCode.Node[]> params = new ArrayList<MocaCode.Node[]>();
        _parser.expect("(");
        if (!peek().is(")")) {
            while (true) {
                List<MocaCode.Node> one = new ArrayList<MocaCode.Node>();
                one.add(_parser.expr());
                while (_parser.accept(",")) {
                    one.add(_parser.expr());
                }
                params.add(one.toArray(new MocaCode.Node[0]));
                if (!_parser.accept(";")) {
                    break;
                }
            }
        }
        _parser.expect(")");
        return MocaLaw.create(name, delay, params);
    }

    // =========================================================================================
    // Check of the names used in the code
    // =========================================================================================

    private void link() throws MocaException {
        MocaCode.Checker c = new MocaCode.Checker() {
            public void var(MocaCode.VarNode n) throws MocaException {
                if (!_net.varIdx.containsKey(n.name)) {
                    throw n.error(_net.tabIdx.containsKey(n.name) ? "bad_value" : "unknown_variable", n.name);
                }
            }

            public void tab(String name, MocaCode.Node at) throws MocaException {
                if (!_net.tabIdx.containsKey(name)) {
                    throw at.error(_net.varIdx.containsKey(name) ? "not_table" : "unknown_table", name);
                }
            }

            public void place(MocaCode.PlaceNode n) throws MocaException {
                if (_net.placeIndex(n.id) < 0) {
                    throw n.error("unknown_place", n.id);
                }
            }

            public void assignVar(String name, MocaCode.Node at) throws MocaException {
                Integer i = _net.varIdx.get(name);
                if (i == null) {
                    throw at.error("unknown_variable", name);
                }
                if (_net.vars.get(i).isConst) {
                    throw at.error("assign_constant", name);
                }
                if (_net.vars.get(i).def != null) {
                    throw at.error("assign_defined", name);
                }
            }

            public void assignTab(String name, MocaCode.Node at) throws MocaException {
                Integer i = _net.tabIdx.get(name);
                if (i == null) {
                    throw at.error(_net.varIdx.containsKey(name) ? "not_table" : "unknown_table", name);
                }
                if (_net.tabs.get(i).defs != null) {
                    throw at.error("assign_defined", name);
                }
            }
        };
        for (MocaNet.Var v : _net.vars) {
            if (v.init != null) {
                v.init.check(c);
            }
            if (v.def != null) {
                v.def.check(c);
            }
        }
        for (MocaNet.Tab t : _net.tabs) {
            checkAll(t.defs, c);
            checkAll(t.inits, c);
            for (MocaCode.Node n : t.cellInits.values()) {
                n.check(c);
            }
        }
        for (MocaNet.Trans tr : _net.trans) {
            for (List<MocaNet.Arc> l : Arrays.asList(tr.in, tr.out, tr.inhib)) {
                for (MocaNet.Arc a : l) {
                    a.weight.check(c);
                }
            }
            for (MocaLaw law : new MocaLaw[] {tr.delay, tr.fire}) {
                for (MocaCode.Node[] p : law.params) {
                    checkAll(p, c);
                }
            }
            for (MocaCode.Node n : new MocaCode.Node[] {tr.guard, tr.prio, tr.amnesia}) {
                if (n != null) {
                    n.check(c);
                }
            }
            if (tr.action != null) {
                tr.action.check(c, new MocaCode.Scope(null));
            }
            checkAll(tr.atts.values().toArray(new MocaCode.Node[0]), c);
        }
        for (MocaNet.Stat s : _net.stats) {
            s.expr.check(c);
        }
    }

    private static void checkAll(MocaCode.Node[] nodes, MocaCode.Checker c) throws MocaException {
        if (nodes != null) {
            for (MocaCode.Node n : nodes) {
                n.check(c);
            }
        }
    }
}
