/*
 * A checked exception backed by a GRIFMessages list. Each constructor either takes a given list or
 * starts a new one holding the error text, and the query and add methods pass through to that
 * list. When a list is given, the exception's message is taken from the list's text.
 */
package Util.Exception;

import Cvt.Logging.GRIFMessagesBox;

import Util.Logging.GRIFMessage;
import Util.Logging.GRIFMessages;

import java.awt.Component;

public class GrifException extends Exception {
    /**
     * Never null, because a null list argument is replaced by an empty one.
     */
    protected final GRIFMessages _msgs;

    public GrifException(GRIFMessages messages) {
        super(messages == null ? "" : messages.getMessages());
        _msgs = messages == null ? new GRIFMessages() : messages;
    }

    public GrifException(GRIFMessages messages, Throwable cause) {
        super(messages == null ? "" : messages.getMessages(), cause);
        _msgs = messages == null ? new GRIFMessages() : messages;
    }

    public void addYourMessages(GRIFMessages msgs) {
        assert _msgs != msgs;
        // Passing this exception's own list would merge the list into itself, so that case returns
        // with no change.
        if (msgs == _msgs)
            return;
        msgs.addMessages(_msgs);
    }

    public GrifException(GRIFMessage msg) {
        // Exception gets no message here, so getMessage returns null even though the list holds
        // msg.
        _msgs = new GRIFMessages().addMessage(msg);
    }

    public GrifException(String message) {
        super(message);
        _msgs = new GRIFMessages().addError(message);
    }

    public GrifException(String message, Throwable cause) {
        super(message, cause);
        _msgs = new GRIFMessages().addError(message);
    }

    public GrifException(Throwable cause) {
        super(cause);
        _msgs = new GRIFMessages().addError(cause.getLocalizedMessage());
    }

    @Deprecated
    public void showMessage(Component parent) {
        GRIFMessagesBox.showMessages(parent, _msgs, (String) null, null);
    }

    public boolean isEmpty() {
        return _msgs.isEmpty();
    }

    public boolean containsErrors() {
        return _msgs.containsErrors();
    }

    public boolean containsWarnings() {
        return _msgs.containsWarnings();
    }

    public void addError(String error) {
        _msgs.addError(error);
    }
}
