package Risk;

import Cvt.Appl;
import Cvt.View;

import Risk.Res.DToolStateIcon;

import java.awt.Color;

/**
 * View of the Risk module: the drawing area of the risk models.
 */
public class DView extends View {

    static final long serialVersionUID = 1L;

    /** Colour of the outline of the pages */
    public static final Color DVIEW_CONTOUR_COLOR = DToolStateIcon.DSTATE_BACKGROUND_COLOR.darker().darker();

    public DView(Appl appl) {
        super(appl);
        // White background. The outline is the state-node background darkened twice, so it follows
        // that colour.
        _viewBackground = Color.white;
        _viewContour = DVIEW_CONTOUR_COLOR;
    }
}
