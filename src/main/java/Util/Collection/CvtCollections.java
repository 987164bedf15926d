/*
 * Static helpers for Java collections and arrays: they compare collections (difference, symmetric
 * difference, any shared element), convert between primitive and boxed forms, render collections
 * as text, append to arrays and copy nested maps and lists. In the copy helpers, shallowCopy
 * clears the destination and refills it from shallowClone. The generic shallowClone sends each Map
 * or List back to its matching overload, so nested containers are rebuilt while all other objects
 * are shared. The private constructor blocks instances and subclasses.
 */
package Util.Collection;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public abstract class CvtCollections {

    private CvtCollections() {
    }

    /**
     * Retourne les éléments de A absents de B.
     */
    public static <T> Collection<T> leftJoin(Collection<T> A, Collection<T> B) {
        // Keeps A's order and duplicates, with one B.contains call per element: A=[1,2,2,3] and
        // B=[2] give [1,3].
        ArrayList result = new ArrayList();
        Iterator i = A.iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (!B.contains(obj)) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Retourne les éléments présents dans un seul des deux ensembles
     * (différence symétrique).
     * <p>
     * (non-prévu pour ensembles ordonnés).
     */
    public static <T> Collection<T> fullOuterJoin(Collection<T> A, Collection<T> B) {
        // A HashSet drops duplicates and order: A=[1,2,2] and B=[2,3] give {1,3}.
        Set<T> result = new HashSet();
        A.forEach((e) -> {
            if (!B.contains(e)) {
                result.add(e);
            }
        });
        B.forEach((e) -> {
            if (!A.contains(e)) {
                result.add(e);
            }
        });
        return result;
    }

    /**
     * Retourne une chaine de caractères formatée comme les Map de l'API Java,
     * mais avec un passage à la ligne pour chaque entry.
     */
    public static String toString(Map m) {
        Iterator<Entry> i = m.entrySet().iterator();
        if (!i.hasNext()) {
            return "{}";
        }

        // Each entry goes on its own line, so {a=1, b=2} becomes "{\na=1\nb=2\n}".
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        for (;;) {
            Entry e = i.next();
            Object key = e.getKey();
            Object value = e.getValue();
            // A map that holds itself as a key or value prints a marker, so its own toString is
            // not called recursively without end.
            sb.append(key == m ? "(this Map)" : key);
            sb.append('=');
            sb.append(value == m ? "(this Map)" : value);
            if (!i.hasNext()) {
                return sb.append("\n}").toString();
            }
            sb.append("\n");
        }
    }

    /**
     * A List argument picks this overload over the Collection one. It reads by index with get(i),
     * so a LinkedList makes it quadratic.
     */
    public static int[] toIntTable(List<Integer> list) {
        int[] intTable = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            intTable[i] = list.get(i);
        }
        return intTable;
    }

    public static int[] toIntTable(Collection<Integer> list) {
        int[] intTable = new int[list.size()];
        int idx = 0;
        for (int iVal : list) {
            intTable[idx] = iVal;
            idx++;
        }
        return intTable;
    }

    public static List<Integer> toIntergerList(int[] table) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < table.length; i++) {
            list.add(table[i]);
        }
        return list;
    }

    public static Integer[] toIntegerTable(int[] tab) {
        Integer[] tabI = new Integer[tab.length];
        for (int i = 0; i < tab.length; i++) {
            tabI[i] = tab[i];
        }
        return tabI;
    }

    public static Long[] toLongTable(long[] tab) {
        Long[] tabI = new Long[tab.length];
        for (int i = 0; i < tab.length; i++) {
            tabI[i] = tab[i];
        }
        return tabI;
    }

    /**
     * Null or empty input gives an empty string rather than "[]". Elements are joined by commas
     * with no spaces.
     */
    public static String toString(Collection list) {
        if ((list == null) || (list.isEmpty())) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean first = true;
        for (Object object : list) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            // Arrays, primitive or not, are read through reflection and rendered by a recursive
            // call, so [1, int[]{2,3}] gives "[1,[2,3]]". An empty array renders as nothing
            // between its commas.
            if (object.getClass().isArray()) {
                // copie les éléments du tableau (primitif ou non) dans une liste
                List<Object> items = new ArrayList<>();
                for (int k = 0; k < Array.getLength(object); k++) {
                    items.add(Array.get(object, k));
                }
                sb.append(toString(items));
            } else {
                sb.append(String.valueOf(object));
            }

        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Retourne une copie de original prolongée des éléments de more.
     */
    public static Object[] concat(Object[] original, Object... more) {
        // With nothing to append, the same array instance is returned, not a copy.
        if (more == null || more.length == 0) {
            return original;
        }
        int l = original.length;
        // Arrays.copyOf keeps the runtime component type, so an extra of the wrong type throws
        // ArrayStoreException. Example: a length of 2 plus 3 extras gives length 5, with the
        // extras at indexes 2 to 4.
        original = Arrays.copyOf(original, l + more.length);
        for (int i = 0; i < more.length; i++) {
            original[l + i] = more[i];
        }
        return original;
    }

    public static <K, V> void shallowCopy(Map<K, V> src, Map<K, V> dest) {
        dest.clear();
        dest.putAll(shallowClone(src));
    }

    public static <T> void shallowCopy(List<T> src, List<T> dest) {
        dest.clear();
        dest.addAll(shallowClone(src));
    }

    /**
     * Maps and lists are rebuilt through the matching overload; every other value comes back as
     * the same reference.
     */
    public static <T> T shallowClone(T src) {
        if (src instanceof Map) {
            return (T) shallowClone((Map) src);
        } else if (src instanceof List) {
            return (T) shallowClone((List) src);
        } else {
            return src;
        }
    }

    public static <K, V> Map<K, V> shallowClone(Map<K, V> src) {
        Map<K, V> clone = createEmptyMap(src);
        for (Entry<K, V> entry : src.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            // Keys and values go through the generic dispatcher, so nested maps and lists are
            // copied while their leaf objects are shared.
            clone.put(shallowClone(key), shallowClone(value));
        }
        return clone;
    }

    private static <K, V> Map<K, V> createEmptyMap(Map<K, V> src) {
        Map<K, V> clone;
        // A LinkedHashMap is a HashMap, so its copy loses insertion order; a TreeMap copy keeps
        // the comparator of the source.
        if (src instanceof HashMap) {
            clone = new HashMap<>();
        } else if (src instanceof TreeMap) {
            clone = new TreeMap<>(((TreeMap<K, V>) src).comparator());
        } else if (src instanceof EnumMap) {
            EnumMap enumMAp = (EnumMap) src;
            // Copying the source and then clearing it gives an empty EnumMap with the same key
            // type, without needing the key class.
            clone = new EnumMap(enumMAp);
            clone.clear();
        } else {
            // Any other map type fails the assertion when assertions are on, and otherwise falls
            // back to an unordered HashMap.
            assert false;
            clone = new HashMap<>();
        }
        return clone;
    }

    public static <T> List<T> shallowClone(List<T> src) {
        List<T> clone;
        // Every source becomes an ArrayList; a source that is not an ArrayList fails the assertion
        // only when assertions are on.
        if (src instanceof ArrayList) {
            clone = new ArrayList<>();
        } else {
            assert false;
            clone = new ArrayList<>();
        }
        for (T value : src) {
            clone.add(shallowClone(value));
        }
        return clone;
    }

    /**
     * Stops at the first element of collection2 found in collection1. An empty collection2 gives
     * false.
     */
    public static boolean containsAny(Collection collection1, Collection collection2) {
        for (Object object : collection2) {
            if (collection1.contains(object)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAny(Object[] collection1, Object[] collection2) {
        for (Object object2 : collection2) {
            for (Object object1 : collection1) {
                // Two nulls count as a match; otherwise object2.equals decides, and the nested
                // loops test every pair.
                if (object2 == null && object1 == null) {
                    return true;
                }
                if (object2 != null && object2.equals(object1)) {
                    return true;
                }
            }
        }
        return false;
    }

}
