/*
 * Specializes the drawing view for a Petri net so that mouse input in the "simul" mode fires
 * transitions and opens simulation popup menus, while other modes fall back to the base view.
 * modeChanged ties mode switches to the simulation lifecycle: any "create" mode stops a running
 * simulator, and "simul" checks the net, writes it to a temporary Moca file, builds a simulator
 * from that file, then initializes and starts it. Every failure on that path goes through
 * errOnLaunchSimulation, which stops the simulator, restores the cursor and switches back to a
 * create mode with the Select tool. Popup menus list transitions whose Valid property is true,
 * with nested submenus for groups.
 */
package Petri;

import Cvt.Appl;
import Cvt.Box.BoxParseFileError;
import Cvt.CentralizedMode;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolSelect;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Mediator;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;
import Cvt.View;

import Moca.MoK10Simulator;

import Petri.Doc.PDoc;
import Petri.Doc.PLogTrans;
import Petri.Doc.PNetComputeHelper;
import Petri.Doc.PNetManager;
import Petri.Doc.PSimulator;
import Petri.Doc.PToolLink;
import Petri.Doc.PToolPlace;
import Petri.Doc.PToolTrans;

import Util.Bean.CvtBool;
import Util.Event.CvtEvent;
import Util.File.TemporaryFileCreator;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Vue specialisee
 */
public class PView extends View {

  public PView(Appl appl) {
    super(appl);
    _viewBackground = Color.white;
    _viewContour    = new Color(0x5B,0x2E,0x00);
  }

  public void mousePressed(MouseEvent e) {
    Document doc = m_Appl.getDocument();
    if (doc == null)
      return;
    // In simul mode the event is marked consumed after the simulation handler runs; every other
    // mode goes to the base view's handler.
    if (getCurrentMode().isMode(doc, "simul")) {
      simulMousePressed(e);
      e.consume();
    } else
      super.mousePressed(e);
  }

  public void mouseReleased(MouseEvent e) {
    Document doc = m_Appl.getDocument();
    if (doc == null)
      return;
    if (getCurrentMode().isMode(doc, "simul")) {
      simulMouseReleased(e);
      e.consume();
    } else
      super.mouseReleased(e);
  }

  public void mouseClicked(MouseEvent e) {
    Document doc = m_Appl.getDocument();
    if (doc == null)
      return;
    // Clicks are handled only in simul and create modes; in any other mode they are dropped
    // without reaching the base view.
    if (getCurrentMode().isMode(doc, "simul"))
      simulMouseClicked(e);
    else if (getCurrentMode().isMode(doc, "create"))
      editMouseClicked(e);
  }

  protected boolean simulMousePressed(MouseEvent e) {
    translateMouseEvent(e);
    Document doc = getDocument();

    // The area returned by clearPage is added to the clip region before the press is handled, so
    // the cleared part is repainted.
    addClipArea(doc.getGraphicManager().clearPage(doc.getCurrentPage()));

    ToolGraph grf = doc.getGraphicManager().findToolGraphForConnection(e);
    // A popup trigger takes priority, and a double-click on a group is left for simulMouseClicked.
    // Otherwise only a left-button press with the Select tool active is forwarded to that tool,
    // followed by a view refresh.
    if (CvtEvent.isPopupTrigger(e))
      onMousePopupTriggered(e);
    else if ((grf instanceof ToolGroup) && (e.getClickCount() == 2)) {
    } else {
      ToolGraph sel = getCurrentTool();
      if ((sel instanceof ToolSelect) && (e.getButton()==MouseEvent.BUTTON1)) {
        sel.onCreatePress(e, doc, getGraphics());
        updateView();
      }
    }
    return true;
  }

  private boolean simulMouseReleased(MouseEvent e) {
    translateMouseEvent(e);
    Document doc = getDocument();

    ToolGraph grf = doc.getGraphicManager().findToolGraphForConnection(e);
    // Releasing on a transition graphic fires its logical transition. The cast assumes the
    // mediator maps transition graphics to PLogTrans objects. Without a simulator, the release
    // only writes a severe log entry.
    if (CvtEvent.isPopupTrigger(e))
      onMousePopupTriggered(e);
    else if (grf instanceof PToolTrans) {
      PLogTrans tr = (PLogTrans)doc.getMediator().getLogical(grf);
      PSimulator simulator = ((PNetManager)doc.getLogicalManager()).getSimulator();
     	if (simulator != null)
        	simulator.fireTransition(tr);
     	else
       	Loggeur.log(Loggeur.SEVERE, "Call fire transition without simulator");
    }
    return true;
  }

  private void onMousePopupTriggered(MouseEvent e) {
    Document doc = getDocument();
    ToolGraph grf = doc.getGraphicManager().findToolGraphForConnection(e);
    // An empty spot shows the page menu, but only if at least one entry was added. Places,
    // transitions and links get no menu. The show position is the event position multiplied by the
    // zoom.
    if (grf == null) {
      JPopupMenu sub = new JPopupMenu();
      if (createPopupMenuSimulPage(doc.getCurrentPage(), sub)) {
      	double zoom = getZoom();
      	sub.show(e.getComponent(), (int) (e.getX() * zoom), (int) (e.getY() * zoom));
      }
    } else if (grf instanceof ToolGroup)
      createPopupMenuSimulGroup((ToolGroup)grf, e);
    else if (grf instanceof PToolPlace) {
    } else if (grf instanceof PToolTrans) {
    } else if (grf instanceof PToolLink) {
    }
  }

  protected void editMouseClicked(MouseEvent event) {
    super.mouseClicked(event);
  }

  protected void simulMouseClicked(MouseEvent e) {
    translateMouseEvent(e);

    // A left double-click on a group selects that group's page in the application's page list. A
    // double-click anywhere else calls selectedQuitGroup.
    if ((e.getClickCount() == 2) && (e.getButton()==MouseEvent.BUTTON1)) {
      ToolGraph tg = getDocument().getGraphicManager().findToolGraphForConnection(e);
      if ((tg != null) && (tg instanceof ToolGroup)) {
        getAppl().getPages().setSelectedItem(((ToolGroup)tg).getGroup());
      } else
        selectedQuitGroup();
    }
  }


  protected BoxParseFileError _simulErrorDlg = null;
  protected BoxParseFileError getSimulErrorDlg() {
    // The dialog is created on first use and reused for later launch errors.
    if (_simulErrorDlg == null) {
      _simulErrorDlg = new BoxParseFileError(getAppl().getFrame()) {
        protected String getLineRegex(){
          return "^line ([0-9]+) : ";
        }

        protected int getGroupLine(){
          return 1;
        }
      };
    }
    return _simulErrorDlg;
  }

  /**
   * Returns true when the launch failed and false when it succeeded. Each step runs only if no
   * earlier step set stop. The wait cursor is replaced by the cursor saved on entry before
   * returning.
   */
  protected boolean launchSimul(PNetManager math) {
    Cursor oldcursor = getAppl().getFrame().getCursor();
    getAppl().setApplCursor(Cursor.WAIT_CURSOR);
    boolean stop = false;
    File out = null;
    if (!stop) {
      try {
        out = TemporaryFileCreator.createTempFile("Moca", ".mk10");
      } catch (IOException e) {
        CvtOptionPane.showMessageDialog(this, ResCvt.getString("DLG_MSG_GENERATE_DATA_ERROR") + "\n" + e.getMessage());
        e.printStackTrace();
        stop = true;
      }
    }
    if (!stop) {
      try {
        FileWriter fw = new FileWriter(out);
        BufferedWriter bw = new BufferedWriter(fw, 256);
        PNetComputeHelper computeHelper = (PNetComputeHelper) math.getComputeHelper();
        computeHelper.printToMoca(bw,1);
        // Closing the writer flushes its buffer, so the file is complete before the simulator
        // reads it.
        bw.close();
      } catch (IOException e) {
        CvtOptionPane.showMessageDialog(this, ResCvt.getString("DLG_MSG_GENERATE_DATA_ERROR") + "\n" + e.getMessage());
        e.printStackTrace();
        stop = true;
      }
    }
    if (!stop) {
      try{
        // The simulator is built from the written file and put in its initial state before it is
        // handed to the manager.
        MocaSimulator sim = MoK10Simulator.createFromFile(out.getAbsolutePath());
        sim.goInitialState();
        math.createSimulator(sim);
      } catch (MocaException e) {
        BoxParseFileError dlg = getSimulErrorDlg();
        try {
          // The dialog reads the generated file together with the error message, so this must
          // happen before the file is deleted below.
          dlg.prepareArea(out, e.getMessage());
          dlg.setIdTitle("DLG_SIMULT_LAUNCH_ERROR");
          dlg.DoModal();
        } catch (IOException e2) {
          CvtOptionPane.showMessageDialog(this, ResCvt.getString("GLOBAL_ERROR"));
          e.printStackTrace();
        }
        stop = true;
      }
    }
    // The temporary file is removed whether or not the launch succeeded, but only if it was
    // created.
    if(out!=null)
      out.delete();

    Appl.getAppl().setApplCursor(oldcursor);
    return stop;
  }

  private void errOnLaunchSimulation(Cursor oldcursor) {
    PDoc doc = (PDoc)getDocument();
    // Stops the simulator if there is one, restores the cursor, then switches the application to a
    // create mode with the Select tool.
    PNetManager mng = (PNetManager)doc.getLogicalManager();
    PSimulator simulator = mng.getSimulator();
    if (simulator != null)
      mng.stopSimulation();
    Appl.getAppl().setApplCursor(oldcursor);

    CentralizedMode modes = getAppl().getModes();
    ToolsMode mode = getAppl().getModes().getACreateMode();
    mode.setCurrentTool("Select");
    modes.setValue(mode);
  }

  /*
      Activation du mode adequat
        - le mode create       ==> garantit l'arret de la simulation si elle etait en cours.
        - le mode'simul'       ==> (re)lance la simulation : creation du simulateur Moca,
                                   puis initialisation et demarrage de la simulation.
  */
  public void modeChanged() {
    PDoc doc = (PDoc)getDocument();
    PAppl appl = (PAppl)doc.getAppl();
    PNetManager mng = (PNetManager)doc.getLogicalManager();
    PSimulator simulator = mng.getSimulator();
    Page pg = doc.getCurrentPage();
    String mode = appl.getCurrentMode().getID();

    // Mode IDs starting with "create" stop the simulation, "simul" restarts it, and any other mode
    // only redraws.
    addClipArea(doc.getGraphicManager().clearPage(pg));

    if (mode.startsWith("create")) {
      if (simulator != null) {
        mng.stopSimulation();
      }
    } else if (mode.equals("simul")) {
      // An existing simulator is stopped first, so entering simul always starts from a fresh
      // simulator.
      if (simulator != null) {
        mng.stopSimulation();
      }
      // Curseur d'attente pendant le lancement
      Cursor oldcursor = getAppl().getFrame().getCursor();
      Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);

      // Est-il possible de simuler ?
      // Lecture de la liste d'erreurs
      GRIFMessages err = new GRIFMessages();
      // isCorrect fills err. Any real error aborts the launch whatever the dialog returns. With
      // only non-error messages, the launch aborts just when the box returns -1.
      if (!mng.isCorrect(err, doc.getDocOptions())) {
        // Est-ce suffisant pour arreter la simulation ?
        int result = GRIFMessagesBox.showMessages(Appl.getAppl().getCurrentModal(), err, null);
        if (err.containsErrors()) {
          errOnLaunchSimulation(oldcursor);
          return;
        }
        // Sans erreur, arret si la boite de messages renvoie -1
        if (result == -1) {
          errOnLaunchSimulation(oldcursor);
          return;
        }
      }

      // Lancement de la simulatin
      boolean lauchKO = launchSimul(mng);
      // The manager is asked again for its simulator after launchSimul. A missing simulator counts
      // as a failure even when launchSimul reported success.
      simulator = mng.getSimulator();
      // La creation a-t'elle reussi ?
      if ((simulator == null) || lauchKO) {
        errOnLaunchSimulation(oldcursor);
        return;
      }

      // Initialisation de la simulation
      if (!mng.initSimulation()) {
        errOnLaunchSimulation(oldcursor);
        return;
      }

      // Tout s'est bien passe. On fait sortir le curseur du mode attente...
      Appl.getAppl().setApplCursor(oldcursor);

      // Demarrage de la simulation
      if (!mng.startSimulation()) {
        errOnLaunchSimulation(oldcursor);
        return;
      }
    }
    // Reached only when no early return happened, so failure paths rely on errOnLaunchSimulation
    // instead of this redraw.
    updateAllView();
  }

  protected void createPopupMenuSimulGroup(ToolGroup group, MouseEvent e) {
    JPopupMenu popup = new JPopupMenu();
    popup.add(new JMenuItem(new EditGroup(group)));
    popup.addSeparator();
    createPopupMenuSimulPage(group.getGroup(), popup);
    // When no transition entry was added, the menu holds just the enter item and the separator
    // (count 2), so the trailing separator at index 1 is removed.
    if (popup.getComponentCount() == 2)
      popup.remove(1);
    double zoom = getZoom();
    popup.show(e.getComponent(), (int) (e.getX() * zoom), (int) (e.getY() * zoom));
  }

  protected boolean createPopupMenuSimulPage(Page cur, JComponent menu) {
    boolean result = false;
    Mediator mediator = getDocument().getMediator();
    // Recurses into nested groups and returns true if an entry was added at any depth. A group
    // submenu is attached only when its own recursion added something. Transitions without a
    // logical object are skipped. The Valid property is read as a CvtBool.
    for (Iterator i = cur.iterator(); i.hasNext();) {
      ToolGraph grf = (ToolGraph)i.next();
      if (grf instanceof PToolTrans) {
        PLogTrans tr = (PLogTrans)mediator.getLogical(grf);
        if ((tr != null) && (((CvtBool)tr.getProperty("Valid")).Bool())) {
          menu.add(new JMenuItem(new FireTrans(tr)));
          result = true;
        }
      } else if (grf instanceof ToolGroup) {
        ToolGroup tGrp = (ToolGroup)grf;
        JMenu sub = new JMenu(tGrp.getGroup().getName());
        if (createPopupMenuSimulPage(tGrp.getGroup(), sub)) {
          menu.add(sub);
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Menu action that makes the group's page the document's current page.
   */
  class EditGroup extends AbstractAction {
    ToolGroup _tGrp;

    public EditGroup(ToolGroup tGrp) {
      super(ResCvt.getString("MENU_GROUP_ENTER"));
      _tGrp = tGrp;
    }
    public void actionPerformed(ActionEvent evt) {
      getDocument().setCurrentPage(_tGrp.getGroup());
    }
  }

  class FireTrans extends AbstractAction {
    PLogTrans _tr;
    public FireTrans(PLogTrans tr) {
      // The menu label is the transition's export string. Firing uses the same simulator check as
      // a mouse release.
      super(tr.getExport());
      _tr = tr;
    }
    public void actionPerformed(ActionEvent evt) {
      PNetManager math = (PNetManager)getDocument().getLogicalManager();
      PSimulator simulator = math.getSimulator();
     	if (simulator != null)
        	simulator.fireTransition(_tr);
     	else
       	Loggeur.log(Loggeur.SEVERE, "Call fire transition without simulator");
    }
  }
}
