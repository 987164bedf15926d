package SIL.Import;

import Bool.Doc.BoolDocument;
import Bool.Import.BooleanXMLDocConnectHandler;

import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Cmd.SCmdAddSon;
import SIL.Cmd.SCmdCompute;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;
import SIL.Res.ResSIL;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;
import Util.Xml.XMLEscape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 
 * Implémente la phase 2 de la lecture d'un fichier FFT pour la partie spécifique à SSIL.
 */
public class S2014XMLDocConnectHandler extends BooleanXMLDocConnectHandler {

    /**
     * Initialise la lecture de la phase 2, et mémorise l'arbre des fils des logiques, et les identifiants des SIFs pour les ordres de création.
     * @param helper le creator handler d'où sont lus l'arbre des fils des logiques et les identifiants des sifs utilisés pour la création.
     * @param applVersion version de l'application
     * @param dtdVersion version de la DTD
     */
    public S2014XMLDocConnectHandler(XMLHelperReader helper, String applVersion, String dtdVersion) {
        // The helper must be the phase 1 handler; the cast fails for any other reader.
        super(helper, applVersion, dtdVersion);
        // On mémorise la map de création PARENT --> LISTE DES FILS
        _mapParentSon = ((S2014XMLDocCreateHandler)helper).getParentSonsMap();
        // For files older than DTD 8, the ids reserved in phase 1 are reused here so the same SIF
        // gets the same id in both phases.
        _sifsIDsToCreateIdx = ((S2014XMLDocCreateHandler)helper).getSifsCreateIdx();
   }

    // index de la sif en cours de lecture.
    private int _currentSifIdx=-1;
    // Identifiants de création des SIF, par index de lecture
    private final Map<Integer, Long> _sifsIDsToCreateIdx;
    
    @Override
    protected void startLogical(String realName, Map attribMap) throws SAXException {
        if (realName.equals("sifcomp") || ("sifsys".equals(realName))) {
            // Composants et système : lecture directe
            readLogical(attribMap);
        } else if(realName.equals("sifs")) {
            // Opening the enclosing tag restarts the SIF count, so index 0 matches index 0 from
            // phase 1.
            _currentSifIdx = 0;
        } else if (realName.equals("SIF")) {
            if(getBaseDtdVersion()<8) {
                // --------------------------------
                // Dans le cas des anciennes versions, num, id, name et desc sont recalculés à partir de l'index de la SIF
                // --------------------------------
                int newNum = 1+_currentSifIdx;
                attribMap.put("num", new CvtLong(newNum));
                // The id comes from the phase 1 map at the same index; this assumes both phases
                // see the SIFs in the same order.
                attribMap.put("id", new CvtLong(_sifsIDsToCreateIdx.get(_currentSifIdx))); // l'id attribué lors de la création
                attribMap.put("name", "SIF"+String.valueOf(newNum));
                // An empty description replaces a missing one, so older files still carry the
                // attribute.
                if(attribMap.get("desc")==null) attribMap.put("desc", "");
                readLogical(attribMap);
            } else {
                readLogical(attribMap);
            }
            // The index moves on for every SIF, in old and new files alike, so the two phases stay
            // aligned.
            _currentSifIdx++;
        } else {
            super.startLogical(realName, attribMap);
        }
    }
    
    @Override
    protected void endLogical(String realName,Map attribMap) throws SAXException {
        if ("sifsys".equals(realName)) {
            // System logicals go to category 505 and components to 500, the category later read
            // during generation.
            addDataToManager(505, getLogical(attribMap));
        } else if ("sifcomp".equals(realName)) {
            SXMLDocConnectHandler.endLogicalComponent(this,realName,attribMap);
            // Ajoute le composant
            addDataToManager(500,getLogical(attribMap));
        } else if (getBaseDtdVersion() < 10 && realName.equals("sifprop")) {
            // Before DTD 10, properties are written as child tags and applied to the logical of
            // the enclosing element.
            Logical var = (Logical) getFatherAttribut("@Log");
            if (attribMap.get("@Char") != null) {
                String xmlPropVal = attribMap.get("@Char").toString();
                String propOK = XMLEscape.fromXML(xmlPropVal, true);
                String keyName = getAttribut(attribMap,"name");
                // Before DTD 8, "desc" maps to "Desc" and "num" maps to "Name".
                if (keyName.equals("desc") && getBaseDtdVersion() <= 7) {
                    keyName = "Desc";
                }
                if(keyName.equals("num") && getBaseDtdVersion() <= 7) {
                    keyName = "Name";
                }
                var.setProperty(keyName, propOK);
            }
            // Returning here keeps the parent handler from handling the property tag a second
            // time.
            return;
        } else {
            super.endLogical(realName,attribMap);
        }
    }
    
    
    
    @Override
    protected void startGraphic(String realName,Map attribMap) throws SAXException {
        if(getBaseDtdVersion() < 8) {
            // Éléments graphiques
            if(realName.equals("grf")) {
                // A graphic id with no matching object is ignored without an error.
                ToolGraph grph = getGraphicsMap().get(getLongAttribut(attribMap, "id"));
                if(grph != null) {
                    String type = attribMap.get("t").toString();
                    grph.readExternalXML(attribMap,this);
                    if(type.equals("grp")) { 
                        // ASSOCIATIONS DES SIFS
                        ToolSIF toolSif = (ToolSIF)grph;
                        // Old files have no SIF page, so each SIF group is placed on the first
                        // page.
                        _groupsMap.put(toolSif, getPagesMap().get(0));
                    }
                } // if != null
            }
        } else {
            super.startGraphic(realName, attribMap);
        }
   }
    
    
    // Fils de chaque logique parent, construits en phase 1
    private Map<SLogWithSons, ArrayList<LogSILBDDVariable>> _mapParentSon;

    //**************************************************************************   
    protected void endMediators(String realName, Map attribMap) throws SAXException {
        // Old files carry no SIF mediator, so only the first SIF graphic is linked to the first
        // SIF logical; any further SIFs stay unlinked.
        if(getBaseDtdVersion() < 8) {
            // Avant la version 8, relie le premier graphique de SIF à la première SIF logique.
            Map mapGrp = getGraphicsMap();
            Map mapLog = getLogicalsMap();
            ToolGraph grf=null;
            Logical log=null;
            {
                Iterator it = mapGrp.values().iterator();
                while(it.hasNext()) {
                    Object grph = it.next();
                    if(grph instanceof ToolSIF) {
                       grf = (ToolSIF)grph;
                       break;
                    }
                }
            }
            {
                Iterator it = mapLog.values().iterator();
                while(it.hasNext()) {
                    Object logical = it.next();
                    if(logical instanceof SSIF) {
                       log = (SSIF)logical;
                       break;
                    }
                }
            }
            // Reading fails if either the graphic or the logical SIF is missing.
            if((log==null)||(grf==null)) {
                throw new SAXParseException("Invalid connect",getLocator());
            } else {
               getDoc().getMediator().addLogical(grf, log);
            }
        }
        super.endMediators(realName, attribMap);
    }
   
    private void addSonRec(SLogWithSons parent) {
        // Replays the parent-to-sons tree built in phase 1, depth first, with one add-son command
        // per link.
        List<LogSILBDDVariable> sons = _mapParentSon.get(parent);
        // Logique sans fils
        if(sons == null) return;
        for(LogSILBDDVariable son : sons) {
            // Les composants ne sont pas ajoutés au gestionnaire par la commande
            boolean addToManager = !(son instanceof SLogComponent);
            SCmdAddSon cmd = new SCmdAddSon(_doc, parent, son, addToManager);
            cmd.firstdo();
            // Se rappelle pour charger les fils des fils
            if(son instanceof SLogWithSons) addSonRec((SLogWithSons)son);
        }
    }

    
    
    /**
     * Finalise la lecture des fils des SIF et applique les corrections du document.
     * @throws SAXException
     */
    public void endDocument() throws SAXException {
        if(getStartingState()!=0)
        {
            super.endDocument();
        }
        else
        {
            /////////////////////
            // les composants ont été lus, il faut maintenant charger les fils des SIF.
            assert(_doc.getLogicalManager().size(500)>0);
            assert(_doc.getLogicalManager().size(504)==0);
            assert(_doc.getLogicalManager().size(503)==0);
            assert(_doc.getLogicalManager().size(502)==0);
            assert(_doc.getLogicalManager().size(501)>0);
                        
            // Pour les sifs
            List<Logical> ssifs = new ArrayList<>(_doc.getLogicalManager().logicals(501));
            Iterator itSIF = ssifs.iterator();
            while(itSIF.hasNext()) {
                SSIF ssif = (SSIF)itSIF.next();
                addSonRec(ssif);
            }
            
            // Rafraîchit l'image des SIF dans le graphe
                       
            Iterator i = _doc.getLogicalManager().iterator(501);
            // SIFs are walked again after every son is linked, so each image shows the whole tree.
            while(i.hasNext()) {
                SSIF ssif = (SSIF)i.next();
                ToolSIF tgrp = (ToolSIF)_doc.getMediator().getGraph(ssif);
                // il existe des sifs qui ne sont pas graphiques.
                if(tgrp!=null)
                    tgrp.refreshSIFImg(ssif);
            }
            
            // The fixes run in a fixed order: some come before and some after the parent's
            // endDocument, and CCF/FM generation needs the finished tree.
            SXMLDocConnectHandler.endDocumentIdenticalTo(this);
            
            SXMLDocConnectHandler.endDocumentFixFFT0002131(this);

            super.endDocument();
                                
            SXMLDocConnectHandler.endDocumentFixFFT1856(this);
            
            ///////////////////////////
            // Génération des CCFs et FMs
            SXMLDocConnectHandler.endDocumentGenerateDCCAndFailureModes(this);
            
            SXMLDocConnectHandler.endDocumentFixFFT0002758(this.getApplVersion(),this.getDoc());
            
            SXMLDocConnectHandler.endDocumentFixFFT0002915(this);
            
            SXMLDocConnectHandler.endDocumentFixFFT2904(this);
            
            SXMLDocConnectHandler.endDocumentFixFFT2989(this);
            
            SXMLDocConnectHandler.endDocumentFixFFT3064(this);
            
            //////////////////
            // Ajuste la position des courbes
            SXMLDocConnectHandler.adjustPosSToolCourbe(this);
            
            SXMLDocConnectHandler.endDocumentFixFFT3119(this);
            
            // Propose un nouveau calcul
            if(_startingState==0) {
                // Stored results are cleared and the default case is rebuilt from the document
                // options before a new computation is offered.
                _doc.getResultBank().clearResults();
                ((BoolDocument)_doc).initBankWithDefaultCase();
                _doc.getResultBank().getDefaultCaseAnalysis().getParams().copy(_doc.getDocOptions(),true);
                int res = CvtOptionPane.showConfirmDialog(_doc.getAppl().getCurrentModal(), ResSIL.getString("DLG_SSIL_IMPORT_PARSERESULT"), ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
                // A result of 0 means Yes.
                if(res==0) {
                    SCmdCompute compute = new SCmdCompute(_doc, false);
                    compute.firstdo();
                }            
            }
        }

    }
    
    
    
    protected boolean parseResult() {
        // Results stored in files older than DTD 8 are not read.
        if(getBaseDtdVersion() < 8) {
            return false;
        } else {
            return true;
        }
    }
    
    
}
