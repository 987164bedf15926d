/*
 * Shows the children of an SIF entry as tabs, with createNewPanel picking a panel for each child
 * by its data type. A child of type 500 gets a component panel chosen by its part and its
 * secondary flag; types 503 and 502 get a nested instance of this class headed by a channel or
 * part panel; any other type gets a nested instance with no header. When the current variable has
 * a boolean reference, reconstruct shows the header panel disabled and hides the tabs; otherwise
 * it does the reverse.
 */
package SIL.Ihm.SComp.SPanelTab;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SComponentCode;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SPart;
import SIL.Ihm.ExistingPanel;
import SIL.Ihm.SArch.ExistingChanelPanel;
import SIL.Ihm.SArch.ExistingPartPanel;
import SIL.Ihm.SPanelForBDDVariable;
import SIL.Ihm.SPanelTabForBDDVariable;

import Util.Swing.GBC;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Panel a onglets listant les composants contenus dans un SIF.
 */
public class SPanelTabForComponentsOfSIF
extends SPanelTabForBDDVariable
{
	protected ExistingPanel _existingPanel;
	
	public SPanelTabForComponentsOfSIF(Appl appl,ExistingPanel existingPanel){
		super(appl);
		
		setAllowNotUseFullTabRemoval(false);

		setKeyTitle("DLG_SIL_CONTAINT");
		setIcon(ResIcon.getIcon("COMPONENT"));
		_existingPanel=existingPanel;
		
		// This runs after _existingPanel is assigned, because createTopPanel reads it.
		createTopPanel();
	}
	
	private void createTopPanel(){
		// With no header panel, the whole top area is hidden.
		if(_existingPanel==null) {
			_topPanel.setVisible(false);
			return;
		}
		
		int y=0;
		_topPanel.add(_existingPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
	}
	
	@Override
	protected SPanelForBDDVariable createNewPanel(Logical son ) {
		int sonDataType=son.getDataType();

		// For example, a type-500 child whose code part is SENSORS gets a sensor panel;
		// isSecondary is only checked when the part is neither SOLVERS nor SENSORS.
		if(sonDataType==500) {
			SComponentCode code=(SComponentCode)son.getProperty("Code");

			if(code.getPart()==SPart.PartID.SOLVERS) {
				return new SifComponentPanelSolver(_appl);
			}else if(code.getPart()==SPart.PartID.SENSORS) {
				return new SifComponentPanelSensor(_appl);
			}else if(code.isSecondary()){
				return new SifComponentPanelSecActuator(_appl);
			}else{
				return new SifComponentPanelPrimActuator(_appl);
			}
		}
		else if(sonDataType==503) {
			SPanelTabForBDDVariable panel=new SPanelTabForComponentsOfSIF(_appl,new ExistingChanelPanel());
			// The partid compared here belongs to this panel's current variable, not to the child,
			// so tab removal in the nested panel is allowed only under a solvers part.
			boolean allowNotUseFullTabRemoval=_currentVar.getProperty("partid").equals(SPart.PartID.SOLVERS);
			panel.setAllowNotUseFullTabRemoval(allowNotUseFullTabRemoval);
			return panel;
		}
		else if(sonDataType==502) {
			return new SPanelTabForComponentsOfSIF(_appl,new ExistingPartPanel());
		}
		return new SPanelTabForComponentsOfSIF(_appl,null);
	}
	
	@Override
	protected void reconstruct() {
		super.reconstruct();
		
		// With no current variable, the visibility set earlier stays unchanged.
		if(_currentVar==null) {
			return;
		}
		// A variable without boolean references leaves the header and the tabs as they were.
		if(_currentVar instanceof WithBooleanReference){
			BooleanReference ref=BooleanReferenceUtils.getBooleanReference((WithBooleanReference)_currentVar);
			if(ref!=null) {
				if(_existingPanel!=null){
					_existingPanel.setLogicalManager(getLogicalManager());
					_existingPanel.setLogical(_currentVar);
					_existingPanel.refreshComboItems();
					_existingPanel.updateFromLog();

					_existingPanel.setVisible(true);
					// The panel is visible but disabled, so the reference is shown read-only.
					_existingPanel.setEnabled(false);
				}
				_tabbedPane.setVisible(false);
				revalidate();
			}else{
				if(_existingPanel!=null){
					_existingPanel.setVisible(false);
				}
				_tabbedPane.setVisible(true);
				revalidate();
			}
		}
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		if(_existingPanel!=null)_existingPanel.refreshUI();
	}
	
	/** Permet d'etre informé des modifications de la mémoire. */
	@Override
	public void registerSIFChangeSelectionListener() {
		super.registerSIFChangeSelectionListener();
		
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Re-syncs the selection each time the panel becomes visible.
				refreshSelectionOnView();
			}
		});
	}

	@Override
	protected boolean modified(LogSILBDDVariable log,String property) {
		// Only the titles of actuator and sensor tabs that hold a variable are refreshed; the
		// superclass still handles the change afterwards.
		if(log instanceof SLogComponentActuSensor && ("CompBehavior".equals(property) || "IdenticalTo".equals(property) || "Boolref".equals(property)) ) {
			for(int i=0;i<_tabs.size();i++) {
				SPanelForBDDVariable paneSon=_tabs.get(i);
				if(paneSon.getBDDVAriable()==null)continue;
				if(paneSon instanceof SifComponentPanelActuaSensor){
					refreshTitle(i,paneSon);		
				}
			}		
		}
		
		return super.modified(log, property);
	}

}
