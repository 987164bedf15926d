package SIL.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * Mediator of the SIL documents: a new drawing of SIF gets a new {@link SSIF}, the charts of the
 * SIF a chart controller; the other graphics are those of every document.
 * @see SDoc
 */
public class SMediator extends Cvt.Mediator {

    public SMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
        super(doc, graphManager, logicalManager);
    }

    @Override
    public Logical createLogical(ToolGraph tg) {
        // A new drawing of SIF gets a new SSIF; any other graphic gets the logical of the parent
        // mediator.
        if (tg instanceof ToolSIF) {
            return new SSIF();
        }
        return super.createLogical(tg);
    }
}
