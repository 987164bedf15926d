package Cvt.Att.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel d'edition des types de donnees de destination.
 */
public class PanelAttDataTypes extends BoxDialogEXPanel
{
    private DataManager _mng; // Le gestionnaire

    private List<Integer> _dataTypes; // Liste des types de donnees selectionnes

    // Les attributs graphiques
    private Map<Integer, JCheckBox> _dataTypesCtrl;


    /**
     * Initialise le panel afin de selectionner des donnees de destination.
     */
    public void init(DataManager mng, List<Integer> dataTypes)
    {
        this._mng = mng;
        this._dataTypes = dataTypes;
    }

    /**
     * Renvoi la liste des types de donnees.
     */
    public List<Integer> getDataTypes()
    {
        return this._dataTypes;
    }


    @Override
    public void doCreate()
    {
        // Clears earlier children so that calling doCreate again does not add the controls twice.
        this.removeAll();

        // Mise en page
        CvtJTextArea descLbl = new CvtJTextArea();
        descLbl.setLineWrap(true);
        descLbl.setWrapStyleWord(true);
        descLbl.setEditable(false);
        descLbl.setBackground(this.getBackground());
        descLbl.setText(ResCvt.getString("DLG_ATTRIBUT_DATATYPES_DESC"));
        this.add(descLbl,
                 new GBC(0, 0)
                 .setFill(GridBagConstraints.HORIZONTAL)
                 .setAnchor(GridBagConstraints.NORTHWEST)
                 .setWeight(100.0, 0.0));

        // Types de donnees possibles
        int[] dataTypes = this._mng.getTypesForAttributs();
        int nbCols = 4;
        // Rounds the row count up: for example, 9 types over 4 columns gives 2 + 1 = 3 rows.
        int nbRows = dataTypes.length/nbCols + ( (dataTypes.length%nbCols == 0) ? 0 : 1 );

        final List<JCheckBox> boxes;// Affichage par ordre alphabetique, on utilise une liste
        this._dataTypesCtrl = new HashMap<Integer, JCheckBox>();
        for(int i=0; i<dataTypes.length; i++)
        {
            // Pour chaque type, on obtient le nom associe et on creer un check box
            JCheckBox c = new JCheckBox(this._mng.getTypeName(dataTypes[i]));
            this._dataTypesCtrl.put(dataTypes[i], c);
        }

        // Tri par ordre alphabetique
        boxes = new ArrayList<JCheckBox>(this._dataTypesCtrl.values());
        // Boxes are sorted by label because the HashMap gives them in no fixed order; the map is
        // kept only for lookup by type.
        Collections.sort(boxes, new Comparator<JCheckBox>() // Classement par ordre alphabetique
        {
            public int compare(JCheckBox o1,  JCheckBox o2)
            {
                return o1.getText().compareTo(o2.getText());
            }
        });

        // Mise en page
        JPanel types = new JPanel(new GridLayout(nbRows, nbCols));
        for(JCheckBox b:boxes) types.add(b);

        this.add(types,
                 new GBC(0, 1)
                 .setFill(GridBagConstraints.BOTH)
                 .setAnchor(GridBagConstraints.NORTHWEST)
                 .setWeight(100.0, 100.0)
                 .setInsets(10, 2, 2, 2));
    }

    @Override
    public void copyToCtrl()
    {
        // Coche les types selectionnes
        for(Integer t:this._dataTypes)
        {
            // Types in the list that have no checkbox are skipped without error.
            JCheckBox ctrl = this._dataTypesCtrl.get(t);
            if (ctrl != null) ctrl.setSelected(true);
        }
    }

    @Override
    public void copyFromCtrl()
        throws DialogException
    {
        // Builds a new list rather than reusing the one passed to init, so the caller's list is
        // not changed; the order follows the HashMap, not the screen.
        this._dataTypes = new ArrayList<Integer>();
        for(Map.Entry<Integer, JCheckBox> entry:this._dataTypesCtrl.entrySet())
        {
            // Les types selectionnes
            if (entry.getValue().isSelected()) this._dataTypes.add(entry.getKey());
        }
    }

    @Override
    public void onCancel()
    {
        // Nothing to do
    }
}
