/*
 * Restricts the consequence-matrix coefficient delegate to a single coefficient, the matrix's risk
 * key, and provides no column header renderer of its own.
 */
package Risk.Tables.Delegates;

import Bool.Doc.LogMatrixModel;

import Cvt.TableLog.ModelTableLogAbstract;

import ETree.Tables.Delegates.EModelTableConsequenceMatCoeff;

import javax.swing.table.TableCellRenderer;

public class DModelTableConsequenceMatRiskKey extends EModelTableConsequenceMatCoeff
{

	public DModelTableConsequenceMatRiskKey(ModelTableLogAbstract baseTableModel, LogMatrixModel eLogMatrix)
	{
		super(baseTableModel, eLogMatrix);
	}

	@Override
	protected void initCoeffs()
	{
		// Only one entry is added, so the risk key is the only coefficient this delegate shows.
		_coeffs.add(getMatrix().getRiskKey());
	}


	@Override
	public TableCellRenderer getColumnHeaderCellRenderer(int column)
	{
		return null;
	}

}
