package Computation.Bank;

import Computation.Case.CaseAnalysis;

import Cvt.Arbo.CvtTreeNode;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

public interface BankNode extends CvtTreeNode
{
    /**
     * Codes returned by getObjectType; the five values must stay distinct.
     */
    public final static int   TYPE_DIR                     = 0;
    public final static int   TYPE_DIR_FOR_BATCH           = 1;
    public final static int   TYPE_DIR_FOR_FROZEN_CURVES   = 2;
    public final static int   TYPE_CASE_ANALYSIS           = 3;
    public final static int   TYPE_DIR_BANK_ROOT           = 4;

    /**
     * Public clone narrowed to BankNode. CmdDuplicateBankNode sets the name and parent on the
     * copy, so these must belong to the copy and not be shared with the original.
     */
    public BankNode clone();

    public int getObjectType();

    /**
     * writeResult chooses whether computed results are written along with the node.
     */
    public void writeExternalXML(IndentWriter writer, boolean writeResult) throws IOException;

    /** This function destroys current result node and child result nodes */
    public void clearResults();

    /** This function fill an array of case analysis (cases) with all case analysis in the node and sub  node
     * @param cases The collection that will be filled
     */
    public void fillAllCA_Rec(Collection<CaseAnalysis> cases);
    
    public void addChild(BankNode node, int posInParent);
    public void removeChild(int posInParent);
    
    /**
     * Covariant overrides of the tree accessors, so callers get a BankNode without casting.
     */
    @Override
    public BankNode getParent();
    @Override
    public BankNode getChildAt(int i);
    
    /** @param dir The parent, null if root */
    public void setParent(BankNode dir);
    public void setName(String name);
    public String getName();
    
    /** This function gets the path (case name, batch directory pathes, ...)
     * @return The node path, displayed in some permutations windows
     */
    public String getPath();
    /** @return The last computing date of the case/the directory, if any */
    public Date getLastComputing();
    /** @return The last computed case analysis of the node, if any */
    public CaseAnalysis getLastComputingCaseAnalysis();
    
    public long getMemorySize();
}
