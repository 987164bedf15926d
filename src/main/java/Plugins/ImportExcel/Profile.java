package Plugins.ImportExcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A profile read from an Excel workbook by the import-excel plug-in: its name, where it is (the
 * workbook and the cell of its name), its values (the times, then one list of values a flow, in
 * the order of the columns) and the names of its flows.
 */
public class Profile {

    private final String _excelName;
    private final String _cellulePos;
    private final Map<String, List<String>> _tabProfil;
    private final String _name;
    private final List<String> _listNameFlows;
    private final String _suffix;

    /**
     * @param excelName the name of the workbook (its configuration)
     * @param cellulePos the position of the name of the profile ("sheet":[A1])
     * @param tabProfil the values: the times ("GLOBAL_TIME_LIST" text) then the flows, by name
     * @param name the name of the profile
     * @param listNameFlows the names of its flows
     * @param suffix the suffix added to the names
     */
    public Profile(String excelName, String cellulePos, Map<String, List<String>> tabProfil, String name,
            List<String> listNameFlows, String suffix) {
        // Nulls become empty values, so no getter ever returns null.
        _excelName = excelName == null ? "" : excelName;
        _cellulePos = cellulePos == null ? "" : cellulePos;
        // The map and the list are kept as given, not copied. The getters hand out read-only
        // views, so a change made by the caller through its own reference still shows through
        // them.
        _tabProfil = tabProfil == null ? new LinkedHashMap<String, List<String>>() : tabProfil;
        _name = name == null ? "" : name;
        _listNameFlows = listNameFlows == null ? new ArrayList<String>() : listNameFlows;
        _suffix = suffix == null ? "" : suffix;
    }

    public String getExcelName() {
        return _excelName;
    }

    public String getCellulePos() {
        return _cellulePos;
    }

    /**
     * @return the values of the profile, by column (times first)
     */
    public Map<String, List<String>> getTabProfil() {
        // The view is read-only for callers, but it follows later changes to the underlying map.
        return Collections.unmodifiableMap(_tabProfil);
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the names of the flows of the profile
     */
    public List<String> getListNameFlows() {
        return Collections.unmodifiableList(_listNameFlows);
    }

    public String getSuffix() {
        return _suffix;
    }

    @Override
    public String toString() {
        return _name;
    }
}
