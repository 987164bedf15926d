package Util.Appl.Option;

/**
 * A single option: a value addressed by a key (the group, such as "Compute") and an ID (the
 * name in the group, such as "CPUAllowed").
 */
public interface OptionToolsInterface extends Cloneable {

  /**
   * @return the key of the option (its group)
   */
  String getKey();

  /**
   * @return the ID of the option in its group
   */
  String getID();

  /**
   * @return the current value
   */
  Object getProperty();

  /**
   * Sets the current value.
   * @param val the new value, of the type of the default value
   * @return true when the value was accepted
   */
  boolean setProperty(Object val);

  /**
   * @param key a key
   * @param ID an ID
   * @return true when this option is the one of that key and ID
   */
  boolean concernProperty(String key, String ID);

  /**
   * @return a copy of this option
   */
  OptionToolsInterface clone();

  /**
   * Tells whether a change between two states of an option (as given to
   * {@link OptionsToolsListener#optionChanged(OptionToolsInterface, OptionToolsInterface)}) concerns
   * the option of the given key and ID. Either state may be null (option added or removed).
   *
   * @param oldOpt the option before the change, may be null
   * @param newOpt the option after the change, may be null
   * @param key the key looked for
   * @param ID the ID looked for
   * @return true when one of the two states is the option of that key and ID
   */
  static boolean concernProperty(OptionToolsInterface oldOpt, OptionToolsInterface newOpt, String key, String ID) {
    // Each state is tested alone and a null one is skipped, so an option that was added (oldOpt
    // null) or removed (newOpt null) still matches its key and ID through the other state.
    return (oldOpt != null && oldOpt.concernProperty(key, ID))
            || (newOpt != null && newOpt.concernProperty(key, ID));
  }
}
