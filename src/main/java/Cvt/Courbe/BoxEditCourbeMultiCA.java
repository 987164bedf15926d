/*
 * Edits a curve built across several case analyses. The axes panel holds a filter panel for
 * matching text and indices, plus an optional parameter chosen from every parameter name found in
 * the document's result bank. copyFromCtrl rejects a parameter that some case returned by getCases
 * does not declare. The filter panel's default point model follows the first point of the first
 * selected result, and the generic values are always Min, Max and Mean.
 */
package Cvt.Courbe;

import Computation.Case.CAResult;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemResultPanel;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class BoxEditCourbeMultiCA extends BoxEditCourbeWithCAResult {

	/**
	 * Null means no parameter is used.
	 */
	private String _parameterExportName;

	/**
	 * Created and initialized in the constructor; createAxesPanel places it.
	 */
	private ScriptItemResultPanel _filterPanel;
	private JCheckBox _useParamCheckBox;

	private JComboBox _parameterCombo;

	public BoxEditCourbeMultiCA(JDialog parent, Document doc) {
		super(parent, doc);
		this._filterPanel = new ScriptItemResultPanel();
		this._filterPanel.doCreate();
	}

	/**
	 * Returns null when no case or result path is selected; only the first path is used.
	 */
	private CAResult getCAResult() {

		CaseAnalysis ca = getSelectedCA();
		if (ca == null) {
			return null;
		}
		List<Object[]> resultPath = getSelectedCAResult();
		if (resultPath == null || resultPath.isEmpty()) {
			return null;
		}
		return ca.getCAResult(resultPath.get(0));
	}

	private CAPoint getCApoint() {

		final CAResult res = getCAResult();
		if (res == null) {
			return null;
		}
		if (res.size() == 0) {
			return null;
		}

		// The first element is cast to CAPoint and serves only as a model for the filter panel.
		return (CAPoint) res.get(0);
	}

	@Override
	protected void doCreate() {
		super.doCreate();
		this._bankTreePanel.setPreferredSize(new Dimension(200, 200));
	}

	@Override
	protected JPanel createAxesPanel() {

		JPanel axePanel = new CvtJPanel();

		axePanel.add(this._filterPanel, new GBC(0, 0).setFill(GBC.BOTH).setInsets(0));

		this._useParamCheckBox = new JCheckBox(ResCvt.getString("DLG_COURBE_CA_MULTI_USE_PARAMETER"));
		this._useParamCheckBox.setToolTipText(ResCvt.getString("DLG_COURBE_CA_MULTI_USE_PARAMETER_TOOLTIP"));
		this._useParamCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				BoxEditCourbeMultiCA.this._parameterCombo
				        .setEnabled(BoxEditCourbeMultiCA.this._useParamCheckBox.isSelected());
			}
		});
		// The items come from a TreeSet, so they are sorted and free of duplicates.
		this._parameterCombo = new JComboBox(getParameters().toArray());

		CvtJPanel paramPanel = new CvtJPanel();

		paramPanel.add(this._useParamCheckBox, new GBC(0, 0).setAnchor(GBC.WEST));
		paramPanel.add(this._parameterCombo, new GBC(1, 0).setAnchor(GBC.WEST));

		axePanel.add(paramPanel, new GBC(0, 1).setAnchor(GBC.WEST).setInsets(5));

		return axePanel;
	}

	@Override
	public String getJavaHelpID() {
		return "courbes.CourbesCA";
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();

		this._filterPanel.copyFromCtrl();

		if (!this._useParamCheckBox.isSelected()) {
			this._parameterExportName = null;
		} else {
			this._parameterExportName = String.valueOf(this._parameterCombo.getSelectedItem());

			List<CaseAnalysis> cases = getCases();
			// The first case missing the parameter aborts with a message naming both the parameter
			// and the case, and the error points at the combo.
			for (CaseAnalysis caseAnalysis : cases) {
				if (!caseAnalysis.getParameters().contains(this._parameterExportName)) {
					throw new DialogException(
					        ResCvt.msgFormat("DLG_COURBE_CA_MULTI_PRAM_NOT_FOUND_IN_CASE_MF",
					                this._parameterExportName, caseAnalysis.getName()),
					        this._parameterCombo);
				}
			}
		}
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();

		// Selecting first and then maybe deselecting makes the listener fire, so the combo's
		// enabled state matches the checkbox.
		this._useParamCheckBox.setSelected(true);
		if (this._parameterExportName != null && this._parameterExportName.length() > 0) {
			// On a non-editable combo, a name that is not in the list leaves the selection
			// unchanged.
			this._parameterCombo.setSelectedItem(this._parameterExportName);
		} else {
			this._useParamCheckBox.setSelected(false);
		}

		refreshAxePanel();
		refreshGenerics();

		pack();
	}

	@Override
	protected void refreshAxePanel() {

		final CAPoint pt = getCApoint();

		// Reads pending edits before copyToCtrl, so changing the model does not discard what the
		// user typed.
		this._filterPanel.copyFromCtrl();

		if (pt == null) {
			// With no point available, a new CAPointTimeValue serves as the default model.
			this._filterPanel.setDefaultPointModel(new CAPointTimeValue());
		} else {
			this._filterPanel.setDefaultPointModel(pt);
		}
		this._filterPanel.copyToCtrl();
	}

	@Override
	protected void refreshGenerics() {

		List<GenericValue> newGenes = new ArrayList<GenericValue>();

		// All three start at 0.0; the third argument is a resource key.
		GenericValueDouble geneMin = new GenericValueDouble("Min", Double.valueOf(0.0), "DLG_COURBE_COURBEDATA_GENE_MIN");
		newGenes.add(geneMin);

		GenericValueDouble geneMax = new GenericValueDouble("Max", Double.valueOf(0.0), "DLG_COURBE_COURBEDATA_GENE_MAX");
		newGenes.add(geneMax);

		GenericValueDouble geneMean = new GenericValueDouble("Mean", Double.valueOf(0.0), "DLG_COURBE_COURBEDATA_GENE_MEAN");
		newGenes.add(geneMean);

		// Keeps the display flag of any old value whose key matches a new one.
		for (GenericValue oldGenericValue : this.allGenerics) {
			final String key = oldGenericValue.getKey();

			for (GenericValue newGene : newGenes) {
				if (newGene.getKey().equals(key)) {
					newGene.setDisplay(oldGenericValue.isDisplayed());
				}
			}
		}

		this.allGenerics = newGenes;
		// Cleared before refilling so the map holds exactly one entry per checkbox.
		this._mapGene.clear();
		this._genericsPanel.removeAll();
		for (GenericValue genericValue : this.allGenerics) {
			JCheckBox chbx = new JCheckBox(genericValue.getName());
			chbx.setSelected(genericValue.isDisplayed());
			this._mapGene.put(genericValue, chbx);
			this._genericsPanel.add(chbx);
		}
		this._genericsPanel.revalidate();
	}

	/*****************/
	/** Getters / Setters */
	/*****************/

	public String getMatchingTxt() {
		// The filter settings live in the filter panel; these accessors only delegate to it.
		return this._filterPanel.getMatchingTxt();
	}

	public String getIdxToDisplay() {
		return this._filterPanel.getIdxToDisplay();
	}

	public String getIdxForFilter() {
		return this._filterPanel.getIdxForFilter();
	}

	public void setIdxToDisplay(String idxTiDisplay) {
		this._filterPanel.setIdxToDisplay(idxTiDisplay);
	}

	public void setIdxForFilter(String idxForFilter) {
		this._filterPanel.setIdxForFilter(idxForFilter);
	}

	public void setMatchingTxt(String matchingTxt) {
		this._filterPanel.setMatchingTxt(matchingTxt);
	}

	public String getParameterName() {
		return this._parameterExportName;
	}

	public void setParameterName(String parameterName) {
		this._parameterExportName = parameterName;
	}

	/**
	 * Gathers names from all cases in the result bank, not just the selected ones.
	 */
	private TreeSet<String> getParameters() {
		final TreeSet<String> params = new TreeSet<String>();
		List<CaseAnalysis> cases = this._doc.getResultBank().getAllCases();
		for (CaseAnalysis caseAnalysis : cases) {
			params.addAll(caseAnalysis.getParameters());
		}
		return params;
	}
}
