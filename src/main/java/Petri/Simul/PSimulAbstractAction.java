package Petri.Simul;

import Cvt.Appl;
import Cvt.Document;

import Petri.ApplSimul;
import Petri.Doc.PSimulator;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Action de la simulation interactive (lancement, retour, avance, arret, options...). Elle suit
 * le simulateur courant : enregistree aupres du centralisateur ({@link CentralizedSimul}), elle
 * met a jour son etat ({@link #enable(PSimulator)}) a chaque changement de simulateur et a chaque
 * evenement de simulation.
 */
@SuppressWarnings("serial")
public abstract class PSimulAbstractAction extends GrifAbstractActionWithOption implements ChangeListener, PSimulListener
{
  protected final ApplSimul _appl;

  /**
   * @param appl l'application (qui fournit le centralisateur de la simulation)
   * @param keyName la cle (ResCvt) du libelle de l'action
   * @param icon l'icone de l'action
   * @param keyStroke le raccourci clavier, ou null
   */
  public PSimulAbstractAction(ApplSimul appl, String keyName, Icon icon, KeyStroke keyStroke)
  {
    super(keyName, icon, keyStroke);
    _appl = appl;
  }

  public ApplSimul getApplSimul()
  {
    return _appl;
  }

  /** @return le simulateur courant, ou null */
  protected PSimulator getSimulator()
  {
    // Null when either the application or its simulation centralizer is missing.
    CentralizedSimul central = (_appl == null) ? null : _appl.getSimul();
    return (central == null) ? null : central.getSimul();
  }

  /** Action sur le document courant */
  public abstract void actionPerformed(Document doc);

  /** Met a jour l'etat (actif ou non) de l'action pour ce simulateur (null : pas de simulation) */
  protected abstract void enable(PSimulator sim);

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Uses the given application if it is an Appl, otherwise the global one. Nothing is done
    // without a current document.
    Appl appl = (_appl instanceof Appl) ? (Appl)_appl : Appl.getAppl();
    Document doc = (appl == null) ? null : appl.getDocument();
    if (doc != null)
      actionPerformed(doc);
  }

  private void update(final PSimulator sim)
  {
    // Events may come from the simulation thread, so enable always runs on the Swing event thread.
    if (EventQueue.isDispatchThread())
      enable(sim);
    else
      EventQueue.invokeLater(() -> enable(sim));
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    // A ChangeEvent carries no simulator, so the current one is looked up.
    update(getSimulator());
  }

  @Override
  public void simulChange(PSimulator src)
  {
    update(src);
  }

  @Override
  public void simulBackward(PSimulator src, boolean initial)
  {
    update(src);
  }

  @Override
  public void simulForward(PSimulator src)
  {
    update(src);
  }

  @Override
  public void simulStopped(PSimulator src)
  {
    update(src);
  }
}
