package Cvt.Graphic;

import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Courbe.BoxEditControleur;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.View;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * Courbe (graphique de résultats) posée sur une page : un rectangle dans lequel est dessiné le
 * graphique de son contrôleur ({@link CourbeControleur}).
 * <p>
 * Création : le rectangle est tracé à la souris, puis la boîte d'édition du contrôleur s'ouvre
 * pour choisir les données et le style.
 */
public class ToolCourbe extends ToolRectangleAbstract implements ToolUtil {

	public static final String OPTION_KEY = "Courbe";

	/** Taille donnée à une courbe créée par un simple clic */
	public static final int DEFAULT_WIDTH = 400;
	public static final int DEFAULT_HEIGHT = 250;

	/** En dessous de cette taille, le rectangle tracé est remplacé par la taille par défaut */
	protected static final int MIN_SIZE = 40;

	private static Icon _iconImg;

	public ToolCourbe() {
		super();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		// The tool starts with the default size, so a plain click already has a full-size
		// rectangle.
		_width = DEFAULT_WIDTH;
		_height = DEFAULT_HEIGHT;
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	@Override
	public Object clone() {
		ToolCourbe clone = new ToolCourbe();
		clone.copy(this);
		return clone;
	}

	@Override
	protected String getXMLType() {
		return CourbeControleur.ID_XML;
	}

	/**
	 * @return le contrôleur de la courbe, ou <code>null</code> s'il n'est pas (encore) connu.
	 */
	@Override
	public CourbeControleur getLogical() {
		Logical log = super.getLogical();
		return log instanceof CourbeControleur ? (CourbeControleur) log : null;
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	/**
	 * Ouvre la boîte d'édition des données et du style de la courbe.
	 */
	@Override
	public void setProperties() {
		CourbeControleur ctrl = getLogical();
		Document doc = getParentDoc();
		if (ctrl == null || doc == null)
			return;
		editControleur(doc, ctrl);
	}

	/**
	 * Edition du contrôleur, puis rafraîchissement du graphique.
	 * 
	 * @return vrai si la boîte a été validée
	 */
	protected boolean editControleur(Document doc, CourbeControleur ctrl) {
		// The chart is refreshed and the document marked modified whatever the box returns. ok is
		// only passed back to the caller.
		BoxEditControleur box = createEditBox(ctrl, doc.getAppl().getFrame());
		boolean ok = box.DoModal();
		ctrl.fireCourbeDataChanged();
		doc.setModified(true);
		View vw = getView();
		if (vw != null) {
			// The graph's bounds are added to the clip before the update, so the whole chart area
			// is repainted.
			vw.addClipArea(getBounds(true));
			vw.updateView();
		}
		return ok;
	}

	/**
	 * Boîte d'édition du contrôleur ; les modules peuvent donner la leur.
	 */
	protected BoxEditControleur createEditBox(CourbeControleur ctrl, JFrame parent) {
		return new BoxEditControleur(ctrl, parent);
	}

	/**
	 * Nouveau contrôleur pour une courbe créée par l'outil ; les modules peuvent donner le leur.
	 */
	protected CourbeControleur createControleur(Document doc) {
		return new CourbeControleur();
	}

	/**
	 * Ajoute au document une copie de cette courbe avec un nouveau contrôleur, puis ouvre son
	 * édition.
	 */
	@Override
	public ToolGraph create(Document doc) {
		ToolCourbe create = (ToolCourbe) clone();
		// A simple click gives the default size.
		if (create._width < MIN_SIZE || create._height < MIN_SIZE) {
			// Both sides are reset, not only the short one. Example: a 10 by 300 drag becomes 400
			// by 250.
			create._width = DEFAULT_WIDTH;
			create._height = DEFAULT_HEIGHT;
		}
		create.setParentDoc(doc);
		create.setParentPage(doc.getCurrentPage());
		// The controller is given to the mediator first, so the creation command takes it.
		CourbeControleur ctrl = createControleur(doc);
		doc.getMediator().addLogical(create, ctrl);
		CmdCreateLogicalUtil cmd = new CmdCreateLogicalUtil(doc, create);
		cmd.firstdo();
		// When the command changed nothing, the controller registered above is removed again. The
		// mediator then keeps no logical for a graph that is not in the document.
		if (cmd.noEffect()) {
			doc.getMediator().removeLogical(create);
			return null;
		}
		doc.addCommandUndo(cmd);
		// Resources are computed without a Graphics before the edit box opens.
		create.updateRessources(null);
		// Editing runs after the undo entry is recorded. The curve is returned and kept even if
		// the box is cancelled.
		create.editControleur(doc, ctrl);
		return create;
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		Document doc = getParentDoc();
		CourbeControleur ctrl = getLogical();
		CourbesStyle style = ctrl != null ? ctrl.getStyle() : null;
		if (style != null) {
			// The chart reads this graph's bounds through the mediator.
			style.draw(g, doc, ctrl);
		} else {
			// With no controller or no style, the rectangle is still filled white, so the curve
			// area shows on the page.
			g.setColor(Color.white);
			g.fill(new Rectangle2D.Double(_x, _y, _width, _height));
		}
		if (isOption(OPTION_KEY, "Encadre")) {
			// Colour and stroke are saved and restored, so drawing the frame leaves g as it found
			// it.
			Color oldColor = g.getColor();
			Stroke oldStroke = g.getStroke();
			g.setColor(Color.black);
			g.setStroke(new java.awt.BasicStroke(1f));
			g.draw(new Rectangle2D.Double(_x, _y, _width, _height));
			g.setColor(oldColor);
			g.setStroke(oldStroke);
		}
	}

	@Override
	public String getInfo(Graphics2D g) {
		CourbeControleur ctrl = getLogical();
		if (ctrl == null)
			return "";
		return ctrl.getTitle();
	}

	@Override
	public Icon getDisplayedIcon() {
		// Loaded on first use and shared by every curve.
		if (_iconImg == null)
			_iconImg = ResIcon.getIcon("CURVE16");
		return _iconImg;
	}

	@Override
	public String getDisplayedName() {
		CourbeControleur ctrl = getLogical();
		String title = ctrl != null ? ctrl.getTitle() : null;
		if (title != null && title.length() > 0)
			return title;
		// An empty or missing title falls back to the menu label.
		return ResCvt.getString("MENU_NET_COURBE");
	}
}
