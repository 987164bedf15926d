package Cvt.Logical;

import Cvt.File.LogFile;

/**
 * Logical qui porte un fichier joint au document dont le contenu est gardé en cache (logo d'un
 * pied de page ...).
 */
public interface WithCachedFile {

    /** @return true si un fichier en cache est associé */
    boolean isWithCachedData();

    /** @return le fichier joint en cache, ou null */
    LogFile getCachedData();
}
