/*
 * A curve style panel, built on RangeStylePanel, edits the x-axis interval, x unit, logarithmic x
 * axis, unit display toggle, background scale and confidence display shared by one or more curves.
 * init rebuilds the layout with addOptions and then fills the controls from the inherited _options
 * with copyToControl. copyFromControl writes the controls back into the same _options and throws a
 * DialogException when a manual limit cannot be parsed. setAutoInterval extends the parent's mode
 * switch by showing the begin and end fields only in manual mode.
 */
package Cvt.Courbe.line;

import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbesStyleOptions;
import Cvt.Courbe.RangeStylePanel;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.EnumWithDesc;
import Util.Exception.DialogException;
import Util.Math.CvtUnit;
import Util.Math.CvtUnitUtils;
import Util.Math.NoUnit;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * A panel to select the display options of the curves.
 */
public class StyleLinePanel extends RangeStylePanel {

	protected JTextField _limitBeginX;
	protected JTextField _limitEndX;
	protected JLabel _fromXLbl;
	protected JLabel _toXLbl;



	protected JCheckBox _confidence;
	/**
	 * Read only in copyToControl, so a change through setHideConfRangeButton shows up at the next
	 * init or copyToControl.
	 */
	private boolean _hideConfRangeButton = false;

	/**
	 * The time units given here are only the first list; copyToControl replaces the model with the
	 * values of the unit it selects.
	 */
	protected JComboBoxForEnum _domainUnit;
	protected JCheckBox _LogarithmicX;

	/**
	 * Its state is saved under Unit/XUnitDisplay and read back from there.
	 */
	private final JToggleButton	_displayXUnitBut;

	protected JLabel _zonesLbl;
	/**
	 * The item order is the contract with copyToControl and copyFromControl, which turn
	 * Background/Scale strings into indexes and back: 0 Auto, 1 None, 2 PFD, 3 PFH.
	 */
	protected JComboBox _zonesCbx;



	/**
	 * The constructor. Builds all the elements.
	 * @param options The default value for options.
	 */
	public StyleLinePanel(CourbesStyleOptions options) {
		super(options);

		_limitBeginX = new CvtJTextField(7);
		_limitEndX = new CvtJTextField(7);

		_fromXLbl = new CvtJLabel(ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_BEGINX"));
		_toXLbl = new CvtJLabel(ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_ENDX"));

		_LogarithmicX = new JCheckBox(ResCvt.getString("DLG_COURBE_STYLE_LOGARITHMIC_AXE"));
		_LogarithmicX.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_LOGARITHMIC_AXE_TOOLTIP"));

		_confidence = new JCheckBox(ResCvt.getString("DLG_COURBE_STYLE_CONFIDENCE"));

		_domainUnit = new JComboBoxForEnum(TimeUnit.getUsualUnits());
		_domainUnit.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_AXE_UNIT_TOOLTIP"));
		// Fixing both preferred and minimum size keeps the combo the same width when copyToControl
		// swaps its model.
		_domainUnit.setPreferredSize(new Dimension(80, 23));
		_domainUnit.setMinimumSize(new Dimension(80, 23));

		_displayXUnitBut = new JToggleButton(ResIcon.getIcon("display-axe.gif"));
		_displayXUnitBut.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_DISPLAY_X_UNIT_TOOLTIP"));
		_displayXUnitBut.setBorder(BorderFactory.createEtchedBorder());

		_zonesLbl = new CvtJLabel(ResCvt.getString("DLG_COURBE_STYLE_SCALE"));
		_zonesLbl.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_SCALE_TOOLTIP"));
		_zonesCbx = new JComboBox(new Object[]{ ResCvt.getString("DLG_COURBE_STYLE_SCALE_AUTO"),
		                                                    ResCvt.getString("DLG_COURBE_STYLE_SCALE_NONE"),
		                                                    ResCvt.getString("DLG_COURBE_STYLE_SCALE_PFD"),
		                                                    ResCvt.getString("DLG_COURBE_STYLE_SCALE_PFH") });
		_zonesCbx.setToolTipText(ResCvt.getString("DLG_COURBE_STYLE_SCALE_TOOLTIP"));



	}

	/**
	 * Returns a fixed name, not a description of the current options.
	 */
	public String toString() { return "CourbeStylePanel";}

	/**
	 * Initialize the panel with the default optionsvalues for the datas
	 * (with the CurbeOptions).
	 * @param datas the data of the curves.
	 */
	public void init(List<CourbeData> datas) {
		// Components are rebuilt first so that copyToControl fills the controls that are actually
		// placed.
		addOptions(datas);
		copyToControl(datas);
	}


	/**
	 * This method add the diffrent options in the dialog.
	 * @param datas The curvesdatas currently edit.
	 */
	protected void addOptions(List<CourbeData> datas) {
		// Clearing first lets init run again on the same panel without adding each row twice.
		removeAll();
		int y = 0;
		add(createAutoIntervalPanel(), new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.NONE).setWeight(0, 0));
		y++;
		add(createXAxesPanel(), new GBC(0, y).setFill(GBC.HORIZONTAL).setWeight(100,0).setAnchor(GBC.NORTHWEST).setInsets(5));
		y++;
		add(createYAxesPanel(), new GBC(0, y).setFill(GBC.HORIZONTAL).setWeight(100,0).setAnchor(GBC.NORTHWEST).setInsets(5));
		y++;
		add(createZonesPanes(), new GBC(0, y).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		y++;
		add(_confidence, new GBC(0, y).setAnchor(GBC.NORTHWEST).setWeight(100, 0).setInsets(5));
		y++;

		// This empty filler takes all spare space, so the option rows stay packed at the top.
		add(new JPanel(), new GBC(0, y).setInsets(0, 0, 0, 0).setFill(GBC.BOTH).setWeight(100, 100));
	}

	protected JPanel createXAxesPanel(){
		JPanel yAxePanel = new CvtJPanel();

		yAxePanel.add(_fromXLbl, new GBC(0,0).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(2,10,2,2));
		yAxePanel.add(_limitBeginX, new GBC(1,0).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(2));
		yAxePanel.add(_toXLbl, new GBC(2,0).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(2));
		yAxePanel.add(_limitEndX, new GBC(3,0).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(2));
		yAxePanel.add(_domainUnit, new GBC(4,0).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(2));
		yAxePanel.add(_displayXUnitBut, new GBC(5,0).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(2));
		// Only the last cell gets horizontal weight, so extra width goes to the right of the row
		// and the other controls keep their size.
		yAxePanel.add(_LogarithmicX, new GBC(6,0).setFill(GBC.HORIZONTAL).setWeight(100,0).setAnchor(GBC.WEST).setInsets(2));

		return yAxePanel;
	}


	protected JPanel createZonesPanes() {
		JPanel tmp = new JPanel(new GridBagLayout());
		tmp.add(_zonesLbl, new GBC(0,0).setAnchor(GBC.EAST).setWeight(100, 0).setInsets(5));
		tmp.add(_zonesCbx, new GBC(1,0).setAnchor(GBC.EAST).setWeight(100, 0).setInsets(5));
		return tmp;
	}

	protected void copyToControl(List<CourbeData> datas) {
		super.copyToControl(datas);


		// X
		// Find the unit common to all the datas
		CvtUnit xUnitofDatas = null;
		// The common unit is the first curve's unit while every later curve has the same
		// dimension; a null unit or a differing dimension gives NO_UNIT at once. An empty list
		// leaves null, which is turned into NO_UNIT below.
		for (CourbeData courbeData : datas) {
			CvtUnit xUnitOfData = courbeData.getDomainUnit();
			if (xUnitOfData == null) {
				xUnitofDatas = NoUnit.NO_UNIT;
				break;
			}
			if (xUnitofDatas == null)
				xUnitofDatas = xUnitOfData;
			else {
				if (xUnitOfData.getDimension() != xUnitofDatas.getDimension()) {
					xUnitofDatas = NoUnit.NO_UNIT;
					break;
				}
			}
		}
		if (xUnitofDatas==null)
			xUnitofDatas = NoUnit.NO_UNIT;

		// Select the unit
		String xUnitOpt = (String) _options.getProperty("Unit", "X");
		// The option holds a unit name as a String, as written by copyFromControl.
		CvtUnit xUnit = CvtUnitUtils.getTimeOrRateUnit(xUnitOpt);

		// Use the datas unit if the dimensions do not match
		if (xUnit.getDimension() != xUnitofDatas.getDimension())
			xUnit = xUnitofDatas;

		// The combo then lists only the values of the chosen unit, and the saved unit is used only
		// when its dimension matches the curves'.
		EnumWithDesc[] values = xUnit.getValues();
		_domainUnit.setModel(values);
		_domainUnit.setSelectedItem(xUnit);
		// With no common dimension the user cannot pick a unit.
		_domainUnit.setEnabled(xUnit != NoUnit.NO_UNIT);

		// X Logarithmic
		_LogarithmicX.setSelected(((Boolean)_options.getProperty("Logarithmic", "X")).booleanValue());

		_displayXUnitBut.setSelected(_options.isProperty("Unit", "XUnitDisplay"));

		double beginX = ((Double)_options.getProperty("Limit", "BeginX")).doubleValue();
		_limitBeginX.setText(String.valueOf(beginX));
		// No end specified : use the last range of the first curve
		double endX = ((Double)_options.getProperty("Limit", "EndX")).doubleValue();
		// An end of zero or less counts as unset. For example a stored 0.0 with two curves shows
		// the first curve's last range in xUnit; with no curves 0.0 is shown.
		if (endX<=0.0 && datas.size()>0)
			endX = datas.get(0).getLastRange(xUnit);
		_limitEndX.setText(String.valueOf(endX));



		String scale =  (String)_options.getProperty("Background", "Scale");


		// Unknown scale strings fall back to index 0, the same as Auto.
		if (scale.equals("Auto"))
			_zonesCbx.setSelectedIndex(0);
		else
			if (scale.equals("None"))
				_zonesCbx.setSelectedIndex(1);
			else
				if (scale.equals("PFD"))
					_zonesCbx.setSelectedIndex(2);
				else
					if (scale.equals("PFH"))
						_zonesCbx.setSelectedIndex(3);
					else
						if (scale.startsWith("USER"))
							_zonesCbx.setSelectedIndex(4);
						else
							_zonesCbx.setSelectedIndex(0);



		// The property must hold a Boolean; the cast and booleanValue give no default.
		_confidence.setSelected(((Boolean)_options.getProperty("Confidence", "Show")).booleanValue());

		boolean displayConfidence = false;
		// check if there is data to display the confidence interval
		for (CourbeData data : datas) {
			if (data.isWithStdDev()) {
				displayConfidence = true;
				break;
			}
		}
		// The box is shown only when at least one curve has a standard deviation and the panel was
		// not told to hide it.
		_confidence.setVisible(displayConfidence && !_hideConfRangeButton);
	}

	protected void setAutoInterval(int mode) {
		super.setAutoInterval(mode);
		// mode 2 is the manual interval
		boolean manual = (mode==2);
		_limitBeginX.setVisible(manual);
		_limitEndX.setVisible(manual);
		// Outside manual mode the limit fields and the "to" label are hidden, and the first label
		// reads as the axis start instead.
		if (manual)
			_fromXLbl.setText(ResCvt.getString("DLG_COURBE_STYLE_INTERVAL_BEGINX"));
		else
			_fromXLbl.setText(ResCvt.getString("DLG_COURBE_STYLE_AXE_BEGINX"));
		_toXLbl.setVisible(manual);
	}

	protected void copyFromControl() throws DialogException {
		super.copyFromControl();
		// A Long mode code; 2 is the manual interval, as in setAutoInterval.
		Long autoInterval = (Long)_options.getProperty("Limit", "Auto");

		boolean logX = _LogarithmicX.isSelected();
		_options.setProperty("Logarithmic", "X", Boolean.valueOf(logX));
		_options.setProperty("Unit", "XUnitDisplay", Boolean.valueOf(_displayXUnitBut.isSelected()));

		// Only in manual mode are the limits parsed and stored; otherwise the saved BeginX and
		// EndX are kept. Begin is saved before end is parsed, so a bad end still leaves the new
		// begin stored, and each error is tied to its own field.
		if (autoInterval.intValue() == 2) {

			try {
				double beginX = Double.parseDouble(_limitBeginX.getText());
				_options.setProperty("Limit", "BeginX", new Double(beginX));
			} catch (NumberFormatException e) {
				throw new DialogException(ResCvt.getString("DLG_COURBE_OPTIONS_ERROR"), _limitBeginX);
			}

			try {
				double endX = Double.parseDouble(_limitEndX.getText());
				_options.setProperty("Limit", "EndX", new Double(endX));
			} catch (NumberFormatException e) {
				throw new DialogException(ResCvt.getString("DLG_COURBE_OPTIONS_ERROR"), _limitEndX);
			}
		}

		_options.setProperty("Confidence", "Show", new Boolean(_confidence.isSelected()));

		// The selected item must be a CvtUnit; its name is what copyToControl turns back into a
		// unit.
		_options.setProperty("Unit", "X", ((CvtUnit)_domainUnit.getSelectedItem()).name());

		String scale = "Auto";
		int idx = _zonesCbx.getSelectedIndex();

		// Reverse of the mapping in copyToControl; any other index saves Auto.
		switch(idx)
		{
			case 0:  scale = "Auto";
				break;

			case 1:  scale = "None";
				break;

			case 2: scale = "PFD";
				break;

			case 3: scale = "PFH";
				break;

			case 4: scale = "USER";
				break;

			default: scale = "Auto";
		}
		_options.setProperty("Background", "Scale", scale);
	}

	/**
	 * Call before init or copyToControl, since only they apply it.
	 */
	public void setHideConfRangeButton(boolean hide){
		_hideConfRangeButton = hide;
	}
}
