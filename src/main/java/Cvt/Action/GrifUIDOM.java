/*
 * Turns an XML UI definition into Swing menus, hidden popup menus and tool bars by walking the
 * direct children of the document's first node and resolving each "item" element's "action"
 * attribute through a GrifActionMap. XMLParse reads a file with a shared, lazily built parser
 * factory whose error handler aborts on errors, and createUI then dispatches each element to
 * createMenu, createBar or importFile. importFile parses another file and calls createUI on it
 * again, passing the same exclusion set along. The set collects action keys from "exclude"
 * elements, and those keys are skipped for the rest of that createUI run.
 */
package Cvt.Action;

import Cvt.Util.File.GrifDirectories;

import Util.Exception.GrifUIException;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds menus, hidden menus and tool bars from an XML UI definition.
 * The children of the root element are handled as follows:
 * - import : merges another UI file (attribute "ui"), children "exclude" list excluded actions
 * - menu : menu added to the menu bar
 * - hide : hidden popup menu opened with the key stroke given by attribute "key"
 * - toolbar : tool bar added to the tool bar container
 */
public class GrifUIDOM
{
    /**
     * Uses print rather than println, so every node that echo visits lands on the same output
     * line.
     */
    private void printlnCommon(org.w3c.dom.Node n)
    {
        System.out.print(" nodeName=\"" + n.getNodeName() + "\"");
    }

    /**
     * Prints each node's name depth first: an element's attributes come first, a doctype's
     * entities next, and then every child node recursively, whatever its type.
     */
    public void echo(org.w3c.dom.Node n)
    {
        int type = n.getNodeType();
        switch (type)
        {
            case org.w3c.dom.Node.ATTRIBUTE_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.CDATA_SECTION_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.COMMENT_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.DOCUMENT_FRAGMENT_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.DOCUMENT_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.DOCUMENT_TYPE_NODE:
            {
                printlnCommon(n);
                org.w3c.dom.DocumentType doctype = (org.w3c.dom.DocumentType)n;
                org.w3c.dom.NamedNodeMap nodeMap = doctype.getEntities();
                // Entities from the doctype are echoed here, and they are echoed again only if
                // they also appear among the doctype's children.
                for (int i = 0; i < nodeMap.getLength(); i++)
                {
                    org.w3c.dom.Entity entity = (org.w3c.dom.Entity)nodeMap.item(i);
                    echo(entity);
                }

                break;
            }
            case org.w3c.dom.Node.ELEMENT_NODE:
            {
                printlnCommon(n);
                // Attribute nodes are passed to echo as well, so their own child nodes are printed
                // too, through the recursion at the end of the method.
                org.w3c.dom.NamedNodeMap atts = n.getAttributes();
                for (int i = 0; i < atts.getLength(); i++)
                {
                    org.w3c.dom.Node att = atts.item(i);
                    echo(att);
                }
                break;
            }
            case org.w3c.dom.Node.ENTITY_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.ENTITY_REFERENCE_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.NOTATION_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
            {
                printlnCommon(n);
                break;
            }
            case org.w3c.dom.Node.TEXT_NODE:
            {
                printlnCommon(n);

                break;
            }
        }

        // rappel récursif pour les noeuds fils :

        for ( org.w3c.dom.Node child = n.getFirstChild();
              child != null;
              child = child.getNextSibling() )
        {
            // Recursion is the only way descendants are reached, so the depth of the output
            // follows the depth of the tree.
            echo(child);
        }
    }
    // end of echo



    public static String getAttribut(org.w3c.dom.Node n, String key)
    {
        // Returns the value of the attribute whose name matches key exactly, case included; a node
        // without attributes or without a match gives null.
        if (!n.hasAttributes())
            return null;

        org.w3c.dom.NamedNodeMap atts = n.getAttributes();
        for (int i = 0; i < atts.getLength(); i++)
        {
            org.w3c.dom.Node att = atts.item(i);
            if (att.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE)
                if (key.compareTo(att.getNodeName()) == 0)
                    return att.getNodeValue();
        }
        return null;
    }

    /**
     * Looks only at direct children and returns the first one whose node name equals key, case
     * included, or null if none matches.
     */
    public static org.w3c.dom.Node getChildNode(org.w3c.dom.Node n, String key)
    {
        if (!n.hasChildNodes())
            return null;

        for ( org.w3c.dom.Node child = n.getFirstChild()
            ; child != null
            ; child = child.getNextSibling() )
        {
            if (child.getNodeName().compareTo(key) == 0)
                return child;
        }

        return null;
    }


    //---------------------------------------------

    private static DocumentBuilderFactory _dbf = null;

    /**
     * The factory is static, so it is built on the first call and every later parse, from any
     * instance, reuses this configuration.
     */
    protected DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException
    {
        if (_dbf == null)
        {
            _dbf = DocumentBuilderFactory.newInstance();
            // Secure processing is on and external general and parameter entities are off, so a UI
            // file can't pull in outside content through entity references.
            _dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            // no resolution of external entities
            _dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            _dbf.setValidating(false);
            // Because comments are ignored, comment nodes never appear in the tree that createUI
            // walks.
            _dbf.setIgnoringComments(true);
            _dbf.setIgnoringElementContentWhitespace(true);
            _dbf.setCoalescing(false);
            _dbf.setExpandEntityReferences(true);
        }
        return _dbf;
    }


    /**
     * A new DocumentBuilder is made for each call, and only the factory is shared.
     */
    public Document XMLParse(File file) throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory dbf = getDocumentBuilderFactory();
        DocumentBuilder db = dbf.newDocumentBuilder();
        OutputStreamWriter errorWriter = new OutputStreamWriter(System.err);
        // Warnings go to System.err through an auto-flushing PrintWriter; errors and fatal errors
        // throw instead, so parse stops at the first one.
        db.setErrorHandler(new MyErrorHandler(new PrintWriter(errorWriter, true)));
        return db.parse(new File(file.getPath()));
    }



    /**
     * Reports parse problems for XMLParse: warnings are printed and parsing goes on, while errors
     * end the parse with a SAXException.
     */
    private static class MyErrorHandler implements ErrorHandler
    {

        /** Error handler output goes here */
        private PrintWriter out;

        MyErrorHandler(PrintWriter out)
        {
            this.out = out;
        }

        /**
         * Returns a string describing parse exception details
         */
        private String getParseExceptionInfo(SAXParseException spe)
        {
            // A missing system id is shown as the text "null", so the message always has the form
            // "URI=... Line=n: message".
            String systemId = spe.getSystemId();

            if (systemId == null)
            {
                systemId = "null";
            }

            String info = "URI=" + systemId +
                          " Line=" + spe.getLineNumber() +
                          ": " + spe.getMessage();

            return info;
        }

        // The following methods are standard SAX ErrorHandler methods.
        // See SAX documentation for more info.
        public void warning(SAXParseException spe) throws SAXException
        {
            // Printing is the only effect of a warning, and the parse continues.
            out.println("Warning: " + getParseExceptionInfo(spe));
        }

        public void error(SAXParseException spe) throws SAXException
        {
            String message = "Error: " + getParseExceptionInfo(spe);
            // Throwing here rather than printing makes a merely invalid document fail the same way
            // as a malformed one.
            throw new SAXException(message);
        }

        public void fatalError(SAXParseException spe) throws SAXException
        {
            String message = "Fatal Error: " + getParseExceptionInfo(spe);
            throw new SAXException(message);
        }

    }

    //-----------------------------------------------------

    private javax.swing.JToolBar createBar(org.w3c.dom.Node n, GrifActionMap actions, Set<String> excludeActions) throws GrifUIException
    {
        // A tool bar needs both "action" and "text" attributes, or a GrifUIException is thrown;
        // "icon" and "shortcut" may be absent and are passed on as null.
        assert (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE);
        assert (n.getNodeName().compareToIgnoreCase("toolbar") == 0);

        // miise en place des valeurs par default
        String keyBar = GrifUIDOM.getAttribut(n, "action");
        if (keyBar == null)
            throw new GrifUIException("parsing error");
        String txtBar = GrifUIDOM.getAttribut(n, "text");
        if (txtBar == null)
            throw new GrifUIException("parsing error");
        JToolBar bar = actions.defineToolBar(keyBar, txtBar, getAttribut(n, "icon"), GrifUIDOM.getAttribut(n, "shortcut"));

        for (org.w3c.dom.Node child = n.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                // Separators are added to the bar at once, unlike in createMenu, so a leading or
                // trailing separator stays on the bar.
                if (child.getNodeName().compareTo("separator") == 0)
                {
                    bar.addSeparator();
                }
                else if (child.getNodeName().compareTo("item") == 0)
                {
                    String key = GrifUIDOM.getAttribut(child, "action");
                    if (key == null)
                        throw new GrifUIException("parsing error");
                    // Excluded keys are skipped silently, while unknown keys are reported on
                    // System.err and skipped too, so neither case stops the bar from being built.
                    if (! excludeActions.contains(key)) {
                        GrifUIAction action = actions.getAction(key);
                        if (action == null)
                            System.err.println("Cvt.GrifUIException: Action \"" + key + "\" unknow");
                        else
                            action.addTo(bar);
                    }
                }
            } // end if node Element
        } // end of for

        return bar;
    }
    // end of createBar

    private JMenu createMenu(org.w3c.dom.Node n, GrifActionMap actions, Set<String> excludeActions) throws GrifUIException
    {
        // Builds a menu from "text", "ico" and "doc", then adds sub-menus and items, and returns
        // null when nothing was added so callers can drop empty menus.
        assert (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE);

        // Without a "docSubMenu" attribute the flag stays true; when the attribute is present,
        // Boolean.parseBoolean makes only "true" in any case count as true.
        boolean docSubMenu=true;
        if (GrifUIDOM.getAttribut(n, "docSubMenu")!=null)
        {
            docSubMenu=Boolean.parseBoolean(GrifUIDOM.getAttribut(n, "docSubMenu"));
        }
        // miise en place des valeurs par default
        JMenu menu = actions.defineMenu(GrifUIDOM.getAttribut(n, "text"),
                                        GrifUIDOM.getAttribut(n, "ico"),
                                        GrifUIDOM.getAttribut(n, "doc"),
                                        docSubMenu);

        int actionCount = 0;
        // A separator is only noted here and is added just before the next sub-menu or item that
        // really gets added. For the children separator, excluded item, separator, item, the menu
        // ends up with one separator before the last item, and trailing separators are never
        // added.
        boolean addSeparator = false;
        for (org.w3c.dom.Node child = n.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                if (child.getNodeName().compareTo("menu") == 0)
                {
                    JMenu sub_menu = createMenu(child, actions, excludeActions);
                    if (sub_menu != null)
                    {
                        // Sub-menus count toward actionCount, so a menu that holds only non-empty
                        // sub-menus is kept; an empty sub-menu came back as null and is skipped.
                        if (addSeparator)
                        {
                            addSeparator = false;
                            menu.addSeparator();
                        }
                        menu.add(sub_menu);
                        ++actionCount;
                    }
                }
                else if (child.getNodeName().compareTo("separator") == 0)
                {
                    addSeparator = true;
                }
                else if (child.getNodeName().compareTo("item") == 0)
                {
                    String key = GrifUIDOM.getAttribut(child, "action");
                    if (key == null)
                        throw new GrifUIException("parsing error");
                    if (! excludeActions.contains(key)) {
                        GrifUIAction action = actions.getAction(key);
                        if (action == null)
                            System.err.println("Cvt.GrifUIException: Action \"" + key + "\" unknow");
                        else
                        {
                            // A "doc" attribute is only valid for GrifAbstractAction or GrifUIMenu
                            // actions; for any other action it is logged as SEVERE and fails the
                            // assertion when assertions are on, and otherwise the item is still
                            // added.
                            if (GrifUIDOM.getAttribut(child, "doc")!=null && !(action instanceof GrifAbstractAction || action instanceof GrifUIMenu))
                            {
                                Loggeur.log(Level.SEVERE,"Le champs doc renseigné dans le xml pour l'action "
                                        + key + " ne peut etre utilisé pour cette classe d'action "+action.getClass().getName()
                                        + ".\nVeuillez utiliser une GrifAbstractAction pour utiliser une def via xml, sinon redéfinissez la méthode getDocKey() sur votre classe d'action." );
                                assert false;
                            }
                            if (addSeparator)
                            {
                                addSeparator = false;
                                menu.addSeparator();
                            }
                            // The component returned by addTo is cast to MenuElement and
                            // registered with the action map, so the map can relate each created
                            // menu entry to its action.
                            MenuElement item = (MenuElement) action.addTo(menu);
                            actions.addMenu(item, action);
                            ++actionCount;
                        }
                    }
                }
            }
        } // end of for

        // return the menu or null if empty( no actions )
        if (actionCount == 0 || menu.getMenuComponentCount() == 0)
            return null;
        // Reached only when at least one sub-menu or item was added and the menu has components.
        return menu;
    }
    // end of createMenu


    public void createUI
    (org.w3c.dom.Document doc, JMenuBar menuBar, JToolBar toolBar
            , Collection hideMenus
            , GrifActionMap actions
    )
    throws GrifUIException
    {
        // Starts with a fresh, empty exclusion set, so exclusions only come from "exclude"
        // elements inside "import" elements.
        createUI(doc, menuBar, toolBar, hideMenus, actions, new HashSet<String>());
    }

    /**
     * Processes the children of the document's first node in document order, so menus and tool
     * bars are added in the order they appear, and an import inserts its content at its own
     * position.
     */
    public void createUI(org.w3c.dom.Document doc, JMenuBar menuBar, JToolBar toolBar
            , Collection hideMenus
            , GrifActionMap actions
            , Set<String> excludeActions
    )
    throws GrifUIException
    {
        org.w3c.dom.Node child = doc.getFirstChild();
        for (child = child.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                if (child.getNodeName().compareTo("import") == 0)
                {
                    importFile(child, menuBar, toolBar, hideMenus, actions, excludeActions);
                }
                else
                    if (child.getNodeName().compareTo("menu") == 0)
                    {
                        JMenu menu = createMenu(child, actions, excludeActions);
                        if (menu != null)
                            menuBar.add(menu);
                    }
                    else
                        if (child.getNodeName().compareTo("hide") == 0)
                        {
                            // A hide menu that ends up empty makes createMenu return null, and
                            // it is then not registered.
                            JMenu menu = createMenu(child, actions, excludeActions);
                            // The "key" attribute must parse as a KeyStroke, or a GrifUIException
                            // is thrown even when the hidden menu is empty.
                            String key = GrifUIDOM.getAttribut(child, "key");
                            KeyStroke strocke = KeyStroke.getKeyStroke(key);
                            if(strocke==null)
                                throw new GrifUIException("Key of hide menu error  : " + key);
                            if (menu != null)
                            {
                                // hideMenus receives a key stroke followed by its popup menu, so
                                // readers of the collection find them as consecutive pairs.
                                hideMenus.add(strocke);
                                hideMenus.add(menu.getPopupMenu());
                            }
                        }
                        else
                            if (child.getNodeName().compareTo("toolbar") == 0)
                            {
                                // createBar never returns null, so every "toolbar" element adds a
                                // bar, even one with no items.
                                JToolBar bar = createBar(child, actions, excludeActions);
                                toolBar.add(bar);
                            }
            } // end if
        } // end for

    } // end of createUI

    /**
     * Adds exclusions first and then merges the imported file into the same menu bar, tool bar,
     * hidden menu collection and action map.
     */
    private void importFile(org.w3c.dom.Node child, JMenuBar menuBar, JToolBar toolBar, Collection hideMenus, GrifActionMap actions, Set<String> excludeActions)
            throws GrifUIException {
        // The element's own child loop reuses the child parameter, so the "ui" attribute has to be
        // read before the loop.
        String ui=GrifUIDOM.getAttribut(child, "ui");
        // lecture des des exclusions et des macro
        for (child = child.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // The exclusions go into the shared set, so they also apply to elements after this
            // import in the calling file and to any nested imports.
            if (child.getNodeName().compareTo("exclude") == 0)
            {
                String action = GrifUIDOM.getAttribut(child,"action");
                excludeActions.add(action);
            }
        }

        // merge import file
        try
        {
            // The "ui" path is resolved relative to the module execution directory.
            File f=new File(GrifDirectories.getModuleExecutionPath(),ui);
            Document importUi = XMLParse(f);
            createUI(importUi, menuBar, toolBar, hideMenus, actions,excludeActions);
        }
        catch (Exception e)
        {
            // Any failure from parsing or from building the imported UI, including a
            // GrifUIException raised by nested elements, is reported as a GrifUIException naming
            // the "ui" value.
            throw new GrifUIException("imported file error  : "+ui);
        }
    }

}
