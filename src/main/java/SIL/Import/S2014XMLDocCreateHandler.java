package SIL.Import;

import Bool.Import.BooleanXMLDocCreateHandler;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentCode;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SLogSys;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;
import SIL.Doc.SToolCourbeUser;
import SIL.Doc.ToolSIF;

import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 
 * Implémente la phase 1 de la lecture d\u0092un fichier FFT pour le partie spécifique à SSIL.
 * <p>
 * <p>Le graphe est composé de:
 * <ul>
 * <li> Part
 * <li> Chanel
 * <li> Group
 * <li> Composant
 * <li> SIFs
 * </ul>
 */
public class S2014XMLDocCreateHandler extends BooleanXMLDocCreateHandler {
    /**
     * @param doc document dans lequel l\u0092on ajoute les logiques créées à la lecture du fichier FFT
     * @param applVersion version utiliser pour l\u0092écriture du prochain fichier FFT
     * @param dtdVersion version de la DTD utilisée
     */
    public S2014XMLDocCreateHandler(Document doc, String applVersion, String dtdVersion) {
        super(doc, applVersion, dtdVersion);
    }
    
    public S2014XMLDocCreateHandler(XMLHelperReader helperReader, String applVersion, String dtdVersion) {
        super(helperReader, applVersion, dtdVersion);
    }


    /**
     * Ignore la page des SIF des anciennes versions.
     */
    @Override
    protected void startGraphic(String realName, Map attribMap) throws SAXException {
        // Ne lit pas la page de SIF
        if(getBaseDtdVersion() < 8) {
            // The old "SIS" page is skipped; SIF graphics are then handled in phase 2.
            if(realName.equals("page") && "SIS".equals(getAttribut(attribMap, "name"))) {
                return;
            }
        }
        super.startGraphic(realName, attribMap);
   }

    protected ToolGraph createGraphic(String subStr, Map attribMap) {
        if (subStr.equals("scou")) {
            return new SToolCourbe();
        } else if (subStr.equals("scouu")) {
            return new SToolCourbeUser();
        } else if (subStr.equals("sif")) {
            // Pour les SIFs
            return new ToolSIF();
        } else if (subStr.equals("cou") && getBaseDtdVersion() < 8) {
            return new SToolCourbe();
        } else if (subStr.equals("grp") && getBaseDtdVersion() < 8) {
            return new ToolSIF();
        } else {
            return super.createGraphic(subStr, attribMap);
        }
    }

    //**************************************************************************
    // ARBORESCENCE : Mise à jour du dictionnaire
    private Map<SLogWithSons, ArrayList<LogSILBDDVariable>> _mapParentSon = new HashMap<SLogWithSons, ArrayList<LogSILBDDVariable>>();
    /**
     * Sons are kept in reading order, and that order is used when adding them in phase 2.
     */
    private void addSon(SLogWithSons parent, LogSILBDDVariable son) {
        // Ajout à la Map
        ArrayList<LogSILBDDVariable> sons = _mapParentSon.get(parent);
        if(sons==null) {
            sons = new ArrayList<LogSILBDDVariable>();
        }
        sons.add(son); 
        _mapParentSon.put(parent, sons);
    }
    /**
     * retourne la map permettant de connaitre les enfants des logiques
     * @return la map des enfants des logiques.
     */
    public Map<SLogWithSons, ArrayList<LogSILBDDVariable>> getParentSonsMap() {
        return _mapParentSon;
    }
    
    //**************************************************************************
    
    // index de la sif en cours de lecture
    private int _currentSifIdx=-1;
    // Map d'identifiant des SIF à utiliser pour construire les ordres de création des SIF.
    private Map<Integer, Long> _sifsIDsToCreateIdx = new HashMap<Integer, Long>();
    /**
     * @return les identifiant des SIF à utiliser pour construires les commandes de création des SIFs à leur lecture dans le fichier XML
     */ 
    public Map<Integer, Long> getSifsCreateIdx() {
        return _sifsIDsToCreateIdx;
    }
    

    
    @Override
    protected void startLogical(String realName, Map attribMap) throws SAXException {
        if(realName.equals("sifs")) {
            // les nouveaux sifs sont dans une balise englobante
            _currentSifIdx=0;
         } else if (realName.equals("PART")) {
            // A part hangs under the SIF being read; channels and groups use "@bddvar" so the next
            // level down can find its parent.
            SSIF parentSif = (SSIF)getFatherAttribut("@Log");
            SPart.PartID partID = SPart.PartID.valueOf(getAttribut(attribMap, "partid"));
            SPart part = new SPart(partID);
            part.setParent(parentSif,true);
            part.readExternalXML(attribMap,this);
            addSon(parentSif, part);
            // On stocke la partie dans bddvar
            attribMap.put("@bddvar", part);
        } else if (realName.equals("CHANEL")) {
            SPart parentPart = (SPart)getFatherAttribut("@bddvar");
            SChanel.ChanelID chanelID = SChanel.ChanelID.valueOf(getAttribut(attribMap, "chanelid"));
            SChanel chanel = new SChanel(chanelID);
            chanel.setParent(parentPart,true);
            chanel.readExternalXML(attribMap,this);
            addSon(parentPart, chanel);
            // On stocke le canal dans le bddvar
            attribMap.put("@bddvar", chanel);
       } else if (realName.equals("GROUP")) {
            SChanel parentChanel = (SChanel)getFatherAttribut("@bddvar");
            SComponentGroup.GroupID gpID = SComponentGroup.GroupID.valueOf(getAttribut(attribMap, "grpid"));
            SComponentGroup grp = new SComponentGroup(gpID);
            grp.setParent(parentChanel,true);
            grp.readExternalXML(attribMap,this);
            addSon(parentChanel, grp);
            // On stocke le groupe dans le bddvar
            attribMap.put("@bddvar", grp);
        }
        // The parent runs for every tag, including the three above; the SIF index moves on only
        // after the SIF is created.
        super.startLogical(realName, attribMap);
        if (realName.equals("SIF")) {
            _currentSifIdx++;
        }
    }
    
    protected Logical createLogical (String realName, Map attribMap) throws SAXParseException
    {
        if(realName.equals("sifcomp")) {
            SLogWithSons parent = (SLogWithSons)getFatherAttribut("@bddvar");
            SLogComponent comp = null;
            String codeString = getAttribut(attribMap, "code");
            SComponentCode code = new SComponentCode(codeString);
            if (code.getPart() == SPart.PartID.SOLVERS) {
                // Option SOLVER
                comp = new SLogComponentSolver();
            } else if (code.getPart() == SPart.PartID.SENSORS) {
                // Option SENSOR
                comp = new SLogComponentSensor(code);
            } else if (code.getPart() == SPart.PartID.ACTUATORS) {
                // Option ACTUATOR
                if (code.isSecondary()) {
                    comp = new SLogComponentSecActuator(code);
                } else {
                    comp = new SLogComponentPrimActuator(code);
                }
            }
            // In starting state 3 the component is neither attached to a parent nor recorded in
            // the tree.
            if (_startingState != 3) {
                // A code from any other part leaves comp null; outside state 3 that fails here or
                // at setParent.
                assert(comp != null);
                comp.setParent(parent,true);
                addSon(parent, comp);
            }
            return comp;
        }
        else if(realName.equals("SIF"))
        {
            // Création d'une sif
            SSIF sif = new SSIF();
            if(getBaseDtdVersion()<8) {
                // --------------------------------
                // Dans le cas des anciennes versions, l'id et le num sont calculés à la lecture
                // --------------------------------
                long createIdx = getDoc().getLogicalManager().nextIdx();
                attribMap.put("id", new CvtLong(createIdx));        
                // num holds the index starting at 0 here; phase 2 replaces it with index + 1.
                attribMap.put("num", new CvtLong(_currentSifIdx));
                sif.setProperty("$Create", new CvtLong(createIdx));
                // On mémorise les index implicites des SIFs et donc les identifiants de création
                _sifsIDsToCreateIdx.put(_currentSifIdx, createIdx);
            }
            return sif;
        }
        else if("sifsys".equals(realName)) {
            return new SLogSys();
        }
        else {
            return super.createLogical(realName,attribMap);
        }
    }
 
}
