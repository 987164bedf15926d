package TalveVel.Doc;

import Bool.Doc.GateType;

import Cvt.Bloc.ToolBLink;
import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;
import Cvt.Mediator;


/**
 * Mediator of the block diagrams: creates the logical of a new graphic. A bloc gets a reference
 * bloc ({@link BLogBlocRef}), a bloc "id" a repetition ({@link BLogBlocRep}) connected to its
 * reference when it is drawn, a connector and an output tag a connector ({@link BLogConnect}) of
 * the gate type of the tool, a link a {@link BLogLink}. An input tag has no logical of its own: it
 * shows the output tag it repeats.
 * @see BDoc
 */
public class BBlocMediator extends Mediator {

	public BBlocMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
		super(doc, graphManager, logicalManager);
	}

	@Override
	public Logical createLogical(ToolGraph tg) {
		// Tested before BToolBloc, so a bloc "id" gets a repetition even if it also matches
		// BToolBloc.
		if (tg instanceof BToolBlocId) {
			return new BLogBlocRep();
		}
		if (tg instanceof BToolBloc) {
			return new BLogBlocRef();
		}
		if (tg instanceof BToolConnect) {
			BLogConnect connect = new BLogConnect();
			GateType type = ((BToolConnect) tg).getType();
			// When the tool has no gate type, the connector keeps the default type of BLogConnect.
			if (type != null) {
				connect.setProperty(BLogConnect.PROP_TYPE, type);
			}
			return connect;
		}
		if (tg instanceof BToolTagOutput) {
			// An output tag gets a connector without setting a gate type.
			return new BLogConnect();
		}
		if (tg instanceof BToolTagInput) {
			// No logical: the input tag shows the output tag it repeats.
			return null;
		}
		if (tg instanceof ToolBLink) {
			return new BLogLink();
		}
		// Any other tool gets the logical of the base mediator.
		return super.createLogical(tg);
	}

	/**
	 * Link of a block diagram (data type 22): it carries the flow from a bloc or a connector to the
	 * next one. It has no data of its own.
	 */
	public static class BLogLink extends LogLink {

		static final long serialVersionUID = 1L;

		public BLogLink() {
			super();
		}

		@Override
		public Logical clone() {
			BLogLink clone = new BLogLink();
			// copy gives the clone the data of this link.
			clone.copy(this);
			return clone;
		}

		@Override
		public int getDataType() {
			return 22;
		}

		@Override
		public String getBaseName() {
			return "L";
		}

		/** A link of a block diagram has no name (its type defines none): there is no name to check. */
		@Override
		public boolean verifyName() {
			return false;
		}
	}
}
