package Petro;

import Cvt.GeneralInfo;

/**
 * Informations générales d'un document Petro : titre, version, auteur, date, commentaire,
 * historique et images du document (les images servent aussi aux composants qui affichent une
 * image de leur modèle, voir les données de simulation des composants). Le contenu et son
 * enregistrement sont ceux de {@link GeneralInfo}.
 */
public class OGeneralInfo extends GeneralInfo
{
	/**
	 * Adds no state of its own: the content and how it is saved come unchanged from GeneralInfo.
	 */
	public OGeneralInfo()
	{
		super();
	}
}
