/*
 * A GrifException that also carries the Swing component the error belongs to, returned by getSrc.
 */
package Util.Exception;

import Util.Logging.GRIFMessages;

import java.awt.Component;

public class DialogException extends GrifException {
    Component _src;

    public DialogException(GRIFMessages msgs, Component src) {
        super(msgs);
        _src = src;
    }

    public DialogException(GrifException ex, Component src) {
        // Passes ex's own GRIFMessages object, so both exceptions share one message list.
        this(ex._msgs, src);
    }

    public DialogException(Exception ex, Component src) {
        this(ex.getMessage(), src);
    }

    public DialogException(String msg, Component src) {
        super(msg);
        _src = src;
    }

    public Component getSrc() {
        return _src;
    }

}
