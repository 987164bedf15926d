/*
 * Provides the drawing view for Petro documents and adds a simulation mode on top of the base
 * View. When the mode switches to "simul", modeChanged validates the document and exports it to a
 * Petri12 QDoc, which it keeps in the document's OComputeCache. It then launches a QSimulator
 * through OLaunchSimuAction and initialises and starts the PetroManager simulation. Each failed
 * step goes through errOnLaunchSimulation, which rolls back to the Select tool. While "simul" is
 * active, mouse events go to simul* handlers that build popup menus for firing transitions and for
 * flow checks on simulation data. The view also colours pages by page type and imports dropped
 * templates as one undoable command.
 */
package Petro;

import Aladdin.CvtHasp;

import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifUIAction;
import Cvt.Appl;
import Cvt.Att.Attribut;
import Cvt.Bloc.ToolGlueGroup;
import Cvt.Bloc.ToolTagOutput;
import Cvt.Box.BoxParseFileError;
import Cvt.CentralizedMode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdImportDocument;
import Cvt.Ctrl.EngineBoxWaiting;
import Cvt.Ctrl.EngineBoxWaitingWithNotes;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Graphic.ToolSelect;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Templates.TemplateDocProvider;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;
import Cvt.View;

import Moca.Moca12Verifier;

import Petri.Doc.PLogTrans;
import Petri.Doc.PNetManager;

import Petri12.Doc.QLogTrans;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;
import Petri12.QView;
import Petri12.Simul.QLaunchSimuAction;
import Petri12.Simul.QSimulator;

import Petro.Cmd.OCmdImportDocInSubSys;
import Petro.Computation.OComputeCache;
import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OLogBloc;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.OExportPetri12Action;
import Petro.Res.ResPetro;
import Petro.Res.ResTransName;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.Data.SimDataOComponentWithFlow;
import Petro.Simul.OLaunchSimuAction;
import Petro.Simul.OSimulator;
import Petro.Templates.TemplateChoiceBox;
import Petro.Templates.TemplatePageType;
import Petro.Templates.TemplateTreeNodePetroDoc;

import Util.Action.ActionAdapter;
import Util.Action.ActionStoppable;
import Util.Bean.CvtNumber;
import Util.Bean.CvtPair;
import Util.Event.CvtEvent;
import Util.Exception.GrifException;
import Util.Exception.GrifUIException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Txt.TextWrapper;
import Util.UniqFlag;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OView extends View {
	/**
	 * Assigns the background and contour colours after super(appl), so these values replace any
	 * defaults the base constructor set.
	 */
	public OView(Appl appl) {
		super(appl);
		_viewBackground = Color.white;
		_viewContour = new Color(30, 60, 60);
	}

	/**
	 * Process pages use PROCESS_BACKGROUND and every other page type uses UTILITY_BACKGROUND;
	 * getBackGround applies this rule.
	 */
	public static final Color PROCESS_BACKGROUND = Color.WHITE;
	public static final Color UTILITY_BACKGROUND = new Color(215, 240, 247);

	@Override
	public Color getBackground() {
		// Falls back to the base View colour when there is no document or no current page;
		// otherwise the static page-type rule decides.
		Document doc = getDocument();
		if (doc == null) {
			return super.getBackground();
		}
		Page pg = doc.getCurrentPage();
		if (pg == null) {
			return super.getBackground();
		}
		return getBackGround(pg);
	}

	/**
	 * Static so a page can be coloured without a view instance. A null page is logged at SEVERE
	 * and gets white instead of throwing. Only OAppl.MODE_PROCESS maps to white; any other type,
	 * MODE_UTILITY included, gets the light blue.
	 */
	public static Color getBackGround(Page page) {
		Color res;
		if (page == null) {
			Loggeur.log(Level.SEVERE, "Can't get bgColor of null page");
			res = Color.WHITE;
		} else if (page.getPageType() == OAppl.MODE_PROCESS) {
			res = PROCESS_BACKGROUND;
		} else {
			res = UTILITY_BACKGROUND;
		}
		return res;
	}

	/**
	 * Shared rollback for every failed step of the simul launch in modeChanged. It stops a
	 * simulator if one was created and restores the cursor saved before the launch. It puts the
	 * tool mode that matches the current page type back on its Select tool, then calls
	 * invalideComputeCache on the document.
	 */
	private void errOnLaunchSimulation(Cursor oldcursor) {
		PetroDoc doc = (PetroDoc) getDocument();
		PetroManager mng = (PetroManager) doc.getLogicalManager();
		OSimulator simulator = mng.getSimulator();
		if (simulator != null) {
			mng.stopSimulation();
		}
		Appl.getAppl().setApplCursor(oldcursor);

		CentralizedMode modes = getAppl().getModes();
		ToolsMode mode = null;
		// Utility pages return to the utility mode; any other page type returns to the process
		// mode.
		int pageType = getDocument().getCurrentPage().getPageType();
		if (pageType == OAppl.MODE_UTILITY) {
			mode = modes.getMode(OAppl.MODE_UTILITY_ID);
		} else {
			mode = modes.getMode(OAppl.MODE_PROCESS_ID);
		}
		mode.setCurrentTool("Select");
		modes.setValue(mode);
		doc.invalideComputeCache();
	}

	/**
	 * Every branch first clears the current page through the graphic manager and adds the returned
	 * region to the clip area. Creation and Select modes stop a running simulation. Entering
	 * "simul" while a simulator already exists stops it and returns without repainting; otherwise
	 * the launch sequence below runs.
	 */
	public void modeChanged() {
		OAppl appl = (OAppl) Appl.getAppl();
		PetroDoc doc = (PetroDoc) getDocument();
		PetroManager mng = (PetroManager) doc.getLogicalManager();
		OSimulator simulator = mng.getSimulator(true);
		Page pg = doc.getCurrentPage();

		String modeId = appl.getCurrentMode().getID();

		addClipArea(doc.getGraphicManager().clearPage(pg));

		// Any mode id that begins with "create" counts as an editing mode here.
		if (modeId.startsWith("create")) {
			if (simulator != null) {
				mng.stopSimulation();
			}

		} else if (modeId.equals("Select")) {
			if (simulator != null) {
				mng.stopSimulation();
			}
		} else if (modeId.equals("simul")) {
			if (simulator != null) {
				mng.stopSimulation();
				return;
			}
			Cursor oldcursor = Appl.getAppl().getApplCursor();
			Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);

			// Check si le doc est correct.
			GRIFMessages err = new GRIFMessages();
			// A validation problem shows the message box. The launch aborts when the messages
			// contain errors or the box returns -1, so warnings alone let the user go on.
			if (!mng.isCorrect(err, doc.getDocOptions())) {
				int result = GRIFMessagesBox.showMessages(this.getAppl().getFrame(), err, ResCvt.getString("GLOBAL_ERROR"), null);
				if (err.containsErrors() || result == -1) {
					errOnLaunchSimulation(oldcursor);
					return;
				}
				doc.setCurrentPage(pg);
				// Afficher la simulation
				Appl.getAppl().displayTabbedPanelEdit("DLG_VIEW_SIMUL");
			}

			// Récupérer le réseau de pétri associé ou le crer s'il n'existe pas.
			OComputeCache cache = doc.getCacheSimul();
			// An exported QDoc already held by the cache is reused; only an empty cache triggers a
			// new export.
			QDoc qDoc = cache.getCache();

			if (qDoc == null) {
				// The export runs with simulMode false when Simul.Doc.Compute is set either as a
				// JVM system property (Boolean.getBoolean) or as a "Simul" document option;
				// simulMode is true only when both are off.
				boolean simulDocCompute = Boolean.getBoolean("Simul.Doc.Compute");
				simulDocCompute |= doc.getDocOptions().isProperty("Simul", "Simul.Doc.Compute");
				boolean simulMode = !simulDocCompute;
				OExportPetri12Action action = new OExportPetri12Action(doc, false, simulMode, null);
				// The export runs modally inside a waiting box with notes. A null QDoc afterwards
				// aborts the launch and leaves the cache empty.
				EngineBoxWaiting box = new EngineBoxWaitingWithNotes(Appl.getAppl().getFrame(), true);
				box.setDefaultTitle(ResPetro.getString("MENU_EXPORT_PETRI12"));
				box.setAction(action);
				box.DoModal();
				box.dispose();

				qDoc = action.getQDoc();
				if (qDoc == null) {
					errOnLaunchSimulation(oldcursor);
					return;
				}
				cache.setCache(qDoc);
			}

			QNetManager qMng = (QNetManager) qDoc.getLogicalManager();
			// A true result from launchSimul is treated as failure, and the simulator must also
			// exist afterwards for the launch to continue.
			boolean lauchKO = launchSimul(qMng);
			simulator = mng.getSimulator(true);
			if ((simulator == null) || lauchKO) {
				errOnLaunchSimulation(oldcursor);
				return;
			}

			// initSimulation runs inside a modal waiting box. An exception is logged only if the
			// action is not already finished, and doAction returns true even then; success is
			// judged afterwards by reading the simulator again.
			ActionStoppable action = new ActionAdapter("Init Simulation") {
				@Override
				public boolean doAction() {
					try {
						mng.initSimulation();
					} catch (Exception e) {
						if (!isFinished()) {
							Loggeur.log(Loggeur.SEVERE, e.getMessage());
						}
					}
					return true;
				}
			};
			EngineBoxWaiting box = new EngineBoxWaiting(Appl.getAppl().getFrame());
			box.setAction(action);
			box.setDefaultTitle(ResPetro.getString("MENU_LAUNCH_SIMULATOR"));
			box.DoModal();
			box.dispose();

			simulator = mng.getSimulator();
			if (simulator == null) {
				errOnLaunchSimulation(oldcursor);
				return;
			}
			// The cursor is restored before startSimulation; a false result still goes through the
			// rollback, which restores the same cursor again.
			Appl.getAppl().setApplCursor(oldcursor);
			if (!mng.startSimulation()) {
				errOnLaunchSimulation(oldcursor);
				return;
			}
		}
		// Reached by every path that does not return early, so both a successful launch and any
		// non-simul mode change repaint all views.
		updateAllView();
	}

	/**
	 * Holds the dialog last obtained from Moca12Verifier; getSimulErrorDlg fetches it again on
	 * each call instead of reusing the field.
	 */
	private BoxParseFileError _simulErrorDlg = null;

	private BoxParseFileError getSimulErrorDlg() {
		_simulErrorDlg = Moca12Verifier.getSimulErrorDlg();
		return _simulErrorDlg;
	}

	/**
	 * Wraps the QDoc owned by the given net manager, together with this Petro document, in an
	 * OLaunchSimuAction and lets QView run it. The boolean goes straight back to modeChanged,
	 * which reads true as failure.
	 */
	private boolean launchSimul(PNetManager math) {
		PetroDoc doc = (PetroDoc) getDocument();
		QLaunchSimuAction action = new OLaunchSimuAction(doc, (QDoc) math.getDoc(), getSimulErrorDlg());
		return QView.launchSimul(action);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// No document means the event is ignored. In simul mode the event is translated and
		// handled only by the simulation handler, and the base View never sees it; in other modes
		// base handling applies unchanged.
		Document doc = m_Appl.getDocument();
		if (doc == null) {
			return;
		}
		if (getCurrentMode().isMode(doc, "simul")) {
			translateMouseEvent(e);
			if (simulMousePressed(e)) {
				e.consume();
			}
			return;
		}
		super.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Same routing as mousePressed, so the simulation popup can open whichever of press or
		// release reports the popup trigger.
		Document doc = m_Appl.getDocument();
		if (doc == null) {
			return;
		}
		if (getCurrentMode().isMode(doc, "simul")) {
			translateMouseEvent(e);
			if (simulMouseReleased(e)) {
				e.consume();
			}
			return;
		}
		super.mouseReleased(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Document doc = m_Appl.getDocument();
		if (doc == null) {
			return;
		}
		// In simul mode the click is always consumed, even when simulMouseClicked does nothing
		// with it.
		if (getCurrentMode().isMode(doc, "simul")) {
			translateMouseEvent(e);
			simulMouseClicked(e);
			e.consume();
			return;
		}
		super.mouseClicked(e);
	}

	/**
	 * Only a left double-click acts. On empty space it leaves the current group through
	 * selectedQuitGroup. On a report, tag output, group or glued group it opens that element's
	 * properties; other element types get no reaction.
	 */
	private void simulMouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				ToolGraph tg = getDocument().getGraphicManager().findToolGraphForSelection(e);
				if (tg == null) {
					selectedQuitGroup();
				} else {

					if (tg instanceof ToolReport) {
						tg.setProperties();
					} else if (tg instanceof ToolTagOutput) {
						tg.setProperties();
					} else if (tg instanceof ToolGroup) {
						tg.setProperties();
					} else if (tg instanceof ToolGlueGroup) {
						tg.setProperties();
					}

				}
			}
		}
	}

	/**
	 * Clears the page state first. It then either opens the simulation popup or, for a left press
	 * with the Select tool, forwards the press so that selection still works during simulation.
	 * Always returns true, so the caller always consumes the event.
	 */
	private boolean simulMousePressed(MouseEvent e) {
		Document doc = getDocument();
		addClipArea(doc.getGraphicManager().clearPage(doc.getCurrentPage()));

		ToolGraph grf = doc.getGraphicManager().findToolGraphForConnection(e);
		if (CvtEvent.isPopupTrigger(e)) {
			onMousePopupTriggered(e);
		} else if (!(grf instanceof ToolGroup) || (e.getClickCount() != 2)) {
			// A double-click on a group is ignored here
			ToolGraph currentTool = getCurrentTool();
			if ((currentTool instanceof ToolSelect) && (e.getButton() == MouseEvent.BUTTON1)) {
				currentTool.onCreatePress(e, doc, getGraphics());
				updateView();
			}
		}
		return true;
	}

	private boolean simulMouseReleased(MouseEvent e) {
		if (CvtEvent.isPopupTrigger(e)) {
			onMousePopupTriggered(e);
		}
		return true;
	}

	/**
	 * The menu depends on what lies under the pointer. Empty space lists the current page and
	 * shows the menu only if a component or group submenu was added. A group or glued group gets
	 * the group menu, and a node whose logical is an OComponentWithRdp gets its transition menu.
	 * Menu positions are the event coordinates multiplied by the view zoom.
	 */
	private void onMousePopupTriggered(MouseEvent e) {
		Document doc = getDocument();
		if (doc == null) {
			return;
		}
		ToolGraph grf = doc.getGraphicManager().findToolGraphForSelection(e);
		if (grf == null) {
			JPopupMenu sub = new JPopupMenu();
			if (createPopupMenuSimulPage(doc.getCurrentPage(), sub)) {
				double zoom = getZoom();
				sub.show(e.getComponent(), (int) (e.getX() * zoom), (int) (e.getY() * zoom));
			}
		} else if (grf instanceof ToolGroup) {
			createPopupMenuSimulGroup((ToolGroup) grf, e);
		} else if (grf instanceof ToolGlueGroup) {
			ToolGlueGroup sys = (ToolGlueGroup) grf;
			createPopupMenuSimulGroup(sys.getToolGroup(), e);
		} else if (grf instanceof ToolNode) {
			LogNode log = (LogNode) doc.getMediator().getLogical(grf);
			if (log instanceof OComponentWithRdp) {
				JPopupMenu sub = new JPopupMenu();
				createPopupMenuSimulComponent((OComponentWithRdp) log, sub);
				double zoom = getZoom();
				sub.show(e.getComponent(), (int) (e.getX() * zoom), (int) (e.getY() * zoom));
			}
		}
	}

	/**
	 * Builds an enter-group item, a separator, then the group page's contents. When the page adds
	 * nothing, the popup has just those two children, and the separator at index 1 is removed.
	 */
	private void createPopupMenuSimulGroup(ToolGroup group, MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		popup.add(new JMenuItem(new EditGroup(group)));
		popup.addSeparator();
		createPopupMenuSimulPage(group.getGroup(), popup);
		if (popup.getComponentCount() == 2)
			popup.remove(1);
		double zoom = getZoom();
		popup.show(e.getComponent(), (int) (e.getX() * zoom), (int) (e.getY() * zoom));
	}

	/**
	 * Mirrors the page's group hierarchy as submenus. A group becomes a JMenu that is kept only if
	 * its recursion added a submenu, and an OComponentWithRdp becomes a submenu of fireable
	 * transitions titled by its export name. The result counts only those submenus, not the check
	 * or contributor items appended afterwards. Because groups recurse into this same method,
	 * those trailing items are appended inside each group submenu too.
	 */
	private boolean createPopupMenuSimulPage(Page cur, JComponent menu) {
		Document doc = getDocument();
		boolean result = false;
		Iterator i = cur.iterator();
		while (i.hasNext()) {
			ToolGraph grf = (ToolGraph) i.next();
			if (grf instanceof ToolGroup) {
				ToolGroup tGrp = (ToolGroup) grf;
				JMenu sub = new JMenu(tGrp.getGroup().getName());
				if (createPopupMenuSimulPage(tGrp.getGroup(), sub)) {
					menu.add(sub);
					result = true;
				}
			} else {
				Logical log = doc.getMediator().getLogical(grf);
				if (log != null) {
					if (log instanceof OComponentWithRdp) {
						OComponentWithRdp comp = (OComponentWithRdp) log;
						JMenu sub = new JMenu(comp.getExport());
						if (createPopupMenuSimulComponent(comp, sub)) {
							menu.add(sub);
							result = true;
						}
					}
				}
			}
		}

		// Both flow checks are offered only when CvtHasp.getInstance().isVersionFullTotal() is
		// true, and each runs only after verifyOption accepts the document options.
		if (CvtHasp.getInstance().isVersionFullTotal()) {
			menu.add(new JMenuItem(new GrifAbstractAction("VERIFY_BOTTLENECK") {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (verifyOption())
						createActionDisplayBlockingComponentsP();
				}
			}));
			menu.add(new JMenuItem(new GrifAbstractAction("Display components with Drin!=Drout (ascendant)") {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (verifyOption())
						createActionDisplayBlockingComponentsDr();
				}
			}));
		}

		// The contributor actions are looked up by id, and addTo skips any the application does
		// not define.
		GrifUIAction action;
		action = getAppl().getAction("simulContibutors");
		addTo(menu, action);
		action = getAppl().getAction("simulContibutorsDebug");
		addTo(menu, action);

		return result;
	}

	/**
	 * Calls the addTo overload that matches the menu type, JMenu or JPopupMenu, with a generic
	 * fallback. A null action is skipped, and a GrifUIException during adding is ignored, so the
	 * menu simply lacks that item.
	 */
	private void addTo(JComponent menu, GrifUIAction action) {
		if (action != null) {
			try {
				if (menu instanceof JMenu) {
					action.addTo((JMenu) menu);
				} else if (menu instanceof JPopupMenu) {
					action.addTo((JPopupMenu) menu);
				} else {
					action.addTo(menu);
				}
			} catch (GrifUIException e) {
			}
		}
	}

	/**
	 * Refuses the flow checks with a message dialog when the "Export"/"serialization" option is
	 * set; otherwise the check may run.
	 */
	private boolean verifyOption() {
		if (getDocument().getDocOptions().isProperty("Export", "serialization")) {
			CvtOptionPane.showMessageDialog(this,
					ResCvt.msgFormat("VERIFY_BOTTLENECK_ERROR", ResPetro.getString("OPTION_EXPORT_SERIALISATION")));
			return false;
		}
		return true;
	}

	/**
	 * For every OLogBloc that is neither Src nor Tgt, compares the P list of its own simulation
	 * data with the P list that sim.getSimDataAval returns for its previous block and itself. Each
	 * index whose values differ by more than 1e-9 becomes a warning attached to that block. The
	 * visitor's accept returns false for every node and stop never stops, so it serves only to
	 * collect messages.
	 */
	private void createActionDisplayBlockingComponentsP() {

		PetroManager mng = (PetroManager) getDocument().getLogicalManager();
		OSimulator sim = mng.getSimulator();

		GRIFMessages msgs = new GRIFMessages();
		LogNode.AcceptNode compWithDiffP = new LogNode.AcceptNode() {
			@Override
			public boolean stop(LogNode comp, boolean accepted) {
				return false;
			}

			@Override
			public boolean accept(LogNode log) {
				if (!(log instanceof OLogBloc))
					return false;
				boolean isSrc = log.getBoolProperty("Src");
				if (isSrc || log.getBoolProperty("Tgt"))
					return false; // Skip source and target components

				OComponentWithFlow comp = (OComponentWithFlow) log;
				SimDataOComponentWithFlow dataOut = sim.getSimData(log, SimDataOComponentWithFlow.class);
				SimDataOComponentWithAttributs dataNk = null;
				if (log instanceof OComponentWithAttributs) {
					dataNk = sim.getSimData(log, SimDataOComponentWithAttributs.class);
				}

				OComponentWithFlow amont = (OComponentWithFlow) ((OLogBloc) log).getPrevious();
				SimDataOComponentWithFlow dataIn = sim.getSimDataAval(amont, comp);

				if (dataOut.hasP() && dataIn.hasP()) {
					List<CvtNumber> tabout = dataOut.getP();
					List<CvtNumber> tabin = dataIn.getP();
					// The loop runs over the size of the block's own list and reads the other list
					// at the same index.
					int size = tabout.size();
					for (int i = 0; i < size; i++) {
						double out = tabout.get(i).Float();
						double in = tabin.get(i).Float();
						double epsilon = 1e-9;
						double delta = Math.abs(out - in);
						// Example: P_out[0]=0.5 and P_in[0]=0.4 give delta 0.1 > 1e-9, producing
						// "P_out[0]=0.5 != P_in[0]=0.4". When the block has attribute data, "
						// (Ak=...)" is appended.
						if (delta > epsilon) {
							// Display error
							StringBuffer sb = new StringBuffer("");
							sb.append("P_out[");
							sb.append(String.valueOf(i));
							sb.append("]=");
							sb.append(String.valueOf(out));
							sb.append(" != ");
							sb.append("P_in[");
							sb.append(String.valueOf(i));
							sb.append("]=");
							sb.append(String.valueOf(in));

							if (dataNk != null) {
								double ak = dataNk.getAk();
								sb.append(" (");
								sb.append("Ak");
								sb.append("=");
								sb.append(String.valueOf(ak));
								sb.append(")");
							}

							GRIFMessageLog.addLogicalMessage(msgs, log, sb.toString(), Level.WARNING);
						}
					}

				}
				return false;
			}
		};
		Set<LogNode> empty = new HashSet<>();
		// Walk downstream from each process input
		Iterator iter = mng.iterator(71);
		long flag = UniqFlag.get();
		while (iter.hasNext()) {
			OLogBlocProcessInput logInput = (OLogBlocProcessInput) iter.next();
			logInput.getAllNexts(empty, compWithDiffP, flag);
		}
		// With no warnings, a single info message is added so the user still gets a result box.
		if (msgs.isEmpty()) {
			msgs.addInfo(ResCvt.getString("VERIFY_NO_ERROR"));
		}
		GRIFMessagesBox.showMessages(this, msgs, null, null, false);
	}

	/**
	 * Mirror of the P check in the other direction. Each non-source, non-target block's own Dr
	 * list is compared with the Dr list that sim.getSimDataAmont returns for its next block and
	 * itself. Every element of mng.iterator(72, 85) is walked backwards with getAllPrevious.
	 * Example: Dr_out[1]=2.0 against Dr_in[1]=1.5 differs by 0.5 > 1e-9 and is reported.
	 */
	private void createActionDisplayBlockingComponentsDr() {

		PetroManager mng = (PetroManager) getDocument().getLogicalManager();
		OSimulator sim = mng.getSimulator();

		GRIFMessages msgs = new GRIFMessages();
		LogNode.AcceptNode compWithDiffDr = new LogNode.AcceptNode() {
			@Override
			public boolean stop(LogNode comp, boolean accepted) {
				return false;
			}

			@Override
			public boolean accept(LogNode log) {
				if (!(log instanceof OLogBloc))
					return false;
				boolean isSrc = log.getBoolProperty("Src");
				if (isSrc || log.getBoolProperty("Tgt"))
					return false; // Skip source and target components

				OComponentWithFlow comp = (OComponentWithFlow) log;
				SimDataOComponentWithFlow dataOut = sim.getSimData(log, SimDataOComponentWithFlow.class);
				SimDataOComponentWithAttributs dataNk = null;
				if (log instanceof OComponentWithAttributs) {
					dataNk = sim.getSimData(log, SimDataOComponentWithAttributs.class);
				}

				OComponentWithFlow aval = (OComponentWithFlow) ((OLogBloc) log).getNext();
				SimDataOComponentWithFlow dataIn = sim.getSimDataAmont(aval, comp);

				if (dataOut.hasDr() && dataIn.hasDr()) {
					List<CvtNumber> tabDrout = dataOut.getDr();
					List<CvtNumber> tabDrin = dataIn.getDr();
					int size = tabDrout.size();
					for (int i = 0; i < size; i++) {
						double dr_out = tabDrout.get(i).Float();
						double dr_in = tabDrin.get(i).Float();
						double epsilon = 1e-9;
						double delta = Math.abs(dr_out - dr_in);
						if (delta > epsilon) {
							// Display error
							StringBuffer sb = new StringBuffer("");
							sb.append("Dr_out[");
							sb.append(String.valueOf(i));
							sb.append("]=");
							sb.append(String.valueOf(dr_out));
							sb.append(" != ");
							sb.append("Dr_in[");
							sb.append(String.valueOf(i));
							sb.append("]=");
							sb.append(String.valueOf(dr_in));

							if (dataNk != null) {
								double ak = dataNk.getAk();
								sb.append(" (");
								sb.append("Ak");
								sb.append("=");
								sb.append(String.valueOf(ak));
								sb.append(")");
							}

							GRIFMessageLog.addLogicalMessage(msgs, log, sb.toString(), Level.WARNING);
						}
					}

				}
				return false;
			}
		};
		Set<LogNode> empty = new HashSet<>();
		// Walk upstream from each output block
		Iterator iter = mng.iterator(72, 85);
		long flag = UniqFlag.get();
		while (iter.hasNext()) {
			OLogBlocWithFlow logOutput = (OLogBlocWithFlow) iter.next();
			logOutput.getAllPrevious(empty, compWithDiffDr, flag);
		}
		if (msgs.isEmpty()) {
			msgs.addInfo(ResCvt.getString("VERIFY_NO_ERROR"));
		}
		GRIFMessagesBox.showMessages(this, msgs, null, null, false);
	}

	/**
	 * Fetches the simulator page that belongs to this component and fills the menu only when
	 * hasValidTransAndGroups accepts that page. createPopupMenuSimulPage uses the boolean to
	 * decide whether to keep the submenu; onMousePopupTriggered ignores it.
	 */
	private boolean createPopupMenuSimulComponent(OComponentWithRdp comp, JComponent menu) {
		PetroManager mng = (PetroManager) getDocument().getLogicalManager();
		OSimulator simulator = mng.getSimulator();
		Page componentPage = simulator.getComponentPage(comp);
		if (simulator.hasValidTransAndGroups(componentPage)) {
			createPopupMenuSimulComponentRec(menu, simulator, componentPage, comp);
			return true;
		}
		return false;
	}

	/**
	 * First adds one submenu per valid group, recursing into the group page and keeping the
	 * submenu only if it ended with items. It then adds one FireTrans item per valid transition,
	 * in the sets' iteration order. Always returns true.
	 */
	private boolean createPopupMenuSimulComponentRec(JComponent menu, OSimulator sim, Page currentPage, OComponentWithRdp comp) {
		CvtPair<Set<QLogTrans>, Set<ToolGroup>> pair = sim.getValidTransAndGroups(currentPage);

		Set<QLogTrans> setTrans = pair.getE1();
		Set<ToolGroup> setGroup = pair.getE2();
		for (ToolGroup tg : setGroup) {
			Page grp = tg.getGroup();
			JMenu sub = new JMenu(grp.getName());
			createPopupMenuSimulComponentRec(sub, sim, grp, comp);
			if (sub.getItemCount() > 0)
				menu.add(sub);
		}
		for (QLogTrans tr : setTrans) {
			menu.add(new JMenuItem(new FireTrans(tr, comp)));
		}
		return true;
	}

	/**
	 * Action to enter a group.
	 */
	private class EditGroup extends AbstractAction {
		/**
		 * Group whose page becomes the document's current page when the action runs.
		 */
		ToolGroup _tGrp;

		public EditGroup(ToolGroup tGrp) {
			super(ResCvt.getString("MENU_GROUP_ENTER"));
			_tGrp = tGrp;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			getDocument().setCurrentPage(_tGrp.getGroup());
		}
	}

	/**
	 * Matches a suffix that starts with one of the listed step prefixes, and group 2 is the rest;
	 * for example "Failure_Pump" yields "Pump".
	 */
	private static Pattern FAILURE_PATTERN = Pattern.compile(
			"(Failure_|Initialised_|Ask_Ressources_|Ressources_Mobilization_|Approach_to_StartRep_|End_Rep_|Team_Removal_)(.*)");

	/**
	 * Menu action that fires one transition in the running QSimulator; its label is computed once,
	 * at construction, from the transition's attributes.
	 */
	private class FireTrans extends AbstractAction {
		private PLogTrans _tr;

		public FireTrans(PLogTrans tr, OComponentWithRdp comp) {
			putValue("Name", getTransNameInPetro(tr, comp));
			_tr = tr;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			PetroManager math = (PetroManager) getDocument().getLogicalManager();
			OSimulator simulator = math.getSimulator();
			// Firing while no QSimulator is active is only logged, so the item does nothing.
			QSimulator qSim = simulator == null ? null : simulator.getQSimulator();
			if (qSim != null) {
				qSim.fireTransition(_tr);
			} else {
				Loggeur.log(Loggeur.SEVERE, "Call fire transition without simulator");
			}
		}

		/**
		 * The label comes from ResTransName.msgFormat, built from the _Keyname text (null when
		 * unavailable), the full transition name, the component's export name and a suffix. A
		 * missing _Component value falls back to the raw transition name.
		 */
		private String getTransNameInPetro(PLogTrans tr, OComponentWithRdp comp) {
			String transNameInSimulDoc = (String) tr.getProperty("Name");

			// Essayer d'obtenir le _KeyName
			String transNameInProto = null;
			AssocValues atts = (AssocValues) tr.getProperty("Atts");
			Attribut nameAttr = (Attribut) tr.getDoc().getLogicalManager().findByName(108, "_Keyname");
			if (nameAttr != null && nameAttr.getProperty("Domain") == Attribut.AttDomain.STRING) {
				AssocValue attValue = atts.get(nameAttr);
				// This fallback applies only when _Keyname exists as a string attribute but this
				// transition has no value for it; without that attribute definition the method
				// goes on with a null key name.
				if (attValue == null) {
					Loggeur.log(Loggeur.FINE, "No _keyname for " + transNameInSimulDoc);
					return transNameInSimulDoc;
				}
				FormatLogicals keyName = (FormatLogicals) attValue.getProperty("value");
				if (keyName != null) {
					transNameInProto = keyName.getText();
				}
			}

			// Utiliser le nom du composant.
			Attribut compAttr = (Attribut) tr.getDoc().getLogicalManager().findByName(108, "_Component");
			AssocValue attCompValue = atts.get(compAttr);
			if (attCompValue == null) {
				Loggeur.log(Loggeur.FINE, "No _Component for " + transNameInSimulDoc);
				return transNameInSimulDoc;
			}
			String compPrefix = "";
			FormatLogicals compNameFL = (FormatLogicals) attCompValue.getProperty("value");
			if (compNameFL != null) {
				compPrefix = compNameFL.getText();
			}

			// Strip the component prefix and its separator
			String suffix = transNameInSimulDoc.substring(compPrefix.length() + 1);

			// Example: with component text "C1" and name "C1_Failure_X", substring(3) gives
			// "Failure_X", and the pattern then reduces it to "X".
			Matcher matcher = FAILURE_PATTERN.matcher(suffix);
			if (matcher.matches()) {
				suffix = matcher.group(2);
			}
			return ResTransName.msgFormat(transNameInProto, transNameInSimulDoc, comp.getExport(), suffix);
		}
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		Document doc = getDocument();
		// Tooltips appear only when the "Display"/"Tooltip" application option is on. In simul
		// mode the element found at the pointer supplies the text, wrapped to HTML at 80 columns,
		// and other modes use the base View tooltip.
		if (doc != null && (Boolean) doc.getAppl().getApplOptions().getProperty("Display", "Tooltip")) {
			String modeId = Appl.getAppl().getCurrentMode().getID();
			if (modeId.equals("simul")) {
				Page pg = doc.getCurrentPage();
				Point ePt = e.getPoint();
				ToolGraph tg = doc.getGraphicManager().findToolGraphPriorLinks(pg, ePt.x, ePt.y);
				if (tg == null)
					return null;
				String toolTip = tg.getToolTip(e);
				if (toolTip != null && !toolTip.isEmpty()) {
					return TextWrapper.wrapToHtml(toolTip, 80);
				}

				return null;
			} else {
				return super.getToolTipText(e);
			}
		}
		return null;
	}

	/**
	 * Shared by all views. The dialog is built on first use and rebuilt whenever the application's
	 * refresh code differs from the one stored at creation; the initial -1 only means no code has
	 * been recorded yet.
	 */
	private static TemplateChoiceBox __dlgChoiceTemplate;
	private static int __codeRefresh = -1;

	private TemplateChoiceBox getChoiceBoxTemplate() {
		if (__dlgChoiceTemplate == null || Appl.getAppl().getCodeRefresh() != __codeRefresh) {
			__dlgChoiceTemplate = new TemplateChoiceBox(Appl.getAppl().getFrame());
			__codeRefresh = Appl.getAppl().getCodeRefresh();
		}
		return __dlgChoiceTemplate;
	}

	/**
	 * Imports the templates at the given location, else at the mouse position, else at the origin.
	 * Missing page type throws, and cancelling the dialog imports nothing. Choice 1 puts each
	 * template into a new subsystem with its inputs and outputs removed; any other choice uses a
	 * plain document import. Auto-rename is on unless the user chose to rename.
	 */
	@Override
	public void receiveDocuments(GRIFMessages msgs, List<TemplateTreeNodeDoc> templates, Point location) throws GrifException {
		Document doc = getDocument();
		if (doc == null) {
			return;
		}
		CmdArray cmds = new CmdArray(doc);
		int delta = 32;
		int cpt = 0;
		if (location == null) {
			// getMousePosition returns null when the pointer is outside the view, and
			// the view origin is used then.
			location = mousePositionToDoc(getMousePosition());
			if (location == null) {
				location = new Point();
			}
		}
		// Récupérer le type des templates.
		TemplatePageType pageType = TemplateTreeNodePetroDoc.getPageType(templates);
		if (pageType == null) {
			throw new GrifException(ResPetro.getString("DLG_MODEL_ERROR_PAGETYPE"));
		}

		// Demander à quoi sert template: un DDM / DDD
		TemplateChoiceBox box = getChoiceBoxTemplate();
		box.currentPageType = doc.getCurrentPage().getPageType();
		box.pageType = pageType;
		if (!box.DoModal()) {
			return;
		}

		boolean renameByUser = box.rename;
		boolean createSubsys = box.choice == 1;

		// Each accepted template is offset by 32 units on both axes from the previous one, so the
		// third lands at location plus (64, 64). A template pointing at the current document's own
		// file is reported and skipped without using an offset.
		for (TemplateTreeNodeDoc template : templates) {
			if (template.getFileAbsolutePath().equals(doc.getFile().getAbsolutePath())) {
				msgs.addError(ResCvt.getString("DLG_TEMPLATE_CURRENT_NOT_ALLOWED"));
				continue;
			}

			double x = location.getX() + delta * cpt;
			double y = location.getY() + delta * cpt;
			cpt++;
			if (createSubsys) {
				OCmdImportDocInSubSys cmd = new OCmdImportDocInSubSys(doc, new Point2D.Double(x, y));
				cmd.setModelFile(new File(template.getFileAbsolutePath()));
				cmd.setDocProvider(TemplateDocProvider.getInstance());
				cmd.setRemoveIO(true);
				cmd.setAutoRename(!renameByUser);
				cmd.firstdo();
				cmds.add(cmd);
			} else {
				CmdImportDocument cmdImportDoc = new CmdImportDocument(doc, new Point2D.Double(x, y));
				cmdImportDoc.setModelFile(new File(template.getFileAbsolutePath()));
				cmdImportDoc.setDocProvider(TemplateDocProvider.getInstance());
				cmdImportDoc.setAutoRename(!renameByUser);
				cmdImportDoc.firstdo();
				cmds.add(cmdImportDoc);
			}

		}
		// Every command has already run through firstdo, and the whole batch is registered as one
		// undo step.
		doc.addCommandUndo(cmds);
	}
}
