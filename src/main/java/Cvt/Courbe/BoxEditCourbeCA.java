/*
 * Edits a curve drawn from a single case-analysis result. The user either picks X and Y columns or
 * chooses a sojourn mode, which disables both column combos. The column combos are filled with the
 * data names that the current provider reports for the first selected result. The fields _x, _y
 * and _sojourn hold the chosen settings: copyToCtrl pushes them into the controls and copyFromCtrl
 * reads them back. refreshAxePanel rebuilds the combo models when the selection changes, and
 * refreshGenerics rebuilds the generic-value checkboxes for the current _x/_y.
 */
package Cvt.Courbe;

import Computation.Case.CAResult;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Math.NoUnit;
import Util.Math.WithNamedIntervals;
import Util.Swing.GBC;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BoxEditCourbeCA extends BoxEditCourbeWithCAResult {

	private JComboBox _xAxe, _yAxe;

	/**
	 * Index 0 means list of points and index 1 means sojourn; copyFromCtrl and copyToCtrl rely on
	 * this order.
	 */
	private JComboBox _pointListOrSojourn;

	/**
	 * Indices into the column names returned by the provider; they are reapplied only when a combo
	 * has enough items.
	 */
	private int _x, _y;

	private boolean _sojourn;

	public BoxEditCourbeCA(JDialog parent, Document doc) {
		super(parent, doc);
		setDefaultCADisplayAllowed(true);
	}

	@Override
	protected JPanel createAxesPanel() {

		this._pointListOrSojourn = new JComboBox(new Object[] {ResCvt.getString("DLG_COURBE_CA_LISTE_OF_POINTS"), ResCvt.getString("DLG_COURBE_CA_SOJOURN")});
		this._pointListOrSojourn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The axis combos can be edited only in list-of-points mode.
				boolean listOfPts = BoxEditCourbeCA.this._pointListOrSojourn.getSelectedIndex() == 0;
				BoxEditCourbeCA.this._xAxe.setEnabled(listOfPts);
				BoxEditCourbeCA.this._yAxe.setEnabled(listOfPts);
			}
		});
		this._xAxe = new JComboBox();
		this._yAxe = new JComboBox();

		JLabel xLbl = new JLabel(ResCvt.getString("DLG_COURBE_CONFIG_ABSCISSES"));
		JLabel yLbl = new JLabel(ResCvt.getString("DLG_COURBE_CONFIG_ORDONNEES"));

		JPanel panelAxes = new JPanel(new GridBagLayout());

		int ySubPanel = 0;

		// ySubPanel advances after each full row, so the mode combo spans both columns of row 0, X
		// sits on row 1 and Y on row 2.
		panelAxes.add(this._pointListOrSojourn, new GBC(0, ySubPanel++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5, 15, 5, 15)
		        .setFill(GBC.HORIZONTAL));

		panelAxes
		        .add(xLbl, new GBC(0, ySubPanel).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5, 15, 5, 5));
		panelAxes.add(this._xAxe, new GBC(1, ySubPanel++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5));
		panelAxes.add(yLbl, new GBC(0, ySubPanel).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5, 15, 5, 5));
		panelAxes.add(this._yAxe, new GBC(1, ySubPanel++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5));

		return panelAxes;
	}

	@Override
	public String getJavaHelpID() {
		return "courbes.CourbesCA";
	}

	/***********************/
	/** Getters / Setters */
	/***********************/
	public void setXCol(int x) {
		this._x = x;
	}

	public void setYCol(int y) {
		this._y = y;
	}

	public int getXCol() {
		return this._x;
	}

	public int getYCol() {
		return this._y;
	}

	public boolean isSojourn() {
		return this._sojourn;
	}

	public void setSojourn(boolean sojourn) {
		this._sojourn = sojourn;
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// getSelectedIndex gives -1 when the combo is empty, so _x and _y can be stored as -1.
		this._x = this._xAxe.getSelectedIndex();
		this._y = this._yAxe.getSelectedIndex();
		this._sojourn = this._pointListOrSojourn.getSelectedIndex() == 1;
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();

		// With _x = 3 and only 2 items the previous selection is kept; -1 passes the test and
		// clears the selection.
		if (this._xAxe.getItemCount() > this._x) {
			this._xAxe.setSelectedIndex(this._x);
		}

		if (this._yAxe.getItemCount() > this._y) {
			this._yAxe.setSelectedIndex(this._y);
		}

		this._pointListOrSojourn.setSelectedIndex(this._sojourn ? 1 : 0);
		pack();
	}

	@Override
	protected void refreshAxePanel() {

		assert (this._currentProvider != null);

		List<Object[]> selectedCAresults = getSelectedCAResult();

		// No result selected: empty models remove the columns of the previous result.
		if (selectedCAresults.size() == 0) {
			this._xAxe.setModel(new DefaultComboBoxModel());
			this._yAxe.setModel(new DefaultComboBoxModel());
			return;
		}
		final String[] cols = this._currentProvider.getAvailableData(selectedCAresults.get(0));

		// A null or empty column list leaves the current models untouched.
		if (cols == null || cols.length == 0) {
			return;
		}

		this._xAxe.setModel(new DefaultComboBoxModel(cols));
		this._yAxe.setModel(new DefaultComboBoxModel(cols));

		if (this._xAxe.getItemCount() > this._x) {
			this._xAxe.setSelectedIndex(this._x);
		}

		if (this._yAxe.getItemCount() > this._y) {
			this._yAxe.setSelectedIndex(this._y);
		}

		if (selectedCAresults.size() > 0 && getSelectedCA() != null) {

			CAResult res = getSelectedCA().getCAResult(selectedCAresults.get(0));

			// When the mode is forced back to 0, the listener fires and re-enables the axis combos
			// before the mode combo is hidden.
			if (res != null && res instanceof WithNamedIntervals) {
				this._pointListOrSojourn.setVisible(true);
				this._pointListOrSojourn.setSelectedIndex(this._sojourn ? 1 : 0);
			} else {
				this._pointListOrSojourn.setSelectedIndex(0);
				this._pointListOrSojourn.setVisible(false);
			}
		}
	}

	@Override
	protected void refreshGenerics() {

		assert (this._currentProvider != null);

		List<Object[]> selectedCAresults = getSelectedCAResult();

		if (getSelectedCA() == null || selectedCAresults.size() == 0) {
			this.allGenerics.clear();
			this._mapGene.clear();
			return;
		}

		CAResult res = getSelectedCA().getCAResult(selectedCAresults.get(0));

		if (res == null) {
			this.allGenerics.clear();
			this._mapGene.clear();
			return;
		}

		// Uses the stored _x/_y, which change only in copyFromCtrl, not when a combo selection
		// changes.
		List<GenericValue> newGenes = res.getGenerics(this._x, this._y, NoUnit.NO_UNIT, getSelectedCA().getParams(),
		        getSelectedCA());

		// Copies each old display flag onto the new value that has the same key, so user choices
		// survive a rebuild.
		for (GenericValue oldGenericValue : this.allGenerics) {
			final String key = oldGenericValue.getKey();

			for (GenericValue newGene : newGenes) {
				if (newGene.getKey().equals(key)) {
					newGene.setDisplay(oldGenericValue.isDisplayed());
				}
			}
		}

		this.allGenerics = newGenes;
		// The checkboxes are rebuilt and each one is mapped to its value in _mapGene.
		this._genericsPanel.removeAll();
		for (GenericValue genericValue : this.allGenerics) {
			JCheckBox chbx = new JCheckBox(genericValue.getName());
			chbx.setSelected(genericValue.isDisplayed());
			this._mapGene.put(genericValue, chbx);
			this._genericsPanel.add(chbx);
		}
		this._genericsPanel.revalidate();
		this._genericsPanel.repaint();
	}
}
