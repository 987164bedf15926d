package Cvt;

import Util.Exception.GrifException;

/** Interface for reading initialization arguments. */
public interface ArgumentReader {
  /**
   * Reads arguments and launches an initial action. Returns true if application has to be stopped.
   *
   * @return true if application has to be stopped.
   * @throws GrifException the java exception
   */
  public boolean readArguments() throws GrifException;

  /**
   * Start commands after initializations read in {@link #readArguments()}.
   *
   * @throws GrifException the java exception
   */
  public void startCommands() throws GrifException;

  /**
   * Reads arguments, then starts commands.
   * @return true if application has to be stopped.
   * @throws GrifException the java exception
   */
  public default boolean start() throws GrifException {
    // readArguments runs first and startCommands always runs afterwards, even when the stop flag
    // is true; any exception from either propagates out. The flag from readArguments is returned
    // unchanged.
    boolean ret = readArguments();
    startCommands();
    return ret;
  }
}
