package Petri.Simul;

import Cvt.Action.GrifUIAction;

import javax.swing.Action;

// abstraction de actionSimul qui a une option
public interface OptionSimulAction extends GrifUIAction, Action {

        /**
         * Lets the action bring its own state in line with its option.
         */
        public void refreshFromOption();

}
