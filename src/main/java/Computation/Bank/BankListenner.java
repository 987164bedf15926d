package Computation.Bank;

import Computation.Case.CaseAnalysis;

/**
 * Observer of a bank: it is told of structure changes, of changes to one node, and of changes to
 * the case shown in the mesh. parent is null for a top-level node.
 */
public interface BankListenner
{
    /** This function is called when a node is added in the bank
     * @param parent The new nodes parent (or null)
     * @param child The new node
     */
    public void addBankNode(BankNode parent, BankNode child);
    
    /** This function is called when a node is removed in the bank         
     * @param parent The new nodes parent (or null)
     * @param child The removed node
     */
    public void removeBankNode(BankNode parent, BankNode child);

    /** This function is called when a bank node changes (generally a new result is created)
     * @param node The changed node
     */
    public void changeBankNode(BankNode node);
    
    /** This function is called when the case displayed in the mesh is changed
     * @param oldCa The previous displayed case
     * @param ca The new displayed case
     */
    public void changeDefaultDisplayedCase(CaseAnalysis oldCa, CaseAnalysis ca);
}
