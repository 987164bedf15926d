/*
 * Fills a MocaCaseAnalysis from the XML tree written after a simulation run, as a SAX handler
 * whose startEntity and endEntity are called for each element with its attributes. Start tags
 * drive almost everything: header, timer and option attributes become named infos, and lot
 * elements become MocaLot objects appended to the list the enclosing lots tag created. hst
 * elements fill the seed list or the maximum-instantaneous-loop list depending on their enclosing
 * tag, and points under the instantaneous-loop chronogram are collected. The only end tag handled
 * is seeds, which checks the collected seeds for duplicates. Other tags are ignored here.
 */
package Moca.Computation;

import Computation.Case.Point.CAPointTimeValue;
import Computation.EngineComputeHelper;

import Cvt.Plugin.PluginManager;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Xml.CvtXMLDefaultHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reader of XML tree saved by a GRIF computation of simulation. 
 */
public class MocaXMLReader extends CvtXMLDefaultHandler {

    // Constants for tag gen
    public static final String GRIF = "grif";
    /**
     * Tag of the header element; its version and date attributes become infos in startEntity.
     */
    public static final String MOCA = "moca";
    public static final String MOCA_VERSION = "version";
    public static final String GRIF_VERSION = "grif-version";
    public static final String DATE = "date";
    
    // Constants for tag tr
    public static final String TRANSITION = "tr";
    public static final String TRANSITION_ID_ATT = "id";
    public static final String TRANSITION_NAME_ATT = "name";
    public static final String TRANSITION_FREQ_ATT = "frequence";

    // Constants for tag pl
    public static final String PLACE = "pl";
    public static final String PLACE_ID_ATT = "id";
    public static final String PLACE_NAME_ATT = "name";
    public static final String PLACE_TIME_MEAN_ATT = "time-mean";
    public static final String PLACE_TIME_SD_ATT = "time-SD";
    public static final String PLACE_MARK_MEAN_ATT = "mark-mean";
    public static final String PLACE_MARK_SD_ATT = "mark-SD";
    public static final String PLACE_MARK_END_MEAN_ATT = "end-mark-mean";
    public static final String PLACE_MARK_END_SD_ATT = "end-mark-SD";

    public static final String PARAMETER        = "parameter";
    public static final String PARAMETER_NAME_ATT = "name";
    public static final String PARAMETER_VALUE_ATT = "value";

    public static final String STATES_TYPE_ATT = "type";

    public static final String STATE            = "state";
    public static final String STATE_NAME_ATT   = "name";
    
    public static final String POINT            = "point";
    public static final String POINT_TIME_ATT    = "time";
    public static final String POINT_VALUE_ATT  = "value";
    public static final String POINT_STDDEV_ATT = "sd";

    public static final String CHRO = "chronogram";
    public static final String CHRO_NAME_ATT = "name";

    public static final String CONVERG = "convergence";
    public static final String CONVERG_NAME_ATT = "name";
    public static final String CONVERG_TYPE_ATT = "type";
    public static final String POINT_STORY_ATT   = "story";
    
    public static final String OPTION       = "option";
    public static final String OPTION_NAME_ATT = "name";
    public static final String OPTION_VALUE_ATT = "value";
    
    public static final String TIMER = "timer";
    public static final String TIMER_TOTAL_ATT = "total";
    public static final String TIMER_USER_ATT = "user";

    /**
     * Opening this tag creates the Info-Lots list, so it must come before any lot element, which
     * appends to that list.
     */
    public static final String LOTS = "lots";
    public static final String LOTS_TYPE_ATT = "type";

    public static final String LOT = "lot";
    public static final String LOT_NAME_ATT = "name";
    public static final String LOT_HST_NB = "hst-nb";
    public static final String LOT_SEED_FIRST = "seed-first";
    public static final String LOT_SEED_CURRENT = "seed-current";
    public static final String LOT_TIME = "time";
    /**
     * LOT_DATA_LOAD_TIME, LOT_PRECOMPIL_TIME and LOT_SIMUL_TIME are also read as attributes of the
     * timer tag.
     */
    public static final String LOT_DATA_LOAD_TIME = "data-load-time";
    public static final String LOT_RESULTS_LOAD_TIME = "results-load-time";
    public static final String LOT_MERGE_TIME = "merge-time";
    public static final String LOT_PRECOMPIL_TIME = "precompil-time";
    public static final String LOT_SIMUL_TIME = "simul-time";

    public static final String HISTODATA              = "histogram-data";
    public static final String HISTODATA_TYPE_ATT         = "type";
    public static final String HISTODATA_NAME_ATT         = "name";
    public static final String HISTODATA_ID_ATT         = "id";
    public static final String HISTODATA_DATA          = "data";
    public static final String HISTODATA_DATA_HISTORY_ATT        = "history";
    public static final String HISTODATA_DATA_VALUE_ATT        = "value";

    public static final String HISTOGRAM              = "histogram";
    public static final String HISTOGRAM_TYPEHISTO_ATT         = "typehst";
    public static final String HISTOGRAM_TYPEHISTO_FIX        = "fixstep";
    public static final String HISTOGRAM_TYPEHISTO_EQUI        = "eqproba";
    public static final String HISTOGRAM_TYPEHISTO_DEF        = "defineborne";
    public static final String HISTOGRAM_TYPESTAT_ATT         = "type";
    public static final String HISTOGRAM_NAME_ATT         = "name";
    public static final String HISTOGRAM_ID_ATT         = "id";
    public static final String HISTOGRAM_SIZE_ATT        = "size";
    public static final String HISTOGRAM_MIN_ATT         = "minimum";
    public static final String HISTOGRAM_MAX_ATT         = "maximum";
    public static final String INTERVAL                   = "interval";
    public static final String INTERVAL_NB_HISTO_ATT      = "number";
    public static final String INTERVAL_RATIO_ATT        = "ratio";
    public static final String INTERVAL_BEGIN_ATT        = "beg";
    public static final String INTERVAL_BEGIN_INCLUDED_ATT        = "include-beg";
    public static final String INTERVAL_END_ATT          = "end";
    public static final String INTERVAL_END_INCLUDED_ATT          = "include-end";

    public static final String SEEDS                   = "seeds";
    /**
     * Seed values come from hst children of SEEDS; this tag plays the same role for the second
     * list, and CHRONO_NBR_INST does so for point children.
     */
    public static final String HISTO_MAX_INST           = "histogram_max_instantaneous_loop";
    public static final String CHRONO_NBR_INST           = "chronogram_nbr_instantaneous_loop";
    public static final String HST                   = "hst";
    /**
     * Position of an hst entry, expected to be 1-based and consecutive within its list.
     */
    public static final String HST_NUM_ATT           = "num";
    public static final String HST_VAL_ATT           = "value";

    public static final String ATTRIBUTS    = "attributs";
    public static final String ATTRIBUT    = "attribut";
    public static final String ATTRIBUT_NAME    = "name";
    public static final String ATTRIBUT_DEFAULT_VALUE    = "default-value";
    public static final String ATTRIBUT_VALUE    ="att-value";
    public static final String ATTRIBUT_VALUE_TYPE    ="type";
    public static final String ATTRIBUT_VALUE_ID    ="id";
    public static final String ATTRIBUT_VALUE_VALUE    ="value";


    public static final String SEQGEN      = "seqgen";
    public static final String SEQGEN_NUMBER_ATT = "number";

    public static final String SEQ      = "seq";
    public static final String SEQ_ORDER_ATT = "order";
    public static final String SEQ_COUNT_ATT = "count";

    public static final String SEQ_SIMUL      = "simul";
    public static final String SEQ_SIMUL_NUM = "n";
    public static final String SEQ_SIMUL_SEED = "seed";
    public static final String SEQ_SIMUL_DATE = "date";
    
    /** Case analysis */
    protected MocaCaseAnalysis _ca;
    
    /** Compute helper */
    protected EngineComputeHelper _helper;


    /**
     * Create the reader with a given object GRIF to complete
     * @param ca case analysis to complete
     */
    public MocaXMLReader(MocaCaseAnalysis ca, EngineComputeHelper helper) {
        super();
        _ca = ca;
        _helper = helper;
    }

    /**
     * Close an XML entity.
     * @param name name of the entity
     * @param attribMap map of attributs
     */
    protected void endEntity(String name, Map attribMap) throws SAXException {

        // Runs after all hst children of seeds were added, so the whole seed list is checked at
        // once.
        if (name.equals(SEEDS)){
            
            // Get all seeds of histories
            TreeSet<Long> testing = new TreeSet();
            List<Long> seeds = _ca.getSeeds();
            int count = 0;
            for (Iterator ite = seeds.iterator() ; ite.hasNext() ; ) {
                Long seed = (Long) ite.next();
                // TreeSet.add returns false for a value already seen, so each extra occurrence
                // counts once: seeds 5, 7, 5, 5 give count 2 and the warning "2 histories with
                // identical seed".
                if (!testing.add(seed)) count++;
            }                
            if (count>0) _ca.addWarning(String.valueOf(count)+" histories with identical seed");
        }
    }


    /**
     * Call when a start tag is found
     * @param name name of the XML balise opens
     * @param attribMap map of attributs of the tag
     */
    protected void startEntity(String name, Map attribMap) throws SAXException {

        if (name.equals(MOCA)) {

            try {
                // Get Moca application/engine version
                String mocaVersion = getAttribut(attribMap,MOCA_VERSION,null);
                String applVersion = getAttribut(attribMap,GRIF_VERSION,null);
                // When either version is absent, only the engine version is kept, stored under the
                // application key and possibly null; with both present, each goes under its own
                // key.
                if (mocaVersion==null || applVersion==null) {
                    _ca.addInfo("Info-Appl-Version",mocaVersion);
                }
                else {
                    _ca.addInfo("Info-Engine-Version",mocaVersion);
                    _ca.addInfo("Info-Appl-Version",applVersion);
                }
                // Date of result
                _ca.addInfo("Info-Date",getLongAttribut(attribMap,DATE,null));
            }
            catch (org.xml.sax.SAXParseException e) {
                Loggeur.log(e);
            }
        }

        else
        if (name.equals(LOTS)) {
            List<MocaLot> lots = new ArrayList<MocaLot>();
            _ca.addInfo("Info-Lots",lots);
        }

        else
        if (name.equals(LOT)) {
            // The lot kind comes from the type attribute fetched through getFatherAttribut; only
            // the value dist selects a special lot.
            String type = (String) getFatherAttribut("type");
            MocaLot lot=null;
            if ("dist".equals(type)) {
                try {
                    // The dist lot is created through the plugin object factory; if that fails
                    // with GrifException, the error is logged and a plain MocaLot is used, so a
                    // lot is always read.
                    lot = (MocaLot) PluginManager.getInstance().getObjectFactory().create(MocaLot.class,"dist");
                }
                catch (GrifException e) {
                    Loggeur.log(Loggeur.SEVERE,e.getMessage());
                    lot = new MocaLot();
                }
            }
            else
                lot = new MocaLot();

            // The lot reads its own attributes through this reader, then is appended to the
            // Info-Lots list, which relies on that list having been created when the lots tag
            // opened.
            lot.readXML (this,attribMap);
            ((List)_ca.getInfo("Info-Lots")).add(lot);
        }
        else

        if (name.equals(TIMER)) {
            // Raw attribute values are stored as found; a missing attribute gives a null info
            // because Map.get returns null.
            _ca.addInfo("Timer-Total",attribMap.get(TIMER_TOTAL_ATT));
            _ca.addInfo("Timer-User",attribMap.get(TIMER_USER_ATT));
            _ca.addInfo("Timer-Load",attribMap.get(LOT_DATA_LOAD_TIME));
            _ca.addInfo("Timer-Precompil",attribMap.get(LOT_PRECOMPIL_TIME));
            _ca.addInfo("Timer-Simul",attribMap.get(LOT_SIMUL_TIME));
        }

        else
        if (name.equals(OPTION)) {
            String optName = getAttribut(attribMap,OPTION_NAME_ATT);
            String optValue = getAttribut(attribMap,OPTION_VALUE_ATT);
            // Histo-Done is also parsed into the Moca NbHstDone parameter: the value 1000 gives
            // 1000, while a non-numeric or missing value falls through the catch to -1.
            if (optName!=null) {
                if (optName.equals("Histo-Done")) {
                    try {
                        Long nbHstDone = new Long(optValue);
                        _ca.getParams().setProperty("Moca","NbHstDone",nbHstDone);
                    }
                    catch (Exception e) {
                        _ca.getParams().setProperty("Moca","NbHstDone",new Long(-1));
                    }
                }
            }
            // Every option, including Histo-Done and one with a null name, is also stored as an
            // info under its name.
            _ca.addInfo(optName,optValue);
        }

        else
        if (name.equals(HST)) {
            // An hst goes to the seed list when inside seeds, otherwise to the
            // maximum-instantaneous-loop list when inside that tag; any other place trips the
            // final assertion.
            if (getFatherEntity(SEEDS)!=null) {
                // Assertions, active only with -ea, require num to be the next 1-based index: the
                // third hst must carry num 3 when the list already holds 2 values.
                assert getLongAttribut(attribMap,HST_NUM_ATT) == _ca.getSeeds().size() + 1;
                     // The value is read as a floating number and truncated to a long by
                     // longValue.
                     _ca.getSeeds().add(new Long(getFloatAttribut(attribMap,HST_VAL_ATT).longValue()));
            }
            else
            if (getFatherEntity(HISTO_MAX_INST)!=null) {
                assert getLongAttribut(attribMap,HST_NUM_ATT)  == _ca.getHistoMaxInst().size() + 1;
                     _ca.getHistoMaxInst().add(new Long(getFloatAttribut(attribMap,HST_VAL_ATT).longValue()));
            }
            else
                assert false;
        }
        else
        if (POINT.equals(name)) {
            // Points are kept only inside the instantaneous-loop chronogram; point elements
            // anywhere else are ignored here.
            if (getFatherEntity(CHRONO_NBR_INST)!=null) {
                double t = getFloatAttribut(attribMap,POINT_TIME_ATT);
                double v = getFloatAttribut(attribMap,POINT_VALUE_ATT);
                _ca.getChronoNbrInst().add(new CAPointTimeValue(t,v));
            }
        }

        else
        if (name.equals(SEEDS)) {
            // With assertions on, a seeds block must start with an empty seed list, so the file
            // may hold only one such block.
            assert _ca.getSeeds().size()==0;
        }
    }

}
