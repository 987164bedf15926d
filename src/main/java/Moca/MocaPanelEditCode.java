package Moca;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Document;

import Util.Logging.GRIFMessages;

/**
 * Base des panneaux d'edition du code Moca (gardes, affectations, definitions...) montres par
 * {@link MocaCodeEditor} et {@link CodeDialog}. Le panneau recoit le texte, le document et le
 * tableau des commandes faites pendant l'edition (creation de variables...) par
 * {@link #init(String, Document, CmdArray)} ; le type de cible dit quel
 * code est attendu.
 */
@SuppressWarnings("serial")
public abstract class MocaPanelEditCode extends BoxDialogEXPanel
{
  /**
   * Does nothing beyond the superclass constructor. Subclasses get their text, document and
   * command array only through init, not here.
   */
  public MocaPanelEditCode()
  {
    super();
  }

  /**
   * Prepare l'edition.
   *
   * @param txt le code a editer
   * @param doc le document
   * @param cmds recoit les commandes faites pendant l'edition (null : pile d'annulation du document)
   */
  public abstract void init(String txt, Document doc, CmdArray cmds);

  /** Accepte (ou non) un code vide */
  public abstract void setAllowedEmptyCode(boolean allowedEmptyCode);

  /**
   * Replaces the code shown for editing. getText reflects it only once the subclass has copied it
   * back from its controls.
   */
  public abstract void setText(String text);

  /** @return le code edite (mis a jour par copyFromCtrl) */
  public abstract String getText();

  /** @return les commandes faites pendant l'edition */
  public abstract CmdArray getCommands();

  /** Change le type de cible du code (garde, affectation, expression...) */
  public abstract void setTargetType(int targetType);

  /** Donne le focus a la zone de saisie */
  public abstract void requestTextFocus();

  /**
   * Verifie le code saisi.
   *
   * @param msgs recoit les erreurs et avertissements ; null pour les montrer dans le panneau
   * @return true si le code est correct
   */
  public abstract boolean validPanel(GRIFMessages msgs);
}
