package Markov.Doc;

import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;
import Computation.EngineComputeHelper;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.Logical;
import Cvt.Logical.NetManager;
import Cvt.Res.ResCvt;

import Markov.MarkOptions;
import Markov.Res.ResMarkov;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.TimeUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manager of the logicals of a Markov document: the states (data type 30), the transitions (31),
 * the matrixes of the multi-phase computations (200) and the constants. The expressions of the
 * rates are written and evaluated as the boolean modules do (parameters and constants).
 */
public class MNetManager extends DataManager implements NetManager {

	/** Tolerance on the sum of the initial probabilities */
	public static final double PROBA_SUM_TOLERANCE = 1e-6;

	public MNetManager(Document doc) {
		super(doc);
	}

	@Override
	protected LogTypeDefineFactory getFactory() {
		return new MNetLogDefineFactory();
	}

	@Override
	public String getModelName() {
		return "MENU_NET_MODEL_MARKOV";
	}

	/** Manager type of the Markov pages */
	@Override
	public int getType() {
		return 5;
	}

	@Override
	public boolean isLink(int type) {
		return type == 31;
	}

	@Override
	public int getLinkDataType(int mngType) {
		return 31;
	}

	/**
	 * The transitions have no name: an empty name is accepted for them.
	 */
	@Override
	public boolean verifyNameCharacters(int type, String sval) {
		// The name must not be null, since its length is read before the parent check. Only a
		// transition (type 31) may have an empty name.
		if (type == 31 && sval.length() == 0)
			return true;
		return super.verifyNameCharacters(type, sval);
	}

	/**
	 * A Markov document without state is empty.
	 */
	@Override
	public boolean isEmptyManager() {
		// Only states count: a document holding transitions or constants but no state is still
		// empty.
		return size(30) == 0;
	}

	@Override
	public void writeHeaderXML(IndentWriter out) throws IOException {
		out.write("<logicals-manager next-id=\"");
		out.write(Long.toString(getNextIdx()));
		out.write("\">\n");
		out.addIndent(1);
	}

	/**
	 * Besides the checks of each logical: the names of the constants are unique, and the initial
	 * probabilities of the states of each model sum to 1.
	 */
	@Override
	public boolean verifyLogicals(Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts) {
		// The checks are combined with &= rather than &&, so each one still runs after a failure
		// and all the messages are collected.
		boolean result = super.verifyLogicals(logs, mess, opts);
		result &= verifyExport(getConcernedLogicals(logs, 101).iterator(), mess, ResCvt.getString("VERIFY_DOUBLE_CST"));
		// Returns early so that an empty model does not also report an initial probability sum of
		// 0.
		if (size(30) == 0) {
			mess.addError(ResMarkov.getString(ResMarkov.VERIFY_MARKOV_NO_STATE));
			return false;
		}
		// sum of the initial probabilities, model by model
		Map<Integer, Double> sums = new HashMap<Integer, Double>();
		// A state that is not drawn counts in model 0, because getModelIndex returns 0 for it.
		for (Iterator<? extends Logical> it = iterator(30); it.hasNext();) {
			MLogNode state = (MLogNode) it.next();
			int model = getModelIndex(state);
			double proba = state.getFloatProperty(MLogNode.PROP_PROBA).doubleValue();
			Double sum = sums.get(model);
			sums.put(model, (sum == null ? 0 : sum) + proba);
		}
		// Null options count as a single-phase computation. There the sums of all the models are
		// added together: two pages holding 0.6 and 0.4 give 1 and are accepted.
		boolean multi = opts != null && opts.isProperty(MarkOptions.MARKOV, MarkOptions.MULTIACTIVATED);
		if (multi) {
			// only the model of the first phase needs initial probabilities
			Object period = opts.getProperty(MarkOptions.MARKOV, MarkOptions.PERIOD);
			// A period option that is not an MPeriod makes model 0 the first one.
			int firstModel = period instanceof MPeriod ? ((MPeriod) period).getModelIdx(0) : 0;
			Double sum = sums.get(firstModel);
			// No sum means no state of the first model has been met. It is reported as 0. The
			// tolerance absorbs rounding: in double, 0.1 + 0.2 gives 0.30000000000000004.
			if (sum == null || Math.abs(sum - 1.0) > PROBA_SUM_TOLERANCE) {
				mess.addError(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_INITIAL_PROBA_SUM, sum == null ? 0 : sum));
				result = false;
			}
		} else {
			double total = 0;
			for (Double sum : sums.values())
				total += sum;
			if (Math.abs(total - 1.0) > PROBA_SUM_TOLERANCE) {
				mess.addError(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_INITIAL_PROBA_SUM, total));
				result = false;
			}
		}
		return result;
	}

	/**
	 * @param log a logical drawn on a page
	 * @return the index of the model (top page of the document) where the logical is drawn, 0 if it
	 *         is not drawn
	 */
	public int getModelIndex(Logical log) {
		// Any missing step (document, mediator, graph or parent page) gives 0, so the logical is
		// counted with the first model.
		Document doc = getDoc();
		if (doc == null || doc.getMediator() == null)
			return 0;
		ToolGraph graph = doc.getMediator().getGraph(log);
		if (graph == null || graph.getParentPage() == null)
			return 0;
		Page root = graph.getParentPage().getRootPage();
		// The index is taken among the top pages. A root page missing from that list also gives 0.
		int idx = doc.getGraphicManager().getPages().indexOf(root);
		return idx < 0 ? 0 : idx;
	}

	@Override
	public EvaluateHelper getEvaluateHelper() {
		return ArlLawManager.getEvaluator(this);
	}

	private FormatLogsVerifyHelper _verifyHelper;

	@Override
	public FormatLogsVerifyHelper getSyntaxVerifyHelper() {
		// Created on first use, then kept for the life of the manager. The same holds for the
		// compiler and the compute helper below.
		if (_verifyHelper == null)
			_verifyHelper = new BoolVerifyHelper();
		return _verifyHelper;
	}

	private FormatLogsCompileHelper _compiler;

	@Override
	public FormatLogsCompileHelper getCompileHelper() {
		if (_compiler == null)
			_compiler = new ParamCompiler();
		return _compiler;
	}

	private MComputeHelper _computeHelper;

	@Override
	public EngineComputeHelper getComputeHelper() {
		if (_computeHelper == null)
			_computeHelper = new MComputeHelper(this);
		return _computeHelper;
	}

	/**
	 * Helper of the Markov computations: checks the model, writes it in the data file of the engine
	 * (see {@link Markov.Computation.AlbiziaMarkovEngineManager} for the format), and links the
	 * names of the engine to the states.
	 */
	public static class MComputeHelper implements EngineComputeHelper {

		/** Engine name of the results of the whole system */
		public static final String SYSTEM_ENGINE_ID = "system";

		private final MNetManager _mng;

		public MComputeHelper(MNetManager mng) {
			_mng = mng;
		}

		public MNetManager getDataManager() {
			return _mng;
		}

		/**
		 * The model must be correct, the times readable, and in a multi-phase computation the period
		 * and its matrixes correct.
		 */
		@Override
		public boolean verifyModel(CaseAnalysis ca, GRIFMessages sb) {
			OptionsToolsInterface opts = ca.getParams();
			boolean result = _mng.isCorrect(sb, opts);
			String times = (String) opts.getProperty(MarkOptions.MARKOV, MarkOptions.TIMES);
			Double[] values = null;
			// A RuntimeException from getTimes is handled like an empty list, so an unreadable
			// text becomes an error message rather than an exception.
			try {
				values = times == null ? null : TimeUnit.getTimes(times);
			} catch (RuntimeException e) {
				values = null;
			}
			if (values == null || values.length == 0) {
				sb.addError(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " : " + times);
				result = false;
			}
			if (opts.isProperty(MarkOptions.MARKOV, MarkOptions.MULTIACTIVATED)) {
				Object period = opts.getProperty(MarkOptions.MARKOV, MarkOptions.PERIOD);
				int nbModels = _mng.getDoc().getGraphicManager().getNbrPage();
				// A period option that is not an MPeriod is reported as bad phase "1".
				String bad = period instanceof MPeriod ? ((MPeriod) period).verify(nbModels) : "1";
				if (bad != null) {
					sb.addError(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, bad));
					result = false;
				} else {
					// This cast holds: bad is null only when the period is an MPeriod.
					MPeriod per = (MPeriod) period;
					for (int i = 0; i < per.getPhaseNbr(); i++) {
						int chain = per.getChainId(i);
						if (chain == MPeriod.NO_CHAIN) {
							// without matrix, the probabilities stay in the same model
							int next = per.indexOfId(per.getNextID(i));
							if (next >= 0 && !per.getModelIdx(next).equals(per.getModelIdx(i))) {
								sb.addError(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, String.valueOf(i + 1)));
								result = false;
							}
							continue;
						}
						// The chain is the ID of a matrix logical (type 200). A missing matrix is
						// reported with the number of the phase, counted from 1.
						Logical matrix = _mng.findById(200, new CvtLong(chain));
						if (matrix == null) {
							sb.addError(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, String.valueOf(i + 1)));
							result = false;
						} else
							result &= matrix.isCorrect(sb, opts);
					}
				}
			}
			return result;
		}

		/**
		 * Writes the model, evaluated, in the text format read by the engine.
		 */
		@Override
		public void writeDataEngine(CaseAnalysis ca, Appendable wr) throws IOException, GrifException {
			OptionsToolsInterface opts = ca.getParams();
			EvaluateHelper evaluator = _mng.getEvaluateHelper();

			// Fields are tab separated and lines come in this order: header, options, times,
			// measures, states, transitions, then phases and matrixes for a multi-phase
			// computation.
			wr.append("markov\t1\n");
			wr.append("options\tepsilon\t").append(num(opts.getFloatProperty(MarkOptions.MARKOV, MarkOptions.EPSILON)));
			wr.append("\tsumavg\t").append(String.valueOf(opts.isProperty(MarkOptions.MARKOV, MarkOptions.WITH_SUM_AND_MEAN)));
			boolean multi = opts.isProperty(MarkOptions.MARKOV, MarkOptions.MULTIACTIVATED);
			wr.append("\tmulti\t").append(String.valueOf(multi)).append('\n');

			wr.append("times");
			// Relies on verifyModel having accepted the times. Unlike there, an exception from
			// getTimes is not caught here.
			for (Double time : TimeUnit.getTimes((String) opts.getProperty(MarkOptions.MARKOV, MarkOptions.TIMES)))
				wr.append('\t').append(num(time));
			wr.append('\n');

			wr.append("measures");
			// Pairs of option key and engine keyword. Only the selected measures are written,
			// always in this order.
			String[][] measures = { { MarkOptions.EFF, "EFF" }, { MarkOptions.UNEFF, "UNEFF" }, { MarkOptions.AVAIL, "AVAIL" },
					{ MarkOptions.UNAVAIL, "UNAVAIL" }, { MarkOptions.W, "W" }, { MarkOptions.LBDEQ, "LBDEQ" } };
			for (String[] measure : measures) {
				if (opts.isProperty(MarkOptions.MARKOV, measure[0]))
					wr.append('\t').append(measure[1]);
			}
			wr.append('\n');

			for (Iterator<? extends Logical> it = _mng.iterator(30); it.hasNext();) {
				MLogNode state = (MLogNode) it.next();
				wr.append("state\t").append(state.getExport());
				wr.append('\t').append(String.valueOf(_mng.getModelIndex(state)));
				// Columns of a state line: export name, model index, initial probability,
				// efficiency, available flag, immediate flag.
				wr.append('\t').append(num(state.getFloatProperty(MLogNode.PROP_PROBA).doubleValue()));
				wr.append('\t').append(num(state.getEffic().Float()));
				wr.append('\t').append(state.isBoolProperty(MLogNode.PROP_AVAILABLE) ? "1" : "0");
				wr.append('\t').append(state.isBoolProperty(MLogNode.PROP_IMMEDIATE) ? "1" : "0");
				wr.append('\n');
			}
			for (Iterator<? extends Logical> it = _mng.iterator(31); it.hasNext();) {
				MLogLink trans = (MLogLink) it.next();
				// A transition missing an end is skipped without a message.
				if (trans.getSrc() == null || trans.getDest() == null)
					continue;
				// A transition without a rate is written with rate 0.
				double rate = trans.getRate() == null ? 0 : evaluator.evaluate(trans.getRate());
				wr.append("trans\t").append(trans.getSrc().getExport()).append('\t').append(trans.getDest().getExport());
				wr.append('\t').append(num(rate)).append('\n');
			}
			if (multi) {
				// verifyModel has checked that this option is an MPeriod.
				MPeriod period = (MPeriod) opts.getProperty(MarkOptions.MARKOV, MarkOptions.PERIOD);
				List<Integer> chains = new ArrayList<Integer>();
				for (int i = 0; i < period.getPhaseNbr(); i++) {
					wr.append("phase\t").append(String.valueOf(period.getId(i))).append('\t').append(String.valueOf(period.getModelIdx(i)));
					wr.append('\t').append(num(period.getDuration(i))).append('\t').append(String.valueOf(period.getNextID(i)));
					wr.append('\t').append(String.valueOf(period.getChainId(i))).append('\n');
					// Each matrix is written once, even when several phases use it, in the order
					// of its first use.
					if (period.getChainId(i) != MPeriod.NO_CHAIN && !chains.contains(period.getChainId(i)))
						chains.add(period.getChainId(i));
				}
				for (Integer chain : chains) {
					MLogMatrix matrix = (MLogMatrix) _mng.findById(200, new CvtLong(chain.longValue()));
					// A matrix that cannot be found is skipped. verifyModel reports it.
					if (matrix == null)
						continue;
					for (MLogMatrix.Entry entry : matrix.getEntries()) {
						wr.append("matrix\t").append(String.valueOf(chain)).append('\t').append(String.valueOf(entry.getFrom()));
						wr.append('\t').append(String.valueOf(entry.getTo()));
						wr.append('\t').append(num(evaluator.evaluate(entry.getValue()))).append('\n');
					}
				}
			}
		}

		private static String num(double value) {
			// Locale.ROOT keeps '.' as the decimal separator whatever the default locale is. 17
			// significant digits let a double read back unchanged: 0.1 is written
			// 0.10000000000000001.
			return String.format(Locale.ROOT, "%.17g", value);
		}

		/**
		 * A state is named by its ID in the engine; the system results have their own name.
		 */
		@Override
		public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {
			// The system name is tested first, so it takes precedence over a state exported with
			// the same text.
			if (SYSTEM_ENGINE_ID.equals(engineID))
				return new SystemTarget();
			Logical log = ca.getLogical(Integer.valueOf(30), engineID, onComputedDoc);
			return new CATargetLogical(log, engineID);
		}

		@Override
		public void createConnectionMap(CaseAnalysis ca) {
			// The key is the export name, the same one written on the state lines of the data
			// file.
			for (Iterator<? extends Logical> it = _mng.iterator(30); it.hasNext();) {
				Logical state = it.next();
				ca.addConnection(30, state.getExport(), state);
			}
		}
	}

	/**
	 * Target of the results of the whole system (availability, efficiency, w, lambda eq...).
	 */
	public static class SystemTarget extends CATarget {

		public SystemTarget() {
			super(MComputeHelper.SYSTEM_ENGINE_ID);
		}

		@Override
		public String getTargetName() {
			return ResMarkov.getString(ResMarkov.GLOBAL_SYSTEM);
		}

		@Override
		public boolean isConnected() {
			// Always connected: it depends on no logical that could be missing.
			return true;
		}

		@Override
		public CATarget clone() {
			// Holds no state, so a new instance serves as the clone.
			return new SystemTarget();
		}
	}
}
