package Util.Graphics;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;
import Util.Txt.StringTokenizerDelim;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.StringTokenizer;

/**
 * Classe de gestion de l'affichage des textes
 */
public class UtilDrawText {

    public final static int LEFT_ALIGNMENT = 1;
    public final static int CENTER_X_ALIGNMENT = 2;
    public final static int RIGHT_ALIGNMENT = 3;
    public final static int TOP_ALIGNMENT = 1;
    public final static int CENTER_Y_ALIGNMENT = 2;
    public final static int BOTTOM_ALIGNMENT = 3;

    /**
     * Rotations possibles du texte, en radians
     */
    public static enum RotationEnum implements EnumWithDesc {
        ROT_0(0., "DLG_TXTPAINT_LAYOUT_ROTATION_0"),

        ROT_45(Math.PI / 4, "DLG_TXTPAINT_LAYOUT_ROTATION_45"),

        ROT_90(Math.PI / 2, "DLG_TXTPAINT_LAYOUT_ROTATION_90"),

        ROT_180(Math.PI, "DLG_TXTPAINT_LAYOUT_ROTATION_180"),

        ROT_270(-Math.PI / 2, "DLG_TXTPAINT_LAYOUT_ROTATION_270"),

        ROT_315(-Math.PI / 4, "DLG_TXTPAINT_LAYOUT_ROTATION_315");

        private double _rad;

        private String _descKey;

        RotationEnum(double rad, String descKey) {
            _rad = rad;
            _descKey = descKey;
        }

        /**
         * @return the value as double
         */
        public double getValue() {
            return _rad;
        }

        /**
         * @return description
         */
        @Override
        public String getDesc() {
            return ResCvt.getString(_descKey);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return RotationEnum.values();
        }

        @Override
        public String toString() {
            return getDesc();
        }

        /**
         * @param rad
         * @return the enum with same rad else null
         */
        public static RotationEnum fromValue(double rad) {
            for (RotationEnum rot : RotationEnum.values()) {
                // Exact double comparison; this only matches the constants used by the enum.
                if (rot.getValue() == rad) {
                    return rot;
                }
            }
            return null;
        }
    };
    private double _x = 0, _y = 0;
    private double _txtWidth = 0, _txtHeight = 0;
    private double _forcedZoneWidth = -1, _forcedZoneHeight = -1;
    private double _rotation = RotationEnum.ROT_0.getValue();
    private IRecupInfo _srcInfo = null;
    private double _interLine = 5;
    private double _border = 5;
    private int _alignmentX = LEFT_ALIGNMENT;
    private int _alignmentY = TOP_ALIGNMENT;
    private boolean _encadreZone = false;
    private boolean _underlined = false;

    public UtilDrawText() {
        this(null);
    }

    public UtilDrawText(IRecupInfo src) {
        _srcInfo = src;
    }

    /**
     * The forced sizes, the underline flag and the info source are not copied.
     */
    public void copy(UtilDrawText src) {
        _x = src._x;
        _y = src._y;
        _txtWidth = src._txtWidth;
        _txtHeight = src._txtHeight;
        _interLine = src._interLine;
        _border = src._border;
        _alignmentX = src._alignmentX;
        _alignmentY = src._alignmentY;
        _rotation = src._rotation;
        _encadreZone = src._encadreZone;
    }

    public void setInfo(IRecupInfo grf) {
        _srcInfo = grf;
    }

    /**
     * @param x
     * @param y
     * @return true if OK
     */
    public boolean setCoord(double x, double y) {
        _x = x;
        _y = y;
        return true;
    }

    public void setXAlignment(int val) {
        assert val == LEFT_ALIGNMENT || val == CENTER_X_ALIGNMENT || val == RIGHT_ALIGNMENT;
        _alignmentX = val;
    }

    public void setYAlignment(int val) {
        assert val == TOP_ALIGNMENT || val == CENTER_Y_ALIGNMENT || val == BOTTOM_ALIGNMENT;
        _alignmentY = val;
    }

    public void setRotation(double angle) {
        _rotation = angle;
    }

    public void setBorder(int border) {
        _border = border;
    }

    public void setUnderlined(boolean underlined) {
        _underlined = underlined;
    }

    public void setInterLine(double interLine) {
        _interLine = interLine;
    }

    /**
     * @return the interline
     */
    public double getInterline() {
        return _interLine;
    }

    public void setEncadreZone(boolean encadre) {
        _encadreZone = encadre;
    }

    /**
     * @return bool
     */
    public boolean getEncadreZone() {
        return _encadreZone;
    }

    /**
     * @return the border width (visual)
     */
    public int getBorder() {
        return (int) _border;
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    /**
     * @return zone width, text width included
     */
    public double getWidth() {
        // A forced size can only enlarge the zone; the default of -1 never wins against the text
        // size.
        return Math.max(getTxtDrawingWidth(), _forcedZoneWidth);
    }

    /**
     * @return zone height, text height included
     */
    public double getHeight() {
        return Math.max(getTxtDrawingHeight(), _forcedZoneHeight);
    }

    /**
     * @return text width
     */
    public double getTxtWidth() {
        return _txtWidth;
    }

    /**
     * @return text height
     */
    public double getTxtHeight() {
        return _txtHeight;
    }

    /**
     * @return width of the text drawn then with the rotation
     */
    public double getTxtDrawingWidth() {
        // Bounding box of the rotated text rectangle. Example: width 100, height 20 at 90 degrees
        // gives a drawing width of 20 and a drawing height of 100.
        return Math.abs(_txtWidth * Math.cos(_rotation)) + Math.abs(_txtHeight * Math.sin(_rotation));
    }

    /**
     * @return height of the text drawn then with the rotation
     */
    public double getTxtDrawingHeight() {
        return Math.abs(_txtWidth * Math.sin(_rotation)) + Math.abs(_txtHeight * Math.cos(_rotation));
    }

    /**
     * @return width where the text will be alligned
     */
    public double getWidhtForTxtAligment() {
        // Any angle other than zero is treated as a quarter turn that swaps width and height,
        // which only matches the box for 90 and 270 degrees.
        if (_rotation == RotationEnum.ROT_0.getValue()) {
            return getWidth();
        } else {
            return getHeight();
        }
    }

    /**
     * @return height where the text will be alligned
     */
    public double getHeightForTxtAligment() {
        if (_rotation == RotationEnum.ROT_0.getValue()) {
            return getHeight();
        } else {
            return getWidth();
        }
    }

    public Point2D getTopCenter() {
        return new Point2D.Double(getX() + getWidth() / 2.0, getY());
    }

    public Point2D getBottomCenter() {
        return new Point2D.Double(getX() + getWidth() / 2.0, getY() + getHeight());
    }

    public Point2D getCenter() {
        return new Point2D.Double(getX() + getWidth() / 2.0, getY() + getHeight() / 2.0);
    }

    public Rectangle getBounds() {
        return new Rectangle((int) getX(), (int) getY(), (int) getWidth(), (int) getHeight());
    }

    public Rectangle2D getRectangle2D() {
        return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Dessin de la boite, le cadre prenant la couleur du texte.
     *
     * @param g
     * @param backgroundColor  background
     * @param foregroundColor  forcreground
     * @return boolean
     */
    public boolean draw(Graphics2D g, Color backgroundColor, Color foregroundColor) {
        return draw(g, backgroundColor, foregroundColor, foregroundColor);
    }

    /**
     * Dessin de la bouding-box du texte.
     *
     * @param g
     * @param backgroundColor  background
     * @param foregroundColor  forcreground
     * @param borderColor
     * @return boolean
     */
    public boolean draw(Graphics2D g, Color backgroundColor, Color foregroundColor, Color borderColor) {
        // The text is fetched before the asserts run, so a null g reaches getInfo; _srcInfo must
        // have been set by the constructor or setInfo.
        String infos = _srcInfo.getInfo(g);
        boolean emptyInfos = (infos.isEmpty());
        assert (g != null);
        assert (foregroundColor != null);
        Color oldColor = g.getColor();

        if (!emptyInfos) {
            if (backgroundColor != null) {
                g.setColor(backgroundColor);
                g.fill(new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()));
            }

            g.setColor(foregroundColor);
            // The rotation is done around the zone centre, and the translation moves the rotated
            // text block back to the requested side. The offsets are half the width minus height
            // difference, so they are zero for a square zone.
            if (_rotation != RotationEnum.ROT_0.getValue()) {
                AffineTransform saveAT = g.getTransform();
                g.transform(AffineTransform.getRotateInstance(_rotation, getCenter().getX(), getCenter().getY()));
                double xTranslate = 0.0;
                if (_alignmentX == LEFT_ALIGNMENT) {
                    xTranslate = (getWidth() - getHeight()) / 2.0;
                } else if (_alignmentX == RIGHT_ALIGNMENT) {
                    xTranslate = -(getWidth() - getHeight()) / 2.0;
                }
                double yTranslate = 0.0;
                if (_alignmentY == TOP_ALIGNMENT) {
                    yTranslate = -(getWidth() - getHeight()) / 2.0;
                } else if (_alignmentY == BOTTOM_ALIGNMENT) {
                    yTranslate = (getWidth() - getHeight()) / 2.0;
                }
                g.translate(xTranslate, yTranslate);
                drawText(g, infos);
                // The saved transform is restored so later drawing on g is not rotated.
                g.setTransform(saveAT);
            } else {
                drawText(g, infos);
            }
        }

        // The frame is drawn even when the text is empty, so an empty zone can still show its
        // outline.
        if (_encadreZone) {
            g.setColor(borderColor);
            g.draw(getRectangle2D());
        }
        g.setColor(oldColor);

        // Returns false when there was no text, even if the frame was drawn.
        return !emptyInfos;
    }

    /**
     * Dessin de la boite.
     *
     * @param g
     * @return true if the text is not empty
     */
    public boolean draw(Graphics2D g) {
        return draw(g, g.getBackground(), g.getColor());
    }

    /**
     * Dessin du texte
     *
     * @param g
     * @return test is ok
     */
    public boolean drawText(Graphics2D g) {
        String infos = _srcInfo.getInfo(g);
        if (infos.length() == 0) {
            return false;
        }

        return drawText(g, infos);
    }

    /**
     * @param g
     * @param infos
     * @return true if ok
     */
    public boolean drawText(Graphics2D g, String infos) {
        assert (g != null);

        double allignmentWidht = getWidth();
        double allignmentHeight = getHeight();

        // yTop
        double dy = 0;
        if (_alignmentY == CENTER_Y_ALIGNMENT) {
            dy = (allignmentHeight - _txtHeight) / 2.0;
        } else if (_alignmentY == BOTTOM_ALIGNMENT) {
            dy = allignmentHeight - _txtHeight;
        }

        // dy places the text block inside the zone, which may be taller than the text after
        // forceHeight; the border is then added on top.
        double yTop = getY() + dy + _border;
        FontMetrics metrics = g.getFontMetrics();
        double ascent = metrics.getAscent();
        double lineHeight = getLineHeight(g);

        // Decoupe des lignes
        StringTokenizerDelim st = new StringTokenizerDelim(infos, "\n");

        while (st.hasMoreElements()) {
            String line = st.nextToken();
            line = line.replace("\t", "    ");

            int lineWidth = metrics.stringWidth(line);

            double dx = 0;
            if (_alignmentX == CENTER_X_ALIGNMENT) {
                // Each line is aligned on its own, against the zone width less both borders.
                dx = (allignmentWidht - (lineWidth + 2 * _border)) / 2.0;
            } else if (_alignmentX == RIGHT_ALIGNMENT) {
                dx = allignmentWidht - (lineWidth + 2 * _border);
            }

            float xStart = (float) (getX() + _border + dx);
            // drawString takes a baseline, so the ascent is added to the top of the line.
            float yBaseLine = (float) (yTop + ascent);

            if (!_underlined) {
                g.drawString(line, xStart, yBaseLine);
            } else {
                // The font is copied into the attributes because an AttributedString does not use
                // the font of g.
                AttributedString as = new AttributedString(line);
                as.addAttribute(TextAttribute.FONT, g.getFont());
                as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, line.length());
                g.drawString(as.getIterator(), xStart, yBaseLine);
            }
            // The step from line to line is the ascent plus the interline; the descent is not part
            // of it.
            yTop += lineHeight + _interLine;
        }

        return true;
    }

    /**
     * Calcule TxtHeight et TxtWidth.
     *
     * @param g
     */
    public void computeDimension(Graphics2D g) {
        assert (g != null);
        if (g == null) {
            return;
        }

        _txtWidth = 0;
        // The height starts with the top border; one line height is added per line, then the
        // descent of the last line, the bottom border and the interlines. Example: 3 lines, ascent
        // 12, descent 3, border 5, interline 5 give 5 + 36 + 3 + 5 + 10 = 59.
        _txtHeight = _border;

        // Voir pour la rotation du graphics
        AffineTransform tr = g.getTransform();
        // The bounds are measured with an identity transform, so a rotated Graphics2D does not
        // skew the text widths; the caller's transform is restored in the finally block even if
        // getInfo throws.
        g.setTransform(new AffineTransform());
        FontMetrics metrics = g.getFontMetrics();

        try {
            String txt = _srcInfo.getInfo(g);
            double lineHeight = getLineHeight(g);
            int nbrLines = 0;

            // Decoupe des lignes
            StringTokenizerDelim st = new StringTokenizerDelim(txt, "\n");
            while (st.hasMoreElements()) {
                String line = st.nextToken();
                _txtWidth = Math.max(_txtWidth, metrics.stringWidth(line));
                _txtHeight += lineHeight;
                nbrLines++;
            }

            _txtHeight += metrics.getDescent();
            _txtHeight += _border;
            // The width takes the border on both sides, so the zone is the widest line plus 2 *
            // border.
            _txtWidth += 2 * _border;

            if (nbrLines > 1) {
                _txtHeight += (nbrLines - 1) * _interLine;
            }
        } finally {
            g.setTransform(tr);
        }
    }

    public void forceWidth(double newWidth) {
        _forcedZoneWidth = newWidth;
    }

    public void forceHeight(double newHeight) {
        _forcedZoneHeight = newHeight;
    }

    /**
     * Coupe une ligne trop longue en plusieurs lignes tenant dans la largeur utilisable.
     *
     * @param g
     * @param txt
     * @param usableWidth
     * @param maxY
     * @return the text with line returns
     */
    private String computeLineReturn(Graphics2D g, String txt, double usableWidth, double maxY) {
        FontMetrics metrics = g.getFontMetrics();
        double lineHeight = getLineHeight(g);

        String replacement = "...";
        int dotsWidth = metrics.stringWidth(replacement);
        StringBuilder result = new StringBuilder(txt.length());

        // Decoupage
        StringTokenizer sw = new StringTokenizer(txt, "\t -", true);
        StringBuilder line = new StringBuilder(32);
        boolean full = false;
        int cuurentLineWidth = 0;
        while (sw.hasMoreTokens()) {
            String token = sw.nextToken();

            int currentTokenWidth = metrics.stringWidth(token);

            // Test si token est trop long, s'il vient après un autre token cela est peut-être acceptable
            if (currentTokenWidth > usableWidth) {
                if (line.length() != 0 && _txtHeight + lineHeight <= maxY) {

                    result.append(line);

                    // Voir si on a la place pour ce qui a déjà été ajouté
                    if (_txtHeight + lineHeight > maxY) {
                        full = true;
                        break;
                    } else {
                        result.append("\n");

                        _txtHeight += _interLine;
                        _txtHeight += lineHeight;
                        line = new StringBuilder(32);
                    }
                    // Reste plus assez de place
                } else if (line.length() != 0 && _txtHeight + lineHeight > maxY) {
                    break;
                }

                int replacementStringWidth = dotsWidth;
                for (int i = 0; i < token.length(); i++) {
                    char c = token.charAt(i);
                    replacementStringWidth += metrics.charWidth(c);
                    // The dots width is counted from the start, so the cut token plus "..." stays
                    // under the usable width.
                    if (replacementStringWidth >= usableWidth) {
                        break;
                    }

                    line.append(c);
                }

                line.append(replacement);
                cuurentLineWidth = replacementStringWidth;
            } else if (cuurentLineWidth + currentTokenWidth > usableWidth) {
                result.append(line);

                _txtWidth = Math.max(_txtWidth, cuurentLineWidth);

                if (_txtHeight + lineHeight > maxY) {
                    full = true;
                    break;
                } else {
                    result.append("\n");

                    _txtHeight += _interLine;
                    _txtHeight += lineHeight;
                    line = new StringBuilder(32);
                    line.append(token);
                    cuurentLineWidth = currentTokenWidth;
                }
            } else {
                line.append(token);
                cuurentLineWidth += currentTokenWidth;
            }
        }

        // When the height ran out, the line being built is dropped instead of appended.
        if (line.length() > 0 && !full) {
            result.append(line);
            _txtWidth = Math.max(_txtWidth, cuurentLineWidth);
        }
        return result.toString();
    }

    /**
     * Calcul le retour à la ligne.
     *
     * @param g
     * @param txt
     * @param maxWidth
     * @param maxHeight
     * @return the text with line returns
     */
    public String computeTxtReturn(Graphics2D g, String txt, double maxWidth, double maxHeight) {
        _txtWidth = 0;
        _txtHeight = 0;
        if (txt.isEmpty()) {
            return txt;
        }

        StringBuilder sb = new StringBuilder(txt.length());

        // Récuperation de la matrice : Ceci permet de gerer la rotation
        AffineTransform tr = g.getTransform();

        // Nouvelle matrice d'identite : On se met droit avant de calculer
        g.setTransform(new AffineTransform());
        FontMetrics metrics = g.getFontMetrics();

        // TODO Gérer justification quand on a un retour
        try {
            double lineHeight = getLineHeight(g);

            // Pas la place pour une seule ligne
            if (lineHeight + 2 * _border > maxHeight) {
                return "";
            }

            if (txt.isEmpty()) {
                return "";
            }

            // usableWidth is the width inside both borders, and maxY is the lowest y the text may
            // reach above the bottom border.
            double usableWidth = maxWidth - 2 * _border;
            double maxY = maxHeight - _border;

            _txtWidth = 0;
            _txtHeight = 0;
            // The height already counts the first line; every later line adds the interline and
            // one line height.
            _txtHeight += _border;
            _txtHeight += lineHeight;

            StringTokenizerDelim st = new StringTokenizerDelim(txt, "\n");
            while (st.hasMoreElements()) {
                String line = st.nextToken();
                double lineWidth = metrics.stringWidth(line);

                // Ligne trop longue, il faut couper à l'arrivee de la largeur
                if (lineWidth + 2 * _border - 1 > maxWidth) {
                    sb.append(computeLineReturn(g, line, usableWidth, maxY));
                } else {
                    // La ligne est plus courte que la largeur, on peut donc ajouter directement
                    sb.append(line);
                    _txtWidth = Math.max(_txtWidth, lineWidth);
                }

                // Il n'y a pas la place pour une ligne de plus
                if (_txtHeight + lineHeight - 1 > maxY) {
                    break;
                }

                // Verifie qu'il n'y a pas une ligne vide à la fin, dans ce cas on saute le \n
                if (st.hasMoreElements()) {
                    sb.append("\n");
                    _txtHeight += _interLine;
                    _txtHeight += lineHeight;
                }
            }

            // The bottom border and both side borders are added only once, after all lines are
            // placed.
            _txtHeight += _border;
            _txtWidth += 2 * _border;
        } finally {
            g.setTransform(tr);
        }

        return sb.toString();
    }

    /**
     * @param g
     * @return the line height
     */
    private int getLineHeight(Graphics2D g) {
        // The line height is the ascent only; the descent is added once at the end in
        // computeDimension.
        return g.getFontMetrics().getAscent();
    }

    /**
     * @return the string
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(RectangleUtil.toString(getX(), getY(), _txtWidth, _txtHeight));
        sb.append(" ");
        sb.append(_srcInfo.getInfo(null));

        return sb.toString();
    }

    /**
     * @param txt
     * @param g
     * @param font
     * @param yTop
     * @param yBottom
     * @return the bas Line
     */
    public static double getBaselineForCenteredTxt(String txt, Graphics2D g, Font font, double yTop, double yBottom) {
        LineMetrics lMetrics = font.getLineMetrics(txt, 0, txt.length(), g.getFontRenderContext());
        double ascent = lMetrics.getAscent();
        double descent = lMetrics.getDescent();

        // Centres the ascent plus descent box between yTop and yBottom, counting yBottom as
        // inclusive. Example: yTop 0, yBottom 19, ascent 12, descent 4 gives 10 - 8 + 12 = 14.
        return yTop + (yBottom + 1 - yTop) / 2 - (ascent + descent) / 2 + ascent;
    }
}
