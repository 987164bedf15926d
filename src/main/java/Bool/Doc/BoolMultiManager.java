package Bool.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.ComputationTarget;
import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.EngineManager;

import Cvt.Arbo.CvtTreeNodeDisplay;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.DataManagerTypes;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Collection.TreeRankLog;

import ETree.Doc.ETreeManager;

import Moca.Moca12XMLUtility;

import Risk.Doc.DNetManager;

import SIL.Doc.SManager;

import TalveVel.Doc.BBlocManager;

import Torsalio.Doc.RNetManager;

import Tree.Doc.TreeManager;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

/**
 * Data manager of a multi-model document ({@link BoolMultiDoc}): fault trees (1), safety
 * functions (2), block diagrams (3), networks (4), event trees (10) and risk analyses (12) in one
 * document, each page belonging to one of these models.
 * <p>
 * Each model has its own data manager (a sub-manager, {@link #getSubManager(int)}) that holds its
 * own data; the data shared by the models (parameters, attributes, laws of the barriers, common
 * cause failures, system components, consequences, risk matrices, SRS...: the types of
 * {@link BoolMultiLogDefineFactory}) are held here, and the sub-managers see the same collections
 * for these types. {@link #collect(int)} gives the collection of any type, wherever it is held.
 * <p>
 * The document is saved with one {@code <logicals-manager>} section for the shared data and one
 * section by model ({@code type="n"}) for the data of the model.
 */
public class BoolMultiManager extends DataManager implements BooleanManager, CvtTreeNodeDisplay
{
	/** Types of the sub-managers, in the order of the modules. */
	public static final int[] SUB_MANAGER_TYPES = { DataManagerTypes.TREE, DataManagerTypes.SIL,
			DataManagerTypes.TALVEVEL, DataManagerTypes.TORSALIO, DataManagerTypes.ETREE, DataManagerTypes.RISK };

	/** Types of the data held here (shared by the models). */
	private final Set<Integer> _sharedTypes;
	private final List<DataManager> _subManagers = new ArrayList<>();

	private FormatLogsVerifyHelper _verifyHelper = null;
	private FormatLogsCompileHelper _compiler = null;
	private MultiComputeHelper _computeHelper = null;

	/**
	 * @param doc the multi-model document
	 */
	public BoolMultiManager(final BoolMultiDoc doc)
	{
		super(doc);
		// At this point _defines holds only the types of BoolMultiLogDefineFactory, because the
		// loop below adds the types of the models afterwards. Moving this line after that loop
		// would make every type shared.
		_sharedTypes = Collections.unmodifiableSet(new HashSet<>(_defines.keySet()));
		// Each sub-manager overrides collect so that a shared type resolves to the collection held
		// here. All models then see the same object for it.
		_subManagers.add(new TreeManager(doc)
		{
			@Override
			public TreeRankLog collect(final int type)
			{
				final TreeRankLog shared = getSharedCollection(type);
				return shared != null ? shared : super.collect(type);
			}
		});
		_subManagers.add(new SManager(doc)
		{
			@Override
			public TreeRankLog collect(final int type)
			{
				final TreeRankLog shared = getSharedCollection(type);
				return shared != null ? shared : super.collect(type);
			}
		});
		_subManagers.add(new BBlocManager(doc)
		{
			@Override
			public TreeRankLog collect(final int type)
			{
				final TreeRankLog shared = getSharedCollection(type);
				return shared != null ? shared : super.collect(type);
			}

			/** The checks of the block diagrams, as in their program (not done by a sub-manager). */
			@Override
			public boolean verifyLogicals(final Collection<Logical> logs, final GRIFMessages mess,
					final OptionsToolsInterface opts)
			{
				// A block-diagram part with no data produces no errors.
				if (isEmptyManager())
					return true;
				// Export names are checked for duplicates over data types 20 and 21, and the
				// blocks over type 20. Both checks run and their results are combined.
				final boolean result = verifyExport(getConcernedLogicals(logs, 20, 21).iterator(), mess,
						ResCvt.getString("VERIFY_DOUBLE_NODE"));
				return verifyBlocs(getConcernedLogicals(logs, 20).iterator(), mess) && result;
			}
		});
		_subManagers.add(new RNetManager(doc)
		{
			@Override
			public TreeRankLog collect(final int type)
			{
				final TreeRankLog shared = getSharedCollection(type);
				return shared != null ? shared : super.collect(type);
			}
		});
		_subManagers.add(new ETreeManager(doc)
		{
			@Override
			public TreeRankLog collect(final int type)
			{
				final TreeRankLog shared = getSharedCollection(type);
				return shared != null ? shared : super.collect(type);
			}
		});
		_subManagers.add(new DNetManager(doc)
		{
			@Override
			public TreeRankLog collect(final int type)
			{
				final TreeRankLog shared = getSharedCollection(type);
				return shared != null ? shared : super.collect(type);
			}
		});
		// the types of the models are known here too (names, patterns, tables...)
		for (final DataManager sub : _subManagers)
		{
			for (final LogTypeDefine define : sub.getLogTypeDefines())
			{
				// The first definition of a type is kept. Shared types come first, then the models
				// in the order of _subManagers.
				if (!_defines.containsKey(define.getDataType()))
					_defines.put(define.getDataType(), define);
			}
		}
	}

	@Override
	protected LogTypeDefineFactory getFactory()
	{
		return new BoolMultiLogDefineFactory();
	}

	/** @return the collection held here for a shared type, null for the other types */
	private TreeRankLog getSharedCollection(final int type)
	{
		// called by the sub-managers, that may be built before the shared types are known
		if (_sharedTypes == null || !_sharedTypes.contains(type))
			return null;
		// Returning null, above, makes the sub-manager fall back to its own collection.
		return super.collect(type);
	}

	/**
	 * @param type a data type
	 * @return true when the data of this type are shared by the models (held here)
	 */
	public boolean isSharedType(final int type)
	{
		return _sharedTypes.contains(type);
	}

	@Override
	public TreeRankLog collect(final int type)
	{
		// _sharedTypes is null while the super constructor runs. Until then, every type is looked
		// up in the collections held here.
		if (_sharedTypes == null || _sharedTypes.contains(type))
			return super.collect(type);
		// The first sub-manager, in the order of _subManagers, that has a collection for the type
		// gives it.
		for (final DataManager sub : _subManagers)
		{
			final TreeRankLog set = sub.collect(type);
			if (set != null)
				return set;
		}
		return null;
	}

	/**
	 * @param type a data type
	 * @return the sub-manager that holds the data of this type, null for a shared type or an
	 *         unknown one
	 */
	public DataManager getSubManagerForDataType(final int type)
	{
		// A shared type gives null even though its collection exists, because no model owns it.
		if (_sharedTypes.contains(type))
			return null;
		for (final DataManager sub : _subManagers)
		{
			// The lookup uses the same order as collect, so both methods name the same holder of a
			// type.
			if (sub.collect(type) != null)
				return sub;
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// Sub-managers
	// ---------------------------------------------------------------------------------------

	@Override
	public List<DataManager> getSubManagers()
	{
		return Collections.unmodifiableList(_subManagers);
	}

	/** @return the sub-manager of this type of model, this manager for an unknown type */
	@Override
	public DataManager getSubManager(final int mngType)
	{
		for (final DataManager sub : _subManagers)
		{
			if (sub.getType() == mngType)
				return sub;
		}
		// Returns this, not null. getLinkDataType relies on it to detect an unknown model type.
		return this;
	}

	@Override
	public int[] getTypesLogical()
	{
		final Set<Integer> types = new LinkedHashSet<>(_defines.keySet());
		final int[] res = new int[types.size()];
		int i = 0;
		for (final Integer type : types)
			res[i++] = type.intValue();
		return res;
	}

	@Override
	public int getType()
	{
		return DataManagerTypes.BOOLMULTI;
	}

	@Override
	public String getModelName()
	{
		return "MENU_NET_MODEL_MULTI_BOOL";
	}

	@Override
	public boolean isLink(final int type)
	{
		for (final DataManager sub : _subManagers)
		{
			if (sub.collect(type) != null && sub.isLink(type))
				return true;
		}
		return false;
	}

	/** @return the type of the links of the model of this type */
	@Override
	public int getLinkDataType(final int mngType)
	{
		final DataManager sub = getSubManager(mngType);
		// -1 means there is no model of this type.
		return sub == this ? -1 : sub.getLinkDataType(mngType);
	}

	@Override
	public boolean isEmptyManager()
	{
		for (final DataManager sub : _subManagers)
		{
			if (!sub.isEmptyManager())
				return false;
		}
		return true;
	}

	@Override
	public void init()
	{
		super.init();
		for (final DataManager sub : _subManagers)
			sub.init();
	}

	@Override
	public void trash()
	{
		super.trash();
		for (final DataManager sub : _subManagers)
			sub.trash();
	}

	@Override
	public LogVar createVar(final String name, final Double value, final CvtDomain domain, final CvtDimension dim,
			final boolean cst)
	{
		// Every variable is a BoolLogCst, whatever the domain or cst. A null value throws a
		// NullPointerException on unboxing.
		return new BoolLogCst(name, value.doubleValue(), dim);
	}

	@Override
	public boolean isKeyWord(final int dataType, final String name)
	{
		return super.isKeyWord(dataType, name) || AlbiziaEngineManager.isKeyWord(name);
	}

	@Override
	public Set<Integer> getDataTypesInDagVarNameSpace()
	{
		final Set<Integer> types = new HashSet<>();
		for (final DataManager sub : _subManagers)
			types.addAll(((BooleanManager) sub).getDataTypesInDagVarNameSpace());
		return types;
	}

	@Override
	public Set<Integer> getDataTypesOfSameNamespace(final int dataType)
	{
		final Set<Integer> dagVars = getDataTypesInDagVarNameSpace();
		// The DAG variables of all the models share one namespace. A name used by an event in one
		// model clashes with a variable of another model.
		if (dagVars.contains(dataType))
			return dagVars;
		return super.getDataTypesOfSameNamespace(dataType);
	}

	@Override
	public boolean verifyLogicals(final java.util.Collection<Logical> logs, final GRIFMessages mess,
			final OptionsToolsInterface opts)
	{
		boolean result = true;
		// the checks of the models (they skip the document-wide checks: they do not own it)
		for (final DataManager sub : _subManagers)
			result &= sub.verifyLogicals(logs, mess, opts);
		result &= super.verifyLogicals(logs, mess, opts);
		result &= BooleanManagerUtils.verifyLogicals(logs, this, mess, opts);
		return result;
	}

	// ---------------------------------------------------------------------------------------
	// XML
	// ---------------------------------------------------------------------------------------

	/**
	 * The shared data in a {@code <logicals-manager>} section, then the data of each model in a
	 * {@code <logicals-manager type="n">} section (only for the models that have data).
	 */
	@Override
	public void writeExternalXML(final IndentWriter out, final int type) throws IOException
	{
		writeHeaderXML(out);
		// A filter of 0 writes all the shared types; otherwise only the type equal to the filter
		// is written.
		for (final Iterator<? extends Logical> it = iterator(getSharedTypes(type)); it.hasNext();)
		{
			it.next().writeExternalXML(out);
			out.write("\n");
		}
		writeFooterXML(out);
		for (final DataManager sub : _subManagers)
		{
			final int[] types = getOwnTypes(sub, type);
			// A model with no data of the filtered types gets no section, so no empty section is
			// written.
			if (types.length == 0)
				continue;
			final Iterator<? extends Logical> it = sub.iterator(types);
			if (!it.hasNext())
				continue;
			out.write("\n");
			Moca12XMLUtility.writeAttributXML(sub, getNextIdx(), out);
			while (it.hasNext())
			{
				it.next().writeExternalXML(out);
				out.write("\n");
			}
			writeFooterXML(out);
		}
	}

	private int[] getSharedTypes(final int filter)
	{
		final List<Integer> res = new ArrayList<>();
		for (final int t : getTypesLogical())
		{
			if (_sharedTypes.contains(t) && (filter == 0 || filter == t))
				res.add(t);
		}
		return res.stream().mapToInt(Integer::intValue).toArray();
	}

	/** @return the types of the data held by the sub-manager itself (first holder of each type) */
	private int[] getOwnTypes(final DataManager sub, final int filter)
	{
		final List<Integer> res = new ArrayList<>();
		for (final int t : sub.getTypesLogical())
		{
			if (_sharedTypes.contains(t) || (filter != 0 && filter != t))
				continue;
			// A type that several sub-managers collect is written only by its first holder. Its
			// data then appear once in the file.
			if (getSubManagerForDataType(t) == sub)
				res.add(t);
		}
		return res.stream().mapToInt(Integer::intValue).toArray();
	}

	// ---------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------

	@Override
	public EvaluateHelper getEvaluateHelper()
	{
		return ArlLawManager.getEvaluator(this);
	}

	@Override
	public FormatLogsVerifyHelper getSyntaxVerifyHelper()
	{
		if (_verifyHelper == null)
			_verifyHelper = new BoolVerifyHelper();
		return _verifyHelper;
	}

	@Override
	public FormatLogsCompileHelper getCompileHelper()
	{
		if (_compiler == null)
			_compiler = new ParamCompiler();
		return _compiler;
	}

	@Override
	public BoolComputeHelper getComputeHelper()
	{
		if (_computeHelper == null)
			_computeHelper = new MultiComputeHelper(this);
		return _computeHelper;
	}

	/**
	 * Computation of a multi-model document by the boolean engine: the models of the document are
	 * written in one DAG (each one by the helper of its sub-manager, the references between them
	 * link them), then the shared data (parameters, common cause failures) once.
	 */
	public static class MultiComputeHelper extends BoolComputeHelper
	{
		private final BoolMultiManager _multi;

		public MultiComputeHelper(final BoolMultiManager mng)
		{
			super(mng);
			_multi = mng;
		}

		/** @return the helpers of the models that have data */
		private List<BoolComputeHelper> getUsedHelpers()
		{
			final List<BoolComputeHelper> helpers = new ArrayList<>();
			for (final DataManager sub : _multi._subManagers)
			{
				// Models without data are left out of every step that goes through getUsedHelpers.
				if (!sub.isEmptyManager())
					helpers.add(((BooleanManager) sub).getComputeHelper());
			}
			return helpers;
		}

		@Override
		public ComputationTarget[] getTargets()
		{
			// A target given by several models is kept once, in the order of the models.
			final Set<ComputationTarget> targets = new LinkedHashSet<>();
			for (final DataManager sub : _multi._subManagers)
				Collections.addAll(targets, ((BooleanManager) sub).getComputeHelper().getTargets());
			return targets.toArray(new ComputationTarget[0]);
		}

		@Override
		public void prepareGeneration(final DataManager mng, final OptionsToolsInterface opts) throws GrifException
		{
			for (final DataManager sub : _multi._subManagers)
			{
				if (!sub.isEmptyManager())
					((BooleanManager) sub).getComputeHelper().prepareGeneration(sub, opts);
			}
		}

		@Override
		public void printDag(final EngineManager engine, final OptionsToolsInterface opts, final Appendable formulaWriter,
				final Appendable lawsAndParameterWriter, final boolean evaluateExpression) throws IOException
		{
			for (final BoolComputeHelper helper : getUsedHelpers())
				helper.printDag(engine, opts, formulaWriter, lawsAndParameterWriter, evaluateExpression);
			// the shared data, once (the models do not write them: they do not own the document)
			BooleanManagerUtils.printCommonData(_multi, formulaWriter, lawsAndParameterWriter, opts, evaluateExpression);
		}

		@Override
		public void flagDAGChildren(final long flag, final boolean incr, final ComputationTarget target,
				final OptionsToolsInterface opts)
		{
			for (final BoolComputeHelper helper : getUsedHelpers())
			{
				for (final ComputationTarget t : helper.getTargets())
				{
					// Targets are compared by identity. The break ends only the inner loop, so
					// every model holding the same target object flags it.
					if (t == target)
					{
						helper.flagDAGChildren(flag, incr, target, opts);
						break;
					}
				}
			}
		}

		@Override
		public boolean flagNegativPart(final long flag, final boolean incr, final OptionsToolsInterface opts)
		{
			boolean withNeg = false;
			for (final BoolComputeHelper helper : getUsedHelpers())
				withNeg |= helper.flagNegativPart(flag, incr, opts);
			return withNeg;
		}

		@Override
		public void computeIndexOrder(final OptionsToolsInterface opts)
		{
			for (final BoolComputeHelper helper : getUsedHelpers())
				helper.computeIndexOrder(opts);
		}

		@Override
		public boolean verifyModel(final CaseAnalysis ca, final GRIFMessages sb)
		{
			// The common checks run first, then those of each model with data. All their messages
			// are collected.
			boolean result = super.verifyModel(ca, sb);
			for (final BoolComputeHelper helper : getUsedHelpers())
				result &= helper.verifyModel(ca, sb);
			return result;
		}

		@Override
		public void createConnectionMap(final CaseAnalysis ca)
		{
			for (final BoolComputeHelper helper : getUsedHelpers())
				helper.createConnectionMap(ca);
			// The connections of the shared data are made after those of the models.
			BooleanManagerUtils.createStandardDataConnectionMap(ca, _multi);
		}

		@Override
		public CATarget createTarget(final CaseAnalysis ca, final int dataType, final String engineID,
				final boolean onComputedDoc)
		{
			// A model type goes to its sub-manager. A shared type gets a common-data target for
			// the boolean engine and a Moca target for any other engine.
			final DataManager sub = _multi.getSubManagerForDataType(dataType);
			if (sub != null)
				return ((BooleanManager) sub).getComputeHelper().createTarget(ca, dataType, engineID, onComputedDoc);
			if (AlbiziaEngineManager.ENGINE_ID.equals(ca.getEngineID()))
				return BooleanManagerUtils.createTargetForAlbiziaCommonData(ca, dataType, engineID, onComputedDoc);
			return BooleanManagerUtils.createTargetForMoca(ca, dataType, engineID, onComputedDoc);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Logical tree (it shows the data of the fault trees, CvtTreeModelLazyLog#setRoot)
	// ---------------------------------------------------------------------------------------

	@Override
	public String getDisplayedName()
	{
		return ResCvt.getString("DLG_ARBO_LOGICAL");
	}

	@Override
	public Icon getDisplayedIcon()
	{
		return null;
	}

	@Override
	public String getToolTip(final MouseEvent me)
	{
		return getDoc().getFileName();
	}

	/** @return the document, as a multi-model document */
	public BoolMultiDoc getMultiDoc()
	{
		final Document doc = getDoc();
		// Null when the document is not a multi-model document.
		return doc instanceof BoolMultiDoc ? (BoolMultiDoc) doc : null;
	}
}
