package Util.Exception;

import Util.Logging.GRIFMessages;

import java.awt.Component;

/**
 * L'utilisateur a interrompu l'opération (refus d'une confirmation, annulation d'une boîte). Ce
 * n'est pas une erreur : l'appelant s'arrête sans afficher de message. Le composant éventuel est
 * celui qui doit reprendre le focus.
 */
public class UserInterruptException extends DialogException {

    public UserInterruptException() {
        this(null, null);
    }

    /**
     * @param msg raison de l'interruption, peut être null
     * @param src composant à remettre au premier plan, peut être null
     */
    public UserInterruptException(String msg, Component src) {
        // Without a message an empty GRIFMessages is passed. A message is recorded as an error
        // entry.
        super(msg == null ? new GRIFMessages() : new GRIFMessages().addError(msg), src);
    }
}
