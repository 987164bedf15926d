/*
 * Contract for case analyses that store a Boolean DAG as a formula part, a laws-and-parameters
 * part, and a full file joining both. Each part has one file key for each of the three generation
 * modes: failures, components and systems. Implementations also keep a CRC string per file and a
 * flag telling whether the computation used a cached BDD.
 */
package Bool.Computation;

import java.io.File;
import java.io.IOException;

public interface CaseAnalysisWithDags
{
	static public final String FILE_FAILURE_DAG_FULL				= "Data";
	static public final String FILE_FAILURE_DAG_LAWS_AND_PARAMS		= "DagLawsAndParams";
	static public final String FILE_FAILURE_DAG_FORMULAS			= "DagFormula";
	static public final String FILE_COMPONENT_DAG_FULL				= "DagWithComp";
	static public final String FILE_COMPONENT_DAG_LAWS_AND_PARAMS	= "DagWithCompLawsAndParams";
	static public final String FILE_COMPONENT_DAG_FORMULAS			= "DagWithCompFormula";
	static public final String FILE_SYSTEMS_DAG_FULL				= "DagWithSystems";
	static public final String FILE_SYSTEMS_DAG_LAWS_AND_PARAMS		= "DagWithSystemsLawsAndParams";
	static public final String FILE_SYSTEMS_DAG_FORMULAS			= "DagWithSystemsFormula";

	/**
	 * mergeDagPartsToFullDag writes the merged result to the full file, while mergeDagParts
	 * appends the same content to any Appendable.
	 */
	public void mergeDagPartsToFullDag() throws IOException;
	public void mergeDagParts(Appendable wr) throws IOException;
	public File getFileOfGenModeFormula() throws IOException;
	/**
	 * The overloads taking a mode let callers pick a file without reading it from the parameters.
	 */
	public File getFileOfGenModeFormula(long typeOfgeneration) throws IOException;
	public File getFileOfGenModeLawsAndParams() throws IOException;
	public File getFileOfGenModeLawsAndParams(long typeOfgeneration) throws IOException;
	public File getFileOfGenModeFull() throws IOException;
	public File getFileOfGenModeFull(long typeOfgeneration) throws IOException;
	public String getFileCRC(File file);
	public void setFileCRC(File file, String crc);
	public boolean isComputedWithCachedBDD();
	public void setComputedWithCachedBDD(boolean computedWithCachedBDD);
	public CaseAnalysisWithDags clone();
}
