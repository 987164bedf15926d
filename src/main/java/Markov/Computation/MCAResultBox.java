/*
 * Result dialog for a Markov case analysis. It builds its tab panel from the analysis, reports no
 * warnings, and uses a fixed help ID. It offers the inherited save actions plus one more that
 * saves the case's command file.
 */
package Markov.Computation;

import Computation.Ihm.CAResultBox;
import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;

import Markov.Res.ResMarkov;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * The Case Analysis Results Box
 */
public class MCAResultBox extends CAResultBox {
  public MCAResultBox(Window parent, Document doc, MCaseAnalysis ca) {
    super(parent, doc, ca);
  }

  @Override
  public CAResultTabsPanel createPanelResults() {
    return new MCAResultTabsPanel(_doc, (MCaseAnalysis) _ca);
  }

  @Override
  protected String getWarnings() {
    return "";
  }

  @Override
  public String getJavaHelpID() {
    return "Calculs.Markov.XPR";
  }

  @Override
  protected List<AbstractAction> createSaveActions() {
    // The command-file action is appended after the inherited actions, so it is the last entry; it
    // saves the FILE_CMDS file with the xml extension.
    List<AbstractAction> saveActions = super.createSaveActions();
    AbstractAction cmdsAction = new AbstractAction(ResMarkov
        .getString("DLG_CASEANALYSIS_COMPUTE_SAVE_PARAMS")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        saveCaseFile(MCaseAnalysis.FILE_CMDS, "xml");
      }
    };
    saveActions.add(cmdsAction);
    return saveActions;
  }
}
