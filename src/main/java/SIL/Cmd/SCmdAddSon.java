/*
 * Adds a son to a parent as one undoable command; every effect is gathered in a single CmdArray,
 * so undo and redo replay them together. firstdo may redirect the parent to its boolean reference
 * after confirmation and may switch the document out of the simple SIL mode. It then queues adding
 * the son to the manager, the new sons list, a channel trip limit, a plugin update, generated
 * failure modes and the generated CCF commands, and runs them in that order.
 */
package SIL.Cmd;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Res.ResCvt;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogWithSons;
import SIL.Res.ResSIL;
import SIL.UseModeSilDefault;
import SIL.UseModeSilSimple;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class SCmdAddSon extends Command
{
  private SLogWithSons _parent;
  private LogSILBDDVariable _son;
  private CmdArray _cmds;
  /**
   * When false, the son is not added to the logical manager, and setParent receives the same flag.
   */
  private boolean _addToManager;

  public SCmdAddSon(Document doc, SLogWithSons parent, LogSILBDDVariable son,
                    boolean addToManager)
  {
    super(doc);
    _parent = parent;
    _son = son;
    _cmds = new CmdArray(_doc);
    _addToManager = addToManager;
  }

  public SCmdAddSon(Document doc, SLogWithSons parent, LogSILBDDVariable son)

  {
    this(doc, parent, son, true);
  }

  @Override
  public void firstdo()
  {
    // Without a document the command is marked without effect and nothing is queued.
    if (_doc == null)
    {
      withoutEffect = true;
      return;
    }
    // When the parent has a boolean reference, the son goes to the referenced object instead, once
    // the user confirms; the cast requires that object to be an SLogWithSons.
    if (_parent instanceof WithBooleanReference)
    {
      BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) _parent);
      if (ref != null)
      {
        int res = CvtOptionPane.showConfirmDialog(_doc.getAppl().getCurrentModal(),
                                                  ResCvt.msgFormat("DLG_MSG_BOOL_REF_MODIFY", _parent.getUserUnderstandableName(), ((Logical) ref).getUserUnderstandableName()),
                                                  ResCvt.getString("GLOBAL_WARNING"),
                                                  JOptionPane.OK_CANCEL_OPTION);
        // Cancel, or closing the dialog, stops the command.
        if (res != JOptionPane.OK_OPTION)
        {
          withoutEffect = true;
          return;
        }
        _parent = (SLogWithSons) ref;
      }
    }

    if (UseModeSilSimple.isCurrent(_doc)) // Si c'est SIL Simple
    {
      UseModeSilSimple mode = UseModeSilSimple.get();
      if (!mode.canAddSon(_parent, _son))
      {
        String[] buttons =
        {
          ResSIL.getString("DLG_MODE_SILSIMPLE_TO_DEFAULT"),
          ResCvt.getString("GLOBAL_CANCEL")
        };

        int res = CvtOptionPane.showOptionDialog(_doc.getAppl().getCurrentModal(), ResSIL.getString("DLG_MODE_SILSIMPLE_LIMITATION"),
                                                 ResCvt.getString("GLOBAL_WARNING"),
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null,
                                                 buttons,
                                                 buttons[0]);
        // Only the cancel button, index 1 and equal to NO_OPTION, stops the command; closing the
        // dialog returns another value, and the mode is switched anyway.
        if (res == JOptionPane.NO_OPTION)
        {
          withoutEffect = true;
          return;
        }
        CmdChgOptionDoc cmd = new CmdChgOptionDoc(_doc, "UseMode", "UseModeChoice", UseModeSilDefault.get().getOptKey());
        // The mode change runs at once, ahead of the queued steps, and is added to the array so it
        // is undone with them.
        cmd.firstdo();
        _cmds.add(cmd);
      }
    }

    if (_addToManager)
    {
      CmdLogDataAdd cmdAdd = new CmdLogDataAdd(_doc, _doc.getLogicalManager(), _son);
      _cmds.add(cmdAdd);
    }
    // The new list copies the parent's current sons and appends the son at the end; a missing
    // property or list counts as no sons.
    FormatLogicals fl = _parent.getFLProperty("sons");
    List<Logical> lst = new ArrayList<>();
    if (fl != null)
    {
      if (fl.getLogicals() != null)
      {
        lst.addAll(fl.getLogicals());
      }
    }
    lst.add(_son);
    _son.setParent(_parent, _addToManager);
    CmdLogModifierFormatLogical cmdMod = new CmdLogModifierFormatLogical(_doc, _parent, "sons", lst);
    _cmds.add(cmdMod);

    if (_parent instanceof SChanel)
    {
      SChanel chanel = (SChanel) _parent;
      // For a channel whose "sord" property is not "M", the trip limit is set to the channel's
      // expected value; this property must be present, since equals is called on it.
      if (!chanel.getProperty("sord").equals("M")) // si signe n'est pas une entree
      {
        // On impose le tripLimit
        SCmdBDDVarChange cmd = new SCmdBDDVarChange(_doc, chanel, "tripLimit", new CvtLong(chanel.getExpectedTripLimit()));
        _cmds.add(cmd);
      }
    }

    if (_parent instanceof WithPluginDefine)
    {
      // The plugin update is called with null, and the command it returns is queued.
      Command cmd = ((WithPluginDefine) _parent).updateFromPlugin(null);
      _cmds.add(cmd);
    }

    // Quand le fils est un SLogComponent (par exemple Actuator, Sensor, Solver), on cree les failuresmode associees generees
    if (_son instanceof SLogComponent)
    {
      SLogComponent comp = (SLogComponent)_son;
      _cmds.add(new SCmdCreateFailureModeGenerated(getDoc(), comp));
      _cmds.add(SCmdUpdateFailureMode.updateFailureMode(getDoc(), comp));
    }
    // The CCF steps are queued for every parent, after the son and its failure modes.
    _cmds.add(new SCmdCreateCCFGenerated(_doc, _parent));
    _cmds.add(new SCmdUpdateCCF(_doc, _parent));
    // Every queued step runs here in insertion order; undo and redo delegate to the same array.
    _cmds.firstdo();
  }

  @Override
  public void undo()
  {
    _cmds.undo();
  }

  @Override
  public void redo()
  {
    _cmds.redo();
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
