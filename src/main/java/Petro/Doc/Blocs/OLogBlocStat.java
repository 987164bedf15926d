/*
 * Defines the statistics bloc through its properties: the "AllComps" flag, the "Logicals" list of
 * equipments, the period expression, a start condition set and a list of OStatEvent.
 * getConcernedComponents resolves which equipments the bloc acts on. With AllComps it scans the
 * document's logicals; otherwise it uses those attached to the "Logicals" expression. Compilation,
 * checking and XML writing each go through the period, the equipment expression, the start
 * condition and then every event, in that order. AllComps is the only property stored as an XML
 * attribute.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.OComponentWithStat;
import Petro.Doc.OLogBlocRessource;
import Petro.Export.Blocs.OExpLogBlocStat;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Statistics bloc: it counts the periods and shuts down equipments (OComponentWithStat) on its
 * events. Every "PeriodFqc", while "UserCondStart" holds, each of its events ("Events") happens and
 * stops the equipments concerned (all of them with "AllComps", else those of "Logicals") for a delay
 * drawn between the minimal and maximal delays of the event. Its Petri12 model is the prototype
 * "Path"/"Stat".
 */
public class OLogBlocStat extends OLogBlocRessource
{
    public static final String PROP_ALL_COMPS = "AllComps";
    public static final String PROP_COMPS = "Logicals";
    public static final String PROP_PERIOD_FQC = "PeriodFqc";
    public static final String PROP_USER_COND_START = "UserCondStart";
    public static final String PROP_EVENTS = "Events";

    public static final String ID_XML = "blocr-stat";

    public OLogBlocStat()
    {
        // By default AllComps is true, so a new bloc concerns every equipment of the document. The
        // period is 8760, and the event list starts empty.
        setProperty(PROP_ALL_COMPS, new CvtBool(true));
        setProperty(PROP_COMPS, new FormatLogicals(""));
        setProperty(PROP_PERIOD_FQC, new FormatLogicals("8760"));
        setProperty(PROP_USER_COND_START, new OConditionSet());
        setProperty(PROP_EVENTS, new CvtList<OStatEvent>());
    }

    @Override
    public Logical clone()
    {
        OLogBlocStat clone = new OLogBlocStat();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 86;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_STAT";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocStat.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Stat";
    }

    /** The events of the bloc. */
    @SuppressWarnings("unchecked")
    public CvtList<OStatEvent> getStatEvents()
    {
        // A CvtList is returned as is, so changes made to it reach the bloc. Any other List is
        // copied into a new CvtList, whose changes are not stored back. Anything else gives an
        // empty CvtList, so the result is never null.
        Object events = getProperty(PROP_EVENTS);
        if (events instanceof CvtList)
            return (CvtList<OStatEvent>) events;
        CvtList<OStatEvent> lst = new CvtList<OStatEvent>();
        if (events instanceof List)
            lst.addAll((List<OStatEvent>) events);
        return lst;
    }

    /** The equipments shut down by the bloc. */
    public List<OComponentWithStat> getConcernedComponents()
    {
        List<OComponentWithStat> comps = new ArrayList<>();
        // With AllComps, the logicals the document's manager yields for the arguments 20 and 21
        // are scanned, and only OComponentWithStat instances are kept. Without a document the
        // result stays empty.
        if (getBoolProperty(PROP_ALL_COMPS)) {
            if (_doc != null) {
                Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(20, 21);
                while (it.hasNext()) {
                    Logical log = it.next();
                    if (log instanceof OComponentWithStat)
                        comps.add((OComponentWithStat) log);
                }
            }
        } else {
            // Without AllComps, only the logicals attached to the "Logicals" expression that are
            // OComponentWithStat are kept; any others are dropped without a message.
            for (Logical log : getFLProperty(PROP_COMPS).getAttachedLogicals())
                if (log instanceof OComponentWithStat)
                    comps.add((OComponentWithStat) log);
        }
        return comps;
    }

    /** Name of the boolean variable "the equipments are shut down". */
    public String getVarNameShutdown()
    {
        return OExportUtils.getVarNameFromRdp(this, "Shutdown");
    }

    @Override
    public String getPetriFilePath()
    {
        // Uses the document options when the bloc has a document, else the application options,
        // with the keys "Path" and "Stat".
        if (_doc != null)
            return (String) _doc.getDocOptions().getProperty("Path", "Stat");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Stat");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        // Unlike the timer, tank and flare, this bloc has its own exporter class rather than a
        // PropertiesExporter.
        return new OExpLogBlocStat();
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        lfc.action(getFLProperty(PROP_PERIOD_FQC));
        lfc.action(getFLProperty(PROP_COMPS));
        ((OConditionSet) getProperty(PROP_USER_COND_START)).compilFormat(lfc);
        for (OStatEvent evt : getStatEvents())
            evt.compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        // The &= operator always evaluates its right side, so each check runs and reports even
        // after a failure.
        boolean result = super.isCorrect(mess, opts);
        result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_PERIOD_FQC), ResPetro.getString("DLG_EDIT_BLOC_STAT_PERIOD"));
        result &= ((OConditionSet) getProperty(PROP_USER_COND_START)).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_CONDITIONS"));
        // The equipment expression is checked only when AllComps is off, the only case in which
        // getConcernedComponents reads it.
        if (!getBoolProperty(PROP_ALL_COMPS))
            result &= getFLProperty(PROP_COMPS).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_BLOC_STAT_COMPS"), true);
        for (OStatEvent evt : getStatEvents())
            result &= evt.isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENTS"));
        return result;
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // The default True matches the default of readExternalXML and of the constructor.
        writePropertyXML(out, PROP_ALL_COMPS, CvtBool.True);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        writeFLRessource(out, PROP_PERIOD_FQC);
        writeFLRessource(out, PROP_COMPS, "");
        ((OConditionSet) getProperty(PROP_USER_COND_START)).writeExternalXML(out, PROP_USER_COND_START);
        // Each event is written as its own element, and all of them share the tag "Events".
        for (OStatEvent evt : getStatEvents())
            evt.writeExternalXML(out, PROP_EVENTS);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_ALL_COMPS, true);
    }
}
