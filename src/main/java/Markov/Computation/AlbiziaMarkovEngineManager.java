package Markov.Computation;

import Computation.Bank.ResultBankDir;
import Computation.Batch.CmdManualBatchLaunch;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.CmdEditCAParams;
import Computation.ComputationException;
import Computation.EngineComputeHelper;
import Computation.EngineManager;
import Computation.WrongResultsComputationException;

import Cvt.Appl;
import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Markov.Doc.MNetManager;
import Markov.Ihm.MDataBox;
import Markov.MarkOptions;
import Markov.Res.ResMarkov;

import Util.Action.ActionAdapter;
import Util.Action.ActionStoppable;
import Util.Appl.Option.OptionsToolsInterface;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Engine of the Markov module ("albiziaMarkov"): computes the continuous-time Markov chain drawn in
 * the document, in the process of the application.
 * <p>
 * The computation runs in three steps, as for the other engines:
 * <ol>
 * <li>the model is written, evaluated, in the "Data" file of the case analysis by the helper of the
 * document ({@link MNetManager.MComputeHelper#writeDataEngine});</li>
 * <li>the action of the computation reads this file, solves the chain and writes the "Result"
 * file;</li>
 * <li>{@link #parseResult} reads the "Result" file into the case analysis.</li>
 * </ol>
 * <p>
 * <b>Data file</b>: one record per line, fields separated by tabulations:
 * <pre>
 * markov   1
 * options  epsilon &lt;e&gt;  sumavg &lt;true|false&gt;  multi &lt;true|false&gt;
 * times    t1 t2 ...
 * measures [EFF] [UNEFF] [AVAIL] [UNAVAIL] [W] [LBDEQ]
 * state    &lt;name&gt; &lt;model&gt; &lt;initial probability&gt; &lt;efficiency&gt; &lt;available 0|1&gt; &lt;immediate 0|1&gt;
 * trans    &lt;from&gt; &lt;to&gt; &lt;rate&gt;
 * phase    &lt;id&gt; &lt;model&gt; &lt;duration&gt; &lt;next id&gt; &lt;matrix id or -1&gt;
 * matrix   &lt;matrix id&gt; &lt;from&gt; &lt;to&gt; &lt;share&gt;
 * </pre>
 * <b>Result file</b>: blocks "result &lt;type&gt; &lt;name&gt;" (type of {@link MComputeTypes}, name of
 * a state or "system"), one point per line "time value [mean sum]", closed by "end".
 * <p>
 * <b>Method</b>: the immediate states are left at once: the rates that lead to them are sent to
 * the states they lead to (in proportion of their outgoing rates). The probabilities at the
 * computation times are then given by the exponential of the generator of the chain,
 * P(t+h) = P(t).exp(Q.h), and the sojourn times by its integral; both are computed by scaling and
 * squaring of their Taylor series (precision set by the "Epsilon" option). In a multi-phase
 * computation, each phase runs the chain of its model during its duration, then the matrix of the
 * phase carries the probabilities to the model of the next phase.
 */
public class AlbiziaMarkovEngineManager extends EngineManager {

	/** Identifier of the engine */
	public static final String ENGINE_ID = "albiziaMarkov";

	/** Name of the results of the whole system */
	public static final String SYSTEM = MNetManager.MComputeHelper.SYSTEM_ENGINE_ID;

	public AlbiziaMarkovEngineManager() {
		super(ENGINE_ID);
	}

	// -------------------------------------------------------------------------------------------
	// Computation steps
	// -------------------------------------------------------------------------------------------

	/**
	 * The model of the Markov documents needs no generation: only checks the helper.
	 */
	@Override
	public void prepareGeneration(EngineComputeHelper helper, OptionsToolsInterface opt) throws GrifException {
		// Only the helper of the Markov documents is accepted; any other fails before anything is
		// written.
		if (!(helper instanceof MNetManager.MComputeHelper))
			throw new GrifException(ResCvt.getString("GLOBAL_ERROR") + " : " + ENGINE_ID);
	}

	/**
	 * Writes the model, evaluated, in the "Data" file of the case analysis.
	 */
	@Override
	protected void writeModel(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages msg) throws GrifException, IOException {
		File data = ca.getFile("Data");
		// The Data file is overwritten and closed even when writing fails.
		try (Writer wr = new BufferedWriter(new FileWriter(data))) {
			helper.writeDataEngine(ca, wr);
		}
	}

	/**
	 * Removes the results of a previous computation, so that a failed computation leaves none.
	 */
	@Override
	public void prepareComputation(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages msg) throws GrifException {
		File result = ca.getFile("Result");
		// A Result file that cannot be deleted stops the computation, otherwise parseResult could
		// read the results of an earlier run.
		if (result != null && result.exists() && !result.delete())
			throw new GrifException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", result.getAbsolutePath()));
		// MarkovAction appends to StdErr, so it is cleared here to keep earlier errors out. A
		// failed delete is ignored.
		File err = ca.getFile("StdErr");
		if (err != null && err.exists())
			err.delete();
	}

	/**
	 * Checks the model (errors stop the computation, warnings are shown), links the names of the
	 * engine to the states, writes the model and gives the action solving the chain.
	 */
	@Override
	protected ActionStoppable createAction(DataManager mng, CaseAnalysis ca, EngineComputeHelper helper) throws ComputationException {
		GRIFMessages err = new GRIFMessages();
		// Batch case analyses skip the check and its dialog. Errors stop the computation; with
		// warnings only, a dialog result of -1 cancels it.
		if (!"batch".equals(ca.getCAType()) && !helper.verifyModel(ca, err)) {
			if (err.containsErrors())
				throw new ComputationException(ca, err);
			int result = GRIFMessagesBox.showMessages(Appl.getAppl().getCurrentModal(), err, null);
			if (result == -1)
				throw new ComputationException(ca, null);
		}
		// Order kept: check the helper, map the connections, write Data, clear Result. The action
		// reads Data, so it must be complete first.
		try {
			prepareGeneration(helper, ca.getParams());
			ca.createConnectionsMap(helper);
			writeModel(ca, helper, err);
			prepareComputation(ca, helper, err);
		} catch (IOException e) {
			throw new ComputationException(ca, err.addException(e));
		} catch (GrifException e) {
			throw new ComputationException(ca, err.addException(e));
		}
		return new MarkovAction(ca);
	}

	/**
	 * Reads the "Result" file into the case analysis.
	 */
	@Override
	protected void parseResult(CaseAnalysis ca, EngineComputeHelper helper) throws WrongResultsComputationException {
		File resFile = ca.getFile("Result");
		// A missing or empty Result file, as left by a stopped run, is not parsed and the results
		// are not cleared.
		if (resFile == null || !resFile.exists() || resFile.length() == 0)
			return;
		ca.clearResults();
		try (BufferedReader rd = new BufferedReader(new FileReader(resFile))) {
			String line;
			CAResult<CAPointTimeValue> current = null;
			int lineNbr = 0;
			while ((line = rd.readLine()) != null) {
				lineNbr++;
				line = line.trim();
				if (line.isEmpty())
					continue;
				// Fields are tab separated; a "result" header needs exactly three fields: keyword,
				// type and target name.
				String[] fields = line.split("\t");
				if ("result".equals(fields[0])) {
					if (fields.length != 3)
						throw new WrongResultsComputationException(ca, "line " + lineNbr + " : " + line);
					current = new CAResult<CAPointTimeValue>();
					current.setComputeType(MComputeTypes.valueOf(fields[1]));
					// The name "system" goes to the system target, any other name to a state
					// target.
					CATarget target = SYSTEM.equals(fields[2]) ? ca.getTarget(helper, 0, SYSTEM) : ca.getTarget(helper, 30, fields[2]);
					current.setTarget(target);
				} else if ("end".equals(fields[0])) {
					// A block is added only when its "end" line is read; a block still open at end
					// of file is dropped.
					if (current != null)
						ca.addResult(current);
					current = null;
				} else if (current != null) {
					double time = Double.parseDouble(fields[0]);
					double value = Double.parseDouble(fields[1]);
					if (fields.length >= 4)
						current.add(new CAPointTimeWithAvgSum(time, value, Double.parseDouble(fields[2]), Double.parseDouble(fields[3])));
					else
						current.add(new CAPointTimeValue(time, value));
				} else
					throw new WrongResultsComputationException(ca, "line " + lineNbr + " : " + line);
			}
		} catch (IOException | RuntimeException e) {
			// RuntimeException covers malformed lines: a bad number, an unknown type name, or a
			// missing field.
			Loggeur.log(e);
			throw new WrongResultsComputationException(ca, e.getMessage());
		}
	}

	@Override
	public CaseAnalysis createEmptyCaseAnalysis(String name) {
		MCaseAnalysis ca = new MCaseAnalysis(ENGINE_ID);
		ca.setCAType(name);
		ca.setName("default-Markov");
		return ca;
	}

	@Override
	public CmdEditCAParams getModificationCommand(Document doc, CaseAnalysis ca) {
		return new CmdChangeMarkovData(doc, ca);
	}

	@Override
	public CmdCompute getCmdCompute(Document doc, CaseAnalysis ca) {
		return new CmdComputeMarkov(doc, ca);
	}

	@Override
	public void editBatch(Document doc, ResultBankDir dir) {
		CmdManualBatchLaunch cmd = new CmdManualBatchLaunch(doc, dir, true);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
	}

	@Override
	public void computeBatch(Document doc, ResultBankDir dir) {
		CmdManualBatchLaunch cmd = new CmdManualBatchLaunch(doc, dir, false);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
	}

	/**
	 * The expressions are written for the engine as typed, the names of the constants being
	 * replaced by their names.
	 */
	@Override
	public String toEngineCode(FormatLogicals gl) {
		// A null expression gives an empty string.
		return gl == null ? "" : gl.getFormatedText();
	}

	// -------------------------------------------------------------------------------------------
	// Commands
	// -------------------------------------------------------------------------------------------

	/**
	 * Computation of a Markov case analysis.
	 */
	public static class CmdComputeMarkov extends CmdCompute {

		public CmdComputeMarkov(Document doc, CaseAnalysis caDest) {
			super(doc, caDest);
		}

		public CmdComputeMarkov(Document doc) {
			super(doc, doc.getAppl().getFrame());
		}

		@Override
		protected String getEngineID() {
			return ENGINE_ID;
		}
	}

	/**
	 * Edition of the options of a Markov computation ("Mark" options) with the {@link MDataBox}.
	 */
	public static class CmdChangeMarkovData extends CmdEditCAParams {

		public CmdChangeMarkovData(Document doc, CaseAnalysis ca) {
			super(doc, ca);
		}

		public CmdChangeMarkovData(Document doc) {
			super(doc);
		}

		@Override
		protected String[] getOptionsKeys() {
			return new String[] { MarkOptions.MARKOV };
		}

		@Override
		protected BoxDialogEX getDlg() {
			return new MDataBox(_doc.getAppl().getCurrentModal());
		}

		@Override
		protected void toDlg(BoxDialogEX box) {
			((MDataBox) box).init(_doc.getGraphicManager(), _oldOptions.clone(), _doc.getLogicalManager());
		}

		@Override
		protected void fromDlg(BoxDialogEX box) {
			_newOptions = ((MDataBox) box).getOptions();
		}
	}

	// -------------------------------------------------------------------------------------------
	// Action
	// -------------------------------------------------------------------------------------------

	/**
	 * Action solving the chain of a case analysis: reads its "Data" file and writes its "Result"
	 * file; the errors go to its "StdErr" file.
	 */
	public static class MarkovAction extends ActionAdapter {

		private final CaseAnalysis _ca;

		public MarkovAction(CaseAnalysis ca) {
			super(ca.getName());
			_ca = ca;
		}

		@Override
		public boolean isVisible() {
			return true;
		}

		@Override
		protected boolean doAction() {
			try {
				// When stopped, solve returns before writing anything, so Result is left empty and
				// parseResult ignores it.
				MarkovModel model = MarkovModel.read(_ca.getFile("Data"));
				MarkovSolver solver = new MarkovSolver(model, this);
				try (Writer wr = new BufferedWriter(new FileWriter(_ca.getFile("Result")))) {
					solver.solve(wr);
				}
				return !isStopped();
			} catch (Exception e) {
				Loggeur.log(e);
				// The message is appended to StdErr; an exception with no message writes "null".
				try (Writer wr = new FileWriter(_ca.getFile("StdErr"), true)) {
					wr.write(String.valueOf(e.getMessage()));
					wr.write('\n');
				} catch (IOException e2) {
					Loggeur.log(e2);
				}
				return false;
			}
		}
	}

	// -------------------------------------------------------------------------------------------
	// Model
	// -------------------------------------------------------------------------------------------

	/**
	 * The model read from a data file.
	 */
	public static class MarkovModel {
		/**
		 * Defaults when the options record leaves a field out: epsilon 1e-10, one single model, no
		 * mean and sum.
		 */
		double _epsilon = 1e-10;
		boolean _sumAvg = false;
		boolean _multi = false;
		double[] _times = new double[0];
		final List<MComputeTypes> _measures = new ArrayList<MComputeTypes>();
		final List<String> _names = new ArrayList<String>();
		final Map<String, Integer> _index = new HashMap<String, Integer>();
		final List<Integer> _models = new ArrayList<Integer>();
		final List<Double> _proba0 = new ArrayList<Double>();
		final List<Double> _effic = new ArrayList<Double>();
		final List<Boolean> _available = new ArrayList<Boolean>();
		final List<Boolean> _immediate = new ArrayList<Boolean>();
		/** transitions: from, to, rate */
		final List<double[]> _trans = new ArrayList<double[]>();
		/** phases: id, model, duration, next, matrix */
		final List<double[]> _phases = new ArrayList<double[]>();
		/** matrixes: id -> entries (from, to, share) */
		final Map<Integer, List<double[]>> _matrixes = new HashMap<Integer, List<double[]>>();

		int size() {
			return _names.size();
		}

		/**
		 * @param file a data file
		 * @return the model of the file
		 * @throws IOException if the file cannot be read or is not a Markov data file
		 */
		static MarkovModel read(File file) throws IOException {
			MarkovModel model = new MarkovModel();
			try (BufferedReader rd = new BufferedReader(new FileReader(file))) {
				String line;
				int lineNbr = 0;
				// Transitions and matrix entries wait until all states are read, so they may name
				// states declared later in the file.
				List<String[]> pendingTrans = new ArrayList<String[]>();
				List<String[]> pendingMatrix = new ArrayList<String[]>();
				while ((line = rd.readLine()) != null) {
					lineNbr++;
					if (line.trim().isEmpty())
						continue;
					String[] f = line.split("\t");
					try {
						switch (f[0]) {
						case "markov":
							break;
						case "options":
							// Options come as key and value pairs. Unknown keys are skipped, and a
							// last key without a value is ignored.
							for (int i = 1; i + 1 < f.length; i += 2) {
								if ("epsilon".equals(f[i]))
									model._epsilon = Double.parseDouble(f[i + 1]);
								else if ("sumavg".equals(f[i]))
									model._sumAvg = Boolean.parseBoolean(f[i + 1]);
								else if ("multi".equals(f[i]))
									model._multi = Boolean.parseBoolean(f[i + 1]);
							}
							break;
						case "times":
							// Times are sorted without duplicates and negative ones dropped: "5 1
							// -2 5" gives [1, 5].
							TreeSet<Double> times = new TreeSet<Double>();
							for (int i = 1; i < f.length; i++) {
								double t = Double.parseDouble(f[i]);
								if (t >= 0)
									times.add(t);
							}
							model._times = new double[times.size()];
							int k = 0;
							for (Double t : times)
								model._times[k++] = t;
							break;
						case "measures":
							for (int i = 1; i < f.length; i++)
								model._measures.add(MComputeTypes.valueOf(f[i]));
							break;
						case "state":
							// With a duplicate name, both states are kept but the name refers to
							// the later one.
							model._index.put(f[1], model._names.size());
							model._names.add(f[1]);
							model._models.add(Integer.parseInt(f[2]));
							model._proba0.add(Double.parseDouble(f[3]));
							model._effic.add(Double.parseDouble(f[4]));
							// Only "1" counts as true.
							model._available.add("1".equals(f[5]));
							model._immediate.add("1".equals(f[6]));
							break;
						case "trans":
							pendingTrans.add(f);
							break;
						case "phase":
							// Phases are stored as doubles, and ids, model and matrix are cast
							// back to int when used.
							model._phases.add(new double[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]), Double.parseDouble(f[3]),
									Integer.parseInt(f[4]), Integer.parseInt(f[5]) });
							break;
						case "matrix":
							pendingMatrix.add(f);
							break;
						default:
							throw new IOException("line " + lineNbr + " : " + line);
						}
					} catch (RuntimeException e) {
						// A missing field or bad number is reported as an IOException naming the
						// line.
						throw new IOException("line " + lineNbr + " : " + line, e);
					}
				}
				for (String[] f : pendingTrans) {
					Integer from = model._index.get(f[1]);
					Integer to = model._index.get(f[2]);
					if (from == null || to == null)
						throw new IOException("Unknown state : " + String.join(" ", f));
					model._trans.add(new double[] { from, to, Double.parseDouble(f[3]) });
				}
				for (String[] f : pendingMatrix) {
					Integer from = model._index.get(f[2]);
					Integer to = model._index.get(f[3]);
					if (from == null || to == null)
						throw new IOException("Unknown state : " + String.join(" ", f));
					// Entries are grouped by matrix id; from and to are indexes of states of the
					// whole model.
					model._matrixes.computeIfAbsent(Integer.parseInt(f[1]), key -> new ArrayList<double[]>())
							.add(new double[] { from, to, Double.parseDouble(f[4]) });
				}
			}
			return model;
		}
	}

	// -------------------------------------------------------------------------------------------
	// Solver
	// -------------------------------------------------------------------------------------------

	/**
	 * Transient solution of the chain of a model.
	 */
	public static class MarkovSolver {

		private final MarkovModel _model;
		private final ActionAdapter _action;
		private final int _n;

		/** Chain of each model, computed once */
		private final Map<Integer, Chain> _chains = new HashMap<Integer, Chain>();

		MarkovSolver(MarkovModel model, ActionAdapter action) {
			_model = model;
			_action = action;
			_n = model.size();
		}

		/**
		 * The chain of a model: the generator where the immediate states are left at once, and the
		 * rate of failure (towards the unavailable states) of each state.
		 */
		private class Chain {
			/** Indexes of the states of the chain in the model */
			final int[] _states;
			/** Generator, on the states of the chain */
			final double[][] _q;
			/** Rate towards the unavailable states, for the available states */
			final double[] _failureRate;
			/** For each immediate state, where its probability goes (on the states of the chain) */
			final Map<Integer, double[]> _leaving = new HashMap<Integer, double[]>();
			/** Exponential and its integral for a step */
			final Map<Double, double[][][]> _steps = new HashMap<Double, double[][][]>();

			Chain(int modelIdx) throws IOException {
				List<Integer> states = new ArrayList<Integer>();
				for (int i = 0; i < _n; i++) {
					// A negative index takes every state of the model.
					if (modelIdx < 0 || _model._models.get(i) == modelIdx)
						states.add(i);
				}
				_states = new int[states.size()];
				Map<Integer, Integer> local = new HashMap<Integer, Integer>();
				for (int k = 0; k < _states.length; k++) {
					_states[k] = states.get(k);
					local.put(_states[k], k);
				}
				int m = _states.length;
				double[][] rates = new double[m][m];
				for (double[] t : _model._trans) {
					Integer from = local.get((int) t[0]);
					Integer to = local.get((int) t[1]);
					// Transitions leaving the chain and self loops are ignored; parallel
					// transitions add up.
					if (from == null || to == null || from.intValue() == to.intValue())
						continue;
					rates[from][to] += t[2];
				}
				// the immediate states with an exit are left at once
				List<Integer> imm = new ArrayList<Integer>();
				for (int k = 0; k < m; k++) {
					double out = 0;
					for (int j = 0; j < m; j++)
						out += rates[k][j];
					// An immediate state with no exit stays an ordinary, absorbing state.
					if (_model._immediate.get(_states[k]) && out > 0)
						imm.add(k);
				}
				double[][] leave = leavingImmediate(rates, imm, m);
				for (int a = 0; a < imm.size(); a++)
					_leaving.put(imm.get(a), leave[a]);
				_q = new double[m][m];
				for (int i = 0; i < m; i++) {
					// Rows of immediate states stay zero: their probability is moved out by
					// leaveImmediate, and rates into them are redirected below.
					if (_leaving.containsKey(i))
						continue;
					for (int j = 0; j < m; j++) {
						if (i == j || rates[i][j] == 0)
							continue;
						double[] target = _leaving.get(j);
						if (target == null) {
							_q[i][j] += rates[i][j];
						} else {
							// A rate into an immediate state is spread over where that state
							// leads. The part coming back to i would be a self loop and is
							// dropped. Example: rate 2 into j, which leads 0.25 back to i and 0.75
							// to l, gives q[i][l] += 1.5.
							for (int l = 0; l < m; l++) {
								if (l != i)
									_q[i][l] += rates[i][j] * target[l];
							}
						}
					}
					double out = 0;
					for (int j = 0; j < m; j++) {
						if (j != i)
							out += _q[i][j];
					}
					// Each row sums to 0.
					_q[i][i] = -out;
				}
				_failureRate = new double[m];
				// Only available states have a failure rate: their rate towards the unavailable
				// states in the reduced generator.
				for (int i = 0; i < m; i++) {
					if (!_model._available.get(_states[i]))
						continue;
					for (int j = 0; j < m; j++) {
						if (j != i && !_model._available.get(_states[j]))
							_failureRate[i] += _q[i][j];
					}
				}
			}

			/**
			 * For each immediate state (in the order of imm), the probability to end in each
			 * non-immediate state: the solution of (I - R_II).X = R_IN, R being the routing
			 * probabilities.
			 */
			private double[][] leavingImmediate(double[][] rates, List<Integer> imm, int m) throws IOException {
				int p = imm.size();
				if (p == 0)
					return new double[0][];
				// Augmented matrix [I - R_II | R_IN]: p rows, p immediate columns, then m columns
				// for every state.
				double[][] a = new double[p][p + m];
				for (int r = 0; r < p; r++) {
					int k = imm.get(r);
					double out = 0;
					for (int j = 0; j < m; j++)
						out += rates[k][j];
					a[r][r] = 1;
					for (int j = 0; j < m; j++) {
						// out is positive here, since only states with an exit were taken as
						// immediate.
						double route = rates[k][j] / out;
						int c = imm.indexOf(j);
						if (c >= 0)
							a[r][c] -= route;
						else
							a[r][p + j] += route;
					}
				}
				// Gauss-Jordan elimination with partial pivoting
				for (int col = 0; col < p; col++) {
					int pivot = col;
					for (int r = col + 1; r < p; r++) {
						if (Math.abs(a[r][col]) > Math.abs(a[pivot][col]))
							pivot = r;
					}
					// A zero pivot means immediate states route only among themselves, a loop with
					// no exit, so it is reported as such.
					if (Math.abs(a[pivot][col]) < 1e-12)
						throw new IOException(ResMarkov.getString(ResMarkov.VERIFY_MARKOV_IMMEDIATE_LOOP));
					double[] tmp = a[pivot];
					a[pivot] = a[col];
					a[col] = tmp;
					double d = a[col][col];
					for (int c = 0; c < p + m; c++)
						a[col][c] /= d;
					for (int r = 0; r < p; r++) {
						if (r == col || a[r][col] == 0)
							continue;
						double f = a[r][col];
						for (int c = 0; c < p + m; c++)
							a[r][c] -= f * a[col][c];
					}
				}
				double[][] res = new double[p][m];
				for (int r = 0; r < p; r++)
					System.arraycopy(a[r], p, res[r], 0, m);
				return res;
			}

			/**
			 * @return exp(Q.h) and its integral over [0, h]
			 */
			double[][][] step(double h) {
				// Cached by step length, so steps of equal length compute the exponential once.
				// Lengths differing only by rounding compute it again.
				double[][][] res = _steps.get(h);
				if (res == null) {
					res = expAndIntegral(_q, h, _model._epsilon);
					_steps.put(h, res);
				}
				return res;
			}

			/**
			 * Sends the probability of the immediate states to where they lead.
			 */
			void leaveImmediate(double[] p) {
				for (Map.Entry<Integer, double[]> e : _leaving.entrySet()) {
					int k = e.getKey();
					double pk = p[k];
					if (pk == 0)
						continue;
					p[k] = 0;
					double[] target = e.getValue();
					// Targets are 0 on the immediate states, so no probability lands on another
					// immediate state.
					for (int j = 0; j < p.length; j++)
						p[j] += pk * target[j];
				}
			}
		}

		/**
		 * @return {exp(Q.h), integral over [0, h] of exp(Q.s) ds}, by scaling and squaring
		 */
		static double[][][] expAndIntegral(double[][] q, double h, double epsilon) {
			int m = q.length;
			double norm = 0;
			// 1-norm of Q, the largest column sum of absolute values, then multiplied by h.
			for (int j = 0; j < m; j++) {
				double col = 0;
				for (int i = 0; i < m; i++)
					col += Math.abs(q[i][j]);
				norm = Math.max(norm, col);
			}
			norm *= h;
			// s is the smallest count of halvings bringing the norm to at most 0.5: norm 3 gives s
			// = 3, and 3/8 = 0.375.
			int s = norm > 0.5 ? (int) Math.ceil(Math.log(norm / 0.5) / Math.log(2)) : 0;
			double hs = h / Math.pow(2, s);
			double[][] a = new double[m][m];
			for (int i = 0; i < m; i++)
				for (int j = 0; j < m; j++)
					a[i][j] = q[i][j] * hs;
			// E = sum A^k/k!, F = hs * sum A^k/(k+1)!
			double[][] e = identity(m);
			double[][] f = identity(m);
			double[][] term = identity(m);
			// The series stops when its largest new entry falls below epsilon/1000, floored at
			// 1e-19, or after 60 terms.
			double tol = Math.max(epsilon, 1e-16) * 1e-3;
			for (int k = 1; k <= 60; k++) {
				term = mult(term, a);
				double inv = 1.0 / k;
				double termNorm = 0;
				for (int i = 0; i < m; i++)
					for (int j = 0; j < m; j++) {
						term[i][j] *= inv;
						e[i][j] += term[i][j];
						// term is A^k/k!, so dividing by k+1 gives the A^k/(k+1)! term of F.
						f[i][j] += term[i][j] / (k + 1);
						termNorm = Math.max(termNorm, Math.abs(term[i][j]));
					}
				if (termNorm < tol)
					break;
			}
			// F = hs * sum A^k/(k+1)!, the integral over one scaled step.
			for (int i = 0; i < m; i++)
				for (int j = 0; j < m; j++)
					f[i][j] *= hs;
			// doubling: F(2h) = F(h) + E(h).F(h), E(2h) = E(h).E(h)
			for (int k = 0; k < s; k++) {
				// F is updated before E is squared because it needs E at the current length.
				double[][] ef = mult(e, f);
				for (int i = 0; i < m; i++)
					for (int j = 0; j < m; j++)
						f[i][j] += ef[i][j];
				e = mult(e, e);
			}
			return new double[][][] { e, f };
		}

		private static double[][] identity(int m) {
			double[][] res = new double[m][m];
			for (int i = 0; i < m; i++)
				res[i][i] = 1;
			return res;
		}

		private static double[][] mult(double[][] a, double[][] b) {
			int m = a.length;
			double[][] res = new double[m][m];
			for (int i = 0; i < m; i++) {
				double[] ri = res[i];
				for (int k = 0; k < m; k++) {
					double aik = a[i][k];
					if (aik == 0)
						continue;
					double[] bk = b[k];
					for (int j = 0; j < m; j++)
						ri[j] += aik * bk[j];
				}
			}
			return res;
		}

		private static double[] vectMult(double[] v, double[][] a) {
			int m = v.length;
			double[] res = new double[m];
			for (int i = 0; i < m; i++) {
				double vi = v[i];
				if (vi == 0)
					continue;
				for (int j = 0; j < m; j++)
					res[j] += vi * a[i][j];
			}
			return res;
		}

		private Chain getChain(int modelIdx) throws IOException {
			// Without phases, one chain on all states serves whatever model index is asked.
			int key = _model._multi ? modelIdx : -1;
			Chain chain = _chains.get(key);
			if (chain == null) {
				chain = new Chain(key);
				_chains.put(key, chain);
			}
			return chain;
		}

		/** Current state of the computation */
		private Chain _chain;
		/** Probabilities on the states of the current chain */
		private double[] _p;
		/** Sojourn time of every state of the model */
		private double[] _sojourn;
		/** Integral of w */
		private double _wSum;

		/**
		 * Solves the chain at every time and writes the results.
		 */
		void solve(Writer wr) throws IOException {
			// No state or no computation time is an error.
			if (_n == 0 || _model._times.length == 0)
				throw new IOException(ResMarkov.getString(ResMarkov.VERIFY_MARKOV_NO_STATE));
			_sojourn = new double[_n];
			_wSum = 0;
			int nbTimes = _model._times.length;
			double[][] proba = new double[nbTimes][];
			double[][] sojourn = new double[nbTimes][];
			double[] w = new double[nbTimes];
			double[] wSum = new double[nbTimes];

			// phases
			int phaseIdx = 0;
			// Without phases, the end never comes, so the phase never changes.
			double phaseEnd = Double.POSITIVE_INFINITY;
			int startModel = 0;
			if (_model._multi) {
				if (_model._phases.isEmpty())
					throw new IOException(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, "1"));
				// The first phase of the list starts at time 0.
				startModel = (int) _model._phases.get(0)[1];
				phaseEnd = _model._phases.get(0)[2];
			}
			_chain = getChain(startModel);
			_p = new double[_chain._states.length];
			for (int k = 0; k < _p.length; k++)
				_p[k] = _model._proba0.get(_chain._states[k]);
			// The initial probability of the immediate states is moved at once.
			_chain.leaveImmediate(_p);

			double time = 0;
			int guard = 0;
			for (int ti = 0; ti < nbTimes; ti++) {
				double target = _model._times[ti];
				// Times are ascending, so each target is reached from the previous one. A target 0
				// gives the initial probabilities.
				while (time < target) {
					// Returns before writing, so a stopped run leaves Result empty.
					if (_action.isStopped())
						return;
					// Each step ends at the next computation time or at the end of the phase,
					// whichever comes first.
					double next = Math.min(target, phaseEnd);
					advance(next - time);
					time = next;
					if (time >= phaseEnd) {
						// end of the phase: towards the next phase
						double[] phase = _model._phases.get(phaseIdx);
						int nextIdx = indexOfPhase((int) phase[3]);
						if (nextIdx < 0)
							throw new IOException(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, String.valueOf(phaseIdx + 1)));
						// The matrix is the ending phase's, the model the next phase's.
						changePhase((int) phase[4], (int) _model._phases.get(nextIdx)[1]);
						phaseIdx = nextIdx;
						double duration = _model._phases.get(phaseIdx)[2];
						// guard counts consecutive phases of zero duration. With 3 phases, the
						// 31st in a row is reported as a phase loop.
						if (duration <= 0 && ++guard > 10 * _model._phases.size())
							throw new IOException(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, String.valueOf(phaseIdx + 1)));
						if (duration > 0)
							guard = 0;
						phaseEnd = time + duration;
					}
				}
				proba[ti] = fullProba();
				// A copy, because _sojourn keeps accumulating.
				sojourn[ti] = _sojourn.clone();
				w[ti] = currentW();
				wSum[ti] = _wSum;
			}
			writeResults(wr, proba, sojourn, w, wSum);
		}

		private int indexOfPhase(int id) {
			for (int i = 0; i < _model._phases.size(); i++) {
				if ((int) _model._phases.get(i)[0] == id)
					return i;
			}
			return -1;
		}

		/**
		 * Advances the current chain of a duration.
		 */
		private void advance(double h) {
			// Zero-length steps, as when a phase ends on a computation time, are skipped.
			if (h <= 0)
				return;
			double[][][] step = _chain.step(h);
			// The integral must use the probabilities at the start of the step, so it is taken
			// before _p moves on.
			double[] integral = vectMult(_p, step[1]);
			_p = vectMult(_p, step[0]);
			for (int k = 0; k < integral.length; k++) {
				_sojourn[_chain._states[k]] += integral[k];
				// The integral of W is the sojourn of each state times its failure rate.
				_wSum += integral[k] * _chain._failureRate[k];
			}
		}

		/**
		 * Carries the probabilities to the model of the next phase, through a matrix or unchanged.
		 */
		private void changePhase(int matrixId, int nextModel) throws IOException {
			double[] full = fullProba();
			Chain next = getChain(nextModel);
			double[] p = new double[next._states.length];
			Map<Integer, Integer> local = new HashMap<Integer, Integer>();
			for (int k = 0; k < next._states.length; k++)
				local.put(next._states[k], k);
			// Without a matrix, or with an unknown id, each state keeps its probability if the
			// next model has it, and loses it otherwise. Matrix entries into states outside the
			// next chain are dropped.
			List<double[]> matrix = matrixId < 0 ? null : _model._matrixes.get(matrixId);
			if (matrix == null) {
				for (int i = 0; i < _n; i++) {
					Integer k = local.get(i);
					if (k != null)
						p[k] += full[i];
				}
			} else {
				for (double[] entry : matrix) {
					Integer k = local.get((int) entry[1]);
					if (k != null)
						p[k] += full[(int) entry[0]] * entry[2];
				}
			}
			_chain = next;
			_p = p;
			// The immediate states of the new chain are left at once.
			_chain.leaveImmediate(_p);
		}

		/**
		 * @return the probability of every state of the model (0 outside the current chain)
		 */
		private double[] fullProba() {
			// States outside the current chain get 0.
			double[] full = new double[_n];
			for (int k = 0; k < _p.length; k++)
				full[_chain._states[k]] = _p[k];
			return full;
		}

		private double currentW() {
			double res = 0;
			for (int k = 0; k < _p.length; k++)
				res += _p[k] * _chain._failureRate[k];
			return res;
		}

		private void writeResults(Writer wr, double[][] proba, double[][] sojourn, double[] w, double[] wSum) throws IOException {
			double[] times = _model._times;
			int nbTimes = times.length;
			for (int i = 0; i < _n; i++) {
				String name = _model._names.get(i);
				wr.write("result\t" + MComputeTypes.PROBA.name() + "\t" + name + "\n");
				for (int t = 0; t < nbTimes; t++)
					wr.write(num(times[t]) + "\t" + num(proba[t][i]) + "\n");
				wr.write("end\n");
				wr.write("result\t" + MComputeTypes.SOJOURN.name() + "\t" + name + "\n");
				for (int t = 0; t < nbTimes; t++)
					wr.write(num(times[t]) + "\t" + num(sojourn[t][i]) + "\n");
				wr.write("end\n");
			}

			// measures of the system: value and integral at each time
			Map<MComputeTypes, double[][]> system = new LinkedHashMap<MComputeTypes, double[][]>();
			// System measures are written in the order of the measures record.
			for (MComputeTypes type : _model._measures) {
				double[] value = new double[nbTimes];
				double[] sum = new double[nbTimes];
				for (int t = 0; t < nbTimes; t++) {
					double avail = 0, availSum = 0, eff = 0, effSum = 0;
					for (int i = 0; i < _n; i++) {
						// Only available states count; efficiency weighs each of them.
						if (_model._available.get(i)) {
							avail += proba[t][i];
							availSum += sojourn[t][i];
							eff += _model._effic.get(i) * proba[t][i];
							effSum += _model._effic.get(i) * sojourn[t][i];
						}
					}
					switch (type) {
					case AVAIL:
						value[t] = avail;
						sum[t] = availSum;
						break;
					case UNAVAIL:
						value[t] = 1 - avail;
						// Integral of unavailability: elapsed time minus the sojourn in available
						// states.
						sum[t] = times[t] - availSum;
						break;
					case EFF:
						value[t] = eff;
						sum[t] = effSum;
						break;
					case UNEFF:
						value[t] = 1 - eff;
						sum[t] = times[t] - effSum;
						break;
					case W:
						value[t] = w[t];
						sum[t] = wSum[t];
						break;
					case LBDEQ:
						// Conditional failure rate W/availability, 0 when nothing is available.
						// Its integral comes from trapezes, the first one being value times time:
						// values 0.2 then 0.4 at times 10 and 20 give 2 then 5.
						value[t] = avail > 0 ? w[t] / avail : 0;
						// integral by trapezes between the computation times
						sum[t] = t == 0 ? value[t] * times[t] : sum[t - 1] + (value[t] + value[t - 1]) / 2 * (times[t] - times[t - 1]);
						break;
					default:
						break;
					}
				}
				system.put(type, new double[][] { value, sum });
			}
			for (Map.Entry<MComputeTypes, double[][]> e : system.entrySet()) {
				double[] value = e.getValue()[0];
				double[] sum = e.getValue()[1];
				wr.write("result\t" + e.getKey().name() + "\t" + SYSTEM + "\n");
				for (int t = 0; t < nbTimes; t++) {
					wr.write(num(times[t]) + "\t" + num(value[t]));
					if (_model._sumAvg) {
						// Mean over [0, t] is the integral divided by t; at time 0 the value
						// itself.
						double mean = times[t] > 0 ? sum[t] / times[t] : value[t];
						wr.write("\t" + num(mean) + "\t" + num(sum[t]));
					}
					wr.write("\n");
				}
				wr.write("end\n");
			}
		}

		private static String num(double value) {
			// Locale.ROOT keeps a dot as decimal separator, so parseResult can read the text back
			// with Double.parseDouble. Seventeen significant digits; very small or large values
			// come in scientific notation.
			return String.format(Locale.ROOT, "%.17g", value);
		}
	}
}
