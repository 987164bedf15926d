package Cvt.Bloc;

import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.Icon.OutputIcon;
import Cvt.Res.Icon.ToolIcon;

import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.Icon;

/**
 * Etiquette de sortie : un connecteur dont les liens sortants sont remplacés par des étiquettes
 * d'entrée ({@link ToolTagInput}) placées ailleurs, par exemple de l'autre côté de la frontière
 * d'un sous-système. Elle est dessinée comme une flèche qui pointe vers la droite.
 */
public abstract class ToolTagOutput extends ToolConnect {

	/** Clé des options des étiquettes */
	public static final String OPTION_KEY_TAG = "Tag";

	/** Taille de l'étiquette à l'échelle 1 */
	public static final int TAG_WIDTH = 24;
	/**
	 * Tag size at zoom 1.
	 */
	public static final int TAG_HEIGHT = 16;

	/** Type de dessin des étiquettes (voir {@link #getDraw()}) */
	public static final int DRAW_TAG = 5;

	private static Icon _iconImg;

	public ToolTagOutput() {
		super();
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY_TAG;
	}

	@Override
	public String getXMLType() {
		return "tagout";
	}

	/**
	 * Une étiquette garde toujours la même forme.
	 */
	@Override
	public int getDraw() {
		// The draw type is fixed, whatever the options say.
		return DRAW_TAG;
	}

	@Override
	protected int getRectWidth() {
		return TAG_WIDTH;
	}

	@Override
	protected int getRectHeight() {
		return TAG_HEIGHT;
	}

	/**
	 * Forme de l'étiquette : un rectangle dont le côté droit est une pointe.
	 */
	@Override
	protected int createShape(double width, double height, double x, double y) {
		// The point is at most a third of the width and half of the height. For 24x16 it is min(8,
		// 8) = 8.
		double point = Math.min(width / 3.0, height / 2.0);
		GeneralPath p = new GeneralPath();
		p.moveTo(x, y);
		p.lineTo(x + width - point, y);
		p.lineTo(x + width, y + height / 2.0);
		p.lineTo(x + width - point, y + height);
		p.lineTo(x, y + height);
		p.closePath();
		_shape = p;
		// Always reports the tag draw type to the caller.
		return DRAW_TAG;
	}

	/**
	 * Pas de texte k/n dans une étiquette.
	 */
	@Override
	protected String getInsideTxt(Cvt.Logical.Logical log, int drawType) {
		return "";
	}

	/**
	 * Vérifie qu'un déplacement ou une copie de l'étiquette ne coupe pas un sous-système :
	 * l'étiquette collée à un sous-système, ou dont une étiquette d'entrée y est collée, ne peut
	 * être déplacée qu'avec ce sous-système.
	 * 
	 * @param selectedGlues les colles déplacées avec l'étiquette
	 * @return vrai si l'action est permise
	 */
	public boolean verifyActionWithSubSystem(List<ToolGlue> selectedGlues) {
		if (isInGlue() && getGlue() instanceof ToolGlueGroup && !selectedGlues.contains(getGlue()))
			return false;
		// A move is refused when any input tag observing this tag is glued to a subsystem that is
		// not moved with it.
		for (NodeObserver obs : getObservers()) {
			if (obs instanceof ToolTagInput) {
				ToolGlue glue = ((ToolGraph) obs).getGlue();
				if (glue instanceof ToolGlueGroup && !selectedGlues.contains(glue))
					return false;
			}
		}
		return true;
	}

	@Override
	public Icon getDisplayedIcon() {
		// A document image takes precedence over the shared icon.
		if (getDocImageToDisplay() != null)
			return super.getDisplayedIcon();
		// One icon is shared by all output tags and built the first time it is needed.
		if (_iconImg == null)
			_iconImg = new OutputIcon().configure(ToolIcon.IconConfiguration.TREENODE);
		return _iconImg;
	}
}
