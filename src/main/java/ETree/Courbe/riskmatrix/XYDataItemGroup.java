package ETree.Courbe.riskmatrix;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.ui.TextAnchor;

/**
 * Classe gérant de groupe de points pour un même chemin.
 */
public class XYDataItemGroup {
    /** ensemble de point d'un même chemin */
    private List<XYDataItemCAPoint> _group;
    /** positionnement idéal des libellés */
    private ItemLabelPosition[] _pos;

    /** ancres éligibles selon la taille du groupe (indice = taille - 1). */
    private static final ItemLabelAnchor[][] __eligibleAnchorsByGroupSize = {
        { ItemLabelAnchor.OUTSIDE3 },
        { ItemLabelAnchor.OUTSIDE3, ItemLabelAnchor.OUTSIDE9 },
        { ItemLabelAnchor.OUTSIDE3, ItemLabelAnchor.OUTSIDE11, ItemLabelAnchor.OUTSIDE7 },
        { ItemLabelAnchor.OUTSIDE3, ItemLabelAnchor.OUTSIDE12, ItemLabelAnchor.OUTSIDE9, ItemLabelAnchor.OUTSIDE6 },
        { ItemLabelAnchor.OUTSIDE3, ItemLabelAnchor.OUTSIDE1, ItemLabelAnchor.OUTSIDE10, ItemLabelAnchor.OUTSIDE8, ItemLabelAnchor.OUTSIDE5 },
        { ItemLabelAnchor.OUTSIDE3, ItemLabelAnchor.OUTSIDE1, ItemLabelAnchor.OUTSIDE11, ItemLabelAnchor.OUTSIDE9, ItemLabelAnchor.OUTSIDE7, ItemLabelAnchor.OUTSIDE5 }
    };

    /** ancres éligibles pour les groupes plus grands. */
    private static final ItemLabelAnchor[] __defaultEligibleAnchors = {
        ItemLabelAnchor.OUTSIDE3,
        ItemLabelAnchor.OUTSIDE2,
        ItemLabelAnchor.OUTSIDE1,
        ItemLabelAnchor.OUTSIDE12,
        ItemLabelAnchor.OUTSIDE11,
        ItemLabelAnchor.OUTSIDE10,
        ItemLabelAnchor.OUTSIDE9,
        ItemLabelAnchor.OUTSIDE8,
        ItemLabelAnchor.OUTSIDE7,
        ItemLabelAnchor.OUTSIDE6,
        ItemLabelAnchor.OUTSIDE5,
        ItemLabelAnchor.OUTSIDE4
    };

    //===========================================================================
    //===    Construction

    /**
     * Construit un groupe de point vide.
     */
    public XYDataItemGroup () {
        _group = new ArrayList<>();
        _pos = null;
    }

    /**
     * Calcul l'angle (en radian) d'une ancre donnée
     */
    private static final double toRadian (ItemLabelAnchor anchor) {
        // Anchors map to clock positions: 3 o'clock is 0 and each hour counterclockwise adds pi/6,
        // so 12 o'clock is pi/2 and 4 o'clock is 11pi/6.
        if (anchor == ItemLabelAnchor.OUTSIDE3)
            return 0;

        double pisur6 = Math.PI / 6.0;
        if (anchor == ItemLabelAnchor.OUTSIDE2)
            return pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE1)
            return 2.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE12)
            return 3.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE11)
            return 4.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE10)
            return 5.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE9)
            return 6.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE8)
            return 7.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE7)
            return 8.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE6)
            return 9.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE5)
            return 10.0 * pisur6;

        if (anchor == ItemLabelAnchor.OUTSIDE4)
            return 11.0 * pisur6;

        assert false;
        return 0;
    }

    /**
     * Ajoute un nouveau point dans le groupe.
     */
    public void add (XYDataItemCAPoint pt) {
        _group.add(pt);
        compute();
    }

    /**
     * Teste si deux points peuvent être affichés par le même point.
     */
    public static boolean isSameGroup (XYDataItemCAPoint pta, XYDataItemCAPoint ptb)
    { return !JFreeChartRiskMatrixCreator.isDiff(2.0, pta, ptb); }


    //===========================================================================
    //===    Calcul
    /** taille du groupe */
    private int _size;
    /** centre X du groupe de point */
    private double _x;
    /** centre Y du groupe de point */
    private double _y;

    /**
     * Recalcule le centre et la position des libellés.
     */
    private void compute () {
        // The group size is cached here and every other method reads _size rather than
        // _group.size(), so compute() must run after each change to _group.
        _size = _group.size();
        computeCenter();
        computePos2();
    }

    /**
     * Calcul le centre du groupe.
     */
    private void computeCenter () {
        _x = _y = 0;
        for (int i = 0; i < _size; i++) {
            _x += _group.get(i).getXValue();
            _y += _group.get(i).getYValue();
        }
        // Never divides by zero, because compute() only runs from add(), so _size is at least 1.
        _x /= _size;
        _y /= _size;
    }

    /**
     * Choisit une ancre libre pour chaque point et calcule les positions des libellés.
     */
    private void computePos2 () {
        // The table holds sizes 1 to 6, but the test is _size < length, so a group of 6 already
        // takes the 12-anchor default list instead of the 6-entry row.
        final ItemLabelAnchor[] eligibles =
            (_size < __eligibleAnchorsByGroupSize.length) ? __eligibleAnchorsByGroupSize[_size-1] : __defaultEligibleAnchors;

        final ItemLabelAnchor[] choices = new  ItemLabelAnchor[_size];
        for (int i = 0; i < _size; i++) {
            final XYDataItemCAPoint pt = _group.get(i);
            // Each point starts from the anchor closest to its direction from the center, then
            // moves forward through the eligible list until it finds an anchor no earlier point
            // has taken.
            final ItemLabelAnchor near = getNearEligibleAnchor(pt, eligibles);
            final ItemLabelAnchor free = getNextFreeAnchor(near, choices, eligibles);
            // With more points than eligible anchors, no anchor is free, so the point reuses its
            // nearest anchor and labels may overlap.
            choices[i] = (free == null) ? near : free;
        }
        _pos = new ItemLabelPosition[_size];
        for (int i = 0; i < _size; i++) {
            final ItemLabelAnchor itemLabelAnchor = choices[i];
            // The anchor angle, counted counterclockwise from 3 o'clock, decides which side of the
            // label text touches the anchor.
            final double angle = toRadian(itemLabelAnchor);
            TextAnchor textAnchor = getTextAnchor(angle);
            _pos[i] = new ItemLabelPosition(itemLabelAnchor, textAnchor, TextAnchor.CENTER, 0);
        }

    }

    /**
     * Trouve l'ancre la plus proche.
     * @param pt le point.
     * @return l'ancre la plus proche.
     */
    private ItemLabelAnchor getNearEligibleAnchor (XYDataItemCAPoint pt, ItemLabelAnchor[] eligibles) {
        // A single point always takes the first eligible anchor, 3 o'clock, without computing any
        // angle.
        if (_size == 1)
            return eligibles[0];

        // Math.atan returns a value in [-pi/2, pi/2], so after abs the angle lies in [0, pi/2].
        // Only the eligible ranges starting at or below pi/2 can ever match it.
        final double alpha = Math.abs( Math.atan((pt.getYValue() - _y) / (pt.getXValue() - _x)) );
        // A point at the center of its group (points drawn at the same spot) has no direction.
        if (Double.isNaN(alpha))
            return eligibles[0];
        // A range runs from eligibles[i] up to eligibles[i+1], so the last eligible anchor never
        // starts a range and cannot be returned here.
        for (int i = 0; i < eligibles.length-1; i++) {
            final ItemLabelAnchor start = eligibles[i];
            final ItemLabelAnchor end = eligibles[i+1];
            final double s = toRadian(start);
            final double e = toRadian(end);
            if (s <= alpha && alpha < e)
                return start;
        }
        assert false;
        return null;
    }

    /**
     * Trouve la prochaine ancre libre.
     * @param near l'ancre la plus proche et libre.
     * @param choices les choix déjà fait.
     * @return la première ancre libre parmi les éligible en partant de near.
     */
    private ItemLabelAnchor getNextFreeAnchor (final ItemLabelAnchor near, final ItemLabelAnchor[] choices, ItemLabelAnchor[] eligibles) {
        // If near is absent or null, the search starts at index 0.
        int startIdx = 0;

        // Search near's index
        for (int i = 0; i < eligibles.length; i++) {
            if (eligibles[i] == near) {
                startIdx = i;
                break;
            }
        }

        // On va au suivant jusqu'a ce qu'il soit libre
        for (int k = 0; k < eligibles.length; k++) {
            // The index wraps modulo the list length, so every eligible anchor is tried exactly
            // once, starting from near.
            int i = (startIdx + k) % eligibles.length;
            final ItemLabelAnchor next = eligibles[i];
            boolean ok = true;
            // Only slots for earlier points are filled at this point; later slots are still null
            // and never match a non-null anchor.
            for (int j = 0; j < choices.length; j++) {
                if (choices[j] == next) {
                    ok = false;
                    break;
                }
            }
            if (ok)
                return next;
        }

        // pas de position libre
        assert _size >= eligibles.length;

        return null;
    }

    /**
     * @param angle l'angle.
     * @return TextAnchor correspondant à l'angle.
     */
    private TextAnchor getTextAnchor (final double angle) {
            double pisur4 = Math.PI / 4.0;
            // Quadrants are split at odd multiples of pi/4. For example, 12 o'clock (pi/2) gives
            // BOTTOM_CENTER, so the text sits above the point, and 9 o'clock (pi) gives
            // CENTER_RIGHT. The boundaries pi/4 and 7pi/4 fall to CENTER_LEFT.
            if (pisur4 < angle && angle < 3.0 * pisur4)
                return TextAnchor.BOTTOM_CENTER;

            else if (3.0 * pisur4 <= angle && angle <= 5.0 * pisur4)
                return TextAnchor.CENTER_RIGHT;

            else if (5.0 * pisur4 < angle && angle < 7.0 * pisur4)
                return TextAnchor.TOP_CENTER;

            else
                return TextAnchor.CENTER_LEFT;
    }

    //===========================================================================
    //===

    /**
     * @param pt le point.
     * @return ItemLabelPosition du point.
     */
    public ItemLabelPosition getItemLabelPosition (XYDataItemCAPoint pt) {
        // The match is by identity, not equals, so the caller must pass the same instance that was
        // added. Any other point returns null.
        for (int i=0; i < _size; i++)
            if (_group.get(i) == pt)
                return _pos[i];
        return null;
    }

    /**
     * @return une représentation scalaire de l'objet.
     */
    public String toString () {
        final StringBuilder sb = new StringBuilder();
        sb.append("size " + _size);
        sb.append("\t");
        sb.append("center (" + _x + "," + _y + ")");
        sb.append(" : \n");
        for (int i=0; i<_size; i++) {
            sb.append("\t");
            sb.append(_group.get(i).getDisplayName());
            sb.append("\t:");
            sb.append(_pos[i].getItemLabelAnchor().toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
