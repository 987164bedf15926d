package Util.Appl.Option;

import java.util.EventListener;

/**
 * Listens to the changes of a set of options.
 */
public interface OptionsToolsListener extends EventListener {

  /**
   * An option has changed.
   * @param oldOpt the option before the change (null when it has been added)
   * @param newOpt the option after the change (null when it has been removed)
   */
  void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt);

  /**
   * A series of changes has ended (the options have been copied or read as a whole), after the
   * {@link #optionChanged(OptionToolsInterface, OptionToolsInterface)} calls of each option. A
   * listener that acts on each change has nothing more to do here.
   */
  default void optionsChanged() {
  }
}
