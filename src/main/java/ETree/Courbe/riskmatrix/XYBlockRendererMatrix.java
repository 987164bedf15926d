/*
 * Draws each item of an XY dataset as a filled cell whose paint comes from the paint scale applied
 * to the item's z value (0 when the dataset carries no z), then outlines it when a border paint is
 * set. The cell is placed from the item's x and y and the block anchor, mapped to screen space
 * through the axes, and turned for horizontal plots. Equality adds the border paint to the
 * inherited checks.
 */
package ETree.Courbe.riskmatrix;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;

/**
 * Renderer of the acceptability blocks of a risk matrix: each cell is filled with the paint its
 * value gets from the paint scale, then outlined with the border paint.
 */
public class XYBlockRendererMatrix extends XYBlockRenderer
{
	private static final long serialVersionUID = 1L;

	/** Paint of the cell borders, null for no border. */
	private transient Paint _paintBorder;
	/**
	 * Transient, so it is null after deserialization; drawItem then falls back to a stroke of
	 * width 1.
	 */
	private transient Stroke _strokeBorder = new BasicStroke(1f);

	public Paint getPaintBorder()
	{
		return _paintBorder;
	}

	public void setPaintBorder(Paint paint)
	{
		_paintBorder = paint;
		// Notifies the chart's listeners so that the plot is redrawn with the new border.
		fireChangeEvent();
	}

	public void setStrokeBorder(Stroke stroke)
	{
		_strokeBorder = stroke;
		fireChangeEvent();
	}

	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
			XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
			CrosshairState crosshairState, int pass)
	{
		double x = dataset.getXValue(series, item);
		double y = dataset.getYValue(series, item);
		double z = 0.0;
		if (dataset instanceof XYZDataset)
			z = ((XYZDataset) dataset).getZValue(series, item);
		Paint p = getPaintScale().getPaint(z);

		// Lower-left corner of the block, from the anchor
		double w = getBlockWidth();
		double h = getBlockHeight();
		double x0 = x;
		double y0 = y;
		RectangleAnchor anchor = getBlockAnchor();
		if (anchor == RectangleAnchor.CENTER)
		{
			x0 = x - w / 2;
			y0 = y - h / 2;
		}
		else if (anchor == RectangleAnchor.TOP_LEFT)
		{
			y0 = y - h;
		}
		else if (anchor == RectangleAnchor.TOP_RIGHT)
		{
			x0 = x - w;
			y0 = y - h;
		}
		else if (anchor == RectangleAnchor.BOTTOM_RIGHT)
		{
			x0 = x - w;
		}

		// Java2D y grows downward and the axes may be inverted, so both corners are converted and
		// then ordered with min and abs.
		double xx0 = domainAxis.valueToJava2D(x0, dataArea, plot.getDomainAxisEdge());
		double yy0 = rangeAxis.valueToJava2D(y0, dataArea, plot.getRangeAxisEdge());
		double xx1 = domainAxis.valueToJava2D(x0 + w, dataArea, plot.getDomainAxisEdge());
		double yy1 = rangeAxis.valueToJava2D(y0 + h, dataArea, plot.getRangeAxisEdge());
		Rectangle2D block;
		// In a horizontal plot the range axis runs across the screen, so its values give the
		// rectangle's x.
		if (plot.getOrientation() == PlotOrientation.HORIZONTAL)
			block = new Rectangle2D.Double(Math.min(yy0, yy1), Math.min(xx0, xx1), Math.abs(yy1 - yy0), Math.abs(xx0 - xx1));
		else
			block = new Rectangle2D.Double(Math.min(xx0, xx1), Math.min(yy0, yy1), Math.abs(xx1 - xx0), Math.abs(yy1 - yy0));

		g2.setPaint(p);
		// Filled before the outline is drawn, so the fill never covers the border.
		g2.fill(block);
		if (_paintBorder != null)
		{
			g2.setPaint(_paintBorder);
			g2.setStroke(_strokeBorder != null ? _strokeBorder : new BasicStroke(1f));
			g2.draw(block);
		}

		EntityCollection entities = state.getEntityCollection();
		// The entity, centred on the cell, is only added when the chart collects entities.
		if (entities != null)
			addEntity(entities, block, dataset, series, item, block.getCenterX(), block.getCenterY());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof XYBlockRendererMatrix))
			return false;
		XYBlockRendererMatrix that = (XYBlockRendererMatrix) obj;
		// The border stroke is not compared.
		if (_paintBorder == null ? that._paintBorder != null : !_paintBorder.equals(that._paintBorder))
			return false;
		return super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
