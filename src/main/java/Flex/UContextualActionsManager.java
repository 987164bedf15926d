package Flex;

import Cvt.Appl;

import Petro.OContextualActionsManager;

/**
 * Menus contextuels des schémas Flex : ceux des schémas Petro (blocs, connecteurs, liens,
 * sous-systèmes), sans les actions propres aux équipements tournants de Petro, que Flex n'a pas
 * (ses équipements sont des équipements génériques).
 */
public class UContextualActionsManager extends OContextualActionsManager
{
	public UContextualActionsManager(Appl appl)
	{
		super(appl);
	}

	@Override
	protected boolean withEquipmentActions()
	{
		// Drops Petro's rotating-equipment actions: Flex equipments are generic.
		return false;
	}
}
