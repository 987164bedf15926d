/*
 * Describes a delegate-based table model whose delegates can be gathered into named column groups.
 * A delegate key is built from its group key, a '#' and a position within the group. Group builds
 * such keys as delegates are appended and registers each one with the model, and getGroupKey
 * strips the suffix back off. getGroupColumns turns a group key into model column indexes using
 * the groups map, each delegate's starting index and its column count.
 */
package Cvt.TableLog.GroupableCol;

import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogInterface;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Util.Swing.Table.TableModelWithHeaderDefines;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Modèle à délégués {@code ModelTableLogDelegateInterface} qui présente la possibilité de grouper une ou plusieurs colonnes.
 * Le nom du groupe est une clé pour le dictionnaire.
 */
public interface ModelTableLogWithDelegateWithGroupedCol extends TableModelWithHeaderDefines, 
    ModelTableLogInterface {

    ModelTableLogDelegateInterface getDelegate(int col);
    
    ModelTableLogDelegateInterface getDelegate(String key);
    
    int getDelegateStartingIdx(ModelTableLogDelegateInterface deleg);
    
    String getDelegateKey(ModelTableLogDelegateInterface deleg);
    
    Map<String, List<String>> getGroups();

    /**
     * Every column counts as grouped unless an implementation overrides this.
     */
    default boolean isGrouped(int col) {
        return true;
    }
    
    default String getGroupKey(int col) {
        ModelTableLogDelegateInterface deleg = getDelegate(col);
        if (isGrouped(col)) {
            return getGroupKey(deleg);
        }
        return null;
    }
    
    default String getGroupName(String groupKey) {
        return ResCvt.getString(groupKey);
    }
    
    /**
     * Example: the key "GRP#2" gives "GRP". A key with no '#' makes lastIndexOf return -1, and
     * substring then throws StringIndexOutOfBoundsException.
     */
    default String getGroupKey(ModelTableLogDelegateInterface deleg) {
        String delegateKey = getDelegateKey(deleg);
        // Exclude everything from the last # to the end of the string
        return delegateKey.substring(0, delegateKey.lastIndexOf('#'));
    }
    
    static String getDelegateKey(String groupKey, int index) {
        return groupKey + "#" + index;
    }

    /**
     * List of the delegate keys of a column group
     *
     */
    class Group extends ArrayList<String>
    {
        private ModelTableLogWithDelegates _model;
        private String _groupResKey;

        public Group(ModelTableLogWithDelegates model, String groupResKey) {
            _model = model;
            _groupResKey = groupResKey;
        }

        /**
         * The suffix is the list size before the add, so the first delegate gets 0, the next 1,
         * and so on; the key is kept both in this list and in the model.
         */
        public void addDelegate(ModelTableLogDelegateInterface deleg) {
            String key = ModelTableLogWithDelegateWithGroupedCol.getDelegateKey(_groupResKey, this.size());
            add(key);
            _model.addDelegate(key, deleg);
        }

        public String getKey() {
            return _groupResKey;
        }
    }

    /**
     * Example: a delegate starting at column 3 with 2 columns adds 3 and 4; the TreeSet keeps the
     * indexes sorted and drops duplicates. A key missing from the groups map gives a null list,
     * and the loop throws NullPointerException.
     */
    default Set<Integer> getGroupColumns(String grpKey) {
        Map<String, List<String>> colsGroups = getGroups();
        List<String> delegates = colsGroups.get(grpKey);
        Set<Integer> cols = new TreeSet<Integer>();
        for (String delKey : delegates) {
            ModelTableLogDelegateInterface del = getDelegate(delKey);
            int col0 = getDelegateStartingIdx(del);
            int colEnd = col0 + del.getColumnCount();
            for (int i = col0; i < colEnd; i++) {
                cols.add(i);
            }
        }
        return cols;
    }
}
