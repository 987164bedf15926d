/*
 * Holds one shared publisher that relays action keys, document saves and errors to each registered
 * ApplListener in registration order. Each notify method catches and logs any Throwable from one
 * listener, so the listeners after it are still called. register hooks a button so that each click
 * publishes its action's key.
 */
package Cvt.Events;

import Cvt.Action.GrifAbstractAction;
import Cvt.Document;

import Util.Logging.Loggeur;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public class ApplPublisher {

    public static ApplPublisher getInstance() {
        return __instance;
    }

    private final List<ApplListener> _listeners = new ArrayList<ApplListener>();
    private static final ApplPublisher __instance = new ApplPublisher();

    /**
     * Removing first keeps a listener from being stored twice; re-adding one moves it to the end
     * of the notification order.
     */
    public void addListener(ApplListener listener) {
        _listeners.remove(listener);
        _listeners.add(listener);
    }

    public void notifyActionPerformed(String key) {
        for (ApplListener listener : _listeners) {
            try {
                listener.actionPerformed(key);
            } catch (Throwable t) {
                Loggeur.log(t);
            }
        }
    }

    public void notifyDocumentSaved(Document doc) {
        for (ApplListener listener : _listeners) {
            try {
                listener.documentSaved(doc);
            } catch (Throwable t) {
                Loggeur.log(t);
            }
        }
    }

    public void notifyErrorOccured(Throwable t) {
        for (ApplListener listener : _listeners) {
            try {
                listener.errorOccured(t);
            } catch (Throwable tt) {
                Loggeur.log(tt);
            }
        }
    }

    /**
     * Each call adds a new listener, so registering the same button twice publishes the key twice
     * per click.
     */
    public <T extends AbstractButton> void register(T but, GrifAbstractAction grifAbstractAction) {
        but.addActionListener(new ApplPublisherActionListener(grifAbstractAction));
    }

    private class ApplPublisherActionListener implements ActionListener {

        private GrifAbstractAction grifAbstractAction;

        /**
         * @param action Action dont la clef est notifiée aux écouteurs.
         */
        public ApplPublisherActionListener(GrifAbstractAction action) {
            grifAbstractAction = action;
        }

        /**
         * The ActionEvent is ignored; only the action's key is sent, through the enclosing
         * publisher.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ApplPublisher.this.notifyActionPerformed(grifAbstractAction.getKey());
        }
    }
}
