/*
 * Tree entry for a directory element of a library index; it adds only the element and attribute
 * names to TemplateTreeNodeFile.
 */
package Cvt.Util.Templates.Tree;

import java.io.File;

import org.w3c.dom.Node;

public class TemplateTreeNodeDir extends TemplateTreeNodeFile {


  public static final String ELT_DIRECTORY = "directory";
  public static final String ATT_NAME = "name";

  public TemplateTreeNodeDir(File parent, Node node, String defaultTemplate) {
    super(parent, node, defaultTemplate);
  }
}
