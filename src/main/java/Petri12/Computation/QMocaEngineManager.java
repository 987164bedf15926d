/*
 * Reads an engine result file into a QMocaCaseAnalysis and derives the subsets flagged for
 * specific display. parseResult first clears the analysis and lets a QMocaXMLReader fill it. It
 * then appends any reader messages to the analysis' StdErr file. Last, it filters the full
 * place-sojourn and transition-frequency results into their SPECIF counterparts.
 * createEmptyCaseAnalysis and getModificationCommand supply the matching analysis type and edit
 * command.
 */
package Petri12.Computation;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTargetVal;
import Computation.CmdEditCAParams;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.Document;

import Moca.Computation.MocaCAPointSojournTime;
import Moca.Computation.MocaComputeType;
import Moca.Computation.MocaEngineManagerForVars;

import Petri12.Cmd.QCmdChangeMoca12Data;

import Util.Logging.GRIFMessageSaxParseException;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.FileWriter;

import org.xml.sax.SAXParseException;

public class QMocaEngineManager extends MocaEngineManagerForVars {

    /**
     * Because of the cast, the analysis passed in must be a QMocaCaseAnalysis.
     */
    protected QMocaXMLReader createXMLReader(CaseAnalysis ca, EngineComputeHelper helper) {
        return new QMocaXMLReader((QMocaCaseAnalysis )ca, helper);
    }

    protected void parseResult(CaseAnalysis ca, EngineComputeHelper helper) throws WrongResultsComputationException {
        try {
            // Clearing first means a missing or too-short result file leaves an empty analysis
            // rather than stale results.
            ca.clearResults();
            
            File engineResult = ca.getFile("Result");
            // A file under 4 bytes is treated as holding no results and is skipped without error.
            if (engineResult == null || engineResult.exists() == false || engineResult.length() < 4) {
                return;
            }
  
            QMocaXMLReader v4Reader = createXMLReader(ca,  helper);
            v4Reader.process(engineResult, false);
            String msg = v4Reader.getMessages().toString();
            // The messages are appended, so earlier StdErr content is kept.
            if (msg.isEmpty() == false) {
                File stdErr = ca.getFile("StdErr");
                FileWriter fr = new FileWriter(stdErr, true);
                fr.write(msg);
                fr.close();
            }
            
            // A point is kept only when its target is logical and that logical has the
            // SpecifResult property set. For example, of three sojourn points where only one
            // target carries SpecifResult, the new result holds just that point. Adding it
            // replaces the previous SPECIF slot.
            CAResult<MocaCAPointSojournTime> sojournAll = (CAResult<MocaCAPointSojournTime>)ca.getCAResult(3, MocaComputeType.PLACE_SOUJOURN, null);
            CAResult<MocaCAPointSojournTime> sojournSpecif = new CAResult<MocaCAPointSojournTime> ();
            sojournSpecif.setComputeType(MocaComputeType.PLACE_SOJOURN_SPECIF);
            for (MocaCAPointSojournTime mocaCAPointSojournTime : sojournAll) {
                CATarget tgt = mocaCAPointSojournTime.getTarget();
                if (tgt instanceof CATargetLogical && ( ( CATargetLogical )tgt).getLogical().getBoolProperty("SpecifResult")) {
                    sojournSpecif.add(mocaCAPointSojournTime);
                }
            }

            ca.addResult( sojournSpecif);
            
            CAResult<CAPointTargetVal> freqAll = (CAResult<CAPointTargetVal>) ca.getCAResult(4, MocaComputeType.TRANS_FREQ, null);
            CAResult<CAPointTargetVal> freqSpecif = new CAResult<CAPointTargetVal> ();
            freqSpecif.setComputeType(MocaComputeType.TRANS_FREQ_SPECIF);
            for (CAPointTargetVal caPointTargetVal : freqAll) {
                CATarget tgt = caPointTargetVal.getTarget();
                if (tgt instanceof CATargetLogical && ( ( CATargetLogical )tgt).getLogical().getBoolProperty("SpecifResult")) {
                    freqSpecif.add(caPointTargetVal);
                }
            }
            ca.addResult(freqSpecif);
            
            
        } catch (SAXParseException spe) {
            Loggeur.log(Loggeur.SEVERE, GRIFMessageSaxParseException.createMessage(spe));
        } catch (Exception e) {
            Loggeur.log(e);
            throw new WrongResultsComputationException(ca, e.getMessage());
        }
    }

    public CaseAnalysis createEmptyCaseAnalysis(String type) {
        QMocaCaseAnalysis ca = new QMocaCaseAnalysis();
        ca.setCAType(type);
        ca.setName("default-Moca");
        return ca;
    }

    @Override
    public CmdEditCAParams getModificationCommand(Document doc, CaseAnalysis ca) {
        return new QCmdChangeMoca12Data(doc, ca);
    }
}
