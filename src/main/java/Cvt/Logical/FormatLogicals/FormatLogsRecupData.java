package Cvt.Logical.FormatLogicals;

import java.util.Collection;

/**
 * Compilateur qui recueille des données des FormatLogicals parcourus dans une collection fournie
 * par l'appelant (les FormatLogicals eux-mêmes, les Logicals affectés ...).
 */
public interface FormatLogsRecupData extends FormatLogsCompiler {

    /**
     * Donne la collection à remplir lors des appels suivants de {@link #action(FormatLogicals)}
     * @param datas la collection de réception
     */
    void init(Collection datas);
}
