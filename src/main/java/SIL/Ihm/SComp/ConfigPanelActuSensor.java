/*
 * Builds and keeps current the configuration panel for an actuator or sensor component. It stacks
 * three panels in a grid: a detailed-characteristic panel; an instrument block (an instrument
 * sub-panel plus SFF, MTTR, optional MTTR2 and gamma rows); and a probability panel for
 * non-instrument natures. Manager, logical, command-register, refresh and parameter calls are
 * passed on to the instrument sub-panel. Inputs are registered by property key in
 * __keyComponentMap so that refreshParameter can find them. What is shown depends on the component
 * nature, the IEC norm resolved for the owning part and the MTTR/gamma activity flags, and is
 * recomputed when options change or that part is modified.
 */
package SIL.Ihm.SComp;

import Cvt.Ctrl.CvtJLabel;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventProp;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SCompNature;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SPart;
import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.SComboboxForEnum;
import SIL.Ihm.UI.SComponentForSILPanel;
import SIL.Ihm.UI.SLabelForSILPanel;
import SIL.Ihm.UI.STextFieldVerifFL;
import SIL.Res.ResSIL;
import SIL.Util.SILComputationUtils;
import SIL.Util.StandardIEC;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.DigitsFormater;
import Util.Math.CvtDimension;
import Util.Math.Interval;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Configuration panel for actuators and sensors.
 */
public class ConfigPanelActuSensor extends ConfigPanel
					implements OptionsToolsListener, LogListener
{

	/**
	 * Detailed characteristic.
	 */
	protected DetCharPanel _detCharPanel;
	
	/**
	 * Instrument parameters.
	 */
	protected CvtJPanel _globalParamsPanel;
	
	/**
	 * Instrument parameters.
	 */
	protected InstrumentParamsPanel _instrumentParamsPanel;

	/**
	 * Common parameters
	 */
	protected CvtJPanel _commonsParamsPanel;

	private JLabel _sffLabel;
	
	/**
	 * Shows the safe failure fraction as a percentage; its text is recomputed from the component
	 * each time, since SFF is not an editable property.
	 */
	private SLabelForSILPanel _sffValueLbl;

	private JLabel _mttrLabel;

	private STextFieldVerifFL _mttrValueJTF;

	private SComboboxForEnum _mttrUnitComboBox;

	/**
	 * Sits in the same grid cell as the MTTR field and is shown in place of the field and its unit
	 * when MTTR is not active; the MTTR2 and gamma N/A labels work the same way.
	 */
	private JLabel _mttrNALabel;

	private JLabel _mttr2Label;

	private STextFieldVerifFL _mttr2ValueJTF;

	private SComboboxForEnum _mttr2UnitComboBox;

	private JLabel _mttr2NALabel;

	private JLabel _gammaLabel;

	private STextFieldVerifFL _gammaJTF;

	private JLabel _gammaUnitLabel;

	private JLabel _gammaNALabel;

	/**
	 * Shown only when the component nature is not INSTRUM; its border is replaced by one titled
	 * with the nature description on each refreshUI.
	 */
	protected CvtJPanel _operatorProbaPanel;
	
	protected JLabel _operatorProbaLabel;

	/** Key for UI component */
	private static final String PROPERTY_SFF = "SFF";
	
	/**
	 * createLayout must run before any of the forwarding methods, because they dereference
	 * _instrumentParamsPanel and the other panels it creates.
	 */
	public	ConfigPanelActuSensor()
	{
		super();
		createLayout();
	}

	@Override
	protected void createLayout() 
	{
		// Rows are 0 detailed characteristic, 1 instrument parameters, 2 operator probability;
		// each fills horizontally with no vertical weight.
		int y = 0;
		_detCharPanel = createDetCharPanel();
		add(_detCharPanel,
				new GBC(0,y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL)
								.setInsets(0).setWeight(100,0));
		y++;
		_globalParamsPanel = createIntrumParametersPanel();
		add(_globalParamsPanel,
				new GBC(0,y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL)
								.setInsets(0).setWeight(100,0));
		y++;
		_operatorProbaPanel = createOperatorProbaPanel();
		add(_operatorProbaPanel,
				new GBC(0,y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL)
								.setInsets(0).setWeight(100,0));
	}
	
	@Override
	public void setLogicalManager(DataManager mng)
	{
		// The document listeners are removed only when the manager really changes, so a repeated
		// call with the same manager leaves the registration in place.
		if(_mng != null && _mng != mng && _mng.getDoc() != null)
		{
			_mng.getDoc().getDocOptions().removeOptionsToolsListener(this);
			_mng.getDoc().getLogicalManager().removeLogicalListener(this);
		}
		// The old manager is captured before super replaces _mng, so the test below registers only
		// once per new manager and never registers twice for the same one.
		DataManager oldMng = _mng;
		super.setLogicalManager(mng);
		if(_mng != null && _mng != oldMng && _mng.getDoc() != null)
		{
			_mng.getDoc().getDocOptions().addOptionsToolsListener(this);
			_mng.getDoc().getLogicalManager().addLogicalListener(this);
		}
		// The sub-panel gets the manager on every call, including a repeated or null one.
		_instrumentParamsPanel.setLogicalManager(mng);
	}
	
	@Override
	public void setLogical(Logical log) 
	{
		super.setLogical(log);
		_instrumentParamsPanel.setLogical(log);
	}

	@Override
	public void setCmdRegister(CmdRegister cmdRegister)
	{
		super.setCmdRegister(cmdRegister);
		_instrumentParamsPanel.setCmdRegister(cmdRegister);
	}
	
	@Override
	public void updateFromLog()
	{
		super.updateFromLog();
		_instrumentParamsPanel.updateFromLog();
	}
	
	/**
	 * Overridable factory; registering under "DetCar" lets keyed lookups reach the
	 * detailed-characteristic panel.
	 */
	protected DetCharPanel createDetCharPanel() 
	{
		DetCharPanel detCharPanel = new DetCharPanel();
		 // Add keyComponent DetCar
	    __keyComponentMap.put("DetCar", detCharPanel);
		return detCharPanel;
	}
	
	protected TestPanel createTestPanel() 
	{
		return new TestPanel(true);
	}

	/**
	 * The text field is kept only in the key map, not in a field, and accepts non-zero
	 * probabilities; the GLOBAL_PROBABILITY title set here is later replaced by refreshProbaTitle.
	 */
	protected CvtJPanel createOperatorProbaPanel()
	{
		_operatorProbaPanel = new CvtJPanel();
		_operatorProbaPanel.setBorder(
				BorderFactory.createTitledBorder(
						ResCvt.getString("GLOBAL_PROBABILITY")));		

		_operatorProbaLabel = new CvtJLabel(
				ResSIL.getString("DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA"));
		STextFieldVerifFL operatorProbaJTF = new STextFieldVerifFL(
				"OperatorProba", 
				"DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA_DESC",
				Interval.PROBABILITY_NOT_NULL, CvtDimension.PROBABILITY);
		__keyComponentMap.put("OperatorProba", operatorProbaJTF);
		
		_operatorProbaPanel.add(_operatorProbaLabel,
				new GBC(0,0).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(0,5,0,5));		
		_operatorProbaPanel.add(operatorProbaJTF,
				new GBC(1,0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL));		

		return _operatorProbaPanel;
	}

	
	/**
	 * Rows are SFF, MTTR, MTTR2 (only when withMttr2() is true) and gamma; ysubPanel advances
	 * through the post-increment on the last add of each row. instruVerticalInset is the top inset
	 * of every row.
	 */
	protected CvtJPanel createCommonPanel(int instruVerticalInset)
	{
		CvtJPanel instrumentParamsPanel = new CvtJPanel();
		int ysubPanel = 0;
		
		// Add SFF
		_sffLabel = new JLabel(ResSIL.getString("DLG_SIF_SFF"));
		_sffValueLbl = new SLabelForSILPanel("", 
		  		      	   								ConfigPanelActuSensor.PROPERTY_SFF) {
			
			@Override
			public void updateFromLog() {
				// Keeps the previous text until both a component and a document exist.
				if(ConfigPanelActuSensor.this._log == null || ConfigPanelActuSensor.this.getDoc() == null) {
					return;
				}
				
				// Assumes the edited logical is an SLogComponentActuSensor.
				double prop = ((SLogComponentActuSensor)ConfigPanelActuSensor.this._log).getSafeFailureFraction(); 
				DigitsFormater df = ConfigPanelActuSensor.this.getDoc().getDocOptions().getFormater();
				// A fraction of 0.9 is multiplied to 90, formatted with the document's digit
				// settings and suffixed with " %".
				setText(df.format(prop*100) + " %");
			}};
		__keyComponentMap.put(PROPERTY_SFF, _sffValueLbl); 
	
		instrumentParamsPanel.add(_sffLabel,
				new GBC(0,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.NONE)
							.setInsets(instruVerticalInset,5,0,0).setWeight(0, 0));
		instrumentParamsPanel.add(_sffValueLbl,
				new GBC(1,ysubPanel++,2,1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
							.setInsets(instruVerticalInset,5,0,0).setWeight(100, 0));

		
		// Add MTTR
		_mttrLabel = new JLabel(ResSIL.getString("DLG_SIF_MTTR"));
		// The MTTR is a time bounded below by 0 with no upper limit.
		_mttrValueJTF = new STextFieldVerifFL("MTTR", 
									"DLG_SIF_MTTR_TOOLTIP", 
									new Interval(0,Double.POSITIVE_INFINITY,true,true), 
									CvtDimension.TIME);
		_mttrUnitComboBox = new SComboboxForEnum(TimeUnit.getUsualUnits(),"MTTRUnit");
		// Linking the unit combo lets refreshParameter and updateVisibleState resync it through
		// updateUnitComponent.
		_mttrValueJTF.setUnitComponent(_mttrUnitComboBox);
		__keyComponentMap.put("MTTR", _mttrValueJTF);
		__keyComponentMap.put("MTTRUnit", _mttrUnitComboBox);
		_mttrNALabel = new JLabel(ResSIL.getString("DLG_SIF_NA"));
		_mttrNALabel.setVisible(false);
		
		instrumentParamsPanel.add(_mttrLabel,
				new GBC(0,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.NONE)
									  .setInsets(instruVerticalInset,5,0,0)
									  .setWeight(0, 0));
		instrumentParamsPanel.add(_mttrValueJTF,
				new GBC(1,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
									  .setInsets(instruVerticalInset,5,0,0).setWeight(100, 0));
		instrumentParamsPanel.add(_mttrUnitComboBox,
				new GBC(2,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.NONE)
									  .setInsets(instruVerticalInset,5,0,5).setWeight(0,0));
		// The N/A label sits in the value column of the same row, overlapping the field, and
		// starts hidden.
		instrumentParamsPanel.add(_mttrNALabel,
				new GBC(1,ysubPanel++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
									  .setInsets(instruVerticalInset,5,0,5).setWeight(100,0));
		
		
		// Add MTTR2
		_mttr2Label = new JLabel(ResSIL.getString("DLG_SIF_MTTR2"));
		// The MTTR2 controls are created and registered even when withMttr2() is false, so they
		// are in the key map but not in the layout.
		_mttr2ValueJTF = new STextFieldVerifFL("MTTR2", 
									 "DLG_SIF_MTTR2_TOOLTIP", 
									 new Interval(0,Double.POSITIVE_INFINITY,true,true), 
									 CvtDimension.TIME);
		_mttr2UnitComboBox = new SComboboxForEnum(TimeUnit.getUsualUnits(),"MTTR2Unit");
		__keyComponentMap.put("MTTR2", _mttr2ValueJTF);
		__keyComponentMap.put("MTTR2Unit", _mttr2UnitComboBox);
		_mttr2ValueJTF.setUnitComponent(_mttr2UnitComboBox);
		_mttr2NALabel = new JLabel(ResSIL.getString("DLG_SIF_NA"));
		_mttr2NALabel.setVisible(false);
		
		if (withMttr2()) {
			instrumentParamsPanel.add(_mttr2Label,
					new GBC(0,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.NONE)
										  .setInsets(instruVerticalInset,5,0,0)
										  .setWeight(0, 0));
			instrumentParamsPanel.add(_mttr2ValueJTF,
					new GBC(1,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
										  .setInsets(instruVerticalInset,5,0,0).setWeight(100, 0));
			instrumentParamsPanel.add(_mttr2UnitComboBox,
					new GBC(2,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.NONE)
										  .setInsets(instruVerticalInset,5,0,5).setWeight(0,0));
			instrumentParamsPanel.add(_mttr2NALabel,
					new GBC(1,ysubPanel++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
										  .setInsets(instruVerticalInset,5,0,5).setWeight(100,0));

		}
		
		
		//	Add GAMMA
		_gammaLabel = new JLabel(ResSIL.getString("DLG_SIF_GAMMA"));
		// Gamma is a probability restricted to 0..1; its row carries a bottom inset of 5 to close
		// the block.
		_gammaJTF = new STextFieldVerifFL("Gamma",
				 				 "DLG_SIF_GAMMA_TOOLTIP",
				 				 new Interval(0,1,true,true),
				 				 CvtDimension.PROBABILITY);
		__keyComponentMap.put("Gamma", _gammaJTF);
		_gammaUnitLabel = new CvtJLabel(ResSIL.getString("DLG_SIF_PROBABILITY"));
		_gammaNALabel = new JLabel(ResSIL.getString("DLG_SIF_NA"));
		_gammaNALabel.setVisible(false);
		
		instrumentParamsPanel.add(_gammaLabel,
				new GBC(0,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.NONE)
									  .setInsets(instruVerticalInset,5,5,0)
									  .setWeight(0, 0));
		instrumentParamsPanel.add(_gammaJTF,
				new GBC(1,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
									  .setInsets(instruVerticalInset,5,5,0).setWeight(100, 0));
		instrumentParamsPanel.add(_gammaUnitLabel,
				new GBC(2,ysubPanel).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
									  .setInsets(instruVerticalInset,5,5,5).setWeight(0, 0));
		instrumentParamsPanel.add(_gammaNALabel,
				new GBC(1,ysubPanel++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL)
									  .setInsets(instruVerticalInset,5,5,5).setWeight(100, 0));
		
		return instrumentParamsPanel;
	}
	
	/**
	 * _instrumentParamsPanel is created here, so the forwarding methods depend on this factory
	 * having run. The instrument sub-panel is row 0 and the common rows are row 1, with a top
	 * inset of 5 for each common row.
	 */
	protected CvtJPanel createIntrumParametersPanel()
	{
		_instrumentParamsPanel = new InstrumentParamsPanelActuSensor();
		_commonsParamsPanel = createCommonPanel(5);
			
		CvtJPanel panel = new CvtJPanel();
		panel.setBorder(
				BorderFactory.createTitledBorder(ResSIL.getString("DLG_SIF_INSTRUMENT_PARAMS")));
		
		panel.add(_instrumentParamsPanel,
				new GBC(0,0).setAnchor(GBC.WEST).setFill(GBC.BOTH)
								.setInsets(0).setWeight(100,100));
		panel.add(_commonsParamsPanel,
				new GBC(0,1).setAnchor(GBC.WEST).setFill(GBC.BOTH)
								.setInsets(0).setWeight(100,100));
		return panel;
	}

	/**
	 * Subclass hook that adds the MTTR2 row. It is read during construction and again by refreshUI
	 * and updateVisibleState, so its answer has to stay constant for an instance.
	 */
	protected boolean withMttr2()
	{
		return false;
	}
	
	@Override
	public void refreshUI()
	{
		// Reapplies the resource strings to titles, labels and tooltips after the base refresh.
		super.refreshUI();
		
		_detCharPanel.refreshUI();
		
		((TitledBorder)_globalParamsPanel.getBorder())
			.setTitle(ResSIL.getString("DLG_SIF_INSTRUMENT_PARAMS"));
		
		_instrumentParamsPanel.refreshUI();
		
		_sffLabel.setText(ResSIL.getString("DLG_SIF_SFF"));
		_sffLabel.setToolTipText(ResSIL.getString("DLG_SIF_SFF_TOOLTIP"));
		_sffValueLbl.setToolTipText(ResSIL.getString("DLG_SIF_SFF_TOOLTIP"));
		
		_mttrLabel.setText(ResSIL.getString("DLG_SIF_MTTR"));
		_mttrLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_MTTR_TOOLTIP")));
		
		_gammaLabel.setText(ResSIL.getString("DLG_SIF_GAMMA"));
		_gammaLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_GAMMA_TOOLTIP")));
		_gammaUnitLabel.setText(ResSIL.getString("DLG_SIF_PROBABILITY"));
		
		if (withMttr2()) {
			_mttr2Label.setText(ResSIL.getString("DLG_SIF_MTTR2"));
			_mttr2Label.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_MTTR2_TOOLTIP")));
		}
		
		_operatorProbaLabel.setText(ResSIL.getString("DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA"));
		
		// Runs last, so the probability panel's title follows the current nature rather than a
		// fixed resource string.
		refreshProbaTitle();
	}

	/**
	 * Replaces the whole border each time instead of retitling it.
	 */
	private void refreshProbaTitle() {
		SCompNature nature = (SCompNature)getLogical().getProperty("CompNature");
		_operatorProbaPanel.setBorder(
				BorderFactory.createTitledBorder(nature.getDesc()));
	}
	
	@Override
	public void refreshParameter(String key)
	{
		super.refreshParameter(key);
		/* 
		 * Force Refresh of SFF indicator
		 */
		if("LambdaDU".equals(key) || "LambdaDD".equals(key) || 
		   "LambdaSU".equals(key) || "LambdaSD".equals(key)) {
		  					 SComponentForSILPanel jComp = __keyComponentMap.get(PROPERTY_SFF);
		  					 if(jComp != null) {
		  					 	jComp.updateFromLog();
		  					 }	
		} else if("Lambda".equals(key) || "Dff".equals(key) || 
				  "DC".equals(key) || "DCs".equals(key)) {
			     SComponentForSILPanel jComp = __keyComponentMap.get(PROPERTY_SFF);
				 if(jComp != null) {
				  	jComp.updateFromLog();
				 }	
		}
		
		// If the key maps to a text field with a linked unit combo, the combo is resynced with the
		// new value.
		SComponentForSILPanel jComp = __keyComponentMap.get(key);
		if(jComp instanceof STextFieldVerifFL && 
		   ((STextFieldVerifFL)jComp).getUnitComponent() != null ) {
			((STextFieldVerifFL)jComp).updateUnitComponent();
		}
		
		// Keys that can change locking, identity or nature, plus DC, LawType and Dff, trigger a
		// full updateState.
		if("Boolref".equals(key) || "IdenticalTo".equals(key) ||
		   "Lock".equals(key) || "LockedFile".equals(key) || "CompNature".equals(key))
			updateState();
		if("DC".equals(key) || "LawType".equals(key) || "Dff".equals(key))
			updateState();
		
		// The sub-panel is refreshed last, after this panel's own controls.
		_instrumentParamsPanel.refreshParameter(key);
	}

	
	@Override
	public boolean updateVisibleState()
	{
		// When the base check reports not visible, nothing else is touched and false is returned.
		boolean v = super.updateVisibleStateFor(true, true, false);
		if(v)
		{
			SLogComponentActuSensor log = (SLogComponentActuSensor)getLogical();
			SPart part;
			
			// A sensor's part is its grandparent, while for other actuator/sensor components it is
			// the great-grandparent.
			if (log instanceof SLogComponentSensor)
				part = (SPart) log.getParent().getParent();
			else
				part = (SPart) log.getParent().getParent().getParent();
			String normKey = SILComputationUtils.getNormKey(getDoc().getDocOptions(),part);
			// Enum valueOf throws IllegalArgumentException when the norm key names no IEC
			// constant.
			StandardIEC.IEC norm = StandardIEC.IEC.valueOf(normKey);
			boolean norm61511 = 
					norm.equals(StandardIEC.IEC.IEC_61511_2016) || 
					norm.equals(StandardIEC.IEC.IEC_61511_2016_11_4_6);
			
			// The detailed characteristic is hidden under either IEC 61511 2016 variant.
			_detCharPanel.setVisible(!norm61511);

			// Instrument components show the parameter block; all other natures show the operator
			// probability panel instead.
			boolean showInstrum = (getLogical().getProperty("CompNature") == SCompNature.INSTRUM);
			_globalParamsPanel.setVisible(showInstrum);

			_operatorProbaPanel.setVisible(!showInstrum);
			
			if(showInstrum) {
				boolean mttrActif = 
				   ((SLogComponentActuSensor)getLogical()).isMTTRActif();
				_mttrValueJTF.setVisible(mttrActif);
				_mttrUnitComboBox.setVisible(mttrActif);
				if(mttrActif) {
				  	// The unit combo is resynced only when the field is visible.
				  	_mttrValueJTF.updateUnitComponent();
				}
				_mttrNALabel.setVisible(!mttrActif);
				if(withMttr2()) {
					boolean mttr2Actif = ((SLogComponentActuSensor)getLogical()).isMTTR2Actif();
					_mttr2ValueJTF.setVisible(mttr2Actif);
					_mttr2UnitComboBox.setVisible(mttr2Actif);
					_mttr2NALabel.setVisible(!mttr2Actif);
				}
				
				boolean gammaActif = ((SLogComponentActuSensor)getLogical()).isGammaUsed();
				_gammaJTF.setVisible(gammaActif);
				_gammaUnitLabel.setVisible(gammaActif);
				_gammaNALabel.setVisible(!gammaActif);
				
			}
			
			// Revalidation is needed because the visibility changes alter the layout.
			revalidate();
		}		
		return v;
	}

	@Override
	public boolean updateEnableState()
	{
		// When the lock check reports disabled, the sub-panel's enable state is left untouched.
		boolean e = updateEnableStateForLock();
		if(e) {
			_instrumentParamsPanel.updateEnableState();
		}
		
		return e;
	}
	
	//------------OptionsToolsListener----------
	@Override
	public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
	{
		// Only the Aralia StandardIEC option is handled, since the norm decides whether the
		// detailed characteristic is shown; nothing happens while no component is set.
		if(_log!=null &&
		   OptionToolsInterface.concernProperty(oldOpt,newOpt,"Aralia", "StandardIEC"))
		{
			updateVisibleState();
		}
	}

	//---------LogListener---------------
	@Override
	public void structureChange(int type) { }
	
	@Override
	public void willBeAdded(LogEvent... evts) { }
	
	@Override
	public void added(LogEvent... evts) { }

	@Override
	public void willBeRemoved(LogEvent... evts) { }
	
	@Override
	public void removed(LogEvent... evts) { }
	
	@Override
	public void willBeModified(LogEvent... evts) { }

	@Override
	public void modified(LogEvent... evts)
	{
		if(_log==null) return;
		
		for (LogEvent evt : evts)
		{
			Logical log = evt.getLogical();
			// Only events on a part that is an ancestor of the edited component matter.
			if(log instanceof SPart && ((SPart)log).isParentOf((LogSILBDDVariable)_log))
			{
				if (evt instanceof LogEventProp)
				{
					String[] properties = ((LogEventProp) evt).getProperties();
					for (int i = 0; i < properties.length; i++)
					{
						String prop = properties[i];
						// The break ends the property scan after the first norm-related match, but
						// the remaining events are still examined.
						if(prop.equals("cgfspecificnormeactivate") || 
						   prop.equals("cgfspecificnorme")) {
							updateVisibleState(); break;
						}
					}
				}
				else {
					// Any non-property change on an ancestor part triggers one update and stops
					// processing the rest of the events.
					updateVisibleState();return;
				}
			}
		}
	}

	@Override
	public void modified(int type)
	{
		// Only event type 502 causes a visibility update; all other types are ignored.
		if(type == 502) {
			updateVisibleState();
		}
	}
}
