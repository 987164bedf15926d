/*
 * Models a Markov state as a logical node carrying a probability, an efficiency, an immediate flag
 * and an available flag, each stored as a named property with a default set in the constructor.
 * The node warns when an available state has zero efficiency, and it reports its efficiency only
 * while available. It writes these properties as XML attributes and reads them back, using version
 * checks on both the document DTD and the base DTD to accept older files. One static global action
 * for data type 30 is shared by all instances.
 */
package Markov.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Markov.Res.ResMarkov;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class MLogNode extends LogNode
{
    static final long serialVersionUID = -1454542399403644475L;

    /**
     * Property keys under which the constructor stores defaults and the XML methods read and write
     * values.
     */
    public static final String PROP_PROBA = "Proba";
    public static final String PROP_EFF = "Effic";
    public static final String PROP_IMMEDIATE = "Immediate";
    public static final String PROP_AVAILABLE = "Available";
    public static final String SCRIPT_PROBA = "probability";
    public static final String SCRIPT_EFF = "efficiency";
    public static final String SCRIPT_IMMED = "immediate";
    public static final String SCRIPT_AVAIL = "available";

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////
    */
    public MLogNode()
    {
        // Defaults are probability and efficiency 0.0, immediate and available false, and
        // automatic naming on.
        super();
        setProperty(PROP_PROBA, new CvtFloat(0.0));
        setProperty(PROP_EFF, new CvtFloat(0.0));
        setProperty(PROP_IMMEDIATE, new CvtBool(false));
        setProperty(PROP_AVAILABLE, new CvtBool(false));
        setProperty("AutoName",new CvtBool(true));
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Methods of CvtContrainer Interface
    //
    ///////////////////////////////////////////////////////////////
    */
    public int getDataType()
    {
        // data type of the Markov states
        return 30;
    }

    public Logical clone()
    {
        // The clone starts from the constructor defaults before copy is applied, so any property
        // that copy does not transfer keeps its default.
        MLogNode clone = new MLogNode();
        clone.copy(this);
        return clone;
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Overrides the CvtContrainer class
    //
    ///////////////////////////////////////////////////////////////
    */
    public String getExport()
    {
        // The export text is the string form of the ID property, the same value as the user-facing
        // name, and not the Name property.
        return getProperty("ID").toString();
    }

    public String getUserUnderstandableName()
    {
        return getProperty("ID").toString();
    }

    public String getBaseName()
    {
        return "N";
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Class methods
    //
    ///////////////////////////////////////////////////////////////
    */
    public CvtFloat getEffic()
    {
        // Efficiency counts only for an available state: with available false and Effic 0.8, this
        // returns a new CvtFloat of 0.0.
        if (getBoolProperty(PROP_AVAILABLE).booleanValue())
            return (CvtFloat) getProperty(PROP_EFF);
        else
            return new CvtFloat(0.0);
    }

    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean result = true;
        // An available state whose efficiency is exactly 0.0 gets a warning and fails the check.
        if (isBoolProperty(PROP_AVAILABLE) && (getFloatProperty(PROP_EFF).doubleValue() == 0.0))
        {
            GRIFMessageLog.addLogicalWarning(mess, this, ResMarkov.getString("VERIFY_MARKOV_STATES_EFF0_AVAILABLE"));
            result = false;
        }
        // super.isCorrect is the left operand, so it always runs and adds its own messages even
        // when this node's check has already failed.
        return super.isCorrect(mess, opts) && result;
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Overrides the LogNode class
    //
    ///////////////////////////////////////////////////////////////
    */
    /**
     * Writes the logical element to an external format.
     *
     * @param out the writer
     */
    public void writeExternalXML(IndentWriter out) throws IOException
    {
        out.write("<node");
        // The node is written as a single self-closing element, and all of its attributes come
        // from writeAttributXML.
        writeAttributXML(out);
        out.write("/>");
    }

    /**
     * Writes the attribut info of the xml
     *
     * @param out the writer
     * @exception IOException if writing fails
     */
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // After the base attributes, probability, the immediate flag and efficiency are written as
        // quoted toString values, then the available flag is written through writePropertyXML.
        out.write(" prb=\"");
        out.write(getProperty(PROP_PROBA).toString());
        out.write("\"");
        out.write(" immed=\"");
        out.write(getProperty(PROP_IMMEDIATE).toString());
        out.write("\"");
        out.write(" eff=\"");
        out.write(getProperty(PROP_EFF).toString());
        out.write("\"");
        writePropertyXML(out, PROP_AVAILABLE);
    }

    /**
     * Sets the logical element via an external format.
     *
     * @param attMap the attributes of the element
     * @exception SAXParseException if an attribute has a bad value
     */
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        // Base attributes are read first, so the Name check at the end sees the value just loaded.
        super.readExternalXML(attMap, helper);

        // the available flag is read from base DTD version 7
        if (helper.getBaseDtdVersion() >= 7)
            readBoolPropertyXML(attMap, helper, PROP_AVAILABLE);

        String value;
        // A prb value that CvtFloat cannot parse becomes a SAXParseException pointing at the
        // current parser location.
        value = helper.getAttribut(attMap, "prb");
        try
        {
            setProperty(PROP_PROBA, new CvtFloat(value));
        } catch (NumberFormatException nfe)
        {
            throw new SAXParseException("Bad prb", helper.getLocator());
        }

        value = helper.getAttribut(attMap, "eff");
        try
        {
            // eff is optional: when the attribute is absent, the efficiency keeps its current
            // value, which is 0.0 for a new node.
            String effStr = (String) attMap.get("eff");
            if (effStr != null)
                setProperty(PROP_EFF, new CvtFloat(effStr));
        } catch (NumberFormatException nfe)
        {
            throw new SAXParseException("Bad eff", helper.getLocator());
        }

        // For DTD versions below 4 the immed attribute is not read, so the flag keeps its current
        // value, false for a new node.
        if (helper.getDtdVersion() >= 4)
        {
            value = helper.getAttribut(attMap, "immed");
            try
            {
                setProperty(PROP_IMMEDIATE, new CvtBool(value));
            } catch (NumberFormatException nfe)
            {
                throw new SAXParseException("Bad immed", helper.getLocator());
            }
        }

        // old version : automatic
        if ((helper.getBaseDtdVersion() < 7) && (getProperty("Name").equals("")))
            setProperty("Name", getExportID());
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Special global action
    //
    ///////////////////////////////////////////////////////////////
    */
    public static GlobalActionType getGlobalAction()
    {
        // Returns the same shared instance to every caller.
        return _globalAction;
    }

    /**
     * Created once for data type 30 and added to the global action dialog by
     * MDoc.defineGlobalAction.
     */
    protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(30);
}
