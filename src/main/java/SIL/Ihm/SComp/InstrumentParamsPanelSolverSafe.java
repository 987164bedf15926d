/*
 * Builds the Swing form for a solver's safe-mode parameters, made of a constant PFD/PFH sub-panel
 * and a specified-law sub-panel with an edit button. It follows the same flow as the
 * dangerous-mode panel, but it uses the SolverPFDSafe, SolverPFHSafe and LawSafe keys and picks
 * the sub-panel from the SafeModeLaw property. It shows no SIL hints and has no TPC fields.
 */
package SIL.Ihm.SComp;

import Bool.Law.BoolCmdEditLawOnly;

import Cvt.Ctrl.CvtJLabel;
import Cvt.Law.Law;
import Cvt.Res.ResCvt;

import SIL.Doc.LawType;
import SIL.Ihm.UI.SComponentForSILPanel;
import SIL.Ihm.UI.SLabelForSILPanel;
import SIL.Ihm.UI.STextFieldVerifFL;
import SIL.Res.ResSIL;

import Util.Math.CvtDimension;
import Util.Math.Interval;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
*	Paramètres Solver
* 	En cas de mode safe 
*/
public class InstrumentParamsPanelSolverSafe extends InstrumentParamsPanel  {

	/**
	 * Shown only when SafeModeLaw is CST.
	 */
	private CvtJPanel _simpleParamsSPanel;
	private JLabel _pfdSLabel;	
	private JLabel _pfhSLabel;	
	
	private JLabel _pfdUnitSLabel;
	private JLabel _pfhUnitSLabel;
	
	/**
	 * Shown only when SafeModeLaw is LAW_SPEC.
	 */
	private CvtJPanel _specLawSPanel;
	private JLabel _specLawSLabel;

	/**
     * Constructeur
     */
	public InstrumentParamsPanelSolverSafe() {
		// createLayout assigns every field that updateVisibleState and refreshUI use, so it must
		// run before them.
		createLayout();
	}

	/**
	 * Création du formulaire
	 */
	@Override
	protected void createLayout() {
		
		
		CvtJPanel panel = new CvtJPanel();

		//------------------------- Panel Simple
		_simpleParamsSPanel= new CvtJPanel();

		_pfdSLabel = new JLabel(ResSIL.getString("DLG_SIF_PFD_SAFE"));
		// SolverPFDSafe names both the property and the map entry below. The Interval flags differ
		// from those of the dangerous-mode PFD field: true, false instead of true, true.
		STextFieldVerifFL pfdJTF = new STextFieldVerifFL("SolverPFDSafe", "DLG_SIF_PFD_SAFE",
				new Interval(0.0, 1.0,true,false),CvtDimension.PROBABILITY); // Bornes incluses ?
		// Registering the field lets refreshParameter find it by key.
		__keyComponentMap.put("SolverPFDSafe", pfdJTF);
		_pfdUnitSLabel = new JLabel(ResSIL.getString("DLG_SIF_PROBABILITY"));
		
		
		int ySimple=0;

		//--- Ligne1 PFD 
		_simpleParamsSPanel.add(_pfdSLabel,	new GBC(0, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 0, 0));;
		_simpleParamsSPanel.add(pfdJTF,		new GBC(1, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 0));;
		_simpleParamsSPanel.add(_pfdUnitSLabel,	new GBC(2, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 5));;
		ySimple++;

		//--- Ligne2 PFH
		_pfhSLabel = new JLabel(ResSIL.getString("DLG_SIF_PFH_SAFE"));
		STextFieldVerifFL pfhJTF = new STextFieldVerifFL("SolverPFHSafe", "DLG_SIF_PFH_SAFE",
				new Interval(0.0, 1.0,true,false),CvtDimension.RATE); 
		__keyComponentMap.put("SolverPFHSafe", pfhJTF);
		_pfhUnitSLabel = new JLabel(ResSIL.getString("DLG_SIF_FREQUENCY"));
		
		_simpleParamsSPanel.add(_pfhSLabel,	new GBC(0, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 0, 0));;
		_simpleParamsSPanel.add(pfhJTF,		new GBC(1, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 0));;
		_simpleParamsSPanel.add(_pfhUnitSLabel,	new GBC(2, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 5));;
		ySimple++;
	
		// Both sub-panels share cell (0, 0), and updateVisibleState keeps at most one of them
		// visible.
		panel.add(_simpleParamsSPanel,	new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(0));
	
		//---------------- Panel Law Spec
				

		_specLawSPanel= new CvtJPanel();

		_specLawSLabel = new CvtJLabel(ResCvt.getString("DLG_SIFCOMP_SOLVER_SPEC_LAW_LABEL"));
		// Formats the Law held under LawSafe, and shows empty text when the value or the document
		// is null.
		SLabelForSILPanel specLawInfo = new SLabelForSILPanel("           ", "LawSafe") {
			@Override
			protected String convertToString(Object value) throws Exception {
				if (value == null) {
					return "";
				}
				if(InstrumentParamsPanelSolverSafe.this.getDoc()==null) {
					return ""; // cas incident
				}
				Law law = (Law) value;
				StringBuilder sb = new StringBuilder();
				// The law's manager writes the user-facing text into sb, using the document's
				// evaluate helper and options.
				law.getManager().writeForUser(law, sb, InstrumentParamsPanelSolverSafe.this.getDoc().getLogicalManager().getEvaluateHelper(), false, null, InstrumentParamsPanelSolverSafe.this.getDoc().getDocOptions());
				return sb.toString();
			}
		};


		__keyComponentMap.put("LawSafe", specLawInfo);

		JButton specLawButton = new JButton("...");
		specLawButton.addActionListener( e->{
		    editLaw();
		});
		
		_specLawSPanel.add(_specLawSLabel, new GBC(0,0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(0, 0));
		_specLawSPanel.add(specLawInfo, new GBC(1,0).setFill(GridBagConstraints.NONE).setWeight(0, 0).setInsets(0, 5, 0, 5));
		_specLawSPanel.add(specLawButton, new GBC(2,0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));

		panel.add(_specLawSPanel, new GBC(0,0).setFill(GridBagConstraints.HORIZONTAL).setInsets(0)); 

		//------------
		add(panel, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

	}
	
    @Override
	public boolean updateVisibleState() {
    	// The sub-panels are switched only when the base class reports the panel as visible.
    	boolean visible = super.updateVisibleState();
    	
    	if(visible) {
    		// Safe mode has no TPC sub-panel, so TPC, like any other law type but CST and
    		// LAW_SPEC, hides both sub-panels.
    		LawType lawSafe = (LawType) getLogical().getProperty("SafeModeLaw");
    		_simpleParamsSPanel.setVisible(lawSafe == LawType.CST);
    	
    		_specLawSPanel.setVisible(lawSafe == LawType.LAW_SPEC);
    	
    		// Revalidation makes the layout reflect the new visibility.
    		revalidate();
    	}
    	
    	return visible;
    }

	@Override
    public void refreshParameter(String key) {
		super.refreshParameter(key);

		// The unit refresh applies only to text fields with a linked unit component, and
		// createLayout links none here.
		SComponentForSILPanel jComp = __keyComponentMap.get(key);
		if (jComp instanceof STextFieldVerifFL
				&& ((STextFieldVerifFL)jComp).getUnitComponent() != null) {
			((STextFieldVerifFL)jComp).updateUnitComponent();
		}

		
		// These keys trigger a full updateState; unlike dangerous mode, there are no SIL hints to
		// rebuild.
		if ("Boolref".equals(key)
				|| "IdenticalTo".equals(key)
				|| "Lock".equals(key)
				|| "LockedFile".equals(key)
				|| "CompNature".equals(key)
				) {
			updateState();
		}
		
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		// All texts are read again from the resources so the labels follow the current strings.
		_pfdSLabel.setText(ResSIL.getString("DLG_SIF_PFD_SAFE"));
		_pfdSLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_PFD_TOOLTIP")));
		_pfhSLabel.setText(ResSIL.getString("DLG_SIF_PFH_SAFE"));
		_pfhSLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_PFH_TOOLTIP")));
		_pfdUnitSLabel.setText(ResSIL.getString("DLG_SIF_PROBABILITY"));
		_pfhUnitSLabel.setText(ResSIL.getString("DLG_SIF_FREQUENCY"));
		
	
		_specLawSLabel.setText(ResSIL.getString("DLG_SIFCOMP_SOLVER_SPEC_LAW_LABEL"));

	}
	


	private void editLaw() {
		// The command edits the LawSafe property, which is kept separate from the dangerous-mode
		// Law.
		BoolCmdEditLawOnly cmd = new BoolCmdEditLawOnly(getDoc(),getLogical(), "LawSafe");
		// The command runs before addCommandUndo records it, so the undo entry covers an edit that
		// has already been applied.
		cmd.firstdo();
		addCommandUndo(cmd, "LawSafe");
	}
	
}
