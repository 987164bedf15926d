package ETree.Courbe.riskmatrix;

import Bool.Computation.Riskmatrix.CAPointRiskMatrix;

import Computation.Case.CAParams;
import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.DigitsFormater;

import java.awt.Color;

import org.jfree.data.xy.XYDataItem;

/**
 * A consequence placed in a risk matrix chart: x is its risk, y its frequency (raw values, or
 * matrix coordinates once converted by JFreeChartRiskMatrixCreator). The item keeps the result
 * point it shows, whether it is drawn, and the group of points sharing its position.
 * <p>
 * XYSeries.getDataItem returns a clone of the stored item, and the chart creator changes the
 * visibility and the group of the items it gets that way, then finds them again by identity
 * (XYDataItemGroup); so an item is its own clone.
 */
public class XYDataItemCAPoint extends XYDataItem
{
	private static final long serialVersionUID = 1L;

	private final CAPointRiskMatrix _caPoint;
	private boolean _visible = true;
	/**
	 * Null until the chart creator puts the item in a group.
	 */
	private XYDataItemGroup _group;

	/**
	 * @param pt the result point
	 * @param options the options of its case analysis
	 */
	public XYDataItemCAPoint(CAPointRiskMatrix pt, CAParams options)
	{
		// A risk or frequency that is not numeric gives a NaN coordinate.
		this(pt, toDouble(pt.getValue(CAPointRiskMatrix.RISK_IDX, options)),
				toDouble(pt.getValue(CAPointRiskMatrix.FREQUENCY_IDX, options)));
	}

	/**
	 * @param pt the result point
	 * @param x the abscissa to use
	 * @param y the ordinate to use
	 */
	public XYDataItemCAPoint(CAPointRiskMatrix pt, double x, double y)
	{
		super(x, y);
		_caPoint = pt;
	}

	private static double toDouble(Object val)
	{
		// Anything that is not a Number, null included, becomes NaN.
		return val instanceof Number ? ((Number) val).doubleValue() : Double.NaN;
	}

	/** The item is shared, not copied: see the class comment. */
	@Override
	public Object clone()
	{
		return this;
	}

	/** @return the result point shown */
	public CAPointRiskMatrix getCAPoint()
	{
		return _caPoint;
	}

	/** @return the target of the consequence, null if unknown */
	public CATarget getTarget()
	{
		return _caPoint == null ? null : _caPoint.getConsequenceTgt();
	}

	/** @return the colour of the consequence, null if it has none */
	public Color getColor()
	{
		CATarget tgt = getTarget();
		// Only a logical target has a colour, read from its "Color" property; a value of any other
		// type gives null.
		if (!(tgt instanceof CATargetLogical))
			return null;
		Logical log = ((CATargetLogical) tgt).getLogical();
		if (log == null)
			return null;
		Object col = log.getProperty("Color");
		return col instanceof Color ? (Color) col : null;
	}

	public XYDataItemGroup getGroup()
	{
		return _group;
	}

	public void setGroup(XYDataItemGroup group)
	{
		_group = group;
	}

	public boolean isVisible()
	{
		return _visible;
	}

	public void setVisible(boolean visible)
	{
		_visible = visible;
	}

	/** @return the name of the consequence */
	public String getDisplayName()
	{
		CATarget tgt = getTarget();
		return tgt == null ? "" : tgt.getUserFriendlyExport();
	}

	/** @return the identifier of the consequence, used for the short labels of the chart */
	public String getTargetID()
	{
		CATarget tgt = getTarget();
		if (tgt == null)
			return "";
		Object id = tgt.getTargetID();
		// With no identifier, the name of the target is used.
		return id != null ? id.toString() : tgt.getTargetName();
	}

	/** @return the text of the tool tip: the name, the frequency and the risk of the consequence */
	public String getToolTipText()
	{
		DigitsFormater df = new DigitsFormater();
		StringBuilder sb = new StringBuilder("<html><b>");
		sb.append(getDisplayName());
		sb.append("</b>");
		if (_caPoint != null)
		{
			sb.append("<br>");
			sb.append(ResCvt.getString("DLG_CAPOINT_RISK_FREQUENCY"));
			sb.append(" : ");
			// The tool tip reads the values of the point with no options, so it shows them even
			// when x and y hold matrix coordinates.
			sb.append(df.format(toDouble(_caPoint.getValue(CAPointRiskMatrix.FREQUENCY_IDX, null))));
			sb.append("<br>");
			sb.append(ResCvt.getString("DLG_CAPOINT_RISK_RISK"));
			sb.append(" : ");
			sb.append(df.format(toDouble(_caPoint.getValue(CAPointRiskMatrix.RISK_IDX, null))));
		}
		sb.append("</html>");
		return sb.toString();
	}
}
