/*
 * Holds a list of numbers as an option value and converts it to and from text whose entries are
 * joined by "x". readFromXML splits the text and parses each piece as an int, or else as a double;
 * writeToXML and getUserUnderstandableName build the stored and displayed forms. toHTML and
 * fromHTML reuse that text form, with any read failure turned into a GrifException.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Bean.CvtCloneable;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Xml.HTMLExportable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NumberListOption<T extends Number> implements CvtCloneable, HTMLExportable
{
	public static final String INI_LIST_SEPARATOR = "x" ;
    List<T> _list ;

    public NumberListOption()
    {
    	_list = new ArrayList<>();
    }

	public NumberListOption( List<T> list )
	{
		_list = list ;
	}

	public List<T> getList()
	{
		return _list ;
	}

	public boolean isEmpty()
	{
		return _list==null || _list.isEmpty() ;
	}
	public int size()
	{
		if ( _list==null )
			return 0 ;

		return _list.size() ;
	}
	public boolean equals(Object obj)
    {
        if ( !(obj instanceof NumberListOption) )
        	return false ;
        if( obj == this ) {
             return true;
        }
        return Objects.equals(_list, ((NumberListOption<?>)obj).getList());
    }

	@Override
	public int hashCode() {
		return Objects.hashCode( _list ) ;
	}

	public Object clone()
	{
		return new NumberListOption<>( new ArrayList<T>( _list )) ;
	}


    public void readFromXML( String txt )
    {
    	// The list is replaced before the text is checked, so null or empty text leaves an empty
    	// list, and a failure midway keeps the entries parsed so far.
    	_list = new ArrayList<T>() ;
        if( txt==null || txt.isEmpty()==true ) {
            return;
        }
        String[] props = txt.split( INI_LIST_SEPARATOR );

        for( int i = 0; i < props.length; i++ ) {
        	String string = props[ i ] ;
            if (  string == null || string.length() <= 0 )
                continue;

            _list.add( parseNumber( string )) ;
        }
    }

    /**
     * Integer is tried before Double, so "3" gives an Integer and "2.5" a Double whatever T is.
     */
    @SuppressWarnings( "unchecked" )
	private T parseNumber( String s )
    {
        Number value = null ;

        try
		{
			value = Integer.parseInt( s ) ;
			return (T)value ;
		}
		catch( NumberFormatException e )
		{
		}

        try
		{
			value = Double.parseDouble( s ) ;
			return (T)value ;
		}
		catch( NumberFormatException e )
		{
		}

        // Text that is neither an int nor a double is rejected.
        throw new NumberFormatException( s ) ;
    }

    public String writeToXML()
    {
        StringBuilder sb = new StringBuilder() ;

        // Each item is followed by the separator, so [1, 2.5] gives "1x2.5x"; reading that back
        // yields 1 and 2.5 because empty pieces are dropped.
        for ( T item:_list )
        {
            sb.append( item ) ;
            sb.append( INI_LIST_SEPARATOR ) ;
        }

        return sb.toString() ;
    }

	@Override
	public String toHTML()
	{
		return writeToXML() ;
	}

	@Override
	public HTMLExportable fromHTML( String s ) throws GrifException
	{
		try {
	        readFromXML( s ) ;
	        return this ;
		}
		catch( Exception e ){
            Loggeur.log( e ) ;
            throw new GrifException( ResCvt.getString( "VERIFY_GLOBAL_VALUE_ERROR" ));
		}
	}

    public String getUserUnderstandableName() {
        StringBuilder sb = new StringBuilder() ;
        sb.append( '[' );
        for ( T t:_list )
        {
            sb.append( t ) ;
            sb.append( ", " ) ;
        }
        // Cuts the final ", ": [1, 2.5] shows as "[1, 2.5]", and an empty list as "[]".
        if ( !_list.isEmpty() )
            sb.setLength( sb.length()-2 );
        sb.append( ']' );
        return sb.toString() ;
    }

	@Override
	public String toString() {
		return getUserUnderstandableName() ;
	}
}
