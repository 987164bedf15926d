package Cvt.Courbe;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Exception.DialogException;
import Util.Math.CvtUnit;
import Util.Math.CvtUnitUtils;
import Util.Math.NoUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Panneau des options de l'axe des ordonnées d'un graphique : mode des limites (automatique
 * ajusté, automatique complet, manuel), limites manuelles, affichage des pics hors limites, unité,
 * affichage de l'unité et échelle logarithmique. Les options sont lues et écrites dans les options
 * du style (_options) :
 * <ul>
 * <li>"Limit"/"Auto" : 0 ajusté sur les valeurs, 1 automatique complet, 2 manuel ;</li>
 * <li>"Limit"/"BeginY", "EndY" : limites manuelles ;</li>
 * <li>"Limit"/"DisplayDiscontinuity" : pics hors limites, 0 tous, 1 aucun, 2 le plus haut et le
 * plus bas ;</li>
 * <li>"Unit"/"Y", "YUnitDisplay" et "Logarithmic"/"Y".</li>
 * </ul>
 */
public class RangeStylePanel extends CvtJPanel
{
	private static final long serialVersionUID = 1L;

	/** Mode des limites : ajusté sur les valeurs. */
	public static final int MODE_AUTO = 0;
	/** Mode des limites : automatique, toutes les valeurs visibles. */
	public static final int MODE_AUTO_FULL = 1;
	/** Mode des limites : manuel. */
	public static final int MODE_MANUAL = 2;

	protected CourbesStyleOptions _options;

	protected JComboBox<String> _autoInterval;
	protected JComboBox<String> _discontinuity;
	protected JLabel _discontinuityLbl;

	protected JTextField _limitBeginY;
	protected JTextField _limitEndY;
	protected JLabel _fromYLbl;
	protected JLabel _toYLbl;

	protected JComboBoxForEnum _rangeUnit;
	protected JCheckBox _LogarithmicY;
	protected JToggleButton _displayYUnitBut;

	public RangeStylePanel(CourbesStyleOptions options)
	{
		super();
		_options = options;

		// The item order must match MODE_AUTO, MODE_AUTO_FULL and MODE_MANUAL, because indexes are
		// read and written as modes.
		_autoInterval = new JComboBox<String>(new String[] {
				ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_AUTO"),
				ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_AUTO_FULL"),
				ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_MANUAL")});
		_autoInterval.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_TOOLTIP"));
		_autoInterval.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// A change fires DESELECTED for the old item as well; reacting only to SELECTED
				// runs setAutoInterval once per change.
				if (e.getStateChange() == ItemEvent.SELECTED)
					setAutoInterval(_autoInterval.getSelectedIndex());
			}
		});

		_discontinuityLbl = new JLabel(ResCvt.getString("DLG_COURBE_STYLE_DISCONTINUITY"));
		// The item order must match the stored "DisplayDiscontinuity" values: 0 all, 1 none, 2
		// highest and lowest.
		_discontinuity = new JComboBox<String>(new String[] {
				ResCvt.getString("DLG_COURBE_STYLE_DISCONTINUITY_ALL"),
				ResCvt.getString("DLG_COURBE_STYLE_DISCONTINUITY_NONE"),
				ResCvt.getString("DLG_COURBE_STYLE_DISCONTINUITY_MINMAX")});
		_discontinuity.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_DISCONTINUITY_TOOLTIP"));

		_limitBeginY = new CvtJTextField(7);
		_limitEndY = new CvtJTextField(7);
		_fromYLbl = new JLabel(ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_BEGINY"));
		_toYLbl = new JLabel(ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_ENDY"));

		_rangeUnit = new JComboBoxForEnum(NoUnit.NO_UNIT.getValues());
		_rangeUnit.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_AXE_UNIT_TOOLTIP"));
		// The same preferred and minimum size keeps the layout from shrinking the combo.
		_rangeUnit.setPreferredSize(new Dimension(80, 23));
		_rangeUnit.setMinimumSize(new Dimension(80, 23));

		_LogarithmicY = new JCheckBox(ResCvt.getString("DLG_COURBE_STYLE_LOGARITHMIC_AXE"));
		_LogarithmicY.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_LOGARITHMIC_AXE_TOOLTIP"));

		_displayYUnitBut = new JToggleButton(ResIcon.getIcon("display-axe.gif"));
		_displayYUnitBut.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_DISPLAY_Y_UNIT_TOOLTIP"));
		_displayYUnitBut.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Construit le panneau et le remplit à partir des options, pour les courbes données.
	 */
	public void init(List<CourbeData> datas)
	{
		// init runs again each time the style's panel is reused, so the layout is rebuilt before
		// the fields are refilled.
		addOptions(datas);
		copyToControl(datas);
	}

	/**
	 * Enregistre les valeurs du panneau dans les options.
	 *
	 * @throws DialogException pour une valeur refusée
	 */
	public void validatePanel() throws DialogException
	{
		copyFromControl();
	}

	/** Place les éléments du panneau. */
	protected void addOptions(List<CourbeData> datas)
	{
		// Clears the previous layout so a repeated init does not add the components twice.
		removeAll();
		int y = 0;
		add(createAutoIntervalPanel(), new GBC(0, y++).setAnchor(GBC.NORTHWEST).setFill(GBC.NONE).setWeight(0, 0));
		add(createYAxesPanel(), new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.NORTHWEST)
				.setInsets(5));
		// An empty filler takes all the spare space and keeps the rows at the top.
		add(new JPanel(), new GBC(0, y++).setInsets(0).setFill(GBC.BOTH).setWeight(100, 100));
	}

	/** @return le panneau du mode des limites et des pics hors limites */
	protected JPanel createAutoIntervalPanel()
	{
		JPanel panel = new CvtJPanel();
		panel.add(new JLabel(ResCvt.getString("DLG_COURBE_STYLE_INTERVAL")), new GBC(0, 0).setAnchor(GBC.WEST)
				.setWeight(0, 0).setInsets(5).setFill(GBC.NONE));
		panel.add(_autoInterval, new GBC(1, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5).setFill(GBC.NONE));
		panel.add(_discontinuityLbl, new GBC(2, 0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5, 15, 5, 5).setFill(GBC.NONE));
		panel.add(_discontinuity, new GBC(3, 0).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5).setFill(GBC.NONE));
		return panel;
	}

	/** @return le panneau de l'axe des ordonnées */
	protected JPanel createYAxesPanel()
	{
		JPanel panel = new CvtJPanel();
		panel.add(_fromYLbl, new GBC(0, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 10, 2, 2));
		panel.add(_limitBeginY, new GBC(1, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		panel.add(_toYLbl, new GBC(2, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		panel.add(_limitEndY, new GBC(3, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		panel.add(_rangeUnit, new GBC(4, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		panel.add(_displayYUnitBut, new GBC(5, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		panel.add(_LogarithmicY, new GBC(6, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(2));
		return panel;
	}

	/**
	 * Montre les éléments du mode des limites : limites manuelles en mode manuel, pics hors
	 * limites en mode ajusté.
	 */
	protected void setAutoInterval(int mode)
	{
		boolean manual = mode == MODE_MANUAL;
		_limitBeginY.setVisible(manual);
		_limitEndY.setVisible(manual);
		_toYLbl.setVisible(manual);
		// Outside manual mode, only the "from" label stays visible, with different text.
		_fromYLbl.setText(ResCvt.getString(manual ? "DLG_COURBE_STYLE_INTERVAL_BEGINY" : "DLG_COURBE_STYLE_AXE_BEGINY"));
		_discontinuity.setVisible(mode == MODE_AUTO);
		_discontinuityLbl.setVisible(mode == MODE_AUTO);
		// Visibility changes alter the layout.
		revalidate();
	}

	/** Remplit le panneau à partir des options. */
	protected void copyToControl(List<CourbeData> datas)
	{
		// A stored mode outside 0..2 falls back to MODE_AUTO.
		int mode = (int) _options.getLongProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_AUTO);
		if (mode < MODE_AUTO || mode > MODE_MANUAL)
			mode = MODE_AUTO;
		_autoInterval.setSelectedIndex(mode);
		// setSelectedIndex fires the listener only when the index changes, so visibility is set
		// explicitly here.
		setAutoInterval(mode);

		int disc = (int) _options.getLongProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_DISPLAYDISCONTINUITY);
		// A stored value outside 0..2 falls back to 2, the highest and lowest peaks.
		if (disc < 0 || disc > 2)
			disc = 2;
		_discontinuity.setSelectedIndex(disc);

		// Limits are shown as float text. For example, 1e-5 shows as "1.0E-5", which
		// Double.parseDouble reads back.
		_limitBeginY.setText(String.valueOf(_options.getFloatProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_BEGINY)));
		_limitEndY.setText(String.valueOf(_options.getFloatProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_ENDY)));

		// Unité commune des ordonnées des courbes (pas d'unité si elles diffèrent de dimension).
		CvtUnit yUnitOfDatas = null;
		// If any curve has no unit, or the curves' units differ in dimension, the result is
		// NO_UNIT. For example, two time units give the first one.
		if (datas != null)
		{
			for (CourbeData data : datas)
			{
				CvtUnit unit = data.getRangeUnit();
				if (unit == null)
				{
					yUnitOfDatas = NoUnit.NO_UNIT;
					break;
				}
				if (yUnitOfDatas == null)
					yUnitOfDatas = unit;
				else if (unit.getDimension() != yUnitOfDatas.getDimension())
				{
					yUnitOfDatas = NoUnit.NO_UNIT;
					break;
				}
			}
		}
		// A null or empty list of curves gives NO_UNIT.
		if (yUnitOfDatas == null)
			yUnitOfDatas = NoUnit.NO_UNIT;
		CvtUnit yUnit = CvtUnitUtils.getTimeOrRateUnit(String.valueOf(_options.getProperty(CourbesStyle.PROP_UNIT,
				CourbesStyle.PROP_UNIT_Y)));
		// The stored unit is kept only if its dimension matches the curves'; otherwise the curves'
		// unit is used.
		if (yUnit == null || yUnit.getDimension() != yUnitOfDatas.getDimension())
			yUnit = yUnitOfDatas;
		// The model is replaced by the units of the chosen unit's family before the selection.
		_rangeUnit.setModel(yUnit.getValues());
		_rangeUnit.setSelectedItem(yUnit);
		// The combo is disabled when there is no unit.
		_rangeUnit.setEnabled(yUnit != NoUnit.NO_UNIT);

		_LogarithmicY.setSelected(_options.isProperty("Logarithmic", "Y"));
		_displayYUnitBut.setSelected(_options.isProperty(CourbesStyle.PROP_UNIT, CourbesStyle.PROP_UNIT_Y_DISPLAY));
	}

	/**
	 * Enregistre les valeurs du panneau dans les options.
	 *
	 * @throws DialogException pour une limite manuelle qui n'est pas un nombre
	 */
	protected void copyFromControl() throws DialogException
	{
		int mode = _autoInterval.getSelectedIndex();
		// With no selection, MODE_AUTO is stored.
		if (mode < 0)
			mode = MODE_AUTO;
		_options.setProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_AUTO, Long.valueOf(mode));
		int disc = _discontinuity.getSelectedIndex();
		// With no selection, the stored discontinuity value is left unchanged.
		if (disc >= 0)
			_options.setProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_DISPLAYDISCONTINUITY, Long.valueOf(disc));

		// Limits are parsed and stored only in manual mode; other modes keep the previously stored
		// limits.
		if (mode == MODE_MANUAL)
		{
			double beginY;
			double endY;
			try
			{
				// Leading and trailing spaces are ignored. Each error points to the field that
				// could not be read.
				beginY = Double.parseDouble(_limitBeginY.getText().trim());
			}
			catch (NumberFormatException e)
			{
				throw new DialogException(ResCvt.getString("DLG_COURBE_OPTIONS_ERROR"), _limitBeginY);
			}
			try
			{
				endY = Double.parseDouble(_limitEndY.getText().trim());
			}
			catch (NumberFormatException e)
			{
				throw new DialogException(ResCvt.getString("DLG_COURBE_OPTIONS_ERROR"), _limitEndY);
			}
			// The end must be strictly above the start; equal limits such as 5 and 5 are refused.
			if (endY <= beginY)
				throw new DialogException(ResCvt.getString("DLG_COURBE_OPTIONS_ERROR"), _limitEndY);
			// The limits are written only once both values are valid.
			_options.setProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_BEGINY, Double.valueOf(beginY));
			_options.setProperty(CourbesStyle.PROP_LIMIT, CourbesStyle.PROP_LIMIT_ENDY, Double.valueOf(endY));
		}

		Object unit = _rangeUnit.getSelectedItem();
		if (unit instanceof CvtUnit)
			_options.setProperty(CourbesStyle.PROP_UNIT, CourbesStyle.PROP_UNIT_Y, ((CvtUnit) unit).name());
		_options.setProperty("Logarithmic", "Y", Boolean.valueOf(_LogarithmicY.isSelected()));
		_options.setProperty(CourbesStyle.PROP_UNIT, CourbesStyle.PROP_UNIT_Y_DISPLAY,
				Boolean.valueOf(_displayYUnitBut.isSelected()));
	}
}
