/*
 * Abstract logical node for connectors, with data type code 21. It defaults to automatic naming,
 * writes itself as an empty conex XML element, and exports its name or, if that is blank, its
 * export ID. getConvergence classifies the connector by how many predecessors and successors it
 * has.
 */
package Cvt.Bloc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Logical.LogNode;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

import java.io.IOException;

abstract public class LogConnect extends LogNode {
	public static final String	PROP_KOON		= "KofN";
	
	static public final String BASENAME_C 	= "C";
	static public final String BASENAME_KOON= "KooN";
	
	public LogConnect() {
		super();
		// Every connector is created with automatic naming switched on.
		setProperty("AutoName", new CvtBool(true));
	}

	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<conex");
		writeAttributXML(out);
		out.write("/>");
	}
	
	/**
	 * Names that are null or only whitespace fall back to getExportID.
	 */
	public String getExport() {
		String	name	= (String)getProperty("Name");
		
		if (name == null || name.trim().length() == 0)
			name	= getExportID(); 
		
		return name;
	}
	
	/**
	 * k of 1 gives "C"; any other value gives "KooN".
	 */
	static public String	getBaseName(int k)	{	return (k == 1) ? BASENAME_C : BASENAME_KOON;	}

	public int getDataType() { return 21;	}

	// L'action globale associée à la donnée - Globale à la classe
    public static GlobalActionType getGlobalAction() { return _globalAction;	}
    /**
     * One global action per class, shared by all connectors and built for data type 21.
     */
    protected static GlobalActionType	_globalAction	= new GlobalActionTypeForLogNodes(21);

	// Convergent / divergent ?
    static public final int CONVERGENT	= 0;
    static public final int DIVERGENT	= 1;
    static public final int IDENTITE	= 2;
    static public final int N_N			= 3;
    /**
     * Examples: 1 previous and 3 next gives DIVERGENT; 2 previous and 1 next gives CONVERGENT; 1
     * and 1 gives IDENTITE; 0 previous, or 2 and 2, gives N_N.
     */
    public int getConvergence()	{
    	int							countPrev	= getCountPrev();
    	int							countNext	= getCountNext();
    	
    	if (countPrev == 1 && countNext > 1)
    		return DIVERGENT;
    	else if (countPrev > 1 && countNext == 1)
    		return CONVERGENT;
    	else if (countPrev == 1 && countNext == 1)
    		return IDENTITE;
    	else
    		return N_N;
    }

}
