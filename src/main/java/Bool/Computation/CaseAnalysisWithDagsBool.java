/*
 * Default delegate that carries out the DAG contract for the case analysis it points back to. The
 * long "Bool"/"SysCompMode" parameter, 0, 1 or 2, picks one file key per part, and the analysis
 * turns that key into a File. Merging copies the formula file and then the laws-and-parameters
 * file into a writer. The full-file variant sends this output into the mode's full file. The class
 * also holds a CRC map keyed by File and the cached-BDD flag.
 */
package Bool.Computation;

import Computation.Case.CaseAnalysis;

import Util.File.FileCopyUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CaseAnalysisWithDagsBool implements CaseAnalysisWithDags
{
	/**
	 * Back-reference used to read parameters and resolve files. The object passed in must also be
	 * a CaseAnalysis, or the cast throws ClassCastException.
	 */
	protected CaseAnalysis _ca;
	/**
	 * copy and clone do not carry this map over, so a clone starts with no CRCs.
	 */
	private Map<File,String> _filesCRC = new HashMap<File, String>();	// <File, CRC>
	private boolean _computedWithCachedBDD;

	public CaseAnalysisWithDagsBool(CaseAnalysisWithDags ca)
	{
		super();
		this._ca = (CaseAnalysis) ca;
	}

	@Override
	public CaseAnalysisWithDags clone()
	{
		// The clone still points at the same analysis. When cloning for another analysis, callers
		// must then call setCaseAnalysisWithDags, as BoolMocaCaseAnalysisForVars.copy does.
		CaseAnalysisWithDagsBool cpy = new CaseAnalysisWithDagsBool((CaseAnalysisWithDags)_ca);
		cpy.copy(this);
		return cpy;
	}
	
	public void copy(CaseAnalysisWithDags src)
	{
		CaseAnalysisWithDagsBool Src = (CaseAnalysisWithDagsBool)src;
		// Only the cached-BDD flag is copied.
		this._computedWithCachedBDD			= Src._computedWithCachedBDD	;
	}
	
	public void setCaseAnalysisWithDags(CaseAnalysisWithDags ca)
	{
		this._ca = (CaseAnalysis) ca;
	}

	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#mergeDagPartsToFullDag()
	 */
	public void mergeDagPartsToFullDag() throws IOException
	{
		// The full file is overwritten, not appended to. A mode outside 0 to 2 gives a null file,
		// which the FileWriter constructor rejects with a NullPointerException.
		FileWriter fr = new FileWriter(getFileOfGenModeFull());
		BufferedWriter bw = new BufferedWriter(fr);
		mergeDagParts(bw);
		bw.flush();
		bw.close();
	}
	
	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#mergeDagParts(java.lang.Appendable)
	 */
	public void mergeDagParts(Appendable wr) throws IOException
	{
		// The order matters: the formula text comes before the laws and parameters in the output.
		File formula = getFileOfGenModeFormula();
		File lawsAndParams = getFileOfGenModeLawsAndParams();
		FileCopyUtility.readTextFile(formula, wr);
		FileCopyUtility.readTextFile(lawsAndParams, wr);
	}

	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#getFileOfGenModeFormula()
	 */
	public File getFileOfGenModeFormula() throws IOException
	{
		// The mode is read on every call, so changing the parameter between calls changes which
		// files are used.
		long typeOfgeneration = _ca.getParams().getLongProperty("Bool","SysCompMode");
		return getFileOfGenModeFormula(typeOfgeneration);
	}
	
	public File getFileOfGenModeFormula(long typeOfgeneration) throws IOException
	{
		// Example: mode 1 maps to FILE_COMPONENT_DAG_FORMULAS. Any value other than 0, 1 or 2
		// returns null.
		if ( typeOfgeneration == 0 ) {
			return _ca.getFile(FILE_FAILURE_DAG_FORMULAS);				//"DagFormula"
		}
		if ( typeOfgeneration == 1 ) {
			return _ca.getFile(FILE_COMPONENT_DAG_FORMULAS);			//"DagWithCompFormula"
		}
		if ( typeOfgeneration == 2 ) {
			return _ca.getFile(FILE_SYSTEMS_DAG_FORMULAS);				//"DagWithSystemsFormula"
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#getFileOfGenModeLawsAndParams()
	 */
	public File getFileOfGenModeLawsAndParams() throws IOException
	{
		long typeOfgeneration = _ca.getParams().getLongProperty("Bool","SysCompMode");
		return getFileOfGenModeLawsAndParams(typeOfgeneration);
	}
	
	public File getFileOfGenModeLawsAndParams(long typeOfgeneration) throws IOException
	{
		// The mode mapping is the same as for formulas: 0 failures, 1 components, 2 systems,
		// otherwise null.
		if ( typeOfgeneration == 0 ) {
			return _ca.getFile(FILE_FAILURE_DAG_LAWS_AND_PARAMS);				//"DagLawsAndParams"
		}
		if ( typeOfgeneration == 1 ) {
			return _ca.getFile(FILE_COMPONENT_DAG_LAWS_AND_PARAMS);			//"DagWithCompLawsAndParams"
		}
		if ( typeOfgeneration == 2 ) {
			return _ca.getFile(FILE_SYSTEMS_DAG_LAWS_AND_PARAMS);				//"DagWithSystemsLawsAndParams"
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#getFileOfGenModeFull()
	 */
	public File getFileOfGenModeFull() throws IOException
	{
		long typeOfgeneration = _ca.getParams().getLongProperty("Bool","SysCompMode");
		return getFileOfGenModeFull(typeOfgeneration);
	}
	
	public File getFileOfGenModeFull(long typeOfgeneration) throws IOException
	{
		// Mode 0 uses the key "Data", not a Dag-prefixed name like the other two modes.
		if ( typeOfgeneration == 0 ) {
			return _ca.getFile(FILE_FAILURE_DAG_FULL);				//"Data"
		}
		if ( typeOfgeneration == 1 ) {
			return _ca.getFile(FILE_COMPONENT_DAG_FULL);			//"DagWithComp"
		}
		if ( typeOfgeneration == 2 ) {
			return _ca.getFile(FILE_SYSTEMS_DAG_FULL);				//"DagWithSystems"
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#isComputedWithCachedBDD()
	 */
	public boolean isComputedWithCachedBDD()
	{
		return _computedWithCachedBDD;
	}

	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#setComputedWithCachedBDD(boolean)
	 */
	public void setComputedWithCachedBDD(boolean computedWithCachedBDD)
	{
		this._computedWithCachedBDD = computedWithCachedBDD;
	}
	
	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#getFileCRC(java.io.File)
	 */
	public String getFileCRC(File file)
	{
		// Returns null when no CRC has been stored for the file. Lookup relies on File equality,
		// which compares abstract paths.
		return _filesCRC.get(file);
	}
	
	/*
	 * (non-Javadoc)
	 * @see Bool.Computation.CaseAnalysisWithDags#setFileCRC(java.io.File, java.lang.String)
	 */
	public void setFileCRC(File file, String crc)
	{
		_filesCRC.put(file, crc);
	}

}
