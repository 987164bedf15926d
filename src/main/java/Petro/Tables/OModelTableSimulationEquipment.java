package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;

/**
 * Table des équipements pendant la simulation interactive : nom, localisation, type et état
 * simulé de chaque bloc (lecture seule ; seuls les composants avec attributs sont montrés par le
 * panneau).
 */
@SuppressWarnings("serial")
public class OModelTableSimulationEquipment extends OModelTableBloc
{
	public OModelTableSimulationEquipment(Appl appl)
	{
		super(appl);
	}

	@Override
	public int[] getDefaultCols()
	{
		// Default columns are name, location, bloc type and simulated state.
		return new int[] { IDX_NAME, IDX_LOCATION, BLOC_TYPE_IDX, BLOC_STATE_IDX };
	}

	/** La simulation ne modifie pas le document. */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex)
	{
		// There is nothing to build, since no cell is editable.
		return null;
	}
}
