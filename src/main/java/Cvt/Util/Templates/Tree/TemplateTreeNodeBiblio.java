/*
 * Tree entry for a template library directory whose children are read from an XML index file kept
 * inside it. The constructor has TemplateIndexBuilder update or rebuild that index, parses it once
 * and records the modification times of the directory and the index. checkSync later compares
 * those times with the disk. getChilds turns directory elements into TemplateTreeNodeDir entries
 * and file elements into document entries made by TemplateTreeFactory.
 */
package Cvt.Util.Templates.Tree;

import Cvt.Appl;
import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;
import Cvt.Util.Templates.TemplateTreeFactory;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Xml.DOMUtility;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;

import javax.swing.Icon;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateTreeNodeBiblio extends TemplateTreeNode {




  private Appl _appl;
  private File _directory;
  /**
   * Both timestamps are captured at construction and compared in checkSync.
   */
  private long _directoryTimestamp;
  private long _indexFileTimestamp;
  /**
   * Null when no index file exists after getIndex; getChilds then returns an empty list.
   */
  private Document _indexDoc;


  public static final String BIBLIO_INDEX_FILENAME = "index.xml";
  public static final String ELT_PROTOTYPES = "prototypes";


  public TemplateTreeNodeBiblio(Appl appl, Component parent, File directory) {
    assert directory.isDirectory();
    _appl = appl;
    _directory = directory;
    File indexFile = getIndex(parent, _directory);
    _indexDoc = indexFile.exists() ? getDOM(indexFile) : null;
    _indexFileTimestamp = indexFile.lastModified();
    _directoryTimestamp = _directory.lastModified();
  }


  /**
   * Two entries are equal when they point at the same directory, whatever their parsed index
   * holds.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TemplateTreeNodeBiblio)) {
      return false;
    }
    TemplateTreeNodeBiblio node = (TemplateTreeNodeBiblio) obj;
    return _directory.equals(node._directory);
  }


  public Collection<CvtTreeUserObject> getChilds() {
    Collection<CvtTreeUserObject> childNodes = new ArrayList<>();
    if (_indexDoc == null) {
      return childNodes;
    }
    // Children come from the first child of the parsed document; nodes with other names, such as
    // whitespace text between elements, are skipped.
    Node nodeProto = _indexDoc.getFirstChild();
    NodeList nodes = nodeProto.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);

      // Only the default template's file name is passed to the children, which compare it with
      // their own file names.
      String def = (String) _appl.getApplOptions().getProperty("Template", "Default");
      File defTemplate = new File(def);
      if (TemplateTreeNodeDir.ELT_DIRECTORY.equals(node.getNodeName())) {
        childNodes.add(new TemplateTreeNodeDir(_directory, node, defTemplate.getName()));
      } else {
        if (TemplateTreeNodeDoc.ELT_FILE.equals(node.getNodeName())) {
          TemplateTreeNodeDoc treeNode = TemplateTreeFactory.getInstance().createTemplateTreeNodeDoc(_directory, node, defTemplate.getName());
          childNodes.add(treeNode);
        }
      }
    }
    return childNodes;
  }

  public String getDisplayedName() {
    return _directory.getName();
  }

  public Icon getDisplayedIcon() {
    return null;
  }

  public String getToolTip(MouseEvent e) {
    return _directory.getAbsolutePath();
  }


  // Updates the index file of the directory, or rebuilds it when missing or invalid
  private File getIndex(Component parent, File directory) {
    // A wait cursor is shown while the index is processed; parent may be null.
    if (parent != null) {
      parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    File indexFile = new File(directory, BIBLIO_INDEX_FILENAME);
    GRIFMessages msgs = new GRIFMessages();
    TemplateDocReader reader = TemplateTreeFactory.getInstance().createTemplateDocReader();
    TemplateIndexBuilder indexBuilder = new TemplateIndexBuilder(_appl, msgs, directory, reader);
    boolean build = true;
    // An existing index is updated in place. If the update throws, the index is deleted so it gets
    // rebuilt, and a delete that fails is reported as a locked file.
    if (indexFile.exists()) {
      try {
        indexBuilder.update(indexFile);
        build = false;
      } catch (Exception ex) {
        Loggeur.log(Level.WARNING, "invalid template " + BIBLIO_INDEX_FILENAME + " :" + indexFile.getAbsolutePath());
        boolean deleted = false;
        try {
          deleted = indexFile.delete();
        } catch (Exception ee) {
          Loggeur.log(ee);
        }
        if (!deleted) {
          msgs.addError("" + BIBLIO_INDEX_FILENAME + " : " + ResCvt.getString("VERIFY_LOCK_FILE_ALREADY_LOCKED"));
        }
      }
    }
    if (build) {
      indexBuilder.build(indexFile);
    }
    if (parent != null) {
      parent.setCursor(Cursor.getDefaultCursor());
    }
    // Collected messages are shown on the application frame only when there are any.
    if (!msgs.isEmpty()) {
      GRIFMessagesBox.showMessages(_appl.getFrame(), msgs);
    }
    return indexFile;
  }

  private Document getDOM(File indexFile) {
    DOMUtility domUtility = DOMUtility.getInstance();
    return domUtility.XMLParse(indexFile);
  }

  @Override
  public boolean checkSync() {
    // Out of sync when either time differs, e.g. after a file is added to the directory or the
    // index is rewritten.
    if (_directoryTimestamp != _directory.lastModified()) {
      return false;
    }
    File indexFile = new File(_directory, BIBLIO_INDEX_FILENAME);
    if (_indexFileTimestamp != indexFile.lastModified()) {
      return false;
    }
    return true;
  }
}
