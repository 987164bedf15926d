package Cvt.Events;

import Cvt.Document;

/**
 * Interface définissant les méthodes pour un écouteur générique de notifications.
 * 
 */
public interface ApplListener 
{
    /**
     * Notifie que la propriété donnée est changée.
     * @param key la clef qui précise la propriété changée.
     */
    void actionPerformed(String key);

    /**
     * Notifie qu'un document a été sauvé.
     * @param doc le document sauvé.
     */
    void documentSaved(Document doc);

    /**
     * Notifie que l'erreur donnée s'est produite.
     * @param t la throwable représentant l'erreur.
     */
    void errorOccured(Throwable t);
}
