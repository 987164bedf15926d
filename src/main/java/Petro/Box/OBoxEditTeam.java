/*
 * Edits a repair team: headcount and hourly costs on a General tab, plus three tab panels for
 * mobilisation, working hours and availability. The panels are non-static inner classes created in
 * the constructor, so callers can fill their public fields before the dialog is built. createPanel
 * then calls each panel's doCreate. The outer copyToCtrl and copyFromCtrl handle the general
 * fields, then forward to the panels in the order mobilisation, hours, availability. The panels
 * share the dialog's _mng, _log and _otherCmds, and the availability panel's planning tab relies
 * on the private period classes at the end of the file.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.BoxEditLogNameID;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.AssocValues;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Box.PM.OPanelEditPeriodsDetailedAbstract;
import Petro.Box.Team.OPanelEditTeamZones;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Planning.Box.CvtBoxNewPeriods;
import Petro.Planning.Box.CvtModelTablePeriods;
import Petro.Planning.Box.CvtPanelEditPeriod;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;
import Petro.Util.OComponentUtils;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialogue de saisie d'une équipe de réparation : effectif et coûts, mobilisation (délai, coûts,
 * nombre de défaillances déclenchant la mobilisation, délais entre zones géographiques), horaires
 * de travail (tous les jours ou par jour de la semaine) et disponibilité (toujours, sous
 * condition ou hors des périodes d'un planning).
 */
@SuppressWarnings("serial")
public class OBoxEditTeam extends BoxEditLogNameID
{
	/**
	 * Null until setOtherCommands is called; handed to every checkVariable call and to the zone,
	 * condition and period panels.
	 */
	private CmdArray _otherCmds;
	/**
	 * Resource keys of the main tab and of the availability sub-tab that copyToCtrl tries to
	 * select.
	 */
	private String _initialPanel;
	private String _initialSubPanel;

	// Donnees
	public String teamcount;
	public String costHour;
	public String costHourAvailable;

	// Panneaux
	public PanelMob _panelMob;
	public PanelHours _panelHours;
	public PanelAvailable _panelAvailable;

	// CTRL
	private CvtJTextField _teamcountCtrl;
	private CvtJTextField _costHourCtrl;
	private CvtJTextField _costHourAvailableCtrl;
	private JTabbedPane _tabs;

	public OBoxEditTeam(Window parent)
	{
		super(parent);
		// Les panneaux portent les données : ils existent avant la construction de la boîte.
		_panelMob = new PanelMob();
		_panelHours = new PanelHours();
		_panelAvailable = new PanelAvailable();
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Resources.Team";
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	/** Onglet affiché à l'ouverture (clé de ressource de son titre), null : le premier. */
	public void setInitialPanel(String panelTitleKey)
	{
		_initialPanel = panelTitleKey;
	}

	/** Sous-onglet affiché à l'ouverture (clé de ressource de son titre), null : aucun. */
	public void setInitialsubPanel(String panelTitleKey)
	{
		_initialSubPanel = panelTitleKey;
	}

	/**
	 * The tooltip comes from the key + "_TOOLTIP" resource for both label and control; the label
	 * sits in column 0 at its natural width and the control fills column 1.
	 */
	private static void addLine(JPanel pane, int y, JLabel lbl, JComponent ctrl, String key)
	{
		lbl.setToolTipText(ResPetro.getString(key + "_TOOLTIP"));
		ctrl.setToolTipText(ResPetro.getString(key + "_TOOLTIP"));
		pane.add(lbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pane.add(ctrl, new GBC(1, y).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
	}

	/**
	 * Shorter form that builds the label text from the key itself.
	 */
	private static void addLine(JPanel pane, int y, String key, JComponent ctrl)
	{
		addLine(pane, y, new JLabel(ResPetro.getString(key)), ctrl, key);
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();

		_teamcountCtrl = new CvtJTextField(8);
		_costHourCtrl = new CvtJTextField(8);
		_costHourAvailableCtrl = new CvtJTextField(8);
		JPanel generalPanel = new CvtJPanel();
		int y = 0;
		addLine(generalPanel, y++, "DLG_BLOC_TEAM_COUNT", _teamcountCtrl);
		addLine(generalPanel, y++, "DLG_BLOC_TEAM_COST_HOUR", _costHourCtrl);
		addLine(generalPanel, y++, "DLG_BLOC_TEAM_COST_HOUR_AVAILABLE", _costHourAvailableCtrl);
		// Filler spanning both columns with all the weight, keeping the three fields at the top of
		// the tab.
		generalPanel.add(new CvtJPanel(), new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));

		// The panels' controls are created here by doCreate; the constructor only created the
		// panels holding the data.
		_panelMob.doCreate();
		_panelHours.doCreate();
		_panelAvailable.doCreate();

		_tabs = new JTabbedPane();
		_tabs.addTab(ResPetro.getString("DLG_BLOC_TEAM_GENERAL"), generalPanel);
		_tabs.addTab(ResPetro.getString("DLG_BLOC_TEAM_MOBILISATION"), _panelMob);
		_tabs.addTab(ResPetro.getString("DLG_BLOC_TEAM_HOURS"), _panelHours);
		_tabs.addTab(ResPetro.getString("DLG_BLOC_TEAM_AVAILABLE"), _panelAvailable);

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(600, 520));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(_tabs, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		return pane;
	}

	/** Sélectionne l'onglet dont le titre est celui de la clé, s'il existe. */
	private static boolean selectTab(JTabbedPane tabs, String titleKey)
	{
		// Matching uses the translated title text, so the key must give exactly the title used in
		// addTab. The method returns false for a null pane or key, or when no title matches, and
		// then leaves the selection unchanged.
		if (tabs == null || titleKey == null)
			return false;
		String title = ResPetro.getString(titleKey);
		for (int i = 0; i < tabs.getTabCount(); i++)
		{
			if (title.equals(tabs.getTitleAt(i)))
			{
				tabs.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		CvtTextComponentFactory.init(_teamcountCtrl, _mng);
		CvtTextComponentFactory.init(_costHourCtrl, _mng);
		CvtTextComponentFactory.init(_costHourAvailableCtrl, _mng);
		_teamcountCtrl.setText(teamcount);
		_costHourCtrl.setText(costHour);
		_costHourAvailableCtrl.setText(costHourAvailable);

		_panelMob.copyToCtrl();
		_panelHours.copyToCtrl();
		_panelAvailable.copyToCtrl();

		// An unknown or null main-tab key falls back to the first tab. The availability sub-tab
		// has no fallback and keeps whatever updateMode selected during
		// _panelAvailable.copyToCtrl.
		if (!selectTab(_tabs, _initialPanel))
			_tabs.setSelectedIndex(0);
		selectTab(_panelAvailable._tabs, _initialSubPanel);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// General fields are checked first, then each panel validates and stores its own fields in
		// turn. So if a later panel throws, the earlier panels have already stored their values
		// while the general fields are still unchanged.
		ComponentCheck.checkVariable(_mng, _otherCmds, _teamcountCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _costHourCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _costHourAvailableCtrl);
		_panelMob.copyFromCtrl();
		_panelHours.copyFromCtrl();
		_panelAvailable.copyFromCtrl();
		teamcount = _teamcountCtrl.getText();
		costHour = _costHourCtrl.getText();
		costHourAvailable = _costHourAvailableCtrl.getText();
	}

	// ====================================================================================
	// Mobilisation

	/**
	 * Mobilisation de l'équipe : délai, nombre de défaillances qui la déclenchent, coûts fixe et
	 * horaire, délais de déplacement entre zones géographiques.
	 */
	public class PanelMob extends BoxDialogEXPanel
	{
		public boolean withMob;
		public String mobtime;
		public String nbfail;
		public String costMob;
		public String costMobHour;
		public boolean withZone;
		/**
		 * Created in the constructor so callers can set its values before the dialog is built;
		 * copyToCtrl replaces null values with an empty AssocValues.
		 */
		public OPanelEditTeamZones _zonesCtrl;

		private JCheckBox _withMobCtrl;
		private CvtJTextField _mobtimeCtrl;
		private CvtJTextField _nbfailCtrl;
		private CvtJTextField _costMobCtrl;
		private CvtJTextField _costMobHourCtrl;
		private JCheckBox _withZoneCtrl;
		private JPanel _mobPanel;

		PanelMob()
		{
			_zonesCtrl = new OPanelEditTeamZones();
		}

		@Override
		public void doCreate()
		{
			// One listener, attached to both check boxes, re-evaluates which controls are enabled.
			ActionListener update = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateCtrls();
				}
			};
			_withMobCtrl = new JCheckBox(ResPetro.getString("DLG_BLOC_TEAM_WITH_MOB"));
			_withMobCtrl.setToolTipText(ResPetro.getString("DLG_BLOC_TEAM_WITH_MOB_TOOLTIP"));
			_withMobCtrl.addActionListener(update);
			_mobtimeCtrl = new CvtJTextField(8);
			_nbfailCtrl = new CvtJTextField(8);
			_costMobCtrl = new CvtJTextField(8);
			_costMobHourCtrl = new CvtJTextField(8);
			_withZoneCtrl = new JCheckBox(ResPetro.getString("DLG_BLOC_TEAM_WITH_ZONES"));
			_withZoneCtrl.setToolTipText(ResPetro.getString("DLG_BLOC_TEAM_WITH_ZONES_TOOLTIP"));
			_withZoneCtrl.addActionListener(update);
			_zonesCtrl.doCreate();

			_mobPanel = new CvtJPanel();
			int y = 0;
			addLine(_mobPanel, y++, "DLG_BLOC_TEAM_MOB_TIME", _mobtimeCtrl);
			addLine(_mobPanel, y++, "DLG_BLOC_TEAM_NB_FAIL_TO_START", _nbfailCtrl);
			addLine(_mobPanel, y++, "DLG_BLOC_TEAM_COST_MOB", _costMobCtrl);
			addLine(_mobPanel, y++, "DLG_BLOC_TEAM_COST_HOUR_MOB", _costMobHourCtrl);

			int gy = 0;
			add(_withMobCtrl, new GBC(0, gy++).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
			// A left inset of 20 indents the mobilisation fields under their check box; the zones
			// panel is indented the same way and takes the spare height.
			add(_mobPanel, new GBC(0, gy++).setInsets(0, 20, 0, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
			add(_withZoneCtrl, new GBC(0, gy++).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
			add(_zonesCtrl, new GBC(0, gy++).setInsets(0, 20, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		}

		/**
		 * Enables or disables every child of _mobPanel, labels included, from the mobilisation
		 * box. The zones panel follows only the zones box, so zones can stay enabled while
		 * mobilisation is off.
		 */
		private void updateCtrls()
		{
			boolean mob = _withMobCtrl.isSelected();
			for (Component c : _mobPanel.getComponents())
				c.setEnabled(mob);
			_zonesCtrl.setEnabled(_withZoneCtrl.isSelected());
		}

		@Override
		public void copyToCtrl()
		{
			CvtJTextField[] ctrls = { _mobtimeCtrl, _nbfailCtrl, _costMobCtrl, _costMobHourCtrl };
			for (CvtJTextField ctrl : ctrls)
				CvtTextComponentFactory.init(ctrl, _mng);
			_withMobCtrl.setSelected(withMob);
			_mobtimeCtrl.setText(mobtime);
			_nbfailCtrl.setText(nbfail);
			_costMobCtrl.setText(costMob);
			_costMobHourCtrl.setText(costMobHour);
			_withZoneCtrl.setSelected(withZone);
			// The zone panel is initialised with the manager and side commands, given an empty
			// AssocValues when it has none, and only then loaded.
			_zonesCtrl.init(_mng, _otherCmds);
			if (_zonesCtrl.values == null)
				_zonesCtrl.values = new AssocValues();
			_zonesCtrl.copyToCtrl();
			// Called last, so the enabled states reflect the check boxes just loaded.
			updateCtrls();
		}

		@Override
		public void copyFromCtrl() throws DialogException
		{
			// Mobilisation fields are checked only when the box is ticked, and zones are read back
			// only when zones are on. The four texts are stored in either case, unchecked when
			// mobilisation is off.
			boolean mob = _withMobCtrl.isSelected();
			if (mob)
			{
				ComponentCheck.checkVariable(_mng, _otherCmds, _mobtimeCtrl);
				ComponentCheck.checkVariable(_mng, _otherCmds, _nbfailCtrl);
				ComponentCheck.checkVariable(_mng, _otherCmds, _costMobCtrl);
				ComponentCheck.checkVariable(_mng, _otherCmds, _costMobHourCtrl);
			}
			boolean zone = _withZoneCtrl.isSelected();
			if (zone)
				_zonesCtrl.copyFromCtrl();
			withMob = mob;
			mobtime = _mobtimeCtrl.getText();
			nbfail = _nbfailCtrl.getText();
			costMob = _costMobCtrl.getText();
			costMobHour = _costMobHourCtrl.getText();
			withZone = zone;
		}
	}

	// ====================================================================================
	// Horaires

	/** Horaires de travail d'un jour de la semaine. */
	public static class DayHours
	{
		public boolean withhoursD;
		public String starthourD;
		public String stophourD;

		/**
		 * Created by PanelHours.doCreate; until then they are null, and the data fields alone hold
		 * the day.
		 */
		private JCheckBox _withCtrl;
		private CvtJTextField _startCtrl;
		private CvtJTextField _stopCtrl;
	}

	/**
	 * Horaires de travail : l'équipe ne répare qu'entre l'heure de début et l'heure de fin (les
	 * mêmes chaque jour, ou par jour de la semaine) ; une réparation commencée peut être menée à
	 * son terme.
	 */
	public class PanelHours extends BoxDialogEXPanel
	{
		public boolean neverStop;
		public boolean withhours;
		public String starthour;
		public String stophour;
		public boolean withhoursWeek;
		/**
		 * Seven entries created in the constructor, with index 0 for Monday through 6 for Sunday,
		 * matching the order used in doCreate.
		 */
		public DayHours[] _days = new DayHours[7];

		private JCheckBox _neverStopCtrl;
		private JCheckBox _withhoursCtrl;
		private CvtJTextField _starthourCtrl;
		private CvtJTextField _stophourCtrl;
		private JCheckBox _withhoursWeekCtrl;
		private JPanel _dailyPanel;
		private JPanel _weekPanel;

		PanelHours()
		{
			for (int i = 0; i < 7; i++)
				_days[i] = new DayHours();
		}

		@Override
		public void doCreate()
		{
			ActionListener update = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateCtrls();
				}
			};
			_neverStopCtrl = new JCheckBox(ResPetro.getString("DLG_BLOC_TEAM_NEVER_STOP"));
			_neverStopCtrl.setToolTipText(ResPetro.getString("DLG_BLOC_TEAM_NEVER_STOP_TOOLTIP"));
			_withhoursCtrl = new JCheckBox(ResPetro.getString("DLG_BLOC_TEAM_WITH_HOURS"));
			_withhoursCtrl.setToolTipText(ResPetro.getString("DLG_BLOC_TEAM_WITH_HOURS_TOOLTIP"));
			_withhoursCtrl.addActionListener(update);
			_starthourCtrl = new CvtJTextField(6);
			_stophourCtrl = new CvtJTextField(6);
			_withhoursWeekCtrl = new JCheckBox(ResPetro.getString("DLG_BLOC_TEAM_WITH_HOURS_WEEK"));
			_withhoursWeekCtrl.setToolTipText(ResPetro.getString("DLG_BLOC_TEAM_WITH_HOURS_WEEK_TOOLTIP"));
			_withhoursWeekCtrl.addActionListener(update);

			_dailyPanel = new CvtJPanel();
			addLine(_dailyPanel, 0, "DLG_BLOC_TEAM_START_HOUR", _starthourCtrl);
			addLine(_dailyPanel, 1, "DLG_BLOC_TEAM_STOP_HOUR", _stophourCtrl);

			// jours de la semaine, du lundi au dimanche
			_weekPanel = new CvtJPanel();
			_weekPanel.add(new JLabel(ResPetro.getString("DLG_BLOC_TEAM_START_HOUR")), new GBC(1, 0).setInsets(2).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
			_weekPanel.add(new JLabel(ResPetro.getString("DLG_BLOC_TEAM_STOP_HOUR")), new GBC(2, 0).setInsets(2).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
			// getWeekdays is indexed by the Calendar day constants, so the order array maps
			// _days[i] to a name: i = 0 reads dayNames[Calendar.MONDAY] and i = 6 reads
			// dayNames[Calendar.SUNDAY]. The names follow the default locale.
			String[] dayNames = new DateFormatSymbols().getWeekdays();
			int[] order = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
			for (int i = 0; i < 7; i++)
			{
				final DayHours day = _days[i];
				day._withCtrl = new JCheckBox(dayNames[order[i]]);
				day._withCtrl.addActionListener(update);
				day._startCtrl = new CvtJTextField(6);
				day._stopCtrl = new CvtJTextField(6);
				// Row 0 holds the column headers, so day i goes on row i + 1; the start and stop
				// fields share the width equally, with weight 50 each.
				_weekPanel.add(day._withCtrl, new GBC(0, i + 1).setInsets(2).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
				_weekPanel.add(day._startCtrl, new GBC(1, i + 1).setInsets(2).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(50, 0));
				_weekPanel.add(day._stopCtrl, new GBC(2, i + 1).setInsets(2).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(50, 0));
			}

			int gy = 0;
			add(_neverStopCtrl, new GBC(0, gy++).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
			add(_withhoursCtrl, new GBC(0, gy++).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
			// Insets of 20 and 40 nest the common time fields and the per-day option under the
			// hours box, and the per-day grid under that option.
			add(_dailyPanel, new GBC(0, gy++).setInsets(0, 20, 0, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
			add(_withhoursWeekCtrl, new GBC(0, gy++).setInsets(5, 20, 5, 5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
			add(_weekPanel, new GBC(0, gy++).setInsets(0, 40, 0, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
			add(new CvtJPanel(), new GBC(0, gy++).setFill(GBC.BOTH).setWeight(100, 100));
		}

		/**
		 * Without hours, only the hours box itself stays enabled. With hours but without per-day
		 * mode, the common start and stop fields are enabled. In per-day mode each day box is
		 * enabled, and a day's times only when that day is ticked. For example, with hours on,
		 * per-day on, Monday ticked and Tuesday not, Monday's times are enabled, Tuesday's are
		 * not, and the common fields are disabled.
		 */
		private void updateCtrls()
		{
			boolean hours = _withhoursCtrl.isSelected();
			boolean week = hours && _withhoursWeekCtrl.isSelected();
			_neverStopCtrl.setEnabled(hours);
			_withhoursWeekCtrl.setEnabled(hours);
			for (Component c : _dailyPanel.getComponents())
				c.setEnabled(hours && !week);
			for (DayHours day : _days)
			{
				day._withCtrl.setEnabled(week);
				day._startCtrl.setEnabled(week && day._withCtrl.isSelected());
				day._stopCtrl.setEnabled(week && day._withCtrl.isSelected());
			}
		}

		@Override
		public void copyToCtrl()
		{
			CvtTextComponentFactory.init(_starthourCtrl, _mng);
			CvtTextComponentFactory.init(_stophourCtrl, _mng);
			_neverStopCtrl.setSelected(neverStop);
			_withhoursCtrl.setSelected(withhours);
			_starthourCtrl.setText(starthour);
			_stophourCtrl.setText(stophour);
			_withhoursWeekCtrl.setSelected(withhoursWeek);
			for (DayHours day : _days)
			{
				CvtTextComponentFactory.init(day._startCtrl, _mng);
				CvtTextComponentFactory.init(day._stopCtrl, _mng);
				day._withCtrl.setSelected(day.withhoursD);
				day._startCtrl.setText(day.starthourD);
				day._stopCtrl.setText(day.stophourD);
			}
			updateCtrls();
		}

		@Override
		public void copyFromCtrl() throws DialogException
		{
			// week counts only when hours are on, as in updateCtrls. The common times are checked
			// outside per-day mode, and in per-day mode only ticked days are checked.
			boolean hours = _withhoursCtrl.isSelected();
			boolean week = hours && _withhoursWeekCtrl.isSelected();
			if (hours && !week)
			{
				ComponentCheck.checkVariable(_mng, _otherCmds, _starthourCtrl);
				ComponentCheck.checkVariable(_mng, _otherCmds, _stophourCtrl);
			}
			if (week)
			{
				for (DayHours day : _days)
				{
					if (!day._withCtrl.isSelected())
						continue;
					ComponentCheck.checkVariable(_mng, _otherCmds, day._startCtrl);
					ComponentCheck.checkVariable(_mng, _otherCmds, day._stopCtrl);
				}
			}
			neverStop = _neverStopCtrl.isSelected();
			withhours = hours;
			starthour = _starthourCtrl.getText();
			stophour = _stophourCtrl.getText();
			// Stores the raw per-day box rather than the week flag, so withhoursWeek can be true
			// while withhours is false; all day texts are stored, checked or not.
			withhoursWeek = _withhoursWeekCtrl.isSelected();
			for (DayHours day : _days)
			{
				day.withhoursD = day._withCtrl.isSelected();
				day.starthourD = day._startCtrl.getText();
				day.stophourD = day._stopCtrl.getText();
			}
		}
	}

	// ====================================================================================
	// Disponibilite

	/**
	 * Disponibilité de l'équipe : toujours, lorsque la condition est vraie, ou hors des périodes
	 * d'indisponibilité du planning.
	 */
	public class PanelAvailable extends BoxDialogEXPanel
	{
		/**
		 * The caller fills _mode, _condSet and _periodsDetailed. copyFromCtrl always replaces
		 * _condSet but replaces _periodsDetailed only in PLANNING mode, and _periodsPeriodic is
		 * only read, to count its periods.
		 */
		public OLogBlocRessourceTeam.AvailableMode _mode;
		public OConditionSet _condSet;
		public CvtPeriodSet _periodsDetailed;
		public List<CvtPeriodSet> _periodsPeriodic = new ArrayList<CvtPeriodSet>();

		private JComboBoxForEnum _modeCtrl;
		private JTabbedPane _tabs;
		private OPanelEditConditions _condPanel;
		private TeamPeriodsPanel _periodsPanel;
		private JLabel _periodicLbl;

		@Override
		public void doCreate()
		{
			_modeCtrl = new JComboBoxForEnum(OLogBlocRessourceTeam.AvailableMode.values());
			_modeCtrl.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateMode();
				}
			});
			_condPanel = new OPanelEditConditions();
			_periodsPanel = new TeamPeriodsPanel();
			_periodsPanel.doCreate();
			// Shows how many periodic periods exist; copyToCtrl counts them, and they are not
			// edited in this panel.
			_periodicLbl = new JLabel();
			JPanel planningPanel = new CvtJPanel();
			planningPanel.add(_periodsPanel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
			planningPanel.add(_periodicLbl, new GBC(0, 1).setInsets(2, 5, 2, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

			_tabs = new JTabbedPane();
			_tabs.addTab(ResPetro.getString("DLG_BLOC_TEAM_AVAILABLE_CONDITION"), _condPanel);
			_tabs.addTab(ResPetro.getString("DLG_BLOC_TEAM_AVAILABLE_PLANNING"), planningPanel);

			JPanel modePanel = new CvtJPanel();
			addLine(modePanel, 0, "DLG_BLOC_TEAM_AVAILABLE_MODE", _modeCtrl);
			add(modePanel, new GBC(0, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
			add(_tabs, new GBC(0, 1).setInsets(5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		}

		/**
		 * Falls back to ALWAYS when the selection is not an AvailableMode, such as when nothing is
		 * selected.
		 */
		private OLogBlocRessourceTeam.AvailableMode getMode()
		{
			Object o = _modeCtrl.getSelectedItem();
			return o instanceof OLogBlocRessourceTeam.AvailableMode ? (OLogBlocRessourceTeam.AvailableMode) o : OLogBlocRessourceTeam.AvailableMode.ALWAYS;
		}

		/** Seul l'onglet du mode choisi est actif. */
		private void updateMode()
		{
			OLogBlocRessourceTeam.AvailableMode mode = getMode();
			_tabs.setEnabledAt(0, mode == OLogBlocRessourceTeam.AvailableMode.CONDITION);
			_tabs.setEnabledAt(1, mode == OLogBlocRessourceTeam.AvailableMode.PLANNING);
			// In ALWAYS mode the whole tab pane is hidden. Otherwise only the tab of the mode is
			// enabled and selected: tab 0 for CONDITION, tab 1 for PLANNING.
			_tabs.setVisible(mode != OLogBlocRessourceTeam.AvailableMode.ALWAYS);
			if (mode == OLogBlocRessourceTeam.AvailableMode.CONDITION)
				_tabs.setSelectedIndex(0);
			else if (mode == OLogBlocRessourceTeam.AvailableMode.PLANNING)
				_tabs.setSelectedIndex(1);
		}

		@Override
		public void copyToCtrl()
		{
			// A null _mode shows ALWAYS.
			_modeCtrl.setSelectedItemCvt(_mode == null ? OLogBlocRessourceTeam.AvailableMode.ALWAYS : _mode);
			_condPanel.init(_mng, _log, _condSet, _otherCmds);
			_periodsPanel.init(_mng, _log, _otherCmds);
			_periodsPanel.setPeriodSet(_periodsDetailed);
			_periodsPanel.copyToCtrl();
			// Sums the periods of every periodic set; two sets holding 3 and 2 periods give 5, and
			// the label is hidden when the sum is 0.
			int nb = 0;
			for (CvtPeriodSet set : _periodsPeriodic)
				nb += set.getPeriods().size();
			_periodicLbl.setText(ResPetro.msgFormat("DLG_BLOC_TEAM_PERIODIC_PERIODS", nb));
			_periodicLbl.setVisible(nb > 0);
			updateMode();
		}

		@Override
		public void copyFromCtrl() throws DialogException
		{
			OLogBlocRessourceTeam.AvailableMode mode = getMode();
			// In CONDITION mode the set comes from the condition panel. In any other mode the
			// previous set is kept as a clone, or a new empty OConditionSet is used when there was
			// none.
			OConditionSet cond = mode == OLogBlocRessourceTeam.AvailableMode.CONDITION ? _condPanel.getOConditionSet() : (_condSet == null ? new OConditionSet() : _condSet.clone());
			// Periods are read back only in PLANNING mode; in any other mode _periodsDetailed
			// keeps its previous value.
			if (mode == OLogBlocRessourceTeam.AvailableMode.PLANNING)
			{
				_periodsPanel.copyFromCtrl();
				_periodsDetailed = _periodsPanel.getPeriodSet();
			}
			_mode = mode;
			_condSet = cond;
		}
	}

	// ====================================================================================
	// Planning de l'equipe

	/** Périodes (datées) d'indisponibilité de l'équipe. */
	private class TeamPeriodsPanel extends OPanelEditPeriodsDetailedAbstract
	{
		/**
		 * Both dialogs are created on first use and reused afterwards.
		 */
		private NewTeamPeriods _dlgNew;
		private DefaultBoxDialogEx _dlgMulti;

		@Override
		protected String getOptionKeyColFilter()
		{
			return "Planning.Team.Cols";
		}

		@Override
		protected CvtBoxNewPeriods getDlgNewPeriod()
		{
			if (_dlgNew == null)
				_dlgNew = new NewTeamPeriods(OBoxEditTeam.this);
			return _dlgNew;
		}

		@Override
		protected DefaultBoxDialogEx getDlgEditMultiPeriod()
		{
			if (_dlgMulti == null)
			{
				// doCreate runs on the panel here, before it is handed to DefaultBoxDialogEx, and
				// setPanelAlreadyConstructed(true) then tells the dialog the panel is built.
				TeamPeriodPanel panel = new TeamPeriodPanel();
				panel.doCreate();
				panel.setT0toTranslateLbl();
				_dlgMulti = new DefaultBoxDialogEx(OBoxEditTeam.this, panel);
				_dlgMulti.setTitle(ResCvt.getString("GLOBAL_PROPERTIES"));
				_dlgMulti.setPanelAlreadyConstructed(true);
			}
			return _dlgMulti;
		}

		@Override
		protected CvtModelTablePeriods createModel()
		{
			return new CvtModelTablePeriods();
		}

		@Override
		protected JButton createButtonDuplicateFromLog()
		{
			return null;
		}

		/** Modifie ensemble les périodes sélectionnées (nom, description, décalage du début, durée). */
		@Override
		protected void actionMultiEdit()
		{
			// With no selected row the method returns without opening the dialog.
			int[] rows = _periodTable.getSelectedRows();
			if (rows == null || rows.length == 0)
				return;
			// Selected view rows are converted to model rows because the table's view order can
			// differ from the model's; all later reads and writes use the model indexes.
			int[] rowsModel = new int[rows.length];
			for (int i = 0; i < rows.length; i++)
				rowsModel[i] = _periodTable.convertRowIndexToModel(rows[i]);
			DefaultBoxDialogEx dlg = getDlgEditMultiPeriod();
			TeamPeriodPanel panel = (TeamPeriodPanel) dlg.getPanel();
			// The dialog opens with the name, description and length of the first selected row and
			// an offset of "0".
			panel.setNamePeriod((String) _periodModel.getValueAt(rowsModel[0], CvtModelTablePeriods.COL_NAME));
			panel.setDesc((String) _periodModel.getValueAt(rowsModel[0], CvtModelTablePeriods.COL_DESC));
			panel.setT0("0");
			panel.setLength((String) _periodModel.getValueAt(rowsModel[0], CvtModelTablePeriods.COL_LENGTH));
			panel.init(_mng, _otherCmds);
			// If DoModal returns false, no row is changed.
			if (!dlg.DoModal())
				return;
			// Name, description and length of every selected row are overwritten with the dialog
			// values.
			for (int row : rowsModel)
			{
				_periodModel.setValueAt(panel.getNamePeriod(), row, CvtModelTablePeriods.COL_NAME);
				_periodModel.setValueAt(panel.getDesc(), row, CvtModelTablePeriods.COL_DESC);
				// The entered offset is prepended to each row's start unless it evaluates to the
				// constant 0. An offset of "2" on a row starting at "10" gives "2+10", while "0"
				// leaves the row as is. An offset that gives no number (null or NaN) is always
				// prepended as text.
				Double deltaT = OComponentUtils.getCstValueIfPossible(_mng, panel.getT0());
				if (deltaT == null || Double.isNaN(deltaT) || deltaT != 0)
				{
					String t0 = (String) _periodModel.getValueAt(row, CvtModelTablePeriods.COL_T0);
					_periodModel.setValueAt(panel.getT0() + "+" + t0, row, CvtModelTablePeriods.COL_T0);
				}
				_periodModel.setValueAt(panel.getLength(), row, CvtModelTablePeriods.COL_LENGTH);
			}
			// Refreshes the whole table once, after all rows are edited.
			_periodModel.fireTableDataChanged();
		}

		@Override
		public CvtPeriod createPeriod()
		{
			return new CvtPeriod();
		}
	}

	/** Panneau d'édition d'une période d'indisponibilité de l'équipe. */
	private static class TeamPeriodPanel extends CvtPanelEditPeriod
	{
		@Override
		protected CvtPeriod createNewPeriod()
		{
			return new CvtPeriod();
		}
	}

	/** Création de périodes d'indisponibilité de l'équipe (répétées ou non). */
	private static class NewTeamPeriods extends CvtBoxNewPeriods
	{
		NewTeamPeriods(Window parent)
		{
			super(parent);
			setDisplayPeriodic(true);
			setDisplayExploitation(true);
			setDisplayOpTime(false);
		}

		@Override
		protected CvtPanelEditPeriod createPeriodPanel()
		{
			return new TeamPeriodPanel();
		}
	}
}
