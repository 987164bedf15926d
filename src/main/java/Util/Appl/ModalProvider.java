package Util.Appl;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Keeps the stack of the open modal dialogs, so that a new window can be given the topmost one
 * as owner.
 */
public interface ModalProvider {

  /**
   * Pushes a modal dialog that has just been shown.
   * @param comp the dialog
   */
  void registerModal(JDialog comp);

  /**
   * Pops a modal dialog that is being closed: the last one registered.
   * @param comp the dialog
   */
  void unRegisterModal(JDialog comp);

  /**
   * @return the topmost open modal dialog, or the main frame when none is open
   */
  Window getCurrentModal();
}
