/*
 * Keeps the connection flag and current path as application options under the "BDDComp" key, so
 * every read and write goes through the options of the application given at construction and lasts
 * as long as they do. The panel lookup instead uses the application passed to the call and casts
 * the content of the pane it names.
 */
package SIL.BDD;

import Cvt.Appl;

public class SBDDProvider implements BDDProvider
{
  private Appl _appl;

  public SBDDProvider(Appl appl)
  {
    _appl = appl;
  }

  @Override
  public BDDProvider.Mode getMode()
  {
    return Mode.MONO;
  }

  @Override
  public SPanelBDD getBDDPanel(Appl appl, String panelIdentifier)
  {
    Appl.ExternalPane pane = appl.getFrame(panelIdentifier);
    return (SPanelBDD) pane._content;
  }

  @Override
  public void setProperty(String key, String identifier, Object value)
  {
    _appl.getApplOptions().setProperty(key, identifier, value);
  }

  @Override
  public Object getProperty(String key, String identifier)
  {
     return _appl.getApplOptions().getProperty(key, identifier);
  }

  @Override
  public boolean isBDDConnected()
  {
    // Unboxes the stored option, so a Boolean must already be stored under "ConnectedComp", as
    // setBDDConnected stores it.
    return ((Boolean) getProperty("BDDComp", "ConnectedComp")).booleanValue();
  }

  @Override
  public void setBDDConnected(boolean isOn)
  {
    setProperty("BDDComp", "ConnectedComp", isOn);
  }

  @Override
  public String getBDDCurrentPath()
  {
    return (String) getProperty("BDDComp", "PathComp");
  }

  @Override
  public void setBDDCurrentPath(String path)
  {
    setProperty("BDDComp", "PathComp", path);
  }

}
