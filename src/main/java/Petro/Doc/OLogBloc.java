package Petro.Doc;

import Cvt.Bloc.LogBloc;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditBlocGeneric;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.OModelVar;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Base of the blocs of a Petro network. A bloc is written as an XML element named by
 * {@link #getXMLKey()}: the attributes hold the simple properties, the content the formats and
 * the complex properties ({@link #writeContentXML(IndentWriter)}).
 * <p>
 * Sources (inputs) have the property Src, targets (outputs) Tgt, resources both.
 */
public abstract class OLogBloc extends LogBloc implements OComponent {

    public OLogBloc() {
        super();
        // A new bloc starts in the process network and is named automatically.
        setProperty(PROP_UTILITY, new CvtBool(false));
        setProperty(PROP_AUTONAME, new CvtBool(true));
    }

    /** Returns the name, or the generic name when the name is empty. */
    @Override
    public String getExport() {
        Object name = getProperty(PROP_NAME);
        // A blank or whitespace-only name gives the generic export ID, so the exported name is
        // never empty.
        if (name == null || name.toString().trim().isEmpty())
            return getExportID();
        return name.toString();
    }

    /** Kind of bloc, shown in the tables of blocs. */
    public BlocType getComponentSubType() {
        return BlocType.getBlocType(getComponentTypeKeyName());
    }

    @Override
    public boolean isUtility() {
        Boolean utility = getBoolProperty(PROP_UTILITY);
        // A missing Utility property counts as the process network.
        return utility != null && utility.booleanValue();
    }

    /** Previous bloc or connector. */
    @Override
    public LogNode getPrevious() {
        return super.getPrevious();
    }

    /** Next bloc or connector. */
    @Override
    public LogNode getNext() {
        return super.getNext();
    }

    // Model vars

    @Override
    public boolean withModelVar() {
        return false;
    }

    @Override
    public List<OModelVar> getModelVar() {
        return new ArrayList<>();
    }

    // Edition

    @Override
    public Command getCmdEditProvider(Document doc, Object source) {
        return new OCmdEditBlocGeneric(doc, this);
    }

    /** Graphic of the bloc in its document, null if none. */
    protected ToolGraph getGraph() {
        if (_doc == null)
            return null;
        // Null when the bloc is not attached to a document.
        return _doc.getMediator().getGraph(this);
    }

    /** Name of the kind of bloc in the current language. */
    public String getComponentTypeName() {
        return ResPetro.getString(getComponentTypeKeyName());
    }

    // XML

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // Layout: an opening tag carrying the attributes, the content indented one level, then a
        // closing tag with the same key.
        out.write("<");
        out.write(getXMLKey());
        writeAttributXML(out);
        out.write(">\n");
        // Both addIndent calls must stay paired, or every element written afterwards is shifted.
        out.addIndent(1);
        writeContentXML(out);
        out.addIndent(-1);
        out.write("</");
        out.write(getXMLKey());
        out.write(">");
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // The default given here (false) matches the read default in readExternalXML and the
        // constructor value.
        writePropertyXML(out, PROP_UTILITY, CvtBool.False);
    }

    /** Writes the content of the element (formats and complex properties). */
    public void writeContentXML(IndentWriter out) throws IOException {
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // A missing attribute reads as false, the same as a new bloc.
        readBoolPropertyXML(attMap, helper, PROP_UTILITY, false);
    }

    /** The logical of the graphic clone gets the same kind: subclasses return their own class. */
    @Override
    public abstract Logical clone();
}
