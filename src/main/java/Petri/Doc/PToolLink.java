package Petri.Doc;

import Cvt.Graphic.ToolLinkPoly;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.LinePaintConfiguration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Arc d'un reseau de Petri, d'une place vers une transition ou d'une transition vers une place.
 * Son texte est le poids de l'arc quand il differe de 1 (option "plink"/"Weight").
 */
public class PToolLink extends ToolLinkPoly
{
  static final long serialVersionUID = 1597264104218336419L;

  /** Cle des options des arcs */
  public static final String OPTION_KEY = "plink";

  public PToolLink()
  {
    super();
  }

  @Override
  public Object clone()
  {
    PToolLink clone = new PToolLink();
    clone.copy(this);
    return clone;
  }

  @Override
  public String getOptionKey()
  {
    return OPTION_KEY;
  }

  /** Un reseau de Petri boucle : les cycles sont permis */
  @Override
  protected boolean isAcyclicGraph()
  {
    return false;
  }

  @Override
  public LinePaintConfiguration getConfiguration()
  {
    // The shared configuration is refreshed from the options on every call.
    __configLink.setArrowWidth(getDoubleOption("Arrow.Width", 10.0).intValue());
    // Both sizes are truncated by intValue(), so an option of 12.7 gives 12. An absent or
    // non-Number option gives 10.
    __configLink.setArrowHeight(getDoubleOption("Arrow.Height", 10.0).intValue());
    return __configLink;
  }

  private Double getDoubleOption(String key, double def)
  {
    // Options are read only once the link belongs to a document. Before that the default is
    // returned.
    Object val = (m_ParentDoc == null) ? null : getOption(getOptionKey(), key);
    return (val instanceof Number) ? Double.valueOf(((Number)val).doubleValue()) : Double.valueOf(def);
  }

  /**
   * @return le poids de l'arc quand l'option "Weight" est active et que le poids n'est pas 1
   */
  public String getInfo(boolean forToolTip)
  {
    if (m_ParentDoc == null)
      return "";
    Logical log = m_ParentDoc.getMediator().getLogical(this);
    if (log == null)
      return "";
    Object weight = log.getProperty("Weight");
    // A FormatLogicals weight shows its formatted text, any other value its toString(), and a
    // missing weight an empty string.
    String txt = (weight instanceof FormatLogicals) ? ((FormatLogicals)weight).getFormatedText()
                 : (weight == null ? "" : weight.toString());
    // The tooltip always shows the weight, even when it is 1 or the Weight option is off.
    if (forToolTip)
      return txt;
    Object opt = getOption(getOptionKey(), "Weight");
    // Display stays on unless the option is an explicit Boolean false. A missing or non-Boolean
    // value counts as on.
    boolean display = !(opt instanceof Boolean) || ((Boolean)opt).booleanValue();
    // Weight 1 is hidden on the drawing, also when written with spaces such as " 1 ".
    if (!display || "1".equals(txt.trim()))
      return "";
    return txt;
  }

  @Override
  public String getInfo(Graphics2D g)
  {
    return getInfo(false);
  }

  @Override
  public String getToolTip(MouseEvent e)
  {
    return getInfo(true);
  }

  /** Le poids d'un arc de Petri 1.0 ne s'edite pas ; Petri12 le permet (QToolLink) */
  @Override
  public boolean isPropertiesModificable()
  {
    return false;
  }

  /**
   * Does nothing; isPropertiesModificable returns false for these links.
   */
  @Override
  public void setProperties()
  {
  }

  /** configuration partagee du trace des arcs */
  private static final LinePaintConfiguration __configLink =
      new LinePaintConfiguration(Color.BLACK, 0, 1, false, true, 10, 10);
}
