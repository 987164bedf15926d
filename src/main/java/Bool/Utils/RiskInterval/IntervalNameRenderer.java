/*
 * Draws one text label per interval of an observed interval model, stacked along the parent
 * renderer's arrow either horizontally or vertically, and answers hit tests against those labels.
 * The label array is rebuilt each time the model notifies its observers, while each label reads
 * its interval name only when it is painted and shortens names that are too long. The hit tests
 * use each label's current bounds, which depend on where the last draw call placed it.
 */
package Bool.Utils.RiskInterval;

import Util.Graphics.IRecupInfo;
import Util.Graphics.UtilDrawText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;

public class IntervalNameRenderer implements Observer {
	
	protected static final String ETC = "..."; //$NON-NLS-1$
	/**
	 * Names longer than MAXSIZE characters are cut so the label is exactly MAXSIZE long and ends
	 * with ETC; a 25-character name keeps its first 15 characters plus "...".
	 */
	protected static final int MAXSIZE = 18;
    private IIntervalModel _model;
    private IIntervalRenderer _parentRenderer;
    private UtilDrawText[] _intervalsNamesDrawTxt;

    public IntervalNameRenderer(IIntervalRenderer parentRenderer, IIntervalModel model) {
        _parentRenderer = parentRenderer;
        _model = model;
        _model.addObserver(this);
        // Registering first and then calling update directly builds the initial labels; update
        // ignores both of its arguments.
        update(null, null);
    }

    public void update(Observable o, Object arg) {
        int intervalsCount = _model.getIntervalsCount();
        // A fresh array of new label objects replaces the old one, so positions set by an earlier
        // draw are not kept until the next draw.
        _intervalsNamesDrawTxt = new UtilDrawText[intervalsCount];
        for (int i = 0; i < intervalsCount; i++) {
        	// The loop index is copied into a final local so the anonymous class can capture it;
        	// the name is fetched at paint time, so a renamed interval shows without a rebuild.
        	final int idx = i;
            _intervalsNamesDrawTxt[i] = new UtilDrawText(
            	new IRecupInfo() {
            		public String getInfo(Graphics2D g) {
            			String s = _model.getIntervalName(idx);
            			if(s.length() > MAXSIZE) {
            				StringBuffer sb = new StringBuffer(s);
            				// Replaces everything from index 15 (18 minus the 3-character ETC) to
            				// the end with ETC.
            				sb.replace(MAXSIZE-ETC.length(), s.length(), ETC);
            				return sb.toString();
            			}
            			return s;
            		}
            	}
            );
            _intervalsNamesDrawTxt[i].setBorder(2);
            _intervalsNamesDrawTxt[i].setEncadreZone(true);
        }
    }

    public boolean contains(int x, int y) {
        return indexOf(x, y) != -1;
    }

    /**
     * Returns the first label whose bounds contain the point, so overlapping labels resolve to the
     * lowest index; -1 means no label was hit.
     */
    public int indexOf(int x, int y) {
        for (int i = 0; i < _intervalsNamesDrawTxt.length; i++) {
            if (_intervalsNamesDrawTxt[i].getBounds().contains(x, y))
                return i;
        }
        return -1;
    }

    public void drawHorizontal(Graphics2D g, Rectangle2D bounds, Color backgroundcolor) {
        int height = _parentRenderer.getPreferredArrowSize();
        // The arrow size is split into equal slots, one per label; with no intervals the loop
        // below does not run.
        double dy = (double) height / ((double) _intervalsNamesDrawTxt.length);

        for (int i = 0; i < _intervalsNamesDrawTxt.length; i++) {
            _intervalsNamesDrawTxt[i].setXAlignment(3);
            _intervalsNamesDrawTxt[i].setYAlignment(2);
            _intervalsNamesDrawTxt[i].computeDimension(g);
            // Right-aligns each label 5 pixels inside the right edge of bounds.
            double x = bounds.getMaxX() - _intervalsNamesDrawTxt[i].getWidth() - 5.0;
            // Label 0 is centred in the bottom slot and higher indices move upward: with a height
            // of 100 and 4 labels, dy is 25 and the centres sit 12.5, 37.5, 62.5 and 87.5 above
            // bounds.getMaxY().
            double y = bounds.getMaxY() - i * dy - dy / 2 - _intervalsNamesDrawTxt[i].getHeight()/2;
            
            _intervalsNamesDrawTxt[i].setCoord(x, y);
            _intervalsNamesDrawTxt[i].draw(g, Color.WHITE, Color.BLACK, Color.GRAY);
        }
    }

    public void drawVertical(Graphics2D g, Rectangle2D bounds, Color backgroundcolor) {
        int width = _parentRenderer.getPreferredArrowSize();
        double dx = (double) width / ((double) _intervalsNamesDrawTxt.length);
        // Every vertical label shares the same top, 5 pixels below the top of bounds.
        double y = bounds.getY() + 5.0;
        for (int i = 0; i < _intervalsNamesDrawTxt.length; i++) {
        	// The rotation is set before computeDimension, so the size is measured with the
        	// rotation already in place.
        	_intervalsNamesDrawTxt[i].setRotation(UtilDrawText.RotationEnum.ROT_270.getValue());
            _intervalsNamesDrawTxt[i].setXAlignment(3);
            _intervalsNamesDrawTxt[i].setYAlignment(2);
            _intervalsNamesDrawTxt[i].computeDimension(g);
            // Centres label i in its slot, measured from x = 0 rather than from bounds.getX():
            // with a width of 90 and 3 labels, dx is 30 and the centres fall at 15, 45 and 75.
            double x = i * dx + dx / 2 - _intervalsNamesDrawTxt[i].getWidth()/2;
            
            _intervalsNamesDrawTxt[i].setCoord(x, y);
            _intervalsNamesDrawTxt[i].draw(g, Color.WHITE, Color.BLACK, Color.GRAY);
        }
    }

}
