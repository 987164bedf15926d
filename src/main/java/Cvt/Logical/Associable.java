package Cvt.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Logging.GRIFMessages;

/**
 * Logical auquel d'autres Logicals peuvent associer une valeur (un attribut, une zone
 * géographique ...). Les valeurs associées sont rangées dans une {@link AssocValues} du Logical
 * porteur, chaque {@link AssocValue} désignant son Associable.
 */
public interface Associable {

    /**
     * Valeur à utiliser lorsqu'un Logical n'a pas de valeur associée à cet Associable
     * @param parent le Logical (ou la valeur composée) qui porte la propriété
     * @param propKey la propriété qui contient les valeurs associées
     * @return la valeur par défaut, ou null s'il n'y en a pas
     */
    CloneableLogProperty getDefaultAssocValue(LogPropParent parent, String propKey);

    /**
     * Vérifie une valeur associée par un Logical
     * @param mess réceptacle des messages d'erreur
     * @param opts les options de vérification
     * @param parent le Logical qui porte la valeur
     * @param value la valeur associée
     * @return true si la valeur est correcte
     */
    boolean isCorrectValue(GRIFMessages mess, OptionsToolsInterface opts, Logical parent, CloneableLogProperty value);
}
