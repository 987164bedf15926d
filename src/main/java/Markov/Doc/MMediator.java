package Markov.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Mediator;

/**
 * Mediator of the Markov documents: a new state gets a {@link MLogNode}, a new transition a
 * {@link MLogLink}. A repetition of a state has no logical of its own: it shows the one of its
 * state.
 * @see MDoc
 */
public class MMediator extends Mediator {

	public MMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
		super(doc, graphManager, logicalManager);
	}

	@Override
	public Logical createLogical(ToolGraph tg) {
		if (tg instanceof MToolNode)
			return new MLogNode();
		if (tg instanceof MToolLink)
			return new MLogLink();
		// A repetition gets no logical of its own: it shows the one of its state, so none is
		// created for it here.
		if (tg instanceof MToolReport)
			return null;
		return super.createLogical(tg);
	}
}
