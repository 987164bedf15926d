package TalveVel.Cmd;

import Cvt.Appl;
import Cvt.Bloc.BlocContextualActionsManager;
import Cvt.Bloc.CmdCreateGlueGroup;
import Cvt.Bloc.CmdUnglueGlueGroup;
import Cvt.Bloc.ToolTagInput;
import Cvt.Bloc.ToolTagOutput;
import Cvt.Document;

import TalveVel.Doc.BToolTagInput;
import TalveVel.Doc.BToolTagOutput;

import java.awt.Point;

/**
 * Contextual menus of the block diagrams: the menus of the blocs, connectors, links and
 * sub-systems (see {@link BlocContextualActionsManager}), whose sub-systems are built with the
 * TalveVel tags.
 */
public class BContextualActionsManager extends BlocContextualActionsManager {

	public BContextualActionsManager(Appl appl) {
		super(appl);
	}

	/**
	 * A sub-system of a block diagram: its connections are pairs of TalveVel tags.
	 */
	@Override
	protected CmdCreateGlueGroup createCmdCreateGlueGroup(Document doc, Point pt, int nbrSrc, int nbrTgt) {
		// The only change from the base command is the type of tags, so the sub-system connections
		// are TalveVel tags.
		return new CmdCreateGlueGroup(doc, pt, nbrSrc, nbrTgt) {
			@Override
			protected ToolTagOutput createTagOutPut() {
				return new BToolTagOutput();
			}

			@Override
			protected ToolTagInput createTagInPut() {
				return new BToolTagInput();
			}
		};
	}

	@Override
	protected CmdUnglueGlueGroup createCmdUnglueGlueGroup(Document doc) {
		// Ungluing uses the base command unchanged.
		return new CmdUnglueGlueGroup(doc);
	}
}
