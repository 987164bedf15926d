/*
 * Declares a case analysis: its name, engine and type identifiers, computation parameters, and
 * results looked up by key path. It also covers attached files, connections between targets,
 * logicals and engines, named parameters, warnings and XML persistence. Besides the abstract
 * contract, default methods build a short results-info line and hand the parameter, data and
 * result files to an external program. openWithOtherSoftware calls writeOptionsInIniFile before
 * copying the Ini file, so the exported copy reflects the current parameters.
 */
package Computation.Case;

import Computation.Bank.BankNode;
import Computation.CmdExportCA;
import Computation.ComputeType;
import Computation.EngineComputeHelper;
import Computation.Ihm.CAResultBox;
import Computation.ResultProvider;
import Computation.WrongResultsComputationException;

import Cvt.Appl;
import Cvt.ApplProperties;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Document;
import Cvt.Import.DocumentProvider;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Script.ScriptItemTypeProvider;

import Util.Export.TableWriter;
import Util.File.FileCopyUtility;
import Util.File.TemporaryFileCreator;
import Util.IO.IndentWriter;
import Util.Swing.CvtOptionPane;
import Util.Time.DurationCounter;
import Util.Txt.RegExpUtils;
import Util.Txt.StringUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

/**
 * Interface d'une Case-Analyse (simulation/analyse/calcul via moteur)
 */
public interface CaseAnalysis extends BankNode,DocumentProvider.LazyDocumentEntity,ScriptItemTypeProvider {
	
	public static final String DEFAULT = "default";
	public static final String COMPUTE = "compute";
	public static final String TMP = "temp";
	public static final String BATCH = "batch";
	
	public static final String INFO_DATE = "Info-Date";
	public static final String INFO_APPL_VERSION = "Info-Appl-Version";
	public static final String INFO_ENGINE_VERSION = "Info-Engine-Version";
	
	void setName(String name);

	String getName();

	CaseAnalysis clone();

	void copy(CaseAnalysis other);
	
	Date getLastComputing();
	
	CAParams getParams();

	
	void addResult(CAResult result);

	CAResult getCAResult(Object...key);

	
	String toXMLResultPath(Object...key);

	Object[] fromXMLResultPath(String path,EngineComputeHelper engineComputeHelper);
	
	
	String getEngineID();

	
	void setEngineID(String id);

	
	String getCAType();

	
	void setCAType(String type);

	
	Long getCAID();

	
	/**
	 * Reset unique ID
	 */
	void resetID();

	
	Set<String> getFileTypes();

	File getFile(String key);

	boolean existFile(String key);


	void clearFiles();
	

	void removeFile(String key);
	
	//-------------------------------------------------------
	// sauvegarde XML
	//-------------------------------------------------------
	
	void writeExternalXML(IndentWriter out,boolean writeDefaultValues) throws IOException;
	
	void readExternalXML(Map attribMap,XMLHelperReader helper) throws SAXParseException;
	

	
	
	//----------------------------------------------------------
	// Command paramétrize
	//----------------------------------------------------------
	
	/**
	 * Fournit la commande qui va créer les documentations des résultats de calculs.
	 * @param document
	 * @param tableWriter
	 */
	CmdExportCA getCmdExportCA(Document document,TableWriter tableWriter);
	
	
	CmdExportCA getCmdExportMultiCA(Document document,TableWriter tableWriter,List<CvtTreeNode> targetNodes,CATarget target,ComputeType type);
	
	
	/**
	 * Fournit la boite permettant d'afficher ces résultats
	 */
	CAResultBox getResultBox(Window controller, Document document);

	
	boolean editOptions(Window controller, Document document);

	
	Collection<CATarget> getAllTargets(int targetTypeMask);

	
	CATarget getTarget(EngineComputeHelper engineComputeHelper,
			int targetTypeMask, String ComputeType) throws WrongResultsComputationException;
	
	CATarget getTarget(EngineComputeHelper engineComputeHelper,
			 String ComputeType) throws WrongResultsComputationException;
	
	void clearResults();

	
	ResultProvider createResultProvider();
	
	
	Logical getLogical(Integer CATarggetType,String ComputeType);
	
	Logical getLogical(Integer CATarggetType,String ComputeType,boolean createOrGet);
	
	Set<String> getEngineIds(Integer CATarggetType);
	
	List<String> getEngineIds(Logical logical);
	
	
	String getEngineId(Integer CATarggetType,Logical logical);

	Set<Integer> getComputedTypes();


	void addConnection(Integer CATarggetType, String ComputeType,
			Logical logicalInEngine);


	void createConnectionsMap(EngineComputeHelper computeHelper);


	void clearConnectionMap();


	void retainAllTargetsUsedInConnexionMap();
	
	BankNode getParent();
	
	void setParent(BankNode parent);
	
	DurationCounter getChrono();
	
	Double getParameterValue(String name);
	
	void addParameter(String name,double value);


	Set<String> getParameters();
	
	void addWarning(String message);
	
	String getWarnings();
	
	boolean withError();
	
	
	boolean equalsComputationOptions(CaseAnalysis ca2);
	
	boolean isWithComputedDoc();
	
	void setWithComputedDoc(boolean withDoc);
	
	Document getComputedDoc();
	
	boolean isComputedDocLoaded();
	
	String getApplVersion();
	
	String getEngineVersion();
	
	/**
	 * Joins the last computing date with the application version, which follows a " - " label;
	 * either part is omitted when null, so the result can be an empty string.
	 */
	default String  printResultsInfo() {
		StringBuilder sb = new StringBuilder();
		Date date = getLastComputing();
		// Day and month names follow the default locale, since no Locale is given to the
		// formatter.
		if (date != null) sb.append(new SimpleDateFormat("EEEEE, d MMMMM yyyy HH:mm:ss z").format(date));
		String applVersion = getApplVersion();
		if (applVersion != null) sb.append(" - GRIF : ").append(applVersion);
		return sb.toString();
	}
	
	
	/**
	 * Demande l'ouverture des results avec le prog
	 * création d'un répertoire temp qui contient 3 fichiers,
	 * en supposant que la commande attend 3 paramètres
	 * @param cmdToOpenFile qui sert à ouvrir les 3 fichiers 
	 */
	default void openWithOtherSoftware(String cmdToOpenFile) {
		// Any IOException from writing, copying or launching is shown in a message dialog over the
		// focused window instead of propagating.
		try {
			writeOptionsInIniFile();
        	// The copies get fixed names in the temporary directory, so the external program
        	// always receives options.ini, enginedata.txt and result.xml.
        	File dir = TemporaryFileCreator.createTempDir("ResultExport");
        	
        	File iniFile = new  File(dir,"options.ini");
        	FileCopyUtility.copyFile(this.getFile("Ini"),iniFile);
        	
        	File engineFile = new  File(dir,"enginedata.txt");
        	FileCopyUtility.copyFile(this.getFile("Data"),engineFile);
        	
        	File xmlResultFile = new  File(dir,"result.xml");
        	FileCopyUtility.copyFile(this.getFile("Result"),xmlResultFile);
        	
			String[] cmd;
			// Quoting keeps a path that contains spaces together when the template line is split
			// below.
			String iniFilePathParam = StringUtils.doubleQuote(iniFile.getAbsolutePath());
			String engineFilePathParam = StringUtils.doubleQuote(engineFile.getAbsolutePath());
			String xmlResultFilePathParam =  StringUtils.doubleQuote(xmlResultFile.getAbsolutePath());
			// A "$" in the command switches to template mode: $DATA, $RESULTS and $INI are
			// replaced by the quoted paths, and the line is split at spaces outside double quotes
			// into the program and its arguments. Without "$", the three paths follow the command as separate arguments in
			// the order ini, data, results.
			if (cmdToOpenFile.contains("$")) {
				String cmdLine = RegExpUtils.replaceAllSafe(cmdToOpenFile,"$DATA",engineFilePathParam);
				cmdLine = RegExpUtils.replaceAllSafe(cmdLine,"$RESULTS",xmlResultFilePathParam);
				cmdLine = RegExpUtils.replaceAllSafe(cmdLine,"$INI",iniFilePathParam);
				// Each token is a run of quoted sections or non-space characters, so a quoted path
				// stays whole and keeps its quotes: tool -i $INI, with the ini at /tmp/a
				// b/options.ini, splits into tool, -i and "/tmp/a b/options.ini".
				Matcher m = Pattern.compile("(\"[^\"]*\"|\\S)+").matcher(cmdLine);
				List<String> parts = new ArrayList<>();
				while (m.find()) parts.add(m.group());
				cmd = parts.toArray(new String[0]);
			} else {
				// Here the command string is a single array element, so a command containing
				// spaces is treated as one program path and is not split into arguments.
				cmd = new String[] {cmdToOpenFile,iniFilePathParam, engineFilePathParam, xmlResultFilePathParam};
			}
			
			// The process is started and not waited for; its output and exit code are not read
			// here.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e1) {
			CvtOptionPane.showMessageDialog(Appl.getAppl().getCurrentWindowFocusOwner(), e1.getMessage());
		}
    }
	
	default void writeOptionsInIniFile() throws IOException {
		// The Ini file is rewritten from the current parameter profile, stored with the given
		// header comment.
		File iniFile = getFile("Ini");
		ApplProperties props = new ApplProperties();
		getParams().writeProfile(props);
		// PrintWriter creates or truncates the file, so its earlier contents are lost.
		PrintWriter writer = new PrintWriter(iniFile);
		props.store(writer,"Albizia Ini File from GRIF");
		writer.close();
	}

}
