/*
 * Risk matrix chart style. It defines option names and defaults for the matrix, consequence and
 * comparative groups and for each curve, lazily builds one reusable StyleRiskMatrixPanel, and
 * turns options plus curve data into a JFreeChartRiskMatrixConfig. createJFreeChart follows the
 * first curve through its case analysis result, target and the matrix model of the target's
 * engine. It falls back to an empty chart at any missing link, then passes the config from getConf
 * to JFreeChartRiskMatrixCreator.
 */
package ETree.Courbe.riskmatrix;

import Bool.Doc.LogMatrixModel;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;

import Cvt.Courbe.ColorWithName;
import Cvt.Courbe.CourbeCA;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.CourbesStyleTableModel;

import Util.Bean.CvtColor;
import Util.Exception.DialogException;
import Util.Graphics.ColorConvert;
import Util.Graphics.UtilDrawText;
import Util.Math.RateUnit;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;

public class CourbesStyleRiskMatrix extends CourbesStyle
{
	public static final String TYPE = "riskmatrix";

	@Override
	public String getKey() { return TYPE; }
	
	/**
	 * Builds a fresh instance and fills it through copy from this one.
	 */
	@Override
	public CourbesStyle clone() {
		CourbesStyleRiskMatrix clone = new CourbesStyleRiskMatrix();
		clone.copy(this);
		return clone;
	}
	
	@Override
	public String getNameKey() { return "DLG_COURBE_STYLE_RISKMATRIX"; }

	protected StyleRiskMatrixPanel _dlgStylePanel = null;
	
	/**
	 * The panel is created and set up with doCreate only once per style instance; later calls
	 * reuse it.
	 */
	protected StyleRiskMatrixPanel getStylePanel()
	{
		if (_dlgStylePanel == null)
		{
			_dlgStylePanel = new StyleRiskMatrixPanel();
			_dlgStylePanel.doCreate();
		}
		return _dlgStylePanel;
	}

	// proprietes definies pour cet objet
	
	public static final String PROP_CSQ = "Consequence";
	
	public static final String PROP_MATRIX  = "Matrix";
	public static final String PROP_COMPARATIVE  = "Comparative";
	
	public static final String PROP_SIZE  = "Size";
	
	public static final String PROP_STYLE  = "Style";
	
	public static final String PROP_DISPLAY  = "Display";
	
	public static final String PROP_THRESHOLD  = "Threshold";
	
	public static final String PROP_FREQNULL  = "FreqNull";
	
	public static final String PROP_ALPHA  = "Alpha";
	
	public static final String PROP_BOUNDS_AUTO  = "Bounds";
	
	public static final String PROP_BOUNDS_X_MIN  = "xMin";
	
	public static final String PROP_BOUNDS_X_MAX  = "xMax";
	
	public static final String PROP_BOUNDS_Y_MIN  = "yMin";
	
	public static final String PROP_BOUNDS_Y_MAX  = "yMax";
	
	public static final String PROP_DISPLAY_X_BOUNDS = "DisplayXBounds";
	
	public static final String PROP_CENTER_CONSEQUENCE = "CenterConseq";
	
	public static final String PROP_DISPLAY_UNCERTAINTY = "DisplayUncertainty";
	
	public static final String PROP_USE_COLOR_OF_CONSEQ  = "conseqColor";
	
	public static final String PROP_FONT_SIZE = "fontSize";
	public static final String PROP_X_ROTATION = "fontRotation";

	public static final String PROP_ACTIVATE_COMPARE = "ActivateCompare";
	public static final String PROP_DISPLAY_ALL_POINTS = "DisplayAllPoints";

	/**
	 * Each call re-initialises the same panel with this style and the given curves and loads the
	 * current values into it; updateFromPanel reads them back through copyFromCtrl.
	 */
	@Override
	public JPanel getConfigPanel(List<CourbeData> datas)
	{
		StyleRiskMatrixPanel panel = getStylePanel();
		panel.init(this, datas);
		panel.copyToCtrl();
		return panel;
	}

	@Override
	public void updateFromPanel(JPanel panel) throws DialogException {
		assert panel instanceof StyleRiskMatrixPanel : panel.toString();
		((StyleRiskMatrixPanel)panel).copyFromCtrl();
	}
	
	@Override
	public CourbesStyleTableModel createTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions)
	{
		return new CourbesStyleRiskMatrixTableModel(datas, courbeOptions);
	}

	@Override
	public void defineOptions()
	{
		// Comparative defaults: comparison on, black arrows of width 1, all points shown,
		// threshold 5.0.
		_options.defineProperty(PROP_COMPARATIVE, PROP_ACTIVATE_COMPARE, new Boolean(true) );
		_options.defineProperty(PROP_COMPARATIVE, "Color", CvtColor.CVT_BLACK);
		_options.defineProperty(PROP_COMPARATIVE, PROP_SIZE, new Integer(1));
		_options.defineProperty(PROP_COMPARATIVE, PROP_DISPLAY_ALL_POINTS, new Boolean(true));
		_options.defineProperty(PROP_COMPARATIVE, PROP_THRESHOLD, new Double(5.0));
		_options.defineProperty(PROP_MATRIX, PROP_FREQNULL, Boolean.TRUE);
		_options.defineProperty(PROP_MATRIX, PROP_ALPHA, new Double(1.));
		_options.defineProperty(PROP_MATRIX, PROP_BOUNDS_AUTO, Boolean.TRUE);
		// Manual bounds default to 0 and reach the config together with the Bounds auto flag.
		_options.defineProperty(PROP_MATRIX, PROP_BOUNDS_X_MIN, new Double(0.));
		_options.defineProperty(PROP_MATRIX, PROP_BOUNDS_X_MAX, new Double(0.));
		_options.defineProperty(PROP_MATRIX, PROP_BOUNDS_Y_MIN, new Double(0.));
		_options.defineProperty(PROP_MATRIX, PROP_BOUNDS_Y_MAX, new Double(0.));
		_options.defineProperty(PROP_MATRIX, PROP_DISPLAY_X_BOUNDS, Boolean.TRUE);
		_options.defineProperty(PROP_MATRIX, PROP_CENTER_CONSEQUENCE, Boolean.FALSE);
		_options.defineProperty(PROP_MATRIX, PROP_FONT_SIZE, new Integer(9));
		// The rotation is stored as a Double built from ROT_270 and read back with
		// getFloatProperty.
		_options.defineProperty(PROP_MATRIX, PROP_X_ROTATION, new Double(UtilDrawText.RotationEnum.ROT_270.getValue()));
		_options.defineProperty(PROP_MATRIX, PROP_DISPLAY_UNCERTAINTY, Boolean.FALSE);
		// Display and Style are stored as autoboxed ints and read back with getIntProperty.
		_options.defineProperty(PROP_CSQ, PROP_DISPLAY, 1);
		_options.defineProperty(PROP_CSQ, PROP_SIZE, new Integer(10));
		_options.defineProperty(PROP_CSQ, PROP_STYLE, 0);
		_options.defineProperty(PROP_CSQ, PROP_USE_COLOR_OF_CONSEQ, Boolean.TRUE);
		
		// This style-level Heavy becomes csqSquareSize, separate from the per-curve Heavy that
		// sets pointsSize.
		_options.defineProperty("Courbe", "Heavy", new Integer(2));
		
		// The unit is stored by enum name; getConf turns it back with RateUnit.valueOf, which
		// throws for a name the enum does not have.
		_options.defineProperty(PROP_MATRIX, "Y", RateUnit.HOUR_1.name());
	}

	@Override
	public void defineCourbeOptions(CourbeStyleOptions courbeOptions)
	{
		// Every curve starts with the first palette color; the add action of
		// BoxEditControleurRiskMatrix then replaces it based on the curve count.
		courbeOptions.defineProperty("Courbe", "Color", ColorWithName.COLORS[0].getHtmlCode());
		// Point and Heavy are stored as Long because getConf reads them with getLongProperty and
		// narrows them to int.
		courbeOptions.defineProperty("Courbe", "Point", new Long(2L));
		courbeOptions.defineProperty("Courbe", "Show",  new Boolean(true));
		courbeOptions.defineProperty("Courbe", "Heavy", new Long(3));
	}
	
	@Override
	public JFreeChart createJFreeChart(CourbeControleur controleur) {

		List<CourbeData> datas = controleur.getDatas();
		if (datas == null || datas.isEmpty()) {
			return JFreeChartRiskMatrixCreator.createEmptyJFreeChart();
		}
		
		// Only the first curve is checked and used to find the matrix model; the other curves are
		// drawn against that same model.
		CourbeData dataRef = datas.get(0);
		if (!(dataRef instanceof CourbeCA)) {
			// donnees pas valide
			return JFreeChartRiskMatrixCreator.createEmptyJFreeChart();
		}
		CourbeCA dataRefWithCa = (CourbeCA) dataRef;
		CAResult result = dataRefWithCa.getCAResult();
		if (result == null) {
			return JFreeChartRiskMatrixCreator.createEmptyJFreeChart();
		}
		CATarget target = result.getTarget();
		if (target == null) {
			return JFreeChartRiskMatrixCreator.createEmptyJFreeChart();
		}
		CaseAnalysis ca = dataRefWithCa.getCA();
		// 57: type id of the matrix models
		LogMatrixModel matrixModel = (LogMatrixModel) ca.getLogical(Integer.valueOf(57), target.getEngineID());
		if (matrixModel == null) {
			return JFreeChartRiskMatrixCreator.createEmptyJFreeChart();
		}
		JFreeChartRiskMatrixConfig conf = getConf(controleur.getTitle(), matrixModel, datas);
		return JFreeChartRiskMatrixCreator.createJFreeChart(conf);
	}
	
	/**
	 * With null datas the config keeps an empty data list, so the comparison stays off.
	 */
	public JFreeChartRiskMatrixConfig getConf(String title, LogMatrixModel model, List<CourbeData> datas) {
		
		JFreeChartRiskMatrixConfig conf = new JFreeChartRiskMatrixConfig();
		conf.matrixModel = model;
		conf.name = title;

		// matrice
		conf.matrixAlpha = (float)_options.getFloatProperty(PROP_MATRIX,PROP_ALPHA);
		conf.displayXAxisValue = _options.isProperty(PROP_MATRIX,PROP_DISPLAY_X_BOUNDS);
		conf.fontSize = _options.getIntProperty(PROP_MATRIX, PROP_FONT_SIZE);
		conf.xFontRotation = _options.getFloatProperty(PROP_MATRIX, PROP_X_ROTATION);
		conf.displayUncertainty = _options.isProperty(PROP_MATRIX, PROP_DISPLAY_UNCERTAINTY);
		conf.boundsAuto = _options.isProperty(PROP_MATRIX, PROP_BOUNDS_AUTO);
		conf.xMin = _options.getFloatProperty(PROP_MATRIX, PROP_BOUNDS_X_MIN);
		conf.xMax = _options.getFloatProperty(PROP_MATRIX, PROP_BOUNDS_X_MAX);
		conf.yMin = _options.getFloatProperty(PROP_MATRIX, PROP_BOUNDS_Y_MIN);
		conf.yMax = _options.getFloatProperty(PROP_MATRIX, PROP_BOUNDS_Y_MAX);
		conf.unitY = RateUnit.valueOf(_options.getProperty(PROP_MATRIX, "Y").toString());
		conf.freqNull = _options.isProperty(PROP_MATRIX, PROP_FREQNULL);
		conf.centerConsequences = _options.isProperty(PROP_MATRIX, PROP_CENTER_CONSEQUENCE);
		
		// consequence
		conf.csqDisplay = _options.getIntProperty(PROP_CSQ, PROP_DISPLAY);
		conf.csqStyle   = _options.getIntProperty(PROP_CSQ, PROP_STYLE);
		conf.csqSize    = _options.getIntProperty(PROP_CSQ, PROP_SIZE);
		conf.csqColor    = _options.isProperty(PROP_CSQ, PROP_USE_COLOR_OF_CONSEQ);
		conf.csqSquareSize = _options.getIntProperty("Courbe", "Heavy");
		
		// configuration des donnees
		List<JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig> datasConfig = conf.datasConfig;
		if (datas != null) {
			for (CourbeData data : datas)
			{
				// The cast assumes every curve is a CourbeCA; createJFreeChart checks this only
				// for the first one.
				CourbeCA courbeCA = (CourbeCA) data;
				
				// on recupere les options qui correspondent
				CourbeStyleOptions optionsStyle = getCourbeOptions(data.getID());
				JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconfig = conf.newJFreeChartRiskMatrixDataConfig();
				dataconfig.result = courbeCA.getCAResult();
				// Curves without a result, or with Show off, are skipped.
				if (dataconfig.result == null || !optionsStyle.isProperty("Courbe", "Show")) {
					// si le resultat est null ne l'affiche pas
					// si la donnee n'est pas visible ne l'ajout pas
					continue;
				}
				dataconfig.options = courbeCA.getCA().getParams();
				dataconfig.pointsColor = ColorConvert.getColor((String)optionsStyle.getProperty("Courbe", "Color"));
				dataconfig.pointsSize = (int) optionsStyle.getLongProperty("Courbe", "Heavy");
				dataconfig.pointsType = (int) optionsStyle.getLongProperty("Courbe", "Point");
				dataconfig.legend = courbeCA.getLegende();
				
				datasConfig.add(dataconfig);
			}
		}
		
		// comparatif
		conf.activateComp = datasConfig.size() == 2 && _options.isProperty(PROP_COMPARATIVE, PROP_ACTIVATE_COMPARE);
		conf.allPts = _options.isProperty(PROP_COMPARATIVE, PROP_DISPLAY_ALL_POINTS);
		conf.threshold = (float)_options.getFloatProperty(PROP_COMPARATIVE, PROP_THRESHOLD);
		conf.arrowWidth = _options.getIntProperty(PROP_COMPARATIVE, PROP_SIZE);
		// The stored comparative color is cast straight to Color.
		conf.arrowColor = (Color)_options.getProperty(PROP_COMPARATIVE, "Color");
		
		return conf;
	}

}
