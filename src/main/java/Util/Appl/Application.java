/*
 * Holds one process-wide Application, set through setAppl and read through getApplication, and
 * keeps a stack of open modal dialogs. getCurrentModal returns the topmost window: the last
 * registered dialog, or the frame when none is registered. Dialogs must be unregistered in the
 * reverse order of their registration.
 */
package Util.Appl;

import Util.Appl.Option.OptionProvider;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;

/**
 * provide information about the environment
 *
 */
public abstract class Application implements OptionProvider, ModalProvider {

  public final static String OPTION_APPL = "Appl";
  public final static String OPTION_ASK_CLOSING_CONFIRMATION = "AskClosingCongirm";

  /**
   * Stays null until setAppl is called; getApplication returns whatever was last set, without any
   * check.
   */
  private static Application __instance;

  public static Application getApplication() {
    return __instance;
  }

  public static void setAppl(Application appl) {
    __instance = appl;
  }

  /**
   *
   * @return the frame
   */
  public abstract Frame getFrame();

  public abstract String getUserHomeDir();

  /**
   *
   * @return the path of the log properties
   */
  public abstract String getLogPropertiesPath();

  /**
   * Used as a stack: registerModal pushes at the end and unRegisterModal pops the end, so the last
   * element is the innermost dialog.
   */
  private final ArrayList<JDialog> _modals = new ArrayList<>();

  @Override
  public void registerModal(JDialog comp) {
    assert comp != null;
    _modals.add(comp);
    diplayModalStack();
  }

  @Override
  public void unRegisterModal(JDialog comp) {
    // The assertion allows only the most recently registered dialog to be removed; with assertions
    // off, the last element is removed whatever dialog was passed.
    assert comp == _modals.get(_modals.size() - 1);
    _modals.remove(_modals.size() - 1);
    diplayModalStack();
  }

  @Override
  public Window getCurrentModal() {
    if (_modals.size() != 0) {
      return _modals.get(_modals.size() - 1);
    }
    return getFrame();
  }

  private void diplayModalStack() {
  }


}
