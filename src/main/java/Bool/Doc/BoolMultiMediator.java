package Bool.Doc;

import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.DataManagerTypes;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import ETree.Doc.ETreeMediator;

import Risk.Doc.DNetMediator;

import SIL.Doc.SMediator;

import TalveVel.Doc.BBlocMediator;

import Torsalio.Doc.RNetMediator;

import Tree.Doc.TreeMediator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mediator of a multi-model document: the logical of a new graphic is created by the mediator of
 * the model of its page (fault tree, safety function, block diagram, network, event tree, risk
 * analysis); the associations between graphics and logicals are kept here, for all the models.
 */
public class BoolMultiMediator extends Mediator
{
	/** The mediators of the models, by type of model. */
	private final Map<Integer, Mediator> _modelMediators = new LinkedHashMap<>();

	/**
	 * @param doc the multi-model document
	 * @param logMng its data manager
	 * @param graphMng its graphic manager
	 */
	public BoolMultiMediator(final BoolMultiDoc doc, final DataManager logMng, final GraphManager graphMng)
	{
		// The super constructor takes the graphic manager before the data manager, in the same
		// order as the model mediators below.
		super(doc, graphMng, logMng);
		// All the model mediators share this document and its two managers.
		_modelMediators.put(DataManagerTypes.TREE, new TreeMediator(doc, graphMng, logMng));
		_modelMediators.put(DataManagerTypes.SIL, new SMediator(doc, graphMng, logMng));
		_modelMediators.put(DataManagerTypes.TALVEVEL, new BBlocMediator(doc, graphMng, logMng));
		_modelMediators.put(DataManagerTypes.TORSALIO, new RNetMediator(doc, graphMng, logMng));
		_modelMediators.put(DataManagerTypes.ETREE, new ETreeMediator(doc, graphMng, logMng));
		_modelMediators.put(DataManagerTypes.RISK, new DNetMediator(doc, graphMng, logMng));
	}

	/**
	 * @param mngType a type of model
	 * @return the mediator of this model, null for an unknown one
	 */
	public Mediator getModelMediator(final int mngType)
	{
		return _modelMediators.get(mngType);
	}

	/**
	 * The logical is created by the mediator of the model of the page of the graphic; a graphic
	 * not yet in a page is offered to each model in turn.
	 */
	@Override
	public Logical createLogical(final ToolGraph tg)
	{
		final Page page = tg == null ? null : tg.getParentPage();
		// A page whose model type has no mediator is handled like a graphic without a page.
		final Mediator model = page == null ? null : _modelMediators.get(page.getMngType());
		if (model != null)
			return model.createLogical(tg);
		// The mediators are tried in insertion order: fault tree, safety function, block diagram,
		// network, event tree, risk analysis. The first one that creates a logical wins. If none
		// does, the common mediator is used.
		for (final Mediator mediator : _modelMediators.values())
		{
			final Logical log = mediator.createLogical(tg);
			if (log != null)
				return log;
		}
		return super.createLogical(tg);
	}

	@Override
	public void trash()
	{
		// The model mediators are trashed and dropped before the common part. After trash,
		// getModelMediator returns null for every type.
		for (final Mediator mediator : _modelMediators.values())
			mediator.trash();
		_modelMediators.clear();
		super.trash();
	}
}
