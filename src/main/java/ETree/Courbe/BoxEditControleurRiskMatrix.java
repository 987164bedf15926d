/*
 * Edit dialog for a curve controller that shows a risk matrix chart. The style tab holds only the
 * style's config panel inside a borderless scroll pane, no option panel is built, the multi-add
 * action is removed, and the add action creates a CourbeCARiskMatrix. The dialog registers itself
 * on every curve's style options each time the curve table model updates and unregisters when it
 * closes. This way a change to a curve's Show flag refreshes whether the comparative panel is
 * enabled, and copying into the controller fires a style change.
 */
package ETree.Courbe;

import Computation.Case.CAResult;
import Computation.Case.CaseAnalysis;

import Cvt.Action.GrifAbstractAction;
import Cvt.Courbe.BoxEditControleur;
import Cvt.Courbe.ColorWithName;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeControleurTableModel;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyle;
import Cvt.Res.ResIcon;

import ETree.Courbe.riskmatrix.CourbeCARiskMatrix;
import ETree.Courbe.riskmatrix.StyleRiskMatrixPanel;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Boite de dialogue graphique pour l'edition d'un controleur de courbes riskmatrix.
 */
public class BoxEditControleurRiskMatrix extends BoxEditControleur implements OptionsToolsListener
{
	/**
	 * Constructeur.
	 * @param ctrl        controleur de courbes
	 * @param parentFrame fenetre parente
	 */
	public BoxEditControleurRiskMatrix(CourbeControleur ctrl, JFrame parentFrame)
	{
		super(ctrl, parentFrame);
	}
	
	// 
	// creation des panels
	//
	@Override
	protected CourbesStyle getCourbesStyle() { return _controleur.getStyle(); }
	@Override
	protected Container createStylePanel()
	{
		// optionChanged later casts this panel to StyleRiskMatrixPanel, which is the type
		// CourbesStyleRiskMatrix.getConfigPanel returns.
		_styleConfigPanel = _controleur.getStyle().getConfigPanel(_controleur.getDatas());
		_styleOptionPanel = new JScrollPane(_styleConfigPanel);
		_styleOptionPanel.setBorder(new EmptyBorder(0,0,0,0));
		
		JPanel stylePanel = new JPanel(new GridBagLayout());
		stylePanel.add(_styleOptionPanel, new GBC(0,0).setInsets(0).setFill(GridBagConstraints.BOTH));
		return stylePanel;
	}
	@Override
	protected JPanel createOptionPanel()
	{
		// No option panel is built for this style; its settings are edited in the style panel.
		return null;
	}
	
	//
	// listener gerer l'activeation des contraintes comparatives
	//
	@Override
	public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
		// Only a real change to a curve's Courbe/Show value triggers a refresh, because hiding or
		// showing a curve changes how many curves getConf counts for the comparison, which needs
		// exactly two.
		if (oldOpt.concernProperty("Courbe", "Show")
				&& !oldOpt.getProperty().equals(newOpt.getProperty())) {
			((StyleRiskMatrixPanel)_styleConfigPanel).updateComparativePanelEnable();
		}
	}
	/**
	 * Listens to the options of every curve currently known to the style.
	 */
	private void addListener() {
		HashMap<Long, CourbeStyleOptions> opts = _controleur.getStyle().getCourbeOptions();
		for (CourbeStyleOptions opt : opts.values()) {
			opt.addOptionsToolsListener(this);
		}
	}
	private void removeListerner() {
		HashMap<Long, CourbeStyleOptions> opts = _controleur.getStyle().getCourbeOptions();
		for (CourbeStyleOptions opt : opts.values()) {
			opt.removeOptionsToolsListener(this);
		}
	}
	
	// 
	// table des courbes
	//
	/**
	 * Retourne une instance de la table de la liste des courbes.
	 */
	@Override
	protected CourbeControleurTableModel createTableModel() 
	{ 	
		return new CourbeControleurTableModel(_controleur) {
			@Override
			protected void updateModel() {
				super.updateModel();
				// Registers again after each model refresh, so the options of curves added since
				// the last refresh are also listened to.
				BoxEditControleurRiskMatrix.this.addListener();
			}
		};
	}
	
	//
	// evenement
	// 
	@Override
	protected void onClosing() {
		super.onClosing();
		// Detaches from every curve's options so that closed dialogs stop receiving option
		// changes.
		removeListerner();
	}
	@Override
	protected void createAction()
	{
		super.createAction();
		
		// Leaves the single add action as the only way to create a risk matrix curve.
		_actionsMap.remove(BoxEditControleur.DataActions.ADDMULTI);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Notifies that the style has changed after the dialog values have been pushed into the
		// controller.
		fireStyleChange();
	}
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
	}

	@Override
	protected GrifAbstractAction createAddAction()
	{
		return new GrifAbstractAction("DLG_COURBE_COURBEDATA_NAME_CA", ResIcon.getIcon("icon-charts.gif"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The new curve starts on the document's default case analysis with no result
				// path. Cancelling the edit, ending without a case analysis or path, or choosing a
				// path with no result all return without adding anything.
				CourbeCARiskMatrix data = new CourbeCARiskMatrix();
				data.setDoc(_controleur.getDoc());
				data.setCA(_controleur.getDoc().getResultBank().getDefaultCaseAnalysis());
				data.setResultPath(null);
				
				if (!data.edit(BoxEditControleurRiskMatrix.this))
				{
					return;
				}

				CaseAnalysis caseAnalysis = data.getCA();
				Object resultPath[] = data.getResultPath();
				if (caseAnalysis == null || resultPath == null)
				{
					return;
				}

				CAResult res = caseAnalysis.getCAResult(resultPath);
				if (res == null)
				{
					return;
				}
				
				_controleur.addData(data);
				
				// changement de la couleur de la courbe
				int curvIdx = _controleur.dataSize();
				ColorWithName newColor = ColorWithName.COLORS[curvIdx % ColorWithName.COLORS.length];
				
				CourbeStyleOptions options = _controleur.getStyle().getCourbeOptions(data.getID());
				options.setProperty("Courbe", "Color" , newColor.getHtmlCode());
				
				fireDataChange();
				
				// The new curve is in the last row, so that row is selected.
				_datasTable.setRowSelectionInterval(_datasTable.getRowCount()-1, _datasTable.getRowCount()-1);
			}
		};
	}
	
}
