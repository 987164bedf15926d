/*
 * Abstract base for curve chart styles drawn with JFreeChart. It holds chart-wide options in
 * _options and per-curve options keyed by curve ID, copies display settings from the document into
 * its fields, builds the chart once through the subclass, and redraws it into the graph tool's
 * rectangle. Per-curve options must be registered through setDatas or addData before the subtitle
 * and mean helpers look them up. It also sets the Y axis range from the data, trimming about 5% of
 * extreme values. It adds red pointer annotations for peaks that fall outside that range, and
 * formats numbers for display.
 */
package Cvt.Courbe;

import Cvt.Document;
import Cvt.Graphic.ToolCourbe;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.StrokeUtils;

import Util.Bean.CvtFloat;
import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Graphics.ColorConvert;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Math.CvtUnitUtils;
import Util.Math.NoUnit;
import Util.Math.TimeUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataset;

public abstract class CourbesStyle
{
	public static final String DEFAULT_FONT = "SansSerif";

	/**
	 * Chart-wide options, looked up by section and name. Created in the constructor and given
	 * defaults by defineOptions; replaced by a clone in copy.
	 */
	protected CourbesStyleOptions _options;
	/**
	 * Per-curve options keyed by the boxed curve ID. Entries are added by addData/setDatas and
	 * cloned in copy/copyOption; createGenericsDisplay and createMeansDisplay expect an entry for
	 * every curve they handle.
	 */
	protected HashMap<Long, CourbeStyleOptions> _courbeOptions;

	/**
	 * Lower bound used instead of a zero or negative bound when the matching axis is logarithmic,
	 * because a log scale cannot start at or below zero.
	 */
	protected static final double MINLOG = 0.000000000000001;

	/**
	 * Constructeur, appel la création des options en fils de classe.
	 */
	public CourbesStyle()
	{
		// _options must exist before defineOptions runs because defineOptions writes into it. An
		// override of defineOptions runs before the subclass's own field initializers.
		_options = new CourbesStyleOptions();
		defineOptions();

		// Created only after defineOptions, so an override of defineOptions sees _courbeOptions as
		// null.
		_courbeOptions = new HashMap<Long, CourbeStyleOptions>();

	}

	public abstract CourbesStyle clone();

	public String toString()
	{
		// Display name comes from the resource bundle entry named by the subclass's getNameKey.
		return ResCvt.getString(getNameKey());

	}

	// Taille des points
	protected int pointsSize = 3;

	/**
	 * When false, configureAxisDrawing clears both axis labels. Like the other style fields below,
	 * it is overwritten by readDocOptions on every draw.
	 */
	protected boolean displayAxlesNames = true;

	// Quadrillage
	protected boolean displayGrid;
	/**
	 * Two grid flags are kept apart: displayGrid switches tick labels and tick marks in
	 * configureAxisDrawing, while displayGridOnGraph is handed to subclasses as
	 * config.displayGrid.
	 */
	protected boolean displayGridOnGraph;

	// Taille des cordonnées X et Y
	protected int coordSize;

	// Transparence
	protected boolean transparencyForChart;
	/**
	 * Both transparency flags are only copied into the configuration returned by getConfig.
	 */
	protected boolean transparencyForPlot;

	// Affichage de la légende des courbes
	protected boolean displayCourbesLegendes;
	protected int legendSize;

	/**
	 * Section and property names used with _options. The literal strings used elsewhere, such as
	 * "Unit" and "X", match these constants.
	 */
	public static final String PROP_UNIT = "Unit";
	public static final String PROP_UNIT_X = "X";
	public static final String PROP_UNIT_Y = "Y";

	public static final String PROP_UNIT_X_DISPLAY = "XUnitDisplay";
	public static final String PROP_UNIT_Y_DISPLAY = "YUnitDisplay";

	public static final String PROP_LIMIT = "Limit";
	/**
	 * Long mode read by configureAxisLimit. 1 leaves the range to JFreeChart without forcing zero
	 * in, 0 computes the Y range from the data, and any other value applies the
	 * BeginX/EndX/BeginY/EndY limits.
	 */
	public static final String PROP_LIMIT_AUTO = "Auto";
	/**
	 * Long mode for out-of-range peak annotations. 1 shows none, 2 shows only the highest top peak
	 * and the lowest bottom peak, and 0 shows every excursion.
	 */
	public static final String PROP_LIMIT_DISPLAYDISCONTINUITY = "DisplayDiscontinuity";
	public static final String PROP_LIMIT_BEGINX = "BeginX";
	public static final String PROP_LIMIT_ENDX = "EndX";
	public static final String PROP_LIMIT_BEGINY = "BeginY";
	public static final String PROP_LIMIT_ENDY = "EndY";

	/**
	 * Section of every per-curve option; the code also reads it through the literal "Courbe".
	 */
	public static final String PROP_CURVE_KEY = "Courbe";

	public static final String PROP_SHOW = "Show";
	public static final String PROP_COLOR = "Color";
	public static final String PROP_POINT = "Point";
	public static final String PROP_HEAVY = "Heavy";

	public static final String PROP_SHOWMEAN = "ShowMean";
	public static final String PROP_CONFIDENCE = "Confidence";

	/**
	 * Allowed values of the Background/Scale option, whose default set in defineOptions is
	 * SCALE_AUTO.
	 */
	public static final String SCALE_AUTO = "Auto";
	public static final String SCALE_NOSCALE = "None";
	public static final String SCALE_PFH = "PFH";
	public static final String SCALE_PFD = "PFD";
	public static final String SCALE_USER = "USER";

	/**
	 * Création des options du graphique (couleur des axes, limites, unités, etc).
	 */
	public void defineOptions()
	{
		// The axis colour is stored as a name string and turned into a Color by ColorConvert in
		// configureAxisDrawing.
		_options.defineProperty("Axes", "Color", "BLACK");
		// Manual limits default to 0. They are read only when Limit/Auto is neither 0 nor 1.
		_options.defineProperty(PROP_LIMIT, PROP_LIMIT_BEGINX, new Double(0));
		_options.defineProperty(PROP_LIMIT, PROP_LIMIT_ENDX, new Double(0));
		_options.defineProperty(PROP_LIMIT, PROP_LIMIT_BEGINY, new Double(0));
		_options.defineProperty(PROP_LIMIT, PROP_LIMIT_ENDY, new Double(0));

		_options.defineProperty(PROP_CONFIDENCE, PROP_SHOW, new Boolean(false));

		_options.defineProperty("Logarithmic", "X", new Boolean(false));
		_options.defineProperty("Logarithmic", "Y", new Boolean(false));

        // Units are stored as enum names; getConfig turns them back into units with
        // CvtUnitUtils.getTimeOrRateUnit.
        _options.defineProperty(PROP_UNIT, PROP_UNIT_X, TimeUnit.HOUR.name());
        _options.defineProperty(PROP_UNIT, PROP_UNIT_Y, NoUnit.NO_UNIT.name());

		// By default the X unit appears in the axis name and the Y unit does not. getConfig also
		// hides a unit equal to NO_UNIT.
		_options.defineProperty(PROP_UNIT, PROP_UNIT_X_DISPLAY, new Boolean(true));
		_options.defineProperty(PROP_UNIT, PROP_UNIT_Y_DISPLAY, new Boolean(false));

		_options.defineProperty("Background", "Scale", SCALE_AUTO);

		// limit

		_options.defineProperty(PROP_LIMIT, PROP_LIMIT_AUTO, new Long(0));

		// Default discontinuity mode 2: only the single highest and the single lowest out-of-range
		// peak get an annotation.
		_options.defineProperty(PROP_LIMIT, PROP_LIMIT_DISPLAYDISCONTINUITY, new Long(2));

	}

	/**
	 * Création des options par courbe.
	 * 
	 * @param courbeOptions les options de la courbe à initialiser.
	 */
	public void defineCourbeOptions(CourbeStyleOptions courbeOptions)
	{
		// Defaults for one curve. Colour and Show feed createGenericsDisplay, and Colour and
		// ShowMean feed createMeansDisplay.
		courbeOptions.defineProperty(PROP_CURVE_KEY, PROP_COLOR, "BLACK");
		courbeOptions.defineProperty(PROP_CURVE_KEY, PROP_POINT, new Long(0));

		courbeOptions.defineProperty(PROP_CURVE_KEY, PROP_SHOW, new Boolean(true));
		courbeOptions.defineProperty(PROP_CURVE_KEY, PROP_HEAVY, new Long(1));
		
		courbeOptions.defineProperty(PROP_CURVE_KEY, PROP_SHOWMEAN, new Boolean(false));

	}

	/**
	 * Called by draw when no chart is cached, and by forceRefresh every time.
	 */
	public abstract JFreeChart createJFreeChart(CourbeControleur controleur);

	public abstract JPanel getConfigPanel(List<CourbeData> datas);

	public abstract void updateFromPanel(JPanel panel) throws DialogException;

	/**
	 * Written as the type attribute of the <style> element in writeExternalXML.
	 */
	public abstract String getKey();

	public abstract String getNameKey();

	// Le CourbesStyleTableModel(ne pas le recréer et le sauvegarder)
	protected CourbesStyleTableModel _tableModel = null;

	/**
	 * Builds the table model on the first call only. Later calls give the cached model the new
	 * data and options, and fire a data-change event so attached tables reread every row.
	 */
	public CourbesStyleTableModel getTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions)
	{
		if (_tableModel == null)
		{
			_tableModel = createTableModel(datas, courbeOptions);

		}
		else
		{
			_tableModel.setDatas(datas);
			_tableModel.setCourbeOptions(courbeOptions);
			_tableModel.fireTableDataChanged();
		}

		return _tableModel;
	}

	public abstract CourbesStyleTableModel createTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions);

	// Optimisation : le chart n'est pas recréé à chaque dessin
	protected JFreeChart _chart = null;
	
	/**
	 * Created on the first draw and reused on later draws; chart.draw fills it with layout
	 * details.
	 */
	protected ChartRenderingInfo _renderingInfo = null;

	/**
	 * Final, so every style follows the same order: refresh the style fields, build the chart if
	 * needed, apply the font settings, then render.
	 */
	public final void draw(Graphics2D g, Document doc, CourbeControleur controleur)
	{
		// Fills the fields of the controleur's style, which is this object only when the
		// controleur holds it. It runs before the chart is built so that getConfig and
		// configureAxisDrawing see the current document settings.
		readDocOptions(doc, controleur);
		
		try
		{
			// The chart is built once and then reused. Changes that need a rebuild must go through
			// forceRefresh.
			if (_chart == null)
			{
				_chart = createJFreeChart(controleur);
			}
	
			// Font sizes are reapplied on every draw, so changes in the document options appear
			// without a rebuild.
			configureChart(doc, _chart);
			
			if (_renderingInfo == null)
			{
				_renderingInfo = new ChartRenderingInfo();
			}
			
			// The target rectangle is the bounds of the graph tool that the mediator returns for
			// this controleur. A cast failure here is caught below like any other error.
			ToolCourbe tc = (ToolCourbe) doc.getMediator().getGraph(controleur);
			_chart.draw(g, new Rectangle2D.Double(tc.getX(), tc.getY(), tc.getWidth(), tc.getHeight()), _renderingInfo);
		}
		catch (Exception e)
		{
			// Any failure is only logged. The call returns normally, and the area may be left
			// partly drawn or not drawn.
			Loggeur.log(e);
		}
	}
	
	public ChartRenderingInfo getRenderingInfo()
	{
		return _renderingInfo;
	}

	public JFreeChart getChart()
	{
		return _chart;
	}

	/**
	 * Keeps the font family and style already on the title and legend, and replaces only their
	 * size. For example, a bold title with Courbe/Titlesize 12 becomes bold 12 in the same family.
	 */
	public static void configureChart(Document doc, JFreeChart chart)
	{
		// Antialiasing follows an application-level option, not a document option.
		chart.setAntiAlias(doc.getAppl().getApplOptions().isProperty("Display", "Aagraph"));
		OptionsTools docOptions = doc.getDocOptions();
		if (chart.getTitle() != null)
		{
			Font autoTitleFont = chart.getTitle().getFont();
			int titleSize = (int) docOptions.getLongProperty("Courbe", "Titlesize");
			chart.getTitle().setFont(new Font(autoTitleFont.getName(), autoTitleFont.getStyle(), titleSize));
		}
		if (chart.getLegend() != null)
		{
			Font autoLegendFont = chart.getLegend().getItemFont();
			int legendSize = (int) docOptions.getLongProperty("Courbe", "Stylelegendsize");
			chart.getLegend().setItemFont(new Font(autoLegendFont.getName(), autoLegendFont.getStyle(), legendSize));
		}

	}

	/**
	 * Rebuilds the chart unconditionally; the next draw reuses this new chart. The cached
	 * rendering info is kept.
	 */
	public void forceRefresh(Document doc, CourbeControleur controleur)
	{
		readDocOptions(doc, controleur);

		_chart = createJFreeChart(controleur);
	}

	/**
	 * Static, and writes into the style held by the controleur. The casts require the document to
	 * store these sizes as Long and the flags as Boolean.
	 */
	public static void readDocOptions(Document doc, CourbeControleur controleur)
	{
		CourbesStyle style = controleur.getStyle();

		style.pointsSize = ((Long) doc.getDocOptions().getProperty("Courbe", "Stylepointssize")).intValue();

		style.displayAxlesNames = ((Boolean) doc.getDocOptions().getProperty("Courbe", "Styleaxesnames")).booleanValue();

		style.displayGrid = ((Boolean) doc.getDocOptions().getProperty("Courbe", "Stylegrid")).booleanValue();

		style.coordSize = ((Long) doc.getDocOptions().getProperty("Courbe", "Stylecoordsize")).intValue();

		style.legendSize = ((Long) doc.getDocOptions().getProperty("Courbe", "Stylelegendsize")).intValue();

		style.displayCourbesLegendes = ((Boolean) doc.getDocOptions().getProperty("Courbe", "Stylelegende")).booleanValue();

		style.displayGridOnGraph = ((Boolean) doc.getDocOptions().getProperty("Courbe", "Stylegridgraph")).booleanValue();

		style.transparencyForPlot = ((Boolean) doc.getDocOptions().getProperty("Courbe", "Styletransparency")).booleanValue();

		style.transparencyForChart = ((Boolean) doc.getDocOptions().getProperty("Courbe", "Transparency")).booleanValue();
	}

	/**
	 * Deep-copies the per-curve option map and the chart options from src, replacing this style's
	 * map entirely. The cached chart and table model are not taken over. A failed rendering-info
	 * clone is only printed, and this style's previous rendering info stays.
	 */
	public void copy(CourbesStyle src)
	{
		// Les Options par courbe
		_courbeOptions = new HashMap<Long, CourbeStyleOptions>();
		Iterator it = src._courbeOptions.keySet().iterator();
		while (it.hasNext())
		{
			Long key = (Long) it.next();
			CourbeStyleOptions style = src._courbeOptions.get(key);
			_courbeOptions.put(key, style.clone());
		}

		// Les options du graphiques
		_options = src._options.clone();

		if (src._renderingInfo != null)
		{
			try
			{
				_renderingInfo = src._renderingInfo.clone();
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
	}

    public CourbesStyleOptions getOptions()
    {
        return _options;
    }
    
    /**
     * Boxes the ID to match the map keys. Returns null for an ID that has no registered options.
     */
    public CourbeStyleOptions getCourbeOptions(long id)
    {
        return _courbeOptions.get(new Long(id));
    }
    
	/**
	 * Returns the live map, so changes made by callers change this style.
	 */
	public HashMap<Long, CourbeStyleOptions> getCourbeOptions()
	{
		return _courbeOptions;
	}

	/**
	 * Unlike copy, this merges: existing per-curve entries stay, and entries with an ID present in
	 * oldStyle are replaced by clones of oldStyle's entries.
	 */
	public void copyOption(CourbesStyle oldStyle)
	{
		_options.copy(oldStyle.getOptions(), false);

		Iterator<Long> it = oldStyle._courbeOptions.keySet().iterator();
		while (it.hasNext())
		{
			Long id = it.next();
			_courbeOptions.put(id, oldStyle._courbeOptions.get(id).clone());
		}
	}

	/**
	 * Adds default options only for curves whose ID is not yet in the map, so existing settings
	 * survive. Options of curves missing from datas are not removed.
	 */
	public void setDatas(List<CourbeData> datas)
	{
		Iterator<CourbeData> it = datas.iterator();
		while (it.hasNext())
		{
			CourbeData courbeData = it.next();
			if (!_courbeOptions.containsKey(new Long(courbeData.getID())))
			{
				addData(courbeData);
			}
		}
	}

	/**
	 * Always creates fresh defaults through defineCourbeOptions, replacing any entry already
	 * stored for the same ID.
	 */
	public void addData(CourbeData courbeData)
	{
		CourbeStyleOptions courbeOptions = new CourbeStyleOptions(courbeData);
		defineCourbeOptions(courbeOptions);

		_courbeOptions.put(new Long(courbeData.getID()), courbeOptions);
	}

	public void removeData(CourbeData courbeData)
	{
		_courbeOptions.remove(new Long(courbeData.getID()));
	}

	/**
	 * Writes <style type="key">, then the indented chart options, then each curve's options on its
	 * own line, then </style>. Curves come out in HashMap order, which is not sorted by ID.
	 */
	public void writeExternalXML(IndentWriter out) throws IOException
	{
		out.append("<style type=\"");
		out.append(getKey());
		out.append("\">");
		out.append("\n");
		out.addIndent(1);

		_options.writeExternalXML(out);
		out.append("\n");
		Iterator it = _courbeOptions.values().iterator();
		while (it.hasNext())
		{
			CourbeStyleOptions courbeOpt = (CourbeStyleOptions)it.next();
			courbeOpt.writeExternalXML(out);
			out.append("\n");
		}

		out.addIndent(-1);
		out.append("</style>");
	}

	protected void createGenericsDisplay(CourbeControleur controleur, JFreeChart chart)
	{
		List<CourbeData> datas = controleur.getDatas();
		// Ne pas afficher de legende apres le titre s'il n'y a pas de legende
		boolean usefull = false;
		for (int i = 0; i < datas.size(); i++)
		{
			if (datas.get(i).getLegende().length() > 0)
			{
				usefull = true;
				break;
			}
		}
		
		if (!usefull)
		{
			// Replaces the whole subtitle list with an empty one, which also drops any subtitle
			// the chart already had; in JFreeChart that includes the legend.
			chart.setSubtitles(new ArrayList());
		}
		
		// Curves are visited from last to first, and each added subtitle goes to the bottom edge.
		for (int i = datas.size() - 1; i >= 0; i--)
		{
			CourbeData data = datas.get(i);
			// The curve must already have options registered through setDatas or addData;
			// otherwise the lookup yields null.
			Color color = ColorConvert
					.getColor((String) _courbeOptions.get(data.getID()).getProperty("Courbe", "Color"));
			Boolean show = ((Boolean) _courbeOptions.get(data.getID()).getProperty("Courbe", "Show"))
					.booleanValue();

			if (controleur.isDisplayGenericData() && show)
			{
				List<GenericValue> genes = data.getGenerics();
				// A first pass checks that at least one generic is displayed, so curves without
				// any displayed generic get no subtitle line.
				boolean withDisplayedGeneric = false;
				for (int g = 0; g < genes.size(); g++)
				{
					GenericValue gene = genes.get(g);
					if (gene.isDisplayed())
					{
						withDisplayedGeneric = true;
						break;
					}
				}

				if (withDisplayedGeneric)
				{
					StringBuffer genesDisplayed = new StringBuffer();

					// Le Nom de la courbe avant les génériques
					String legend = data.getLegende();
					if (legend.length() > 0)
					{
						genesDisplayed.append(legend);
						genesDisplayed.append(" : ");
					}

					for (int g = 0; g < genes.size(); g++)
					{
						GenericValue gene = genes.get(g);
						if (gene.isDisplayed())
						{
							genesDisplayed.append(gene.getResume(controleur.getDoc().getDocOptions()));
							// The separator is added after each displayed generic unless it sits
							// at the last index of the whole list.
							if (g < genes.size() - 1)
							{
								genesDisplayed.append(",  ");
							}
						}
					}

					TextTitle subtitle = new TextTitle(genesDisplayed.toString());
					// Subtitle size is the document's Genesize rounded, minus one. For example,
					// 10.6 rounds to 11, giving size 10.
					int size = (int)Math.round(
							((Double)controleur.getDoc().getDocOptions().getProperty("Courbe", "Genesize")).doubleValue()) - 1;
					subtitle.setFont(new Font(DEFAULT_FONT, Font.PLAIN, size));
					subtitle.setPosition(RectangleEdge.BOTTOM);
					// The subtitle takes the curve's colour so it can be matched to its curve.
					subtitle.setPaint(color);
					chart.addSubtitle(subtitle);

				}
			}
		}

	}

	/**
	 * Formats nb for display. Values whose magnitude lies in [limit1, limit2) are written plainly,
	 * and others use one digit, an optional decimal and an exponent. With limit1 0.01 and limit2
	 * 1000: 5 gives "5", -2.5 gives "-2.5", and 12345 gives "1.2E4". Zero always returns "0".
	 */
	public static String format(double nb, double limit1, double limit2)
	{
		if (nb == 0) return "0";
		
		DecimalFormat format = new DecimalFormat("0.#E0");
		format.setDecimalSeparatorAlwaysShown(false);
		// English symbols keep the decimal separator a dot, which the later indexOf(".") steps
		// rely on.
		format.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("en")));
		format.setMaximumFractionDigits(1);
		format.setMaximumIntegerDigits(1);
		
		String tmp;
		
		// Entre limit1 et limit2 : format naturel
		if (limit1 <= nb && nb < limit2 || limit1 <= -nb && -nb < limit2)
		{
			// Whole numbers lose the trailing ".0" that String.valueOf(double) would add.
			if (nb % 1 == 0)
			{
				tmp = String.valueOf((int)nb);
			}
			else
			{
				tmp = String.valueOf(nb);
			}
		}
		else
		{
			// Hors des limites : format X.YE0
			tmp = format.format(nb);
		}
		
		// Notation scientifique : rien de plus à faire
		if (tmp.toLowerCase().contains("e"))
		{
			return tmp;
		}
		
		// Suppression des suites de 0 après la virgule
		int indexPoint = tmp.indexOf(".");
		int first0 = tmp.indexOf("0", indexPoint);
		
		if (indexPoint != -1 && first0 > indexPoint + 1)
		{
			int cpt = 1;
			while (first0 + cpt < tmp.length() && tmp.charAt(first0 + cpt) == '0'	&& cpt < 9)
			{
				cpt++;
			}
			if (cpt > 7)
			{
				tmp = tmp.substring(0, first0);
			}
		}
		
		
		// Arrondi des suites de 9 : 2.4999999995 doit apparaître en 2.5
		int first9 = tmp.indexOf("9", indexPoint);
		if (indexPoint != -1 && first9 != -1)
		{
			int cpt = 1;
			while (first9 + cpt < tmp.length() && tmp.charAt(first9 + cpt) == '9'	&& cpt < 9)
			{
				cpt++;
			}
			if (cpt > 7)
			{
				double racine = Double.parseDouble(tmp.substring(0, first9));
				double tmpDouble = racine + Double.parseDouble("10e-" + (first9 - indexPoint));
				tmp = String.valueOf(tmpDouble);
			}
		}
		
		return tmp;
		
	}
	
	/**
	 * Draws a horizontal line at the curve's mean, from its first to its last X in xUnit, in the
	 * curve colour. It needs ShowMean on and a "Mean" generic holding a double.
	 */
	protected void createMeansDisplay(CourbeData data, XYPlot plot, CvtUnit xUnit, CvtUnit yUnit)
	{
		Color color = ColorConvert
				.getColor((String) _courbeOptions.get(data.getID()).getProperty("Courbe", "Color"));
		Boolean showMean = ((Boolean) _courbeOptions.get(data.getID()).getProperty("Courbe", "ShowMean"))
				.booleanValue();

		GenericValue meanVal = data.getGeneric("Mean");
		if (showMean && meanVal != null && meanVal instanceof GenericValueDouble)
		{
			Double firstPoint = data.getFisrtRange(xUnit);
			
			Double lastPoint = data.getLastRange(xUnit);

			// No line is drawn when the first and last X coincide, since it would have no length.
			if (!firstPoint.equals(lastPoint))
			{
				Double meanDoubleVal = ((GenericValueDouble)meanVal).toDouble();
				
				XYLineAnnotation meanAnnotation = new XYLineAnnotation(firstPoint, meanDoubleVal, lastPoint,
						meanDoubleVal, StrokeUtils.BASIC_STROKE_1_5, color);
				plot.addAnnotation(meanAnnotation);
			}
		}
	}

	/**
	 * Relies on the fields set by readDocOptions. displayGrid switches tick labels and marks on
	 * both axes together, and axis names use the same font size as the coordinates.
	 */
	protected void configureAxisDrawing(Axis x, Axis y)
	{
		String axisColor = (String) _options.getProperty("Axes", "Color");
		x.setAxisLinePaint(ColorConvert.getColor(axisColor));
		y.setAxisLinePaint(ColorConvert.getColor(axisColor));

		x.setTickLabelsVisible(displayGrid);
		x.setTickMarksVisible(displayGrid);

		y.setTickLabelsVisible(displayGrid);
		y.setTickMarksVisible(displayGrid);

		if (!displayAxlesNames)
		{
			// Existing labels are kept when names are shown; they are only cleared here.
			y.setLabel(null);
			x.setLabel(null);
		}
		
		// X et Y
		Font coordfont;
		coordfont = new Font(DEFAULT_FONT, Font.PLAIN, coordSize);
		x.setTickLabelFont(coordfont);
		y.setTickLabelFont(coordfont);

		// X et Y Names
		Font axeNAmeFont;
		axeNAmeFont = new Font(DEFAULT_FONT, Font.PLAIN, coordSize * 1);
		y.setLabelFont(axeNAmeFont);
		x.setLabelFont(axeNAmeFont);


	}

	/**
	 * Collects the chart-wide options and the current style fields into one configuration object
	 * for the subclass to build its chart from.
	 */
	protected JFreeChartConfiguration getConfig(CourbeControleur controleur)
	{
		JFreeChartConfiguration config = new JFreeChartConfiguration();

		config.logX = _options.isProperty("Logarithmic", "X");
		config.logY = _options.isProperty("Logarithmic", "Y");
		
		config.showIC = _options.isProperty("Confidence", "Show");

		// A null title means the controleur asked for no title.
		config.title = controleur.isDisplayTitle() ? controleur.getTitle() : null;
		config.transparencyForChart = transparencyForChart;
		config.transparencyForPlot = transparencyForPlot;
		config.pointsSize = pointsSize;
		config.coordSize = coordSize;
		config.withLegend = displayCourbesLegendes;
		config.displayGrid = displayGridOnGraph;

		OptionsTools docOptions = controleur.getDoc().getDocOptions();

		DigitsFormater format = (DigitsFormater)docOptions.getProperty("Digits", "Format");

		// Each axis gets its own clone() of the document's digit format.
		config.domainFormat = format.clone();
		config.rangeFormat = format.clone();

		config.unitX = CvtUnitUtils.getTimeOrRateUnit(String.valueOf(_options.getProperty("Unit", "X")));
		config.unitY = CvtUnitUtils.getTimeOrRateUnit(String.valueOf(_options.getProperty("Unit", "Y")));

		boolean displayDomainUnit = _options.isProperty("Unit", "XUnitDisplay");
		// The axis name is the unit description only when its display flag is on and the unit is
		// not NO_UNIT. With the defaults, X shows the HOUR description and Y gets null.
		config.abscisseName = displayDomainUnit && config.unitX != NoUnit.NO_UNIT ? config.unitX.getDesc()
				: null;
		
		boolean displayRangeUnit = _options.isProperty("Unit", "YUnitDisplay");
		config.ordonneeName = displayRangeUnit && config.unitY != NoUnit.NO_UNIT ? config.unitY.getDesc()
				: null;

		return config;
	}

	
	/**
	 * Builds annotation text. Whole values from 1 to 99 print plainly ("max: 42"); others use
	 * "0.##E0", so 150 gives "max: 1.5E2" and 0.5 gives "max: 5E-1".
	 */
	private String formatAnnotation(String prefix, double val)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(prefix);
		// Entier entre 1 et 99 : sans décimales
		if ( val >= 1 && val <= 99 && new Double(val).intValue() == val)
		{
			sb.append(String.valueOf((int)val));
		}
		else
		{
			// Sinon : notation scientifique
			sb.append(ANNOTATION_FORMAT.format(val));
		}
		return sb.toString();
	}
	
	/**
	 * A single static format shared by all styles; it uses the default locale's symbols because
	 * none are set. DecimalFormat is not synchronized, so concurrent use needs one thread.
	 */
	private static DecimalFormat ANNOTATION_FORMAT = new DecimalFormat("0.##E0");

	
	/**
	 * yValuesList holds one sorted set of Y values per curve. The Limit/Auto mode picks between
	 * JFreeChart auto-ranging, a range computed from these values, and the manual limits.
	 */
	protected void configureAxisLimit(XYPlot plot, List<TreeSet<Double>> yValuesList)
	{
		// Auto
		if (_options.getLongProperty("Limit", "Auto") == 1)
		{
			((NumberAxis) plot.getRangeAxis()).setAutoRangeIncludesZero(false);
			// Auto mode keeps JFreeChart's own range, with zero no longer forced into it.
			return;
		}
		else if (_options.getLongProperty("Limit", "Auto") == 0)
		{
			// Start from opposite extremes so the first real min and max replace them.
			double beginY = Double.MAX_VALUE;
			double endY = -Double.MAX_VALUE;
			
			if (yValuesList == null)
			{
				return;
			}
			
			if (yValuesList.size() == 0)
			{
				//Nothing to do
				return;
			}

			// The union removes duplicates, so the counts below are distinct values across all
			// curves; two curves with the same single value count as one.
			TreeSet<Double> allValuesSet = new TreeSet<Double>();
			Iterator<TreeSet<Double>> it = yValuesList.iterator();
			while (it.hasNext())
			{
				TreeSet<Double> valuesOfCourbe = it.next();
				allValuesSet.addAll(valuesOfCourbe);
			}
			
			if (allValuesSet.size() == 0)
			{
				return;
			}
			
			// Une seule donnee
			if (allValuesSet.size() == 1)
			{
				// A single distinct value v gets a ±10% window; for example, 50 gives [45, 55].
				beginY = allValuesSet.first().doubleValue() * 0.9;
				endY = allValuesSet.first().doubleValue() * 1.1;
			}
			// Si <= 10 donnees, on ajuste sur Min, Max
			else if (allValuesSet.size() <= 10)
			{
				((NumberAxis) plot.getRangeAxis()).setAutoRangeIncludesZero(false);
				
				// With 2 to 10 distinct values the range is the exact min and max of all curves,
				// with no margin.
				it = yValuesList.iterator();
				while (it.hasNext())
				{
					TreeSet<Double> valuesOfCourbe = it.next();
					if (valuesOfCourbe.size() > 0)
					{
						beginY = Math.min(beginY, valuesOfCourbe.first().doubleValue());
						endY = Math.max(endY, valuesOfCourbe.last().doubleValue());
					}
				}
			}
			else
			{
				boolean containNegaticValue = false;
				
				it = yValuesList.iterator();
				while (it.hasNext())
				{
					TreeSet<Double> valuesOfCourbe = it.next();

					int i;
					
					int nbPtsInCourbe = valuesOfCourbe.size();
					// Curves with zero or one value add nothing to the range in this branch.
					if (nbPtsInCourbe <= 1) 
					{
						continue;
					}
					
					// Once any used curve goes below zero, the lower bound may stay negative after
					// the margin is applied.
					containNegaticValue |= valuesOfCourbe.first() < 0;
					
					// winsorization
					// 5%
					
					// Que 2 pts ! le 5% et le 95% sont ceux qu'il faut sans calcul (et on evite de faire arriver aux 2 mm pt)
					if (nbPtsInCourbe == 2)
					{
						beginY = Math.min(beginY, valuesOfCourbe.first().doubleValue());
						endY = Math.max(endY, valuesOfCourbe.last().doubleValue());
					}
					else
					{
						// The loop skips nbPtsInCourbe/20 values, so next() returns the value at
						// that index. With 100 points it takes the 6th smallest; below 20 points
						// the quotient is 0 and it takes the minimum itself. The descending pass
						// mirrors this for the top.
						i = 1;
						Double inf5pc;
						Iterator<Double> it2 = valuesOfCourbe.iterator();
						while(i <= nbPtsInCourbe / 20 && it2.hasNext()) {i++;it2.next();}
						inf5pc = it2.next();
						
						
						it2 = valuesOfCourbe.descendingIterator();
						Double sup95pc;
						i = 1;
						while(i <= nbPtsInCourbe / 20 && it2.hasNext()) {i++;it2.next();}
						sup95pc = it2.next();
						
						beginY = Math.min(beginY, inf5pc);
						endY = Math.max(endY, sup95pc);
					}
				}
				
				// 15% en marge
				double height = endY - beginY;
				beginY = !containNegaticValue ? Math.max(0d, beginY - height * 15 / 100d) : beginY - height * 15 / 100d;
				endY = endY + height * 15 / 100d;
			}
			
			// Bounds that are nearly equal (relative gap under 1e-9) are widened by ±10%, for
			// example 200 and 200 become [180, 220], so the axis never has zero height.
			if (endY != 0 && (Math.abs(endY - beginY)) / Math.abs(endY) < 0.000000001)
			{
				beginY = beginY * 0.9;
				endY = endY * 1.1;
			}
			
			
			NumberAxis rangeYAxis = (NumberAxis) plot.getRangeAxis();
			
			// On a logarithmic Y axis a lower bound at or below zero is replaced by MINLOG.
			Boolean logY = ((Boolean) _options.getProperty("Logarithmic", "Y")).booleanValue();
			if (logY && beginY <= 0)
			{
				beginY = MINLOG;
			}
			rangeYAxis.setLowerBound(beginY);			
			rangeYAxis.setUpperBound(endY);
			
			setRangeLimit(plot, beginY, endY);
			
			// Annotations des pics hors des limites
			if (_options.getLongProperty("Limit", PROP_LIMIT_DISPLAYDISCONTINUITY) != 1)
			{
				// Sorted by the comparator below. Annotations it finds equal are stored once, so
				// the same excursion found again while scanning for another curve collapses into
				// one entry.
				Set<CvtXYPointerAnnotation> topAnnotations = new TreeSet<CvtXYPointerAnnotation>(new XYPointerAnnotationComparatorX());
				Set<CvtXYPointerAnnotation> bottomAnnotations = new TreeSet<CvtXYPointerAnnotation>(new XYPointerAnnotationComparatorX());
				
				it = yValuesList.iterator();
				while (it.hasNext())
				{
					TreeSet<Double> valuesOfCourbe = it.next();
					if (valuesOfCourbe.size() == 0)
					{
						continue;
					}
					// A curve entirely inside the limits needs no annotation.
					if (beginY <= valuesOfCourbe.first() && endY >= valuesOfCourbe.last())
					{
						continue;
					}
					
					// Que les zones hors des limites
					XYDataset dataSet = plot.getDataset(); 
					for (int i = 0; i < dataSet.getSeriesCount(); i++)
					{
							// visible is true while the previous point was inside the limits, so
							// each run of points beyond a limit yields one annotation.
							boolean visible = true;
							
							int nbPoint = dataSet.getItemCount(i);
							
							for (int pt = 0; pt < nbPoint; pt++)
							{
								double y = dataSet.getY(i, pt).doubleValue();
								
								if (y > endY)
								{
									if (visible)
									{
										visible = false;
										double maxYInThisZone = y;
										
										// repasser visible
										int findingMaxPtIdx = pt;
										// Walks forward through the run, keeping its peak. The
										// index ends one past the last point read, so index-1 is
										// the first point back in range, or the last point of the
										// series if the run reaches the end.
										while (y > endY && findingMaxPtIdx < nbPoint)
										{
											y = dataSet.getY(i, findingMaxPtIdx++).doubleValue();
											maxYInThisZone = Math.max(maxYInThisZone, y);
										}


										// Integer arithmetic: with 50 points the threshold is 45,
										// so points from index 46 onward count as near the end.
										// Those get an arrow angled at 3π/4 with right-anchored
										// text so the label stays inside the plot.
										boolean nearTheEnd = pt > nbPoint * 90 / 100;
 										double x = dataSet.getX(i, findingMaxPtIdx == 0 ? findingMaxPtIdx : findingMaxPtIdx - 1).doubleValue();
										// The arrow sits at the upper limit at that X, while the
										// true peak is stored separately for getHighestPic.
										CvtXYPointerAnnotation pointer =
 											new CvtXYPointerAnnotation(
 													formatAnnotation("max: ", maxYInThisZone),
 													x , endY, 
 													nearTheEnd ? Math.PI * 3 / 4 :  Math.PI * 0.25,
 													x, maxYInThisZone
 													);
 										if (nearTheEnd)
 										{
 											pointer.setTextAnchor(TextAnchor.BASELINE_RIGHT);
 										}
 										else
 										{
 											pointer.setTextAnchor(TextAnchor.BASELINE_LEFT);
 										}

 										topAnnotations.add(pointer);
									} 
								}
								else if (y < beginY)
								{
									if (visible)
									{
										visible = false;
										
										double minInThisZone = y;
										
										// repasser visible
										int findingMinPtIdx = pt;
										while (y < beginY && findingMinPtIdx < nbPoint)
										{
											y = dataSet.getY(i, findingMinPtIdx++).doubleValue();
											minInThisZone = Math.min(minInThisZone, y);
										}


										// Mirror of the top case, using negative angles so the
										// label sits below the lower limit.
										boolean nearTheEnd = pt > nbPoint * 90 / 100;
 										double x = dataSet.getX(i, findingMinPtIdx == 0 ? findingMinPtIdx : findingMinPtIdx - 1).doubleValue();
										CvtXYPointerAnnotation pointer =
 											new CvtXYPointerAnnotation(
 													formatAnnotation("min: ", minInThisZone),
 													x , beginY,
 													nearTheEnd ? -(Math.PI * 3 / 4) :  -(Math.PI * 0.25),
 													x, minInThisZone
 													);

 										if (nearTheEnd)
 										{
 											pointer.setTextAnchor(TextAnchor.BASELINE_RIGHT);
 										}
 										else
 										{
 											pointer.setTextAnchor(TextAnchor.BASELINE_LEFT);
 										}
 										
 										bottomAnnotations.add(pointer);
									}
								}
								else
								{
									visible = true;
								}
							}
					}
				}

				// Mode 2 adds one annotation per side, each with its own NaN lastX, so neither is
				// ever shifted.
				if (_options.getLongProperty("Limit", PROP_LIMIT_DISPLAYDISCONTINUITY) == 2)
				{
					if (topAnnotations.size() > 0)
					{
						addAnnotation(plot, getHighestPic(topAnnotations), new CvtFloat(Double.NaN));
					}
					if (bottomAnnotations.size() > 0)
					{
						addAnnotation(plot, getLowestPic(bottomAnnotations), new CvtFloat(Double.NaN));
					}
				}
				else if (_options.getLongProperty("Limit", PROP_LIMIT_DISPLAYDISCONTINUITY) == 0)
				{
					// Mode 0 adds every annotation in ascending X order. lastX carries the
					// previous X between calls and is reset before the bottom list, so top and
					// bottom spacing are handled separately.
					CvtFloat lastX = new CvtFloat(Double.NaN);
					Iterator<CvtXYPointerAnnotation> itPointer = topAnnotations.iterator();
					while (itPointer.hasNext())
					{
						addAnnotation(plot, itPointer.next(), lastX);
					}
					
					lastX.setValue(Double.NaN);
					itPointer = bottomAnnotations.iterator();
					while (itPointer.hasNext())
					{
						addAnnotation(plot, itPointer.next(), lastX);
					}
				} 
			}

			
		}
		else
		{
			// Manual mode: X comes from BeginX/EndX and Y from BeginY/EndY, with MINLOG replacing
			// non-positive lower bounds on logarithmic axes.
			double beginX = ((Double) _options.getProperty("Limit", "BeginX")).doubleValue();
			double endX = ((Double) _options.getProperty("Limit", "EndX")).doubleValue();
			
			NumberAxis rangeXAxis = (NumberAxis) plot.getDomainAxis();
			
			Boolean logX = ((Boolean) _options.getProperty("Logarithmic", "X")).booleanValue();
			if (logX && beginX <= 0)
			{
				beginX = MINLOG;
			}
			rangeXAxis.setLowerBound(beginX);
			rangeXAxis.setUpperBound(endX);

			setRangeLimit(plot, _options.getFloatProperty("Limit", "BeginY"),
					_options.getFloatProperty("Limit", "EndY"));
		}
	}

	/**
	 * Sets the Y axis bounds, replacing a lower bound at or below zero by MINLOG when Y is
	 * logarithmic.
	 */
	private void setRangeLimit(XYPlot plot, double beginY, double endY)
	{
		NumberAxis rangeYAxis = (NumberAxis) plot.getRangeAxis();
		
		Boolean logY = ((Boolean) _options.getProperty("Logarithmic", "Y")).booleanValue();
		if (logY && beginY <= 0)
		{
			beginY = MINLOG;
		}
		rangeYAxis.setLowerBound(beginY);			
		rangeYAxis.setUpperBound(endY);
	}
	
	/**
	 * Ajout d'une flèche et d'un texte pour le min / max
	 */
	private void addAnnotation(XYPlot plot, XYPointerAnnotation pointer, CvtFloat lastX)
	{
		// A zero tip radius puts the arrow point exactly on the limit; the arrow is 10 units long
		// and the label sits 6 units past its base, in red.
		pointer.setTipRadius(0d);
		pointer.setBaseRadius(10d);
		pointer.setLabelOffset(6d);
		pointer.setPaint(Color.RED);
		
		boolean shifted = false;
		// An annotation whose X is less than a tenth of the domain width past the previous one is
		// moved down by 5% of the plot height. With a domain of 0 to 100, previous X 40 and this X
		// 48, 8 < 10, so it is shifted. After a shift lastX becomes NaN, so the next one is never
		// shifted.
		if (!Double.isNaN(lastX.Float()) && (pointer.getX() - lastX.Float()) < ((plot.getDomainAxis().getUpperBound()
				- plot.getDomainAxis().getLowerBound()) / 10d))
		{
			double plotHeight = plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound();
			// trop proche de la précédente : on décale de 5 % de la hauteur
			pointer.setY(pointer.getY() - 0.05d * plotHeight);
			shifted = true;
		}
		
		plot.addAnnotation(pointer);
		
		if (shifted)
		{
			lastX.setValue(Double.NaN);
		}
		else
		{
			lastX.setValue(pointer.getX());
		}
	}
	
	/**
	 * Recherche l'annotation du pic le plus haut (le plus à droite en cas d'égalité)
	 */
	private XYPointerAnnotation getHighestPic(Set<CvtXYPointerAnnotation> pointers)
	{
		// Compares the stored peak values, not the arrow positions; on equal peaks the larger peak
		// X wins. Returns null for an empty set, which callers avoid by checking the size.
		CvtXYPointerAnnotation highest = null;
		
		Iterator<CvtXYPointerAnnotation> it = pointers.iterator();
		while (it.hasNext())
		{
			CvtXYPointerAnnotation pointer = it.next();
			
			if (highest == null)
			{
				highest = pointer;
			}
			else
			{
				if (pointer.getYValuePoint() > highest.getYValuePoint())
				{
					highest = pointer;
				}
				else if (pointer.getYValuePoint() == highest.getYValuePoint()
						&& (pointer.getXValuePoint() > highest.getXValuePoint()))
				{
					highest = pointer;
				}
			}
		}
		
		return highest;
	}
	
	/**
	 * Recherche l'annotation du pic le plus bas (le plus à droite en cas d'égalité)
	 */
	private XYPointerAnnotation getLowestPic(Set<CvtXYPointerAnnotation> pointers)
	{
		// Same walk as getHighestPic with the comparison reversed: the smallest peak wins, and
		// equal peaks go to the larger X.
		CvtXYPointerAnnotation lowest = null;
		
		Iterator<CvtXYPointerAnnotation> it = pointers.iterator();
		while (it.hasNext())
		{
			CvtXYPointerAnnotation pointer = it.next();
			
			if (lowest == null)
			{
				lowest = pointer;
			}
			else
			{
				if (pointer.getYValuePoint() < lowest.getYValuePoint())
				{
					lowest = pointer;
				}
				else if (pointer.getYValuePoint() == lowest.getYValuePoint()
						&& (pointer.getXValuePoint() > lowest.getXValuePoint()))
				{
					lowest = pointer;
				}
			}
		}
		
		return lowest;
	}
	
	/****************************************************************************
	 * Tri des annotations par X, puis Y, puis texte
	 */
	class XYPointerAnnotationComparatorX 
	implements Comparator<CvtXYPointerAnnotation>
	{        
		/*
		 *  < 0 si o1 < o2
		 *  = 0 si o1 == o2
		 *  > 0 si o1 > o2
		 */
		public int compare(CvtXYPointerAnnotation o1, CvtXYPointerAnnotation o2)
		{
			// Nulls sort first. Then it compares the arrow's X, then its Y, and finally the label
			// text, so only annotations identical in all three are treated as equal.
			if (o1 == null && o2 == null)
			{
				return 0;
			}
			// l'un est null : on privilegie l'autre
			if (o1 == null)
			{
				return -1;
			}
			else if (o2 == null)
			{
				return 1;
			}

			// o2 > o1 si o2.x > o1.x
			double dx = o1.getX() - o2.getX();
			if (dx != 0)
			{
				return dx > 0 ? 1 : -1;
			}
			
			// en cas d'égalité, o2 > o1 si o2.y > o1.y
			double dy = o1.getY() - o2.getY();
			if (dy != 0)
			{
				return dy > 0 ? 1 : -1;
			}
			
			// et enfin si egalite, on compare les textes des annotations
			return o1.getText().compareTo(o2.getText());
		}
	}

	/**
	 * Non-static inner class that keeps the real peak coordinates beside the arrow position, which
	 * sits on the axis limit.
	 */
	class CvtXYPointerAnnotation extends XYPointerAnnotation
	{
		double xValuePoint;
		double yValuePoint;
		public CvtXYPointerAnnotation(String label, double x, double y, double angle, double xValue, double yValue)
		{
			super(label, x, y, angle);
			xValuePoint = xValue;
			yValuePoint = yValue;
		}
		public double getXValuePoint()
		{
			return xValuePoint;
		}
		
		public double getYValuePoint()
		{
			return yValuePoint;
		}
	}
	
}
