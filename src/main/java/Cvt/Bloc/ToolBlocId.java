package Cvt.Bloc;

import Cvt.Cmd.CmdCreateNode;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolIcon.IconConfiguration;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

/**
 * Bloc « id » : la répétition d'un bloc de référence ailleurs dans le diagramme. Sa logique est
 * une répétition ({@link LogBlocRep}) qui renvoie au bloc de référence ; il est dessiné comme un
 * bloc doublé d'un second cadre.
 * <p>
 * Création à la souris : appui sur le bloc à répéter, glisser jusqu'à l'emplacement de la
 * répétition, relâchement.
 */
public abstract class ToolBlocId extends ToolBloc {

	/** Clé des options des blocs id */
	public static final String OPTION_KEY_ID = "BlocId";

	/** Bloc sur lequel la création à la souris a commencé */
	private ToolBloc _repeatedBloc = null;

	/** Dernière position du tracé XOR pendant la création */
	private Rectangle2D _xorRect = null;

	public ToolBlocId() {
		super();
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY_ID;
	}

	@Override
	public String getXMLType() {
		return "blocid";
	}

	/**
	 * Un bloc id est dessiné comme un bloc répété (doublé), avec son texte et ses informations.
	 */
	@Override
	protected void doDraw(Graphics2D g, Logical log, DrawingInfos drawingInfo) {
		// A missing logical is drawn without negation.
		final boolean neg = log != null && log.isBoolProperty("Neg");
		ToolIcon icon = getBlocsIcon(IconConfiguration.TOOLGRAPH);
		// Only a DefaultBlocIcon takes the negation and the doubled frame; any other icon is
		// painted as it is.
		if (icon instanceof DefaultBlocIcon) {
			DefaultBlocIcon defaultIcon = (DefaultBlocIcon) icon;
			defaultIcon.setNegation(neg);
			defaultIcon.setWithRepetedBloc(true);
		}
		icon.paintIcon(getView(), g, (int) _x, (int) _y, getShapePaintCfg(0));
		if (log != null)
			drawInsideText(g, log, drawingInfo);
		drawInfo(g);
	}

	// ------------------------------------------------------------------------
	// Création à la souris
	// ------------------------------------------------------------------------

	@Override
	protected boolean selectToConnect() {
		return true;
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		// Clear the state left by the previous gesture before looking at the new press.
		_xorRect = null;
		_repeatedBloc = null;
		// Only a reference bloc can be repeated: a bloc id is excluded, and so is any bloc whose
		// logical is not a LogBlocRef.
		if (_selectGraph instanceof ToolBloc && !(_selectGraph instanceof ToolBlocId)) {
			Logical log = doc.getMediator().getLogical(_selectGraph);
			if (log instanceof LogBlocRef)
				_repeatedBloc = (ToolBloc) _selectGraph;
		}
	}

	private void drawXOR(Graphics g) {
		if (_xorRect != null)
			g.drawRect((int) _xorRect.getX(), (int) _xorRect.getY(), (int) _xorRect.getWidth(), (int) _xorRect.getHeight());
	}

	@Override
	public void onCreateDrag(MouseEvent e, Document doc, Graphics g) {
		if (_repeatedBloc == null) {
			super.onCreateDrag(e, doc, g);
			return;
		}
		// In XOR mode, drawing the same rectangle twice erases it. The previous rectangle is
		// redrawn to clear it, then the new one is drawn.
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		drawXOR(g);
		// The outline is centred on the cursor and has the size of a bloc.
		_xorRect = new Rectangle2D.Double(e.getX() - WIDTH / 2.0, e.getY() - HEIGHT / 2.0, WIDTH, HEIGHT);
		drawXOR(g);
		g.setPaintMode();
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		if (_repeatedBloc == null) {
			// A press on empty space repeats nothing.
			if (_selectGraph != null)
				super.onCreateRelease(e, doc, g);
			return;
		}
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		// Erase the last outline before anything is created.
		drawXOR(g);
		g.setPaintMode();
		ToolBloc repeated = _repeatedBloc;
		// Reset the state before any return, so the next gesture starts clean.
		_repeatedBloc = null;
		_xorRect = null;
		// A release on the repeated bloc itself is a simple click.
		if (repeated.inside(e.getX(), e.getY()))
			return;
		// The press kept only blocs whose logical is a LogBlocRef.
		LogBlocRef ref = (LogBlocRef) doc.getMediator().getLogical(repeated);
		m_ParentDoc = doc;
		// The repetition is centred on the release point.
		_x = e.getX() - WIDTH / 2.0;
		_y = e.getY() - HEIGHT / 2.0;
		createRepetition(doc, ref);
	}

	/**
	 * Crée dans le document une répétition du bloc de référence donné.
	 */
	protected ToolGraph createRepetition(Document doc, LogBlocRef ref) {
		ToolBlocId create = (ToolBlocId) clone();
		create.setParentDoc(doc);
		create.setParentPage(doc.getCurrentPage());
		CmdCreateNode cmd = new CmdCreateNode(doc, (ToolNode) create);
		cmd.firstdo();
		// A command with no effect creates nothing and is not put on the undo stack.
		if (cmd.noEffect())
			return null;
		Logical log = cmd.getCreatedLog();
		// The repetition is linked to its reference only once firstdo has created its logical.
		if (log instanceof LogBlocRep)
			((LogBlocRep) log).setConnect(ref);
		create.updateRessources(null);
		// The command goes on the undo stack last, after the link and the resources are set.
		doc.addCommandUndo(cmd);
		return create;
	}
}
