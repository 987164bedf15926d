package Computation.Bank;

import Cvt.Document;

import Util.Logging.GRIFMessages;

/** This interface is implemented by all classe which can use CaseAnalysis */
public interface BankUser
{
    /** This fucntion initialise the case analysis (after reading). It is used when a case openned as argument is not yet loaded and when a case analysis is set to a new model */
    public void initialiseCaseAfterOpenning(Document doc, GRIFMessages msgs);    
}
