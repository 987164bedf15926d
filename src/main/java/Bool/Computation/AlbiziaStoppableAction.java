package Bool.Computation;

import Bool.AraliaOptions;
import Bool.Computation.Cuts.ZDisplayCutsBytesWriter;
import Bool.Computation.Formats.AlbiziaMeasurePrinter;
import Bool.Doc.BFRCCFType;
import Bool.Doc.ComputeCacheProvider;
import Bool.Doc.WithAllocation;
import Bool.Doc.WithCost;
import Bool.Res.ResAralia;

import Computation.Case.CaseAnalysis;
import Computation.ComputeCache;

import Cvt.Option.NumberListOption;

import Util.Action.ActionStoppable;
import Util.Action.ActionWithProgress;
import Util.Action.ProgressDisplayer;
import Util.Logging.GRIFMessage;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;
import Util.Xml.XMLEscape;

import com.total.albizia.api.AlbiBDD;
import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiControlCompute;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiNode;
import com.total.albizia.api.AlbiStopComputeException;
import com.total.albizia.api.AlbiStore;
import com.total.albizia.api.AlbiProperties;
import com.total.albizia.api.AlbiStoreFactory;
import com.total.albizia.api.AlbiWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The computation of a case analysis by the boolean engine, in its own thread: the DAG written
 * for the case (file "Data", and "DagWithComp" / "DagWithSystems" for the cut sets by components
 * or by systems) is loaded in a store of the engine, its CCF expanded, its variables ordered and
 * its BDD built; then the results asked by the options are computed and written in the XML file
 * "Result" of the case, read back by {@link Aralia4XMLReaderCuts}:
 * <ul>
 * <li>the probabilities U(t) (measure PR), frequencies w(t) (UFI), equivalent failure rates
 * w/(1-U) (LBDEQ) of the targets at the times of the computation, and the probabilities of the
 * allocations (ALLOC);</li>
 * <li>the importance factors of the leaves for the targets of the importance factors, derived
 * from the Birnbaum factor Ib = P(top | leaf) - P(top | not leaf): MIF (Ib), CIF (Ib p/P), DIF
 * (p P(top | leaf) / P), RAW (P(top | leaf) / P), RRW (P / P(top | not leaf)), BP (integral of Ib
 * w(leaf) over integral of w(top));</li>
 * <li>the minimal cut sets (or prime implicants) of the targets of the products, encoded by
 * {@link ZDisplayCutsBytesWriter}, with the probabilities and frequencies of the leaves at the
 * time of the cut sets;</li>
 * <li>the attributes of the nodes (targets, costs, allocations...).</li>
 * </ul>
 * The XML: {@code <albizia-results>} holding {@code <node name><att name value/></node>},
 * {@code <measure type target><pt t v/>...</measure>}, {@code <factor type system event><pt t
 * v/>...</factor>}, {@code <cuts type target><data>...</data><freq>...</freq></cuts>} and
 * {@code <error>} (the types are names of {@link BDDComputeTypes}).
 */
public class AlbiziaStoppableAction implements ActionStoppable, ActionWithProgress
{
	/** Attributes of the nodes written in the results. */
	private static final List<String> NODE_ATTRIBUTES = new ArrayList<>();

	/**
	 * The list order is the order of the att elements of each node: the target attributes, the
	 * cost attributes with a non-empty name, then allocation and UFI-without.
	 */
	static
	{
		for (ComputationTarget target : ComputationTarget.values())
		{
			if (target.getAttribute() != null)
				NODE_ATTRIBUTES.add(target.getAttribute());
		}
		for (WithCost.Cost cost : WithCost.Cost.values())
		{
			if (!cost.getGRIFAttr().isEmpty())
				NODE_ATTRIBUTES.add(cost.getGRIFAttr());
		}
		NODE_ATTRIBUTES.add(WithAllocation.ALLOC_ATTRIBUT);
		NODE_ATTRIBUTES.add(AlbiStore.ATTR_UFI_WITHOUT);
	}

	private final CaseAnalysis _ca;
	private final ComputeCacheProvider _cacheProvider;
	private final File _resultFile;
	/** The DAG files: the main one, then optionally the ones by components and by systems. */
	private final File _mainDag;
	private final File _compDag;
	private final File _systemsDag;

	private volatile boolean _launched = false;
	private volatile boolean _finished = false;
	private volatile boolean _resultOK = false;
	private volatile boolean _stopRequested = false;
	private volatile ProgressDisplayer _progress = ProgressDisplayer.NULLDISPLAYER;

	private final GRIFMessages _messages = new GRIFMessages();

	/**
	 * The computation of a case analysis of the application: the DAG files and the result file are
	 * the ones of the case.
	 *
	 * @param ca the case analysis (a {@link CaseAnalysisWithDags})
	 * @param cacheProvider the document, when it keeps the BDD computed (may be null)
	 */
	public AlbiziaStoppableAction(final CaseAnalysis ca, final ComputeCacheProvider cacheProvider)
	{
		_ca = ca;
		_cacheProvider = cacheProvider;
		_resultFile = ca.getFile("Result");
		_mainDag = getDagFile(ca, 0);
		// The DAGs by components and by systems are taken only when the options ask for those cut
		// sets; otherwise they stay null and are never loaded.
		_compDag = ca.getParams().isProperty("Aralia", "ProductsFailureComponent") ? getDagFile(ca, 1) : null;
		_systemsDag = ca.getParams().isProperty("Aralia", "ProductsFailureSystems") ? getDagFile(ca, 2) : null;
	}

	/**
	 * The computation of the external launcher: the first DAG file is the main one; the files
	 * named as the DAG by components ("DagWithComp") or by systems ("DagWithSystems") give the cut
	 * sets by components or by systems.
	 *
	 * @param ca the case analysis
	 * @param resultFile the result file
	 * @param dagFiles the DAG files
	 */
	public AlbiziaStoppableAction(final BDDDefaultCaseAnalysis ca, final File resultFile, final List<File> dagFiles)
	{
		_ca = ca;
		_cacheProvider = null;
		_resultFile = resultFile;
		File main = null;
		File comp = null;
		File systems = null;
		for (File file : dagFiles)
		{
			final String name = file.getName();
			// The first file is always the main DAG, whatever its name. The files that follow are
			// sorted by name, systems before components, so a name matching both counts as
			// systems. Files for laws and parameters or formulas are left aside.
			if (main == null)
				main = file;
			else if (name.contains(CaseAnalysisWithDags.FILE_SYSTEMS_DAG_FULL) && !name.contains("LawsAndParams")
					&& !name.contains("Formula"))
				systems = file;
			else if (name.contains(CaseAnalysisWithDags.FILE_COMPONENT_DAG_FULL) && !name.contains("LawsAndParams")
					&& !name.contains("Formula"))
				comp = file;
			else
				Loggeur.log(Loggeur.FINE, "DAG file not used (its content is in the main DAG): " + file);
		}
		_mainDag = main;
		// A file found by name is still ignored when its option is off.
		_compDag = ca.getParams().isProperty("Aralia", "ProductsFailureComponent") ? comp : null;
		_systemsDag = ca.getParams().isProperty("Aralia", "ProductsFailureSystems") ? systems : null;
	}

	private static File getDagFile(final CaseAnalysis ca, final long mode)
	{
		if (!(ca instanceof CaseAnalysisWithDags))
			return mode == 0 ? ca.getFile(CaseAnalysisWithDags.FILE_FAILURE_DAG_FULL) : null;
		try
		{
			return ((CaseAnalysisWithDags) ca).getFileOfGenModeFull(mode);
		}
		catch (IOException e)
		{
			Loggeur.log(e);
			// A file that cannot be obtained is null; loadModel then reports the DAG as missing.
			return null;
		}
	}

	// ---------------------------------------------------------------------------
	// -- Action
	// ---------------------------------------------------------------------------

	@Override
	public void setProgressDisplayer(final ProgressDisplayer displayer)
	{
		// A null displayer is replaced by the no-op one, so the progress calls never need a null
		// check.
		_progress = displayer == null ? ProgressDisplayer.NULLDISPLAYER : displayer;
	}

	@Override
	public synchronized void launchAction()
	{
		// The flag is read and set under the lock, so a second launch does nothing and only one
		// thread ever computes.
		if (_launched)
			return;
		_launched = true;
		final Thread thread = new Thread(this::compute, "Albizia " + _ca.getName());
		// A daemon thread does not keep the application alive while it computes.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public boolean isLaunched()
	{
		return _launched;
	}

	@Override
	public boolean isFinished()
	{
		return _finished;
	}

	@Override
	public boolean isResultOK()
	{
		// A stopped computation is never reported as correct, even when the result was written
		// before the stop.
		return _resultOK && !_stopRequested;
	}

	@Override
	public String getActionName()
	{
		return _ca.getName();
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}

	@Override
	public void requestStop()
	{
		// The flag is all a stop request sets; it is read between the steps, and by the engine
		// through the control objects.
		_stopRequested = true;
	}

	@Override
	public boolean isStopped()
	{
		return _stopRequested;
	}

	/**
	 * @return the errors and warnings of the computation
	 */
	public GRIFMessages getMessages()
	{
		return _messages;
	}

	// ---------------------------------------------------------------------------
	// -- Computation
	// ---------------------------------------------------------------------------

	/** A store of the engine, its BDD and the DAG it comes from. */
	private static final class Model
	{
		AlbiStore store;
		AlbiBDD bdd;
	}

	private void compute()
	{
		_progress.setIndeterminate(true);
		_progress.setNote(ResAralia.getString("DLG_COMPUTATION_ALBIZIA_LOADING"));
		// The case is marked as not computed from the cached BDD, because the cache is released
		// just after.
		if (_ca instanceof CaseAnalysisWithDags)
			((CaseAnalysisWithDags) _ca).setComputedWithCachedBDD(false);
		releaseCache();
		final StringWriter results = new StringWriter();
		final List<Model> models = new ArrayList<>();
		try
		{
			// the date of the computation and the version of the application, read back as the
			// information of the case (CaseAnalysis.INFO_DATE, INFO_APPL_VERSION)
			results.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<albizia-results date=\"")
					.append(String.valueOf(System.currentTimeMillis())).append("\" appl=\"")
					.append(XMLEscape.toXML(Cvt.GRIFVersions.CURRENT_VERSION)).append("\">\n");
			final Model main = loadModel(_mainDag, "main");
			// When the main model cannot be loaded, its error is already in the messages. No
			// result file is written, _resultOK stays false, and the finally block still reports
			// and finishes.
			if (main == null)
				return;
			// Each loaded model is added to the list at once, so the finally block releases it
			// whatever happens next.
			models.add(main);
			writeNodeAttributes(main, results);

			computeProbabilities(main, results);
			computeImportanceFactors(main, results);

			if (AraliaOptions.withComputeProducts(_ca.getParams()))
			{
				if (_ca.getParams().isProperty("Aralia", "ProductsFailureMode"))
					computeCuts(main, BDDComputeTypes.PRODUCTS, results);
				// The other DAGs are loaded only after the main cut sets and only while no stop is
				// asked, so at most one extra store is built at a time.
				if (_compDag != null && !_stopRequested)
				{
					final Model comp = loadModel(_compDag, "components");
					if (comp != null)
					{
						models.add(comp);
						computeCuts(comp, BDDComputeTypes.PRODUCTS_FOR_COMPS, results);
					}
				}
				if (_systemsDag != null && !_stopRequested)
				{
					final Model systems = loadModel(_systemsDag, "systems");
					if (systems != null)
					{
						models.add(systems);
						computeCuts(systems, BDDComputeTypes.PRODUCTS_FOR_SYS, results);
					}
				}
			}
			if (_stopRequested)
				return;
			results.append("</albizia-results>\n");
			writeResultFile(results.toString());
			// Warnings alone do not spoil the result; any error does.
			_resultOK = !_messages.containsErrors();
		}
		catch (AlbiStopComputeException e)
		{
			// A stop is not an error: it adds no message and leaves _resultOK false.
			Loggeur.log(Loggeur.FINE, "Albizia computation stopped");
		}
		catch (IOException | RuntimeException | OutOfMemoryError e)
		{
			Loggeur.log(e);
			_messages.addError(ResAralia.msgFormat("DLG_COMPUTATION_ALBIZIA_ERROR_MF", String.valueOf(e.getMessage())));
		}
		finally
		{
			for (Model model : models)
				release(model);
			reportMessages();
			_progress.setIndeterminate(false);
			// Finished is set last, so a caller that sees it finished finds the messages complete
			// and the stores released.
			_finished = true;
		}
	}

	/**
	 * The BDD are built again at each computation (the laws of the model may have changed): the
	 * BDD kept by the document are released.
	 */
	private void releaseCache()
	{
		if (_cacheProvider == null || _cacheProvider.getCache() == null)
			return;
		final ComputeCache cache = _cacheProvider.getCache();
		// The cache is invalidated only when its lock is obtained; when lock() returns false, the
		// cache is left as it is.
		if (cache.lock())
		{
			try
			{
				cache.invalidComputeCache();
			}
			finally
			{
				cache.unlock();
			}
		}
	}

	private void reportMessages()
	{
		for (GRIFMessage msg : _messages)
			_ca.addWarning(msg.toString());
		if (!_messages.isEmpty())
			Loggeur.log(_messages.containsErrors() ? Loggeur.SEVERE : Loggeur.WARNING, _messages.toString());
	}

	private void release(final Model model)
	{
		// The BDD is disposed before its store is deleted. A runtime error is only logged, so one
		// failed release does not stop the others.
		try
		{
			if (model.bdd != null)
				model.bdd.dispose();
			if (model.store != null)
				AlbiStoreFactory.getInstance().deleteStore(model.store);
		}
		catch (RuntimeException e)
		{
			Loggeur.log(e);
		}
	}

	/**
	 * Loads a DAG file in a new store of the engine, expands its CCF, orders its variables and
	 * builds its BDD.
	 *
	 * @return the model, null on error (reported)
	 */
	private Model loadModel(final File dag, final String kind) throws IOException
	{
		if (dag == null || !dag.exists())
		{
			_messages.addError(ResAralia.msgFormat("DLG_COMPUTATION_ALBIZIA_NO_DAG_MF", String.valueOf(dag)));
			return null;
		}
		final Model model = new Model();
		// The buffer name holds the case ID and the kind, so the main, component and system stores
		// of one case have different names.
		final String bufferName = "GRIF-" + _ca.getCAID() + "-" + kind;
		model.store = AlbiStoreFactory.getInstance().createStore();
		final AlbiErrorHandler loadHandler = new AlbiErrorHandler();
		final boolean loaded;
		// The whole DAG is read into memory in UTF-8 before the engine parses it.
		try (Reader reader = new StringReader(readText(dag)))
		{
			loaded = model.store.loadStream(AlbiStore.Format.ARALIA, reader, bufferName, loadHandler);
		}
		// The load messages are always recorded, even when the load fails; expansion runs only
		// when the load succeeded without errors.
		if (!addEngineMessages(loadHandler) && loaded)
		{
			// CCF expansion
			final AlbiErrorHandler expandHandler = new AlbiErrorHandler();
			final DefaultAlbiProperties props = new DefaultAlbiProperties(_ca.getParams());
			final Object bfr = _ca.getParams().getProperty("Aralia", "BFRAlgo");
			// The BFR algorithm is passed only when the option holds a BFRCCFType; otherwise the
			// engine's own default applies.
			if (bfr instanceof BFRCCFType)
				props.put(AlbiCCF.PROP_BFR_ALGO, ((BFRCCFType) bfr).getAlbiziaType());
			final Collection<AlbiCCF.Event> events = model.store.expandAllCCF(expandHandler, props);
			if (!addEngineMessages(expandHandler))
			{
				Loggeur.log(Loggeur.FINE, "CCF events: " + (events == null ? 0 : events.size()));
				// The variables are ordered after the CCF expansion, so the events it creates are
				// ordered too; the BDD is built last, on that order.
				model.store.computeIndex(AraliaOptions.getIndexHeuristic(_ca.getParams()));
				model.bdd = AlbiziaEngineManager.createAlbiBDDManager().createBDD(model.store);
				return model;
			}
		}
		// Every failure path releases the half-built model before returning null.
		release(model);
		return null;
	}

	/**
	 * @return true when the engine reported errors
	 */
	private boolean addEngineMessages(final AlbiErrorHandler handler)
	{
		if (handler.isEmpty())
			return false;
		final AlbiziaMessages msgs = new AlbiziaMessages(handler);
		_messages.addMessages(msgs);
		return msgs.containsErrors();
	}

	private static String readText(final File file) throws IOException
	{
		// The capacity comes from the byte length, which for UTF-8 is never less than the number
		// of chars, capped to fit an int; a 1000-byte file gives 1016.
		final StringBuilder sb = new StringBuilder((int) Math.min(Integer.MAX_VALUE, file.length() + 16));
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			final char[] buf = new char[8192];
			int n;
			// The loop stops at end of stream (-1); read never returns 0 with a non-empty buffer.
			while ((n = reader.read(buf)) > 0)
				sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	private void writeResultFile(final String xml) throws IOException
	{
		// A missing result file is an error reported in the messages.
		if (_resultFile == null)
			throw new IOException("No result file");
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_resultFile), StandardCharsets.UTF_8)))
		{
			writer.write(xml);
		}
	}

	private void checkStop() throws AlbiStopComputeException
	{
		if (_stopRequested)
			throw new AlbiStopComputeException();
	}

	// ---------------------------------------------------------------------------
	// -- Nodes
	// ---------------------------------------------------------------------------

	private static String getName(final AlbiNode node)
	{
		return AlbiziaEngineManager.quote(node.getName());
	}

	private static void writeNodeAttributes(final Model model, final Appendable out) throws IOException
	{
		for (AlbiNode node : model.store.getVariables().values())
		{
			// A node element is written only when the node has at least one of the attributes.
			boolean first = true;
			for (String att : NODE_ATTRIBUTES)
			{
				final String value = node.getAttribute(att);
				if (value == null)
					continue;
				if (first)
				{
					out.append(" <node name=\"").append(XMLEscape.toXML(getName(node))).append("\">\n");
					first = false;
				}
				out.append("  <att name=\"").append(XMLEscape.toXML(att)).append("\" value=\"")
						.append(XMLEscape.toXML(value)).append("\"/>\n");
			}
			if (!first)
				out.append(" </node>\n");
		}
	}

	/**
	 * @return the nodes of a target of the computation
	 */
	private List<AlbiNode> getTargetNodes(final Model model, final String targetKey)
	{
		final ComputationTarget target = AraliaOptions.getTarget(_ca.getParams(), targetKey);
		final Set<String> names;
		if (target == ComputationTarget.TARGET_SELECTED)
		{
			// Selected targets keep the order of the options, duplicates removed; for the other
			// targets the store gives the names.
			names = new LinkedHashSet<>();
			for (String name : AraliaOptions.getTargetsSelected(_ca.getParams()))
				names.add(name);
		}
		else
			names = AlbiStoreUtils.getNodesStringList(model.store, target);
		final List<AlbiNode> nodes = new ArrayList<>();
		for (String name : names)
		{
			// A name is looked up as written, then unquoted; names not found in the store are
			// dropped.
			AlbiNode node = model.store.getVariable(name);
			if (node == null)
				node = model.store.getVariable(AlbiziaEngineManager.unQuote(name));
			if (node != null)
				nodes.add(node);
		}
		return nodes;
	}

	private List<Double> getTimes(final String derivedKey, final String timesKey, final String unitKey)
	{
		final Object derived = _ca.getParams().getProperty("Aralia", derivedKey);
		final TreeSet<Double> times = new TreeSet<>();
		// The derived list takes precedence. The TreeSet sorts the times and removes duplicates,
		// which the integrals of BP rely on.
		if (derived instanceof NumberListOption)
		{
			for (Object t : ((NumberListOption<?>) derived).getList())
				times.add(((Number) t).doubleValue());
		}
		if (times.isEmpty())
		{
			final Object txt = _ca.getParams().getProperty("Aralia", timesKey);
			final Object unit = _ca.getParams().getProperty("Aralia", unitKey);
			// With no times given, the default is "at 1".
			final String timesTxt = txt == null ? "at 1" : txt.toString();
			// "auto" gives two points: 0 and the maximum time converted to hours.
			if (!timesTxt.contains("auto"))
				times.addAll(TimeUnit.getSetTime(timesTxt, TimeUnit.getUnit(unit == null ? null : unit.toString())));
			else
			{
				times.add(0.0);
				times.add(TimeUnit.getMaximumTimeInHour(timesTxt, TimeUnit.getUnit(unit == null ? null : unit.toString()), 0.0));
			}
		}
		return new ArrayList<>(times);
	}

	// ---------------------------------------------------------------------------
	// -- Probabilities and frequencies
	// ---------------------------------------------------------------------------

	private void computeProbabilities(final Model model, final Appendable out) throws IOException, AlbiStopComputeException
	{
		final boolean withProba = AraliaOptions.containsProbaOrFreqOpts(_ca.getParams());
		final boolean allocation = _ca.getParams().isProperty("Aralia", "Allocation");
		if (!withProba && !allocation)
			return;
		final List<Double> times = getTimes("@COMPUTATIONTIMESFORPROBA", "Times", "TimesUnit");
		// Each of the four options asks for the same probability measure.
		final boolean pr = isOpt("Probability") || isOpt("Availability") || isOpt("Mean") || isOpt("Sum");
		final boolean w = isOpt("Probaw");
		final boolean lbdeq = isOpt("Probalbdeq") || isOpt("ProbaR") || isOpt("ProbaF");
		if (withProba)
		{
			final List<AlbiNode> targets = getTargetNodes(model, "Target");
			// the values over time are played by the engine, with their means and integrals over
			// time ("Mean", "Sum") and their statistics over samples when the uncertainties of the
			// parameters are propagated ("Activatepropag")
			final DefaultAlbiProperties props = new DefaultAlbiProperties(_ca.getParams());
			if (!isOpt("Activatepropag"))
				props.put(AlbiProperties.PROP_UNCERTAINTY_SAMPLES, Long.valueOf(0L));
			else
				// the same samples of the parameters for every target and measure of the computation
				props.put(AlbiProperties.PROP_UNCERTAINTY_SEED, Long.valueOf(new java.util.Random().nextInt()));
			final AlbiControlCompute control = new StopControl();
			_progress.setIndeterminate(false);
			// At least 1, so the maximum progress is never zero when there is no target.
			_progress.setMaximumProgress(Math.max(1, targets.size()));
			int done = 0;
			for (AlbiNode node : targets)
			{
				checkStop();
				_progress.setNote(ResAralia.msgFormat("DLG_COMPUTATION_ALBIZIA_NODE_MF", node.getName()));
				if (pr)
					playMeasure(out, model, BDDComputeTypes.PR, AlbiBDD.Measure.PROBABILITY, node, times, props, control);
				if (w)
					playMeasure(out, model, BDDComputeTypes.UFI, AlbiBDD.Measure.FREQUENCY_WITHOUT_MARKED, node, times, props,
							control);
				if (lbdeq)
					playMeasure(out, model, BDDComputeTypes.LBDEQ, AlbiBDD.Measure.EQUIVALENT_FAILURE_RATE, node, times, props,
							control);
				_progress.setCurrentProgress(++done);
			}
		}
		if (allocation)
		{
			for (String name : AlbiStoreUtils.getAllocNodes(model.store))
			{
				checkStop();
				final AlbiNode node = model.store.getVariable(name);
				if (node == null)
					continue;
				// The allocations are computed point by point, not played by the engine.
				final double[] us = new double[times.size()];
				for (int i = 0; i < times.size(); i++)
					us[i] = model.bdd.computeProbability(node, times.get(i));
				writeMeasure(out, BDDComputeTypes.ALLOC, node, times, us);
			}
		}
	}

	private boolean isOpt(final String key)
	{
		return _ca.getParams().isProperty("Aralia", key);
	}

	/**
	 * Writes a measure of a target at the times, played by the engine through
	 * {@link AlbiziaMeasurePrinter}.
	 */
	private static void playMeasure(final Appendable out, final Model model, final BDDComputeTypes type,
			final AlbiBDD.Measure measure, final AlbiNode node, final List<Double> times, final AlbiProperties props,
			final AlbiControlCompute control) throws IOException, AlbiStopComputeException
	{
		// The measure is written to a buffer first, so a stop during the play adds no partial
		// measure to the output.
		final StringWriter buffer = new StringWriter();
		final AlbiWriter writer = new AlbiWriter(buffer);
		final AlbiziaMeasurePrinter printer = new AlbiziaMeasurePrinter(writer);
		printer.setMeasure(type.name(), getName(node));
		model.bdd.playMeasure(node, measure, null, times, props, printer, control);
		writer.flush();
		out.append(buffer.toString());
	}

	/**
	 * Stop of the measures played by the engine (their progress is the one of the targets).
	 */
	private final class StopControl implements AlbiControlCompute
	{
		@Override
		public void startProgress()
		{
			// the progress is given by target
		}

		@Override
		public void updateProgress(final double progress)
		{
			// the progress is given by target
		}

		@Override
		public boolean requestStop()
		{
			return _stopRequested;
		}
	}

	private static void writeMeasure(final Appendable out, final BDDComputeTypes type, final AlbiNode node,
			final List<Double> times, final double[] values) throws IOException
	{
		out.append(" <measure type=\"").append(type.name()).append("\" target=\"")
				.append(XMLEscape.toXML(getName(node))).append("\">\n");
		writePoints(out, times, values);
		out.append(" </measure>\n");
	}

	private static void writePoints(final Appendable out, final List<Double> times, final double[] values)
			throws IOException
	{
		for (int i = 0; i < times.size(); i++)
		{
			out.append("  <pt t=\"").append(Double.toString(times.get(i))).append("\" v=\"")
					.append(Double.toString(values[i])).append("\"/>\n");
		}
	}

	// ---------------------------------------------------------------------------
	// -- Importance factors
	// ---------------------------------------------------------------------------

	private void computeImportanceFactors(final Model model, final Appendable out) throws IOException, AlbiStopComputeException
	{
		if (!AraliaOptions.containsImportanceFactorOpts(_ca.getParams()))
			return;
		final List<Double> times = getTimes("@COMPUTATIONTIMESFORIF", "TimesIF", "TimesUniIFt");
		// The progress runs over every system and leaf pair.
		final List<AlbiNode> systems = getTargetNodes(model, "TargetsIF");
		final List<AlbiNode> leaves = new ArrayList<>();
		for (String name : AlbiStoreUtils.getLeavesStringList(model.store))
		{
			final AlbiNode leaf = model.store.getVariable(name);
			if (leaf != null)
				leaves.add(leaf);
		}
		final boolean mif = isOpt("Factormif");
		final boolean cif = isOpt("Factorcif");
		final boolean dif = isOpt("Factordif");
		final boolean raw = isOpt("Factorraw");
		final boolean rrw = isOpt("Factorrrw");
		final boolean bp = isOpt("Factorbp");
		_progress.setIndeterminate(false);
		_progress.setMaximumProgress(Math.max(1, systems.size() * leaves.size()));
		int done = 0;
		final int n = times.size();
		for (AlbiNode system : systems)
		{
			final double[] pTop = new double[n];
			final double[] wTop = new double[n];
			for (int i = 0; i < n; i++)
			{
				pTop[i] = model.bdd.computeProbability(system, times.get(i));
				// The values of the system are computed once and used for all its leaves; without
				// BP the frequencies are left NaN and never read.
				wTop[i] = bp ? model.bdd.computeFrequency(system, times.get(i)) : Double.NaN;
			}
			for (AlbiNode leaf : leaves)
			{
				checkStop();
				// The progress is counted before the skips, so it still reaches systems × leaves.
				_progress.setCurrentProgress(++done);
				// The system itself is not counted as one of its own leaves.
				if (leaf == system)
					continue;
				final double[] ib = new double[n];
				final double[] p = new double[n];
				final double[] wLeaf = new double[n];
				boolean relevant = false;
				for (int i = 0; i < n; i++)
				{
					ib[i] = model.bdd.computeBirnbaum(system, leaf, times.get(i));
					p[i] = model.bdd.computeProbability(leaf, times.get(i));
					wLeaf[i] = bp ? model.bdd.computeFrequency(leaf, times.get(i)) : Double.NaN;
					relevant |= ib[i] != 0.0;
				}
				// Leaves whose Birnbaum factor is zero at every time are not written at all.
				if (!relevant)
					continue;
				if (mif)
					writeFactor(out, BDDComputeTypes.MIF, system, leaf, times, ib);
				// The array is shared by the factors; each loop fills every entry before it is
				// written.
				final double[] values = new double[n];
				if (cif)
				{
					for (int i = 0; i < n; i++)
						values[i] = pTop[i] > 0.0 ? ib[i] * p[i] / pTop[i] : 0.0;
					writeFactor(out, BDDComputeTypes.CIF, system, leaf, times, values);
				}
				if (dif)
				{
					for (int i = 0; i < n; i++)
						values[i] = pTop[i] > 0.0 ? p[i] * (pTop[i] + (1.0 - p[i]) * ib[i]) / pTop[i] : 0.0;
					writeFactor(out, BDDComputeTypes.DIF, system, leaf, times, values);
				}
				if (raw)
				{
					for (int i = 0; i < n; i++)
						values[i] = pTop[i] > 0.0 ? (pTop[i] + (1.0 - p[i]) * ib[i]) / pTop[i] : Double.NaN;
					writeFactor(out, BDDComputeTypes.RAW, system, leaf, times, values);
				}
				if (rrw)
				{
					for (int i = 0; i < n; i++)
					{
						// P(top | not leaf) = P - p Ib (0.02 - 0.005 = 0.015, RRW 1.33); a zero or
						// negative value gives infinity.
						final double without = pTop[i] - p[i] * ib[i];
						values[i] = without > 0.0 ? pTop[i] / without : Double.POSITIVE_INFINITY;
					}
					writeFactor(out, BDDComputeTypes.RRW, system, leaf, times, values);
				}
				if (bp)
				{
					double num = 0.0;
					double den = 0.0;
					for (int i = 0; i < n; i++)
					{
						// Both integrals are cumulative trapezoids from the first time, so the
						// first point is always 0. With times 0 and 10, Ib w(leaf) 0.001 and
						// 0.003, and w(top) 0.01 and 0.03, the sums are 0.02 and 0.2, so BP is
						// 0.1.
						if (i > 0)
						{
							final double dt = times.get(i) - times.get(i - 1);
							num += 0.5 * (ib[i] * wLeaf[i] + ib[i - 1] * wLeaf[i - 1]) * dt;
							den += 0.5 * (wTop[i] + wTop[i - 1]) * dt;
						}
						values[i] = den > 0.0 ? num / den : 0.0;
					}
					writeFactor(out, BDDComputeTypes.BP, system, leaf, times, values);
				}
			}
		}
	}

	private static void writeFactor(final Appendable out, final BDDComputeTypes type, final AlbiNode system,
			final AlbiNode leaf, final List<Double> times, final double[] values) throws IOException
	{
		out.append(" <factor type=\"").append(type.name()).append("\" system=\"")
				.append(XMLEscape.toXML(getName(system))).append("\" event=\"").append(XMLEscape.toXML(getName(leaf)))
				.append("\">\n");
		writePoints(out, times, values);
		out.append(" </factor>\n");
	}

	// ---------------------------------------------------------------------------
	// -- Cut sets
	// ---------------------------------------------------------------------------

	private void computeCuts(final Model model, final BDDComputeTypes type, final Appendable out)
			throws IOException, AlbiStopComputeException
	{
		// Prime implicants are computed only when the option is exactly "PI"; any other value
		// gives minimal cut sets.
		final boolean primeImplicants = "PI".equals(_ca.getParams().getProperty("Aralia", "CutsetsAlgo"));
		final boolean withW = isOpt("CutsW");
		final boolean withProba = isOpt("CutsProba");
		final double cutsTime = TimeUnit.getTimeWithEpilon(String.valueOf(_ca.getParams().getProperty("Aralia", "CutsTime")));
		final long maxNumber = _ca.getParams().getLongProperty("Aralia", "CutsnumberMax");

		// the probabilities and frequencies of the leaves, read with the cut sets
		if (withProba || withW)
		{
			// The leaf values are written as one-point measures at the cut set time, before the
			// cut sets that use them.
			final List<Double> time = new ArrayList<>();
			time.add(cutsTime);
			for (AlbiNode leaf : model.store.getSortedLeaves())
			{
				checkStop();
				if (withProba)
					writeMeasure(out, BDDComputeTypes.PR, leaf, time, new double[] { model.bdd.computeProbability(leaf, cutsTime) });
				if (withW)
					writeMeasure(out, BDDComputeTypes.UFI, leaf, time, new double[] { model.bdd.computeFrequency(leaf, cutsTime) });
			}
		}

		final DefaultAlbiProperties props = new DefaultAlbiProperties(_ca.getParams());
		props.put(AlbiProperties.PROP_PRODUCTS_PRIME_IMPLICANTS, Boolean.valueOf(primeImplicants));
		// the truncations (order, probability) are set by the options only when they are given
		props.put(AlbiProperties.PROP_PRODUCTS_MAX_NUMBER, Long.valueOf(maxNumber));
		props.put(AlbiProperties.PROP_PRODUCTS_TIME, Double.valueOf(cutsTime));

		final boolean cutsXML = isOpt("CutsXML");
		for (AlbiNode root : getTargetNodes(model, "TargetsProduct"))
		{
			checkStop();
			_progress.setNote(ResAralia.msgFormat("DLG_COMPUTATION_ALBIZIA_CUTS_MF", root.getName()));
			final StringWriter cuts = new StringWriter();
			final AlbiWriter cutsOut = new AlbiWriter(cuts);
			final ZDisplayCutsBytesWriter cutsWriter = new ZDisplayCutsBytesWriter(cutsOut, primeImplicants, withW);
			// The progress scale is the maximum number of cut sets, at least 1.
			cutsWriter.setControlCompute(new ProgressControl(), Math.max(1.0, maxNumber));
			// The BDD is given to the writer only when frequencies are asked.
			cutsWriter.prepare(root, withW ? model.bdd : null);
			model.bdd.computeCutsets(root, cutsWriter, props);
			// the cut sets then their frequencies, both in Base64, written by the cut writer
			cutsOut.append("  <data>");
			cutsWriter.write();
			cutsOut.append("</data>\n");
			if (withW)
			{
				cutsOut.append("  <freq>");
				cutsWriter.writeW();
				cutsOut.append("</freq>\n");
			}
			cutsOut.flush();
			cutsWriter.trash();
			// The cuts element is written only after its content is complete, so a stop during the
			// enumeration adds no partial cuts element.
			out.append(" <cuts type=\"").append(type.name()).append("\" target=\"").append(XMLEscape.toXML(getName(root)))
					.append("\" cutsxml=\"").append(String.valueOf(cutsXML)).append("\">\n");
			out.append(cuts.toString());
			out.append(" </cuts>\n");
		}
	}

	/**
	 * Progress and stop of the enumeration of the cut sets.
	 */
	private final class ProgressControl implements AlbiControlCompute
	{
		@Override
		public void startProgress()
		{
			_progress.setIndeterminate(false);
			_progress.setMaximumProgress(1.0);
			_progress.setCurrentProgress(0.0);
		}

		@Override
		public void updateProgress(final double progress)
		{
			// The progress reported is capped at 1, the maximum set by startProgress.
			_progress.setCurrentProgress(Math.min(1.0, progress));
		}

		@Override
		public boolean requestStop()
		{
			return _stopRequested;
		}
	}
}
