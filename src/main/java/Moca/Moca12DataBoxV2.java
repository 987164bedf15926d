/*
 * Collects the parameters of a Moca run into the shared `_options` object. `doCreate` builds a
 * title field, a time selection panel, a STAT/SEQGEN mode combo and a tabbed set of sub-panels.
 * `copyToCtrl` hands `_options` (and `_doc`, when set) to every sub-panel and control.
 * `copyFromCtrl` pulls the values back and validates the run size. The mode combo drives
 * `updateVisibleTabs`, which shows either the statistics or the sequence-generation tab.
 * `_options` must be assigned, and `doCreate` must have built the controls, before `copyToCtrl`
 * runs.
 */
package Moca;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Util.Appl.Option.OptionsToolsInterface;
import Util.BoxDialog.BoxDialogEX;
import Util.EnumWithDesc;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.WithToolTip;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Used to enter parameters.<br/>
 * Sub Panel must implements {@link MocaDataPanel}
 * <p>
 * Parameters are store in {@link #_options} property.
 * @see #doCreate()
 * @see #copyFromCtrl()
 * @see #copyToCtrl()
 */
public class Moca12DataBoxV2 extends BoxDialogEX
{
	/** Options of Moca and all subsequent analyses.*/
	public OptionsToolsInterface _options;

	/** Computing mode, used in ComboBox. */
	public enum Config implements EnumWithDesc, WithToolTip
	{
		/**
		 * STAT is chosen when the `SeqGenMode` option is false, SEQGEN when it is true; each
		 * constant keeps only resource keys.
		 */
		STAT("DLG_DATABOX_COMPUTATION_MODE_STAT", "DLG_DATABOX_COMPUTATION_MODE_STAT_TOOLTIP"),
		SEQGEN("DLG_DATABOX_COMPUTATION_MODE_SEQGEN", "DLG_DATABOX_COMPUTATION_MODE_SEQGEN_TOOLTIP");

		/** Key for resource */
		private String _key;

		/**
		 * Resource key of the tooltip, resolved by `getToolTip` on each call.
		 */
		private String _toolTipKey;

		Config(String descKey, String toolTipKey)
		{
			_key = descKey;
			_toolTipKey = toolTipKey;
		}

		@Override
		public String getDesc()
		{
			// The key is looked up on every call rather than cached in the constant.
			return ResCvt.getString(_key);
		}

		@Override
		public String getToolTip()
		{
			return ResCvt.getString(_toolTipKey);
		}

		@Override
		public EnumWithDesc[] getValues()
		{
			// Returns both constants, so a combo built on this enum lists STAT and SEQGEN.
			return values();
		}
	};
	
	/* *********************************************************************
	 * The Modes 
	 * ****************************************************************** */
	/** MocaIC or MocaHPC */
	public boolean _hpcMode = false;

	/* *************************************************************************************
	 * Tabs definition (General, Config, Statistics, SeqGen, StdOut, Debug)
	 */
	protected MocaDataGeneralPanel _generalTab;
	protected MocaDataConfigPanel _configTab;
	protected MocaDataStatPanel _statisticsTab;
	protected MocaDataSeqGenPanel _seqGenTab;
	protected MocaDataStdOutPanel _stdOutPanel;
	protected MocaDataDebugPanel _debugPanel;

	/* *************************************************************************************
	 * Common part (Title, Times Selection, Mode combo) *
	 */
	protected JTextField _title;
	/**
	 * Holds the compute times, their type and unit; built through `createMocaTimeSelPanel` so a
	 * subclass can supply its own panel.
	 */
	protected MocaFullTimeSelectionPanel _timeSelPanel;
	/**
	 * Its listener refreshes the visible tabs on every selection change, including the one made by
	 * `copyToCtrl`.
	 */
	protected JComboBox _computeMode;

	/* *************************************************************************** */

	/** Used for control the currently selected tab */
	protected CvtJTabbedPanelEX _tabs;
	
	/** The document owning this dialog */
	protected Document _doc;

	/**
	 * Constructor with parent frame
	 * @param parent the parent frame
	 */
	public Moca12DataBoxV2(JFrame parent)
	{
		super(parent);
	}

	/**
	 * Constructor with parent dialog
	 * @param parent the parent dialog
	 */
	public Moca12DataBoxV2(JDialog parent)
	{
		super(parent);
	}

	/**
	 * Set the document owning this dialog
	 * @param doc the document. Can be null
	 */
	public void setDoc(Document doc)
	{
		// With a null document, `copyToCtrl` sets no manager on the sequence-generation tab and
		// turns off partial change in the time panel.
		_doc = doc;
	}

	/**
	 * Create the dialog
	 */
	@Override
	protected void doCreate()
	{
		setTitle(ResMoca.getString("DLG_DATABOX_BOX_TITLE_MOCA"));
		
		// Current GridBagLayout row; each block uses it and then advances it, stacking title,
		// times, mode and tabs in that order.
		int y = 0;
		/** Job Title */
		JPanel main = new JPanel(new GridBagLayout());
		{
			JLabel titleLabel = new JLabel(ResMoca.getString("DLG_DATABOX_TITLE"));

			_title = new CvtJTextField();

			main.add(titleLabel, new GBC(0, y).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(10, 10, 5, 5));
			main.add(_title, new GBC(1, y).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(10, 5, 5, 8).setFill(GBC.HORIZONTAL));
			y++;
		}
		/** Times option (TimeSelectionPanel) */
		{
			_timeSelPanel = createMocaTimeSelPanel();
			_timeSelPanel.setAtBeforeFromToStep(true);
			_timeSelPanel.setWithPartialChange(true);
			_timeSelPanel.create(false, false);

			_timeSelPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResMoca.getString("DLG_DATABOX_COMPUTE_TIMES_TITLE")));
			main.add(_timeSelPanel, new GBC(0, y, 2, 1).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
			y++;
		}
		/**
		 * Mode of computation: STAT or SEQGEN
		 */
		{
			// Filled from the two `Config` constants; the selection is set later by `copyToCtrl`.
			_computeMode = new JComboBoxForEnum(Config.values());
			_computeMode.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateVisibleTabs();
				}
			});

			CvtJPanel modePanel = new CvtJPanel();
			modePanel.setBorder(BorderFactory.createTitledBorder(ResMoca.getString("DLG_DATABOX_COMPUTATION_MODE")));
			modePanel.add(_computeMode, new GBC(0, 0).setAnchor(GBC.WEST));
			
			main.add(modePanel, new GBC(0, y, 2, 1).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
			y++;
		}
		/**
		 * All Configuration tabs
		 */
		{
			// Each sub-panel builds its controls here, before it is added to the tabs and before
			// `copyToCtrl` fills it.
			_generalTab = new MocaDataGeneralPanel();
			_generalTab.doCreate();
			_configTab = new MocaDataConfigPanel();
			_configTab.doCreate();
			_statisticsTab = new MocaDataStatPanel();
			_statisticsTab.doCreate();
			_seqGenTab = new MocaDataSeqGenPanel();
			_seqGenTab.doCreate();
			_stdOutPanel = new MocaDataStdOutPanel();
			_stdOutPanel.doCreate();
			_debugPanel = new MocaDataDebugPanel();
			_debugPanel.doCreate();
		}

		_tabs = new CvtJTabbedPanelEX();

		// Tabs are added in the order they appear; `addOthersTabs` lets a subclass insert its tabs
		// between the SeqGen tab and the StdOut tab.
		_tabs.addAvailableTab(_generalTab);
		_tabs.addAvailableTab(_configTab);
		_tabs.addAvailableTab(_statisticsTab);
		_tabs.addAvailableTab(_seqGenTab);
		
		addOthersTabs();
		_tabs.addAvailableTab(_stdOutPanel);
		_tabs.addAvailableTab(_debugPanel);

		main.add(_tabs, new GBC(0, y, 2, 1).setFill(GBC.BOTH).setInsets(5));

		_root.add(main, BorderLayout.CENTER);
		getContentPane().add(_root);

		addButtons();

		// Sizes the dialog to its content before `centerBox` positions it.
		pack();

		centerBox();
	}

	/**
	 * Creation of the TimeSelection Panel
	 */
	protected MocaFullTimeSelectionPanel createMocaTimeSelPanel()
	{
		return new MocaFullTimeSelectionPanel();
	}

	/**
	 * To override
	 */
	protected void addOthersTabs()
	{
	}

	@Override
	protected void copyToCtrl()
	{
		// Every tab receives the same `_options` object before its own `copyToCtrl`; the general
		// tab also receives the HPC flag.
		_generalTab.setOptions(_options);
		_generalTab.setHPCMode(_hpcMode);
		_generalTab.copyToCtrl();
		_configTab.setOptions(_options);
		_configTab.copyToCtrl();
		_statisticsTab.setOptions(_options);
		_statisticsTab.copyToCtrl();
		// The sequence-generation tab's manager comes from the document's logical manager, so it
		// is set only when a document is present.
		if (_doc != null)
			_seqGenTab.setManager(_doc.getLogicalManager());
		_seqGenTab.setOptions(_options);
		_seqGenTab.copyToCtrl();
		_stdOutPanel.setOptions(_options);
		_stdOutPanel.copyToCtrl();

		_title.setText(_options.getProperty("Moca", "Title").toString());

		// Time
		_timeSelPanel.setDocument(_doc);
		// Overrides the `true` set in `doCreate`: partial change is allowed only when a document
		// is present.
		_timeSelPanel.setWithPartialChange(_doc != null);
		_timeSelPanel.setComputeTimeSt((String) _options.getProperty("Moca", "ComputeTimes"));
		// Read as a `Long`; `copyFromCtrl` writes back whatever `getTimeType` returns under the
		// same key.
		Long timesType = (Long) _options.getProperty("Moca", "TimesType");
		_timeSelPanel.setTimeType(timesType);
		_timeSelPanel.setTimeUnit(_options.getProperty("Moca", "ComputeTimesUnit").toString());
		_timeSelPanel.copyToCtrl();

		_debugPanel.setOptions(_options);
		_debugPanel.copyToCtrl();

		// The boolean `SeqGenMode` option is mapped onto the enum shown in the combo.
		Config compMode = _options.isProperty("Moca", "SeqGenMode") ? Config.SEQGEN : Config.STAT;
		_computeMode.setSelectedItem(compMode);

		// `setSelectedItem` fires no action event when the item is already selected, so this
		// explicit call keeps the tabs and the debug tab in sync on every open.
		updateVisibleTabs();

		_tabs.setSelectedComponent(_generalTab);

		// Repacks because tab visibility and the restored values can change the preferred size.
		pack();
	}

	/**
	 * Update the tabs visible in sync with the selected mode
	 */
	protected void updateVisibleTabs()
	{
		Config compMode = (Config) _computeMode.getSelectedItem();

		if (compMode == Config.STAT)
		{
			this._tabs.showTab(_statisticsTab);
			this._tabs.hideTab(_seqGenTab);
		}
		else
		{
			this._tabs.hideTab(_statisticsTab);
			this._tabs.showTab(_seqGenTab);
		}

		// The debug tab is only shown in debug mode
		OptionsTools opts = Appl.getAppl().getApplOptions();
		// Reads the application-wide options, not `_options`, so the debug tab follows the global
		// `DebugMode` setting.
		if (opts.isProperty("Options", "DebugMode"))
		{
			this._tabs.showTab(_debugPanel);
		}
		else
		{
			this._tabs.hideTab(_debugPanel);
		}
	}
	
	@Override
	protected void displayDialogException(DialogException exc)
	{
		//Do not show the message of exception if SRC is empty
		if(exc.getSrc()== null)
		{
			// A `DialogException` with a null source shows no message; `copyFromCtrl` throws one
			// when the user declines the time warning.
			return;
		}
		
		super.displayDialogException(exc);
	}

	/**
	 * Copy from controls.
	 * @throws DialogException if value not in range.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// Each tab writes its own options first; a `DialogException` from any tab stops here,
		// before the mode, title and time properties are written.
		_generalTab.copyFromCtrl();
		_configTab.copyFromCtrl();
		_statisticsTab.copyFromCtrl();
		_seqGenTab.copyFromCtrl();
		_stdOutPanel.copyFromCtrl();
		_debugPanel.copyFromCtrl();
		
		_options.setProperty("Moca", "SeqGenMode", _computeMode.getSelectedItem() == Config.SEQGEN);

		_options.setProperty("Moca", "Title", new String(_title.getText()));

		// The time panel must copy its controls before its getters are read below.
		_timeSelPanel.copyFromCtrl();
		_options.setProperty("Moca", "ComputeTimes", _timeSelPanel.getComputeTimeSt());
		_options.setProperty("Moca", "TimesType", _timeSelPanel.getTimeType());
		_options.setProperty("Moca", "ComputeTimesUnit", _timeSelPanel.getTimeUnit());

		// Check the number of histories and the estimated computation time
		if (_options.isProperty("Moca", "ActivateTries"))
		{
			// Total histories are tries times histories per try, for example 10 × 1000 = 10000.
			long nbHst = _options.getLongProperty("Moca", "NbrTries") * _options.getLongProperty("Moca", "NbrHistory");

			double perfPerMinPerCPU = _options.getFloatProperty("Moca", "Unlimited");
			double maxDelay = _options.getFloatProperty("Moca", "DelayCompute");
			long cpu = _options.getLongProperty("Moca", "NbProc");

			// Fewer histories than processors is rejected, and the error is tied to the general
			// tab.
			if (nbHst < cpu)
			{
				throw new DialogException(ResMoca.getString("DLG_MSG_DATABOX_HISTO_LESS_THAN_PROC"), this._generalTab);
			}
			else if (perfPerMinPerCPU > 0)
			{
				// Estimated minutes are histories / (rate per minute per CPU) / CPUs; for example
				// 10000 / 50 / 4 = 50 minutes, which is then compared as 3000 against
				// `DelayCompute`.
				double minutes = nbHst / perfPerMinPerCPU / cpu;
				if (maxDelay < minutes * 60)
				{
					int res = CvtOptionPane.showConfirmDialog(this, ResMoca.getString("DLG_MSG_DATABOX_ESTIMATION_GREATER_THAN_LIMIT"),
															  ResCvt.getString("GLOBAL_WARNING"), CvtOptionPane.YES_NO_OPTION);

					if (res != CvtOptionPane.YES_OPTION)
					{
						// Declining throws an exception with an empty message and a null source,
						// which `displayDialogException` suppresses.
						throw new DialogException("", null);
					}
				}
			}
		}
	}
}
