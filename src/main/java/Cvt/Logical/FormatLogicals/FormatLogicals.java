/*
 * Binds a pattern text containing 1-based placeholders such as $1$ or $2$ to an ordered list of
 * Logical objects, with a BitSet marking which positions are attached. compile stores the text and
 * list and marks every non-null entry attached, and getFormatedText replaces each placeholder with
 * the attached Logical's export or with "<undef>". attachs and detachs register or unregister this
 * object as a user of the attached logicals, while move and switchToNewLogsWithUpdate replace
 * entries and keep those registrations in step. writeExternalXML serializes the format and
 * renumbers placeholders when some positions are detached.
 */
package Cvt.Logical.FormatLogicals;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResLogProp;
import Cvt.Util.Compare.CvtDifferences;
import Cvt.Util.Compare.LogIdentifier;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtComparable;
import Util.Collection.Comparator.AlphaNumComparator;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLAttributHelper;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

// Bean pour formater les paramètres d'une addligne
public class FormatLogicals implements LogUser, CloneableLogProperty, Comparable, CvtComparable
{

    private Logical  _parent; // Créateur de ce FormatLogicals
    private String   _text;  // Pattern
    private List<Logical> _logicals; //Logicals concernées, peut contenir des null
    /**
     * Bit i refers to index i of _logicals; positions beyond the list read as clear, so they count
     * as detached.
     */
    private BitSet   _attachs; //Indique si les formatlogicals est attaché (utilisé ou partagé) ou non
    private long     _flag; // Champ utilisé provisoirement

    /**
     * getFormatedText writes the same literal "<undef>" for detached positions, and
     * writeExternalXML puts this value into the exported code.
     */
    public final static String UNDEF = "<undef>";            
    public final static String LOG_SEPARATOR = "\t";
    public final static String DOLLARS_1 = "$1$";
    
    // Constructeur vide
    public FormatLogicals()
    {
    }

    // Pour constuire un format unique
    public FormatLogicals( String text )
    {
        // _logicals stays null here, so getFormatedText returns the text verbatim and withDetach
        // reports false.
        assert text != null;
        _text = text;
        _attachs = new BitSet( 0 );
    }

    // Pour compiler un format quelconque
    public FormatLogicals( String text, List logicals )
    {
        assert text != null && logicals != null;
        compile( text, logicals );
    }
    // Pour compiler un format de concaténation des valeurs
    public FormatLogicals( List logicals )
    {
        // The text is one placeholder per element, joined by tabs: three logicals give
        // "$1$\t$2$\t$3$".
        this(getCompiledString( logicals), logicals );
    }
    // Pour créer un format pointant sur une Logical
    public FormatLogicals(Logical logicals)
    {
        // A null argument still gives "$1$", but compile leaves bit 0 clear, so the formatted text
        // is "<undef>".
        List<Logical> logs= new ArrayList<Logical>();
        logs.add(logicals);
        
        compile(getCompiledString( logs), logs);
    }
    
    public boolean equals( Object obj )
    {
        if( obj == null )
        {
            return false;
        }
        if( obj == this )
        {
            return true;
        }
        if( !( obj instanceof FormatLogicals ) )
        {
            return false;
        }
        FormatLogicals otherFL = ( FormatLogicals )obj;
        
        // _parent and _flag take no part in equality.
        return equalsWithOutParent( otherFL );
    }
    
	public boolean equalsWithOutParent( FormatLogicals otherFL )
	{
        // A null list equals only another null list; lists must also match in size before entries
        // are compared.
        if( _logicals == null && otherFL._logicals != null )
        {
            return false;
        }
        else if( _logicals != null &&otherFL._logicals == null )
        {
            return false;
        }
        else if( _logicals != null &&otherFL._logicals != null )
        {
            if( _logicals.size() != otherFL._logicals.size() )
            {
                return false;
            }
        	for( int i=0; i<_logicals.size(); i++ )
        	{
        		Logical l1 = _logicals.get( i );
        		Logical l2 = otherFL._logicals.get( i );
        		if( l1 == null || l2 == null )
        		{
        			if( l1 != l2 )
        			{
        				return false;
        			}
        			continue;
        		}
        		// Logicals are compared by their "$Create" property, not by reference; a null
        		// entry matches only a null entry.
        		if( !l1.getProperty( "$Create" ).equals( l2.getProperty( "$Create" ) ) )
        		{
        			return false;
        		}
        	}
        }
        // Text is compared exactly, case included, and only after every logical position has
        // matched.
        return _text.equals( otherFL._text );
	}
	/**
	 * Without diffs, the rendered texts are compared; with diffs, the logicals are matched through
	 * LogIdentifier and the raw texts are compared.
	 */
	private boolean equals( Object obj, CvtDifferences diffs )
	{
        if( obj == null )
        {
            return false;
        }
        if( obj == this )
        {
            return true;
        }
        if( !( obj instanceof FormatLogicals ) )
        {
            return false;
        }
        FormatLogicals otherFL = ( FormatLogicals )obj;
        if( diffs == null )
        {
        	String s1 = this.getFormatedText();
        	String s2 = otherFL.getFormatedText();
        	// Texts match ignoring case first; otherwise both must parse as doubles, so "1.0" and
        	// "1" are equal but "abc" and "ABD" are not.
        	if( s1.equalsIgnoreCase( s2 ) )
        		return true;
        	else
        	{
        		try
        		{
            		Double d1 = Double.parseDouble( s1 );
            		Double d2 = Double.parseDouble( s2 );
            		return ( ( Math.abs( d2.doubleValue() - d1.doubleValue() ) ) < 1.0e-16 );
        		}
        		catch( Exception e )
        		{
        			return false;
        		}
        	}
        }
        else
        {	
            // If only one side has a null list, this block is skipped and the result rests on the
            // text alone.
            if( _logicals != null &&otherFL._logicals != null )
            {
                if( _logicals.size() != otherFL._logicals.size() )
                {
                    return false;
                }
            	for( int i=0; i<_logicals.size(); i++ )
            	{
            		Logical l1 = _logicals.get( i );
            		Logical l2 = otherFL._logicals.get( i );
            		if( !  LogIdentifier.getInstance().identify( l1, l2 ) )
            		{
            			return false;
            		}
            	}
            }
            return _text.equals( otherFL._text );
        }
	}

    /**
     * @see Util.Bean.CvtComparable#equals(Object, CvtDifferences, String)
     */
    public boolean equals( Object obj, CvtDifferences diffs, String parentProp )
    {
    	// A mismatch is recorded only when diffs is given, under the code derived from parentProp,
    	// with this object and obj as the two sides.
    	if (!equals(obj,diffs)) {
            if( diffs == null )
            {
            	return false;
            }
            else
            {
                diffs.add( ResLogProp.getLogPropCode( parentProp ), this, obj );
            	return false;
            }
    	}
    	else return true;
    }


    public boolean createNewCvtDifferences()
    {
    	return false;
    }
    public String getUserUnderstandableName()
    {
    	return getFormatedText();
    }

    public FormatLogicals clone()
    {
        // The clone gets a new list holding the same Logical references and a copy of the attach
        // bits, but no parent or flag. addUser is never called for it, so it is not registered
        // with its logicals. With a null list it keeps the empty BitSet from the text constructor.
        FormatLogicals clone = new FormatLogicals( _text );
        if( _logicals != null)
        {
            clone._logicals = new ArrayList<Logical>(_logicals); //Dup
            clone._attachs = new BitSet(_logicals.size());
            for( int i=0; i< _logicals.size(); i++ )
            {
                if( _attachs.get( i ) )
                {
                    clone._attachs.set( i );
                }
            }
        }
        return clone;
    }

    public long getFlag()
    {
        return _flag;
    }
    public void setFlag( long flag )
    {
        _flag = flag;
    }

    // Exportation du FormatLogicals sérialisé
    // Ecriture de l'objet dans un fichier XML selon une structure spécifique
    public void writeExternalXML( IndentWriter out ) throws IOException
    {
        // When every position is attached, the escaped text is written, followed by one arg
        // element per logical carrying its $Create property.
        if (!withDetach()) {
            out.write("<lf code=\"");
            if( _text != null )
                out.write(XMLEscape.toXML(_text, true));
            if (_logicals != null && _logicals.size()>0) {
                out.write("\">");
                
                Iterator args = _logicals.iterator();
                while (args.hasNext()) {
                    Logical logic = (Logical) args.next();
                    out.write("<arg id=\"");
                    out.write(logic.getProperty("$Create").toString());
                    out.write("\"/>");
                }
                out.write("</lf>");
            } else {
                out.write("\"/>");
            }
        }
        else { // Il y a donc des logicals en rupture
                // On va les enlever.
                // On enlève ces ruptures et on recale les $x$ de texte.
                // Exemple: $1$\t$2$\t$3$  avec $2$ rompu donnera $1$\t<undef>\t$2$    
                // Dans le texte, la partie à remplacer
                // Le mapTexte contient comme clé le numero du dollar initial et comme valeur soit le dollar à afficher, soit UNDEF
                Map<String,String> mapDollars=new HashMap<String,String>();
                // Starts with the identity mapping: placeholder "1" maps to "1", "2" to "2", and
                // so on.
                for(int i=0;i<_logicals.size();i++) {
                    mapDollars.put(String.valueOf(i+1),String.valueOf(i+1));
                }
                
                ArrayList listXML=new ArrayList(_logicals);
                // on crée une liste de logiques en XML et on met à jour le mapTexte           
                for (int i=0; i<_logicals.size(); i++) {
                    // Dans cette boucle les logicals sont supprimés au fur à mesure...
                    if (!_attachs.get(i)) {
                        // A detached position leaves the arg list, and each later placeholder
                        // shifts down one. With three logicals and 2 detached, the map becomes
                        // {1:1, 2:<undef>, 3:2}.
                        listXML.remove(_logicals.get(i));
                        mapDollars.put(String.valueOf(i+1),UNDEF);
                        for (int j=i+1; j<_logicals.size(); j++) {
                            String oldDollar=String.valueOf(j+1);
                            String newDollar=mapDollars.get(oldDollar);
                            int idx=Integer.valueOf(newDollar).intValue();
                            mapDollars.put(oldDollar,String.valueOf(idx-1));                            
                        }
                    }                    
                }
                // Placeholders are rewritten from the map. Kept numbers are wrapped as "\\$n\\$"
                // because appendReplacement treats a bare $ as a group reference, while UNDEF has
                // no $ and is inserted as is.
                Matcher m=Pattern.compile( "\\$(\\d+)\\$" ).matcher( _text );
                StringBuffer sb=new StringBuffer();
                while (m.find()) {
                    // On recable les '$'x'$' par rapport a listXML et au mapTexte
                    String grp=m.group( 1 );
                    String corr=mapDollars.get(grp);                    
                    if (! UNDEF.equals(corr))
                        corr="\\$"+corr+"\\$";
                    m.appendReplacement(sb,corr);
                }
                m.appendTail(sb);
                String txtXML=sb.toString();
                
                out.write("<lf code=\"");
                out.write(XMLEscape.toXML(txtXML, true));
                out.write("\">");
                
                Iterator args = listXML.iterator();
                while (args.hasNext()) {
                    Logical logic = (Logical) args.next();
                    out.write("<arg id=\"");
                    out.write(logic.getProperty("$Create").toString());
                    out.write("\"/>");
                }
                out.write("</lf>");
        }
    }
            
      
    // ************************************************************
    // Construction et accéder à la structure
    // ************************************************************
    
    //Bloc de définition du code vis-à-vis de Logical
    public static String dollars( int i )
    {
        // dollars(3) returns "$3$", the same placeholder form that getCompiledString produces.
        StringBuffer sb = new StringBuffer();
        sb.append( "$" );
        sb.append( String.valueOf( i ) );
        sb.append( "$" );
        return sb.toString();
    }
    
    public void setParent( Logical parent )
    {
        _parent = parent;
    }
    public Logical getParent()
    {
        return _parent;
    }

    public List<Logical> getLogicals()
    {
        return _logicals;
    }     
    
    /**
     * Donne les Logicals attachés.
     * @return
     */
    public List<? extends Logical> getAttachedLogicals()
    {
    	return getAttachedLogicals(Logical.class);
    }
    /**
     * Donne les Logicals attachés.
     * @return
     */
    public <T> List<T> getAttachedLogicals(Class<T> clazz)
    {
        // Order is preserved and the cast is unchecked. Each entry is tested through
        // withDetach(log), which uses the bit of the first index where that logical occurs, so
        // duplicates share the first occurrence's state.
        List<T> logs = new ArrayList();
        if (_logicals != null) {
            for (Logical log: _logicals) {
                if( !withDetach( log ) )
                {
                    logs.add((T)log);
                }
            }
        }
        return logs;
    }
    /**
     * Donne si contient des données logiques fonction des types de données demandées en entrée
     * @param datatypes type souhaité sous la forme d'entier propre à la classe DataType
     * @return
     */
    public boolean containsData(int... datatypes)
    {
    	// Stops at the first logical whose data type equals any requested type; with no types
    	// given, or a null list, the result is false.
    	boolean res = false;
        if (_logicals != null)
        {
            for( Logical log : _logicals )
            {
            	for( int i=0;i<datatypes.length;i++ )
            		if(log.getDataType()==datatypes[i])
            		{
            			res = true;
            			break;
            		}
            	if( res )	break;
            }
        }
        return res;
    }
    
    /**
     * Donne le nombre de logicals (selon la même logique que le processus de formatage du formaLogicals)
     * qui sont attachés
     * @return
     */
    public int getAttachedCount()
    {
    	// Counts set bits only, so a format built from text alone reports 0.
    	return _attachs.cardinality();
    }
    
    /**
     * Dit que les logicals sont bien définies et que donc ils seront utilisés.
     * @return
     */
    public boolean useLogs()
    {
        // True as soon as the list is non-empty, whatever the attach bits say.
        return _logicals != null && !_logicals.isEmpty();
    }
    /**
     * Donne la 1ere Logical du FormatLogicals. Peut donc être null
     * On utilise uniquement cette méthode lorsque l'on sait par ailleurs qu'il y aura max une logical.
     * @return
     */
    public Logical getFirstLogical()
    {
    	if( _logicals != null && _logicals.size()>0 )
        {
            return _logicals.get( 0 );
        }
        else
        {
            return null;
        }
    }
    public String getText()
    {
        return _text;
    }
    /**
     * Le regex peut contenir des variables faisant ref à des logicals.
     * $n$ avec n > 0
     * @param regex	l'expression régulière à rechercher.
     * @param replacement	la chaine de remplacement.
     */
    public void replaceAllText(String regex, String replacement)
    {
    	// Uses String.replaceAll, so "$" in replacement refers to a regex group. The list and bits
    	// are untouched, and the rewritten text may reference positions that do not exist.
    	_text = _text.replaceAll(regex, replacement);
    }

    public void compile( String text, List<Logical> logicals )
    {
        // The caller's list is kept by reference, so later move or switch calls modify it. No
        // addUser is done here; attachs() must be called to register this object with the
        // logicals.
        _text = text;
        _logicals = logicals;
        _attachs = new BitSet( _logicals.size() );
        //On travaille systématiquement avec des FormatLogicals indépendants
        //On suppose donc que l'on ne fait pas de partage de logicals => on suppose que les FL sont attachées
        for( int i = 0; i < _logicals.size(); i++ )
        {
            if (logicals.get(i)!=null) {
                _attachs.set( i );
            }
        }
            
    }
    // On compile une liste ordonnée.
    public void compile(List<Logical> logicals)
    {
        compile(FormatLogicals.getCompiledString(logicals),logicals);
    }
    public static String getCompiledString(List<Logical> logicals)
    {
        // A null list gives an empty string.
        StringBuilder txt = new StringBuilder();
        
        if( logicals != null )
        {
            for( int i = 0; i < logicals.size(); i++ )
            {
                if( i > 0 )
                {
                    txt.append(LOG_SEPARATOR);
                }
                txt.append( "$" );
                txt.append( Integer.toString( i + 1 ) );
                txt.append( "$" );
            }        
        }
        return txt.toString();
    }
    /**
     * Donne une chaine formaté du FormaLogicals soit _text
     * @return
     */
    public String getFormatedText()
    {
        return getFormatedText( _text, null );
    }
    /**
     * Donne le texte formaté selon ce FormatLogicals. Donc remplace le code $X$ par le Text de la Logical si elle est attachée.
     * Sinon on met UNDEF.
     * @param text  -> peut être null
     * @return
     */
    public String getFormatedText( String text )
    {
        return getFormatedText( text, null );
    }
    /**
     * Donne enFormat brut
     * @param txtFormater
     * @return
     */
    public String getFormatedText( TextFormater txtFormater )
    {
        return getFormatedText( _text, txtFormater );
    }
    /**
     * @param text
     * @param txtFormater
     * @return
     */
    public String getFormatedText( String text, TextFormater txtFormater )
    {
        // Null text gives ""; a null list returns the text verbatim, with any placeholders left in
        // it.
        if (text==null)
            return "";
        if( _logicals == null )
        {
            return text;
        }
        if( _logicals.isEmpty() && text.indexOf( '$' ) < 0 )
        {
            // Cas courant.
            return text;
        }
        
        int init = text.length()+_logicals.size()*16; //Estimation de marge pour optimisation
        StringBuffer sb = new StringBuffer( init );
        
        // Each '$' opens a placeholder whose digits accumulate until the next '$'. For "A$12$B",
        // idx is 12 and position 11 is used. "$$" yields idx 0 and emits a single '$'. An
        // unterminated "$3" at the end is still substituted. The digits are checked only by the
        // assert.
        for( int i = 0; i < text.length(); i++ )
        {
            char car = text.charAt( i );
            if( car == '$' )
            {
                int idx = 0;
                for( i++; i < text.length(); i++ )
                {
                    car = text.charAt( i );
                    if( car == '$' )
                    {
                        break;
                    }
                    assert( Character.isDigit( car ) );
                    idx = idx * 10 + ( car - 48 );
                }
                if( idx == 0 )
                {
                    sb.append( '$' );
                }
                else
                {
                    idx--;
                    // A placeholder past the end of the list reads a clear bit and so yields
                    // "<undef>" instead of failing.
                    if( _attachs.get( idx ) )
                    {
                        Logical log = _logicals.get( idx );
                        if( txtFormater != null )
                        {
                            // When a formatter is given, it decides how the logical is written;
                            // otherwise its export text is appended.
                            txtFormater.apprendLog( sb, log );
                        }
                        else
                        {
                            sb.append( log.getExport() );
                        }
                    }
                    else
                    {
                        sb.append("<undef>" );
                    }
                }
            }
            else
            {
                sb.append( car );
            }
        }
        return sb.toString();
    }
    public String toString()
    {
        // compareTo and appendError rely on this rendered text, so sorting and messages show the
        // substituted values.
        return getFormatedText();
    }
    
    // ************************************************************
    // Modification de l'objet.
    // ************************************************************
    public void detachs()
    {
        // Only unregisters this object from the attached logicals and leaves the bits untouched,
        // so a later attachs() restores the same registrations.
        if( _logicals == null )
        {
            return;
        }
            
        for( int i = 0; i < _attachs.size() && i<_logicals.size(); i++ )
        {
            if( _attachs.get( i ) )
            {
                Logical log = _logicals.get( i );
                log.delUser(this);
            }
        }
    }
    public void attachs()
    {
        if( _logicals == null )
        {
            return;
        }
        for( int i = 0; i < _attachs.size()&& i<_logicals.size(); i++ )
        {
            if( _attachs.get( i ) )
            {
                Logical log =  _logicals.get( i );
                log.addUser(this);
            }
        }
    }
    //Indique qu'il y a des logicals en rupture dans le FormatLogicals
    public boolean withDetach()
    {
        // Any clear bit counts, including those of null entries set by compile.
        if( _logicals == null )
        {
            return false;
        }
            
        for( int i = 0; i < _logicals.size(); i++ )
        {
            if( !_attachs.get( i ) )
            {
                return true;
            }
        }
        return false;
    }
    public boolean withDetach( Logical src )
    {
        // A null list, or a logical not present in the list, is reported as detached.
        if( _logicals == null )
        {
            return true;
        }
        int idx = _logicals.indexOf( src );
        if( idx < 0 )
        {
            return true;
        }
        return !_attachs.get( idx );
    }
    
    private void updateParentData( Logical src )
    {
        // The parent is notified only when it is set and src is still one of the listed logicals.
        if( ( _parent == null ) || ( src == null ) )
        {
            return;
        }
           
        if( !_logicals.contains( src ) )
        {
            return;
        }
        _parent.updateData( src );
    }
    
    // ************************************************************
		// Communication avec le Document.
    // ************************************************************
    
    public void detach( Logical src )
    {
        // Changes only the bit of the first occurrence of src; unlike move, neither detach nor
        // attach calls addUser or delUser.
        int idx = _logicals.indexOf( src );
        if( idx >= 0 && _attachs.get( idx ) )
        {
            _attachs.clear( idx );
        }
    }
    public void attach( Logical src )
    {
        int idx = _logicals.indexOf( src );
        if( idx >= 0 && !_attachs.get( idx ) )
        {
            _attachs.set( idx );
        }
    }
    // idx de 0 à ...
    public boolean isAttached(int idx)
    {
    	// Zero-based; an index past the list returns false.
    	return _attachs.get( idx );
    }
    public void move( Logical oldSrc, Logical newSrc, boolean attach, boolean updateParentData)
    {
        if (_logicals == null || _logicals.size()==0)
            return;
            
        int idx = _logicals.indexOf( oldSrc );
        if( idx == -1 )
        {
            return;
        }
        assert idx >= 0;
        // The old logical is unregistered only if it was attached, but the new one is always
        // registered, even when attach is false.
        if( _attachs.get( idx ) )
        {
            oldSrc.delUser(this);
        }
        if( attach )
        {
            _attachs.set( idx );
        }
        else
        {
            _attachs.clear( idx );
        }
        _logicals.set( idx, newSrc );
        newSrc.addUser(this);

        if( updateParentData )
        {
            updateParentData( newSrc );
        }
    }
    /**
     * Switche sur les logs donnés. Et attache automatiquement les logical non null.
     * Fait les delUsers/addUsers de façon à ce que les FormatLogicals 'pointent' sur new.
     * @param newLogs
     */
    public void switchToNewLogsWithUpdate(List<Logical> newLogs)
    {
        // A size mismatch trips the assertion when assertions are enabled, and otherwise returns
        // without changing anything.
        if( (_logicals == null) || newLogs.size() != _logicals.size() )
        {
            assert( false );
            return;
        }
        // For each position: unregister the old logical if attached, set the bit from the new
        // entry's nullness, store the entry, then register it if non-null.
        for (int idx=0; idx<_logicals.size(); idx++) {
            if (_attachs.get( idx ))
                 _logicals.get( idx ).delUser(this);

            Logical newLog= newLogs.get( idx );
            if (newLog!=null)
                _attachs.set( idx );
            else
                _attachs.clear( idx );
            _logicals.set( idx, newLog );
            
            if( newLog != null )
                newLog.addUser(this);
        }
    }
    // change = changement de la ligne du src.
    public void change(Logical src)
    {
        // Only an attached position propagates the change to the parent.
        int idx = _logicals.indexOf( src );
        if( idx >= 0 && _attachs.get( idx ) )
        {
            updateParentData( src );
        }
    }
    public static void delUsers(Collection logicalFormats)
    {
    	Iterator iLF=logicalFormats.iterator();
    	while (iLF.hasNext()) {
    		FormatLogicals logF=(FormatLogicals)iLF.next();
    		logF.detachs();
    	}
    }
    public static void addUsers(Collection logicalFormats)
    {
    	Iterator iLF=logicalFormats.iterator();
    	while (iLF.hasNext()) {
    		FormatLogicals logF=(FormatLogicals)iLF.next();
    		logF.attachs();
    	}
    }        
    public static FormatLogicals createUnAttachedFormatLogicals(Logical theUsedLog,Logical theParentLog) {
    	if (theUsedLog==null) {
        	// With no used logical, the result has empty text and a null list, so it renders ""
        	// and withDetach is false.
        	FormatLogicals res=new FormatLogicals("");
        	res.setParent( theParentLog );
        	return res;
    	}
    	ArrayList<Logical> logs=new ArrayList<Logical>();
    	logs.add(theUsedLog);
    	return createUnAttachedFormatLogicals(logs,theParentLog);    	
    }
    public static FormatLogicals createUnAttachedFormatLogicals(List<? extends Logical> theUsedLogs,Logical theParentLog) {
        // Non-null entries are marked attached in the bit set, but addUser is not called, so this
        // format is not yet registered with them.
        FormatLogicals fl= new FormatLogicals( theUsedLogs); 
        fl.setParent( theParentLog );
        return fl;
    }

     public boolean isComplexProperty() {
        return true;
     }   
     public CloneableLogProperty readLogPropertyXML( Map atts, XMLAttributHelper helper ) throws SAXParseException {
        // Returns this object unchanged; atts and helper are not read.
        return this;
     }
     public void writeLogPropertyXML( IndentWriter out, String propName ) throws IOException {
       // Writes the element with this class's canonical name and propName as attributes, wrapping
       // the writeExternalXML output and ending with a newline.
       out.append("<");
       out.append("logprop");
       out.append(" ");
       out.append("class");
       out.append("=\"");
       out.append(getClass().getCanonicalName());
       out.append("\" ");
       out.append("name");
       out.append("=\"");
       out.append(propName);
       out.append("\">");
       writeExternalXML(out);
       out.append("</");
       out.append("logprop");
       out.append(">\n");
     }
     private static final Comparator ALPHA_COMPARATOR  = new AlphaNumComparator(true);
     public int compareTo( Object o )
     {
         // A null or foreign object gives -1, so this format sorts before it.
         int res = -1;
 
         if( o != null)
         {
             if( o instanceof FormatLogicals) 
             {
                 FormatLogicals flA =this;
                 FormatLogicals flB =(FormatLogicals)o;
                 String sa=flA.toString();
                 String sb=flB.toString();
                 return ALPHA_COMPARATOR.compare( sa, sb );
             }
         }
         return res;
     }
     public boolean isCorrect( Logical log, GRIFMessages mess, OptionsToolsInterface opts, String localisation, boolean flCanBeEmpty )
     {
         final String text = getText();
         assert text != null;
         // Empty text passes only when flCanBeEmpty is set. Non-empty text needs every position
         // attached and no literal "<undef>", which writeExternalXML itself places into exported
         // text.
         if( text == null || text.length() == 0 )
         {
             if( flCanBeEmpty )
             {
                 return true;
             }
             // doit etre définit
             appendError( log, this, mess, localisation, ResCvt.getString( "VERIFY_DEFINE_EMPTY" ) );
             return false;
         }
         else
         {
             if( !withDetach()
                 && !text.contains("<undef>") )
             {
                 return true;
             }
             // formatLogicals détaché
             appendError( log, this, mess, localisation, ResCvt.getString( "VERIFY_DEFINE_DETACH" ) );
             return false;
         }
     }

    public static boolean isCorrect( Logical log, 
                                     GRIFMessages mess, 
                                     OptionsToolsInterface opts, 
                                     FormatLogicals fl, 
                                     String localisation, 
                                     boolean flCanBeNull, 
                                     boolean flCanBeEmpty )
     {
         if( fl == null )
         {
             // A null format is accepted only when flCanBeNull is set; otherwise the error names
             // "null" as the format.
             if( flCanBeNull )
                 return true;
                 
             // Ne doit pas être null
             appendError( log, fl, mess, localisation, ResCvt.getString( "VERIFY_DEFINE_EMPTY" ) );
             return false;
         }
         else
         {
             return fl.isCorrect( log, mess, opts, localisation, flCanBeEmpty );
         }
     }
     public final static void appendError( Logical log, FormatLogicals fl, GRIFMessages mess, String localisationPrefix, CharSequence error )
     {
         // Builds "<log export> -> <prefix>:<formatted text> : <error>", omitting the parts for a
         // null log or an empty prefix; a null fl prints as "null".
         StringBuffer err = new StringBuffer();
         if( log != null)
         {
             err.append( log.getExport() );
             err.append( " -> " );
         }
        if( localisationPrefix != null && localisationPrefix.length()>0 )
            {
             err.append( localisationPrefix );
             err.append( ":" );
            }
         err.append( String.valueOf(fl) );
         err.append( " : " );
         err.append( error );
         // Without a log the message is added as a plain error; with one it is wrapped in a
         // GRIFMessageLog tied to that log.
         if( log == null )
         {
             mess.addError( err.toString() );
         }
         else
         {
             mess.addMessage( new GRIFMessageLog( log, err.toString() ) );
         }
     }
}
