/*
 * Builds a lazily populated tree that lays out which results a case analysis holds. The root has
 * one grouping child. Under that child sit one branch per probability type with results, one per
 * importance factor with results, and a cost branch when the analysis has costs. Each node builds
 * and caches its children on its first getSubNode call, and exposes a path value. getAvailableData
 * takes a path of objects, asks the case analysis for the matching result, and returns the column
 * names of that result's first point.
 */
package Bool.Computation;

import Bool.Res.ResAralia;

import Computation.Case.CAResult;
import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.ResultNodeLogical;
import Computation.ResultProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BDDResultProvider implements ResultProvider {

	/**
	 * Created on the first getRoot call and kept. Because each node caches its children, the tree
	 * reflects the analysis as it stood when each list was first built.
	 */
	protected CAResultNodeTree _node;
	protected BDDDefaultCaseAnalysis _ca;

	public BDDResultProvider(BDDDefaultCaseAnalysis ca) {
		_ca = ca;
	}

	public CAResultNode getRoot() {
		if (_node==null) {
			_node = new ResultNodeRoot();
		}
		return _node;
	}

	public class ResultNodeRoot extends CAResultNodeTree {
		private List<CAResultNode> _childs;

		public String getNodeName() {
			return "/";
		}

		public CAResultNode getParentNode() {
			return null;
		}

		@Override
		public Object getPathValue() {
			return null;
		}

		@Override
		public List<CAResultNode> getSubNode() {
			if (_childs==null) {
				_childs = new ArrayList<CAResultNode>();
				// Single child: every result branch hangs under this grouping node.
				_childs.add(new ResultNodeNodes(this));
			}
			return _childs;
		}

	}

	public class ResultNodeNodes extends CAResultNodeTree {
		protected List<CAResultNode> _childs;
		private CAResultNodeTree _parent;

		public ResultNodeNodes(CAResultNodeTree parent) {
			_parent = parent;
		}

		public String getNodeName() {
			return ResAralia.getString("DLG_RESULT_PROVIDER_NODES");
		}

		public CAResultNode getParentNode() {
			return _parent;
		}

		@Override
		public Object getPathValue() {
			// Fixed at 100, the same constant ResultNodeProbaType passes to getAllTargets and
			// getCAResult.
			return 100;
		}

		public List<CAResultNode> getSubNode() {
			if (_childs==null) {
				_childs = new ArrayList<CAResultNode>();
				// Candidate probability types in the order they appear; PR_Back comes last.
				List<BDDComputeTypes> proba = new ArrayList<BDDComputeTypes>();
				proba.add(BDDComputeTypes.PR);
				proba.add(BDDComputeTypes.AVAIL);
				proba.add(BDDComputeTypes.UFI);
				proba.add(BDDComputeTypes.LBDEQ);
				proba.add(BDDComputeTypes.R);
				proba.add(BDDComputeTypes.F);
				proba.add(BDDComputeTypes.ALLOC);
				proba.add(BDDComputeTypes.ALLOCMARGIN);
				proba.add(BDDComputeTypes.PR_Back);
				for (BDDComputeTypes bddComputeType : proba) {
					ResultNodeProbaType node = new ResultNodeProbaType(this,bddComputeType);
					// A type whose node reports no children is left out, so only types that have
					// results appear.
					if (node.getChildCount() > 0) {
						_childs.add(node);
					}
				}

				List<BDDComputeTypes> factors = new ArrayList<BDDComputeTypes>();
				factors.add(BDDComputeTypes.MIF);
				factors.add(BDDComputeTypes.DIF);
				factors.add(BDDComputeTypes.CIF);
				factors.add(BDDComputeTypes.RAW);
				factors.add(BDDComputeTypes.RRW);
				factors.add(BDDComputeTypes.BP);
				for (BDDComputeTypes computeTypes : factors) {
					// Applies the same filter to importance factors. These six are exactly the
					// constants flagged as importance factors in BDDComputeTypes.
					ResultNodeFactorType node = new ResultNodeFactorType(this,computeTypes);
					if (node.getChildCount() > 0) {
						_childs.add(node);
					}
				}
				
				// The cost branch is added without checking its child count, unlike the
				// probability and factor branches.
				if (_ca.withCost()) {
					ResultNodeMainCost node = new ResultNodeMainCost(this);
					_childs.add(node);
				}
			}
			return _childs;
		}
	}

	public class ResultNodeProbaType extends CAResultNodeTree {
		private List<CAResultNode> _childs;
		private ResultNodeNodes _parent;
		private BDDComputeTypes _type;

		public ResultNodeProbaType(ResultNodeNodes parent,BDDComputeTypes type) {
			_parent = parent;
			_type = type;
		}

		public String getNodeName() {
			return _type.getToolTip();
		}

		public CAResultNode getParentNode() {
			return _parent;
		}

		@Override
		public Object getPathValue() {
			return _type;
		}

		public List<CAResultNode> getSubNode() {
			if (_childs==null) {
				_childs = new ArrayList<CAResultNode>();
				// A target is kept only if it has a non-null, non-empty result for this type under
				// the constant 100.
				Collection<CATarget> tgts = _ca.getAllTargets(100);
				for (CATarget target : tgts) {
					CAResult result = _ca.getCAResult(100, _type, target);
					if (result == null || result.size() == 0)
						continue;
					_childs.add(new ResultNodeLogical(this,target));
				}
				// Sorted with the shared comparator after filtering, so the order does not follow
				// the target collection.
				Collections.sort(_childs,CAResultNodeTree.__comparator);
			}
			return _childs;
		}

	}

	public class ResultNodeFactorType extends CAResultNodeTree {
		private List<CAResultNode> _childs;
		private ResultNodeNodes _parent;
		protected BDDComputeTypes _type;
		
		public ResultNodeFactorType(ResultNodeNodes parent,BDDComputeTypes type) {
			_parent = parent;
			_type = type;
		}

		public String getNodeName() {
			// Named by toString, i.e. the display name such as "Ib" for MIF, whereas probability
			// branches use the tooltip text.
			return _type.toString();
		}

		public CAResultNode getParentNode() {
			return _parent;
		}

		@Override
		public Object getPathValue() {
			return _type;
		}

		public List<CAResultNode> getSubNode() {
			if (_childs==null) {
				_childs = new ArrayList<CAResultNode>();
				// The outer key is a system target; the inner map goes from component target to
				// its factor result. A system becomes a child only if its node reports children.
				Map<CATarget, Map<CATarget,BDDCAResultImportanceFactor>> map = _ca.getImportanceFactorMap(_type);
				if (map.size()>0) {
					Set<Map.Entry<CATarget, Map<CATarget,BDDCAResultImportanceFactor>>> entries = map.entrySet();
					for (Map.Entry<CATarget, Map<CATarget,BDDCAResultImportanceFactor>> entry : entries) {
						CATarget system = entry.getKey();
						ResultNodeSystem node = new ResultNodeSystem(this, system);
						if (node.getChildCount() > 0) {
							_childs.add(node);
						}
					}
				}
				Collections.sort(_childs,CAResultNodeTree.__comparator);
			}
			return _childs;
		}

	}

	public class ResultNodeMainCost extends CAResultNodeTree {
		private List<CAResultNode> _childs;
		private ResultNodeNodes _parent;

		public ResultNodeMainCost(ResultNodeNodes parent) {
			_parent = parent;
		}

		public String getNodeName() {
			return ResAralia.getString("GLOBAL_COSTS");
		}

		@Override
		public List<CAResultNode> getSubNode() {
			if (_childs==null) {
				_childs = new ArrayList<CAResultNode>();
				List<BDDComputeTypes> costs = new ArrayList<BDDComputeTypes>();
				// Costs are listed in this order, with COST_ALL last; each is kept only if its
				// node reports children.
				costs.add(BDDComputeTypes.COST_HOURLY);
				costs.add(BDDComputeTypes.COST_OCCURENCE);
				costs.add(BDDComputeTypes.COST_TEST);
				costs.add(BDDComputeTypes.COST_ALL);
				for (BDDComputeTypes computeTypes : costs) {
					ResultNodeCost node = new ResultNodeCost(this, computeTypes);
					if (node.getChildCount() > 0) {
						_childs.add(node);
					}
				}
			}
			return _childs;
		}

		@Override
		public boolean isPathToIgnore() {
			return true;
		}

		@Override
		public CAResultNode getParentNode() {
			return _parent;
		}

		@Override
		public Object getPathValue() {
			return null;
		}

	}

	public class ResultNodeCost extends CAResultNodeTree {
		private List<CAResultNode> _childs;
		private ResultNodeMainCost _parent;
		protected BDDComputeTypes _type;

		public ResultNodeCost(ResultNodeMainCost parent,BDDComputeTypes type) {
			_parent = parent;
			_type = type;
		}

		public String getNodeName() {
			return _type.getDesc();
		}

		public CAResultNode getParentNode() {
			return _parent;
		}

		@Override
		public Object getPathValue() {
			return _type;
		}

		public List<CAResultNode> getSubNode() {
			if (_childs==null) {
				_childs = new ArrayList<CAResultNode>();
				// Children are the keys of the COST_ALL result map; an empty map leaves the list
				// empty.
				Map<CATarget,BDDCAResult<CAPoint>> map = _ca.getCAResultsMap(BDDComputeTypes.COST_ALL);
				if (map.size()>0) {
					Set<CATarget> compsTgts = map.keySet();
					for (CATarget tgt : compsTgts) {
						_childs.add(new ResultNodeLogical(this, tgt));
					}
				}
				Collections.sort(_childs,CAResultNodeTree.__comparator);
			}
			return _childs;
		}

	}

	public class ResultNodeSystem extends CAResultNodeTree {
		private List<CAResultNode> _childs;
		private ResultNodeFactorType _parent;
		private CATarget _logTgt;

		public ResultNodeSystem(ResultNodeFactorType parent,CATarget sys) {
			_parent = parent;
			_logTgt = sys;
		}

		public String getNodeName() {
			return _logTgt.getUserFriendlyExport();
		}

		public CAResultNode getParentNode() {
			return _parent;
		}

		@Override
		public Object getPathValue() {
			return _logTgt;
		}

		public List<CAResultNode> getSubNode() {
			if (_childs==null) {
				_childs = new ArrayList<CAResultNode>();
				// Fetches the factor map again using the parent's type, then takes only the
				// component entries under this system target.
				Map<CATarget, Map<CATarget,BDDCAResultImportanceFactor>> map = _ca.getImportanceFactorMap(_parent._type);
				if (map.size()>0) {
					Map<CATarget,BDDCAResultImportanceFactor> comps = map.get(_logTgt);
					// A system absent from the map, or with an empty inner map, yields no
					// children.
					if (comps!=null && comps.size()>0) {
						Set<CATarget> compsTgts = comps.keySet();
						for (CATarget tgt : compsTgts) {
							_childs.add(new ResultNodeLogical(this, tgt));
						}
					}
				}
				Collections.sort(_childs,CAResultNodeTree.__comparator);
			}
			return _childs;
		}

	}

	@Override
	public String[] getAvailableData(Object[] pathToResult) {
		// An unresolved or empty result yields an empty array rather than null.
		CAResult res = _ca.getCAResult(pathToResult);
		if (res==null || res.size()==0)
			return new String[0];

		// The first point serves as the model. Its column count and names, built with the analysis
		// parameters, stand for the whole result.
		CAPoint model = (CAPoint) res.get(0);
		String[] cols = new String[model.size()];
		for (int i = 0; i < model.size(); i++) {
			cols[i] = model.getColumnName(i, _ca.getParams());
		}
		return cols;
	}

}
