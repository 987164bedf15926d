package Cvt.Util.Draw;

import java.awt.BasicStroke;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared strokes for the drawings. The line styles offered to the user are the strokes of
 * {@link #STROKES}: the index of a style in this array is the stroke style index stored in the
 * line and shape configurations, so the order of this array must never change.
 */
public final class StrokeUtils {

    /** Plain line, width 1 */
    public static final BasicStroke BASIC_STROKE_1 = new BasicStroke(1f);

    /** Plain line, width 1.1 */
    public static final BasicStroke BASIC_STROKE_1_1 = new BasicStroke(1.1f);

    /** Plain line, width 1.5 */
    public static final BasicStroke BASIC_STROKE_1_5 = new BasicStroke(1.5f);

    /** Plain line, width 2 */
    public static final BasicStroke BASIC_STROKE_2 = new BasicStroke(2f);

    /** Plain line, width 2.5 */
    public static final BasicStroke BASIC_STROKE_2_5 = new BasicStroke(2.5f);

    /** Dashed line of width 1, 5 on and 5 off (selection frames) */
    public static final BasicStroke DASHED_5 = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
            new float[]{5f, 5f}, 0f);

    /** Dash pattern of each style, for a width of 1: null means a plain line. */
    private static final float[][] DASHES = new float[][]{
            null, // plain
            {6f, 4f}, // dashed
            {1f, 3f}, // dotted
            {8f, 3f, 1f, 3f}, // dash dot
            {12f, 6f}, // long dash
    };

    /**
     * The styles offered to the user, width 1. Style index <code>i</code> is
     * <code>STROKES[i]</code>.
     */
    public static final BasicStroke[] STROKES = new BasicStroke[DASHES.length];

    static {
        // STROKES is filled from DASHES, which is declared above it. createStroke must not use
        // __cache, which is still null while this block runs.
        for (int i = 0; i < DASHES.length; i++) {
            STROKES[i] = createStroke(i, 1f);
        }
    }

    /** Cache of the strokes already built, by style and width. */
    private static final Map<Long, BasicStroke> __cache = new HashMap<Long, BasicStroke>();

    private StrokeUtils() {
    }

    /**
     * Stroke of the given style (index in {@link #STROKES}) and width. The dash pattern grows with
     * the width so that a thick dashed line still looks dashed. An unknown style gives a plain line.
     */
    public static BasicStroke getStroke(int strokeStyleIdx, int width) {
        if (strokeStyleIdx < 0 || strokeStyleIdx >= DASHES.length) {
            // An unknown style gives a plain line and shares the cache entry of style 0.
            strokeStyleIdx = 0;
        }
        // A width below 1 is drawn as the thinnest line.
        final float w = Math.max(1, width);
        // The key packs the style into the high 32 bits and the width into the low 32 bits. E.g.
        // style 2 and width 3 give 0x0000000200000003. Widths below 1 share the key of width 1.
        final Long key = Long.valueOf(((long) strokeStyleIdx << 32) | (long) Math.max(1, width));
        // The cache is a plain HashMap shared by all callers, so every access is done under its
        // lock.
        synchronized (__cache) {
            BasicStroke stroke = __cache.get(key);
            if (stroke == null) {
                stroke = createStroke(strokeStyleIdx, w);
                __cache.put(key, stroke);
            }
            return stroke;
        }
    }

    /**
     * Plain stroke of the given width.
     */
    public static BasicStroke getBasicStroke(float width) {
        // Exact float comparisons. Widths 1 and 2 return the shared constants; any other width
        // gives a new stroke on every call.
        if (width == 1f) {
            return BASIC_STROKE_1;
        }
        if (width == 2f) {
            return BASIC_STROKE_2;
        }
        return new BasicStroke(width);
    }

    private static BasicStroke createStroke(int styleIdx, float width) {
        final float[] dash = DASHES[styleIdx];
        if (dash == null) {
            return new BasicStroke(width);
        }
        final float[] scaled = new float[dash.length];
        for (int i = 0; i < dash.length; i++) {
            // Dash lengths scale with the width. E.g. dashed {6, 4} at width 3 becomes {18, 12}.
            scaled[i] = dash[i] * width;
        }
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, scaled, 0f);
    }
}
