/*
 * A dialog for editing a geographic zone. It stacks the inherited name/ID header, a description
 * area, a default checkbox, a display checkbox with a color button, and a panel choosing the
 * zone's logicals. Callers fill the public fields, including _displayLogPanels, before copyToCtrl;
 * copyFromCtrl writes them back along with the selected logicals. The display checkbox and the
 * color button are built but hidden, yet both copy methods still move their values. The color
 * lives in the button's RectangleIcon from copyToCtrl until copyFromCtrl, so copyToCtrl must run
 * before the button is clicked or copyFromCtrl is called.
 */
package Petro.Box;

import Cvt.ApplFrame;
import Cvt.Box.BoxEditLogNameID;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.PanelEditLogSet;

import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;

import Util.Bean.CvtColor;
import Util.CvtDesktop;
import Util.Exception.DialogException;
import Util.Swing.CvtColorChooser;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;
import Util.Swing.RectangleIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class OBoxEditZoneGeo extends BoxEditLogNameID {

	/*****************/
	/*  Output datas  */
	/******************/
	// Zone content
	public String _desc;
	private JTextArea _ctrlDesc;
	// properties
	public boolean _default;
	private JCheckBox _defaultCtrl;
	public boolean _display;
	private JCheckBox _displayCtrl;
	/**
	 * Between the two copy methods, the edited color is held only by the color button's icon, not
	 * by this field.
	 */
	public CvtColor color;
	private JButton _colorBut;

	// _panelLogSet
	public List<Logical> _logicals;
	private PanelEditLogSet _panelLogSet;

	/******************/
	/* Local datas  */
	/******************/
	public boolean _displayLogPanels;

	/*****************/
	/*  Constructor  */
	/*****************/
	public OBoxEditZoneGeo(Window win) {
		super(win);
	}

	public static OBoxEditZoneGeo create(Window win) {
		return new OBoxEditZoneGeo(win);
	}

	@Override
	public String getJavaHelpID() {
		return "Diagramme.Saisie.ZoneGeo";
	}

	/**************/
	/*  Creation  */
	/**************/
	@Override
	protected JComponent createPanel() {
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = new CvtJPanel();

		final int none = GBC.NONE;
		final int both = GBC.BOTH;
		final int horizontal = GBC.HORIZONTAL;
		final int northWest = GBC.NORTHWEST;

		panelDesc.add(new JLabel(ResCvt.getString("GLOBAL_DESCRIPTION")),
				new GBC(0, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		// The description area is created inline inside its scroll pane, 3 rows by 10 columns.
		panelDesc.add(new JScrollPane(_ctrlDesc = new CvtJTextArea(3, 10)),
				new GBC(0, 1).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));

		final JColorChooser _colorChooser = new JColorChooser();
		// One chooser and one modal dialog are built per panel and reused on every click of the
		// color button.
		final JDialog _dialog = CvtColorChooser.createDialog(this, ResCvt.getString("DLG_COLOR_CHOOSER_TITLE"), true, _colorChooser, null, null);
		_colorBut = new JButton();
		_colorBut.setToolTipText(ResPetro.getString("DLG_EDIT_ZONEGEO_COLOR_TOOLTIP"));
		_colorBut.setActionCommand("editColor");
		_colorBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ("editColor".equals(e.getActionCommand())) {
					// The cast relies on copyToCtrl having installed a RectangleIcon; the modal
					// dialog blocks at setVisible until it is closed, and only then is the chooser
					// color copied into the icon.
					RectangleIcon icon = (RectangleIcon) _colorBut.getIcon();
					_colorChooser.setColor(icon.getColor());
					CvtDesktop.setLocationRelativeTo(_dialog, _colorBut);
					_dialog.setVisible(true);
					icon.setColor(_colorChooser.getColor());
				}
			}
		});
		_colorBut.setBorderPainted(false);
		_colorBut.setPreferredSize(new Dimension(30, 20));
		// When the button is disabled it shows a light gray rectangle instead of the zone color.
		_colorBut.setDisabledIcon(new RectangleIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), Color.LIGHT_GRAY));
		_displayCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_ZONEGEO_DISPLAY"));
		_displayCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_ZONEGEO_DISPLAY_TOOLTIP"));
		_displayCtrl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnableState();
			}
		});

		_defaultCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_ZONEGEO_DEFAULT"));
		_defaultCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_ZONEGEO_DEFAULT_TOOLTIP"));

		_panelLogSet = new PanelEditLogSet();
		_panelLogSet.doCreate();

		JPanel pane = new CvtJPanel();
		// Rows: 0 header, 1 description (grows), 2 default, 3 display checkbox with the color
		// button beside it, 4 logical set (grows).
		int y = 0;
		pane.add(headerPanel, new GBC(0, y++, 2, 1).setFill(horizontal).setWeight(100, 0).setAnchor(northWest).setInsets(5));
		pane.add(panelDesc, new GBC(0, y++, 2, 1).setFill(both).setWeight(100, 100).setAnchor(northWest).setInsets(5));
		pane.add(_defaultCtrl, new GBC(0, y++, 2, 1).setFill(horizontal).setWeight(100, 0).setAnchor(northWest).setInsets(5, 2, 2, 2));
		pane.add(_displayCtrl, new GBC(0, y, 1, 1).setFill(horizontal).setWeight(100, 0).setAnchor(northWest).setInsets(2));
		pane.add(_colorBut, new GBC(1, y++, 1, 1).setFill(none).setWeight(100, 0).setAnchor(northWest).setInsets(2));

		pane.add(_panelLogSet, new GBC(0, y++, 2, 1).setAnchor(northWest).setFill(both).setWeight(100, 100));

		// Hidden here but still filled by copyToCtrl and read by copyFromCtrl, so the stored
		// display flag and color pass through unchanged.
		_displayCtrl.setVisible(false);
		_colorBut.setVisible(false);
		return pane;
	}

	/**
	 * The color button is enabled only while display is checked; its border is painted only while
	 * display is unchecked.
	 */
	private void updateEnableState() {
		_colorBut.setBorderPainted(!_displayCtrl.isSelected());
		_colorBut.setEnabled(_displayCtrl.isSelected());
	}

	/*****************************/
	/* Method for data transfert */
	/*****************************/

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();

		_ctrlDesc.setText(_desc);
		PetroManager mng = (PetroManager) _mng;
		// The manager must be a PetroManager, or the cast throws. The set panel is seeded from the
		// zone's "Logicals" property and the manager's component types, then limited to the types
		// LogZoneGeo allows.
		_panelLogSet.init(mng, _log.getFLProperty("Logicals"), mng.getComponentTypes());
		_panelLogSet.setAllowedFilter(LogZoneGeo.ALLOWED_FILTER);
		_panelLogSet.setVisible(_displayLogPanels);
		_defaultCtrl.setSelected(_default);
		_displayCtrl.setSelected(_display);
		// A new icon is built on each call, so earlier chooser edits are replaced by the current
		// color field.
		_colorBut.setIcon(new RectangleIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), color));
		updateEnableState();
		revalidate();
		// Packing only when the logical set is hidden shrinks the dialog to its smaller content;
		// with the set shown, the current size is kept.
		if (!_displayLogPanels) {
			pack();
		}
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		_desc = _ctrlDesc.getText();
		_default = _defaultCtrl.isSelected();
		_display = _displayCtrl.isSelected();
		// The color is rebuilt from the icon, so it reflects the last chooser result rather than
		// the field's previous value.
		color = new CvtColor(((RectangleIcon) _colorBut.getIcon()).getColor());
		// The logicals are read from the set panel even when it is hidden, so they come back as
		// copyToCtrl loaded them.
		_logicals = _panelLogSet.getLogicals();
	}
}
