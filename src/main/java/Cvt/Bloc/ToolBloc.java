package Cvt.Bloc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.Icon.InputIcon;
import Cvt.Res.Icon.OutputIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolIcon.IconConfiguration;
import Cvt.Util.Draw.StrokeUtils;

import Util.Bean.CvtBool;
import Util.Graphics.TextPaintConfiguration;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Classe de base pour les blocs.
 */
public abstract class ToolBloc extends ToolNode implements ToolBNode {
	/** Clé pour les options. */
	public static final String OPTION_KEY = "Bloc";
	public static final String OPTION_KEY_TARGET = OPTION_KEY + "Target";

	/** Clé pour les options. */
	@Override
	public String getOptionKey() {
		return OPTION_KEY;
	}

	/** Longueur du rectangle de base d'affichage du bloc. */
	public static final int WIDTH = 45;

	/** Hauteur du rectangle de base d'affichage du bloc. */
	public static final int HEIGHT = 34;

	/**
	 * Retourne le décalage d'affichage utilisé pour les blocs de renvoi.
	 * 
	 * @return taille du décalage.
	 */
	public int getReportWidth() {
		return 2;
	}

	/**
	 * Largeur du rectangle réellement affichée.
	 * <p>
	 * Remarque : <i>_rectWidth</i> n'est utilisé que pour le dessin et la création de forme : <i>_width</i> est récupéré en fin de
	 * fonction.
	 */
	protected int _rectWidth;

	/** Hauteur de l'affichage du bloc dans la vue. */
	protected int _rectHeight;

	/** Taille de l'offset en Y pour les blocs de renvoi. */
	protected int _renvoiOffsetY;

	/**
	 * Constructeur.
	 * <p>
	 * Initialise les champs à leur valeurs par défaut milieu
	 */
	public ToolBloc() {
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		_x = 0;
		_y = 0;
		// Reads the icon's preferred size, which already depends on the logical's Src/Tgt flags
		// through getBlocsIcon, so this must run after super.initialize().
		_rectWidth = getRectWidth();
		_rectHeight = getRectHeight();
		_width = _rectWidth;
		_height = _rectHeight;
		_pointSrc = new Point2D.Double(_x + _rectWidth, _y + _rectHeight / 2);
		_pointDst = new Point2D.Double(_x, _y + _rectHeight / 2);

		//we leave a place for option
		_height += Math.round(10);

		_fixedImgSize = true;
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		assert src instanceof ToolBloc;
		final ToolBloc Src = (ToolBloc) src;
		_rectWidth = Src._rectWidth;
		_rectHeight = Src._rectHeight;
	}

	/**
	 * Retourne le type XML du bloc.
	 * 
	 * @return le type XML ("bloc")
	 */
	@Override
	public String getXMLType() {
		return "bloc";
	}

	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		if (_selectGraph == null) {
			m_ParentDoc = doc;
			final double taux = getZoomElement();
			// The size is scaled by the zoom so the new bloc is centred under the mouse at the
			// current zoom.
			_rectWidth = (int) (getRectWidth() * taux);
			_rectHeight = (int) (getRectHeight() * taux);
			_x = e.getX() - _rectWidth / 2;
			_y = e.getY() - _rectHeight / 2;
		}
	}

	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		if (_selectGraph == null) {
			create(doc);
		} else {
			super.onCreateRelease(e, doc, g);
		}
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	@Override
	protected boolean changeFromRenvoi(int lastNbr) {
		// Only the transitions between zero and one renvoi change the offset; going from 1 to 2 or
		// more keeps it, so false is returned and nothing is redrawn.
		if (lastNbr == 0 && _nbrRenvoi == 1) {
			_renvoiOffsetY = getReportWidth();
			updateRessources(null);
			return true;
		} else if (lastNbr == 1 && _nbrRenvoi == 0) {
			_renvoiOffsetY = 0;
			updateRessources(null);
			return true;
		}
		return false;
	}

	// Constantes utilisées suivant le champs initialisé
	protected static final int COLOR_BLOC_VIEW = 1;
	protected static final int COLOR_BLOC_BACK = 10;
	protected static final int COLOR_BLOC_BACK_IN = 11;
	protected static final int COLOR_BLOC_BACK_OUT = 12;
	protected static final int COLOR_BLOC_LINE_REPORT = 20;
	protected static final int COLOR_BLOC_LINE = 21;

	protected Color getColor(int key) {
		switch (key) {
		case COLOR_BLOC_BACK:
			return __ColorBackNorm;
		case COLOR_BLOC_BACK_IN:
			return __ColorBackIn;
		case COLOR_BLOC_BACK_OUT:
			return Color.yellow;
		case COLOR_BLOC_VIEW:
			return __ColorBackView;
		case COLOR_BLOC_LINE_REPORT:
			return Color.black;
		case COLOR_BLOC_LINE:
			return Color.black;
		default:
			return Color.black;
		}
	}

	/** Couleur de fond pour la vue. */
	public static final Color __ColorBackView = new Color(231, 223, 218);

	public static final Color __ColorBackNorm = new Color(168, 141, 123);

	private static final Color __ColorBackIn = new Color(43, 187, 158);

	protected String getIDText(Logical log) {
		return log.getProperty("ID").toString();
	}

	protected void prepareDrawLine(Graphics2D g) {
		g.setStroke(StrokeUtils.BASIC_STROKE_1);
	}

	@Override
	public final void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		VerifyOptions(g);
		final Document doc = getParentDoc();
		final Mediator mediator = doc.getMediator();
		final Logical log = mediator.getLogical(this);
		doDraw(g, log, drawingInfo);
	}

	public boolean isInOrOut() {
		// Uses m_ParentDoc directly, so this must not be called before the bloc has a parent
		// document.
		final LogBloc log = (LogBloc) m_ParentDoc.getMediator().getLogical(this);
		if (log == null) {
			return false;
		}
		final CvtBool inCvt = (CvtBool) (log.getProperty("Src"));
		final CvtBool inTgt = (CvtBool) (log.getProperty("Tgt"));
		final boolean in = inCvt != null && inCvt.Bool();
		final boolean out = inTgt != null && inTgt.Bool();
		// True only when exactly one of Src and Tgt is set; a bloc with both is a resource and,
		// like a bloc with neither, shows its ID.
		return (in || out) && (!(in && out));
	}

	protected void doDraw(Graphics2D g, Logical log, DrawingInfos drawingInfo) {
		final boolean neg = log.isBoolProperty("Neg");

		ToolIcon icon = getBlocsIcon(IconConfiguration.TOOLGRAPH);
		// only the default icon draws negation and repeated-bloc marks
		if (icon instanceof DefaultBlocIcon) {
			DefaultBlocIcon defaultIcon = (DefaultBlocIcon) icon;
			defaultIcon.setNegation(neg);
			defaultIcon.setWithRepetedBloc(isReference());
		}

		icon.paintIcon(getView(), g, (int) _x, (int) _y, getShapePaintCfg(0));

		// dessin du texte
		drawInsideText(g, log, drawingInfo);

		// Dessin des infos
		drawInfo(g);
	}

	/**
	 * Dessine le texte à mettre dans la forme
	 */
	protected void drawInsideText(Graphics2D g, Logical log, DrawingInfos drawingInfo) {
		if (!isInOrOut()) {
			if (((ViewOrToolTipOption) getOption(getOptionKey(), "Id")).getValue(false)) {
				final TextPaintConfiguration font = getInsideFont();
				final String txt = getIDText(log);
				CvtIcon.drawInsideTxt(g, getAlignBounds(), txt, font.getFontSize(), font.getFontStyle(), font.getColor(), 0);
			}
		}
	}

	@Override
	public Point2D getRealPtSrc(ToolLink askingLink, Point2D specPoint) {
		return _pointSrc;
	}

	@Override
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
		return _pointDst;
	}

	/**
	 * Met à jour les points de liaison en demandant à recréer la forme
	 */
	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		if (_pointSrc == null) {
			_pointSrc = new Point2D.Double();
		}
		if (_pointDst == null) {
			_pointDst = new Point2D.Double();
		}

		if (getDocImageToDisplay() != null) {
			// With a document image, link points sit on the left and right edges at half the fixed
			// image height, 34 / 2 = 17 below _y.
			double yImageMiddle = (_y + getImageHeight() / 2);
			_pointDst.setLocation(_x, yImageMiddle);
			_pointSrc.setLocation(_x + getImageWidth(), yImageMiddle);
		} else {
			//default icon
			ToolIcon icon = getBlocsIcon(IconConfiguration.TOOLGRAPH);
			if (icon != null) {
				Point2D rel = icon.getSrcRelativePoint();
				_pointSrc.setLocation(_x + rel.getX(), _y + rel.getY());
				rel = icon.getDstRelativePoint();
				_pointDst.setLocation(_x + rel.getX(), _y + rel.getY());
			} else {
				//case where icon is null should not appear
				assert false;
				double yMiddle = _y + _height / 2.0;
				_pointDst.setLocation(_x, yMiddle);
				_pointSrc.setLocation(_x + _width, yMiddle);
			}
		}
	}

	/**
	 * Update all zoom-dependant ressources
	 */
	@Override
	public void updateRessources(Graphics2D g) {
		final double taux = getZoomElement();
		_rectWidth = (int) (getRectWidth() * taux);
		_rectHeight = (int) (getRectHeight() * taux);
		_width = _rectWidth;
		_height = _rectHeight;

		m_alignBounds.setRect(_x, _y, _width, _height);
		// A document image replaces the icon, so the icon's own align bounds are only used when no
		// image is shown.
		if (getDocImageToDisplay() == null) {
			// the shared icon gets the zoomed size before its align bounds are read
			final ToolIcon icon = getBlocsIcon(IconConfiguration.TOOLGRAPH);
			icon.setIconWidth(_rectWidth);
			icon.setIconHeight(_rectHeight);
			final Rectangle2D aligns = icon.getAlignBounds();
			if (aligns != null) {
				m_alignBounds.setRect(_x, _y, aligns.getWidth(), aligns.getHeight());
			}
		}

		_drawTxt.setBorder(1);
		_drawTxt.setInterLine(1.0);
		if (g == null) {
			g = getViewGraphics();
		}
		if (g != null) {
			computeDrawInfoDimension(g);
		}

		final double drawWidth = _drawTxt.getWidth();
		// Centres the info text under the rectangle and 3 pixels below it; with _rectWidth 45 and
		// a text 25 wide, the text starts at _x + 10.
		_drawTxt.setCoord(_x + (_rectWidth - drawWidth) / 2, _y + _rectHeight + 3);

		// We must calculate the surrounding rectangle
		_width = Math.max(_drawTxt.getWidth(), _width);
		// Adds the text height plus the 3-pixel gap to the rectangle height, so the selection box
		// covers both the icon and the text under it.
		_height += (_drawTxt.getHeight() + 3);
		final int x = (int) Math.min(_drawTxt.getX(), _x);
		// Grows the selection box by the renvoi offset on every side and by half a heat point on
		// each side, so the shifted renvoi outline and the link handles stay selectable.
		_boundsSelect.setRect(x - _renvoiOffsetY - getWidthHeatPoint() / 2, _y - _renvoiOffsetY - getWidthHeatPoint() / 2,
				_width + 2 * _renvoiOffsetY + getWidthHeatPoint(), _height + 2 * _renvoiOffsetY + getWidthHeatPoint());
		// Link points are recomputed last because refreshHeatPoint reads _x, _y, _width and
		// _height as they were just set.
		refreshHeatPoint();
		notifyObservers(1);
	}

	@Override
	public int getImageWidth() {
		return WIDTH;
	}

	@Override
	public int getImageHeight() {
		return HEIGHT;
	}

	/**
	 * The input, output and resource icon caches are static and shared by every bloc, while the
	 * default icon map is per instance because setNegation and setWithRepetedBloc change its
	 * state.
	 */
	private static final Map<IconConfiguration, ToolIcon> IN_ICON_MAP = new HashMap<>();
	private static final Map<IconConfiguration, ToolIcon> OUT_ICON_MAP = new HashMap<>();
	private static final Map<IconConfiguration, ToolIcon> RESSOURCE_ICON_MAP = new HashMap<>();
	private final Map<IconConfiguration, DefaultBlocIcon> _normalIconMap = new HashMap<>();

	protected ToolIcon getBlocsIcon(IconConfiguration cfg) {
		final Logical log = getLogical();
		if (log == null) {
			// A bloc without a logical, for example while it is being created, always gets the
			// default icon.
			return _normalIconMap.computeIfAbsent(cfg, k -> (DefaultBlocIcon) new DefaultBlocIcon().configure(k));
		}
		//don't replace by bean access
		final boolean in = log.isBoolProperty("Src");
		final boolean out = log.isBoolProperty("Tgt");
		if (in && out) {
			return RESSOURCE_ICON_MAP.computeIfAbsent(cfg, k -> new ResourceIcon().configure(k));
		} else if (in) {
			return IN_ICON_MAP.computeIfAbsent(cfg, k -> new InputIcon().configure(k));
		} else if (out) {
			return OUT_ICON_MAP.computeIfAbsent(cfg, k -> new OutputIcon().configure(k));
		} else {
			return _normalIconMap.computeIfAbsent(cfg, k -> (DefaultBlocIcon) new DefaultBlocIcon().configure(k));
		}
	}

	public int getRectWidth() {
		if (getDocImageToDisplay() != null) {
			return getImageWidth();
		} else {
			final ToolIcon icon = getBlocsIcon(IconConfiguration.TOOLGRAPH);
			if (icon == null) {
				return WIDTH;
			} else {
				return (int) (icon.getPreferedSize().getWidth());
			}
		}
	}

	public int getRectHeight() {
		if (getDocImageToDisplay() != null) {
			return getImageHeight();
		} else {
			final ToolIcon icon = getBlocsIcon(IconConfiguration.TOOLGRAPH);
			if (icon == null) {
				return HEIGHT;
			} else {
				return (int) (icon.getPreferedSize().getHeight());
			}
		}
	}

	/**
	 * Return image of Bloc for exemple in created tree
	 */
	@Override
	public Icon getDisplayedIcon() {
		if (getDocImageToDisplay() != null) {
			return super.getDisplayedIcon();
		} else {
			final Icon icon = getBlocsIcon(IconConfiguration.TREENODE);
			if (icon == null) {
				return super.getDisplayedIcon();
			} else {
				return icon;
			}
		}
	}

	/**
	 * Returns next bloc of this ToolBloc.
	 * 
	 * @return next
	 */
	public ToolNode getNext() {
		List<ToolLink> links = getOutGoingLinks();
		// A bloc is expected to have at most one outgoing link; with none the result is null.
		assert links.size() <= 1;
		if (links.isEmpty()) {
			return null;
		}
		return links.get(0).getDestination();
	}

	/**
	 * Returns previous bloc of this ToolBloc.
	 * 
	 * @return previous
	 */
	public ToolNode getPrev() {
		List<ToolLink> links = getArrivingLinks();
		// A bloc is expected to have at most one arriving link; with none the result is null.
		assert links.size() <= 1;
		if (links.isEmpty()) {
			return null;
		}
		return links.get(0).getSource();
	}

}
