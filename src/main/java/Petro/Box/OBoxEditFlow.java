/*
 * Edits a flow's type, volume unit, time unit and display colour, on top of the name and
 * identifier handled by BoxEditLogNameID. The caller fills the public fields, and createPanel
 * builds the controls. copyToCtrl then loads the fields into those controls, with defaults for
 * nulls, and copyFromCtrl validates the entries and writes them back. Between the two copies the
 * colour lives in _selectedColor, which changes only through setSelectedColor, called on load and
 * by the colour button.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameID;
import Cvt.Res.ResCvt;

import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

import Util.Bean.CvtColor;
import Util.Exception.DialogException;
import Util.Math.TimeUnit;
import Util.Swing.CvtColorChooser;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogue de saisie d'un flux : type (liquide, gaz, autre), unités de volume et de temps, et
 * couleur d'affichage.
 */
@SuppressWarnings("serial")
public class OBoxEditFlow extends BoxEditLogNameID
{
	// Donnees
	public OLogFlow.FlowType type;
	public String volUnit;
	public TimeUnit timeUnit;
	public CvtColor color;

	// CTRL
	private JComboBoxForEnum _typeCtrl;
	private CvtJTextField _volUnitCtrl;
	private JComboBox _timeUnitCtrl;
	private JButton _colorCtrl;
	/**
	 * Colour currently shown on the button; set by copyToCtrl and by the chooser, read back by
	 * copyFromCtrl.
	 */
	private Color _selectedColor;

	public static OBoxEditFlow create(Window win)
	{
		if (win instanceof JFrame || win instanceof JDialog)
			return new OBoxEditFlow(win);
		return new OBoxEditFlow(Appl.getAppl().getFrame());
	}

	protected OBoxEditFlow(Window parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Flow";
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();

		_typeCtrl = new JComboBoxForEnum(OLogFlow.FlowType.values());
		_volUnitCtrl = new CvtJTextField(8);
		_volUnitCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_FLOW_VOL_UNIT_TOOLTIP"));
		_timeUnitCtrl = new JComboBox(TimeUnit.getUsualUnits());
		_colorCtrl = new JButton("    ");
		_colorCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_FLOW_COLOR_TOOLTIP"));
		// Opens the chooser on the current colour; a null result keeps the previous colour and
		// button background.
		_colorCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Color c = CvtColorChooser.showDialog(OBoxEditFlow.this, ResPetro.getString("DLG_EDIT_FLOW_COLOR"), _selectedColor);
				if (c != null)
					setSelectedColor(c);
			}
		});

		JPanel flowPanel = new CvtJPanel();
		flowPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_FLOW")));
		// y advances after each control, so each label/control pair lands on its own grid row,
		// with the label in column 0 and the control in column 1.
		int y = 0;
		flowPanel.add(new JLabel(ResPetro.getString("DLG_EDIT_FLOW_TYPE")), new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		flowPanel.add(_typeCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		flowPanel.add(new JLabel(ResPetro.getString("DLG_EDIT_FLOW_VOL_UNIT")), new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		flowPanel.add(_volUnitCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		flowPanel.add(new JLabel(ResPetro.getString("DLG_EDIT_FLOW_TIME_UNIT")), new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		flowPanel.add(_timeUnitCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		flowPanel.add(new JLabel(ResPetro.getString("DLG_EDIT_FLOW_COLOR")), new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		flowPanel.add(_colorCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(320, 260));
		int grdy = 0;
		// The header row keeps its height (vertical weight 0) while the flow panel below takes any
		// extra height (weight 100).
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(flowPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		return pane;
	}

	/**
	 * Keeps the stored colour and the button background in step, so the button shows what
	 * copyFromCtrl will save.
	 */
	private void setSelectedColor(Color c)
	{
		_selectedColor = c;
		_colorCtrl.setBackground(c);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		_typeCtrl.setSelectedItemCvt(type == null ? OLogFlow.FlowType.LIQUID : type);
		_volUnitCtrl.setText(volUnit);
		// A null time unit defaults to DAY. The combo model is rebuilt from the usual units, and
		// the stored unit is appended when absent, so a stored unit outside the usual list still
		// appears and stays selected.
		TimeUnit unit = timeUnit == null ? TimeUnit.DAY : timeUnit;
		DefaultComboBoxModel units = new DefaultComboBoxModel(TimeUnit.getUsualUnits());
		if (units.getIndexOf(unit) < 0)
			units.addElement(unit);
		_timeUnitCtrl.setModel(units);
		_timeUnitCtrl.setSelectedItem(unit);
		setSelectedColor(color == null ? Color.BLACK : color);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// The volume unit is trimmed, and blank or whitespace-only text is rejected with the error
		// attached to that field; for example "  m3 " is saved as "m3".
		String unit = _volUnitCtrl.getText() == null ? "" : _volUnitCtrl.getText().trim();
		if (unit.isEmpty())
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _volUnitCtrl);
		// Rejects a selection that is not a TimeUnit, such as no selection at all, before the cast
		// below.
		if (!(_timeUnitCtrl.getSelectedItem() instanceof TimeUnit))
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _timeUnitCtrl);
		// Fields are assigned only after every check has passed, so a DialogException leaves them
		// as they were, apart from what super.copyFromCtrl already stored.
		type = (OLogFlow.FlowType) _typeCtrl.getSelectedItem();
		volUnit = unit;
		timeUnit = (TimeUnit) _timeUnitCtrl.getSelectedItem();
		color = new CvtColor(_selectedColor);
	}
}
