package Computation;

import Computation.Bank.ResultBankDir;
import Computation.Case.CaseAnalysis;

import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Action.ActionStoppable;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 *  Abstract class which give methods to compute a model on an engine.
 */
public abstract class EngineManager 
{
   
    /**
     * Engine identifier, set once by the constructor and returned by getID; this class never
     * changes it. It is package-private, so other classes in Computation can read or overwrite it
     * directly.
     */
    String _engineID;
    
    /**
     * The id is stored as given, with no null or empty check. The engine's behaviour lives
     * entirely in the abstract steps below, which each subclass supplies.
     */
    public EngineManager(String id) { _engineID = id; }
    
    /** return the Id of the engine */
    public String getID() { return _engineID; }
    
    /** This function prepares the gennerator of data on files (lib, DBF) and some other
     *  data for the mesh generation 
     *  
     *  @param helper A engine helper, which stored information relative of the current computing
     *  @param opt The options of the lib generator
     *  @throws GrifException throws if an error occurs
     */
    public abstract void prepareGeneration(EngineComputeHelper helper,
                                           OptionsToolsInterface opt) throws GrifException;

    
    /** This function writes input data of the engine (generally input file) in the computing directory
     * 
     *  @param ca The case analysis to compute
     *  @param helper A engine helper, which stored information relative of the current computing
     *  @param msg the list of log messages for the GUI
     *  @throws GrifException throws if an error occurs
     *  @throws IOException throws if an error occurs
     */
    protected abstract void writeModel(CaseAnalysis ca,
                                       EngineComputeHelper helper, 
                                       GRIFMessages msg) throws GrifException, IOException ;
    

    /** This function builds needed files to compute a case analysis with the right engine (data and input)
     *
     *  @param ca The case analysis to compute
     *  @param msg the list of log messages for the GUI
     *  @param helper A engine helper, which stored information relative of the current computing
     *  @throws GrifException throws if an error occurs
     */
    public abstract void prepareComputation(CaseAnalysis ca, EngineComputeHelper helper,
                                                            GRIFMessages msg) throws GrifException;



    /** This function builds the action used in the action compute list
     * 
     *  @param caParams parameters of the case analysis to compute
     *  @param ca The case analysis to compute
     *  @param helper A engine helper, which stored information relative of the current computing
     *  @return The action build to compute the case analysis
     *  @throws ComputationException throws if an error occurs
     */
    protected abstract ActionStoppable createAction(DataManager caParams, CaseAnalysis ca,EngineComputeHelper helper)
                                                                throws ComputationException;


    /** This function parse the result of a computation and create result nodes
     * 
     *  @param ca The case analysis that has been computed
     *  @param helper A engine helper, which stored information relative of the current computing
     *  @throws WrongResultsComputationException throws if the results are wrong
     */
    protected abstract void parseResult( CaseAnalysis ca, EngineComputeHelper helper) throws WrongResultsComputationException;
    
    /** This function creates an engine case analysis with all engine-used parameters between default value.
     * 
     *  @param name the name of the case analysis
     *  @return An empty casanalysis in regard to this engine
     */
    public abstract CaseAnalysis createEmptyCaseAnalysis(String name);
    
    /** This function creates a command to modify the parameters of a case analysis
     * 
     *  @param doc The parent document
     *  @param ca The case analysis to edit
     *  @return a recoverable command
     */
    public abstract CmdEditCAParams getModificationCommand(Document doc, CaseAnalysis ca);
    
    /** This function creates a command to compute a case analysis
     * 
     *  @param doc The parent document
     *  @param ca The case analysis to compute
     *  @return An action
     */
    public abstract CmdCompute getCmdCompute(Document doc, CaseAnalysis ca);
    
    /** This function edits a batch
     * 
     *  @param doc The parent document
     *  @param dir The result Bank Directory
     */
    public abstract void editBatch(Document doc, ResultBankDir dir);
    
    /** This function provides a method to compute a batch
     * 
     *  @param doc The parent document
     *  @param dir The result Bank Directory
     */
    public abstract void computeBatch(Document doc, ResultBankDir dir);
    
    /**
     * Export logicals/labels from GRIF representation to engine one
     */
    public abstract  String toEngineCode(FormatLogicals gl);
}
