package Tree.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;
import Cvt.Mediator;

/**
 * Mediator of the fault trees: creates the logical of a new graphic. A gate gets a
 * {@link LogGate}, an event a {@link LogEvt} of the type of its tool, a link a {@link TLogLink}.
 * Reports and sub-tree glues have no logical of their own: reports show the logical of their
 * source.
 * @see TDoc
 */
public class TreeMediator extends Mediator {

	public TreeMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
		super(doc, graphManager, logicalManager);
	}

	@Override
	public Logical createLogical(ToolGraph tg) {
		if (tg instanceof ToolGate) {
			LogGate gate = new LogGate();
			// The type of the tool is copied only when it is set; otherwise the gate keeps the
			// type a new LogGate starts with.
			if (((ToolGate) tg).getType() != null)
				gate.setProperty(LogGate.PROP_TYPE, ((ToolGate) tg).getType());
			return gate;
		}
		if (tg instanceof ToolEvent) {
			LogEvt evt = new LogEvt();
			if (((ToolEvent) tg).getEventType() != null)
				evt.setProperty(LogEvt.PROP_TYPE, ((ToolEvent) tg).getEventType());
			return evt;
		}
		if (tg instanceof ToolTLink) {
			return new TLogLink();
		}
		// Null, not the result of the super class, so that reports and glues get no logical of
		// their own.
		if (tg instanceof TReportNode || tg instanceof ToolGlueSubTree) {
			return null;
		}
		return super.createLogical(tg);
	}

	/**
	 * Link of a fault tree (data type 12): it goes from an input (event or gate) to the gate that
	 * uses it. It has no data of its own.
	 */
	public static class TLogLink extends LogLink {

		static final long serialVersionUID = 1L;

		public TLogLink() {
			super();
		}

		@Override
		public Logical clone() {
			// A new TLogLink rather than a clone of the super class, so that the copy keeps data
			// type 12 and the base name "L".
			TLogLink clone = new TLogLink();
			clone.copy(this);
			return clone;
		}

		@Override
		public int getDataType() {
			return 12;
		}

		@Override
		public String getBaseName() {
			return "L";
		}

		/** A link of a tree has no name (its type defines none): there is no name to check. */
		@Override
		public boolean verifyName() {
			return false;
		}
	}
}
