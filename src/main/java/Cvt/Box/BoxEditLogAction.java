/*
 * Edits an action log in a dialog: the caller fills the public fields, and the dialog shows them
 * in a name/ID block, a description block and five tabs for general data, impacted logs,
 * assumptions, attached files and attribute values. copyToCtrl pushes the fields into the controls
 * and hands the manager, the log and the shared command array to the sub-panels. copyFromCtrl
 * validates the text, turns the three dates into epoch milliseconds and writes everything back
 * into the public fields. init must be called before the data is shown, because copyToCtrl and
 * onCancel both use the command array, and cancelling undoes it.
 */
package Cvt.Box;

import Cvt.Appl;
import Cvt.Att.Attribut;
import Cvt.Att.Box.PanelEditAttValues;
import Cvt.Cmd.CmdArray;
import Cvt.File.PanelAttachedLogFile;
import Cvt.Logical.AssocValues;
import Cvt.Logical.LogAction;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogLightAbstract;
import Cvt.TableLog.PanelEditLogSet;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Time.DateUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BoxEditLogAction extends BoxEditLogNameIDDesc
{
	/**
	 * Command array shared with the attribute and attached-file panels; it is set only by init and
	 * is undone on cancel.
	 */
	private CmdArray					_cmds;
	
	public String						_category;
	private CvtJTextField				_categoryJTF;
	/**
	 * Planned date as epoch milliseconds, or null when none is set; _dateReal and _dateVerif use
	 * the same encoding.
	 */
	public Long							_datePlanned;
	private CvtJTextField				_datePrevueJTF;
	public Long							_dateReal;
	private CvtJTextField				_dateRealJTF;
	public Long							_dateVerif;
	private CvtJTextField				_dateVerifJTF;
	public String						_creator;
	private CvtJTextField				_creatorJTF;
	public String						_verifier;
	private CvtJTextField				_verifierJTF;
	/**
	 * The three logical lists are output from copyFromCtrl as fresh ArrayList copies, so later
	 * edits in the panels do not change them until the next copyFromCtrl.
	 */
	public List<Logical>				_impactedLogs;
	private PanelEditLogSet				_logsImpactedPanel;
	public List<Logical>				_assumptions;
	private PanelEditLogSet				_assumptionsPanel;
	public List<Logical>				_logFiles;
	private PanelAttachedLogFile		_logFilesPanel;
	/**
	 * Output only: copyFromCtrl fills it from the attribute panel, which is seeded from the log's
	 * Atts property rather than from this map.
	 */
	public Map<Attribut, String>		_mapAttrsToValues;
	private PanelEditAttValues			_attrsPanel;
	
	public BoxEditLogAction(Window parent)
	{
		super(parent);
	}

	/**
	 * Must run before copyToCtrl, which passes these commands to the attribute and file panels,
	 * and before any cancel, which undoes them.
	 */
	public void init(CmdArray cmds)
	{
		_cmds = cmds;
	}

	/**
	 * Takes the name/ID block and the description block from the base classes, then builds the tab
	 * pane; both base blocks must be created here because copyToCtrl later fills their controls.
	 */
	@Override
	protected JPanel createPanel()
	{
		JPanel mainPanel = new CvtJPanel();
		JPanel nameIDPanel = (JPanel) super.createPanel();
		JPanel descPanel = super.createDescPanel();
		
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.add(ResCvt.getString("GLOBAL_GENERAL"), createGeneralInfosPanel());		
		// Impacted-logs table shows, for each log, the type name looked up through _mng and the
		// Name property, so the manager must be set before rows are built.
		_logsImpactedPanel = new PanelEditLogSet()
		{
			@Override
			protected ModelTableLogLightAbstract createModel()
			{
				return new ModelTableLogLightAbstract()
				{
					@Override
					protected Object[] getColumnIdentifiers()
					{
						return new Object[] { ResCvt.getString("GLOBAL_DATA"), ResCvt.getString("GLOBAL_NAME") };
					}

					@Override
					protected Object[] getRowValues(Logical log_)
					{
						int dataType = log_.getDataType();
						return new Object[] { _mng.getTypeName(dataType),
											  log_.getProperty("Name") };
					}
				};
			}
		};
		// The allowed filter returns false for every LogAction instance; every other object
		// passes.
		_logsImpactedPanel.setAllowedFilter(obj -> !(obj instanceof LogAction));
		_logsImpactedPanel.doCreate();
		tabPane.add(ResCvt.getString("DLG_LOGACTION_LOGSIMPACTED"), _logsImpactedPanel);

		// Assumptions table shows the Name, Desc and Info properties of each log, and no allowed
		// filter is set on it.
		_assumptionsPanel = new PanelEditLogSet()
		{
			@Override
			protected ModelTableLogLightAbstract createModel()
			{
				return new ModelTableLogLightAbstract()
				{
					@Override
					protected Object[] getColumnIdentifiers()
					{
						return new Object[] { ResCvt.getString("GLOBAL_NAME"), 
											  ResCvt.getString("GLOBAL_DESCRIPTION"),
											  ResCvt.getString("GLOBAL_INFORMATION") };
					}

					@Override
					protected Object[] getRowValues(Logical log_)
					{
						return new Object[] { log_.getProperty("Name"), 
											  log_.getProperty("Desc"),
											  log_.getProperty("Info") };
					}
				};
			}
		};
		_assumptionsPanel.doCreate();
		tabPane.add(ResCvt.getString("GLOBAL_ASSUMPTIONS"), _assumptionsPanel);

		_logFilesPanel = new PanelAttachedLogFile(Appl.getAppl());
		_logFilesPanel.doCreate();
		_logFilesPanel.setPreferredSize(new Dimension(200, 150));
		tabPane.add(ResCvt.getString("GLOBAL_FILES"), _logFilesPanel);
		
		_attrsPanel = new PanelEditAttValues();
		_attrsPanel.doCreate();
		_attrsPanel.setPreferredSize(new Dimension(200, 150));
		tabPane.add(ResCvt.getString("GLOBAL_ATTRIBUTS"), _attrsPanel);
		
		// Rows stack in one column: name/ID at row 0, description at row 1, and the tab pane at
		// row 2, the only one filling both directions.
		int y = 0;
		mainPanel.add(nameIDPanel	, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(0, 100).setInsets(5));
		mainPanel.add(descPanel		, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(0, 100).setInsets(5));
		mainPanel.add(tabPane		, new GBC(0, y  ).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(5));
		
		setPreferredSize(new Dimension(475, 500));
		return mainPanel;
	}

	/**
	 * Builds the general tab as six label/field rows: the label sits in column 0, the field in
	 * column 1, and y advances only after the field, so each pair shares a row.
	 */
	private CvtJPanel createGeneralInfosPanel()
	{
		CvtJPanel panel = new CvtJPanel();
		JLabel categoryLbl = new JLabel(ResCvt.getString("DLG_LOGACTION_CATEGORY"));
		_categoryJTF = new CvtJTextField();
		
		// Hint text only, shown as a placeholder in the three date fields; copyFromCtrl treats a
		// field holding exactly this text as empty and parses with its own pattern.
		String format = "yyyy/mm/dd";
		
		JLabel datePrevueLbl = new JLabel(ResCvt.getString("DLG_LOGACTION_STARTDATE"));
		_datePrevueJTF = new CvtJTextField();
		_datePrevueJTF.putClientProperty("JTextField.placeholderText", format);
		
		JLabel dateRealLbl = new JLabel(ResCvt.getString("DLG_LOGACTION_REALDATE"));
		_dateRealJTF = new CvtJTextField();
		_dateRealJTF.putClientProperty("JTextField.placeholderText", format);
		
		JLabel dateVerifLbl = new JLabel(ResCvt.getString("DLG_LOGACTION_VERIFDATE"));
		_dateVerifJTF = new CvtJTextField();
		_dateVerifJTF.putClientProperty("JTextField.placeholderText", format);
		
		JLabel creatorLbl = new JLabel(ResCvt.getString("DLG_LOGACTION_CREATOR"));
		_creatorJTF = new CvtJTextField();
		
		JLabel verifierLbl = new JLabel(ResCvt.getString("DLG_LOGACTION_VERIFIER"));
		_verifierJTF = new CvtJTextField();
		
		int y = 0;
		panel.add(categoryLbl   		, new GBC(0, y).setWeight(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(_categoryJTF		, new GBC(1, y++).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(datePrevueLbl		, new GBC(0, y).setWeight(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(_datePrevueJTF	, new GBC(1, y++).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(dateRealLbl		, new GBC(0, y).setWeight(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(_dateRealJTF		, new GBC(1, y++).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(dateVerifLbl		, new GBC(0, y).setWeight(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(_dateVerifJTF		, new GBC(1, y++).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(creatorLbl  		, new GBC(0, y).setWeight(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(_creatorJTF 		, new GBC(1, y++).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(verifierLbl 		, new GBC(0, y).setWeight(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		panel.add(_verifierJTF		, new GBC(1, y++).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
		
		// Filler panel below the last row takes the leftover space, so the six rows stay packed at
		// the top.
		panel.add(new CvtJPanel(), new GBC(0, y, 2, 1).setWeight(100, 100).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.CENTER));
		
		return panel;
	}

	/**
	 * The base classes first fill ID, name, automatic flag and description; then each field here
	 * is copied and each sub-panel is given the manager, the log and the commands.
	 */
	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		
		_categoryJTF.setText(_category);
		CvtTextComponentFactory.setAutoCompletionManager(_categoryJTF, _mng, 56, "Category");
		// Dates are shown in the default time zone as a four-digit year, two-digit month and
		// two-digit day separated by slashes; a null date leaves its field untouched, so the
		// placeholder shows.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		if(_datePlanned != null)
			_datePrevueJTF.setText(format.format( new Date(_datePlanned )));
		if(_dateReal != null)
			_dateRealJTF.setText(format.format( new Date(_dateReal) ));
		if(_dateVerif != null)
			_dateVerifJTF.setText(format.format( new Date(_dateVerif) ));
		_creatorJTF.setText(_creator);
		CvtTextComponentFactory.setAutoCompletionManager(_creatorJTF, _mng, 56, "Creator");
		_verifierJTF.setText(_verifier);
		CvtTextComponentFactory.setAutoCompletionManager(_verifierJTF, _mng, 56, "Verificator");
		
		// The attribute panel gets the attributes collected for the log's data type plus the
		// current values held in the log's Atts property, and must be initialised before its own
		// copyToCtrl.
		_attrsPanel.init(_mng, _cmds, _mng.collectAttributs(_log.getDataType()), 
								      (AssocValues) _log.getProperty("Atts"));
		_attrsPanel.copyToCtrl();
		_assumptionsPanel.init(_mng, _assumptions, 110);
		_logsImpactedPanel.init(_mng, _impactedLogs, 0);
		// The files panel is given the log and the commands first, then the caller's _logFiles
		// list, and only then shows them.
		_logFilesPanel.init(_log, _cmds);
		_logFilesPanel.setLogicals(_logFiles);
		_logFilesPanel.copyToCtrl();

	}
	/**
	 * The base checks on name, ID and description run first, so a DialogException there leaves
	 * every field here unchanged; a date error, though, comes after _category and any earlier date
	 * have already been written.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();

		_category = _categoryJTF.getText();
		
		final String formatStr = "yyyy/mm/dd";
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		// Strict parsing rejects out-of-range parts, e.g. 2020/13/01 throws a ParseException;
		// the hasGoodSyntax check below is what rejects badly shaped input.
		format.setLenient(false);
		try
		{
			String datePlanned = _datePrevueJTF.getText();
			// Blank text or the untouched placeholder clears the date to null; anything else must
			// pass DateUtility.hasGoodSyntax and then strict parsing, and is stored as epoch
			// milliseconds at midnight of that day in the default time zone.
			if(!datePlanned.isEmpty() && !datePlanned.equals(formatStr))
			{
				if(!DateUtility.hasGoodSyntax(datePlanned))
					throw new DialogException(ResCvt.getString("GLOBAL_ERROR") + " : " + datePlanned , getParentWindow());
				
				_datePlanned = format.parse(datePlanned).getTime(); 
			}
			else
				_datePlanned = null;
			
			String dateRealised = _dateRealJTF.getText();
			// Same rule as the planned date, applied to the realised date.
			if(!dateRealised.isEmpty() && !dateRealised.equals(formatStr))
			{
				if(!DateUtility.hasGoodSyntax(dateRealised))
					throw new DialogException(ResCvt.getString("GLOBAL_ERROR") + " : " + dateRealised , getParentWindow());
				
				_dateReal = format.parse(dateRealised).getTime(); 
			}
			else
				_dateReal = null;
			
			String dateVerif = _dateVerifJTF.getText();
			// Same rule again for the verification date.
			if(!dateVerif.isEmpty() && !dateVerif.equals(formatStr))
			{
				if(!DateUtility.hasGoodSyntax(dateVerif))
					throw new DialogException(ResCvt.getString("GLOBAL_ERROR") + " : " + dateVerif , getParentWindow());
	
				_dateVerif = format.parse(_dateVerifJTF.getText()).getTime(); 
			}
			else
				_dateVerif = null;
		}
		catch (ParseException e)
		{
			// A ParseException from any of the three dates is rethrown as a DialogException
			// carrying the parser's message, with the parent window as its owner.
			throw new DialogException(e.getMessage(), getParentWindow());
		}
		_creator 	= _creatorJTF.getText();
		_verifier 	= _verifierJTF.getText();
		
		// Each sub-panel commits its own edits before its values and lists are read back.
		_logFilesPanel.copyFromCtrl();
		_attrsPanel.copyFromCtrl();
		_mapAttrsToValues 	= _attrsPanel.getValues();
		_assumptions		= new ArrayList<>(_assumptionsPanel.getLogicals());
		_impactedLogs		= new ArrayList<>(_logsImpactedPanel.getLogicals());
		_logFiles			= new ArrayList<>(_logFilesPanel.getLogicals());
	}
	
	/**
	 * Reads the files panel directly, so it reflects the panel's current content even before
	 * copyFromCtrl has refreshed _logFiles.
	 */
	public List<Logical> getLogFiles()
	{
		return _logFilesPanel.getLogicals();
	}
	
	/**
	 * Undoes the command array given to init after the base cancel handling; init must have been
	 * called first.
	 */
	@Override
	protected void onCancel()
	{
		super.onCancel();
		_cmds.undo();
	}
}
