/*
 * Gathers the variables of a DataManager that pass the optional filter into a sorted root node
 * whose children are TrNode wrappers carrying the same filter and users flag. Variables are ranked
 * by their UseCount property, most used first, then by their $Create property.
 */
package Petri12.Box.TrDependancies;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Logical.DataManager;

import Petri12.Doc.QLogVar;

import Util.Filter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;

public class VarNodeRoot implements CvtTreeUserObject {


	private final SortedSet<QLogVar> _vars;
	private final boolean _users;
	private final Filter _filter;

	public VarNodeRoot(DataManager mng , Filter filter,  boolean users) {
		super();
		_filter = filter;
		_users = users;
		_vars = new TreeSet<>(new Comparator<QLogVar>() {
			
			@Override
			public int compare(QLogVar o1, QLogVar o2) {
				// Subtracting o1's count from o2's puts higher counts first: UseCount 5 against 2
				// gives 2 - 5 = -3, so the variable with 5 sorts ahead.
				int ret = (int) (o2.getLongProperty("UseCount") - o1.getLongProperty("UseCount") );
				if(ret != 0){
					return ret;				
				}
				long id1 = o1.getLongProperty("$Create");
				long id2 = o2.getLongProperty("$Create");
				// Ties on UseCount fall back to ascending $Create; two variables equal on both
				// compare as 0, and the set keeps only the first one added.
				return Long.compare(id1, id2);
			}
		});

		// 100 : type des variables dans le gestionnaire
		Iterator<QLogVar> itTr = (Iterator<QLogVar>) mng.iterator(100);
		while ( itTr.hasNext() ) {
			QLogVar tr = itTr.next();
			if(filter != null && !filter.matchFilter(tr)){
				continue;
			}
			_vars.add(tr);
		}


	}



	@Override
	public Collection<CvtTreeUserObject> getChilds() {
		List<CvtTreeUserObject> childs = new ArrayList<>();
		for(QLogVar tr : _vars){
			childs.add(new TrNode(tr , _filter, _users));
		}
		return childs;
	}

	@Override
	public String getDisplayedName() {
		return "Variables";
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
