package Petro.Templates;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Util.Templates.TemplateDocProvider;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Noeud d'un document modèle Petro dans l'arbre des modèles : en plus des informations de
 * l'index, il connaît le type de page du modèle ({@link TemplatePageType}), celui de la première
 * page du document. Le type est pris dans l'attribut "pagetype" de l'élément de l'index s'il y
 * est, sinon il est lu dans le document (une fois par noeud).
 */
public class TemplateTreeNodePetroDoc extends TemplateTreeNodeDoc
{
  /** Attribut (facultatif) de l'index portant le type de page du modèle */
  public static final String ATT_PAGE_TYPE = "pagetype";

  private TemplatePageType _pageType = null;
  /**
   * A separate flag caches a null result too, so an unreadable template is not reloaded on every
   * call.
   */
  private boolean _pageTypeRead = false;

  public TemplateTreeNodePetroDoc(File parent, Node node, String defaultTemplate)
  {
    super(parent, node, defaultTemplate);
  }

  /** @return le type de page du modèle, null s'il ne peut être lu */
  public TemplatePageType getTemplatePageType()
  {
    if (!_pageTypeRead)
    {
      // Set before reading, so a failed read is not retried.
      _pageTypeRead = true;
      // A null node counts as a missing attribute. The DOM returns an empty string for an absent
      // attribute.
      String att = _node == null ? "" : _node.getAttribute(ATT_PAGE_TYPE);
      if (att != null && !att.isEmpty())
      {
        try
        {
          // For example "1001" gives UTILITY and "42" gives PROCESS. A non-numeric value falls
          // back to reading the document.
          _pageType = TemplatePageType.fromPageType(Integer.parseInt(att.trim()));
        }
        catch (NumberFormatException e)
        {
          _pageType = null;
        }
      }
      if (_pageType == null)
        _pageType = readPageType(new File(getFileAbsolutePath()));
    }
    return _pageType;
  }

  /**
   * @return le type de page d'un document modèle (celui de sa première page), null s'il ne peut
   *         être lu ou n'a pas de page
   */
  public static TemplatePageType readPageType(File file)
  {
    try
    {
      Document doc = TemplateDocProvider.getInstance().getDoc(new GRIFMessages(), file);
      if (doc == null)
        return null;
      List<Page> pages = doc.getPages();
      if (pages == null || pages.isEmpty())
        return null;
      // Only the first page decides the type.
      return TemplatePageType.fromPageType(pages.get(0).getPageType());
    }
    catch (RuntimeException e)
    {
      // Load failures are logged and reported as an unknown type (null).
      Loggeur.log(e);
      return null;
    }
  }

  /**
   * @param templates les modèles déposés ensemble
   * @return leur type de page commun, null s'il n'y a pas de modèle, si le type d'un modèle ne
   *         peut être lu ou si les modèles ne sont pas tous du même type
   */
  public static TemplatePageType getPageType(List<? extends TemplateTreeNodeDoc> templates)
  {
    if (templates == null || templates.isEmpty())
      return null;
    TemplatePageType result = null;
    for (TemplateTreeNodeDoc template : templates)
    {
      // Nodes of other classes are read from their file on every call, with no caching.
      TemplatePageType type = template instanceof TemplateTreeNodePetroDoc
          ? ((TemplateTreeNodePetroDoc) template).getTemplatePageType()
          : readPageType(new File(template.getFileAbsolutePath()));
      // One unknown type, or two different ones such as PROCESS then UTILITY, makes the whole
      // result null.
      if (type == null || (result != null && result != type))
        return null;
      result = type;
    }
    return result;
  }

  /** L'infobulle donne aussi le type de page du modèle, s'il est déjà connu. */
  @Override
  public String getToolTip(MouseEvent e)
  {
    String tip = super.getToolTip(e);
    // The type is appended only if already read, so a tooltip never triggers a document load. The
    // tip must end with "</html>": "<html>a</html>" becomes "<html>a<br />…</html>".
    if (!_pageTypeRead || _pageType == null || tip == null || !tip.endsWith("</html>"))
      return tip;
    return tip.substring(0, tip.length() - "</html>".length()) + "<br />" + _pageType.getDesc() + "</html>";
  }
}
