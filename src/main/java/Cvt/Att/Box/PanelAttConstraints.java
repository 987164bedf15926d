/*
 * Lets the user choose and edit an attribute's constraint. A combo box holds an empty entry
 * followed by every constraint kind, and its selection decides which of three stacked subpanels is
 * shown. copyToCtrl loads both subpanels from the current constraint and selects a kind.
 * copyFromCtrl builds a new constraint from the selected subpanel and asks
 * CmdLogModifierAttConstraint.checkRemoveDefines whether the change may go ahead. The result is
 * stored only when that check returns a collection. The expected order of calls is init, then
 * doCreate, then copyToCtrl, then copyFromCtrl, and getConstraint reads the outcome.
 */
package Cvt.Att.Box;

import Cvt.Att.AttConstraint;
import Cvt.Att.AttConstraintEnumerate;
import Cvt.Att.AttConstraintInterval;
import Cvt.Att.Attribut;
import Cvt.Att.CmdLogModifierAttConstraint;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Exception.UserInterruptException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel d'edition des contraintes d'un attribut.
 */
public class PanelAttConstraints extends BoxDialogEXPanel
{
    private DataManager _mng; // Le gestionnaire

    /**
     * The attribute is passed to checkRemoveDefines together with the old and new constraints.
     */
    private Attribut _log;
    private AttConstraint _constraint; // Contrainte de l'attribut
    /**
     * A STRING domain forces an enumerate constraint and locks the type selector.
     */
    private Attribut.AttDomain _domain; // Domaine de definition de l'attribut

    // Les attributs graphiques
    private JComboBox _typeCtrl;

    private JPanel _emptyPanel;
    private PanelAttConstraintEnum _enumPanel;
    private PanelAttConstraintInterval _intervalPanel;


    /**
     * Initialise le panel afin de spécifier la contrainte d'un attribut.
     * Le domaine de definition permet de restreindre le nombre de contraintes possible,<br>
     * ex: un attribut de type String ne peut avoir qu'une contrainte de type Enumerate.
     */
    public void init(DataManager mng, Attribut log, AttConstraint constraint, Attribut.AttDomain domain)
    {
        this._mng = mng;
        this._log = log;
        this._constraint = constraint;
        this._domain = domain;
    }

    /**
     * Renvoi la contrainte pour cet attribut.
     */
    public AttConstraint getConstraint()
    {
        // This returns the constraint given to init until a copyFromCtrl call succeeds. It is null
        // when the attribute has no constraint.
        return this._constraint;
    }


    @Override
    public void doCreate()
    {
        // Both subpanels are built here by calling their doCreate directly, because they are
        // placed inside this panel and not in a box of their own.
        this._emptyPanel = new CvtJPanel();

        this._enumPanel = new PanelAttConstraintEnum();
        this._enumPanel.doCreate();

        this._intervalPanel = new PanelAttConstraintInterval();
        this._intervalPanel.doCreate();

        // Types de contraintes possibles
        Object[] values = AttConstraint.AttConstraintEnum.values();
        // The leading null entry stands for "no constraint", so two constraint kinds give three
        // combo items.
        Object[] withNoValue = new Object[values.length+1]; // On rajoute une entree vide
        withNoValue[0] = null;
        for(int i=0; i<values.length; i++) withNoValue[i+1] = values[i];

        this._typeCtrl = new JComboBox(withNoValue);
        // Every selection change, including the setSelectedItem calls in copyToCtrl, re-runs
        // updatePanels.
        this._typeCtrl.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updatePanels();
            }
        });

        // Mise en page
        JLabel descLbl = new JLabel(ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_DESC"));
        Font font = new Font("Dialog", Font.PLAIN, 11);
        descLbl.setFont(font);

        int y = 0;
        this.add(descLbl,
                 new GBC(0, y++, 2, 1)
                 .setFill(GridBagConstraints.BOTH)
                 .setWeight(100.0, 0.0)
                 .setAnchor(GridBagConstraints.NORTHWEST)
                 .setInsets(10));

        this.add(new JLabel(ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_TYPE")),
                 new GBC(0, y)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(0.0, 0.0)
                 .setAnchor(GridBagConstraints.NORTHWEST)
                 .setInsets(2, 5, 5, 5));
        this.add(this._typeCtrl,
                 new GBC(1, y++)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(100.0, 0.0)
                 .setInsets(0, 5, 5, 5));

        // All three subpanels share one grid cell, and y is advanced only after the last of them.
        // updatePanels keeps exactly one of them visible.
        this.add(this._emptyPanel,
                 new GBC(0, y, 2, 1)
                 .setFill(GridBagConstraints.BOTH)
                 .setWeight(100.0, 100.0)
                 .setAnchor(GridBagConstraints.NORTHWEST)
                 .setInsets(5));
        this.add(this._enumPanel,
                 new GBC(0, y, 2, 1)
                 .setFill(GridBagConstraints.BOTH)
                 .setWeight(100.0, 100.0)
                 .setAnchor(GridBagConstraints.NORTHWEST)
                 .setInsets(5));
        this.add(this._intervalPanel,
                 new GBC(0, y++, 2, 1)
                 .setFill(GridBagConstraints.BOTH)
                 .setWeight(100.0, 100.0)
                 .setAnchor(GridBagConstraints.NORTHWEST)
                 .setInsets(5));
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // The width is fixed at 200, while the height still follows the layout.
        return new Dimension(200, dim.height);
    }

    /**
     * Met a jour les panels selon la contrainte selectionnee.
     */
    private void updatePanels()
    {
        Object item = this._typeCtrl.getSelectedItem();

        // Comparing by reference works because the items are the null entry or enum constants. A
        // null selection shows the empty panel.
        this._emptyPanel.setVisible(item == null);
        this._enumPanel.setVisible(item == AttConstraint.AttConstraintEnum.ENUMERATE);
        this._intervalPanel.setVisible(item == AttConstraint.AttConstraintEnum.INTERVAL);

        // revalidate lays out the newly visible subpanel, and packParentBox then resizes the
        // enclosing dialog to fit it.
        this.revalidate();
        this.packParentBox();
    }

    @Override
    public void copyToCtrl()
    {
        // Both subpanels are loaded whatever kind is selected, so switching kinds shows values
        // that are ready to edit.
        this._enumPanel.init(this._mng, this._constraint, this._domain);
        this._enumPanel.copyToCtrl();

        this._intervalPanel.init(this._mng, this._constraint);
        this._intervalPanel.copyToCtrl();

        //  Force si on possede un domaine chaine de caracteres.
        if (this._domain == Attribut.AttDomain.STRING)
        {
            this._typeCtrl.setSelectedItem(AttConstraint.AttConstraintEnum.ENUMERATE);
            this._typeCtrl.setEnabled(false);
        }
        else
        {
            // For other domains, the existing constraint's kind is selected, or the empty entry
            // when there is none.
            this._typeCtrl.setSelectedItem(this._constraint == null ? null : this._constraint.getAttConstraintEnum());
            this._typeCtrl.setEnabled(true);
        }

        // With no constraint, enumerate is preselected in every domain, which replaces the empty
        // entry chosen above. The combo box stays enabled, so the user can still pick the empty
        // entry.
        if (this._constraint == null)
        {
            this._typeCtrl.setSelectedItem(AttConstraint.AttConstraintEnum.ENUMERATE);
        }

        updatePanels();
    }

    @Override
    public void copyFromCtrl()
        throws DialogException
    {
        // Contrainte initiale
        AttConstraint oldCstr = this._constraint;

        // Nouvelle contrainte
        AttConstraint newCstr =  null;

        Object item = this._typeCtrl.getSelectedItem();
        // Only the selected subpanel is read and checked, so bad input in a hidden subpanel does
        // not block validation. The empty entry leaves newCstr null, which removes the constraint.
        if (item == AttConstraint.AttConstraintEnum.ENUMERATE)
        {
            this._enumPanel.copyFromCtrl();
            newCstr = new AttConstraintEnumerate(this._enumPanel.getDatas());
        }
        else if (item == AttConstraint.AttConstraintEnum.INTERVAL)
        {
            this._intervalPanel.copyFromCtrl();
            // The interval panel's public fields are read only after its copyFromCtrl has parsed
            // and checked them.
            newCstr = new AttConstraintInterval(this._intervalPanel.minValue, this._intervalPanel.minInclude,
                                                this._intervalPanel.maxValue, this._intervalPanel.maxInclude);
        }

        // On verifie si on doit supprimer des objets definissant les valeurs de l'attribut
        Collection<Logical> parentsToRemove = CmdLogModifierAttConstraint.checkRemoveDefines(this.getParentBox(), this._log, oldCstr, newCstr);

        // A null result means the user declined. The interruption ends validation and leaves
        // _constraint as it was.
        if (parentsToRemove == null) throw new UserInterruptException(null, null); // L'utilisateur ne valide pas

        // On reporte les modifications faites par l'utilisateur
        this._constraint = newCstr;
    }

    @Override
    public void onCancel()
    {
        // Nothing to do
    }
}
