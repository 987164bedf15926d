/*
 * Shows synthesis results in the Boolean multi-results box instead of the base command's box. Both
 * constructors only forward to the parent, and createBox is the one factory method overridden.
 */
package Bool.Cmd;

import Bool.Computation.Ihm.BoolMultiBoxComputationResults;

import Computation.CmdShowSynthesisResults;
import Computation.Ihm.BoxComputationSynth;

import Cvt.Document;

import Risk.Computation.CaseAnalysisRisk;

import java.awt.Window;

//##################################################
public class BoolMultiCmdShowSynthesisResults extends CmdShowSynthesisResults
//##################################################
{
  //------------------------------------------------------------------------
  public BoolMultiCmdShowSynthesisResults (Window parent, Document doc, CaseAnalysisRisk ca)
  //------------------------------------------------------------------------
  {
    super(parent, doc, ca);
  }

  //------------------------------------------------------------------------
  public BoolMultiCmdShowSynthesisResults (Window parent, Document doc)
  //------------------------------------------------------------------------
  {
    super(parent, doc);
  }

  //------------------------------------------------------------------------
  @Override
  protected BoxComputationSynth createBox()
  //------------------------------------------------------------------------
  {
    // The stored analysis is cast to CaseAnalysisRisk, so a non-risk analysis held by the base
    // class would raise ClassCastException when the box is built.
    return new BoolMultiBoxComputationResults(_parent, _doc, (CaseAnalysisRisk) _ca);
  }

}
