package Moca;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.ICvtTabbedablePanel;

import java.awt.GridBagLayout;

import javax.swing.Icon;

/**
 * Base des onglets de la boite des parametres de Moca ({@link Moca12DataBoxV2}) : un panneau en
 * GridBagLayout qui lit et ecrit les options du calcul ({@link #_options}).
 * <p>
 * Les sous-classes construisent leurs controles dans {@link #doCreate()}, les remplissent depuis
 * les options dans {@link #copyToCtrl()} et ecrivent les options dans {@link #copyFromCtrl()}.
 */
public abstract class MocaDataPanel extends CvtJPanel implements ICvtTabbedablePanel
{
  /** Options du calcul, lues et ecrites par l'onglet */
  protected OptionsToolsInterface _options;

  /** Clef de ressource du titre de l'onglet */
  protected String _keyTitle;

  /** Icone de l'onglet, ou null */
  protected Icon _icon;

  /**
   * @param keyTitle la clef de ressource (ResMoca) du titre de l'onglet
   */
  public MocaDataPanel(String keyTitle)
  {
    // Subclasses place their controls with GBC constraints, which rely on this GridBagLayout.
    super(new GridBagLayout());
    _keyTitle = keyTitle;
  }

  /** @param options les options lues et ecrites par l'onglet */
  public void setOptions(OptionsToolsInterface options)
  {
    // Must be called before copyToCtrl or copyFromCtrl, which read _options with no null check.
    _options = options;
  }

  public OptionsToolsInterface getOptions()
  {
    return _options;
  }

  /** Construit les controles de l'onglet */
  public abstract void doCreate();

  /** Remplit les controles depuis les options */
  public abstract void copyToCtrl();

  /**
   * Ecrit les controles dans les options
   * @throws DialogException une valeur est hors de son domaine
   */
  public abstract void copyFromCtrl() throws DialogException;

  @Override
  public String getKeyTitle()
  {
    return _keyTitle;
  }

  @Override
  public void setKeyTitle(String keyTitle)
  {
    _keyTitle = keyTitle;
  }

  @Override
  public Icon getIcon()
  {
    return _icon;
  }

  @Override
  public void setIcon(Icon icon)
  {
    _icon = icon;
  }

  /** Un onglet de parametres a toujours quelque chose a montrer */
  @Override
  public boolean containsData()
  {
    return true;
  }
}
