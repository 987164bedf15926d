/*
 * Abstract base for model elements held in a Document, storing name, numeric ID, description,
 * disabled state and other values as properties inherited from CvtProperties. It writes its
 * attributes as XML, reads them back, and filters every property write through the document's use
 * mode. It keeps a reverse-reference registry: LogUser objects register through addUser and
 * delUser, which maintain per-parent counters and notify listeners when a parent first appears or
 * last disappears. Every walk over the elements it refers to (attach, detach, flag propagation,
 * loop detection, use tests, finders) runs a FormatLogsCompiler visitor through compilFormat.
 * setDoc or setDocOnly must come first, because use-mode checks and graph lookups go through the
 * attached document.
 */
package Cvt.Logical;

import Cvt.Appl;
import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Filter.LogFinderFilterProps;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsCompilerTestUse;
import Cvt.Logical.FormatLogicals.FormatLogsRecupUsers;
import Cvt.Logical.FormatLogicals.LogFinderCompiler;
import Cvt.Logical.LogComparator.LogComparator;
import Cvt.Script.ScriptItemDataResolver;
import Cvt.UseMode.UseMode;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Filter;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;
import Util.UniqFlag;

import java.awt.event.MouseEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;

import org.xml.sax.SAXParseException;

public abstract class Logical
extends CvtProperties 
implements Externalizable, CompilFormater, Comparable, LogPropParent,
                      	   CvtTreeUserObject {	// Element du Logical Manager
	/**
	 * Bit set changed by incFlagBin, resetFlagBin and changeFlag and tested by matchFlag;
	 * propageFlag overwrites it as a whole value.
	 */
	protected long 	 _flag ;
    /**
     * Owning document: null until setDoc or setDocOnly and again after trash; while null,
     * setProperty skips the use-mode check and setPropertyAllowed allows writes.
     */
    protected Document _doc;
    
    public static final String PROP_NAME = "Name";
    public static final String PROP_DESC = "Desc";
    public static final String PROP_ID   = "ID";

    /**
     * Creation index drawn from the logical manager's nextIdx; written as the XML "id" attribute
     * and used by compareTo to break ties between equal keys.
     */
    public static final String PROP_CREATE  = "$Create";
    public static final String PROP_AUTONAME = "AutoName";
	public static final String PROP_LAW = "Law";

    public static final String PROP_DESABLE = "@desable";
    public static final String PROP_ATTS = "Atts";
    /**
     * Never stored: getProperty computes it on each read.
     */
    public static final String PROP_LOCALISATION = "@Localisation";

    public static final String PROP_INTERN = "Intern";

    static final long serialVersionUID = 3608596627654399524L;
    
    /**
     * ID starts at -1, the same value writeAttributXML passes as the default for the "num"
     * attribute; the flag starts with no bits set.
     */
    public Logical(){
		super() ;
		setProperty(PROP_ID, new CvtLong(-1));
		setProperty(PROP_NAME, "");
		setProperty(PROP_DESC, "");
		setProperty(PROP_DESABLE, CvtBool.False);
		_flag = 0 ;

    } 
    /**
     * Any call on a class that does not override it throws NoSuchMethodError carrying the runtime
     * class name.
     */
    public Logical clone(){throw new NoSuchMethodError(getClass().getName());}
    public void copy(Logical src){
        super.copy(src,PROP_CREATE);
    }
    /**
     * Saves this element's creation index before copy and puts it back afterwards, so the copy
     * keeps its own place in compareTo and its own XML id.
     */
    public final void copyKeepingCreate(Logical src){
        Object create = getProperty(PROP_CREATE);
        copy(src);
                setProperty(PROP_CREATE,create);

    }
    
    public abstract int getDataType();
    
    /**
     * Java serialization reads and writes nothing here; element state travels through
     * readExternalXML and writeExternalXML.
     */
    public final void  readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }
    public final void  writeExternal(ObjectOutput out) throws IOException {
    }
    
    /**
* Change la propriété autoname de l'élément quand son nom correspond au nom generique.
*/
    public void updateAutoname(){
        // Example: with base name "Stim" and an ID printing as 12, a name "Stim12" sets AutoName
        // true; any other name sets AutoName to null.
        if(getProperty(PROP_NAME).equals(getExportID()))
          setProperty(PROP_AUTONAME,new CvtBool(true));
    	else setProperty(PROP_AUTONAME,null);
    	}

    /**
* Partie commune de readExternalXML pour tous les Logical.
*/
    protected void readXMLForNameIDAuto(Map  attribs, XMLHelperReader helper)
    throws SAXParseException{
        // ID is read before the name because the fallback name and updateAutoname both build on
        // getExportID, which needs the ID.
        setProperty(PROP_ID,new CvtLong(helper.getLongAttribut(attribs,"num").longValue()));
        
        String nameInXML = helper.getAttribut(attribs, "name");
        // Only files with a base DTD version below 5 turn an empty name into the export ID; newer
        // files keep the empty name.
        if(helper.getBaseDtdVersion() < 5 && nameInXML.equals("")){
			nameInXML = getExportID() ;
		}
        setProperty(PROP_NAME, nameInXML);
 		// Value held before reading, e.g. set through the use mode; from DTD version 8 it is the
 		// default for the AutoName attribute, while older files recompute it from the name only
 		// when it was true.
 		boolean initialAutoname = getBoolProperty(PROP_AUTONAME);
        if(helper.getBaseDtdVersion() >= 8)
      	readBoolPropertyXML(attribs, helper, PROP_AUTONAME, initialAutoname);
    	else{
			if(initialAutoname) updateAutoname();
        	else setProperty(PROP_AUTONAME,null);
    		}
    }
    
    public void readExternalXML(Map  attribs, XMLHelperReader helper)
    throws SAXParseException{
        // When the file is appended into an existing document, a fresh creation index keeps it
        // apart from the elements already there; otherwise the stored "id" attribute is used.
        if(helper.appendDoc()){
            setProperty(PROP_CREATE,new CvtLong(helper.getDoc().getLogicalManager().nextIdx()));
        } else {
            setProperty(PROP_CREATE,new CvtLong(helper.getLongAttribut(attribs,"id").longValue()));
        }
        readXMLForNameIDAuto(attribs, helper);
        readStringPropertyXML(attribs, helper, PROP_DESC, true);
        // The XML attribute "protointern" maps to the Intern property, defaulting to false.
        readBoolPropertyXML(attribs,helper, "protointern", PROP_INTERN, false);
        // setDocOnly instead of setDoc, because the creation index is already set and setDoc
        // asserts that it is not.
        setDocOnly(helper.getDoc());
    }
    /**
     * Attribute names mirror readExternalXML: "id" holds the creation index and "num" the ID; each
     * default passed is the value the writer helper compares against.
     */
    public void writeAttributXML(IndentWriter out)throws IOException{
        out.write(" id=\"");
        out.write(getLongProperty(PROP_CREATE).toString());
        out.write("\"");
        writePropertyXML(out,"num", PROP_ID,new CvtLong(-1));
        writeStringPropertyXML(out,PROP_NAME,false,"");
        writeStringPropertyXML(out,PROP_DESC,true,"");
        writePropertyXML(out,"protointern", PROP_INTERN,CvtBool.False);
        writePropertyXML(out, PROP_AUTONAME, CvtBool.False);
    }
    public void writeExternalXML(IndentWriter out)throws IOException{
        out.write("<log ");
        writeAttributXML(out);
        out.write("/>");
    }

	/**
		* Modifie la valeur associee a la cle, sauf si le use mode courant
		* verrouille cette propriete. La valeur d'origine est retournee.
		* Attention, l'ancienne valeur peut etre null si la cle
		* n'existait pas ou si l'ancienne valeur etait effectivement nulle.
		* @param key cle associe a l'objet qui doit etre modifie
		* @param value valeur associe a la cle
		*/
	public Object setProperty(String key, Object value){
		// A non-CvtLong ID, null included, is logged with a stack trace and throws
		// ClassCastException; with assertions enabled the assert fires first.
		if(key.equals("ID") && !(value instanceof CvtLong)){
			StringBuilder sb = new StringBuilder();
			sb.append("Setting wrong ID for");
			sb.append(getUserUnderstandableName());
			if(value==null) sb.append(": ID is null !!");
			else{
			    sb.append(": the ID");
			    sb.append(String.valueOf(value));
			    sb.append("is ");
			    sb.append(String.valueOf(value.getClass()));
			    sb.append(" instead of CvtLong");
				}
			Loggeur.log(Loggeur.SEVERE, sb.toString());
			Loggeur.printStackTrace();
			assert false;
			throw new ClassCastException(sb.toString());
			}
        // Use-mode locking applies only once a document is attached; the constructor's initial
        // writes happen with no document.
        if (this.getDoc()!=null){
            UseMode mode = UseMode.getMode(getDoc());
            Object oldValue = getProperty(key);
            // For a locked key: a value different from the mode default is refused and the old
            // value is returned; a value equal to the default is written only if the current value
            // differs from it, after a severe log. Example: default false, current false; setting
            // true is refused, setting false returns false unchanged.
            if (!mode.isPropertyToModify(this,key,value)){
                Object defaultModeValue = mode.getDefaultOr(getDoc(),getClass(),key,null);
                if (!CvtProperties.equals(defaultModeValue,value)){
                    Loggeur.log(Level.WARNING,getUserUnderstandableName()+" setProperty "+key+"(oldValue="+oldValue+", newValue="+value+") is locked by current use mode");
                    return oldValue;
                } else {
                    if (!CvtProperties.equals(defaultModeValue, oldValue)){
                        Loggeur.log(Level.SEVERE,getUserUnderstandableName()+" setProperty "+key+"(oldValue="+oldValue+", newValue="+value+") has not been correctly changed on mode switching");
                        assert (false): getUserUnderstandableName()+" setProperty "+key+"(oldValue="+oldValue+", newValue="+value+") has not been correctly changed on mode switching";
                        return super.setProperty(key,value);
                    }
                    return oldValue;
                } 
            }
        }
        return super.setProperty(key,value);
    }

	public Object getProperty(String key){
		// Localisation is the full name of the page holding the element's graphic, or the
		// manager's type name for getDataType when there is no graphic; both need an attached
		// document.
		if(key.equals(PROP_LOCALISATION)){
            // le getParentPage n'est pas possible sans ToolGraph
            ToolGraph grph =  getDoc().getMediator().getGraph(this);
			if(grph != null)
                return grph.getParentPage().getFullName();
			else 
                return getDoc().getLogicalManager().getTypeName(getDataType());
			}
		else 
            return super.getProperty(key);
    	}

	/**
	 * A missing value gives defaultValue; a missing unit falls back to NoUnit; text that does not
	 * parse as a double, such as "abc", also gives defaultValue.
	 */
	public double getStandardValue(String valueProp, String unitProp, double defaultValue){
		double result = defaultValue ;
		Object value = getProperty(valueProp);
		if(value != null){
			CvtUnit unit = (CvtUnit)getProperty(unitProp);
			if(unit == null) unit = NoUnit.NO_UNIT ;
			try{
				double val = Double.parseDouble(value.toString());
				result = unit.toStandardValue(val);
			}catch(NumberFormatException e){
				result = defaultValue ;
				}
			}
		return result ;
		}
			
	
	protected Map<String, ScriptItemDataResolver> _scriptResolver = new HashMap<String, ScriptItemDataResolver>() ; 
	public static final String SCRIPT_NAME = "name";
	public static final String SCRIPT_ID = "id";
	public static final String SCRIPT_DESC = "rmk";
  
	public String getUserUnderstandableName(){
		// Returns an empty string when the property map is absent or the name is null, so log
		// messages can call it at any stage.
		if(_properties == null) return "";
		String name = (String)getProperty(PROP_NAME);
		if(name == null) return "";
		else return name;
		}

	public void dump(IndentWriter w) throws IOException{
		w.write(dump());
		}

	/**
	 * Produces text such as "Stimulus:12345 name=foo doc=678", using identity hash codes of the
	 * element and its document.
	 */
	public String dump(){
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getSimpleName());
		sb.append(":");
		sb.append(String.valueOf(hashCode()));
		sb.append(" name=");
		sb.append((String)getProperty(PROP_NAME));
		sb.append(" doc=");
		sb.append(_doc != null ? String.valueOf(_doc.hashCode()) : "null");
		return sb.toString();
		}
	
		/**
* Identifiant formé du nom generique suivi du l' ID numérique. S'il est unique
* dans le modèle il permet d'identifier un Logical.
*/
    public final String getExportID(){ 
        // Base name followed by the ID's string form; updateAutoname and the pre-version-5 XML
        // fallback both rely on it.
        return getBaseName()+getProperty(PROP_ID);
	}
    /** retourne le nom générique à l'exportation de ce type d'objet. */
    public abstract String getBaseName();
    /** permet de tester si le nom de cet objet (PROP_NAME) est un nom de base. */
    public final boolean isBaseName(){
        String name = (String)getProperty(PROP_NAME);
        // The CvtLong passed in only receives the parsed ID, which this overload discards.
        return isBaseName(name, new CvtLong(-1));
    	}
    /** permet de tester si le nom name (PROP_NAME) est un nom de base.
* Si oui, l'ID correspondant est retourné par IDFound. */
    public final boolean isBaseName(String name,CvtLong IDFound){
        String baseName =  getBaseName();
        // Name must be strictly longer than the base name, start with it, and end in text
        // Integer.parseInt accepts. Example with base "Stim": "Stim12" gives true and sets IDFound
        // to 12; "Stim" and "StimA" give false; "Stim-3" gives true with -3.
        if(name.length() <=  baseName.length() )
        	return false;
        if( !name.startsWith(baseName))
        	return false;
        String nameID = name.substring(baseName.length());
        try{
            int id = Integer.parseInt(nameID);
            IDFound.setValue(id);
        	return true;
            }catch(NumberFormatException e){
            return false;
            }
        }

    
    /**
     * The ID serves as the key; compareTo orders elements by its string form.
     */
    public Object getKey(){ return getProperty(PROP_ID);}

    public String getExport(){ return getProperty(PROP_NAME).toString();
    }

	public final String toString(){ return getUserUnderstandableName(); 
	}

    /**
     * Precondition: no creation index yet. A new index is drawn from the manager and the document
     * is attached with its use mode applied.
     */
    public final void setDoc(Document doc){
        assert(doc!=null);
        assert(getProperty("$Create")==null);
        CvtLong newCreateIdx = new CvtLong(doc.getLogicalManager().nextIdx());
        setProperty("$Create",new CvtLong(newCreateIdx));
        setDocOnly(doc);
    }
    /**
     * Applies the mode's modifications right after attaching, so later setProperty calls see the
     * mode's values.
     */
    public void setDocOnly(Document doc){
        assert(doc!=null);
        _doc = doc;
        // Nous sommes entrain d'initialiser le document, il reste a le definir
        // dans le use mode
        UseMode mode = UseMode.getMode(doc);
        mode.applyModifications(doc,this);
    }

    /**
     * Drops the document, all properties and both reference registries; graph and localisation
     * lookups need a document again before they can run.
     */
    public void trash(){
        _doc = null;
        clearProperties();
        if (_parentUsers!=null){
            _parentUsers.clear();
            _parentUsers = null;
        }
        if (_users!=null){
            _users.clear();
            _users = null;
        }
	}
    
	public final Document getDoc(){return _doc;}

	public final long getFlag(){ return _flag; }
	public final long setFlag(long val){
	    long res=_flag;
	    _flag = val;
	    return res;
	}
    
   /**
    * Returns whether any bit changed. Example: flag 0b0101 with 0b0100 returns false; with 0b0010
    * the flag becomes 0b0111 and it returns true.
    */
   public final boolean incFlagBin(long flagIncr){
        boolean noModif = (_flag & flagIncr) == flagIncr ;
	if(noModif) return false;
        _flag = _flag | flagIncr;
        return true;
	}
    
	/**
	 * Clears the given bits; example: 0b0111 reset with 0b0011 leaves 0b0100.
	 */
	public final void resetFlagBin(long flagReset){
        long flagEraser = ~flagReset;
        _flag = _flag & flagEraser;
        } 
    
    /**
     * With incr it ORs the bits in; without, it replaces the whole flag and reports whether the
     * value changed.
     */
    public final boolean changeFlag(long val, boolean incr){
	if(incr) return incFlagBin(val);
	if(val == _flag) return false;
	_flag = val;
	return true;
	}
    
	/**
	 * True only when every bit of flag is set; a flag of 0 always matches.
	 */
	public final boolean matchFlag(long flag){ return (_flag & flag) == flag;}
    
    public static void main(String[] args){
        int toto = 0;
        System.out.println(toto++ == toto);
        long time = System.currentTimeMillis();
        System.out.println(new Long(time).toString());
        System.out.println(new Integer((int)(time & 0x000000000ffffffffl)).toString());
        System.out.println(new Integer((int)(time)).toString());
        System.out.println(new Integer((int) ((time)<<32)).toString());
        System.out.println(new Integer((int) (time>>32)).toString());
        System.out.println(new Integer((int) (time>>>32)).toString());
	}
    
    /**
     * Default does nothing and returns false; the fireUsers and fireParentsUpdateData methods call
     * it on parents with the changed element.
     */
    public boolean updateData(Logical logChg){	
        return false;
}
		
/** 
* Implement Format Logical Compiler interface 
*/
public void compilFormat(FormatLogsCompiler lfc){
	// Base walk covers only the FormatLogicals reachable through the Atts association values;
	// every traversal in this class goes through this method, so what it visits defines what this
	// element uses.
	AssocValues attValues = (AssocValues)getProperty(Logical.PROP_ATTS);
    if(attValues != null){
	attValues.compilFormat(lfc);
        }  
	}


public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts){
    boolean isCorrect = true;
    // Both checks always run, so every problem lands in mess even after the first failure.
    CompilFormater attValues = (CompilFormater)getProperty(Logical.PROP_ATTS);
    if(attValues !=null){
        if(!((AssocValues)attValues).isCorrect(mess, opts, this)) 
        isCorrect = false;
    }
    // Needs an attached document, since the manager doing the name check comes from _doc.
    if(verifyName()){ // il a une action dans ce cas
    DataManager mng = _doc.getLogicalManager();
    if( !mng.verifyName(mess, this, getProperty(PROP_NAME).toString()))
        isCorrect = false;
    }
    return isCorrect;
}

/**
 * Returning false skips the manager's name check in isCorrect.
 */
public boolean verifyName(){
	return true;
}

public boolean verifyPossibleModel() throws GrifException {
    return false;
    }

/**
* Gestion des referencements
*/
	
protected static Comparator _logComparator	= new LogComparator(); 
/**
 * Created on first addUser or delUser; until then getUsers returns null, so callers test for it.
 */
protected Set<LogUser> _users = null;

/**
 * Number of this element's users that share one parent Logical.
 */
class Cpt{
    public int _nbr = 0;
}
/**
 * Keys are ordered by _logComparator, so lookups in isSonOf and the counters depend on that
 * comparator, not on equals.
 */
protected TreeMap<Logical,Cpt> _parentUsers = null; // TreeMap cree à la demande

private Set<LogUser> createUserSet(){
    return Collections.newSetFromMap(new HashMap());
}

/**
 * Keys compare as strings, so "12" sorts before "3". Equal keys fall back to creation index in
 * descending order: this at 7 and other at 9 gives 2, placing this after other.
 */
public final int compareTo(Object o){
    Logical other = (Logical) o;
    int res = getKey().toString().compareTo(other.getKey().toString());
    if(res != 0) return res;
    return (int)(other.getLongProperty("$Create") - getLongProperty("$Create"));
}

/**
 * Identity equality: two elements with equal properties stay distinct in sets and maps.
 */
public final boolean equals(Object obj){
    return this == obj;
}

/**
 * A user already present is ignored, so each distinct user raises its parent's counter only once.
 */
public void addUser(LogUser logU){
    if(_users==null)
    _users = createUserSet();
    if(!_users.contains(logU)){
	_users.add(logU);
	addParentUser(logU.getParent());
    }
}

/**
 * The first user from a parent creates its counter and fires an added event; later users only
 * raise it. Example: two users under one parent give a count of 2 and one event.
 */
private void addParentUser(Logical parent){
	if(parent==null) return;
	if(_parentUsers == null) _parentUsers = new TreeMap(_logComparator);
	Cpt cpt = _parentUsers.get(parent);
	if(cpt==null){
	    cpt=new Cpt();
	    Cpt oldCpt=_parentUsers.put(parent,cpt);
	    assert(oldCpt == null);
	    fireLogicalAddParent(parent);
		}
	cpt._nbr++;
	}

/**
 * Only a user actually removed lowers its parent's counter.
 */
public void delUser(LogUser logU){
    if(_users==null)
    _users = createUserSet();
    if(_users.remove(logU))
    delParentUser(logU.getParent());
}

/**
 * At zero the parent leaves the map and listeners get willBeRemoved; a parent with no counter is
 * only logged.
 */
private void delParentUser(Logical parent){
	if(parent==null) return;
	if(_parentUsers == null) _parentUsers = new TreeMap(_logComparator);
	Cpt cpt=_parentUsers.get(parent);
	if(cpt!=null){
	    cpt._nbr--;
		if(cpt._nbr==0){
		    _parentUsers.remove(parent);
			fireLogicalRemoveParent(parent);
			}
	}else{
		Loggeur.log(Loggeur.SEVERE, "Cvt.Logical.AssertionError 'cpt != null'");
		Loggeur.log(Loggeur.SEVERE, parent.getExport()+ " was not parent of "+getExport());
		Loggeur.printStackTrace();
		}
	}
    
/**
 * Rebuilds the counters from _users; clearing fires no removal events, while re-adding fires an
 * added event per parent.
 */
public void correctionParentUser(){
    assert(false);
    if(_parentUsers!=null)
	_parentUsers.clear();
    if((_users !=null) && !_users.isEmpty()){
	Iterator i = _users.iterator();
	while(i.hasNext()){
	    LogUser user = (LogUser) i.next();
	    addParentUser(user.getParent());
	}
    }
}
   
/**
 * Live set or null, not a copy.
 */
public Collection<LogUser> getUsers(){
		return _users;
}

    /**
     *
     * @param userClazz The type of desired user
     * @return If there is exactly one user of target class, the user.
     * If there is more than one user (which imply an error), an arbitrary one is returned (!!!)
     * If there are no user, null is returned.
     */
    public final <T extends Logical> T getFirstUsers(Class<T> userClazz) {
        // Returns null when no user matches, otherwise one element of the set getUsers builds.
        Collection<T> users = getUsers(userClazz);
        if (users.isEmpty()){
            return null;
        } else {
            assert users.size()==1;
            return users.iterator().next();
        }
    }

    public final <T extends Logical> Collection<T> getUsers(Class<T> userClazz){
        return getUsers(userClazz, (log) -> true);
    }
    /**
     * Only users that are FormatLogicals count, and their parent is the candidate; the set keeps
     * each parent once even when it has several matching users.
     */
    public final <T extends Logical> Collection<T> getUsers(Class<T> userClazz, Predicate<T> condition){
        Set<T> sets =  new HashSet<>();
        Collection<LogUser> users = getUsers();
        if (users!=null){
            for (LogUser u:users){
                if (u instanceof FormatLogicals fl){
                    if (fl.getParent()!=null){
                        Logical userLog = fl.getParent();
                        if (userLog!=null && userClazz.isAssignableFrom(userLog.getClass())){
                            T user = (T)userLog;
                            if (condition.test(user)){
                                 sets.add(user);
                            }
                        }
                    }
                }
            }
        }
        return sets;
    }

    /**
     *
     * @param userClazz
     * @return true if we found at leat one Logical which is a userClazz which has currentLogical assigned to its users
     */
    public final <T extends Logical> boolean hasUserOf(Class<T> userClazz){
        return hasUserOf(userClazz, (log) -> true);
    }

    /**
     *
     * @param userClazz
     * @param condition
     * @return true if we find one object of type userClazz whichs satisfy condition and which has currentLogical has user.
     */
    public final <T extends Logical> boolean hasUserOf(Class<T> userClazz, Predicate<T> condition){
        // Same filtering as getUsers, but stops at the first parent passing the condition.
        Collection<LogUser> users = getUsers();
        if (users!=null){
            for (LogUser u:users) {
                if (u instanceof FormatLogicals fl && fl.getParent() != null) {
                    Logical userLog = fl.getParent();
                    if (userLog != null && userClazz.isAssignableFrom(userLog.getClass())) {
                        T user = (T) userLog;
                        if (condition.test(user)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param propertyKey is the key of the property of the parent which is of type FormatLogicals
     * Retrieve each parent which has propertyKey set to the current logical
     * @return the set of parent carrying that property
     */
    public Collection<Logical> getParentUsers(String propertyKey){
        return getParentUsers(null, propertyKey);
    }

    /**
     * @param propertyKey is the key of the property of the parent which is of type FormatLogicals
     * Retrieve each parent which has propertyKey set to the current logical
     * @return the set of parent carrying that property
     */
    public <T extends Logical> Collection<T> getParentUsers(Class<T> parentClazz, String propertyKey){
        // A null parentClazz accepts any class; a parent is kept only if its FormatLogicals under
        // propertyKey has this element among its attached logicals, in _parentUsers key order.
        Set<T> users = new LinkedHashSet<>();
        Collection<Logical> parentUsers = getParentUsers();
        if (parentUsers!=null){
            for (Logical parentUser:parentUsers){
                if (parentClazz!=null && !parentClazz.isAssignableFrom(parentUser.getClass())) continue;
                FormatLogicals fl = parentUser.getFLProperty(propertyKey);
                if (fl!=null){
                    if (fl.getAttachedLogicals().contains(this)){
                        users.add((T)parentUser);
                    }
                }
            }
        }
        return users;
    }
    /**
     * Returns the live key view when counters exist, a fresh empty list otherwise.
     */
    public Collection<Logical> getParentUsers(){
        if (_parentUsers==null) return new ArrayList<>();
        return _parentUsers.keySet();
    }
	
    public boolean isSonOf(Logical possibleParent){
        if (_parentUsers==null) return false;
        return _parentUsers.containsKey(possibleParent);
    }

/**
 * Sets the value on every element reachable from here and descends into an element only when its
 * flag differed, so elements already carrying the value end the walk, cycles included.
 */
public void propageFlag(int value){
    class PropageFlag implements FormatLogsCompiler{
	int _value;
	PropageFlag(int value){_value = value;}
	
	public boolean action(FormatLogicals lf){
		Collection logs = lf.getLogicals();
		if(logs != null){
			Iterator i = logs.iterator();
			while(i.hasNext()){
				Logical log = (Logical)i.next();
				if(log.getFlag() != _value){
					log.setFlag(_value);
					log.compilFormat(this);
					}
				}
			}
		return true;
		}
	}
    PropageFlag propage = new PropageFlag(value);
    compilFormat(propage);
}

/**
 * True when this element is itself in logs, or when walking from any element of logs reaches this
 * one; each start gets a fresh flag and chain.
 */
public boolean isLooping(List<Logical> logs){
	if((logs==null) || (logs.size() == 0))return false;
	LoopingTestCompiler looping = new LoopingTestCompiler(this);
	for (Logical log:logs){
		if(log == this) {
			// une boucle a l'interieur d'un seul logical !!
			// Mais c'est une maniere de faire une boucle: par ex le nom d'un stimulus
			return true;
		}
		looping.reset();
		log.compilFormat(looping);
		if(looping.loopDetected()){
			return true;
			}
		}
	return false;
	}

/**
 * Returns the path from loopLog leading back to this element, or null when none is found.
 */
public List<Logical> getLoop(Logical loopLog){
	LoopingTestCompiler looping = new LoopingTestCompiler(this);			
	loopLog.compilFormat(looping);
	if(looping.loopDetected()){
		return looping.getChain();
		}
	return null;
	}

/**
 * Depth-first search: each FormatLogicals is marked with a flag from UniqFlag so it is entered
 * once per run, and _chain holds the current path.
 */
class LoopingTestCompiler implements FormatLogsCompiler{
	Logical _logToVerify;
	CvtBool _loopDetected = new CvtBool(false);
	long _compilerflag = 0 ;
	List<Logical> _chain = new ArrayList<Logical>();

	public LoopingTestCompiler(Logical logToVerify){
		_logToVerify = logToVerify;
		_compilerflag = UniqFlag.get();
		}

	public void reset(){
		_compilerflag = UniqFlag.get();
		_chain = new ArrayList<Logical>();
		}
	
	public boolean action(FormatLogicals lf){
		if(_loopDetected.Bool()) return false;//fin
		// Marks are set on the FormatLogicals objects, not on the Logicals, so an element reached
		// through another format is still explored.
		if(lf.getFlag() == _compilerflag)return false;//fin
		lf.setFlag(_compilerflag);
		List<Logical> logs = lf.getLogicals();
		
		if((logs==null) || (logs.size() == 0))return true;//on continue quand meme
		
		for(Logical logical : logs){
			if(logical == _logToVerify){
				_loopDetected.setValue(true);
				return false;//fin
				}
			_chain.add(logical);
			logical.compilFormat(this);
			if(_loopDetected.Bool())return false; //fin
			// Removed on backtrack, so when a loop is found the chain holds exactly the path that
			// led to it.
			_chain.remove(logical);	
			}
		return false;//fin
		}

	private boolean loopDetected(){
		return _loopDetected.Bool();
		}

	public List<Logical> getChain(){
		return _chain;
		}

	}

	/**
	 * Shared stateless visitors: they attach or detach every FormatLogicals the element's walk
	 * visits.
	 */
	private static FormatLogsCompiler FORMATLOGSCOMPILER_ATTACH = 
	new FormatLogsCompiler(){
		public boolean action(FormatLogicals value){
		    if(value != null) value.attachs();
		    return true;
			}
		};
			
	private static FormatLogsCompiler FORMATLOGSCOMPILER_DETACH = 
	new FormatLogsCompiler(){
		public boolean action(FormatLogicals value){
		    if(value != null){
				value.detachs();
				}
			return true;
			}
		};

    public void fireUsedDetach(){
		compilFormat(FORMATLOGSCOMPILER_DETACH);
		}

    public void fireUsedAttach(){
	compilFormat(FORMATLOGSCOMPILER_ATTACH);
	}
    
/**
 * Detaches every user first, then calls updateData once per distinct parent.
 */
public void fireUsersDetach(){
		if(_users == null) return;
		Iterator i = _users.iterator();
		Set<Logical> parents = new HashSet();
		while(i.hasNext()){
			LogUser user = (LogUser) i.next();
			user.detach(this);
            Logical parent = user.getParent();
            if(parent!=null)
                parents.add(parent);
			}
        for (Logical parent:parents){
            parent.updateData(this);
        }
		}
	
    public void fireUsersAttach(){
		if(_users == null) return;
		Iterator i = _users.iterator();
		Set<Logical> parents = new HashSet<>();
		while(i.hasNext()){
			LogUser user = (LogUser) i.next();
			user.attach(this);
            Logical parent = user.getParent();
            if(parent != null)
                parents.add(parent);
			}
        for (Logical parent:parents){
            parent.updateData(this);
        }
		}

    /**
     * Only the first user met for each parent receives change; a null parent is also handled once.
     */
    public void fireUsersChange(){
        if(_users == null) return;
        Iterator i = _users.iterator();
        HashSet<Logical> alreadyChanged = new HashSet<>();
        while(i.hasNext()){
            LogUser user = (LogUser) i.next();
            Logical parent = user.getParent();
            if (alreadyChanged.contains(parent)){
                continue;
            } else {
                alreadyChanged.add(parent);
                user.change(this);
            }
        }
    }
    
public void fireUsersMove(Logical newSrc){
    if(_users == null) return;
    // copie pour iterer pendant que les users se deplacent
    Set copy = createUserSet();
    // Iterates a copy because move can alter _users while users are being moved.
    copy.addAll(_users);
    Iterator i = copy.iterator();
    while(i.hasNext()){
	LogUser user = (LogUser) i.next();
	user.move(this, newSrc,true,true);
    }
}
	
/**
 * Created on first addParentLogicalListener.
 */
private  EventListenerList _parentLoglistenerList = null;

public void addParentLogicalListener(LogListener l){
	if(_parentLoglistenerList == null)
		_parentLoglistenerList = new EventListenerList();
    _parentLoglistenerList.add(LogListener.class, l);
    }

    public void removeParentLogicalListener(LogListener l){
		if(_parentLoglistenerList != null)
			_parentLoglistenerList.remove(LogListener.class, l);
    }

	protected void fireLogicalAddParent(Logical log){
		if(_parentLoglistenerList == null) return;
		Object[] listeners = _parentLoglistenerList.getListenerList();
		LogEvent logEvent = new LogEvent(log, -1);
		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// end and notifies the last added listener first.
		for(int i=listeners.length-2; i>=0; i-=2){
	    	if(listeners[i]==LogListener.class){
	    		((LogListener)listeners[i+1]).added(logEvent);
				}
	    	}
		}

	protected void fireLogicalRemoveParent(Logical log){
		if(_parentLoglistenerList == null) return;
	    // Guaranteed to return a non-null array
		Object[] listeners = _parentLoglistenerList.getListenerList();
		LogEvent logEvent = new LogEvent(log, -1);
		for(int i=listeners.length-2; i>=0; i-=2){
	    	if(listeners[i]==LogListener.class){
	    		((LogListener)listeners[i+1]).willBeRemoved(logEvent);
				}
	    	}
		}

	public void fireLogicalChangeParent(Logical log){
		if(_parentLoglistenerList == null) return;
		Object[] listeners = _parentLoglistenerList.getListenerList();
		LogEvent logEvent = new LogEvent(log, -1);
		for(int i=listeners.length-2; i>=0; i-=2){
	    	if(listeners[i]==LogListener.class){
	    		((LogListener)listeners[i+1]).modified(new LogEvent[]{logEvent});
				}
	    	}
		}

	/**
	 * Calls updateData on each parent in _parentUsers key order.
	 */
	public void fireParentsUpdateData(){
		if(_parentUsers == null) return;
		Iterator i = _parentUsers.keySet().iterator();
		while(i.hasNext()){
			Logical log = (Logical)i.next();
			log.updateData(this);
			}
		}
	
	
	
	public final void findLogicalsUsed(Set<Logical> setToFill){
		this.findLogicalsUsed(setToFill, null);
		}
	
	/**
	 * Fills the caller's set using the finder built by createLogFinder, which subclasses can
	 * override to change the search.
	 */
	public final void findLogicalsUsed(Set<Logical> setToFill, Filter filter){
		LogFinderCompiler logFinder = createLogFinder(setToFill, filter);
		compilFormat(logFinder);
		}

	protected LogFinderCompiler createLogFinder(Set<Logical> setToFill, Filter filter){
		LogFinderCompiler result = new LogFinderCompiler(setToFill, this);
		result.setFilter(filter);
		return result;
		}

	public final static Filter FILTER_BOOLREF = new LogFinderFilterProps("Boolref");

	public Set<Logical> getLogicalUsed(){
		Set<Logical> logs = new HashSet<Logical>();
		compilFormat(new LogFinderCompiler(logs, false));
		return logs;
		}

	/**
	 * One shared visitor: its target and result are set before each walk and read right after, so
	 * the result belongs to the latest call.
	 */
	private static FormatLogsCompilerTestUse FORMATLOGSCOMPILER_USE_TEST = 
	new FormatLogsCompilerTestUse();

	public final boolean useLogical(Logical usedLog){
		FORMATLOGSCOMPILER_USE_TEST.setLogToTest(usedLog);
		FORMATLOGSCOMPILER_USE_TEST.setUsed(false);
		compilFormat(FORMATLOGSCOMPILER_USE_TEST);
		return FORMATLOGSCOMPILER_USE_TEST.isUsed();
		}

	public final boolean useLogicals(){
		FORMATLOGSCOMPILER_USE_TEST.setLogToTest(null);
		FORMATLOGSCOMPILER_USE_TEST.setUsed(false);
		compilFormat(FORMATLOGSCOMPILER_USE_TEST);
		return FORMATLOGSCOMPILER_USE_TEST.isUsed();
		}

	/**
	 * True when no user has ever registered or every user has been removed.
	 */
	public boolean isNotUseful(){
		return (getUsers() == null) || getUsers().isEmpty();
		}

	/**
	 * Returns the element only when the format is attached and holds exactly one; otherwise null.
	 */
	public Logical getLogicalUsed(String propFLKey){
		FormatLogicals fl = getFLProperty(propFLKey);
		if((fl != null) && !fl.withDetach()){
			List<Logical> logs = fl.getLogicals();
			if((logs != null) && (logs.size() == 1)) return logs.get(0);
			}
		return null;
		}

	/**
	 * Checks only properties that are themselves FormatLogicals, not ones nested inside
	 * association values; keys come back sorted.
	 */
	public Set<String> getKeysUsingLogical(Logical log){
		Set<String> keys = new TreeSet<>();
		Set<String> props = getPropertiesKeys();
		for(String key : props){
			Object prop = getProperty(key);
			if(prop instanceof FormatLogicals){
				List<Logical> used = ((FormatLogicals)prop).getLogicals();
				if(used!=null && used.contains(log)){
					keys.add(key);
					}
				}
			}
		return keys;
		}
			
	/**
	 * Matches by identity and returns the first key found in iteration order, or null.
	 */
	public String getKeyOfValue(Object o){
		Set<String> props = getPropertiesKeys();
		for(String key : props){
			Object prop = getProperty(key);
			if(prop==o) return key;
		}
		return null;
	}

	public CloneableLogProperty getAssocValue(String propKey, Associable associable){
		return getAssocValue(propKey, associable, true);
	}

	/**
	 * Attached association value present: its "value" property. Otherwise null when defaultIfNull
	 * is false or associable is null, else the associable's default for this element and key.
	 */
	public CloneableLogProperty getAssocValue(String propKey, Associable associable, boolean defaultIfNull){
		AssocValues attValues = (AssocValues)getProperty(propKey);
		assert(attValues!=null);
		if(attValues==null) return null;
		AssocValue value = attValues.get(associable);
		if(value != null  && !value.withDetach()){
			return (CloneableLogProperty)value.getProperty("value");
            } else if (!defaultIfNull){
            return null;
            } else {
                if (associable==null) return null;
                return associable.getDefaultAssocValue(this,propKey);
            }
        }


public CloneableLogProperty getAttValue( Attribut attribut){
    return getAssocValue(PROP_ATTS, attribut);
    }


/**
 * Needs an attached document; null when the element has no graphic.
 */
public Icon getDisplayedIcon(){
	ToolGraph tg = getDoc().getMediator().getGraph(this);
	return (tg != null) ? tg.getDisplayedIcon() : null;
	}

public final String getDisplayedName(){
    return getUserUnderstandableName();
    }

public String getToolTip(MouseEvent e){
    ToolGraph grph =  _doc.getMediator().getGraph(this);
	return (grph != null) ? grph.getToolTip(e) : getUserUnderstandableName();
	} 

public Collection<CvtTreeUserObject> getChilds(){
	return new ArrayList<CvtTreeUserObject>();
	}

public String getOptionKey(){
	ToolGraph tg = getDoc().getMediator().getGraph(this);
	if(tg!=null) return tg.getOptionKey();
	return null;
}


/**
 * Allowed when the superclass allows it, when no document is attached, or when the document is not
 * the application's current one, so only elements of the current document face the superclass
 * rule.
 */
protected boolean setPropertyAllowed(){
    boolean setPropertyAllowed = super.setPropertyAllowed();
    if (setPropertyAllowed) return true;
    setPropertyAllowed|=(_doc==null);
    setPropertyAllowed|=(_doc!=Appl.getAppl().getDocument());
    return setPropertyAllowed;
}

/**
 * A key matches when its value is the given object itself, or when the object is among the
 * LogUsers the recovery visitor collects from that value; the visitor is reused with a fresh set
 * per key.
 */
public Set<String> getPropertiesOfValue(Object value){
    Set<String> ret = new HashSet<>();
    FormatLogsRecupUsers recupUsers = new FormatLogsRecupUsers();
    Set<String> properties = getPropertiesKeys();
    properties.forEach((k)->{
        Object v = getProperty(k);
        if (v==value){
            ret.add(k);
        } else if (v instanceof CompilFormater){
            Set<LogUser> users =  new HashSet<>();
            recupUsers.init(users);
            ((CompilFormater)v).compilFormat( recupUsers);
            for (LogUser u:users)
                if (u==value) {
                    ret.add(k);
                    break;
                }
        }
    });
    return ret;
}
}
