package Cvt.TableLog;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

/**
 * Implémentation d'un modèle léger pour tableau de Logicals.
 * <br><br>
 * Cette implémentation affiche les paramètres ID et Name des Logicals ajoutées.
 * <br><br>
 * Les modifications directes ne sont pas autorisées.
 *
 */
public class ModelTableLogLight extends ModelTableLogLightAbstract
{
	/**
	 * Constructeur de la classe.
	 */
	public ModelTableLogLight()
	{
		super();
	}
	
	
	// Methodes abstraites
	@Override
	protected Object[] getColumnIdentifiers()
	{
		// The order here fixes the column indices: 0 is the ID and 1 the name, which getRowValues
		// and getPreferredWidth both rely on.
		return new Object[] {ResCvt.getString("GLOBAL_ID") , ResCvt.getString("GLOBAL_NAME")};
	}

	@Override
	protected Object[] getRowValues(Logical log)
	{
		// Values must follow the same order as getColumnIdentifiers; the id is boxed to a Long
		// when placed in the array.
		long id = log.getLongProperty("ID");
		String name = log.getProperty("Name").toString();
		
		return new Object[] {id, name};
	}
	
	/*****************************************************
	 * Choix de la largeur des colonnes
	 *****************************************************/
	/**
	 * @see Cvt.TableLog.ModelTableLogLightAbstract#getPreferredWidth(int)
	 */
	@Override
	public int getPreferredWidth(int idx)
	{
		switch(idx)
		{
			// Widths are indexed like the identifiers: 0 for the ID, 1 for the name; any other
			// index gets 0.
			case 0: return 20;
			case 1: return 180;
			default: return 0;
		}
	}
}
