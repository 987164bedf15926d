/*
 * Offers a single-selection picker of the objects that can act as a boolean reference for
 * _withRefLog, which must be set through setWithRefLog before copyToCtrl runs. copyToCtrl decides
 * which data types qualify by sampling each type's first stored logical. It shows every qualifying
 * type in the tree but fewer in the tables. BooleanRefFilter then accepts or rejects each item by
 * asking it whether it can reference _withRefLog.
 */
package Cvt.Box;

import Bool.BooleanReference;
import Bool.WithBooleanReference;

import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.Logical;

import Tree.Doc.LogEvt;

import Util.Collection.CvtCollections;
import Util.Filter;

import java.util.ArrayList;
import java.util.List;

public class PanelSelectBoolRef extends PanelSelectLogicals {

	private Logical _withRefLog;
	
	public PanelSelectBoolRef() {
		setMultiSelectionAllowed(false);
		setAllowedFilter(new BooleanRefFilter());
	}
	
	public void setWithRefLog(Logical withRefLog) {
		assert withRefLog instanceof WithBooleanReference;
		this._withRefLog = withRefLog;
	}

	@Override
	public void copyToCtrl() {
		List<Integer> withRefType = new ArrayList<>();
		int[] types = _mng.getTypesLogical();
		// A type qualifies only if it holds at least one logical and that first logical is a
		// BooleanReference; empty types are skipped.
		for(int type : types) {
			if(_mng.size(type) != 0) {
				Logical log = _mng.get(type,0);
				if(log instanceof BooleanReference) {
					withRefType.add(type);
				}
			}
		}
		List<Integer> inArbo = new ArrayList<>(withRefType);
		List<Integer> inTables = new ArrayList<>(withRefType);
		// These types stay in the tree but are removed from the tables, and so is type 10 when
		// _withRefLog is a LogEvt.
		inTables.remove(Integer.valueOf(501));
		inTables.remove(Integer.valueOf(502));
		inTables.remove(Integer.valueOf(503));
		inTables.remove(Integer.valueOf(504));
		if(_withRefLog instanceof LogEvt) {
			inTables.remove(Integer.valueOf(10));
		}
		setDataTypes(_mng, CvtCollections.toIntTable(inArbo));
		setInTablesDataTypes(_mng, CvtCollections.toIntTable(inTables));
		super.copyToCtrl();
	}
	
	class BooleanRefFilter implements Filter {

		public BooleanRefFilter() {
		}

		@Override
		public boolean isUseFull() { return true; }

		@SuppressWarnings("unchecked")
		@Override
		public boolean matchFilter(Object obj) {
			// Null is rejected and groups always pass. A graphic passes only when the logical its
			// mediator maps it to is a BooleanReference whose canBeRef accepts _withRefLog.
			if(obj == null) {
				return false;
			}
			else if(obj instanceof ToolGroup) {
				return true;
			}
			else if(obj instanceof ToolGraph) {
				ToolGraph tg = (ToolGraph)obj;
				Logical log = tg.getParentDoc().getMediator().getLogical(tg);
				if(log == null) 
					return false;
				return log instanceof BooleanReference && ((BooleanReference)log).canBeRef((WithBooleanReference)_withRefLog);
			}
			else if(obj instanceof BooleanReference) {
				if(((BooleanReference)obj).canBeRef((WithBooleanReference)_withRefLog)) 
					return true;
			}
			return false;
		}
	}

}
