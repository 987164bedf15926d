package ETree.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Mediator;

/**
 * Mediator of the event trees: creates the logical of a new graphic (initiating event, node,
 * branch, sequence, and the columns of the initiating event, of the barriers and of the
 * sequences).
 * @see EDoc
 */
public class ETreeMediator extends Mediator {

	public ETreeMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
		super(doc, graphManager, logicalManager);
	}

	/**
	 * Each kind of tool gets its own logical. The columns of the initiating events and of the
	 * sequences share ELogColumn and differ only by its kind constant. Any other tool falls back
	 * to the parent mediator.
	 */
	@Override
	public Logical createLogical(ToolGraph tg) {
		if (tg instanceof EToolInitEvt)
			return new ELogInitEvt();
		if (tg instanceof EToolNodeBarrier)
			return new ELogNodeBarrier();
		if (tg instanceof EToolLink)
			return new ELogLink();
		if (tg instanceof EToolSequence)
			return new ELogSequence();
		if (tg instanceof EToolInitEvtColumn)
			return new ELogColumn(ELogColumn.INIT_EVENT_COLUMN);
		if (tg instanceof EToolBarrier)
			return new ELogBarrier();
		if (tg instanceof EToolSequence.EToolSequenceColumn)
			return new ELogColumn(ELogColumn.SEQUENCE_COLUMN);
		return super.createLogical(tg);
	}
}
