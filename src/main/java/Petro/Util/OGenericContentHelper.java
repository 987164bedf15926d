/*
 * Splits the exported variables of a document's prototype file into resource groups, keyed by an
 * identifier: the fixed team, spare and CCF keys, plus one key per user resource prototype type
 * found in the document's resource blocs. build must run first. It loads the variables and
 * constants and drops the names the reference file also exports. It then calls
 * createGenericContent several times, and each call moves the variables it matches out of the
 * shared _vars map into its group. So a variable lands in at most one group, and the order of
 * extraction decides which one. Before build, the getters return null.
 */
package Petro.Util;

import Cvt.Logical.LogVar;
import Cvt.Res.ResCvt;

import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceGeneric;
import Petro.Doc.PetroDoc;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

public class OGenericContentHelper {

    private PetroDoc _doc;
    private String _filePath;
    /**
     * Optional reference prototype file; when it is non-null, build removes every name this file
     * also exports from the loaded variables and constants.
     */
    private String _fileRefPath;

    /**
     * Filled by build; _vars is also consumed in place as groups are extracted, so afterwards it
     * holds only the variables that no group claimed.
     */
    private Map<String, LogVar> _vars = null;
    private Map<String, LogVar> _csts = null;

    /**
     * Fixed keys of the three built-in groups; getMapWithUserRessources filters out exactly these.
     */
    public static final String MAINTENANCE_TEAM_ID = "TeamID";
    public static final String SPARE_ID = "SpareID";
    public static final String CCF_ID = "CCFID";

    // Map definition <Identifier in specific ressource call, associated Content>
    private Map<String, GenericContent> _mapIdentifierToGenericContent;

    /**
     * Only stores the arguments; nothing is loaded until build.
     */
    public OGenericContentHelper(PetroDoc doc, String filePath, String fileRefPath) {
        _doc = doc;
        _filePath = filePath;
        _fileRefPath = fileRefPath;
    }

    /**
     * Rebuilds everything on each call; throws when the prototype cannot be loaded, when a
     * variable's name equals a reserved resource name, or when user resource prototypes conflict.
     */
    public void build(boolean withInterns, boolean withRessources) throws GrifException {
        _mapIdentifierToGenericContent = new LinkedHashMap<>();

        _vars = OLogBlocGenericUtils.getProtoProperties(_doc, _filePath, 100, withInterns);
        _csts = OLogBlocGenericUtils.getProtoProperties(_doc, _filePath, 101, withInterns);

        // Data types 100 and 101 are each filtered against the same data type in the reference
        // file.
        if (_fileRefPath != null) {
            removeExistingLogVar(_doc, _fileRefPath, 100, _vars, withInterns);
            removeExistingLogVar(_doc, _fileRefPath, 101, _csts, withInterns);
        }

        // Team, spare and CCF are extracted in that order, before user resources, each from what
        // the previous steps left in _vars.
        if (withRessources) {
            GenericContent content = createGenericContent(_vars, OLogBlocGenericUtils.getTeamProperties());
            _mapIdentifierToGenericContent.put(MAINTENANCE_TEAM_ID, content);
            content = createGenericContent(_vars, OLogBlocGenericUtils.getSpareProperties());
            _mapIdentifierToGenericContent.put(SPARE_ID, content);

            content = createGenericContent(_vars, OLogBlocGenericUtils.getCCFProperties());
            _mapIdentifierToGenericContent.put(CCF_ID, content);

            // Check if there are resource files in blocs
            _mapIdentifierToGenericContent.putAll(getProtoPropertiesFromUserRess(_doc));
        } else {
            // One empty instance, so all three keys share the same maps.
            GenericContent emptyContent = new GenericContent();
            _mapIdentifierToGenericContent.put(MAINTENANCE_TEAM_ID, emptyContent);
            _mapIdentifierToGenericContent.put(SPARE_ID, emptyContent);
            _mapIdentifierToGenericContent.put(CCF_ID, emptyContent);
        }
    }

    public Map<String, LogVar> getVars() {
        return _vars;
    }

    public Map<String, LogVar> getCsts() {
        return _csts;
    }

    /**
     * Returns null both before build and for an unknown identifier.
     */
    public GenericContent getGenericContent(String ID) {
        if (_mapIdentifierToGenericContent == null) return null;

        return _mapIdentifierToGenericContent.get(ID);
    }

    public Map<String, LogVar> getTeamVars() {
        GenericContent content = getGenericContent(MAINTENANCE_TEAM_ID);

        return content != null ? content.getVars() : null;
    }

    /**
     * Maps each resource name to the prefixed property names that belong to it.
     */
    public Map<String, Set<String>> getFailureTeamProps() {
        GenericContent content = getGenericContent(MAINTENANCE_TEAM_ID);

        return content != null ? content.getPetroProps() : null;
    }

    /**
     * Maps each prefixed property name back to its resource name.
     */
    public Map<String, String> getTeamPropFailure() {
        GenericContent content = getGenericContent(MAINTENANCE_TEAM_ID);

        return content != null ? content.getFailure() : null;
    }

    public Map<String, LogVar> getSpareVars() {
        GenericContent content = getGenericContent(SPARE_ID);

        return content != null ? content.getVars() : null;
    }

    public Map<String, Set<String>> getFailureSpareProps() {
        GenericContent content = getGenericContent(SPARE_ID);

        return content != null ? content.getPetroProps() : null;
    }

    public Map<String, String> getSparePropFailure() {
        GenericContent content = getGenericContent(SPARE_ID);

        return content != null ? content.getFailure() : null;
    }

    public Map<String, LogVar> getCCFVars() {
        GenericContent content = getGenericContent(CCF_ID);

        return content != null ? content.getVars() : null;
    }

    public Map<String, Set<String>> getFailureCCFProps() {
        GenericContent content = getGenericContent(CCF_ID);

        return content != null ? content.getPetroProps() : null;
    }

    public Map<String, String> getCCFPropFailure() {
        GenericContent content = getGenericContent(CCF_ID);

        return content != null ? content.getFailure() : null;
    }

    /**
     * Needs build to have run; the result is a new map whose order need not follow insertion
     * order.
     */
    public Map<String, GenericContent> getMapWithUserRessources() {
        return _mapIdentifierToGenericContent.entrySet().stream()
                .filter(e -> {
                    switch (e.getKey()) {
                        case MAINTENANCE_TEAM_ID:
                        case SPARE_ID:
                        case CCF_ID:
                            return false;
                        default:
                            return true;
                    }
                })
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    }

    /**
     * Removes, in place, every key of properties that the reference file also exports for the same
     * data type; if loading that file throws a GrifException, properties is left unchanged.
     */
    private void removeExistingLogVar(PetroDoc pDoc, String fileDocRef, int datatype, Map<String, LogVar> properties, boolean withInterns) {
        try {
			Map<String, LogVar> REFprotoProperties = OLogBlocGenericUtils.getProtoProperties(pDoc, fileDocRef, datatype, withInterns);
			for (String refProp : REFprotoProperties.keySet()) {
				if (properties.containsKey(refProp)) {
					properties.remove(refProp);
				}
			}
        } catch (GrifException e) {

        }
    }

    /**
     * Extracts the variables whose Petri name starts with one of the ressource names and removes them from allVars.
     */
    private GenericContent createGenericContent(Map<String, LogVar> allVars, Set<String> ressourceNames) throws GrifException {
        // Three views of one extraction: prefixed name to variable, prefixed name to resource
        // name, and resource name to its prefixed names.
        Map<String, LogVar> resVars = new HashMap<>();
        Map<String, String> resPetroProp = new HashMap<>();
        Map<String, Set<String>> ressoures = new HashMap<>();

        for (String propRessource : ressourceNames) {
            for (String petroPropName : allVars.keySet()) {
                String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);

                // A property whose bare name equals a reserved name exactly, with no resource
                // suffix, aborts the whole build.
                if (ressourceNames.contains(petriProp)) {
                    ressoures.clear();
                    resVars.clear();
                    resPetroProp.clear();
                    throw new GrifException(ResCvt.msgFormat("DLG_ERROR_PROTO_VAR_RESERVED", petriProp, ressourceNames));
                }

                if (petriProp.startsWith(propRessource)) {
                    // Variable begins with reserved keyword
                    String ressourceName = petriProp.substring(propRessource.length() + 1);

                    Set<String> ressourcePetroPropName = ressoures.get(ressourceName);
                    if (ressourcePetroPropName == null) ressourcePetroPropName = new HashSet<>();
                    ressourcePetroPropName.add(petroPropName);

                    ressoures.put(ressourceName, ressourcePetroPropName);
                    resVars.put(petroPropName, allVars.get(petroPropName));
                    resPetroProp.put(petroPropName, ressourceName);
                }
            }
        }

        // Remove the extracted variables from the whole set
        for (String petroPropName : resPetroProp.keySet()) {
            allVars.remove(petroPropName);
        }

        return new GenericContent(resVars, resPetroProp, ressoures);
    }

    /**
     * Builds one group per user resource prototype type, reached through the document's resource
     * blocs and keyed by the prototype's name.
     */
    private Map<String, GenericContent> getProtoPropertiesFromUserRess(PetroDoc pDoc) throws GrifException {
        Map<String, GenericContent> properties = new HashMap<>();
        Map<String, GenericContentRessources> treatedFiles = new LinkedHashMap<>();

        // Per prototype type, the export names of its public external variables; used to compare
        // files of the same type and for the final cross-type check.
        Map<String, Set<String>> cachedFileNameToVarsName = new HashMap<>();
        Iterator iter = pDoc.getLogicalManager().iterator(92);
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof OLogBlocRessourceGeneric) {
                OLogBlocRessourceGeneric blocRessGen = (OLogBlocRessourceGeneric) obj;
                String ressFilePath = blocRessGen.getPetriFilePath();
                if (ressFilePath == null || ressFilePath.isEmpty()) continue;

                // A bloc whose file was already loaded only joins that file's bloc list.
                GenericContentRessources contentRess = treatedFiles.get(ressFilePath);
                if (contentRess != null) {
                    // Protofile already treated
                    contentRess.getListBloc().add(blocRessGen);
                } else {
                    // New prototype file
                    QDoc qDocRess = null;

                    try {
                        // A file that fails to load is logged with the bloc's name and skipped,
                        // and no group is made for it.
                        qDocRess = pDoc.getExportData().getModel(ressFilePath);
                    } catch (GrifException error) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("The bloc ");
                        sb.append(blocRessGen.getUserUnderstandableName());
                        sb.append(" has an error with its PetriNet prototype.");
                        Loggeur.log(Level.WARNING, sb.toString());
                        Loggeur.log(Level.WARNING, error.getMessage());
                    }

                    if (qDocRess == null) continue;

                    String typeRessourceProto = qDocRess.getGenInfo().getName();
                    if (typeRessourceProto == null || typeRessourceProto.isEmpty()) continue;

                    // These export names become the prefixes that createGenericContent matches for
                    // this type.
                    Set<String> ressourceNames = new HashSet<>();
                    Iterator iterVars = qDocRess.getLogicalManager().iterator(100);
                    while (iterVars.hasNext()) {
                        LogVar qVar = (LogVar) iterVars.next();

                        if (!qVar.getBoolProperty("Intern") && qVar.getBoolProperty("Extern")) {
                            ressourceNames.add(qVar.getExport());
                        }
                    }

                    // On check les varExport
                    GenericContent existingContent = properties.get(typeRessourceProto);
                    // A second file with the same prototype type is accepted only with an
                    // identical export set, and its blocs join the first group. Its path is not
                    // added to treatedFiles, so its later blocs repeat this comparison.
                    if (existingContent != null) {
                        // In case of existing prototype, need to check if ressources have the same names
                        if (cachedFileNameToVarsName.get(typeRessourceProto).equals(ressourceNames)) {
                            ((GenericContentRessources) existingContent).getListBloc().add(blocRessGen);
                        } else {
                            // Same prototype type but different exported variables
                            properties.remove(typeRessourceProto);
                            throw new GrifException(ResCvt.msgFormat("DLG_ERROR_DIFFERENTS_VARIABLES_SAME_RESS_PROTO_MF", typeRessourceProto));
                        }
                    } else {
                        // New prototype
                        GenericContent content = createGenericContent(_vars, ressourceNames);
                        GenericContentRessources contentForRessources = new GenericContentRessources(content);
                        contentForRessources.getListBloc().add(blocRessGen);
                        properties.put(typeRessourceProto, contentForRessources);
                        treatedFiles.put(ressFilePath, contentForRessources);
                        cachedFileNameToVarsName.put(typeRessourceProto, ressourceNames);
                    }
                }
            }
        }

        // Ensure different prototype types share no exported variable
        List<String> prototypeTypes = new ArrayList<>(cachedFileNameToVarsName.keySet());
        // Pairwise check: types A with {x, y} and B with {y, z} intersect in {y}, so this throws
        // with the text y.
        for (int i = 0; i < prototypeTypes.size() - 1; i++) {
            for (int j = i + 1; j < prototypeTypes.size(); j++) {
                String prototypeType1 = prototypeTypes.get(i);
                String prototypeType2 = prototypeTypes.get(j);

                Set<String> varsInPrototype1 = new HashSet<>(cachedFileNameToVarsName.get(prototypeType1));
                Set<String> varsInPrototype2 = new HashSet<>(cachedFileNameToVarsName.get(prototypeType2));

                varsInPrototype1.retainAll(varsInPrototype2);

                if (!varsInPrototype1.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (String varName : varsInPrototype1) {
                        sb.append(varName).append(", ");
                    }
                    // Drops the trailing ", "; the intersection is non-empty here, so there is
                    // something to cut.
                    sb.setLength(sb.length() - 2);

                   throw new GrifException(ResCvt.msgFormat("ERROR_DIFF_PROTO_WITH_SAME_VARS_MF", prototypeType1, prototypeType2, sb.toString()));
                }
            }
        }

        return properties;
    }

    /**
     * Three maps describing one group: variables, prefixed name to resource name, and resource
     * name to prefixed names.
     */
    public static class GenericContent {

        private final Map<String, LogVar> _vars;
        private final Map<String, String> _failure;
        private final Map<String, Set<String>> _petroProps;

        public GenericContent() {
            this(new HashMap(), new HashMap(), new HashMap());
        }

        /**
         * Shares the given content's maps rather than copying them.
         */
        public GenericContent(GenericContent content) {
            this(content.getVars(), content.getFailure(), content.getPetroProps());
        }

        public GenericContent(Map<String, LogVar> vars, Map<String, String> failure, Map<String, Set<String>> petroProps) {
            _vars = vars;
            _failure = failure;
            _petroProps = petroProps;
        }

        public Map<String, String> getFailure() {
            return _failure;
        }

        public Map<String, Set<String>> getPetroProps() {
            return _petroProps;
        }

        public Map<String, LogVar> getVars() {
            return _vars;
        }

    }

    /**
     * Group for a user resource prototype type, which also lists the blocs that use it.
     */
    public static class GenericContentRessources extends GenericContent {

        private final List<OLogBlocRessourceGeneric> _listBloc = new ArrayList<>();

        public GenericContentRessources(GenericContent content) {
            super(content);
        }

        public List<OLogBlocRessourceGeneric> getListBloc() {
            return _listBloc;
        }

    }

}
