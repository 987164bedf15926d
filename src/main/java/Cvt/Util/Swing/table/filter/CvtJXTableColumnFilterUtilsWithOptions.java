/*
 * Stores the column selection in an options store under a key and id. `readCols` prefers the
 * stored comma-separated string and falls back to the default indices when that string is missing
 * or empty. `writeCols` saves the filter's selected columns in the same format.
 */
package Cvt.Util.Swing.table.filter;

import Cvt.Util.Swing.table.CvtJXTable;

import Util.Appl.Option.OptionsToolsInterface;

import java.util.Collection;
import java.util.Iterator;

public class CvtJXTableColumnFilterUtilsWithOptions extends CvtJXTableColumnFilterUtils{
	private OptionsToolsInterface _options;
	private String _optionKey;
	private String _optionID;
	public void init(CvtJXTable table, OptionsToolsInterface options, String key, String id){
		super.init(table);
		_options = options;
		_optionKey = key;
		_optionID = id;
	}
	public void init(CvtJXTable table, OptionsToolsInterface options, String key, String id, int ... defaultCols){
		super.init(table, defaultCols);
		_options = options;
		_optionKey = key;
		_optionID = id;
	}
	@Override
	protected String readCols() {
		String prop = (String)_options.getProperty(_optionKey, _optionID);
		if(prop	== null || prop.isEmpty())
			prop = super.readCols();

		return prop;
	}
	@Override
	protected void writeCols(CvtJXTableColumnFilter filter) {
		Collection<Integer> cols = filter.getSelectedColumns();
		Iterator<Integer> it = cols.iterator();
		StringBuilder selected = new StringBuilder();
		while(it.hasNext()){
			selected.append(it.next());
			if(it.hasNext())
				selected.append(",");
		}
		final String prop = (String)_options.getProperty(_optionKey, _optionID);
		// A key that does not exist yet is created with `defineProperty`; an existing key is
		// updated with `setProperty`.
		if(prop	== null)
			_options.defineProperty(_optionKey, _optionID, selected.toString());
		else
			_options.setProperty(_optionKey, _optionID, selected.toString());
	}

}
