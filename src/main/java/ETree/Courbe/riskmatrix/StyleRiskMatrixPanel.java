/*
 * Edits the options of a CourbesStyleRiskMatrix through three titled groups stacked in one column:
 * the matrix, the consequences and the comparison of two curves. doCreate builds the controls.
 * init binds the style, its options and the chart's curves, and hands the options to the
 * consequences sub-panel; init uses that sub-panel, so it must come after doCreate. copyToCtrl and
 * copyFromCtrl move values between the shared options object and the controls, and both return at
 * once until init has run. copyToCtrl snaps stored numbers onto the fixed choice lists.
 * copyFromCtrl parses every typed number before it writes any option.
 */
package ETree.Courbe.riskmatrix;

import Bool.Computation.Riskmatrix.CAPointRiskMatrix;

import Computation.Case.CAResult;

import Cvt.Box.IBoxDialogEXPanel;
import Cvt.Courbe.ColorWithName;
import Cvt.Courbe.CourbeCA;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyleOptions;
import Cvt.Courbe.JComboBoxColor;
import Cvt.Res.ResCvt;

import ETree.Res.ResETree;

import Util.Bean.CvtColor;
import Util.Exception.DialogException;
import Util.Graphics.UtilDrawText;
import Util.Math.RateUnit;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Configuration panel of the risk matrix chart style (CourbesStyleRiskMatrix): the matrix (opacity,
 * bounds, axis labels, frequency unit), the consequences (PanelConsequenceConfig) and the
 * comparison of two curves. Call doCreate once, then init and copyToCtrl for each edition.
 */
public class StyleRiskMatrixPanel extends JPanel implements IBoxDialogEXPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Font sizes offered. A stored size not in the list is snapped by nearest: 13 is 1 away from
	 * both 12 and 14, and 12 is kept because it comes first.
	 */
	private static final Integer[] SIZES = { 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20 };
	private static final Integer[] WIDTHS = { 1, 2, 3, 4, 5, 6, 8, 10 };
	/**
	 * Opacities in percent, in descending order. The option holds a fraction, so copyToCtrl scales
	 * it: 0.47 gives 47, and the nearest entry is 50 (3 away) rather than 40 (7 away).
	 */
	private static final Integer[] ALPHAS = { 100, 90, 80, 70, 60, 50, 40, 30, 20, 10 };

	/**
	 * Style being edited, set by init. getShownCurvesCount treats a null style as "every curve
	 * shown".
	 */
	private CourbesStyleRiskMatrix _style;
	/**
	 * Options object of the style; copyToCtrl reads it and copyFromCtrl writes it.
	 */
	private CourbesStyleOptions _options;
	/**
	 * Starts as an empty list so the curve checks work before init and after init(style, null).
	 */
	private List<CourbeData> _datas = new ArrayList<CourbeData>();

	// matrix
	private JComboBox<Integer> _alphaCtrl;
	private JCheckBox _boundsAutoCtrl;
	private CvtJTextField _xMinCtrl;
	private CvtJTextField _xMaxCtrl;
	private CvtJTextField _yMinCtrl;
	private CvtJTextField _yMaxCtrl;
	private JCheckBox _displayXBoundsCtrl;
	private JComboBox<Integer> _fontSizeCtrl;
	private JComboBox<UtilDrawText.RotationEnum> _rotationCtrl;
	private JComboBox<RateUnit> _unitCtrl;

	// consequences
	private PanelConsequenceConfig _csqPanel;

	// comparison
	private JPanel _comparativePanel;
	private JCheckBox _activateCompCtrl;
	private JCheckBox _allPointsCtrl;
	private CvtJTextField _thresholdCtrl;
	private JComboBoxColor _arrowColorCtrl;
	private JComboBox<Integer> _arrowWidthCtrl;
	private JLabel _thresholdLbl;
	private JLabel _arrowColorLbl;
	private JLabel _arrowWidthLbl;

	public StyleRiskMatrixPanel()
	{
		super(new GridBagLayout());
	}

	/**
	 * Builds the controls.
	 */
	@Override
	public void doCreate()
	{
		// Clears the panel first, so a second doCreate rebuilds the controls instead of adding a
		// second copy of them.
		removeAll();
		int y = 0;
		// Each group takes the next grid row and fills the width, but not the height.
		add(createMatrixPanel(), new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.NORTHWEST).setInsets(5));

		_csqPanel = new PanelConsequenceConfig();
		_csqPanel.doCreate();
		_csqPanel.setBorder(BorderFactory.createTitledBorder(ResETree.getString("DLG_STYLE_CONSEQUENCES")));
		add(_csqPanel, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.NORTHWEST).setInsets(5));

		_comparativePanel = createComparativePanel();
		add(_comparativePanel, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.NORTHWEST).setInsets(5));

		// filler keeping the panels at the top
		add(new JPanel(), new GBC(0, y).setFill(GBC.BOTH).setWeight(100, 100));
	}

	private JPanel createMatrixPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(ResETree.getString("DLG_STYLE_MATRIX")));

		_alphaCtrl = new JComboBox<Integer>(ALPHAS);
		_boundsAutoCtrl = new JCheckBox(ResETree.getString("DLG_STYLE_MATRIX_BOUNDS_AUTO"));
		_xMinCtrl = new CvtJTextField(7);
		_xMaxCtrl = new CvtJTextField(7);
		_yMinCtrl = new CvtJTextField(7);
		_yMaxCtrl = new CvtJTextField(7);
		// Toggling automatic bounds enables or disables the four bound fields at once.
		_boundsAutoCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateBoundsEnable();
			}
		});
		_displayXBoundsCtrl = new JCheckBox(ResETree.getString("DLG_STYLE_MATRIX_DISPLAY_X_BOUNDS"));
		_fontSizeCtrl = new JComboBox<Integer>(SIZES);
		// Offers only three rotations. A stored rotation outside these is passed to
		// setSelectedItem, which leaves an uneditable JComboBox's selection unchanged.
		_rotationCtrl = new JComboBox<UtilDrawText.RotationEnum>(new UtilDrawText.RotationEnum[] {
				UtilDrawText.RotationEnum.ROT_0, UtilDrawText.RotationEnum.ROT_315, UtilDrawText.RotationEnum.ROT_270 });
		_unitCtrl = new JComboBox<RateUnit>(RateUnit.getUsualUnits());

		int y = 0;
		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_OPACITY")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		// The combo spans three columns so that it lines up with the four-column row of bound
		// fields below.
		panel.add(_alphaCtrl, new GBC(1, y++, 3, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));

		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_FREQ_UNIT")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_unitCtrl, new GBC(1, y++, 3, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));

		// The bound fields sit under this checkbox in two rows (min and max side by side). The
		// left inset of 15 indents them under it.
		panel.add(_boundsAutoCtrl, new GBC(0, y++, 4, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_X_MIN")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 15, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_xMinCtrl, new GBC(1, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_X_MAX")), new GBC(2, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_xMaxCtrl, new GBC(3, y++).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_Y_MIN")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 15, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_yMinCtrl, new GBC(1, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_Y_MAX")), new GBC(2, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_yMaxCtrl, new GBC(3, y++).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));

		panel.add(_displayXBoundsCtrl, new GBC(0, y++, 4, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_FONT_SIZE")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_fontSizeCtrl, new GBC(1, y++, 3, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(new JLabel(ResETree.getString("DLG_STYLE_MATRIX_X_ROTATION")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		// Only this last control gets horizontal weight, so the extra width goes to the right and
		// the columns stay packed to the left.
		panel.add(_rotationCtrl, new GBC(1, y++, 3, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
		return panel;
	}

	private JPanel createComparativePanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(ResETree.getString("DLG_STYLE_COMPARATIVE")));
		_activateCompCtrl = new JCheckBox(ResETree.getString("DLG_STYLE_COMPARATIVE_ACTIVATE"));
		// Toggling the comparison enables or disables its detail controls.
		_activateCompCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateComparativePanelEnable();
			}
		});
		_allPointsCtrl = new JCheckBox(ResETree.getString("DLG_STYLE_COMPARATIVE_ALL_POINTS"));
		_thresholdCtrl = new CvtJTextField(7);
		_arrowColorCtrl = new JComboBoxColor();
		_arrowWidthCtrl = new JComboBox<Integer>(WIDTHS);
		_thresholdLbl = new JLabel(ResETree.getString("DLG_STYLE_COMPARATIVE_THRESHOLD"));
		_arrowColorLbl = new JLabel(ResCvt.getString("GLOBAL_COLOR"));
		_arrowWidthLbl = new JLabel(ResETree.getString("DLG_STYLE_COMPARATIVE_WIDTH"));

		int y = 0;
		panel.add(_activateCompCtrl, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_allPointsCtrl, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_thresholdLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_thresholdCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
		panel.add(_arrowColorLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_arrowColorCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_arrowWidthLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		panel.add(_arrowWidthCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		return panel;
	}

	/**
	 * @param style the style edited
	 * @param datas the curves of the chart
	 */
	public void init(CourbesStyleRiskMatrix style, List<CourbeData> datas)
	{
		// Must run after doCreate, because _csqPanel is created there.
		_style = style;
		_options = style.getOptions();
		_datas = datas != null ? datas : new ArrayList<CourbeData>();
		_csqPanel.setOptions(_options);
		// Propagation in the consequences panel is offered only when some point carries a real
		// frequency interval.
		_csqPanel.setActivatePropag(hasUncertainty());
	}

	/** @return true when a point of a curve has a frequency interval */
	private boolean hasUncertainty()
	{
		for (CourbeData data : _datas)
		{
			// Only case-analysis curves hold points. Other curves, and curves with no result, are
			// skipped.
			if (!(data instanceof CourbeCA))
				continue;
			CAResult res = ((CourbeCA) data).getCAResult();
			if (res == null)
				continue;
			for (int i = 0; i < res.size(); i++)
			{
				Object pt = res.get(i);
				// Scanning a curve stops at its first point that is not a risk-matrix point, then
				// moves to the next curve.
				if (!(pt instanceof CAPointRiskMatrix))
					break;
				CAPointRiskMatrix p = (CAPointRiskMatrix) pt;
				Object inf = p.getValue(CAPointRiskMatrix.FREQUENCY_INF_IDX, null);
				Object sup = p.getValue(CAPointRiskMatrix.FREQUENCY_SUP_IDX, null);
				// Finds an interval when both bounds are numbers and differ, e.g. inf 1e-4 and sup
				// 1e-3. Double.compare treats NaN as equal to NaN, but 0.0 as different from -0.0.
				if (inf instanceof Number && sup instanceof Number
						&& Double.compare(((Number) inf).doubleValue(), ((Number) sup).doubleValue()) != 0)
					return true;
			}
		}
		return false;
	}

	/** @return the number of curves shown */
	private int getShownCurvesCount()
	{
		int count = 0;
		for (CourbeData data : _datas)
		{
			// A curve with no per-curve options, or with no style set, counts as shown.
			CourbeStyleOptions opts = _style == null ? null : _style.getCourbeOptions(data.getID());
			if (opts == null || opts.isProperty("Courbe", "Show"))
				count++;
		}
		return count;
	}

	/**
	 * The comparison needs exactly two shown curves: the panel is enabled only then.
	 */
	public void updateComparativePanelEnable()
	{
		if (_comparativePanel == null)
			return;
		// Comparison needs exactly two shown curves: with three shown, everything is disabled,
		// while the checkbox keeps its selected state. The detail controls also need the checkbox
		// to be ticked.
		boolean enable = getShownCurvesCount() == 2;
		_activateCompCtrl.setEnabled(enable);
		boolean details = enable && _activateCompCtrl.isSelected();
		_allPointsCtrl.setEnabled(details);
		_thresholdCtrl.setEnabled(details);
		_arrowColorCtrl.setEnabled(details);
		_arrowWidthCtrl.setEnabled(details);
		_thresholdLbl.setEnabled(details);
		_arrowColorLbl.setEnabled(details);
		_arrowWidthLbl.setEnabled(details);
	}

	private void updateBoundsEnable()
	{
		// Bound fields are editable only when automatic bounds are off.
		boolean manual = !_boundsAutoCtrl.isSelected();
		_xMinCtrl.setEnabled(manual);
		_xMaxCtrl.setEnabled(manual);
		_yMinCtrl.setEnabled(manual);
		_yMaxCtrl.setEnabled(manual);
	}

	/**
	 * Returns the entry closest to value; ties go to the earlier entry. values must not be empty.
	 */
	private static Integer nearest(Integer[] values, int value)
	{
		Integer best = values[0];
		for (Integer v : values)
		{
			if (Math.abs(v - value) < Math.abs(best - value))
				best = v;
		}
		return best;
	}

	/**
	 * Copies the options into the controls.
	 */
	@Override
	public void copyToCtrl()
	{
		// Before init there are no options, so nothing is copied.
		if (_options == null)
			return;
		_alphaCtrl.setSelectedItem(nearest(ALPHAS, (int) Math.round(_options.getFloatProperty("Matrix", "Alpha") * 100)));
		Object unit = _options.getProperty("Matrix", "Y");
		// A missing unit, or a name that RateUnit does not know, falls back to HOUR_1.
		RateUnit rate = unit == null ? RateUnit.HOUR_1 : RateUnit.getUnit(unit.toString());
		_unitCtrl.setSelectedItem(rate != null ? rate : RateUnit.HOUR_1);
		// The "Bounds" option is true when the bounds are automatic.
		_boundsAutoCtrl.setSelected(_options.isProperty("Matrix", "Bounds"));
		// The bound fields are filled even in automatic mode, so switching to manual shows the
		// last stored bounds.
		_xMinCtrl.setText(String.valueOf(_options.getFloatProperty("Matrix", "xMin")));
		_xMaxCtrl.setText(String.valueOf(_options.getFloatProperty("Matrix", "xMax")));
		_yMinCtrl.setText(String.valueOf(_options.getFloatProperty("Matrix", "yMin")));
		_yMaxCtrl.setText(String.valueOf(_options.getFloatProperty("Matrix", "yMax")));
		// Called explicitly because setSelected on the checkbox fires no ActionEvent, so its
		// listener does not run here.
		updateBoundsEnable();
		_displayXBoundsCtrl.setSelected(_options.isProperty("Matrix", "DisplayXBounds"));
		_fontSizeCtrl.setSelectedItem(nearest(SIZES, _options.getIntProperty("Matrix", "fontSize")));
		UtilDrawText.RotationEnum rot = UtilDrawText.RotationEnum.fromValue(_options.getFloatProperty("Matrix", "fontRotation"));
		_rotationCtrl.setSelectedItem(rot != null ? rot : UtilDrawText.RotationEnum.ROT_270);

		// The consequences panel copies its own part of the same options.
		_csqPanel.copyToCtrl();

		_activateCompCtrl.setSelected(_options.isProperty("Comparative", "ActivateCompare"));
		_allPointsCtrl.setSelected(_options.isProperty("Comparative", "DisplayAllPoints"));
		_thresholdCtrl.setText(String.valueOf(_options.getFloatProperty("Comparative", "Threshold")));
		Object col = _options.getProperty("Comparative", "Color");
		// Any stored value that is not a Color gives black.
		Color color = col instanceof Color ? (Color) col : Color.BLACK;
		_arrowColorCtrl.setSelectedItem(getColorWithName(color));
		_arrowWidthCtrl.setSelectedItem(nearest(WIDTHS, _options.getIntProperty("Comparative", "Size")));
		// Last step, after the checkbox and the curves are known, so the enabled states match
		// both.
		updateComparativePanelEnable();
	}

	/**
	 * Matches a listed named colour by getRGB, which includes alpha. Otherwise it wraps the colour
	 * with an empty name so the combo can still show it.
	 */
	private static ColorWithName getColorWithName(Color color)
	{
		for (ColorWithName c : ColorWithName.COLORS)
		{
			if (c.getColor().getRGB() == color.getRGB())
				return c;
		}
		return new ColorWithName("", color);
	}

	/**
	 * Copies the controls into the options.
	 * 
	 * @throws DialogException when a bound or the threshold is not a number
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		if (_options == null)
			return;
		// All parsing is done before the first setProperty: if a getDouble throws, no option has
		// been changed yet.
		boolean auto = _boundsAutoCtrl.isSelected();
		String err = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR");
		// In automatic mode the stored bounds are kept and the disabled fields are not parsed, so
		// stale text in them cannot fail the dialog.
		double xMin = auto ? _options.getFloatProperty("Matrix", "xMin") : _xMinCtrl.getDouble(null, err);
		double xMax = auto ? _options.getFloatProperty("Matrix", "xMax") : _xMaxCtrl.getDouble(null, err);
		double yMin = auto ? _options.getFloatProperty("Matrix", "yMin") : _yMinCtrl.getDouble(null, err);
		double yMax = auto ? _options.getFloatProperty("Matrix", "yMax") : _yMaxCtrl.getDouble(null, err);
		// The threshold is parsed even when the comparison is disabled, so a non-numeric threshold
		// still blocks the copy.
		double threshold = _thresholdCtrl.getDouble(null, err);

		Integer alpha = (Integer) _alphaCtrl.getSelectedItem();
		// Converts the percent back to a fraction, 70 to 0.7. With no selection, 1 is stored,
		// which is fully opaque.
		_options.setProperty("Matrix", "Alpha", Double.valueOf(alpha == null ? 1. : alpha / 100.));
		RateUnit unit = (RateUnit) _unitCtrl.getSelectedItem();
		// The unit is stored by name(), the form that copyToCtrl reads back through
		// RateUnit.getUnit.
		_options.setProperty("Matrix", "Y", (unit != null ? unit : RateUnit.HOUR_1).name());
		_options.setProperty("Matrix", "Bounds", Boolean.valueOf(auto));
		_options.setProperty("Matrix", "xMin", Double.valueOf(xMin));
		_options.setProperty("Matrix", "xMax", Double.valueOf(xMax));
		_options.setProperty("Matrix", "yMin", Double.valueOf(yMin));
		_options.setProperty("Matrix", "yMax", Double.valueOf(yMax));
		_options.setProperty("Matrix", "DisplayXBounds", Boolean.valueOf(_displayXBoundsCtrl.isSelected()));
		_options.setProperty("Matrix", "fontSize", _fontSizeCtrl.getSelectedItem());
		UtilDrawText.RotationEnum rot = (UtilDrawText.RotationEnum) _rotationCtrl.getSelectedItem();
		// The rotation is stored as its numeric value, the form that RotationEnum.fromValue reads
		// back; with no selection ROT_270 is stored.
		_options.setProperty("Matrix", "fontRotation", Double.valueOf((rot != null ? rot : UtilDrawText.RotationEnum.ROT_270).getValue()));

		// Written in the middle, so if it throws, the matrix options above are already saved and
		// the comparison options below are not.
		_csqPanel.copyFromCtrl();

		_options.setProperty("Comparative", "ActivateCompare", Boolean.valueOf(_activateCompCtrl.isSelected()));
		_options.setProperty("Comparative", "DisplayAllPoints", Boolean.valueOf(_allPointsCtrl.isSelected()));
		_options.setProperty("Comparative", "Threshold", Double.valueOf(threshold));
		Object sel = _arrowColorCtrl.getSelectedItem();
		Color color = sel instanceof ColorWithName ? ((ColorWithName) sel).getColor() : Color.BLACK;
		// The chosen arrow colour is stored wrapped in a CvtColor; anything other than a named
		// colour entry gives black.
		_options.setProperty("Comparative", "Color", new CvtColor(color));
		_options.setProperty("Comparative", "Size", _arrowWidthCtrl.getSelectedItem());
	}
}
