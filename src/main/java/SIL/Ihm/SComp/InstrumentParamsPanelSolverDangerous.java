/*
 * Builds and maintains the Swing form for a solver's dangerous-failure parameters as three
 * alternative sub-panels: constant PFD/PFH values with derived SIL hints, lambda/MTTR/gamma fields
 * for the TPC law, and a specified-law summary with an edit button. createLayout runs from the
 * constructor and registers each editable component in __keyComponentMap under its property key,
 * and refreshParameter later finds components by the same key. updateVisibleState shows the
 * sub-panel that matches the logical component's LawType. setSilInfo recomputes the SIL texts when
 * PFD or PFH changes, when the log is reloaded and when the UI texts are refreshed.
 */
package SIL.Ihm.SComp;

import Bool.Law.BoolCmdEditLawOnly;
import Bool.Utils.SILUtils;

import Cvt.Ctrl.CvtJLabel;
import Cvt.Law.Law;
import Cvt.Res.ResCvt;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponentSolver;
import SIL.Ihm.UI.SComboboxForEnum;
import SIL.Ihm.UI.SComponentForSILPanel;
import SIL.Ihm.UI.SLabelForSILPanel;
import SIL.Ihm.UI.STextFieldVerifFL;
import SIL.Res.ResSIL;

import Util.Math.CvtDimension;
import Util.Math.Interval;
import Util.Math.RateUnit;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
*	Paramètres Solver
*/
public class InstrumentParamsPanelSolverDangerous extends InstrumentParamsPanel  {

	/**
	 * Holds the constant-value PFD and PFH rows and their SIL hints; it is shown only when LawType
	 * is CST.
	 */
	private CvtJPanel _simpleParamsDPanel;
	private JLabel _pfdDLabel;	
	private JLabel _pfhDLabel;	
	
	/**
	 * setSilInfo fills this with the SIL level derived from the stored PFD, and empties it when
	 * the solver has a gate reference.
	 */
	private JLabel _silPFDInfoDLabel;
	private JLabel _silPFHInfoDLabel;
	
	private JLabel _pfdUnitDLabel;
	private JLabel _pfhUnitDLabel;
	
	/**
	 * Holds the lambda, MTTR and gamma rows; it is shown only when LawType is TPC.
	 */
	private CvtJPanel _tpcParamsPanel;
	protected JLabel _lambdaLabel;
	protected JLabel _mttrLabel;
	protected JLabel _gammaLabel;
	protected JLabel	_gammaUnitLabel;
	
	/**
	 * Holds the specified-law summary and its edit button; it is shown only when LawType is
	 * LAW_SPEC.
	 */
	private CvtJPanel _specLawDPanel;
	private JLabel _specLawDLabel;


	/**
     * Constructeur
     */
	public InstrumentParamsPanelSolverDangerous() {
		// Every component field is assigned in createLayout, so the refresh and visibility methods
		// depend on this call having run first.
		createLayout();
	}

	/**
	 * Création du formulaire
	 */
	@Override
	protected void createLayout() {
		
		
		CvtJPanel panel = new CvtJPanel();

		//------------------------- Panel Simple
		_simpleParamsDPanel= new CvtJPanel();

		_pfdDLabel = new JLabel(ResSIL.getString("DLG_SIF_PFD_DANGEROUS"));
		// SolverPFD is the field key, the map key below and the property that setSilInfo reads, so
		// the three must stay in step.
		STextFieldVerifFL pfdJTF = new STextFieldVerifFL("SolverPFD", "DLG_SIF_PFD_DANGEROUS",
				new Interval(0.0, 1.0,true,true),CvtDimension.PROBABILITY); // Bornes incluses ?
		// Registering the field lets refreshParameter find it when the SolverPFD property changes.
		__keyComponentMap.put("SolverPFD", pfdJTF);
		_pfdUnitDLabel = new JLabel(ResSIL.getString("DLG_SIF_PROBABILITY"));
		
		
		int ySimple=0;

		//--- Ligne1 PFD + silinfo
		_simpleParamsDPanel.add(_pfdDLabel,	new GBC(0, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 0, 0));;
		_simpleParamsDPanel.add(pfdJTF,		new GBC(1, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 0));;
		_simpleParamsDPanel.add(_pfdUnitDLabel,	new GBC(2, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 5));;
		ySimple++;

		//--- Ligne2 SIFInfo
		_silPFDInfoDLabel = new CvtJLabel("");
		// The label spans the three grid columns (width 3), so the SIL hint sits centred under the
		// PFD row.
		_simpleParamsDPanel.add(_silPFDInfoDLabel,	new GBC(0, ySimple, 3, 1).setAnchor(GridBagConstraints.CENTER).setInsets(5, 5, 5, 5));
		ySimple++;
		
		//--- Ligne3 PFH
		_pfhDLabel = new JLabel(ResSIL.getString("DLG_SIF_PFH_DANGEROUS"));
		STextFieldVerifFL pfhJTF = new STextFieldVerifFL("SolverPFH", "DLG_SIF_PFH_DANGEROUS",
				new Interval(0.0, 1.0,true,true),CvtDimension.RATE); 
		__keyComponentMap.put("SolverPFH", pfhJTF);
		_pfhUnitDLabel = new JLabel(ResSIL.getString("DLG_SIF_FREQUENCY"));
		
		_simpleParamsDPanel.add(_pfhDLabel,	new GBC(0, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 0, 0));;
		_simpleParamsDPanel.add(pfhJTF,		new GBC(1, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 0));;
		_simpleParamsDPanel.add(_pfhUnitDLabel,	new GBC(2, ySimple).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 5));;
		ySimple++;
		
		//--- Ligne4 SIFInfo
		_silPFHInfoDLabel = new CvtJLabel("");
		_simpleParamsDPanel.add(_silPFHInfoDLabel,	new GBC(0, ySimple, 3, 1).setAnchor(GridBagConstraints.CENTER).setInsets(5, 5, 5, 5));
		ySimple++;
		

		// All three sub-panels go into the same cell (0, 0) of panel. They overlap in place, and
		// updateVisibleState keeps only the one that matches the law type visible.
		panel.add(_simpleParamsDPanel,	new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(0));
		
		
		//----------------------- Panel TPC
		
		_tpcParamsPanel= new CvtJPanel();

		int ysubPanel =0;
		
		//--- Ligne1
		_lambdaLabel = new JLabel(ResSIL.getString("DLG_SIF_LAMBDA_DU"));
		STextFieldVerifFL lambdaJTF = new STextFieldVerifFL("Lambda", "DLG_SIF_LAMBDA_DU_TOOLTIP",
				new Interval(0.0, 1.0,false,true),CvtDimension.RATE); 
		__keyComponentMap.put("Lambda", lambdaJTF);
		
		// The lambda unit is fixed to per hour. Linking it through setUnitComponent lets
		// refreshParameter refresh it with updateUnitComponent.
		JLabel lambdaUnitLabel = new JLabel(RateUnit.HOUR_1.getSymbol());
		lambdaJTF.setUnitComponent(lambdaUnitLabel);

		_tpcParamsPanel.add(_lambdaLabel,	new GBC(0, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 0, 0).setWeight(0, 0));
		// Weight 100 on the value column lets the field take the extra width, while the label and
		// unit columns keep weight 0.
		_tpcParamsPanel.add(lambdaJTF,		new GBC(1, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 0).setWeight(100, 0));
		_tpcParamsPanel.add(lambdaUnitLabel,new GBC(2, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 5).setWeight(0, 0));
		ysubPanel ++;

		//--- Ligne2
		_mttrLabel = new JLabel(ResSIL.getString("DLG_SIF_MTTR"));
		// MTTR has no upper bound. Its unit is picked from the usual time units in a combo box
		// registered under its own MTTRUnit key.
		STextFieldVerifFL mttrValueJTF = new STextFieldVerifFL("MTTR", "DLG_SIF_MTTR_TOOLTIP",
					new Interval(0.0, Double.POSITIVE_INFINITY, true,true),CvtDimension.TIME); 
		SComboboxForEnum mttrUnitComboBox = new SComboboxForEnum(TimeUnit.getUsualUnits(), "MTTRUnit");
		__keyComponentMap.put("MTTR", mttrValueJTF);
		__keyComponentMap.put("MTTRUnit", mttrUnitComboBox);
		// Linking the combo box as the field's unit component lets refreshParameter update it
		// together with the MTTR value.
		mttrValueJTF.setUnitComponent(mttrUnitComboBox);

		_tpcParamsPanel.add(_mttrLabel,			new GBC(0, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 0, 0).setWeight(0, 0));
		_tpcParamsPanel.add(mttrValueJTF,		new GBC(1, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 0).setWeight(100, 0));
		_tpcParamsPanel.add(mttrUnitComboBox,	new GBC(2, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 0, 5).setWeight(0, 0));
		ysubPanel ++;
		

		//--- Ligne3
		_gammaLabel = new JLabel(ResSIL.getString("DLG_SIF_GAMMA"));
		STextFieldVerifFL gammaJTF = new STextFieldVerifFL("Gamma", "DLG_SIF_GAMMA_TOOLTIP",
				new Interval(0.0, 1.0,true,true),CvtDimension.PROBABILITY); 
		__keyComponentMap.put("Gamma", gammaJTF); 
		_gammaUnitLabel = new CvtJLabel(ResSIL.getString("DLG_SIF_PROBABILITY"));
		
		_tpcParamsPanel.add(_gammaLabel,	new GBC(0, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(0, 5, 5, 0).setWeight(0, 0));
		_tpcParamsPanel.add(gammaJTF,		new GBC(1, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 5, 0).setWeight(100, 0));
		_tpcParamsPanel.add(_gammaUnitLabel,new GBC(2, ysubPanel).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 5, 5).setWeight(0, 0));
		ysubPanel ++;
		

		panel.add(_tpcParamsPanel,	new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(0).setWeight(100, 0));

		//---------------- Panel Law Spec
		
		
		_specLawDPanel= new CvtJPanel();

		_specLawDLabel = new CvtJLabel(ResCvt.getString("DLG_SIFCOMP_SOLVER_SPEC_LAW_LABEL"));
		// convertToString produces this label's text from the Law stored under the Law key; the
		// blank string is only the starting text.
		SLabelForSILPanel specLawInfo = new SLabelForSILPanel("           ", "Law") {
			@Override
			protected String convertToString(Object value) throws Exception {
				// A missing law is shown as empty text.
				if (value == null) {
					return "";
				}
				// Without a document there is no evaluate helper or option set to format with, so
				// empty text is returned instead of dereferencing null.
				if(InstrumentParamsPanelSolverDangerous.this.getDoc()==null) {
					return ""; // cas incident
				}
				Law law = (Law) value;
				StringBuilder sb = new StringBuilder();
				// The law's own manager writes the user-facing form into sb, using the document's
				// evaluate helper and options.
				law.getManager().writeForUser(law, sb, InstrumentParamsPanelSolverDangerous.this.getDoc().getLogicalManager().getEvaluateHelper(), false, null, InstrumentParamsPanelSolverDangerous.this.getDoc().getDocOptions());
				return sb.toString();
			}
		};


		__keyComponentMap.put("Law", specLawInfo);

		JButton specLawButton = new JButton("...");
		// The button starts law editing through an undoable command; see editLaw.
		specLawButton.addActionListener( e->{
		    editLaw();
		});
		
		_specLawDPanel.add(_specLawDLabel, new GBC(0,0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(0, 0));
		_specLawDPanel.add(specLawInfo, new GBC(1,0).setFill(GridBagConstraints.NONE).setWeight(0, 0).setInsets(0, 5, 0, 5));
		_specLawDPanel.add(specLawButton, new GBC(2,0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));

		panel.add(_specLawDPanel, new GBC(0,0).setFill(GridBagConstraints.HORIZONTAL).setInsets(0)); 

		//------------
		add(panel, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

	}
	
    @Override
	public boolean updateVisibleState() {
    	// The base class decides overall visibility, and the sub-panels are switched only while
    	// the panel is shown.
    	boolean visible = super.updateVisibleState();
    	
    	if(visible) {
    		// A LawType other than CST, TPC or LAW_SPEC, including null, hides all three
    		// sub-panels.
    		LawType law = (LawType) getLogical().getProperty("LawType");
    		_simpleParamsDPanel.setVisible(law == LawType.CST);
    		_tpcParamsPanel.setVisible(law == LawType.TPC);
    		_specLawDPanel.setVisible(law == LawType.LAW_SPEC);
    		
    		// Revalidation makes the layout recompute after the sub-panel visibility changes.
    		revalidate();
    	}
    	
    	return visible;
    }

	@Override
    public void refreshParameter(String key) {
		super.refreshParameter(key);

		// Fields with a linked unit component (lambda and MTTR here) get their unit refreshed with
		// the value. A key with no registered component yields null and fails the instanceof test.
		SComponentForSILPanel jComp = __keyComponentMap.get(key);
		if (jComp instanceof STextFieldVerifFL
				&& ((STextFieldVerifFL)jComp).getUnitComponent() != null) {
			((STextFieldVerifFL)jComp).updateUnitComponent();
		}

		
		// These keys trigger a full updateState rather than a single-field refresh.
		if ("Boolref".equals(key)
				|| "IdenticalTo".equals(key)
				|| "Lock".equals(key)
				|| "LockedFile".equals(key)
				|| "CompNature".equals(key)
				) {
			updateState();
		}
		
		// A new PFD or PFH value changes the derived SIL hints, so both are rebuilt.
		if ("SolverPFD".equals(key)
				|| "SolverPFH".equals(key)
				) {
			setSilInfo();
		}

	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		// Texts are read again from the resources so the labels follow the current strings, and
		// the SIL hints are rebuilt the same way.
		_pfdDLabel.setText(ResSIL.getString("DLG_SIF_PFD_DANGEROUS"));
		_pfdDLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_PFD_TOOLTIP")));
		_pfhDLabel.setText(ResSIL.getString("DLG_SIF_PFH_DANGEROUS"));
		_pfhDLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_PFH_TOOLTIP")));
		
		_pfdUnitDLabel.setText(ResSIL.getString("DLG_SIF_PROBABILITY"));
		_pfhUnitDLabel.setText(ResSIL.getString("DLG_SIF_FREQUENCY"));
		
		
		setSilInfo();
		
		_lambdaLabel.setText(ResSIL.getString("DLG_SIF_LAMBDA_DU"));
		_mttrLabel.setText(ResSIL.getString("DLG_SIF_MTTR"));
		_gammaLabel.setText(ResSIL.getString("DLG_SIF_GAMMA"));
		_gammaUnitLabel.setText(ResSIL.getString("DLG_SIF_PROBABILITY"));
		
		_specLawDLabel.setText(ResSIL.getString("DLG_SIFCOMP_SOLVER_SPEC_LAW_LABEL"));

	}
	
	@Override
	public void updateFromLog() {
		// After the base class reloads from the log, the SIL hints are recomputed from the new
		// values.
		super.updateFromLog();
		
		setSilInfo();
	}
	
	
	private void setSilInfo() {
		// With no logical component there is nothing to read, and the labels keep their previous
		// text.
		if (getLogical() == null) return;
		// The logical component must be an SLogComponentSolver here; any other type raises a
		// ClassCastException.
		SLogComponentSolver solver=(SLogComponentSolver) getLogical();
		if( solver.isWithGateRef()){ // sif ref : pas d'info SIL
			// Both hints are cleared rather than left with values from an earlier state.
			_silPFDInfoDLabel.setText("");
			_silPFHInfoDLabel.setText("");
		}else {
		
			//--- PFD
			double pfd = ((SLogComponentSolver)  getLogical()).getNumericValue("SolverPFD");
			// SILUtils maps the numeric SolverPFD value to a SIL level, which is inserted as text
			// into the DLG_SIL_SOLVER_PFD_INFO message.
			int sil = SILUtils.getSILfromPFD(pfd);
			_silPFDInfoDLabel.setText(ResCvt.msgFormat("DLG_SIL_SOLVER_PFD_INFO",String.valueOf(sil)));
	
			//--- PFH
			double pfh = ((SLogComponentSolver)  getLogical()).getNumericValue("SolverPFH");
			// The PFH hint uses the separate PFH mapping, so the two displayed levels can differ.
			int silpfh = SILUtils.getSILfromPFH(pfh);
			_silPFHInfoDLabel.setText(ResCvt.msgFormat("DLG_SIL_SOLVER_PFH_INFO",String.valueOf(silpfh)));
		}
	}

	private void editLaw() {
		// The command is bound to the current document, the logical component and the Law
		// property.
		BoolCmdEditLawOnly cmd = new BoolCmdEditLawOnly(getDoc(),getLogical(), "Law");
		// firstdo runs the edit before the command is registered, so addCommandUndo records an
		// edit that has already been applied.
		cmd.firstdo();
		addCommandUndo(cmd, "Law");
	}
	
}
