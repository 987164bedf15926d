package Bool;

import Bool.Res.ResAralia;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtTimeSelectionPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Panneau de sélection des temps de calculs.                 */
public class ArlTimeSelectionPanel extends CvtTimeSelectionPanel 
{
   /** Bouton radio "auto" */
   protected JRadioButton _autoRB; 
   /** Field des temps en auto */
   protected JTextField _autoJTF;

   /** Création du panneau
    * @param atOnly     si uniquement la liste des temps.
    * @param withDefault si on doit ajouter le bouton de temps par défaut */
   @Override
   public void create(boolean atOnly, boolean withDefault)
   {
      // The auto button and field must exist before super.create, which calls setup and adds
      // _autoRB to _groupe.
      _autoRB= new JRadioButton(ResAralia.getString("DLG_DATABOX_AUTO_TIMES"));
      _autoRB.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
               selectAuto(); 
               // The partial change is only applied on selection, never on deselection.
               applyPartialChange();
            }
         }
      });

      _autoJTF= new CvtJTextField();
      _autoJTF.setHorizontalAlignment(SwingConstants.RIGHT);

      super.create(false, false);
   }

   /** Composant IHM. */
   @Override
   protected void setup()
   {
      // Temps auto.
      add(createAutoTimes(), new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(0).setFill(GridBagConstraints.HORIZONTAL));
      // Iterations.
      add(createIteration(), new GBC(0, 1).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(0).setFill(GridBagConstraints.HORIZONTAL));
      // Liste de temps.
      add(createAtTimes(), new GBC(0, 2).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(0).setFill(GridBagConstraints.HORIZONTAL));

      _groupe.add(_autoRB);
   }

   /** Création du panel des temps auto.
    * @return le {@link JPanel} créé. */
   private JPanel createAutoTimes()
   {
      CvtJPanel at= new CvtJPanel(new GridBagLayout());
      at.add(_autoRB, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
      at.add(_autoJTF, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setWeight(40, 0).setInsets(5));
      at.add(new JPanel(), new GBC(2, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));

      return at;
   }

   /** Copie vers la valeur modèle.
    * @throws DialogException */
   @Override
   public void copyFromCtrl() throws DialogException
   {
      if (_autoRB.isSelected())
      {
         String time= _autoJTF.getText().trim();

         // Un '-' final est ignoré pour le test numérique.
         String testTime= time;
         // One trailing '-' is dropped before the numeric test but is kept in the stored string;
         // "5-" is stored as "auto 5-".
         if (testTime.endsWith("-"))
            testTime= testTime.substring(0, testTime.length()-1);
         // On vérifie que c'est bien numérique et positif.
         try
         {
            // Any parse failure, and also the negative-value DialogException thrown inside the
            // try, ends in the same error on the auto field.
            Double.parseDouble(testTime.trim());
            if (Double.parseDouble(testTime.trim())<0)
               throw new DialogException(ResCvt.getString("DLG_COURBE_DATA_COMPUTETIMES_ERROR"), _autoJTF);
         }
         catch(Exception e)
         { throw new DialogException(ResCvt.getString("DLG_COURBE_DATA_COMPUTETIMES_ERROR"), _autoJTF); }

         StringBuffer sb= new StringBuffer();
         sb.append("auto ");
         sb.append(time);
         _computeTimeSt= sb.toString();
      }
      else if (_listRB.isSelected())
         copyFromCtrlAtWithEpsilon();
      else super.copyFromCtrl();


   }

   /** Copie vers le contrôle. */
   @Override 
   public void copyToCtrl() 
   { 
      // An empty value also opens in auto mode, with an empty field.
      if (_computeTimeSt.equals("") || _computeTimeSt.contains("auto"))
      { 
         // Removing "auto" and trimming recovers the time text; "auto 5-" gives "5-".
         _autoJTF.setText(_computeTimeSt.replace("auto", "").trim());
         selectAuto();
      }
      else
      {
         super.copyToCtrl();
      }
   }

   /** Sélection du temps auto.*/
   protected void selectAuto()
   {
      _autoRB.setSelected(true);
      // Disables the list and range fields while auto is active; selectAt and selectFromToStep
      // disable the auto field again.
      _at.setEnabled(false); 
      _from.setEnabled(false); _to.setEnabled(false); _step.setEnabled(false);
      _autoJTF.setEnabled(true); 
   }

   /** Sélection des temps. */
   @Override
   protected void selectAt()
   { _autoJTF.setEnabled(false);
      super.selectAt(); 
   }
   /** Sélection of from to step  */
   @Override
   protected void selectFromToStep()
   {  _autoJTF.setEnabled(false);
      super.selectFromToStep(); 
   }

   /** Mise à jour des labels de l'interface. */
   @Override
   public void refreshUI()
   {
      super.refreshUI();
      // The label is reloaded because the base class refresh does not know this button.
      _autoRB.setText(ResAralia.getString("DLG_DATABOX_AUTO_TIMES"));
   }
}
