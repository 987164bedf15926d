/*
 * Holds the per-target results of one case analysis and files each incoming result, by its compute
 * sub-type, into a map for that kind of result. addResult writes into these maps and getCAResult
 * reads them back, both keyed by the triple (data type, compute type, target). The same triple is
 * turned into a slash-separated path by toXMLResultPath and parsed back by fromXMLResultPath. The
 * table-model builders walk one map's key set, fetch up to nine results per target through
 * getCAResult, and wrap them in a TargetTypePointTableModel together with the batch-modified
 * parameters. clearResults, removeTarget and copy touch the filled maps as well as the inherited
 * state.
 */
package Moca.Computation;

import Computation.Batch.DefaultModelModifier;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointKeyVal;
import Computation.Case.Point.CAPointTimeValue;
import Computation.CmdExportCA;
import Computation.ComputeType;
import Computation.EngineComputeHelper;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.TargetTypePointTableModel;
import Computation.ResultProvider;

import Cvt.Arbo.CvtTreeNode;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.Logical;

import Moca.Computation.Ihm.MocaResultBoxForVars;
import Moca.Computation.MocaCAPointTime.MocaCAPointTimeConv;
import Moca.Computation.MocaComputeType.MocaComputeSubType;
import Moca.MocaOptions;
import Moca.ResMoca;

import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;
import Util.Collection.CvtCollections;
import Util.Export.TableWriter;
import Util.Xml.XMLEscape;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.table.TableModel;

public class MocaCaseAnalysisForVars extends MocaCaseAnalysis
{

    /**
     * Sets the engine id and case type, then registers the computation options into the inherited
     * _params. clone relies on this before it calls copy, so a clone gets its own freshly
     * registered options.
     */
    public MocaCaseAnalysisForVars()
    {
        _engineID = "moca";
        _caseType = "default";
        MocaOptions.addComputationOptions(_params);
    }

    /**
     * Each result map has no comparator, so CATarget keys must be mutually comparable, and the key
     * order also fixes the row order of the tables built below. This map holds STAT results as a
     * nine-slot list per target, where slot i holds stat number i+1. Its key set drives
     * getFullESTableModel, getFullESTableModelByMocaComputeType and containsESResultFor.
     */
    protected Map<CATarget, List<CAResult<MocaCAPointTime>>> _statTarget2ResultsMap = new TreeMap<>() ;
    /**
     * Nine-slot lists of STAT_HST results per target, filled and read the same way as the STAT
     * map.
     */
    protected Map<CATarget, List<CAResult<MocaCAPointTime>>> _statHstTarget2ResultsMap = new TreeMap<>() ;
    /**
     * Nine-slot lists of STAT_DEFINED results, reached through getIntervalMap.
     */
    protected Map<CATarget, List<CAResult<MocaCAPointInterval>>> _statHstDefinedStedMap = new TreeMap<>() ;
    /**
     * Nine-slot lists of STAT_FIX results, reached through getIntervalMap.
     */
    protected Map<CATarget, List<CAResult<MocaCAPointInterval>>> _statHstFixedStedMap = new TreeMap<>() ;
    /**
     * Nine-slot lists of STAT_EQUI results, reached through getIntervalMap.
     */
    protected Map<CATarget, List<CAResult<MocaCAPointInterval>>> _statHstEquiprobaMap = new TreeMap<>() ;
    protected Map<CATarget, List<CAResult<MocaCAPointInterval>>> _statTargetToCVGMap = new TreeMap<>() ;
    /**
     * Holds a single STAT_CHRO result per target rather than a slot list, so a newer result for
     * the same target replaces the older one.
     */
    protected Map<CATarget, CAResult<CAPointTimeValue>> _chronos = new TreeMap<>() ;
    /**
     * Nine-slot lists of MERGGRF (convergence) results per target.
     */
    protected Map<CATarget, List<CAResult<MocaCAPointTimeConv>>> _convergences =  new TreeMap<>() ;

    @Override
    public CaseAnalysis clone()
    {
        // Builds through the constructor so that engine id, case type and options are set before
        // copy overwrites the state.
        MocaCaseAnalysisForVars clone = new MocaCaseAnalysisForVars() ;
        clone.copy(this) ;
        return clone ;
    }

    @Override
    public void copy(CaseAnalysis src)
    {
        // Copies the inherited part first and the per-kind result maps after it.
        super.copy(src) ;
        // The cast throws ClassCastException if src is any other CaseAnalysis subclass.
        MocaCaseAnalysisForVars Src = (MocaCaseAnalysisForVars) src ;
        CvtCollections.shallowCopy(Src._statTarget2ResultsMap, _statTarget2ResultsMap) ;
        CvtCollections.shallowCopy(Src._statHstTarget2ResultsMap, _statHstTarget2ResultsMap) ;
        CvtCollections.shallowCopy(Src._statHstFixedStedMap, _statHstFixedStedMap);
        CvtCollections.shallowCopy(Src._statHstEquiprobaMap, _statHstEquiprobaMap);
        CvtCollections.shallowCopy(Src._statHstDefinedStedMap, _statHstDefinedStedMap);
        CvtCollections.shallowCopy(Src._chronos, _chronos) ;
        CvtCollections.shallowCopy(Src._convergences, _convergences) ;
    }

    @Override
    public CAResultBox getResultBox(Window parent, Document doc)
    {
        return new MocaResultBoxForVars(parent, doc, this) ;
    }
    
 /**
  * True once any STAT result has been added for the target, even if most of its nine slots are
  * still null. It says nothing about the other kinds of result.
  */
 public boolean containsESResultFor(CATarget es) {
        return _statTarget2ResultsMap.get(es) != null;
    }
    
    /**
     * Files the result under its target according to the compute type's sub-type. The stat number
     * picks the slot, so stat number 4 lands in slot 3. Adding the same target and stat number
     * again replaces the earlier result.
     */
    @Override
    public void addResult(CAResult caResult)
    {
        CATarget tgt = caResult.getTarget();
        MocaComputeType computeType = (MocaComputeType) caResult.getComputeType();
        MocaComputeSubType subType = computeType.getSubType() ;
        
        if ( subType == MocaComputeSubType.STAT) {            
            // A stat number outside 1..9 makes the later set throw IndexOutOfBoundsException,
            // because each list is created with exactly nine slots.
            int idx = computeType.getStatNumber() - 1 ;
            List<CAResult<MocaCAPointTime>> tgtStats = _statTarget2ResultsMap.get(tgt) ;
            if ( tgtStats == null )
            {
                tgtStats = new ArrayList<>() ;                
                // The list is pre-filled with nine nulls so that set(idx) works whatever order the
                // stat numbers arrive in. A plain add would require them in sequence.
                for ( int i = 0; i < 9; i++ ) tgtStats.add(null);
                _statTarget2ResultsMap.put(tgt, tgtStats);
            }
            tgtStats.set(idx, caResult) ;
            
        } else if ( subType == MocaComputeSubType.STAT_HST ) {
            int idx = computeType.getStatNumber() - 1 ;
            List<CAResult<MocaCAPointTime>> tgtStats = _statHstTarget2ResultsMap.get(tgt) ;
            if ( tgtStats == null )
            {
                tgtStats = new ArrayList<>() ;               
                for ( int i = 0; i < 9; i++ ) tgtStats.add(null);
                _statHstTarget2ResultsMap.put(tgt, tgtStats);
            }
            tgtStats.set(idx, caResult) ;
            
        } else if ( subType == MocaComputeSubType.STAT_FIX 
                || subType == MocaComputeSubType.STAT_EQUI 
                || subType == MocaComputeSubType.STAT_DEFINED) 
        {
            int idx = computeType.getStatNumber() - 1;
            // The three interval sub-types share one branch. getIntervalMap picks which of the
            // three maps receives the result.
            List<CAResult<MocaCAPointInterval>> tgtStats = getIntervalMap(subType).get(tgt) ;
            if ( tgtStats == null ) {
                tgtStats = new ArrayList<>() ;               
                for ( int i = 0; i < 9; i++ ) tgtStats.add(null);
                getIntervalMap(subType).put(tgt, tgtStats);
            }
            tgtStats.set(idx, caResult) ;
            
        } else if ( computeType == MocaComputeType.STAT_CHRO ) {
            _chronos.put(tgt, caResult) ;
            
        } else if ( subType == MocaComputeSubType.MERGGRF ) { //convergence
            int idx = computeType.getStatNumber() - 1 ;
            List<CAResult<MocaCAPointTimeConv>> tgtConvs = _convergences.get(tgt) ;
            if ( tgtConvs == null ) {
                tgtConvs = new ArrayList<>() ;
                for ( int i = 0; i < 9; i++ ) tgtConvs.add(null) ;
                _convergences.put(tgt, tgtConvs) ;
            }
            tgtConvs.set(idx, caResult) ;
            
        } else 
            assert false ;        
    }
    
    /**
     * Maps the three interval sub-types to their maps. Any other sub-type trips the assertion, or
     * returns null when assertions are off. Both callers only pass the three valid ones.
     */
    private Map<CATarget, List<CAResult<MocaCAPointInterval>>> getIntervalMap( MocaComputeSubType subType )
    {
        switch ( subType ) 
        {
            case STAT_FIX: return _statHstFixedStedMap ;
            case STAT_EQUI: return _statHstEquiprobaMap ;
            case STAT_DEFINED: return _statHstDefinedStedMap ;
            default: assert false ;
        }
        return null ;
    }

    /**
     * Expects params as (Integer data type, MocaComputeType, CATarget). It returns null when fewer
     * than two params are given, when the second is not a MocaComputeType, when the data type is
     * not 100, when the target is missing or null, or when no list exists for the target. A
     * non-Integer first param throws ClassCastException, and a null one throws
     * NullPointerException at intValue.
     */
    @Override
    public CAResult getCAResult(Object... params) {
        if ( params.length < 2 )
            return null ;
        
        // type de donnée
        Integer typeOfData = (Integer) params[0] ;
        
        // Calcul
        if ( !(params[1] instanceof MocaComputeType) )
            return null ;
        
        MocaComputeType computeType = (MocaComputeType) params[1] ;
        
        // Only data type 100, which getShortNametype maps to "variable", has stored results here.
        // Every other data type falls through to null.
        if(typeOfData.intValue()== 100)
        {
            // cible éventuelle
            if ( params.length < 3 )
                return null ;
            CATarget tgt = (CATarget) params[2] ;
            if (tgt == null)
                return null ;

            MocaComputeSubType subtype = computeType.getSubType();
            if ( subtype ==  MocaComputeSubType.STAT )
            {
                List<CAResult<MocaCAPointTime>> list = _statTarget2ResultsMap.get(tgt) ;
                if ( list == null )
                    return null ;
                // The slot may still be null if that stat number was never added for the target. A
                // compute type with stat number 2 reads index 1.
                return  list.get(computeType.getStatNumber() - 1) ;
            }
            else if ( subtype == MocaComputeSubType.STAT_HST )
            {
                List<CAResult<MocaCAPointTime>> list = _statHstTarget2ResultsMap.get(tgt) ;
                if ( list == null )
                    return null ;
                return  list.get(computeType.getStatNumber() - 1) ;
            }
            else if ( subtype == MocaComputeSubType.STAT_FIX
                   || subtype == MocaComputeSubType.STAT_EQUI
                   || subtype == MocaComputeSubType.STAT_DEFINED )
            {
                List<CAResult<MocaCAPointInterval>> list = getIntervalMap(subtype).get(tgt) ;
                if ( list == null )
                    return null ;
                return  list.get(computeType.getStatNumber() - 1) ;
            }
            else if ( computeType == MocaComputeType.STAT_CHRO )
            {
                return _chronos.get(tgt) ;
            }
            else if ( computeType.getSubType() == MocaComputeSubType.MERGGRF )
            {
                List<CAResult<MocaCAPointTimeConv>> list = _convergences.get(tgt) ;
                if ( list == null )
                    return null ;
                return  list.get(computeType.getStatNumber() - 1) ;
            }
        }        
        return null ;
    }

    @Override
    public String toXMLResultPath(Object... params) {
       
       // Too few params yield "/", which fromXMLResultPath rejects as shorter than two characters.
       if ( params == null || params.length < 2 )
            return "/"; //$NON-NLS-1$
        
        StringBuffer sb = new StringBuffer() ;        
        sb.append("/"); //$NON-NLS-1$
        // Type de donnée
        sb.append(String.valueOf(params[0])) ;
        // Calcul
        sb.append("/") ; //$NON-NLS-1$
        sb.append(String.valueOf(((MocaComputeType)params[1]).name())) ;
        // cible éventuelle
        if ( params.length > 2 )
        {
            sb.append("/") ; //$NON-NLS-1$
            sb.append(XMLEscape.toXML(((CATarget)params[2]).getEngineID())) ;
        }
        return sb.toString() ;
    }

    @Override
    public Object[] fromXMLResultPath(String xmlPath, EngineComputeHelper helper) {
        // A null path, a path under two characters or one without a leading slash gives null
        // before any parsing starts.
        if ( xmlPath == null || xmlPath.length() < 2 || !xmlPath.startsWith("/")) //$NON-NLS-1$
            return null ;
        
        // StringTokenizer merges consecutive delimiters, so "//100//T" parses the same as
        // "/100/T". Tokens after the target are ignored.
        StringTokenizer st = new StringTokenizer(xmlPath.substring(1), "/") ; //$NON-NLS-1$
        // A non-numeric data type, an unknown enum name or a missing token all throw inside this
        // block, and every such failure is turned into a null return.
        try {
            // type de donnée
            Integer dataType = new Integer(st.nextToken()) ;
            // calcul
            MocaComputeType computeType = MocaComputeType.valueOf(st.nextToken()) ;
            
            // A path with only two elements is the form written when no target was given.
            if ( !st.hasMoreTokens() ) 
                return new Object[]{dataType, computeType} ;
            
            // cible éventuelle
            String engineID = XMLEscape.fromXML(st.nextToken()) ;
            // The engine id is unescaped before getTarget resolves it, mirroring the escaping in
            // toXMLResultPath.
            CATarget tgt = getTarget(helper, dataType, engineID) ;
            return new Object[]{dataType, computeType,tgt} ;
                
        }
        catch (Exception e)
        {
            return null ;
        }
    }
    
    @Override
    public void clearResults() {
        super.clearResults();
        _statTarget2ResultsMap.clear();
        _statHstTarget2ResultsMap.clear(); 
        _statHstFixedStedMap.clear();
        _statHstEquiprobaMap.clear();
        _statHstDefinedStedMap.clear();
        _chronos.clear();
        _convergences.clear();
    }
    
    
    
    @Override
    public void removeTarget(int dataType, CATarget target)
    {
        super.removeTarget(dataType, target) ;        
        _statTarget2ResultsMap.remove(target) ;
        _statHstTarget2ResultsMap.remove(target) ;
        _statHstFixedStedMap.remove(target) ;
        _statHstEquiprobaMap.remove(target) ;
        _statHstDefinedStedMap.remove(target) ;
        _chronos.remove(target) ;
        _convergences.remove(target) ;
    }

    @Override
    public ResultProvider createResultProvider() {
        return new MocaResultProviderForVars(this) ;
    }

    @FunctionalInterface
    public interface Filter
    {
        boolean accept( CATarget target ) ;
    }

    /**
     * Returns one entry per accepted target, in key order, each fetched with data type 100. An
     * entry is null when the target lacks that slot, or when enumCode belongs to a different kind
     * than the set the targets came from, because getCAResult routes by compute type and not by
     * the source set.
     */
    private List<CAResult> getTargetsForMocaComputeType( Set<CATarget> tgts, Filter filter , MocaComputeType enumCode )
    {
        //triche pour générer les résultats
        List<CAResult> results = new ArrayList<>();      
        for (CATarget target : tgts )
        {
            // filtre eventuel
            if ( filter != null && !filter.accept(target) )
            {
                continue ;
            }
            results.add(getCAResult(100,  enumCode, target)) ;
        }
        return results;
    }
    
    public List<CAResult> getFullESTableModelByMocaComputeType(Filter filter, MocaComputeType enumCode ) 
    {
        // Targets come from the STAT map. enumCode then chooses which slot is read for each of
        // them.
        Set<CATarget> tgts = _statTarget2ResultsMap.keySet() ;
        return this.getTargetsForMocaComputeType(tgts, filter, enumCode);
    }
    
    //*********************************************************************
    // Statistiques Temporelles
    //*********************************************************************
    public TableModel getFullESTableModel( Filter filter ) {

        // construit la liste des résultats 
         List<CAResult<MocaCAPointTime>> results = new ArrayList<>() ;
        Set<CATarget> tgts = _statTarget2ResultsMap.keySet();
        for (CATarget target : tgts) {
            // filtre eventuel
            if (filter != null && !filter.accept(target)) {
                continue;
            }
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE1, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE2, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE3, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE4, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE5, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE6, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE7, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE8, target));
            results.add(getCAResult(100, MocaComputeType.STAT_TYPE9, target));
        }

        // An empty point of the listed kind is handed to the model along with the modified
        // parameters. Those parameters are null when no batch modifier applies.
        TargetTypePointTableModel model = new TargetTypePointTableModel(this, new MocaCAPointTime(),
                getModifiedParameters());
        model.setResult(results) ;
        return model ;
    } // getFullESTableModel
    
    
    //*********************************************************************
    // Statistiques Stochastiques
    //*********************************************************************
    
    public List<CAResult> getFullESHSTTableModelByMocaComputeType( Filter filter, MocaComputeType enumCode ) 
    {
        // Targets come from the STAT_HST map, and enumCode chooses the slot read for each one.
        Set<CATarget> tgts = _statHstTarget2ResultsMap.keySet() ;
         return this.getTargetsForMocaComputeType(tgts, filter, enumCode);
    }
    
    /**
     * Builds the STAT_HST rows the same way, nine per accepted target, with an anonymous model
     * that relabels two columns.
     */
    public TableModel getFullESHSTTableModel( Filter filter )
    {
        // construit la liste des résultats
        List<CAResult<CAPointKeyVal>> results = new ArrayList<>();
        Set<CATarget> tgts = _statHstTarget2ResultsMap.keySet() ;
        for (CATarget target : tgts) {
            // filtre eventuel
            if (filter != null && !filter.accept(target)) {
                continue;
            }
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE1, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE2, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE3, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE4, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE5, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE6, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE7, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE8, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HST_TYPE9, target));
        }

        TargetTypePointTableModel model = new TargetTypePointTableModel(this, new CAPointKeyVal(),
                getModifiedParameters()) {
            // Columns 2 and 3 get their own resource-string headers. All other columns keep the
            // base model's names.
            @Override
            public String getColumnName( int column )
            {
                switch ( column )
                {
                case 2: 
                    return ResMoca.getString("DLG_ES_HST_NUMHST");
                case 3: 
                    return ResMoca.getString("DLG_ES_HST_VALUEATEND");
                default: 
                    return super.getColumnName(column) ;
                }                    
            } // getColumnName

            @Override
            public Class<?> getColumnClass( int column )
            {
                switch ( column )
                {
                case 2: 
                    return Long.class;                    
                case 3: 
                    return Double.class;                    
                default: 
                    return super.getColumnClass(column) ;
                }                    
            } // getColumnClass

        } ;
        model.setResult(results) ;
        return model ;
    } // getFullESHSTTableModel

    public List<CAResult> getFullHSTFixedStepTableModelByMocaComputeType( Filter filter, MocaComputeType enumCode ) 
    {
        // Targets come from the STAT_FIX map.
        Set<CATarget> tgts = _statHstFixedStedMap.keySet() ;
         return this.getTargetsForMocaComputeType(tgts, filter, enumCode);
    }
    
    /**
     * Nine STAT_HSTFIX results per accepted target, shown with an interval point.
     */
    public TableModel getFullHSTFixedStepTableModel( Filter filter )
    {
        // construit la liste des résultats
        List<CAResult<CAPointKeyVal>> results = new ArrayList<>();
        Set<CATarget> tgts = _statHstFixedStedMap.keySet() ;
        for (CATarget target : tgts) {
            // filtre eventuel
            if (filter != null && !filter.accept(target)) {
                continue;
            }
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE1, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE2, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE3, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE4, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE5, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE6, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE7, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE8, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTFIX_TYPE9, target));
        }

        TargetTypePointTableModel model = new TargetTypePointTableModel(this, new MocaCAPointInterval(),
                getModifiedParameters());
        model.setResult(results) ;
        return model ;
    } // getFullHSTFixedStepTableModel
    
    public List<CAResult> getFullHSTEquiTableModelByMocaComputeType( Filter filter, MocaComputeType enumCode ) 
    {
        // Targets come from the STAT_EQUI map.
        Set<CATarget> tgts = _statHstEquiprobaMap.keySet() ;
         return this.getTargetsForMocaComputeType(tgts, filter, enumCode);
    }
    
    /**
     * Nine STAT_HSTEQ results per accepted target, shown with an interval point.
     */
    public TableModel getFullHSTEquiTableModel( Filter filter )
    {
        // construit la liste des résultats
        List<CAResult<CAPointKeyVal>> results = new ArrayList<>();
        Set<CATarget> tgts = _statHstEquiprobaMap.keySet() ;
        for (CATarget target : tgts) {
            // filtre eventuel
            if (filter != null && !filter.accept(target)) {
                continue;
            }
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE1, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE2, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE3, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE4, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE5, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE6, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE7, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE8, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTEQ_TYPE9, target));
        }

        TargetTypePointTableModel model = new TargetTypePointTableModel(this, new MocaCAPointInterval(),
                getModifiedParameters());
        model.setResult(results) ;
        return model ;
    } // getFullHSTEquiTableModel
    
    public List<CAResult> getFullHSTDefinedTableModelByMocaComputeType( Filter filter, MocaComputeType enumCode ) 
    {
        // Targets come from the STAT_DEFINED map.
        Set<CATarget> tgts = _statHstDefinedStedMap.keySet() ;
         return this.getTargetsForMocaComputeType(tgts, filter, enumCode);
    }
    
    /**
     * Nine STAT_HSTDEF results per accepted target, shown with an interval point.
     */
    public TableModel getFullHSTDefinedTableModel( Filter filter )
    {
        // construit la liste des résultats
        List<CAResult<CAPointKeyVal>> results = new ArrayList<>();
        Set<CATarget> tgts = _statHstDefinedStedMap.keySet() ;
        for (CATarget target : tgts) {
            // filtre eventuel
            if (filter != null && !filter.accept(target)) {
                continue;
            }
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE1, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE2, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE3, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE4, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE5, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE6, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE7, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE8, target));
            results.add(getCAResult(100, MocaComputeType.STAT_HSTDEF_TYPE9, target));
        }

        TargetTypePointTableModel model = new TargetTypePointTableModel(this, new MocaCAPointInterval(),
                getModifiedParameters());
        model.setResult(results) ;
        return model ;
    } // getFullHSTDefinedTableModel
    
    //*********************************************************************
    // Chronogrammes
    //*********************************************************************
    
     public List<CAResult> getFullESChroTableModelByMocaComputeType( Filter filter, MocaComputeType enumCode ) 
    {
        // Targets come from the chronogram map. Only STAT_CHRO as enumCode finds a stored result
        // there.
        Set<CATarget> tgts = _chronos.keySet() ;
         return this.getTargetsForMocaComputeType(tgts, filter, enumCode);
    }
    
    /**
     * Exactly one STAT_CHRO result per accepted target, since chronograms are not stored in slots.
     */
    public TableModel getFullESChroTableModel( Filter filter )
    {
        // construit la liste des résultats
        List<CAResult<CAPointTimeValue>> results = new ArrayList<>() ;
        Set<CATarget> tgts = _chronos.keySet() ;
        for (CATarget target : tgts) {
            // filtre eventuel
            if (filter != null && !filter.accept(target)) {
                continue;
            }
            results.add(getCAResult(100, MocaComputeType.STAT_CHRO, target));
        }

        TargetTypePointTableModel model = new TargetTypePointTableModel(this, new CAPointTimeValue(),
                getModifiedParameters());
        model.setResult(results) ;
        return model ;
    } // getFullESChroTableModel

    //*********************************************************************
    // Convergences
    //*********************************************************************
    public TableModel getConvergenceTableModel( Filter filter )
    {
        // construit la liste des résultats
        List<CAResult<CAPointTimeValue>> results = new ArrayList<>() ;
        Set<CATarget> tgts = _convergences.keySet() ;
        for (CATarget target : tgts) {
            // filtre eventuel
            if (filter != null && !filter.accept(target)) {
                continue;
            }
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF1, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF2, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF3, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF4, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF5, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF6, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF7, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF8, target));
            results.add(getCAResult(100, MocaComputeType.STAT_MGRF9, target));
        }

        TargetTypePointTableModel model = new TargetTypePointTableModel(this, new MocaCAPointTimeConv(),
                getModifiedParameters()) {

            @Override
            public String getColumnName( int column )
            {
        
                // Only the first column past getBaseSize() gets its own header. Every other column
                // keeps the base name.
                if ( column == getBaseSize() + 0 )
                {
                    return ResMoca.getString("DLG_ES_STORY");
                }
                else
                {
                    return super.getColumnName( column );
                }
            }
        };
        
        model.setResult(results) ;
        return model ;
    } // getConvergenceTableModel

    //*********************************************************************
    // UTIL
    //*********************************************************************
    
    public TreeMap<String,CvtFloat> getModifiedParameters()
    {
        TreeMap<String,CvtFloat> parameters = new TreeMap<>();
        
        if ( getParams() == null || getParams().getModelModifier() == null || getParams().getModelModifier().getModifiers().size() == 0 )
        {
            return null;
        }
        
        for ( DefaultModelModifier model : getParams().getModelModifier().getModifiers() )
        {
            CmdLogModifier cmd = model.getCommand();
            Logical log = cmd.getLogical();
            
            // A modifier whose command has no logical fails the assertion. When assertions are off
            // it is skipped.
            if ( log == null )
            {
                assert false : "CmdLogModifier de batch qui ne modifie pas de logical"; //$NON-NLS-1$
                continue;
            }
            
            if ( log.getDataType() != 101 )
            {
                continue;
            }
            
            
            // A missing Name property becomes the key "null", because String.valueOf turns a null
            // object into that text.
            String paramName = String.valueOf(log.getProperty("Name"));
            // The new property must be a CvtNumber, or the cast throws ClassCastException. Its
            // value is kept as a float.
            CvtNumber value =  (CvtNumber)model.getCommand().getNewProperty();
            parameters.put(paramName, new CvtFloat(value.Float()));
            
        }
  
        return parameters;
    }
    //*********************************************************************

    @Override
    public CmdExportCA getCmdExportCA( Document doc, TableWriter writer )
    {
        // Exports this analysis alone, wrapped in a one-element list.
        return new CmdExportMocaCA(doc, Arrays.asList(new CaseAnalysis[]{this}), writer) ;
    }

    @Override
    public CmdExportCA getCmdExportMultiCA( Document doc, TableWriter writer, List<CvtTreeNode> bankNode, CATarget caTarget, ComputeType computeType )
    {
        // Each selected tree node is cast to CaseAnalysis, so any other node type throws
        // ClassCastException. computeType must likewise be a MocaComputeType.
        List<CaseAnalysis> cas = bankNode.stream().map(n ->(CaseAnalysis)n).collect(Collectors.toList());
        return new CmdExportMocaMultiCA(doc, cas, writer, caTarget, (MocaComputeType)computeType) ;
    }
    
    @Override
    public int getShortNametype( String shortName )
    {
        if ( "variable".equalsIgnoreCase( shortName) ) return 100;
        else if ( "place".equalsIgnoreCase( shortName) ) return 3;
        else if ( "transition".equalsIgnoreCase( shortName) ) return 4;
        else return -1;
    
    }
    
    @Override
    public String getTypeShortName( int type )
    {
        switch ( type ) 
        {
            case 100:
                return "variable";
            case 3:
                return "place";
            case 4: 
                return "transition";
             default: 
                 return "";
        }
    } 
} // MocaCaseAnalysisForVars
