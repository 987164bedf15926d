package TalveVel;

import Cvt.Bloc.ToolBLink;
import Cvt.Bloc.ToolTagInput;
import Cvt.Bloc.ToolTagOutput;
import Cvt.Cmd.CmdCreateGroupEx;
import Cvt.Document;
import Cvt.Graphic.ToolLink;

import TalveVel.Doc.BToolTagInput;
import TalveVel.Doc.BToolTagOutput;

/**
 * Groups the selected part of a block diagram into a sub-system page: the links that cross the
 * border of the selection are cut and replaced by pairs of TalveVel tags joined by block links.
 */
public class BCmdCreateGroupEx extends CmdCreateGroupEx {

	public BCmdCreateGroupEx(Document doc) {
		super(doc);
	}

	public BCmdCreateGroupEx(Document doc, String name) {
		super(doc, name);
	}

	/**
	 * The tags that cut the crossing links are TalveVel tags. BBlocMediator gives this output tag
	 * a BLogConnect and the input tag no logical.
	 */
	@Override
	protected ToolTagOutput createTagOutPut() {
		return new BToolTagOutput();
	}

	@Override
	protected ToolTagInput createTagInPut() {
		return new BToolTagInput();
	}

	/**
	 * Block links, so the mediator gives each new link a BLogLink.
	 */
	@Override
	protected ToolLink createLink() {
		return new ToolBLink();
	}
}
