/*
 * Holds the results of one case analysis run and hands them out by a data-type key and a compute
 * type. Results arrive through addResult, which files each one into a fixed slot, a per-target
 * histogram map or the superclass, according to its compute type. getCAResult reads them back with
 * the same keys, and the histogram table model and the result provider both go through it. A
 * separate nested map stores attribute values by attribute, data type and log target. The
 * constructor and clearResults both use init to fill the fixed slots with empty results.
 */
package Petri12.Computation;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointKeyVal;
import Computation.Case.Point.CAPointTargetVal;
import Computation.CmdExportCA;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.TargetTypePointTableModel;
import Computation.ResultProvider;

import Cvt.Document;

import Moca.Computation.MocaCAPointSojournTime;
import Moca.Computation.MocaCAPointTransitionFreq;
import Moca.Computation.MocaCaseAnalysisForVars;
import Moca.Computation.MocaComputeType;
import Moca.Computation.SeqGen.MocaCAResultSequences;
import Moca.ResMoca;

import Petri12.Computation.Ihm.QMocaResultBox;

import Util.Collection.CvtCollections;
import Util.Export.TableWriter;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableModel;

public class QMocaCaseAnalysis extends MocaCaseAnalysisForVars {
    private static final MocaCAPointSojournTime MODEL_PLACE = new MocaCAPointSojournTime(new CATargetNotConnected("default"));
    private static final MocaCAPointTransitionFreq MODEL_TRANS = new MocaCAPointTransitionFreq(new CATargetNotConnected("default"), 0.0);
    /**
     * One histogram result per target. A TreeMap with natural ordering needs targets that can be
     * compared with each other, and a second TRANS_HISTO result for the same target replaces the
     * first. Key order also sets the row order of getFullTransHSTTableModel.
     */
    private final Map<CATarget, CAResult<CAPointKeyVal>> _trans2HistoMap = new TreeMap<>();
    /**
     * Nested as attribute target, then data type, then log target, then value. addAttributValue
     * fills it and the getAttributValue methods read it.
     */
    private final Map<CATarget, Map<Integer, Map<CATarget, Object>>> _attributsMap = new TreeMap<>();
    private CAResult<CAPointTargetVal> _transitionFriringFreq;
    private CAResult<CAPointTargetVal> _transitionFriringFreqSpecif;
    private CAResult<MocaCAPointSojournTime> _placesSojourn;
    private CAResult<MocaCAPointSojournTime> _placesSojournSpecif;
    private MocaCAResultSequences _sequences;
    
    public QMocaCaseAnalysis() {
        init();
    }

    /**
     * Gives each fixed result slot an empty result already tagged with its compute type, so the
     * slots hold an object after construction and after clearResults.
     * QMocaEngineManager.parseResult iterates the sojourn and frequency slots without a null
     * check.
     */
    private void init() {
        _transitionFriringFreq = new CAResult<>();
        _transitionFriringFreq.setComputeType(MocaComputeType.TRANS_FREQ);

        _transitionFriringFreqSpecif = new CAResult<>();
        _transitionFriringFreqSpecif.setComputeType(MocaComputeType.TRANS_FREQ_SPECIF);

        _placesSojourn = new CAResult<>();
        _placesSojourn.setComputeType(MocaComputeType.PLACE_SOUJOURN);

        _placesSojournSpecif = new CAResult<>();
        _placesSojournSpecif.setComputeType(MocaComputeType.PLACE_SOJOURN_SPECIF);

        _sequences = new  MocaCAResultSequences();
    }

    @Override
    public CaseAnalysis clone() {
        // Builds a fresh instance so the constructor's empty slots exist, then overwrites them
        // from this one.
        QMocaCaseAnalysis clone = new QMocaCaseAnalysis();
        clone.copy(this);
        return clone;
    }
    
    public void copy(CaseAnalysis src) {
        super.copy(src);       
        // The cast throws ClassCastException when src is another CaseAnalysis type, and by then
        // super.copy has already run.
        QMocaCaseAnalysis Src = (QMocaCaseAnalysis) src;
        // Result slots are assigned by reference, so the copy and the source share the same result
        // objects. clearResults later gives the cleared side new objects rather than emptying the
        // shared ones.
        _transitionFriringFreq = Src._transitionFriringFreq;
        _transitionFriringFreqSpecif = Src._transitionFriringFreqSpecif;
        _placesSojourn = Src._placesSojourn;
        _placesSojournSpecif = Src._placesSojournSpecif;
        _sequences = Src._sequences;
        CvtCollections.shallowCopy(Src._trans2HistoMap, this._trans2HistoMap);
        CvtCollections.shallowCopy(Src._attributsMap, this._attributsMap);
    }

    @Override
    public CAResultBox getResultBox(Window parent, Document doc) {
        return new QMocaResultBox(parent, doc, this);
    }


    public boolean containsTransHstResultFor(CATarget es) {
        return _trans2HistoMap.get(es) != null;
    }
    
    /**
     * Files the result by its compute type, which must be a MocaComputeType or the cast throws. A
     * fixed slot is replaced outright, while a TRANS_HISTO result is keyed by its own target. Any
     * type not listed here falls through to the superclass.
     */
    public void addResult(CAResult caResult) {
        CATarget tgt = caResult.getTarget();
        MocaComputeType computeType =(MocaComputeType) caResult.getComputeType();
        if (computeType == MocaComputeType.TRANS_HISTO) {
            _trans2HistoMap.put(tgt, (CAResult<CAPointKeyVal>) caResult);
        }
        else if (computeType == MocaComputeType.PLACE_SOUJOURN) {
            _placesSojourn= (CAResult<MocaCAPointSojournTime>) caResult;
        }        
        else if (computeType == MocaComputeType.PLACE_SOJOURN_SPECIF) {
            _placesSojournSpecif= (CAResult<MocaCAPointSojournTime>) caResult;
        }
               else if (computeType == MocaComputeType.TRANS_FREQ) {
            _transitionFriringFreq= (CAResult<CAPointTargetVal>) caResult;
        }        
        else if (computeType == MocaComputeType.TRANS_FREQ_SPECIF) {
            _transitionFriringFreqSpecif= (CAResult<CAPointTargetVal>) caResult;
        }
               else if (computeType == MocaComputeType.SEQUENCE) {
            _sequences= (MocaCAResultSequences) caResult;
        }
        else {
            super.addResult(caResult);
        }
    }


    /**
     * Expects params in this order: a data-type Integer, a MocaComputeType and, for histograms, a
     * target. Fewer than two params gives null. SEQUENCE is checked first, so it is returned
     * whatever the data type is. For example, getCAResult(4, TRANS_HISTO, t) returns the histogram
     * stored for t, and getCAResult(3, TRANS_FREQ) returns null because that pair matches no slot.
     * Data types other than 3 and 4 are answered by the superclass.
     */
    public CAResult getCAResult(Object... params) {
        if (params == null || params.length < 2) {
            return null;
        }
        Integer typeOfData = (Integer) params[0];
        MocaComputeType computeType = (MocaComputeType) params[1];
        if (computeType == MocaComputeType.SEQUENCE) {
            return _sequences;
        }
        else if (typeOfData.intValue() == 4) {
            if (computeType == MocaComputeType.TRANS_FREQ) {
                return _transitionFriringFreq;
            } else if (computeType == MocaComputeType.TRANS_FREQ_SPECIF) {
                return _transitionFriringFreqSpecif;
            } else if (computeType == MocaComputeType.TRANS_HISTO) {
                // A histogram lookup needs the target as the third parameter, so without it
                // nothing can be looked up.
                if (params.length < 3) {
                    return null;
                }
                CATarget tgt = (CATarget)params[2];
                return _trans2HistoMap.get(tgt);
            } else {
                return null;
            }
        }
        else if (typeOfData.intValue() == 3) {
            if (computeType == MocaComputeType.PLACE_SOUJOURN) {
                return _placesSojourn;
            } else if (computeType == MocaComputeType.PLACE_SOJOURN_SPECIF) {
                return _placesSojournSpecif;
            } else {
                return null;
            }
        }
        else {
            return super.getCAResult(params);
        }
    }


    public MocaCAResultSequences getSequences() {
        return _sequences;
    }


    /**
     * Scans the full sojourn result in order and returns the first point whose target ID equals
     * placeNum, or null when none matches.
     */
    @Deprecated
    public MocaCAPointSojournTime getPlaceResult(long placeNum) {
        if (_placesSojourn == null) {
            return null;
        }
        for (MocaCAPointSojournTime pt : _placesSojourn) {
            if(pt.getTarget().getTargetID().Long() == placeNum) {
                return pt;
            }
        }
        return null;
    }

    /**
     * Creates the inner maps on first use, so an attribute entry always has at least one data-type
     * map and one value.
     */
    public void addAttributValue(CATarget attribut, int dataType, CATarget log, Object value) {
        Map<Integer, Map<CATarget, Object>> map = _attributsMap.get(attribut);
        if (map == null) {
            map = new HashMap<Integer, Map<CATarget, Object>>();
            _attributsMap.put(attribut, map);
        }
        Map<CATarget, Object> values = map.get(dataType);
        if (values == null) {
            values = new TreeMap<CATarget, Object>();
            map.put(dataType,values);
        }
        
        // With assertions enabled, a second value for the same attribute, data type and log fails
        // here. Without them, the new value silently replaces the old one.
        Object old = values.put(log, value);
        assert (old == null); // un attribut ne peut pas avoir 2 valeurs sur un interval
    }

    /**
     * Returns null when the attribute, the data type or the log has no entry.
     */
    public Object getAttributValue(CATarget attribut, int dataType, CATarget log) {
        Map<CATarget, Object> values = getAttributValues(attribut, dataType);
        if (values == null) {
            return null;
        }
        return values.get(log);
    }
    
    public Map<CATarget, Object> getAttributValues(CATarget attribut, int dataType) {
        Map<Integer, Map<CATarget, Object>> map = _attributsMap.get(attribut);
        if (map == null) {
            return null;
        }
        return map.get(dataType);
    }

    public Map<Integer, Map<CATarget, Object>> getAttributValues(CATarget attribut) {
        return _attributsMap.get(attribut);
    }

    /**
     * init swaps in new empty result objects instead of emptying the existing ones, so results
     * already handed out or shared with a clone keep their content.
     */
    public void clearResults() {
        super.clearResults();
        init();
        _trans2HistoMap.clear();
        _attributsMap.clear();
    }

    /**
     * The target is removed from the histogram and attribute maps whatever dataType is given.
     */
    public void removeTarget(int dataType, CATarget target) {
        super.removeTarget(dataType, target);
        _trans2HistoMap.remove(target);
        _attributsMap.remove(target);
    }

    public ResultProvider createResultProvider() {
        return new  QMocaResultProvider(this);
    }


    /**
     * Collects every stored histogram in target order through getCAResult and shows them all in
     * one table. The table hides its type column and gives columns 1 and 2 the histogram-number
     * and time headers.
     */
    public TableModel getFullTransHSTTableModel() {
        List<CAResult<CAPointKeyVal>> results = new ArrayList<CAResult<CAPointKeyVal>>();
        Set<CATarget> tgts = _trans2HistoMap.keySet();
        for (CATarget target : tgts) {
            results.add((CAResult<CAPointKeyVal>) getCAResult(Integer.valueOf(4), MocaComputeType.TRANS_HISTO, target ));
        }
        
        TargetTypePointTableModel model = new TargetTypePointTableModel(this,  new CAPointKeyVal(), null) {
           
            @Override
            protected boolean isDisplayType() {
                return false;
            }
            
            @Override
            public String getColumnName(int column) {
                switch(column) {
                case 1: return ResMoca.getString("DLG_TRANS_HST_HISTONUM");
                case 2: return ResMoca.getString("DLG_TRANS_HST_TIME");
                default:return super.getColumnName(column);
                }
            }   
        };
        model.setResult(results);
        return model;
    }

    public CmdExportCA getCmdExportCA (Document doc, TableWriter writer) {
      // Exports this analysis alone, wrapped as a one-element list.
      return new CmdExportQMocaCA (doc,  Arrays.asList(new CaseAnalysis [] {this}), writer);
    }

    
}
