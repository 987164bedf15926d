package Cvt.Courbe;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Base des boîtes d'édition d'une courbe : la légende de la courbe et le choix des valeurs
 * génériques (minimum, maximum, moyenne) à afficher dans la légende du graphique. Les
 * sous-classes remplissent allGenerics et _mapGene (une case à cocher par valeur) et placent
 * _legend et le panneau du bas (getBottom).
 */
public abstract class BoxEditCourbe extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** Champ de la légende (créé par la sous-classe). */
	protected JTextField _legend;

	/** Légende de la courbe, lue et écrite par copyFromCtrl et copyToCtrl. */
	public String legende = "";

	/** Valeurs génériques de la courbe, avec leur choix d'affichage. */
	public List<GenericValue> allGenerics = new ArrayList<GenericValue>();

	/** Case à cocher de chaque valeur générique. */
	protected final Map<GenericValue, JCheckBox> _mapGene = new LinkedHashMap<GenericValue, JCheckBox>();

	/** Panneau des cases des valeurs génériques. */
	protected final JPanel _genericsPanel;

	public BoxEditCourbe(JDialog parent)
	{
		super(parent);
		_genericsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
	}

	/**
	 * @return le panneau du bas : les valeurs génériques à afficher
	 */
	protected JPanel getBottom()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder(ResCvt.getString("DLG_COURBE_COURBEDATA_GENERICS")));
		panel.add(_genericsPanel, new Util.Swing.GBC(0, 0).setFill(Util.Swing.GBC.HORIZONTAL).setWeight(100, 0)
				.setAnchor(Util.Swing.GBC.WEST));
		return panel;
	}

	/** Refait les cases des valeurs génériques à partir de allGenerics. */
	protected void fillGenericsPanel()
	{
		// Old boxes are dropped first, so copyFromCtrl never writes a choice back to a value that
		// is no longer listed in allGenerics.
		_mapGene.clear();
		_genericsPanel.removeAll();
		if (allGenerics != null)
		{
			for (GenericValue gene : allGenerics)
			{
				JCheckBox chbx = new JCheckBox(gene.getName());
				chbx.setSelected(gene.isDisplayed());
				_mapGene.put(gene, chbx);
				_genericsPanel.add(chbx);
			}
		}
		// Boxes may be added after the panel is already shown, so the layout has to be redone and
		// the panel repainted.
		_genericsPanel.revalidate();
		_genericsPanel.repaint();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		if (_legend != null)
			_legend.setText(legende == null ? "" : legende);
		// An empty map means the boxes have not been built yet, or allGenerics was empty. If the
		// map is not empty, only the ticks are refreshed, so a new allGenerics shows no new boxes
		// until fillGenericsPanel is called.
		if (_mapGene.isEmpty())
			fillGenericsPanel();
		else
		{
			for (Map.Entry<GenericValue, JCheckBox> entry : _mapGene.entrySet())
				entry.getValue().setSelected(entry.getKey().isDisplayed());
		}
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		if (_legend != null)
			legende = _legend.getText();
		// The choice is written into the GenericValue objects of allGenerics, which the caller
		// reads back after the dialog closes.
		for (Map.Entry<GenericValue, JCheckBox> entry : _mapGene.entrySet())
			entry.getKey().setDisplay(entry.getValue().isSelected());
	}
}
