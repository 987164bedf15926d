/*
 * Builds a pie chart from the shown curves. Each shown curve is written into one category dataset,
 * and each non-empty cell becomes a section keyed by its column, prefixed by the row key when
 * there are several rows. Section labels use two boolean options. The inner panel loads them with
 * copyToControl when requested and writes them back with copyFromControl on update. Values are
 * formatted with the document's digit format when one is set.
 */
package Cvt.Courbe.pie;

import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.CourbesStyleTableModel;
import Cvt.Res.ResCvt;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Style des graphiques en secteurs : un secteur par point des courbes montrées (par catégorie,
 * précédée de la légende de la courbe quand il y en a plusieurs). Les étiquettes des secteurs
 * montrent, au choix, la valeur et le pourcentage.
 */
public class CourbesStylePie extends CourbesStyle
{
	public static final String KEY = "pie";

	/**
	 * Option group and names read by the label format and the panel.
	 */
	public static final String PROP_PIE = "Pie";
	public static final String PROP_DISPLAY_VALUE = "DisplayValue";
	public static final String PROP_DISPLAY_PERCENT = "DisplayPercent";

	/**
	 * The curve table shows only the show column for this style.
	 */
	protected static final String[] COLUMNS = {CourbesStyleTableModel.COL_SHOW};

	private PiePanel _panel = null;

	public CourbesStylePie()
	{
		super();
	}

	@Override
	public CourbesStyle clone()
	{
		CourbesStylePie clone = new CourbesStylePie();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getKey()
	{
		return KEY;
	}

	@Override
	public String getNameKey()
	{
		return "DLG_COURBE_STYLE_PIE";
	}

	@Override
	public void defineOptions()
	{
		super.defineOptions();
		// Defaults, added after the parent's options: value hidden, percent shown.
		_options.defineProperty(PROP_PIE, PROP_DISPLAY_VALUE, Boolean.FALSE);
		_options.defineProperty(PROP_PIE, PROP_DISPLAY_PERCENT, Boolean.TRUE);
	}

	@Override
	public JPanel getConfigPanel(List<CourbeData> datas)
	{
		// Built once, then refreshed from the options at each request, so it shows current values.
		if (_panel == null)
			_panel = new PiePanel();
		_panel.copyToControl();
		return _panel;
	}

	@Override
	public void updateFromPanel(JPanel panel) throws DialogException
	{
		// Any other panel is ignored.
		if (panel instanceof PiePanel)
			((PiePanel) panel).copyFromControl();
	}

	@Override
	public CourbesStyleTableModel createTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions)
	{
		return new CourbesStyleTableModel(datas, courbeOptions, COLUMNS);
	}

	@Override
	public JFreeChart createJFreeChart(CourbeControleur controleur)
	{
		DefaultCategoryDataset categories = new DefaultCategoryDataset();
		for (CourbeData data : controleur.getDatas())
		{
			CourbeStyleOptions opts = getCourbeOptions(data.getID());
			// A curve with no stored options is still shown.
			if (opts != null && !opts.isProperty(PROP_CURVE_KEY, PROP_SHOW))
				continue;
			data.fillCathegoryDataSet(categories, null, false, false, null, -1);
		}
		DefaultPieDataset<String> dataset = new DefaultPieDataset<String>();
		// With one row, a section key is just the column key; with rows "A" and "B", column "c" of
		// row "A" gives "A : c".
		boolean severalRows = categories.getRowCount() > 1;
		for (int r = 0; r < categories.getRowCount(); r++)
		{
			for (int c = 0; c < categories.getColumnCount(); c++)
			{
				Number value = categories.getValue(r, c);
				// Missing or NaN cells get no section.
				if (value == null || Double.isNaN(value.doubleValue()))
					continue;
				String key = String.valueOf(categories.getColumnKey(c));
				if (severalRows)
					key = categories.getRowKey(r) + " : " + key;
				// A repeated key replaces the earlier value in the pie dataset.
				dataset.setValue(key, value);
			}
		}

		// A null title draws no title.
		String title = controleur.isDisplayTitle() ? controleur.getTitle() : null;
		// Legend follows displayCourbesLegendes, tooltips on, no URLs.
		JFreeChart chart = ChartFactory.createPieChart(title, dataset, displayCourbesLegendes, true, false);
		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setIgnoreNullValues(true);
		// Null and zero sections are not drawn.
		plot.setIgnoreZeroValues(true);
		// A null background lets the plot and chart be transparent.
		plot.setBackgroundPaint(transparencyForPlot ? null : Color.WHITE);
		plot.setOutlineVisible(false);
		chart.setBackgroundPaint(transparencyForChart ? null : Color.WHITE);
		// The label font is never under 6 points.
		plot.setLabelFont(new Font(DEFAULT_FONT, Font.PLAIN, Math.max(6, coordSize)));

		boolean withValue = _options.isProperty(PROP_PIE, PROP_DISPLAY_VALUE);
		boolean withPercent = _options.isProperty(PROP_PIE, PROP_DISPLAY_PERCENT);
		// {0} is the section key, {1} its value, {2} its percentage; with both options on the
		// format is "{0} = {1} ({2})", giving for example "c = 3 (25.0%)".
		StringBuilder format = new StringBuilder("{0}");
		if (withValue)
			format.append(" = {1}");
		if (withPercent)
			format.append(" ({2})");
		// Without a document or a DigitsFormater option, the locale's default number format is
		// used.
		Object digits = controleur.getDoc() == null ? null : controleur.getDoc().getDocOptions().getProperty("Digits", "Format");
		// The document's formatter is cloned, so the chart does not share its instance.
		NumberFormat valueFormat = digits instanceof DigitsFormater ? ((DigitsFormater) digits).clone() : NumberFormat.getNumberInstance();
		// Percentages show one decimal.
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(format.toString(), valueFormat, new DecimalFormat("0.0%")));
		createGenericsDisplay(controleur, chart);
		return chart;
	}

	/** Panneau des options des secteurs : valeur et pourcentage dans les étiquettes. */
	private class PiePanel extends CvtJPanel
	{
		private static final long serialVersionUID = 1L;

		private final JCheckBox _displayValue;
		private final JCheckBox _displayPercent;

		PiePanel()
		{
			_displayValue = new JCheckBox(ResCvt.getString(ResCvt.DLG_COURBE_STYLE_PIE_DISPLAY_VALUE));
			_displayPercent = new JCheckBox(ResCvt.getString(ResCvt.DLG_COURBE_STYLE_PIE_DISPLAY_PERCENT));
			add(_displayValue, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
			add(_displayPercent, new GBC(0, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
			// The filler panel takes the extra space, keeping the two boxes at the top left.
			add(new JPanel(), new GBC(0, 2).setFill(GBC.BOTH).setWeight(100, 100));
		}

		void copyToControl()
		{
			// Loads the options into the boxes.
			_displayValue.setSelected(_options.isProperty(PROP_PIE, PROP_DISPLAY_VALUE));
			_displayPercent.setSelected(_options.isProperty(PROP_PIE, PROP_DISPLAY_PERCENT));
		}

		void copyFromControl()
		{
			// Writes the boxes back into the options.
			_options.setProperty(PROP_PIE, PROP_DISPLAY_VALUE, Boolean.valueOf(_displayValue.isSelected()));
			_options.setProperty(PROP_PIE, PROP_DISPLAY_PERCENT, Boolean.valueOf(_displayPercent.isSelected()));
		}
	}
}
