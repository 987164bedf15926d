package Flex.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OToolConnectConvDiv;
import Petro.Doc.PetroMediator;

/**
 * Mediator of the Flex documents: the generic connector draws a {@link ULogConnectGeneric}, and the
 * connectors (and the output tags) of Flex map every input to every output of the same flow
 * ({@link ULogConnectIdentity}).
 */
public class UMediator extends PetroMediator {

    public UMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
        super(doc, graphManager, logicalManager);
    }

    @Override
    public Logical createLogical(ToolGraph tg) {
        // Tested before the Petro connector type, so a graphic of both types gets the generic
        // logical. Other graphics fall back to Petro.
        if (tg instanceof UToolConnectGeneric)
            return new ULogConnectGeneric();
        if (tg instanceof OToolConnectConvDiv)
            return new ULogConnectIdentity();
        return super.createLogical(tg);
    }

    @Override
    protected Logical createConnectorOfTag() {
        // Every tag connector is an identity connector, with no per-tag choice.
        return new ULogConnectIdentity();
    }
}
