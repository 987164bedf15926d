/*
 * Registers the Bool application's user actions in a shared GrifActionMap, each under a string
 * key. Most actions that act on a document follow the same pattern: build a command object, run
 * firstdo on it, then pass it to doc.addCommandUndo so it joins the document's undo history. Some
 * actions chain into others. The config-then-compute actions and autoAlbizia look up "albizia" or
 * "moca" through doc.getAppl().getAction and call it with the same event. The "autoCompute"
 * toolbar item builds its button from the ACTION_AUTO_ALBIZIA entry it reads back out of the map.
 * createBoolApplActions is the entry point that fills the map.
 */
package Bool;

import Bool.Action.CCFActions;
import Bool.Cmd.CmdAttachComp;
import Bool.Cmd.CmdAttachNewComp;
import Bool.Cmd.CmdChangeAlbiziaCfgAdv;
import Bool.Cmd.CmdChangeAraliaData;
import Bool.Cmd.CmdComputeAlbizia;
import Bool.Cmd.CmdConfigLambdaCFF;
import Bool.Cmd.CmdDetachComp;
import Bool.Cmd.CmdExportDag;
import Bool.Cmd.CmdMarkovEmpiricPreproc;
import Bool.Cmd.CmdSetInitiator;
import Bool.Computation.ComputationTarget;
import Bool.Doc.ComputeCacheProvider;
import Bool.Export.CmdExportAlbiStore;
import Bool.Ihm.CCFIcon;
import Bool.Res.ResAralia;

import Computation.Batch.CmdManualBatchLaunch;
import Computation.ComputeCache;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Action.GrifUIAction;
import Cvt.ApplActionsCreator;
import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Option.OptionsTools;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Moca.CmdChangeMoca12DataV2;
import Moca.Computation.CmdComputeMoca;

import SIL.Cmd.SCmdCompute;

import Util.Exception.DialogException;
import Util.Exception.GrifUIException;
import Util.Swing.ToolBarButtonUtils;

import com.total.albizia.api.AlbiStore;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class BoolApplActionsCreator {


	/**
	 * Target map for every action this class creates. The "autoCompute" toolbar item also reads it
	 * back when it is added to a bar.
	 */
	private final GrifActionMap _actionMap;

	/**
	 * Only stores the map; no action exists until createBoolApplActions is called.
	 */
	public BoolApplActionsCreator(GrifActionMap actionMap) {
		super();
		_actionMap = actionMap;
	}

	/**
	 * Registers the groups in this order: data panels, delay/auto actions, compute actions,
	 * options, then file exports. After that it adds the CCF, component and initiator actions that
	 * work on the current selection.
	 */
	public void createBoolApplActions(final ApplAralia appl) {

		/**
		 * crée l'ensemble des actions du menu Traiter les données et calculer.
		 */
		createActionsDataAndCompute_Data();
		createActionsDataAndCompute_Delay(appl);
		createActionsDataAndCompute_Compute();
		createActionsDataAndCompute_Options();
		createActionsFile(appl);

		// The three CCF actions share their behaviour through CCFActions. These anonymous
		// subclasses only supply the selection, which is the graphs currently selected in the
		// document's graphic manager.
		_actionMap.addAction("attach-new-ccf", new CCFActions.ActionAttachNewCCF() {
			@Override
			public List getSelection(Document doc) {
				return doc.getGraphicManager().getSelectedGraphs();
			}
		});
		_actionMap.addAction("attach-ccf", new CCFActions.ActionAttachCCF() {
			@Override
			public List getSelection(Document doc) {
				return doc.getGraphicManager().getSelectedGraphs();
			}
		});
		_actionMap.addAction("detach-ccf", new CCFActions.ActionDetachCCF() {
			@Override
			public List getSelection(Document doc) {
				return doc.getGraphicManager().getSelectedGraphs();
			}
		});
		// The selected graphs are read when the action fires, not when it is registered, so each
		// run works on the selection at click time.
		_actionMap.addAction("attach-new-comp",
				new DocGrifAbstractAction("MENU_TOOLS_ATTACH_NEW_COMP", null, null) {

					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdAttachNewComp cmd = new CmdAttachNewComp(doc, doc.getGraphicManager().getSelectedGraphs());
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});
		_actionMap.addAction("attach-comp",
				new DocGrifAbstractAction("MENU_TOOLS_ATTACH_COMP", null, null) {

					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdAttachComp cmd = new CmdAttachComp(doc, doc.getGraphicManager().getSelectedGraphs());
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});
		_actionMap.addAction("detach-comp",
				new DocGrifAbstractAction("MENU_TOOLS_DETACH_COMP", null, null) {

					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdDetachComp cmd = new CmdDetachComp(doc, doc.getGraphicManager().getSelectedGraphs());
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});
		// Set and unset build the same command class, with true or false as the only difference,
		// and both point to the same help id.
		_actionMap.addAction("initiator-set",
				new DocGrifAbstractAction("MENU_TOOLS_SET_INITIATOR", null, null) {

					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdSetInitiator cmd = new CmdSetInitiator(doc, true);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}

					@Override
					public String getHelpId() {
						return "Calculs.Albizia.UFI.Cfg";
					}
				});
		_actionMap.addAction("initiator-unset",
				new DocGrifAbstractAction("MENU_TOOLS_SET_NON_INITIATOR", null, null) {

					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdSetInitiator cmd = new CmdSetInitiator(doc, false);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}

					@Override
					public String getHelpId() {
						return "Calculs.Albizia.UFI.Cfg";
					}
				});


	}

	private static final String ACTION_AUTO_ALBIZIA = "autoAlbizia";
	/**
	 * Public, unlike the other keys, so code outside this class can look this action up by name.
	 */
	public static final String ACTION_CONFIG_LAMBDA_CCF = "lambdaCCFMethod";
	/**
	 * Keys of the data-panel actions registered in createActionsDataAndCompute_Data.
	 */
	private static String ACTION_DATA_CCF = "ccfs";
	private static String ACTION_DATA_CSTS = "csts";
	private static String ACTION_DATA_LAWS = "laws";
	private static String ACTION_DATA_DEGRADED_OP = "degradedOperation";
	private static String ACTION_DATA_COMPONENT_SYS = "compsAndSys";

	/** Actions du menu Traiter les données et calculer. */
	private void createActionsDataAndCompute_Data() {
		// Each data panel is created by the shared ApplActionsCreator helper from a key, two
		// resource keys and an icon. The CCF icon is sized with the frame's current icon size for
		// both width and height.
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_DATA_CCF, "MENU_NET_CCF",
				"MENU_DATA_AND_COMPUTE_CCFS", new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_DATA_CSTS, "DLG_EDIT_CST",
				"MENU_DATA_AND_COMPUTE_CST",
				new ToolDataIcon(101, null).configure(ToolIcon.IconConfiguration.BUTTON));
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_DATA_LAWS, "DLG_EDIT_LAWS",
				"MENU_DATA_AND_COMPUTE_LAWS", ResIcon.getIcon("LAWS"));
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_DATA_DEGRADED_OP, "MENU_NET_DEGRADED_OPERATION",
				"MENU_DATA_AND_COMPUTE_DEGRADED_OPERATION", ResIcon.getIcon("DEGRADED_OPERATIONS"));
		// The component/system panel passes the same resource key for both text arguments.
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_DATA_COMPONENT_SYS, "MENU_NET_SYS_COMPS",
				"MENU_NET_SYS_COMPS", ResIcon.getIcon("COMPONENTS"));
	}

	private void createActionsDataAndCompute_Options() {
		// Options actions. Each one opens or changes configuration through an undoable command.
		_actionMap.addAction(ACTION_CONFIG_LAMBDA_CCF,
				new DocGrifAbstractAction("MENU_LAMBDA_DCC_COMPUTATION_METHOD", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdConfigLambdaCFF cmd = new CmdConfigLambdaCFF(doc);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});
		_actionMap.addAction("bddConfig",
				new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_CONFIG_BDD", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdChangeAraliaData cmd = new CmdChangeAraliaData(doc);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}

					@Override
					public String getHelpId() {
						return "Calculs.Albizia.V2V4";
					}
				});
		_actionMap.addAction("bddConfigAdv",
				new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_CONFIG_BDD_ADV", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdChangeAlbiziaCfgAdv cmd = new CmdChangeAlbiziaCfgAdv(doc);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}

					@Override
					public String getHelpId() {
						return "Calculs.Albizia.V2V4";
					}
				});
	}

	private void createActionsDataAndCompute_Compute() {
		/** Relance Albizia */
		_actionMap.addAction("albizia", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_RELAUNCH_ALBIZIA",
				ResIcon.getIcon("COMPUTE_RESTART")) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Records the selection of the current page before the computation command is
				// created and run.
				doc.getGraphicManager().keepCurrentPageSelection(doc.getCurrentPage());
				CmdComputeAlbizia cmd = new CmdComputeAlbizia(doc, doc.getAppl().getFrame());
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});

		/** Configure le BDD puis relance Albizia. */
		_actionMap.addAction("bddConfigAndAlbizia", new DocGrifAbstractAction(
				"MENU_DATA_AND_COMPUTE_CONFIG_BDD_AND_ALBIZIA", ResIcon.getIcon("COMPUTE_CONFIG_AND_START")) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// The configuration command is added to the undo history even when it changes
				// nothing.
				CmdChangeAraliaData cmd = new CmdChangeAraliaData(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
				// Albizia is relaunched only when the configuration actually changed. The lookup
				// goes through the application, so "albizia" must be resolvable there.
				if (!cmd.noEffect()) {
					DocGrifAbstractAction action = (DocGrifAbstractAction) doc.getAppl().getAction("albizia");
					action.actionPerformed(doc, ae);
				}
			}

			@Override
			public String getHelpId() {
				return "Calculs.Albizia.V2V4";
			}
		});

		_actionMap.addAction("moca", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MOCARELAUNCH",
				ResIcon.getIcon("COMPUTE_RESTART"), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				CmdComputeMoca cmdMoca = new CmdComputeMoca(doc, doc.getAppl().getFrame());
				cmdMoca.firstdo();
				doc.addCommandUndo(cmdMoca);
			}

			@Override
			public String getHelpId() {
				return "Moca.Calculs.MOCA.DATA";
			}
		});

		_actionMap.addAction("configAndMoca", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MOCAMOCA_C",
				ResIcon.getIcon("COMPUTE_CONFIG_AND_START")) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Same flow as bddConfigAndAlbizia: change the MOCA data, then run "moca" only if
				// the change had an effect.
				CmdChangeMoca12DataV2 cmd = new CmdChangeMoca12DataV2(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
				if (!cmd.noEffect()) {
					DocGrifAbstractAction action = (DocGrifAbstractAction) doc.getAppl().getAction("moca");
					action.actionPerformed(doc, ae);
				}
			}

			@Override
			public String getHelpId() {
				return "Calculs";
			}
		});

		/* Batch Action */
		_actionMap.addAction("batch", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_BATCH",
				ResIcon.getIcon("batch.gif")) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Manual batch launch. It is pushed to the undo history like the other commands.
				CmdManualBatchLaunch cmd = new CmdManualBatchLaunch(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});


		_actionMap.addAction("markovPreproc",
				new DocGrifAbstractAction("MENU_MARKOV_PREPROCESSING", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdMarkovEmpiricPreproc cmd = new CmdMarkovEmpiricPreproc(doc);
						// true makes the command do only what is needed; the forced variant below
						// passes false.
						cmd.setOnlyTheNecessary(true);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});

		_actionMap.addAction("markovPreprocForced",
				new DocGrifAbstractAction("MENU_MARKOV_PREPROCESSING_FORCED", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdMarkovEmpiricPreproc cmd = new CmdMarkovEmpiricPreproc(doc);
						cmd.setOnlyTheNecessary(false);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});

		_actionMap.addAction("invalidateComputationCash",
				new DocGrifAbstractAction("MENU_DEBUG_INVALID_COMPUTE_CASH", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						// Does nothing when the document does not provide a cache or its cache is
						// null. This action creates no command and adds nothing to the undo
						// history.
						if (doc instanceof ComputeCacheProvider) {
							ComputeCache cache = ((ComputeCacheProvider) doc).getCache();
							if (cache != null)
								cache.invalidComputeCache();
						}
					}
				});
	}

	private void createActionsDataAndCompute_Delay(final ApplAralia appl) {
		/* Auto Albizia Action */
		_actionMap.addAction(ACTION_AUTO_ALBIZIA, new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_RELAUNCH_ALBIZIA",
				ResIcon.getIcon("SIGMA_MATRIX")) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {

				// The options object is read from the document once and then changed in place by
				// every step below, before "albizia" runs.
				OptionsTools optTools = doc.getDocOptions();
				// If reading the combo values fails, the messages are shown but execution goes on
				// with whatever optTools already contains.
				try {
					appl.updateOptionsFromCombo(optTools);
				} catch (DialogException e) {
					GRIFMessagesBox.showMessages(e.getSrc(), e);
				}
				DataManager mng = doc.getLogicalManager();
				// IF options are set with false before the branch, so both branches start from
				// that state.
				AraliaOptions.setIFOptions(optTools, false);
				// When mng.size(500) is positive, cuts, IF and computation are configured through
				// SCmdCompute. Otherwise AraliaOptions fills in the automatic-computation options.
				if (mng.size(500) > 0) {
					SCmdCompute.configureCutsAndIF(optTools, doc.getLogicalManager().isMultiManager());
					SCmdCompute.configureComputation(doc, optTools);
				} else {
					AraliaOptions.setAutoComputeOptions(doc, optTools);
				}
				// The target is always forced to TARGET_ALL under the "Target" key, whichever
				// branch ran.
				AraliaOptions.setTarget(optTools, "Target", ComputationTarget.TARGET_ALL);
				DocGrifAbstractAction action = (DocGrifAbstractAction) doc.getAppl().getAction("albizia");
				action.actionPerformed(doc, ae);
			}
		});

		// Toolbar-only composite item: a duration label, the application's delay control, and an
		// icon button for the auto-Albizia action. Adding it to a menu or popup throws.
		_actionMap.addAction("autoCompute", new GrifUIAction() {

			private final JLabel _durationLbl = new JLabel(ResAralia.getString("DLG_OPERATION_DURATION_YEAR"));

			// Stays null until addTo(JComponent) has run.
			private JButton _launchButSIF = null;

			@Override
			public Component addTo(JComponent bar) throws GrifUIException {
				JToolBar panel = new JToolBar();
				panel.add(_durationLbl);
				panel.add(appl.getDelayCtrl());
				// The button is built from the map entry registered just above. It would fail if
				// this item were added before ACTION_AUTO_ALBIZIA was in the map.
				_launchButSIF = new JButton((DocGrifAbstractAction) _actionMap.getAction(ACTION_AUTO_ALBIZIA));
				// Shows only the icon, not the action's text.
				_launchButSIF.setHideActionText(true);
				// Width is twice the default toolbar button height, and height is one default
				// height.
				ToolBarButtonUtils.configureSize(_launchButSIF, ToolBarButtonUtils.getDefaultButtonHeight() * 2,
						ToolBarButtonUtils.getDefaultButtonHeight());
				panel.add(_launchButSIF);
				bar.add(panel);

				return panel;
			}

			@Override
			public Component addTo(JMenu menu) throws GrifUIException {
				throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
			}

			@Override
			public Component addTo(JPopupMenu menu) throws GrifUIException {
				throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
			}

			@Override
			public void setEnabled(boolean enable) {
				appl.getDelayCtrl().setEnabled(enable);
			}

			@Override
			public void refreshUI() {
				// Re-reads the label text from the resource bundle so it follows the current
				// resources.
				_durationLbl.setText(ResAralia.getString("DLG_OPERATION_DURATION_YEAR"));
			}

			@Override
			public String getKey() {
				return null;
			}
		});
	}


	/**
	 * File export actions. The appl parameter is not read in this method.
	 */
	private void createActionsFile(ApplAralia appl) {
		/* EXPORT */
		_actionMap.addAction("dagExport", new DocGrifAbstractAction("MENU_FILE_EXPORT_DAG", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Default export, using the command's own default settings.
				CmdExportDag cmd = new CmdExportDag(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});
		_actionMap.addAction("dagAlbizia", new DocGrifAbstractAction("MENU_FILE_EXPORT_DAG_ALBIZIA", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				CmdExportDag cmd = new CmdExportDag(doc);
				// Albizia-oriented export: unused CCFs are removed, and neither all CCFs nor beta
				// CCFs are expanded.
				cmd.setRemoveUnusedCCF(true);
				cmd.setExpandAllCCF(false);
				cmd.setExpandBetaTOTALCCF(false);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});
		_actionMap.addAction("dagExportSimple", new DocGrifAbstractAction("MENU_FILE_EXPORT_DAG_SIMPLE", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// The simple export passes true with TARGET_ALL. The observed and selected exports
				// pass false with their own target.
				CmdExportDag cmd = new CmdExportDag(doc, true, ComputationTarget.TARGET_ALL);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});
		_actionMap.addAction("dagExportObserved",
				new DocGrifAbstractAction("MENU_FILE_EXPORT_DAG_OBERVED", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdExportDag cmd = new CmdExportDag(doc, false, ComputationTarget.TARGET_OBSERVED);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});
		_actionMap.addAction("dagExportSelected",
				new DocGrifAbstractAction("MENU_FILE_EXPORT_DAG_SELECTED", null, null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						CmdExportDag cmd = new CmdExportDag(doc, false, ComputationTarget.TARGET_SELECTED);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				});

		_actionMap.addAction("exportExpandedDag", new DocGrifAbstractAction("MENU_FILE_EXPORT_DAG_EXPANDED", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Uses the ARALIA format of AlbiStore with all CCFs expanded. The OpenPSA export
				// below keeps the command's default expansion setting.
				CmdExportAlbiStore cmd = new CmdExportAlbiStore(doc, AlbiStore.Format.ARALIA);
				cmd.setExpandAllCCF(true);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});

		_actionMap.addAction("exportOpenPSA", new DocGrifAbstractAction("MENU_FILE_EXPORT_OPEN_PSA", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				CmdExportAlbiStore cmd = new CmdExportAlbiStore(doc, AlbiStore.Format.OPENPSA);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});
	}
}
