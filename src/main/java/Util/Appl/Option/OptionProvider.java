package Util.Appl.Option;

/**
 * Gives access to the two sets of options: the application options (saved in the user's
 * settings) and the document options (saved with each document).
 */
public interface OptionProvider {

  /** Type of the application options, for {@link #getOptionsTools(int)} */
  int APPL_OPTIONS = 1;
  /** Type of the document options, for {@link #getOptionsTools(int)} */
  int DOC_OPTIONS = 2;

  /**
   * @return the application options
   */
  OptionsToolsInterface getApplOptions();

  /**
   * @return the document options
   */
  OptionsToolsInterface getDocOptions();

  /**
   * @param type {@link #APPL_OPTIONS} (1) or {@link #DOC_OPTIONS} (2)
   * @return the options of that type, or null for another type
   */
  OptionsToolsInterface getOptionsTools(int type);
}
