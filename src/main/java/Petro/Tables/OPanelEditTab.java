package Petro.Tables;

import Cvt.Appl;

import Petri12.Tables.QPanelEditTab;

/**
 * Panneau des tableaux de valeurs du document Petro : le panneau des tableaux des réseaux de
 * Petri ({@link QPanelEditTab} : création, édition, mise au point en simulation) sur le modèle de
 * table Petro ({@link OModelTableTab}, qui précise l'infobulle de la valeur simulée).
 */
@SuppressWarnings("serial")
public class OPanelEditTab extends QPanelEditTab
{
	public OPanelEditTab(Appl appl)
	{
		super(appl);
	}

	@Override
	protected void createModelLog()
	{
		// Builds the Petro table model instead of the base Petri one, so the panel works on
		// OModelTableTab.
		m_modelLog = new OModelTableTab(m_appl);
	}
}
