/*
 * Builds the law commands for the two failure modes of a solver component: DU, then SD.
 * updateFailureModes does not call the superclass, so only these two commands go into the array.
 * DU is pinned to 0 when the component holds a boolean reference to something that is not a
 * solver. Otherwise DU follows "LawType": a constant from PFD/PFH properties, a TPC built from the
 * component's parameters, or a law object stored on the component. SD is real only for INSTRUM
 * components and follows the separate "SafeModeLaw" property.
 */
package SIL.Cmd;

import Bool.BooleanReference;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.FailureModeType;
import Bool.Law.ArlLawManager;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;

import SIL.Doc.LawType;
import SIL.Doc.SCompNature;
import SIL.Doc.SLawUtils;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SLogFailureMode;

public class SCmdUpdateFailureModeSolver extends SCmdUpdateFailureMode
{
    ////////////////////////////////////////////////////////////
    public SCmdUpdateFailureModeSolver(final Document doc, final SLogComponentSolver component)
    {
        super(doc, component);
    }

    ////////////////////////////////////////////////////////////
    @Override
    protected SLogComponentSolver getComp() { return (SLogComponentSolver)super.getComp(); }

    ////////////////////////////////////////////////////////////
    @Override
    protected void updateFailureModes(final CmdArray cmds)
    {
        // No super call is made here, so any superclass failure-mode commands are left out for
        // solvers.
        cmds.add(this.updateSolverDU());
        cmds.add(this.updateSolverSD());
    }

    ////////////////////////////////////////////////////////////
    private Command updateSolverDU()
    {
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");
        final BooleanReference boolRef = this.getComp().getBooleanReference();

        // A null reference, or one that is itself a solver, falls to the law-type branch.
        if (boolRef!=null && !(boolRef instanceof SLogComponentSolver))
        {
            final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.DU);
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);
        }

        else 	
        {
            final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.DU);
            final LawType lt = (LawType)this.getComp().getTrueProperty("LawType");

            Law law = null;
            // A law type other than CST, TPC or LAW_SPEC leaves law null, and that null is passed
            // on to changeLaw.
            if (lt==LawType.CST)
                law = SLawUtils.createCST(this.getComp().getTrueProperty("SolverPFD").toString(), 
                    this.getComp().getTrueProperty("SolverPFH").toString());

            else if (lt==LawType.TPC)
                law = SLawUtils.createTPC(this.getEvaluator(), this.getComp().getTrueExpr("Lambda", false), this.getComp().getLambdaStar(),
                    this.getComp().getMu(), this.getComp().getTau(), this.getComp().getTeta(), this.getComp().getGamma(), this.getComp().getPi(), this.getComp().getX(), 
                    this.getComp().getSigma(), this.getComp().getOmegaTest(), this.getComp().getOmegaReparation());

            else if (lt==LawType.LAW_SPEC)
                law = (Law)this.getComp().getTrueProperty("Law");

            return this.changeLaw(fm, law);
        }
    }

    ////////////////////////////////////////////////////////////
    private Command updateSolverSD()
    {
        final ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");

        final SLogFailureMode fm = this.getComp().getFailureMode(FailureModeType.SD);

        final SCompNature compNature = (SCompNature)this.getComp().getTrueProperty("CompNature");

        // A non-INSTRUM solver gets a constant 0 SD law with ComputeBehavior.FALSE.
        if (compNature!=SCompNature.INSTRUM)
            return this.changeLaw(fm, lawMng.createCstLaw(0.0), ComputeBehavior.FALSE);

        else {

            // The SD law type comes from "SafeModeLaw", separate from the "LawType" used for DU.
            final LawType lt = (LawType)this.getComp().getTrueProperty("SafeModeLaw");

            if (lt==LawType.CST)
                return this.changeLaw(fm, SLawUtils.createCST(this.getComp().getPFDSafe(), this.getComp().getPFHSafe()));

            else if (lt==LawType.LAW_SPEC)
                return this.changeLaw(fm, (Law)this.getComp().getTrueProperty("LawSafe"));

            else
                assert(false);

            // Reached when SafeModeLaw is neither CST nor LAW_SPEC, after the assert when
            // assertions are enabled.
            return null;
        }
    }

}
