package Risk.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Mediator;

/**
 * Mediator of the risk models: creates the logical of a new graphic (a state node, a barrier
 * node or a link). The state of a new state node and the barrier law of a new barrier node are
 * given afterwards by the creation commands.
 */
public class DNetMediator extends Mediator {

    public DNetMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
        super(doc, graphManager, logicalManager);
    }

    @Override
    public Logical createLogical(ToolGraph tg) {
        // Each risk tool gets an empty logical; its state or barrier law is attached later by the
        // creation command. Other tools are left to the base mediator.
        if (tg instanceof DToolState) {
            return new DLogStateNode();
        }
        if (tg instanceof DToolBarrier) {
            return new DLogBarrierNode();
        }
        if (tg instanceof DToolLink) {
            return new DLogLink();
        }
        return super.createLogical(tg);
    }
}
