/*
 * Collects the transitions of a DataManager into one tree root, skipping any that the optional
 * filter rejects. It exposes them as TrNode children in the order TrComparator sets. The filter
 * and users flag pass unchanged to each child, and whether a filter is present picks the root's
 * label and is handed to the comparator.
 */
package Petri12.Box.TrDependancies;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Logical.DataManager;

import Petri12.Doc.QLogTrans;

import Util.Filter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;

public class TrNodeRoot implements CvtTreeUserObject {

	
	private final SortedSet<QLogTrans>	_transitions ;
	private final Filter _filter;
	private final boolean _users;
	
	
	public TrNodeRoot(DataManager mng, Filter trFilter , boolean usersp) {
		super();
		_filter = trFilter;
		_users = usersp;
		// A TreeSet keeps one entry per comparator-equal pair, so transitions that TrComparator
		// ranks equal appear only once.
		_transitions = new TreeSet<QLogTrans>(new TrComparator(trFilter != null)) ;
		
		// 4 : type des transitions dans le gestionnaire
		Iterator<QLogTrans> itTr = (Iterator<QLogTrans>) mng.iterator(4);
		while ( itTr.hasNext() ) {
			QLogTrans tr = itTr.next();
			if(_filter != null && !_filter.matchFilter(tr)){
				continue;
			}
			_transitions.add(tr);
		}
	 
		
	}
	
	
	
	@Override
	public Collection<CvtTreeUserObject> getChilds() {
		List<CvtTreeUserObject> childs = new ArrayList<>();
		for(QLogTrans tr : _transitions){
			childs.add(new TrNode(tr ,_filter,  _users));
		}
		return childs;
	}

	@Override
	public String getDisplayedName() {
		return _filter == null ? "Transitions" : "Superviseurs" ;
	}

	@Override
	public Icon getDisplayedIcon() {
		return null;
	}

	@Override
	public String getToolTip(MouseEvent e) {
		return null;
	}

}
