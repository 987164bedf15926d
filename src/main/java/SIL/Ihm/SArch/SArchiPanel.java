/*
 * Builds a configuration page that stacks two SPartPanel instances, one for the sensors part and
 * one for the actuators part, each in its own scroll pane inside a vertical split. Both child
 * panels are kept in fields so that UI refresh and the three SIF listener registrations can be
 * forwarded to each of them.
 */
package SIL.Ihm.SArch;

import Cvt.Appl;
import Cvt.Res.ResIcon;

import SIL.Doc.SPart;
import SIL.Ihm.SEventListener;
import SIL.Res.ResSIL;

import Util.Swing.CvtJPanel;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

public class SArchiPanel extends CvtJPanelWithTitleAndIcon implements
		SEventListener {

	/**
	 * Sensors configuration panel
	 */
	private SPartPanel _sensors;
	
	/**
	 * Actuators configuration panel
	 */
	private SPartPanel _actus;
	
	/**
	 * Split between sensors and actuators panels
	 */
	private CvtSplitPane _split;

	/**
	 * Constructor
	 */
	public SArchiPanel(Appl appl) {
		setKeyTitle("DLG_ARCH_CFG_TITLE");
		setIcon(ResIcon.getIcon("ARCHITECTURE"));
		// Panel
		CvtJPanel sensorsPanel = new CvtJPanel();
		_sensors = createSensorPanel(appl);
		// North anchor, horizontal fill and zero vertical weight keep the part panel at its
		// preferred height at the top of its column.
		sensorsPanel.add(_sensors, 
						new GBC(0, 0).setAnchor(GridBagConstraints.NORTH).setFill(GridBagConstraints.HORIZONTAL).setInsets(2).setWeight(100, 0));
		// This empty filler in row 1 takes all the vertical weight, so extra height goes below the
		// part panel instead of stretching it.
		sensorsPanel.add(new JPanel(), 
					new GBC(0, 1).setAnchor(GridBagConstraints.NORTH).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
		CvtJPanel actusPanel = new CvtJPanel();
		_actus = createActuPanel(appl);
		actusPanel.add(_actus, 
					new GBC(0, 0).setAnchor(GridBagConstraints.NORTH).setFill(GridBagConstraints.HORIZONTAL).setInsets(2).setWeight(100, 0));

		actusPanel.add(new JPanel(), 
				new GBC(0, 1).setAnchor(GridBagConstraints.NORTH).setFill(GridBagConstraints.BOTH).setWeight(100, 100));		
		_split = new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(sensorsPanel), new JScrollPane(actusPanel));
		// The divider starts at 40% of the height, and a resize weight of 0.5 splits any later
		// extra space equally between the sensors and actuators halves.
		_split.setDividerLocation(0.4);
		_split.setResizeWeight(0.5);

			
		add(_split, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setInsets(5).setWeight(100, 100));
	}

	@Override
	public boolean isRightAlignTabbedPanel() {
		return true;
	}

	private SPartPanel createSensorPanel(Appl appl) {
		SPartPanel sensors = new SPartPanel(appl,
				SPart.PartID.SENSORS,
				"DLG_ARCH_CFG_NUMBER_OF_CHANELS",
				"DLG_ARCH_CFG_CONFIG_OF_CHANELS");
		// The title is read from ResSIL with the same key that refreshUI uses, so the two places
		// must keep the same key.
		sensors.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), ResSIL
				.getString("DLG_SENSORS_ARCH_CFG_TITLE"),
				TitledBorder.CENTER, TitledBorder.TOP));
		
		return sensors;
	}

	private SPartPanel createActuPanel(Appl appl) {
		SPartPanel actus = new SPartPanel(appl,
				SPart.PartID.ACTUATORS,
				"DLG_ARCH_CFG_NUMBER_OF_CHANELS",
				"DLG_ARCH_CFG_CONFIG_OF_CHANELS");
		actus.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), ResSIL
				.getString("DLG_ACTUS_ARCH_CFG_TITLE"),
				TitledBorder.CENTER, TitledBorder.TOP));
		return actus;
	}




	@Override
	public void refreshUI() {
		// Both borders are rebuilt from the resource keys so the titles are read again, then each
		// child panel refreshes its own labels.
		_sensors.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), ResSIL
				.getString("DLG_SENSORS_ARCH_CFG_TITLE"),
				TitledBorder.CENTER, TitledBorder.TOP));
		_actus.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), ResSIL
				.getString("DLG_ACTUS_ARCH_CFG_TITLE"),
				TitledBorder.CENTER, TitledBorder.TOP));
		_sensors.refreshUI();
		_actus.refreshUI();
	}

	@Override
	public void registerSIFChangeDocListener() {
		// Each registration is passed to both child panels, actuators first and then sensors; this
		// panel adds no listener of its own.
		_actus.registerSIFChangeDocListener();
		_sensors.registerSIFChangeDocListener();
	}

	@Override
	public void registerSIFChangePageListener() {
		_actus.registerSIFChangePageListener();
		_sensors.registerSIFChangePageListener();
	}

	@Override
	public void registerSIFChangeSelectionListener() {
		_actus.registerSIFChangeSelectionListener();
		_sensors.registerSIFChangeSelectionListener();
	}

}
