/*
 * Keeps an object's named properties in one map and builds deep copying, property-by-property
 * comparison, typed getters, access to list elements through composite keys, and XML read/write
 * helpers on top of it. Writes go through setProperty, where a null value removes the key, and
 * reads go through getProperty. copy clears the target and refills it with copyProperty, which
 * clones each value recursively and re-attaches WithParentRef clones to their new owner. The
 * instance equals walks the union of both objects' comparable keys and passes each pair of values
 * to the static equals. That method either stops at the first mismatch when diffs is null, or
 * records every difference into diffs and keeps going.
 */
package Cvt.Logical;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResLogProp;
import Cvt.Util.Compare.CvtDifferences;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Bean.CvtBool;
import Util.Bean.CvtCloneable;
import Util.Bean.CvtColor;
import Util.Bean.CvtComparable;
import Util.Bean.CvtFloat;
import Util.Bean.CvtList;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.xml.sax.SAXParseException;

/**
 * clone throws here, so each concrete subclass must override it. Plain equals is identity; value
 * comparison goes through equals with a CvtDifferences.
 */
public class CvtProperties implements CvtCloneable, CvtComparable, LogPropParent {

    /**
     * Maps a property name to its value. Values are leaf objects (CvtCloneable, String, Enum),
     * possibly nested in List or Map, because those are the cases copyProperty and the static
     * equals handle.
     */
    protected final HashMap<String,Object> _properties	= new HashMap<>();

    /**
     * Affecte une valeur à une propriété
     * @param prop
     * @param val la value
     */
    public Object setProperty(String prop, Object val) {
        assert setPropertyAllowed() : "setProperty en dehors de l'eventQueue, en conflit potentiel avec l'autosave";
        // A null value removes the key, and the removed value is returned. The property then
        // disappears from getPropertiesKeys and from comparisons, rather than being stored as
        // null.
        if (val==null)
            return _properties.remove(prop);
            // When assertions are enabled, only CvtCloneable, String or Enum values are accepted.
            // Without assertions, any object is stored.
            assert (val instanceof CvtCloneable || val instanceof String || val instanceof Enum) : "Logical::setProperty with no possible value ("+prop+", "+val+")";
        // Returns the previous value, or null if the key was new.
        return _properties.put(prop, val);
    }
    /**
     * Lecture d'une propriété
     * @param prop
     * @return la valeur de la propriété
     */
    public Object getProperty(String prop) {
        return _properties.get(prop);
    }

    public Set<String> getPropertiesKeys() {
        // Returns a snapshot copy of the key set, so a caller can iterate it while setting or
        // removing properties without disturbing the map.
        return new HashSet<>(_properties.keySet());
    }

    /**
     * Méthode pour cloner les propriétés à partir d'un Logical
     * @param l, the logical that will be copied to the current Logical
     * @param excludeProperties
     */
    public void copy(CvtProperties l, String ... excludeProperties) {
        // The target is emptied first, so keys it had that the source lacks are lost. The result
        // holds exactly the source's keys minus the excluded ones.
        _properties.clear();

        java.util.Iterator i = l._properties.entrySet().iterator();
        while (i.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) i.next();
            String key = (String)entry.getKey();
            boolean exclude = false;
            // Linear scan of the exclusion names. For example, copy(src, "$Create") duplicates
            // every property of src except "$Create".
            for (String excludeProp: excludeProperties) {
                if (key.equals(excludeProp)) {
                    exclude = true;
                    break;
                }
            }
            if (exclude)
                continue;

            // Each value is deep-copied with this object as the new parent, so WithParentRef
            // clones point at the copy and not at l.
            Object copy = l.copyProperty(entry.getValue(), this);
            _properties.put(new String(key), copy);
        }
    }

    /**
     * Comme clone, mais n'est appelé que pour les objets contenus par un Logical
     * @param prop
     * @param forLog le Log
     * @return
     */
    public final Object copyProperty(Object prop, LogPropParent forLog) {
        Object copy = null;
        // A null element inside a list or map is copied as null, keeping list positions and map
        // entries aligned.
        if (prop==null)
            return null;

        // Logical is tested before CvtCloneable, so a Logical value is shared rather than cloned.
        // With assertions enabled, the assert stops here.
        if (prop instanceof Logical) {
            assert false;
            copy = prop;
        } else if (prop instanceof CvtCloneable) {
            // Any value that is CvtCloneable takes this branch, even if it is also a List or Map,
            // so its own clone decides how deep the copy goes.
            copy = ((CvtCloneable)prop).clone();
            // The updater is handed the new owner so the clone refers to forLog rather than to the
            // original's parent. It is skipped when forLog is null or no updater is supplied.
            if (forLog != null && copy instanceof WithParentRef) {
                Consumer<LogPropParent> fun = ((WithParentRef)copy).getParentRefUpdater();
                if (fun != null)
                    fun.accept(forLog);
            }
        } else if (prop instanceof String) {
            copy = new String((String)prop);
        } else if (prop instanceof Enum) {
            // Enum constants are shared, not duplicated.
            copy = prop;
        } else if (prop instanceof List) {
            // Whatever the source List type, the copy is an ArrayList in the same order, with each
            // element copied recursively.
            copy = new ArrayList();
            for (Object obj : (List)prop) {
                Object objcopy = copyProperty(obj, forLog);
                ((List)copy).add(objcopy);
            }
        } else if (prop instanceof Map) {
            copy = new HashMap();
            Map propMap = (Map)prop;
            for (Object key : propMap.keySet()) {
                // Keys are deep-copied as well as values, and the copy is always a HashMap.
                Object keycopy = copyProperty(key, forLog);
                ((Map)copy).put(keycopy, copyProperty(propMap.get(key), forLog));
            }
        } else {
            // A value of any other type leaves copy null, so the property is stored as null when
            // assertions are off.
            assert false : "Property clone not found";
        }
        return copy;
    }

    /**
     * Pour forcer la réécriture, très rare
     */
    @Override
    public Object clone() {
        // Throws for any class that reaches this implementation, naming the concrete class in the
        // error.
        throw new NoSuchMethodError(getClass().getName());
    }

    protected final void clearProperties() {
        _properties.clear();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity only; property-by-property comparison goes through the three-argument equals.
        return this == obj;
    }

    public Set<String> getComparableProperties() {
        Set<String> set = new HashSet<>(_properties.keySet());
        // on retire la date de création des propriétés comparables
        set.remove("$Create");
        return set;
    }

    /**
     * Returning true makes the static equals collect this object's differences into a separate
     * CvtDifferences, filed under the property code. Returning false merges them into the caller's
     * diffs.
     */
    public boolean createNewCvtDifferences () {
        return true;
    }

    /**
     * Compare les deux Logical pour vérifier d'ils sont égaux.
     * @param obj, objet à comparer
     * @param diffs, réceptacle pour les différences entre les deux objets
     * @param parent, parent de la donnée comparée
     * @return true si les deux objets sont égaux
     */
    public boolean equals(Object obj, CvtDifferences diffs, String parent) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof CvtProperties))
            return false;
        CvtProperties o = (CvtProperties) obj;

        // The union of both key sets is used, so a key present on only one side is compared
        // against null and reported.
        Set<String> comparableProps = new HashSet<>(getComparableProperties());
        comparableProps.addAll(o.getComparableProperties());
        for (String prop : comparableProps) {
            Object valuel = getProperty(prop);
            Object valuer = o.getProperty(prop);

            // The parent argument is not forwarded; each property name becomes the parentProp used
            // to label its differences.
            boolean ret = equals(valuel, valuer, prop, diffs);

            // Without a diffs collector, the first mismatch ends the comparison. With one, every
            // property is visited so all differences are recorded.
            if (diffs == null && !ret) {
                return false;
            }
        }
        // The result is read from diffs itself, so an entry already in the collector before the
        // call also yields false.
        return diffs == null ? true : diffs.isEmpty();
    }

    public static boolean equals(Object valuel, Object valuer) {
        return equals(valuel, valuer, null, null);
    }


    /**
     * Branch order matters. CvtComparable is tried first, then Collection, then Comparable.
     * Strings and enums are Comparable, so they never reach the equals branch further down.
     */
    protected static boolean equals(Object valuel, Object valuer, String parentProp, CvtDifferences diffs) {
        if (valuel == null && valuer == null)
            return true;
        if (valuel != null && valuer != null) {
            // Checked only with assertions on. It requires both values to be of matching kinds:
            // both numbers, both collections, the same class, or both of one comparison or cloning
            // interface.
            assert
                    (CvtNumber.class.isAssignableFrom(valuel.getClass()) && CvtNumber.class.isAssignableFrom(valuer.getClass()))
                    || (Collection.class.isAssignableFrom(valuel.getClass()) && Collection.class.isAssignableFrom(valuer.getClass()))
                    || valuel.getClass().equals(valuer.getClass())
                    || (valuel instanceof CvtComparable && valuer instanceof CvtComparable)
                    || (valuel instanceof Comparable && valuer instanceof Comparable)
                    || (valuel instanceof CvtCloneable && valuer instanceof CvtCloneable)
            ;

            if (valuel instanceof CvtComparable && valuer instanceof CvtComparable) {
                CvtComparable v1 = (CvtComparable) valuel;
                CvtComparable v2 = (CvtComparable) valuer;
                if (v1.createNewCvtDifferences()) {
                    // A fresh collector for the nested object, filed under the property's code
                    // only if it ends up non-empty.
                    CvtDifferences subdiffs = diffs == null ? null : new CvtDifferences(v1, v2);
                    boolean ret = v1.equals(v2, subdiffs, parentProp);
                    if (subdiffs != null && !subdiffs.isEmpty()) {
                        diffs.add(ResLogProp.getLogPropCode(parentProp), subdiffs);
                    }
                    return ret;
                } else {
                    // Differences go straight into the caller's collector under the same
                    // parentProp.
                    if (!v1.equals(v2, diffs, parentProp))
                        return false;
                    else
                        return true;
                }
            } else if (valuel instanceof Collection && valuer instanceof Collection) {
                // on parcourt les deux listes
                Collection l1 = (Collection) valuel;
                Collection l2 = (Collection) valuer;

                // Two empty collections of different types count as equal.
                if (l1.isEmpty() && l2.isEmpty())
                    return true;

                // on parcourt les deux listes, tant que ça matche on itère, sinon on renseigne les différences
                Iterator it1 = l1.iterator();
                Iterator it2 = l2.iterator();
                // Elements are paired in iteration order, so the same elements in another order
                // count as different.
                while (it1.hasNext() && it2.hasNext()) {
                    Object o1 = it1.next();
                    Object o2 = it2.next();
                    boolean ret = equals(o1, o2, parentProp, diffs);
                    if (diffs == null && !ret) {
                        return false;
                    }
                }
                // si les listes ont des tailles différentes
                while (it1.hasNext()) {
                    if (diffs == null)
                        return false;
                    // on renseigne la différence
                    Object o1 = it1.next();
                    equals(o1, null, parentProp, diffs);
                }
                while (it2.hasNext()) {
                    if (diffs == null)
                        return false;
                    Object o2 = it2.next();
                    equals(null, o2, parentProp, diffs);
                }
                // Returns true when no collector is given, since every early mismatch already
                // returned false.
                return diffs == null ? true : diffs.isEmpty();
            } else if (valuel instanceof Comparable && valuer instanceof Comparable) {
                // Equality means compareTo returns 0, not equals. For example, two numbers
                // comparing to 0 match even if equals would not say so.
                boolean ret = ((Comparable) valuel).compareTo(valuer) == 0;
                if (diffs != null && !ret) {
                    diffs.add(ResLogProp.getLogPropCode(parentProp), valuel, valuer);
                }
                return ret;
            } else if (valuel instanceof CvtCloneable || valuel instanceof String || valuel instanceof Enum) {
                // Reached by CvtCloneable values that are neither CvtComparable nor Comparable,
                // compared with their own equals.
                boolean ret = valuel.equals(valuer);
                if (diffs != null && !ret) {
                    diffs.add(ResLogProp.getLogPropCode(parentProp), valuel, valuer);
                }
                return ret;
            } else {
                // With assertions off, an unsupported pair of values is treated as equal.
                assert false;
                return true;
            }
        } else {
            // l'un est null mais l'autre pas
            if (diffs != null) {
                // When the present side wants its own collector, the difference is recorded as a
                // nested CvtDifferences with null on the missing side.
                if (valuel != null && valuel instanceof CvtComparable && ((CvtComparable) valuel).createNewCvtDifferences()) {
                    diffs.add(ResLogProp.getLogPropCode(parentProp), new CvtDifferences((CvtComparable) valuel, null));
                } else if (valuer != null && valuer instanceof CvtComparable && ((CvtComparable) valuer).createNewCvtDifferences()) {
                    diffs.add(ResLogProp.getLogPropCode(parentProp), new CvtDifferences(null, (CvtComparable) valuer));
                } else {
                    // Otherwise a flat entry is recorded, with null as one of the two values.
                    diffs.add(ResLogProp.getLogPropCode(parentProp), valuel, valuer);
                }
            }
            return false;
        }
    }

    public final boolean isBoolProperty(String prop) {
        // A missing property reads as false. A present value that is not a CvtNumber fails the
        // cast.
        CvtNumber bool = (CvtNumber)getProperty(prop);
        if (bool==null)return false;
        return bool.Bool();
    }
    public final Boolean getBoolProperty(String prop) {
        return isBoolProperty(prop);
    }
    public final Long getLongProperty(String prop) {
        CvtNumber num = (CvtNumber)getProperty(prop);
        // A missing property reads as 0 instead of null.
        if (num==null)
            return new Long(0);
        return num.Long();
    }
    public final Double getFloatProperty(String prop) {
        CvtNumber num = (CvtNumber)getProperty(prop);
        // A missing property reads as 0.0. Otherwise the value is read through the static overload
        // below.
        if (num==null)
            return (double)0;
        return getFloatProperty(this, prop);
    }
    public final static Double getFloatProperty(LogPropParent log, String prop) {
        CvtNumber num = (CvtNumber)log.getProperty(prop);
        if (num==null)
            return (double)0;
        // Shared with other LogPropParent implementations, which get the same missing-means-zero
        // rule.
        return num.Float();
    }
    public final FormatLogicals getFLProperty(String prop) {
        return (FormatLogicals) getProperty(prop);
    }
    public final Law getLawProperty(String prop) {
        return (Law) getProperty(prop);
    }
    public final CvtList getLstProperty(String prop) {
        return (CvtList) getProperty(prop);
    }
    public final <T extends CvtCloneable> CvtList<T> getLstProperty(String prop, Class<T> cl) {
        // The cast is unchecked; the element type given by cl is not verified against the list's
        // contents.
        return (CvtList<T>) getProperty(prop);
    }
    // méthode qui ajoute un élément à une liste en le remplaçant s'il existe déjà
    // ou en étendant le tableau si nécessaire
    private Object addExt(List lst, int id, Object val) {
        // Pads with nulls up to index id. For example, a list of size 2 with id 4 gains nulls at
        // 2, 3 and 4, then position 4 is set.
        if (id >= lst.size()) {
            int extendedSize = id + 1;
            for (int i = lst.size(); i < extendedSize; i++)
                lst.add(null);
        }
        // Returns the element previously at id, which is null for a freshly padded slot.
        return lst.set(id, val);
    }
    /**
     * Affecte une valeur à une propriété qui est une liste
     * @param prop  le nom de la propriété, en format simple
     * @param id    la position dans la liste
     * @param value la valeur de la propriété à affecter
     */
    protected Object setPropertyLst(String prop, int id, Object value) {
        // The list must already exist under prop, otherwise a null is passed to addExt.
        CvtList lst = (CvtList) getProperty(prop);
        return addExt(lst, id, value);
    }
    /**
     * Affectation d'une propriété d'un élément de liste
     * @param owner le propriétaire de la propriété: 'id des solutions'
     * @param prop, la propriété: 'SolutionPourIdStep$0$NomDeSolution'
     * @param value the property value to set
     */
    protected static Object setPropertyEx(CvtProperties owner, String prop, Object value) {
        // The key is split on '$'. For example, "Steps$2$Name" gives "Steps", "2" and "Name". A
        // trailing empty part is dropped by split, so "Steps$2$" has only two parts.
        String[] split = prop.split("\\$");
        // Any key without exactly three parts leaves everything unchanged and returns null.
        if (split.length == 3) {
            // on a un prop d'une propriété contenue dans une liste!!
            Object props = owner.getProperty(split[0]);
            // The middle part must parse as an int, otherwise a NumberFormatException is thrown.
            int idx = Integer.parseInt(split[1]);
            // The element at that index must be a LogPropParent, so the last part is set on that
            // element and not on owner.
            LogPropParent prop2 = (LogPropParent)((List)props).get(idx);
            // Returns the element's previous value for that sub-property.
            return prop2.setProperty(split[2], value);
        }
        return null;
    }
    /**
     * Lecture d'une propriété d'un élément de liste
     * @param owner le propriétaire de la propriété: 'id des solutions'
     * @param prop, la propriété: 'SolutionPourIdStep$0$NomDeSolution'
     * @return
     */
    protected static Object getPropertyEx(CvtProperties owner, String prop) {
        // Same key format and rules as setPropertyEx, but reads the sub-property.
        String[] split = prop.split("\\$");
        if (split.length == 3) {
            // on a un prop d'une propriété contenue dans une liste!!
            Object props = owner.getProperty(split[0]);
            int idx = Integer.parseInt(split[1]);
            LogPropParent prop2 = (LogPropParent)((List)props).get(idx);
            return prop2.getProperty(split[2]);
        }
        return null;
    }
    /**
     * Accès d'une propriété d'un élément de liste
     * @param prop, la propriété
     * @param idx, l'index de l'élément de la liste
     * @param subProp, la propriété de l'élément de la liste
     * @return le code permettant d'accèder à la propriété d'un élément de liste
     */
    public static String getComplexProperty(String prop, int idx, String subProp) {
        // Builds the key that setPropertyEx and getPropertyEx take apart. For example, ("Steps",
        // 2, "Name") gives "Steps$2$Name".
        StringBuffer sb = new StringBuffer();
        sb.append(prop);
        sb.append("$");
        sb.append(idx);
        sb.append("$");
        sb.append(subProp);
        return sb.toString();
    }

    //-----------------------------------------------------------------------------------------------------------
    // XML : propriétés de base
    //-----------------------------------------------------------------------------------------------------------
    public void writePropertyXML(IndentWriter out, String name) throws IOException {
        // The default CvtBool.False is passed on to XMLUtils with the value.
        writePropertyXML(out, name, CvtBool.False);
    }
    public void writePropertyXML(IndentWriter out, String name, CvtNumber dftValue) throws IOException {
        // The same name is used for the XML attribute and the property key. The four-argument form
        // lets them differ.
        writePropertyXML(out, name, name, dftValue);
    }
    public void writePropertyXML(IndentWriter out, String dtdName, String propName, CvtNumber dftValue) throws IOException {
        Object val = getProperty(propName);
        // The raw value is passed untyped, along with the default, to XMLUtils.
        XMLUtils.writePropertyXML(out, dtdName, dftValue, val);
    }
    public void writeEnumPropertyXML(IndentWriter out, String name) throws IOException {
        // No default enum is given.
        writeEnumPropertyXML(out, name, null);
    }
    public void writeEnumPropertyXML(IndentWriter out, String nameProp, Enum dftEnum) throws IOException {
        Enum enumVal = (Enum) getProperty(nameProp);
        XMLUtils.writeEnumPropertyXML(out, nameProp, dftEnum, enumVal);
    }
    public void writeColorPropertyXML(IndentWriter out, String name) throws IOException {
        // White is used as the default colour.
        writeColorPropertyXML(out, name, CvtColor.CVT_WHITE);
    }
    public void writeColorPropertyXML(IndentWriter out, String propName, CvtColor dftColor) throws IOException {
        CvtColor value = (CvtColor) getProperty(propName);
        XMLUtils.writeColorPropertyXML(out, propName, dftColor, value);
    }
    public void writeStringPropertyXML(IndentWriter out, String propName, boolean xmlEscapeCR) throws IOException {
        String value = (String) getProperty(propName);
        XMLUtils.writeStringPropertyXML(out, propName, xmlEscapeCR, value);
    }
    public void writeStringPropertyXML(IndentWriter out, String propName, boolean xmlEscapeCR, String dftValue) throws IOException {
        String value = (String) getProperty(propName);
        XMLUtils.writeStringPropertyXML(out, propName, xmlEscapeCR, dftValue, value);

    }
    public void readStringPropertyXML(Map attMap, XMLHelperReader helper, String propName, boolean xmlEscapeCR) throws SAXParseException {
        String value = XMLUtils.readStringPropertyXML(attMap, helper, propName, xmlEscapeCR);
        // When the reader returns null, setProperty removes the key rather than keeping an old
        // value.
        setProperty(propName, value);
    }
    public void readStringPropertyXML(Map attMap, XMLHelperReader helper, String propName, boolean xmlEscapeCR, String dftValue) {
        String value = XMLUtils.readStringPropertyXML(attMap, helper, propName, xmlEscapeCR, dftValue);
        // Unlike the variant without a default, a null result leaves any existing value in place.
        if (value!=null)
            setProperty(propName, value);
    }
    public void readBoolPropertyXML(Map attMap, XMLHelperReader helper, String boolName) throws SAXParseException {
        Boolean value = XMLUtils.readBoolPropertyXML(attMap, helper, boolName);
        // The Boolean is wrapped in a CvtBool, the type isBoolProperty reads back as a CvtNumber.
        if (value!=null)
            setProperty(boolName, new CvtBool(value));
    }
    public void readBoolPropertyXML(Map attMap, XMLHelperReader helper, String propName, boolean dftValue) {
        readBoolPropertyXML(attMap, helper, propName, propName, dftValue);
    }
    public void readBoolPropertyXML(Map attMap, XMLHelperReader helper, String dtdName, String propName, boolean dftValue) {
        // The attribute is looked up by dtdName but stored under propName.
        Boolean value = XMLUtils.readBoolPropertyXML(attMap, helper, dtdName, dftValue);
        if (value!=null)
            setProperty(propName, new CvtBool(value));
    }
    public void readEnumPropertyXML(Map attMap, XMLHelperReader helper, String propName, Class classeEnum) throws SAXParseException {
        Enum value = XMLUtils.readEnumPropertyXML(attMap, helper, propName, classeEnum);
        // A null result removes the property through setProperty.
        setProperty(propName, value);
    }
    public void readEnumPropertyXML(Map attMap, XMLHelperReader helper, String propName, Class classeEnum, Enum dftVal) throws SAXParseException {
        Enum value = XMLUtils.readEnumPropertyXML(attMap, helper, propName, classeEnum, dftVal);
        setProperty(propName, value);
    }
    public void readLongPropertyXML(Map attrs, XMLHelperReader helper, String propName) throws SAXParseException {
        Long value = XMLUtils.readLongPropertyXML(attrs, helper, propName);
        if (value!= null)
            setProperty(propName, new CvtLong(value.longValue()));
    }
    public void readLongPropertyXML(Map attrs, XMLHelperReader helper, String propName, long val) {
        Long value = XMLUtils.readLongPropertyXML(attrs, helper, propName, val);
        // Unlike the variant without a default, the result is stored without a null check.
        setProperty(propName, new CvtLong(value.longValue()));
    }
    public void readFloatPropertyXML(Map attrs, XMLHelperReader helper, String propName) throws SAXParseException {
        Double value = XMLUtils.readFloatPropertyXML(attrs, helper, propName);
        if (value!= null)
            setProperty(propName, new CvtFloat(value.doubleValue()));
    }
    public void readFloatPropertyXML(Map attrs, XMLHelperReader helper, String propName, double defaut) {
        Double value = XMLUtils.readFloatPropertyXML(attrs, helper, propName, defaut);
        setProperty(propName, new CvtFloat(value.doubleValue()));
    }

    public void readColorPropertyXML(Map attrs, XMLHelperReader helper, String propName) throws SAXParseException {
        CvtColor value = XMLUtils.readColorPropertyXML(attrs, helper, propName);
        setProperty(propName, value);
    }
    public void readColorPropertyXML(Map attrs, XMLHelperReader helper, String propName, CvtColor dftColor)  {
        CvtColor value = XMLUtils.readColorPropertyXML(attrs, helper, propName, dftColor);
        setProperty(propName, value);
    }
    //-----------------------------------------------------------------------------------------------------------
    // XML : écriture des lists de ressources
    //-----------------------------------------------------------------------------------------------------------
    public final void writeFLRessource(IndentWriter out, String prop, String dftVal) throws IOException {
        FormatLogicals fl = (FormatLogicals)getProperty(prop);
        LogXMLUtils.writeFLProperty(out, prop, dftVal, fl);
    }
    public final void writeFLRessource(IndentWriter out, String prop) throws IOException {
        FormatLogicals fl = (FormatLogicals)getProperty(prop);
        LogXMLUtils.writeFLProperty(out, prop, fl);
    }

    /**
     * The list named listName must exist. Each element is passed to entityWriter with a generated
     * name.
     */
    public final void writeLstRessource(IndentWriter out, String listName, String objectName, LstEntityWriterXML<Object, String> entityWriter) throws IOException {
        CvtList lst = getLstProperty(listName);
        for (int i=0 ; i<lst.size() ; i++) {
            Object obj = lst.get(i);
            // Names are objectName followed by the index. For example, "Item" gives "Item0",
            // "Item1" and so on.
            entityWriter.accept(obj, objectName+i);
        }
    }


    /**
     * Like BiConsumer, but accept may throw IOException, so writers can emit XML directly.
     */
    @FunctionalInterface
    public interface LstEntityWriterXML<T, U> {
        void accept (T t, U u) throws IOException;
    }


    /************************************************************************************
     * Méthode qui vérifie si on est autorisé à modifier les propriétés
     *  d'une boite.
     * @return vrai si les modifications sont autorisées
     */
    protected boolean setPropertyAllowed() {
        boolean setPropertyAllowed = false;
        setPropertyAllowed |= EventQueue.isDispatchThread();
        // les templates et les flowsheets peuvent être manipulés sans
        //  l'eventQueue
        setPropertyAllowed |= Appl.getAppl() == null || Appl.getAppl().getFrame() == null;
        // on l'autorise toujours
        setPropertyAllowed |= true;
        return setPropertyAllowed;
    }

    /**
     * Implemented by property values that hold a reference to their owner, so copyProperty can
     * rebind a clone to the object it was copied into.
     */
    public interface WithParentRef {
        /**
         * May return null when there is nothing to rebind, which copyProperty skips.
         */
        public Consumer<LogPropParent> getParentRefUpdater();
    }
}
