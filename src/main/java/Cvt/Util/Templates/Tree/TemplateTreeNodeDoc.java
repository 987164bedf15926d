/*
 * Tree entry for one template file, described by a file element of a library index. Its name,
 * author and other text come from attributes of that element. Its icon and preview are decoded on
 * first use from image children named icon and preview, then cached. The display name gains a
 * default suffix when the file name equals the default template name given at construction.
 */
package Cvt.Util.Templates.Tree;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Images.DocImage;
import Cvt.Res.ResCvt;

import Util.Txt.TextWrapper;

import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.Icon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateTreeNodeDoc extends TemplateTreeNodeFile {


    /**
     * Element and attribute names read from the index XML; the image name attribute tells the icon
     * image from the preview image.
     */
    public static final String ELT_FILE = "file";
    public static final String ATT_NAME = "name";
    public static final String ATT_VERSION = "version";
    public static final String ATT_PID = "pid";
    public static final String ATT_AUTHOR = "aut";
    public static final String ATT_DATE = "date";
    public static final String ATT_COMMENT = "comment";
    public static final String ELT_IMAGE = "image";
    public static final String ATT_IMAGE_NAME = "name";
    public static final String ATT_IMAGE_DATA = "data";
    public static final String ATT_IMAGE_NAME_ICON = "icon";
    public static final String ATT_IMAGE_NAME_PREVIEW = "preview";


  protected Icon _icon;
  private DocImage _preview;


  public TemplateTreeNodeDoc(File parent, Node node, String defaultTemplate) {
    super(parent, node, defaultTemplate);
  }


  /**
   * Leaf entry: it has no child collection, and getAllowsChildren returns false.
   */
  public Collection<CvtTreeUserObject> getChilds() {
    return null;
  }

  public String getDisplayedName() {
    // Placeholders are out of argument order: {2} is the author and {1} the file name, e.g. name
    // Report, file r.xml, author admin gives "Report [admin] : r.xml".
    MessageFormat msgFmt = new MessageFormat("{0} [{2}] : {1}");
    Object[] msgArgs = new Object[] {
        getName(),
        _file.getName(),
        getAuthor() };
    String name = msgFmt.format(msgArgs);
    // The default marker depends on the file name only.
    if (defaultTemplate.equals(_file.getName())) {
        return name + " (" + ResCvt.getString("GLOBAL_DEFAULT") + ")";
    }
    return name;
  }


  // Returns the icon and preview image elements, in that order (null when absent)
  public static Element[] getImages(Element docElement) {
    // getElementsByTagName searches all descendants; when several images share a name, the last
    // one wins.
    NodeList imagesElt = docElement.getElementsByTagName(TemplateTreeNodeDoc.ELT_IMAGE);
    Element iconElt = null;
    Element previewElt = null;
    for (int i = 0; i < imagesElt.getLength(); i++) {
      Element elt = (Element) imagesElt.item(i);
      if (elt.getAttribute(TemplateTreeNodeDoc.ATT_IMAGE_NAME).equals(TemplateTreeNodeDoc.ATT_IMAGE_NAME_ICON)) {
        iconElt = elt;
      } else if (elt.getAttribute(TemplateTreeNodeDoc.ATT_IMAGE_NAME).equals(TemplateTreeNodeDoc.ATT_IMAGE_NAME_PREVIEW)) {
        previewElt = elt;
      }
    }
    return new Element[] {
        iconElt,
        previewElt };
  }

  public Icon getDisplayedIcon() {
    // The icon is decoded once and cached; with no icon element it stays null and the lookup runs
    // again on each call.
    if (_icon == null) {
      Element image = getImages(_node)[0];
      if (image != null) {
        DocImage documentImage = new DocImage("", "", image.getAttribute(ATT_IMAGE_DATA));
        _icon = documentImage.getFullImageIcon();
      }
    }
    return _icon;
  }

  public DocImage getPreview() {
    // Same caching as the icon; the tooltip code renders this preview at its own size.
    if (_preview == null) {
      Element image = getImages(_node)[1];
      if (image != null) {
        _preview = new DocImage("", "", image.getAttribute(ATT_IMAGE_DATA));
      }
    }
    return _preview;
  }

  public String getToolTip(MouseEvent e) {
    StringBuffer sb = new StringBuffer();
    sb.append("<html>");
    sb.append(getDisplayedName());
    sb.append("<br />");
    sb.append(_file.getAbsolutePath());
    String comment = getComment();
    // A missing comment attribute reads as an empty string, and then no comment line is added.
    if (!comment.isEmpty()) {
      sb.append("<br />");
      sb.append(TextWrapper.wrapToHtml(comment));
    }
    sb.append("</html>");
    return sb.toString();
  }

  public boolean getAllowsChildren() {
    return false;
  }


  /**
   * These getters return the raw attribute values, which are empty strings when the attribute is
   * absent.
   */
  public String getName() {
    return _node.getAttribute(ATT_NAME);
  }


  public String getVersion() {
    return _node.getAttribute(ATT_VERSION);
  }


  public String getPID() {
    return _node.getAttribute(ATT_PID);
  }


  public String getAuthor() {
    return _node.getAttribute(ATT_AUTHOR);
  }


  public String getDate() {
    return _node.getAttribute(ATT_DATE);
  }


  public String getComment() {
    return _node.getAttribute(ATT_COMMENT);
  }

}
