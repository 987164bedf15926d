/*
 * Creates a new SIF with its graphic tool, three parts (sensors, solvers, actuators) each with a
 * first channel, and a graph, on a fitting page. These structural steps go into one failable array
 * run by a single firstdo, which is then kept in the main command array along with the linked SRS
 * handling, the result initialization and the curve tool; undo and redo replay that array, and
 * redo reselects the SIF. Default models and the chart model are applied afterwards without being
 * recorded in the array.
 */
package SIL.Cmd;

import Bool.SRS.LogSRS;
import Bool.ViewOneLogSelection;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.CmdCourbeControleurImport;
import Cvt.Cmd.CmdCreateGraph;
import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.Command;
import Cvt.Courbe.CourbeControleur;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Util.File.GrifDirectories;

import SIL.Doc.SLogComponent;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;

import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class SCmdCreateSSIF extends Command
{
    private final CmdArray _cmds;
    private SSIF _log;

    public SCmdCreateSSIF(Document doc)
    {
        super(doc);
        _cmds = new CmdArray(doc);
    }

    @Override
    public void firstdo()
    {
        boolean newPage = false;
        Page page = _doc.getCurrentPage();
 
        // nouvelle page si la page courante n'est pas de type 2 ou contient deja un SIF
        if (page.getMngType() != 2) {
            newPage = true;
        } else {
            Iterator iterator = page.iterator();
            while (iterator.hasNext()) {
                ToolGraph toolGraph = (ToolGraph) iterator.next();
                if (toolGraph instanceof ToolSIF) {
                    newPage = true;
                    break;
                }
            }
        }
        // When a page is created, _page, a field not declared in this class, is set to it, and
        // every later step given setCurrentPage uses it.
        if (newPage) {
            CmdPageNew pageNew = new CmdPageNew(_doc, true);
            pageNew.setDefaultType(2);
            pageNew.firstdo();
            _page = pageNew.getNewPage();
            _cmds.add(pageNew);
        }

        CmdArrayFailable createCmdSIF = new CmdArrayFailable(_doc);
        DataManager mng = _doc.getLogicalManager();
        _log = new SSIF();
        _log.setDoc(_doc);
        CvtLong ID = (CvtLong) _log.getProperty("ID");

        // The ID is changed in place on the CvtLong held by the SIF, set one above the last ID for
        // this number; the name is then taken from the export ID.
        ID.setValue(mng.getLastID(501) + 1L);
        _log.setProperty("Name",  _log.getExportID());

        final ToolSIF toolSif = new ToolSIF();
        toolSif.setParentPage(_doc.getCurrentPage());
        toolSif.setParentDoc(_doc);
        toolSif.setCoord(20.0, 15.0);
        toolSif.setSif(_log);
        // Inline command that attaches the tool to the SIF through the mediator: firstdo just
        // calls redo, and undo detaches the tool, so it can sit in the failable array.
        Command cmd = new Command(_doc) {
            @Override
            public void undo() {
                _doc.getMediator().removeLogical(toolSif);
            }

            @Override
            public void redo() {
                _doc.getMediator().addLogical(toolSif, SCmdCreateSSIF.this._log);
            }

            @Override
            public boolean isUndoable() {
                return true;
            }

            @Override
            public void firstdo() {
                redo();
            }
        };    
        cmd.setCurrentPage(_page);
        // Every step is added with RollBack_On_noEffect and runs in insertion order when
        // createCmdSIF.firstdo is called: the tool, then each part followed by a channel at index
        // 0, then the graph.
        createCmdSIF.add(cmd, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
        
        SPart sensorsPart = new SPart(SPart.PartID.SENSORS);
        SCmdAddSon cmdAddSon = new SCmdAddSon(_doc, _log, sensorsPart);
        createCmdSIF.add(cmdAddSon, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);

        SCmdCreateChanel cmdChan = new SCmdCreateChanel(_doc, sensorsPart, 0);
        createCmdSIF.add(cmdChan, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);

        SPart solverPart = new SPart(SPart.PartID.SOLVERS);
        cmdAddSon = new SCmdAddSon(_doc, _log, solverPart);
        createCmdSIF.add(cmdAddSon, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);

        cmdChan = new SCmdCreateChanel(_doc, solverPart, 0);
        createCmdSIF.add(cmdChan, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);

        SPart actuatorsPart = new SPart(SPart.PartID.ACTUATORS);
        cmdAddSon = new SCmdAddSon(_doc, _log, actuatorsPart);
        createCmdSIF.add(cmdAddSon, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);

        cmdChan = new SCmdCreateChanel(_doc, actuatorsPart, 0);
        createCmdSIF.add(cmdChan, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);


        CmdCreateGraph cmdCreateGraph = new CmdCreateGraph(_doc, toolSif);
        cmdCreateGraph.setCurrentPage(_page);
        createCmdSIF.add(cmdCreateGraph, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
        createCmdSIF.firstdo();

        _cmds.add(createCmdSIF);

        LogSRS.createCmdSRSLinkedSIF(_log, _cmds);


        SCmdInitBDDCAResult cmdinitBdd = new SCmdInitBDDCAResult(_doc, _log);
        cmdinitBdd.setCurrentPage(_page);
        cmdinitBdd.firstdo();
        _cmds.add(cmdinitBdd);


        SCmdCreateSToolCourbe cmdCreateToolCourbe = new SCmdCreateSToolCourbe(_doc, _log);
        cmdCreateToolCourbe.setCurrentPage(_page);
        cmdCreateToolCourbe.firstdo();
        _cmds.add(cmdCreateToolCourbe);


        ((ViewOneLogSelection) _doc.getAppl().getView()).setSelection(_log, true);

        // Components are gathered recursively; one without a default model file is skipped, and an
        // exception from one is collected so the rest still get their models, with all failures
        // shown together afterwards.
        GRIFMessages msgs = new GRIFMessages();
        List<? extends SLogComponent> comps = _log.getAllComponentsRec();
        for (SLogComponent comp : comps) {
            File model = comp.getDefaultModelFile();
            if (!model.exists()) {
                continue;
            }
            try {
                SCmdSifUseModel useModel = new SCmdSifUseModel(_doc, comp);
                useModel.setModelFile(model);
                useModel.firstdo();
            } catch (Exception e) {
                msgs.addException(e);
                
            }
        }
        if (!msgs.isEmpty()) {
            GRIFMessagesBox.showMessages(getView(), msgs);
        }

        // The default chart model, read from the user's module home directory, is imported onto
        // the new curve tool only when the logical manager has no sub-managers and the file
        // exists.
        if (_doc.getLogicalManager().getSubManagers() == null)
        {
            File chartModel = new File(  GrifDirectories.getModuleHomeForUser(getDoc().getAppl().getID()) ,  CourbeControleur.getDefaultModelName());
            if (chartModel.exists()) {
                CmdCourbeControleurImport useModel = new CmdCourbeControleurImport(_doc, cmdCreateToolCourbe.getToolCourbe(), chartModel, false);
                useModel.firstdo();
            }
        }	

    }
    
    
    @Override
    public void undo()
    {
        _cmds.undo();
    }

    @Override
    public void redo()
    {
        // Reselects the SIF in the view, as firstdo does after creation.
        _cmds.redo();
        ((ViewOneLogSelection) _doc.getAppl().getView()).setSelection(_log, true);
    }
    @Override
    public boolean isUndoable()
    {
        return true;
    }

	public Logical getCreatedLog() {
		return _log;
	}    
	
}
