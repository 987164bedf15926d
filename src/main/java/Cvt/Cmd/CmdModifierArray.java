/*
 * Groups commands that modify one single logical and answers the CmdLogModifier queries from the
 * first of them: the logical, the new property and the property key all come from element 0, or
 * null when the array is empty. Adding a command asserts that it is a modifier on the same logical
 * as the first one. Saving writes only the first command's XML, and only while its logical is
 * still found by its document's logical manager; reading XML and addLogProp do nothing.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Array connaissant la logique à modifier, (doit être un collecteur de commandes d'un seul et même logique)
 * 
 */
@Deprecated
public class CmdModifierArray extends CmdArray implements CmdLogModifier {

    /**
     * Instantiates a new cmd modifier array.
     * 
     * @param doc
     *            le document
     */
    public CmdModifierArray(Document doc) {
        super(doc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(final Command cmd) {
        assert cmd instanceof CmdLogModifier;
        super.add(cmd);
        // Checked after super.add so that the array holds at least the new command when get(0) is
        // read; the first command added is compared with itself.
        assert ((CmdLogModifier)cmd).getLogical() == ((CmdLogModifier)get(0)).getLogical();
    }

    @Override
    public void addLogProp(final Object prop) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Command getCommand() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Logical getLogical() {
        if (sizeOfCmds() == 0) { return null; }
        return ((CmdLogModifier)get(0)).getLogical();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getNewProperty() {
        if (sizeOfCmds() == 0) { return null; }
        final CmdLogModifier cmdModif = (CmdLogModifier)get(0);
        return cmdModif.getNewProperty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPropertyKey() {
        if (sizeOfCmds() == 0) { return null; }
        final CmdLogModifier cmdModif = (CmdLogModifier)get(0);
        return cmdModif.getPropertyKey();
    }

    @Override
    public void readCommandXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException {
    }

    @Override
    public void saveCommandToXML(final IndentWriter out) throws IOException {
        if (sizeOfCmds() == 0) { return; }
        final Logical log = getLogical();
        if (log == null) { return; }
        final Document doc = log.getDoc();
        if (doc == null) { return; }
        // Saving is skipped when the manager finds no logical with this data type and the "Name"
        // property.
        if (doc.getLogicalManager().findByName(log.getDataType(), (String)log.getProperty("Name")) == null) { return; }
        final CmdLogModifier cmdModif = (CmdLogModifier)get(0);
        // Only element 0 is written; the other commands in the array produce no XML.
        cmdModif.saveCommandToXML(out);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getXMLID() {
        return "Cvt.Cmd.CmdModifierArray";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CmdLogModifier clone() {
        final CmdModifierArray cmdClone = new CmdModifierArray(_doc);
        // The clone holds a clone of the first command only, which is enough for every query
        // above.
        cmdClone.add((Command)((CmdLogModifier)get(0)).clone());
        return cmdClone;
    }
}
