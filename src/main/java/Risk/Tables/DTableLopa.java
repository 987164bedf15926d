/*
 * Shows LOPA rows in a grouped-column log table and reacts to cell selection by asking the
 * application to display the object behind the clicked cell. For a barrier cell, that object is
 * the matching barrier node. For a state cell, it is the CI or ER state. Otherwise it is the row's
 * LOPA itself. The table also supplies a column-management dialog with extra controls for a
 * minimum barrier count and a frequency unit. getColFilterBox refreshes that count from the
 * document options "Lopa"/"BarMinima" every time the dialog is requested.
 */
package Risk.Tables;

import Cvt.Appl;
import Cvt.Box.BoxManageColumns;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.Util.Swing.table.CvtJXTable;

import ETree.Doc.ELogBarrierLaw;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLopaDetailed;
import Risk.Doc.DLogState;
import Risk.Res.ResRisk;

import Util.Exception.DialogException;
import Util.Math.RateUnit;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

public class DTableLopa extends CvtJXTableLogWithGroupedCol
{

	public DTableLopa(ModelTableLogWithDelegateWithGroupedCol model)
	{
		super(model);
	}

	@Override
	protected void copy(CvtJXTable src)
	{
		super.copy(src);
	}

	@Override
	public CvtJXTable clone()
	{
		// The clone starts with a null model, and copy then fills it from this table through the
		// inherited copy.
		DTableLopa clone = new DTableLopa(null);
		clone.copy(this);
		return clone;
	}

	@Override
	public void selectionChanged(int rowIndex, int columnIndex)
	{
		// A row index of -1 means no row is selected, so nothing is displayed.
		if (rowIndex == -1)
			return;
		
		// View indices differ from model indices once rows are sorted or columns moved, and every
		// lookup below uses model coordinates.
		int modelRow = convertRowIndexToModel(rowIndex);
		int modelCol = convertColumnIndexToModel(columnIndex);
		ModelTableLogWithDelegates model = (ModelTableLogWithDelegates) getModel();
		DLogLopaDetailed lopa = (DLogLopaDetailed) model.getLogical(modelRow);
		if (lopa == null)
			return;
		
		// The LOPA row is the default selection, kept when the cell is null or holds neither a
		// barrier law nor a state.
		Logical sel = lopa;
		Object o = model.getValueAt(modelRow, modelCol);
		if (o != null && o instanceof ELogBarrierLaw)
		{
			ELogBarrierLaw barrier = (ELogBarrierLaw) o;
			List<DLogBarrierNode> nodes = lopa.getBarrierNodes(barrier);
			// One barrier law can fill several columns of a row, so the occurrence number picks
			// the node. With columns [A, B, A], clicking the third column gives occ 1, and
			// nodes.get(1) returns A's second node.
			int occ = getOccurenceIdx(modelRow, modelCol, barrier);
			assert(occ < nodes.size());
			sel = nodes.get(occ);
		}
		else if (o != null && o instanceof DLogState)
		{
			// The match is by identity: a state equal to the CI delegate selects CI, and any other
			// state selects ER.
			if (lopa.getCI().getLogDelegate() == o)
				sel = lopa.getCI();
			else
				sel = lopa.getER();
		}
		
		Appl.getAppl().displayLogical(sel, true, false, true, true);
	}
	
	/**
	 * Counts cells to the left of modelCol in the same row that hold the very same barrier object
	 * (==). The first occurrence returns 0, and columns from modelCol onward are ignored.
	 */
	private int getOccurenceIdx(int modelRow, int modelCol, ELogBarrierLaw barrier)
	{
		ModelTableLogWithDelegates model = (ModelTableLogWithDelegates) getModel();
	    int occ = 0;
	    for (int i = 0; i < modelCol; ++i)
	    {
	    	if (model.getValueAt(modelRow, i) == barrier)
	    		++occ;
	    }
	    return occ;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// / Colonnes
	//
	public class BoxManageColumnsLopa extends BoxManageColumns
	{
		/**
		 * Set by getColFilterBox from the document options, written to the text field by
		 * copyToCtrl, and parsed back by copyFromCtrl.
		 */
		public int barrierMinCount;
		
		public BoxManageColumnsLopa(JDialog parent, TableModel model)
		{
			super(parent, model);
		}

		public BoxManageColumnsLopa(JFrame parent, TableModel model)
		{
			super(parent, model);
		}

		@Override
		protected JPanel createColumsPanel()
		{
			// The layout has two label/control rows and then a checkbox spanning both grid
			// columns; y advances after each row.
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setPreferredSize(new Dimension(370, 150));
			panel.setBorder(new EmptyBorder(10, 10, 10, 10));

			int y = 0;
			// Ligne nbBarrier min
			{
				JLabel mincountLbl = new JLabel(ResRisk.getString("OPTION_LOPA_BARRIER_COUNT_MINIMA")); //$NON-NLS-1$
				mincountLbl.setToolTipText(ResRisk.getString("OPTION_LOPA_BARRIER_COUNT_MINIMA_DESC")); //$NON-NLS-1$
				_barrierMinCountCtrl = new CvtJTextField(5);
				_barrierMinCountCtrl.setToolTipText(ResRisk.getString("OPTION_LOPA_BARRIER_COUNT_MINIMA_DESC")); //$NON-NLS-1$
				panel.add(mincountLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(100, 0));
				panel.add(_barrierMinCountCtrl, new GBC(1, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(100, 0).setInsets(2));
			}
			{
				JLabel freqUnitLbl = new JLabel(ResRisk.getString("OPTION_LOPA_FREQ_UNIT")); //$NON-NLS-1$
				freqUnitLbl.setToolTipText(ResRisk.getString("OPTION_LOPA_FREQ_UNIT_DESC")); //$NON-NLS-1$
				_freqUnitCtrl = new JComboBoxForEnum(RateUnit.values());
				panel.add(freqUnitLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(100, 0));
				panel.add(_freqUnitCtrl, new GBC(1, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(100, 0).setInsets(2));
			}


			// This checkbox mirrors the inherited desactivateRowSorter flag in both copy
			// directions.
			_desactivateCBx = new JCheckBox(ResCvt.getString("DLG_COLUMN_MANAGER_SORT")); //$NON-NLS-1$
			panel.add(_desactivateCBx, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));

			return panel;
		}

		@Override
		protected void copyToCtrl()
		{
			_barrierMinCountCtrl.setText(String.valueOf(barrierMinCount));
			_desactivateCBx.setSelected(desactivateRowSorter);
		}

		@Override
		protected void copyFromCtrl() throws DialogException
		{
			desactivateRowSorter = _desactivateCBx.isSelected();
			try
			{
				// Non-numeric or empty text becomes a DialogException aimed at the text field.
				// desactivateRowSorter is already updated at that point, while barrierMinCount
				// keeps its old value.
				barrierMinCount = Integer.parseInt(_barrierMinCountCtrl.getText());
			}
			catch (NumberFormatException e)
			{
				throw new DialogException(e.getMessage(), _barrierMinCountCtrl);
			}
		}

		// Contrôles

		private CvtJTextField _barrierMinCountCtrl;
		private JComboBoxForEnum  _freqUnitCtrl;
	}

	@Override
	protected BoxManageColumns createFilterBox()
	{
		// The enclosing JDialog is preferred as the owner, with a fallback to the enclosing
		// JFrame, which is null if the table sits in neither.
		JDialog dial = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
		BoxManageColumns box;
		if (dial != null)
			box = new BoxManageColumnsLopa(dial, getModel());
		else
		{
			JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
			box = new BoxManageColumnsLopa(frame, getModel());
		}
		return box;
	}
	
	@Override
	public BoxManageColumns getColFilterBox()
	{
		// The cast relies on createFilterBox having built a BoxManageColumnsLopa, and the minimum
		// is reread from the options on every call.
		BoxManageColumnsLopa box = (BoxManageColumnsLopa) super.getColFilterBox();
		ModelTableLogWithDelegates model = (ModelTableLogWithDelegates) getModel();
		OptionsTools opts = model.getDoc().getDocOptions();
		box.barrierMinCount = opts.getIntProperty("Lopa", "BarMinima"); //$NON-NLS-1$ //$NON-NLS-2$
		return box;
		
	}


}
