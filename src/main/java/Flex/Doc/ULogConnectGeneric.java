/*
 * Models a connector that joins several upstream and several downstream components. It keeps their
 * order in two FormatLogicals properties, one per side, and stores the Petri model file name
 * together with attributes, exploitation (PM) and planning data. The link-added and link-removed
 * hooks keep both order lists in step with the links through updateList, unless
 * setAutoUpdateOrder(false) has switched that off. isCorrect loads the Petri model and checks that
 * every Rdp key required for each branch exists in it. getModelVar reads the model's global
 * variables and constants from the same file.
 */
package Flex.Doc;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCollectionCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;

import Flex.Cmd.UCmdEditConnectGeneric;
import Flex.Export.UExpLogConnectGeneric;
import Flex.Export.UExportRdpKeys;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithStoppedAffectation;
import Petro.Doc.OLogConnect;
import Petro.Doc.PetroDoc;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportPetri12;
import Petro.Export.OExportRdpKeys;
import Petro.Export.OExportUtils;
import Petro.OAppl;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBlocGenericCst;
import Petro.Util.ConditionUser.OModelVarBlocGenericVar;
import Petro.Util.GenericPropDefine;
import Petro.Util.OGenericContentHelper;
import Petro.Util.OLogBlocGenericUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.xml.sax.SAXParseException;

/**
 * LogConnectGeneric is the class for the generic Flex connector.
 * This connector allows to connect multiple equipments on its input and output branches.
 *
 * The Petri model file is stored in the PROP_PETRI_FILE property.
 */
public class ULogConnectGeneric extends OLogConnect
    implements OComponentWithRdp, OComponentWithAttributs,
               OComponentWithPM, OComponentWithStoppedAffectation
{
    /**
     * Property for Petri file name.
     */
    public static final String PROP_PETRI_FILE = "PetriFile";

    /**
     * Property for connector ordered input list (source branch)  : value is <code>FormatLogicals</code>
     */
    public static final String PROP_CONNECTOR_AMONT_ORDER = "AmontOrder";

    /**
     * Property for connector ordered output list (destination branch) : value is <code>FormatLogicals</code>.
     */
    public static final String PROP_CONNECTOR_AVAL_ORDER = "AvalOrder";

    /**
     * Constructor.
     */
    public ULogConnectGeneric()
    {
        // Both order lists start empty and the Petri file starts as an empty string, so
        // getFLProperty and getPetriFilePath find a value before any XML is read. writeContentXML
        // later casts the "Atts" AssocValues back from the properties.
        setProperty(PROP_CONNECTOR_AMONT_ORDER, new FormatLogicals(""));
        setProperty(PROP_CONNECTOR_AVAL_ORDER, new FormatLogicals(""));
        setProperty(PROP_PETRI_FILE, "");
        setProperty("Atts", new AssocValues());
        createInstancePM();
        createInstancePlanning();
    }

    /**
     *
     * @see Cvt.Logical.Logical#clone()
     */
    @Override
    public Logical clone()
    {
        // The clone is built through the constructor, so it gets its own default lists and its own
        // PM and planning instances before copy overwrites its state from this one.
        ULogConnectGeneric clone = new ULogConnectGeneric();
        clone.copy(this);
        return clone;
    }

    /**
     *
     * @see Flex.Doc.UToolConnectGeneric
     */
    @Override
    public Class getToolClass()
    {
        return UToolConnectGeneric.class;
    }

    @Override
    public int getDataType()
    {
        return 69;
    }

    /**
     *
     * @see Cvt.Logical.Logical#getBaseName()
     */
    @Override
    public String getBaseName()
    {
        return "U";
    }

    /**
     *
     * @see Cvt.Logical.Logical#getXMLKey()
     */
    @Override
    public String getXMLKey()
    {
        return "conex-gen";
    }

    /**
     * Handles indexed "periodics_" keys and three-part "$" keys before the default handling.
     */
    @Override
    public Object setProperty(String key, Object value)
    {
    	// A key of the form "periodics_<n>" sets element n of the "periodic" list property; for
    	// example "periodics_2" sets index 2. A suffix that is not an integer makes
    	// Integer.valueOf throw NumberFormatException.
    	if (key.startsWith("periodics_"))
    	{
    		String iStr = key.substring("periodics_".length());
    		return setPropertyLst("periodic", Integer.valueOf(iStr), value);
    	}
    	else if (key.split("\\$").length == 3)
    	{
    		// A key with exactly two "$" separators, such as "a$b$c", goes through setPropertyEx
    		// and then also reaches the default super.setProperty below.
    		setPropertyEx(this, key, value);
    	}
        return super.setProperty(key, value);
    }

    @Override
    public Object getProperty(String key)
    {
    	// This mirrors setProperty: "periodics_<n>" reads element n of the "periodic" list, and
    	// List.get throws when n is out of range.
    	if (key.startsWith("periodics_"))
    	{
    		String iStr = key.substring("periodics_".length());
    		List lst = getLstProperty("periodic");
    		return lst.get(Integer.valueOf(iStr));
    	}
        // Three-part "$" keys are sent to getPropertyEx only when the key also starts with
        // "periodic"; every other key uses the default lookup.
        if (key.startsWith("periodic"))
        {
        	String[] split = key.split("\\$");
        	if (split.length == 3)
        	{
        		return getPropertyEx(this, key);
        	}
        }
        return super.getProperty(key);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper)
    throws SAXParseException
    {
        // Reading goes in this order: superclass attributes, Petri file, PM, then planning.
        // writeAttributXML writes them in the same order.
        super.readExternalXML(attMap, helper);
        // Petri reference file
        readStringPropertyXML(attMap, helper, PROP_PETRI_FILE, true, null);
        // Exploitation & Planning
        readExternalXMLPM(attMap, helper);
        readExternalXMLPlanning(attMap, helper);
    }

    @Override
    public void writeAttributXML(IndentWriter out)  throws IOException
    {
        super.writeAttributXML(out);
        // Petri reference file
        writePropertyXML(out, PROP_PETRI_FILE);
        // Exploitation & Planning
        writeAttributXMLPM(out);
        writeAttributXMLPlanning(out);
    }

    /**
     *
     * @see Cvt.Logical.Logical#writeExternalXML(Util.IO.IndentWriter)
     */
    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // The cast assumes "Atts" still holds the AssocValues set in the constructor.
        AssocValues attValues = (AssocValues)getProperty("Atts");
        attValues.writeExternalXML(out, "Atts");

        // The upstream order is written before the downstream order.
        writeFLRessource(out, PROP_CONNECTOR_AMONT_ORDER);
        writeFLRessource(out, PROP_CONNECTOR_AVAL_ORDER);
        // Exploitation & Planning
        writeContentXMLPlanning(out);

        OLogBlocGenericUtils.writeContentXML(this, out);
    }

    /**
     * @param lfc
     */
    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        // The compiler is given both order lists, the planning data and the define of each generic
        // model property, in that order.
        super.compilFormat(lfc);
        lfc.action(getFLProperty(PROP_CONNECTOR_AMONT_ORDER));
        lfc.action(getFLProperty(PROP_CONNECTOR_AVAL_ORDER));
        compilFormatPlanning(lfc);

        // These properties come from the connector's generic Petri model, and each define goes
        // through lfc.action one after another.
        Map<String, GenericPropDefine> map = OLogBlocGenericUtils.getModelProperties(this);
        for (String propName : map.keySet())
        {
            GenericPropDefine prop = map.get(propName);
            lfc.action(prop.getDefine());
        }
    }

    /**
     * Return true because this connector allows multiple connection.
     *
     * @see Petro.Doc.Connector.OLogConnectConvDiv
     */
    @Override
    protected boolean withN_N()
    {
        return true;
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        // The checks are combined with &=, so every later check still runs and adds its messages
        // after an earlier one has failed.
        boolean isCorrect = super.isCorrect(mess, opts);
        isCorrect &= isCorrectPlanning(this, mess, opts, ResPetro.getString("DLG_EDIT_TAB_PERIOD_MAINTENANCE"));

        isCorrect &= OLogBlocGenericUtils.isCorrect(this, mess, opts);

        // Pas de vérification pour le moment sur le type
        // il faudrait tester que les connexions sont de type compatible
        isCorrect &= OLogConnectConvDiv.isCorrectOrder(mess, opts, this,
                0, getFLProperty(PROP_CONNECTOR_AMONT_ORDER));
        // Index 0 checks the upstream order list and index 1 checks the downstream one.
        isCorrect &= OLogConnectConvDiv.isCorrectOrder(mess, opts, this,
                1, getFLProperty(PROP_CONNECTOR_AVAL_ORDER));
        // Here the exporter is only used to list the defined Rdp keys and to load this connector's
        // Petri model.
        OExportPetri12 exp = ((OAppl)Appl.getAppl()).createPetri12Exporter((PetroDoc)getDoc(), false, false, true);
        // get the defined keys, split by incoming and outgoing side
        Collection<OExportRdpKeys> bothKeys = exp.getDefineKeys();
        List<OExportRdpKeys> mandatoryKeysIn = new ArrayList<OExportRdpKeys>(); // incoming edge in the connector
        List<OExportRdpKeys> mandatoryKeysOut = new ArrayList<OExportRdpKeys>(); // Outcoming edge of the connector
        // Keys are sorted by the side of the connector they face. An AMONT key on the OUT side or
        // an AVAL key on the IN side concerns incoming edges. An AMONT key on the IN side or an
        // AVAL key on the OUT side concerns outgoing edges. Any other key is dropped.
        for (OExportRdpKeys cKey : bothKeys)
        {
            if ((cKey._direction == OComponentWithFlow.FlowDir.AMONT) && (cKey._comp == OExportRdpKeys.ComponentKey.OUT))  mandatoryKeysIn.add(cKey);
            else if ((cKey._direction == OComponentWithFlow.FlowDir.AVAL) && (cKey._comp == OExportRdpKeys.ComponentKey.IN)) mandatoryKeysIn.add(cKey);
            else if ((cKey._direction == OComponentWithFlow.FlowDir.AMONT) && (cKey._comp == OExportRdpKeys.ComponentKey.IN))  mandatoryKeysOut.add(cKey);
            else if ((cKey._direction == OComponentWithFlow.FlowDir.AVAL) && (cKey._comp == OExportRdpKeys.ComponentKey.OUT)) mandatoryKeysOut.add(cKey);
        }
        // depending of branch number ==> add concerned key with required branch
        FormatLogicals fMandAmont = getFLProperty(ULogConnectGeneric.PROP_CONNECTOR_AMONT_ORDER);
        // The branch count on each side is the number of attached entries in that side's order
        // list.
        int countIn = fMandAmont.getAttachedCount();
        FormatLogicals fMandAval = getFLProperty(ULogConnectGeneric.PROP_CONNECTOR_AVAL_ORDER);
        int countOut = fMandAval.getAttachedCount();

        // make the mandatory keys for Connector model ...
        List<UExportRdpKeys> shouldBeExistInProto = new ArrayList<UExportRdpKeys>();
        // Each mandatory key is cloned once per branch and given a 1-based branch index. For
        // example, 2 upstream branches and 3 incoming keys give 6 expected keys, with indexes
        // 1,1,1 and then 2,2,2.
        for (int iBranch = 0; iBranch < countIn; iBranch++)
        {
            for (int iKey = 0; iKey < mandatoryKeysIn.size(); iKey++)
            {
                OExportRdpKeys cKey = mandatoryKeysIn.get(iKey);
                UExportRdpKeys uKey = (UExportRdpKeys) cKey.clone();
                uKey._branchIndex = iBranch + 1;
                shouldBeExistInProto.add(uKey);
            }
        }
        for (int iBranch =0; iBranch < countOut; iBranch++)
        {
            for (int iKey = 0; iKey < mandatoryKeysOut.size(); iKey++)
            {
                OExportRdpKeys cKey = mandatoryKeysOut.get(iKey);
                UExportRdpKeys uKey = (UExportRdpKeys) cKey.clone();
                uKey._branchIndex = iBranch + 1;
                shouldBeExistInProto.add(uKey);
            }
        }
        // get the prototype model and it's keys
        try
        {
            // If the model cannot be loaded, the method returns false at once. No message is
            // added, and the results gathered so far are dropped.
            exp.getModel((PetroDoc) getDoc(), getPetriFilePath());
        }
        catch (GrifException e)
        {
            return false;
        }
        List<OExportRdpKeys> availableKeys = exp.getRdpKeys(getPetriFilePath());
        assert availableKeys != null;
        // check that all keys needed for Connector are found in the model
        shouldBeExistInProto.removeAll(availableKeys); // keep only the missing key in the model ...
        // removeAll compares keys with equals, so only the expected keys that are absent from the
        // model remain. Any key left over makes the result false, and each one gets a warning
        // naming the key and the Petri file.
        isCorrect &= shouldBeExistInProto.isEmpty();
        for (UExportRdpKeys mKey : shouldBeExistInProto)
        {
            mess.addMessage(new GRIFMessageLog(this, Level.WARNING, ResCvt.msgFormat("VERIFY_MISSING_KEY", mKey.toString(), getPetriFilePath())));
        }

        return isCorrect;
    }


    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new UExpLogConnectGeneric();
    }

    @Override
    public String getPetriFilePath()
    {
        // A non-null property value is returned as it is, even when empty. The "Path" option is
        // consulted only when the property is null.
        String file = (String) getProperty(PROP_PETRI_FILE);
        if (file != null)
        {
            return file;
        }
        // usual default file ...
        if (_doc != null)
            return (String) _doc.getDocOptions().getProperty("Path", "Generic");
        // With no document attached, the lookup uses the application-wide options.
        return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Generic");
    }

    /**
     * Return a list of User Property to be set for this connector.
     */
    @Override
    public List<OModelVar> getModelVar()
    {
        // The result starts from the inherited variables. The generic content is then built from
        // the Petri file, and one entry is appended per global variable, followed by one per
        // constant.
        List<OModelVar> vars = super.getModelVar();
        // Add all global Var
        OGenericContentHelper genericContent = new OGenericContentHelper((PetroDoc)_doc, getPetriFilePath(), null);
        try
        {
            genericContent.build(true, true);
        }
        catch (GrifException e)
        {
            // If building fails, the stack trace is printed and only the inherited variables are
            // returned.
            e.printStackTrace();
            return vars;
        }

        Map<String, LogVar> modelVars = genericContent.getVars();
        for (LogVar var : modelVars.values())
        {
            OModelVarBlocGenericVar modelVarGeneric = new OModelVarBlocGenericVar(var.getExport());
            vars.add(modelVarGeneric);
        }
        modelVars = genericContent.getCsts();
        for (LogVar var : modelVars.values())
        {
            OModelVar modelVarGeneric = new OModelVarBlocGenericCst(var.getExport());
            vars.add(modelVarGeneric);
        }
        return vars;
    }


    @Override
    public boolean changeToUtilityAllowed()
    {
        return true;
    }

    @Override
    public boolean changeToProcessAllowed()
    {
        return true;
    }

    /**
     * Return the team used to affect this object.
     */
    @Override
    public OLogBlocRessourceTeam getPMTeam()
    {
        // no team by default
        return null;
    }


    @Override
    public Command getCmdEditProvider(Document doc, Object source)
    {
        return new UCmdEditConnectGeneric(doc, this);
    }

    /**
     * Return the global var name corresponding the cumulated lost
     * product, taken from the Rdp.
     */
        @Override
        public String getVarNameAk()
        {
            // The Ak, Pk, Nk and state names are all looked up in the Rdp by key through
            // OExportUtils.getVarNameFromRdp.
            return OExportUtils.getVarNameFromRdp(this, "Ak");
        }

    /**
     * Return the global var name corresponding to the number of product
     * in the block, taken from the Rdp.
     */
        @Override
        public String getVarNamePk()
        {
            return OExportUtils.getVarNameFromRdp(this, "Pk");
        }

        @Override
        public String getVarNameNk()
        {
            return OExportUtils.getVarNameFromRdp(this, "Nk");
        }


        @Override
        public String getVarNameState()
        {
            return OExportUtils.getVarNameFromRdp(this, "state");
        }


        @Override
        public String getVarNameRealState()
        {
            // This connector supplies no real-state variable name.
            return null;
        }


    public int getIndexOf(OComponentWithFlow comp)
    {
        // The method finds the first link whose source or destination is comp. When comp is the
        // source it lies upstream, so its position comes from the upstream list; when comp is the
        // destination, it comes from the downstream list. The result is -1 when no link touches
        // comp, and also when comp is linked but absent from that list.
        for (int i = 0; i < _links.size(); i++)
        {
            LogLink cur = _links.get(i);
            if (cur.getSrc() == comp)
            {
                List<Logical> flNodes = getFLProperty(PROP_CONNECTOR_AMONT_ORDER).getLogicals();
                // here we interest on index of connected Gate to us !
                return flNodes.indexOf(comp);
            }
            else if (cur.getDest() == comp)
            {
                List<Logical> flNodes = getFLProperty(PROP_CONNECTOR_AVAL_ORDER).getLogicals();
                // here we interest on index of connected Gate to us !
                return flNodes.indexOf(comp);
            }
        }
        return -1;
    }

    public List<OComponentWithFlow> getPreviousOrdered()
    {
        return getPreviousOrdered(OComponentWithFlow.class);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getPreviousOrdered(Class<T> clazz)
    {
        // The returned order follows the order list, not the link list, and only attached entries
        // assignable to clazz are kept.
        return getFLProperty(PROP_CONNECTOR_AMONT_ORDER).getAttachedLogicals(clazz);
    }

    public List<OComponentWithFlow> getNextOrdered()
    {
        return getNextOrdered(OComponentWithFlow.class);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getNextOrdered(Class<T> clazz)
    {
        return getFLProperty(PROP_CONNECTOR_AVAL_ORDER).getAttachedLogicals(clazz);
    }

    // Gestion des links / Listes ordonnées

    /**
     * Compiler used on the new order lists.
     */
    private final FormatLogsCollectionCompiler _compiler =
        new FormatLogsCollectionCompiler(this);

    /**
     * Update the order list in properties based on provided order arrays.
     */
    private void updateList(String propKey, List<Logical> newLogs)
    {
        // get format logicals from processed property
        FormatLogicals flOld = getFLProperty(propKey);
        // The steps run in a fixed order: the new list is built unattached and compiled, the old
        // list is detached, and only then is the new list stored and attached.
        FormatLogicals flNew = FormatLogicals.createUnAttachedFormatLogicals(newLogs, this);
        _compiler.action(flNew);
        // State -> detach ALL
        flOld.detachs();
        // Real work setPropert and attach new !
        setProperty(propKey, flNew);
        flNew.attachs();
    }

    /**
     * When false, link changes do not update the order lists.
     */
    private boolean _autoUpdateOrder = true;

    /**
     * While this is false, fireLinkAdded and fireLinkRemoved return at once without calling the
     * superclass, and both order lists are left unchanged.
     */
    public void setAutoUpdateOrder(boolean autoUpdate)
    {
        _autoUpdateOrder = autoUpdate;
    }

    @Override
    protected void fireLinkAdded(LogLink link)
    {
        if (!_autoUpdateOrder) return;

        super.fireLinkAdded(link);
        Logical logToAdd = null;
        String propKey = null;
        // If the link starts at this connector, its other end is downstream. Otherwise this
        // connector must be the destination and the other end is upstream.
        if (link.getSrc() == this)
        {
            propKey = PROP_CONNECTOR_AVAL_ORDER;
            logToAdd = link.getDest();
        }
        else
        {
            assert link.getDest() == this;
            propKey = PROP_CONNECTOR_AMONT_ORDER;
            logToAdd = link.getSrc();
        }
        // A component that the document's logical manager does not contain under its data type is
        // not added to any order list.
        if (!_doc.getLogicalManager().contains(logToAdd.getDataType(), logToAdd))
            return;

        FormatLogicals flOld = getFLProperty(propKey);
        List<Logical> flNodes = flOld.getLogicals();
        // The component is appended at the end only when it is absent, so a second link to the
        // same component adds no duplicate. A null list is treated as empty.
        if ((flNodes == null) || (!flNodes.contains(logToAdd)))
        {
            List<Logical> newLogs = new ArrayList<Logical>();
            if (flNodes != null)
            {
                newLogs.addAll(flNodes);
            }
            newLogs.add(logToAdd);
            updateList(propKey, newLogs);
        }
    }

    @Override
    protected void fireLinkRemoved(LogLink link)
    {
        if (!_autoUpdateOrder) return;

        super.fireLinkRemoved(link);
        Logical logToDel = null;
        String propKey = null;
        if (link.getSrc() == this)
        {
            propKey = PROP_CONNECTOR_AVAL_ORDER;
            logToDel = link.getDest();
        }
        else
        {
            assert link.getDest() == this;
            propKey = PROP_CONNECTOR_AMONT_ORDER;
            logToDel = link.getSrc();
        }

        FormatLogicals flOld = getFLProperty(propKey);
        List<Logical> flNodes = flOld.getLogicals();
        // Only the first occurrence is removed, and nothing changes if the component is not in the
        // list.
        if ((flNodes != null) && (flNodes.contains(logToDel)))
        {
            // remove standard from links
            List<Logical> newLogs = new ArrayList<Logical>();
            newLogs.addAll(flNodes);
            newLogs.remove(logToDel);
            updateList(propKey, newLogs);
        }
    }

        @Override
        public boolean verifyPossibleModel() throws GrifException
        {
            // The method collects every logical this connector uses and adds a message for each
            // one that has a graph in the mediator. It throws with all those messages when they
            // contain errors, and otherwise returns true.
            GRIFMessages sb = new GRIFMessages();
            Set<Logical> logs = new HashSet<Logical>();
            findLogicalsUsed(logs);
            Mediator med = getDoc().getMediator();
            for (Logical log : logs)
            {
                // si c'est un pb on ajoute un message
                if (med.getGraph(log) != null)
                {
                    GRIFMessageLog msgLogical = new GRIFMessageLog(this, ResCvt.msgFormat("DLG_MODEL_SAVE_AS_DEFAULT_NOTPOSSIBLE", log.getExport()));
                    sb.addMessage(msgLogical);
                }
            }
            if (sb.containsErrors())
            {
                throw new GrifException(sb);
            }
            return true;
        }

}
