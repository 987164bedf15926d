/*
 * Table panel over OModelTableSimulationEquipment that shows only the components carrying
 * attributes and offers no delete action.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLog;

import Petro.Doc.OComponentWithAttributs;

import javax.swing.RowFilter;

public class OPanelSimulationField extends PanelEditLog
{
	public OPanelSimulationField(Appl appl)
	{
		super(appl, true, true, false);
	}

	
	@Override
	protected void createModelLog()
	{
		m_modelLog = new OModelTableSimulationEquipment(m_appl);
	}

	
	/** Ne garde que les composants ayant des attributs */
	@Override
	protected void createCtrlLog()
	{
		super.createCtrlLog();
		// The row filter looks up the logical by the entry's identifier, its model row index, and
		// keeps the row only when it is an OComponentWithAttributs; every other row is hidden.
		getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>()
		{

			@Override
			public boolean include(RowFilter.Entry<? extends ModelTableLog, ? extends Integer> entry)
			{
				Logical log = entry.getModel().getLogical(entry.getIdentifier().intValue());

				if (log instanceof OComponentWithAttributs)
				{
					return true;
				}
				return false;
			}
		});
		
	}

	@Override
	protected boolean withDelAction()
	{
		return false;
	}

	
}
