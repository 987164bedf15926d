package Cvt.Cmd;

import Cvt.Document;

/**
 * Fabrique des commandes {@link CmdGraphEditCfg} d'une action : l'action crée une commande par utilisation.
 */
public interface CmdGraphEditCfgFactory
{
	/**
	 * @param doc le document.
	 * @return une nouvelle commande pour ce document.
	 */
	CmdGraphEditCfg createCommand(Document doc);
}
