/*
 * Builds the simulation view, with a toolbar on top, a history panel in the centre and a time
 * panel at the bottom, both panels bound to the application's simulation. The toolbar takes four
 * application actions looked up by key, each skipped when the application has none. refreshUI
 * refreshes both panels and the same four actions, which it looks up again on each call.
 */
package Petri.Simul;

import Cvt.Action.GrifUIAction;

import Petri.PAppl;

import Util.Exception.GrifUIException;
import Util.Swing.CvtJPanelWithTitleAndIcon;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JToolBar;

public class PViewSimulation extends CvtJPanelWithTitleAndIcon {

        PAppl _appl;

        private PPanelHistory _historyPanel;
        private PPanelTimeView _timePanel;

        public PViewSimulation(PAppl appl) {
                super(new BorderLayout());
                _appl = appl;
                createPanel();
        }

        private void createPanel() {
                _historyPanel = createDataPanel();
                _timePanel = createStatebar();

                add(createToolbar(), BorderLayout.NORTH);
                add(_historyPanel, BorderLayout.CENTER);
                add(_timePanel, BorderLayout.SOUTH);
        }

        /**
         * If one addTo throws, it is printed and the remaining actions are not added; the toolbar
         * is returned with whatever was added before the failure.
         */
        private Component createToolbar() {
                        JToolBar panel = new JToolBar();
                        GrifUIAction action = null;

                        try {
                                action = _appl.getAction("simulStartOpt");
                                if (action != null)
                                        action.addTo(panel);

                                action = _appl.getAction("simulGoInitialState");
                                if (action != null)
                                        action.addTo(panel);

                                action = _appl.getAction("simulStop");
                                if (action != null)
                                        action.addTo(panel);

                                // Separates the run controls from the options action.
                                panel.addSeparator();

                                action = _appl.getAction("simulOptions");
                                if (action != null)
                                        action.addTo(panel);
                         } catch (GrifUIException exc) {
                                exc.printStackTrace();
                           }

                        return panel;
                }

        private PPanelHistory createDataPanel() {
                return (new PPanelHistory(_appl.getSimul(), false));
        }

        private PPanelTimeView createStatebar() {
                return (new PPanelTimeView(_appl.getSimul()));
        }

        public void refreshUI() {
                _historyPanel.refreshUI();
                _timePanel.refreshUI();

                // Uses the same four keys as createToolbar; a key added to one list must be added
                // to the other to keep them in step.
                GrifUIAction action = _appl.getAction("simulStartOpt");
                if (action != null) action.refreshUI();

                action = _appl.getAction("simulGoInitialState");
                if (action != null) action.refreshUI();

                action = _appl.getAction("simulStop");
                if (action != null) action.refreshUI();

                action = _appl.getAction("simulOptions");
                if (action != null) action.refreshUI();
        }

}
