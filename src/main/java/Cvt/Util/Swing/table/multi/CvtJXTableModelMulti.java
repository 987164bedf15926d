package Cvt.Util.Swing.table.multi;

import Cvt.Appl;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTableUtils;

import Petri12.Tables.ComputeTimeEpsilon;

import Plugins.DBCst.BDDRecord;

import Util.Bean.CvtCloneable;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;
import Util.Swing.Table.TableModelWithMutipleEdit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Gestion de la tableModel multi éditions
 
 *
 */
public class CvtJXTableModelMulti extends AbstractTableModel
{
   /** model origin */
   protected TableModel _model;
   /** Index des lignes surlesquelles agir */
   protected List<Integer> _selectedRowModelIdx;

   /** liste de valeurs "type" des données du model*/
   private List<Object> _emptyDef;

   /**indique si pour une ligne d'info de la table, les données sont identiques
    * dans les données modeles propagées à _selectedRowModelIdx
    */
   protected List<Boolean> _sameData;

   /** composant parent */
   private Component _parentComponent;

   /** Indique la ligne du model pour laquelle, on affiche à l'utilisateur,
    * sous la forme d'info1-valeur1,info2-valeur1... Ce n'est qu'une ligne de reference
    * car les valeurs peuvent être différentes de l'autre ligne (=proriété utilisateur).
    * Mais afin d'afficher des données le plus significatives, on affiche uniquement
    * une ligne metier plutot que la moyennes par exemple.
    */
   protected int _modelRowReference=0;


   /** Constructeur
    * @param aModel template model
    * @param selectedRowIdx liste des xx lignes selectionnees dans model
    * @param modelRow ligne de reference du model
    */
   public CvtJXTableModelMulti(TableModel aModel, List<Integer> selectedRowIdx, int modelRow)
   {
      // Rows of this model are the delegate's columns: column 0 shows the field name and column 1
      // the shared value. Both init steps run here, so the delegate must already have rows and the
      // selection must be non-empty.
      super();
      this._model = aModel;
      this._selectedRowModelIdx = selectedRowIdx;
      this._modelRowReference=modelRow;
      init();
   }


   /** Constructeur permettant de au final de rajouter des données ensuite */
   public CvtJXTableModelMulti(TableModel aModel)
   {
      // Leaves the selection, _sameData and _emptyDef unset. Set them with the setters, initData
      // and initEmptyDef or fillEmptyDefFromColumnClass before the table reads values.
      super();
      this._model = aModel;
   }


   /** Permet de recuperer le model en cours
    * @return model
    */
   public TableModel getDelegateModel() {return _model;}


   /** Override la gestion des données par défaut
    * @param aList les valeurs par défaut
    */
   public void setEmptyDef(List<Object> aList){ _emptyDef = aList;}

   /**
    * @param rowIndx les positions des lignes selectionnées
    * */
   public void setSelectedRowModelIdx(List<Integer> rowIndx) {this._selectedRowModelIdx=rowIndx;}


   /**
    * Position de la ligne de "reference" de la table
    *
    * @param modelRow indice de ligne du model
    */
   public void setModelRowReference(int modelRow) { _modelRowReference=modelRow; }
   public int getModelRowReference() { return _modelRowReference; }


   /** initialise le manager des données identiques
    *
    */
   public void initData()
   {
      // These asserts only fire with -ea. Otherwise an empty delegate or an empty selection goes
      // through unchecked.
      assert _model.getRowCount() > 0;
      assert !_selectedRowModelIdx.isEmpty();

	  // One flag per delegate column, read by the index of this model's row. It is sized from the
	  // selection only as a capacity hint.
	  _sameData = new ArrayList<Boolean>(_selectedRowModelIdx.size());

      for(int i=0;i<_model.getColumnCount();i++)
      {
         boolean sameData=true;

         Object baseValue = null;
         boolean first = true;
         for(Integer rowIdx : _selectedRowModelIdx)
         {
            if (first)
            { baseValue = _model.getValueAt(rowIdx, i); first = false; continue; }
            // Values are compared with equals against the first value found. For example, 3, 3, 4
            // in one column gives false, so the cell shows the placeholder instead of a value.
            Object value = _model.getValueAt(rowIdx, i);
            if (baseValue == null ? value != null : ! baseValue.equals(value))
            { sameData=false; break; }
         }
         _sameData.add(sameData);
      }
   }
   
   
   /** initialise les valeurs par défaut à partir de la ligne de reference
    *
    */
   public void initEmptyDef()
   {
      assert _model.getRowCount() > 0;

	  // Placeholders come from the reference row's runtime types, not from getColumnClass. A null
	  // in the reference row gives a null placeholder for that column.
	  _emptyDef = new ArrayList<Object>(_selectedRowModelIdx.size());

      for(int i=0;i<_model.getColumnCount();i++)
      {
         Object obj = _model.getValueAt(_modelRowReference, i);
         if (obj==null)
         { _emptyDef.add(null); }
         else if (obj instanceof Page)
         { _emptyDef.add(null); }
         else if (obj instanceof Logical)
         { _emptyDef.add(null); }
         else if (obj instanceof ToolGraph)
         { _emptyDef.add(null); }
         else if (obj instanceof Number)
         { _emptyDef.add(obj); }
         else if (obj instanceof Boolean)
         { _emptyDef.add(new Boolean(false)); }
         else if (obj instanceof String)
         { _emptyDef.add(""); }
         else if (obj instanceof BDDRecord)
         { _emptyDef.add(BDDRecord.EMPTYRECORD); }
         else if (obj instanceof PluginLogProps)
         { _emptyDef.add(null); }
         else if (obj instanceof FormatLogicals)
         { _emptyDef.add(new FormatLogicals("")); }
         else if (obj instanceof ArrayList)
         { _emptyDef.add(new ArrayList()); }
         else if (obj instanceof Law)
         { _emptyDef.add(( (Law) obj ).getManager().createLaw(-1)); }
         else if (obj instanceof Enum)
         { _emptyDef.add(obj); }
         else if (obj instanceof CvtCloneable)
         { _emptyDef.add(( (CvtCloneable) obj ).clone()); }
         else if (obj instanceof Map)
         { _emptyDef.add(new HashMap((Map)obj)); }
         else if (obj instanceof ComputeTimeEpsilon)
         {
            ComputeTimeEpsilon newTimeEpsilon = new ComputeTimeEpsilon();
            newTimeEpsilon.computeTime = "at 10000";
            newTimeEpsilon.effectiveTimeType = 0L;
            newTimeEpsilon.computeTimeUnit = TimeUnit.HOUR.name();
            _emptyDef.add(newTimeEpsilon);
         }
         else
         {
            // Types not listed above are only logged, and the reference value is reused as it is.
            Loggeur.log(Loggeur.WARNING,
                  "Definition par d\u00e9faut non trouv\u00e9e pour classe :" +
                        obj.getClass().toString() +" [CvtJXTableModelMulti]");
            _emptyDef.add(obj);
         }
      }
   }

   /** Initialisations
    *
    */
   protected void init()
   {
      // initData must come first, because getValueAt chooses between real values and placeholders
      // from _sameData.
      initData();
      initEmptyDef();
   }


   /** Construction des valeurs par défaut des cellules de l'éditeur
    *
    * @param clazz
    * @return Object null Sinon
    */
   private Object getEmptyDefForClass(Class<?> clazz)
   {
      // isAssignableFrom is true when clazz is the listed class or one of its supertypes, so order
      // matters. An Object column already matches Page and yields null, and any Number column
      // yields Integer 0.
      if (clazz.isAssignableFrom(Page.class))
         return null;

      if (clazz.isAssignableFrom(Logical.class))
         return null;

      if (clazz.isAssignableFrom(ToolGraph.class))
         return null;

      if (clazz.isAssignableFrom(Number.class))
         return 0;

      if (clazz.isAssignableFrom(Boolean.class))
         return false;

      if (clazz.isAssignableFrom(String.class))
         return "";

      if (clazz.isAssignableFrom(BDDRecord.class))
         return BDDRecord.EMPTYRECORD;

      if (clazz.isAssignableFrom(FormatLogicals.class))
         return new FormatLogicals("");

      if (clazz.isAssignableFrom(ArrayList.class))
         return new ArrayList<Object>();

      return null;
   }


   /** Remplit toutes les données de la cellule d'info
    * en fonction du type de chaque colonne du model.
    */
   public void fillEmptyDefFromColumnClass()
   {
      // Replaces any list set by setEmptyDef or initEmptyDef, using declared column classes
      // instead of reference values.
      _emptyDef= new ArrayList<Object>();

      for(int i=0;i<_model.getColumnCount();i++)
      {
         Class<?> clazz = _model.getColumnClass(i);
         _emptyDef.add(getEmptyDefForClass(clazz));
      }
   }

   /**
    * @return 2 colonnes
    */
   @Override
   public int getColumnCount()
   { return 2; }

   /* (non-Javadoc)
    * @see javax.swing.table.AbstractTableModel#getColumnName(int)
    */
   @Override
   public String getColumnName(int column)
   {
      switch (column)
      {
         case 0: return ResCvt.getString("GLOBAL_FIELD");
         case 1: return ResCvt.getString("GLOBAL_VALUE");
         default: return "";
      }
   }

   /* (non-Javadoc)
    * @see javax.swing.table.AbstractTableModel#getRowCount()
    */
   @Override
   public int getRowCount()
   { return _model.getColumnCount(); }

   /* (non-Javadoc)
    * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
    */
   @Override
   public final Object getValueAt(int rowIndex, int columnIndex)
   {
      if (columnIndex==0)
         return CvtJXTableUtils.getColumnName(_model, rowIndex);

      // Cells that are not editable always show the placeholder, even when the selected rows
      // agree.
      if (isCellEditable(rowIndex, columnIndex))
      {
         // If _sameData is null, every editable cell shows the reference row's value.
         if(_sameData!=null  && _sameData.get(rowIndex)==false)
         {
            return _emptyDef.get(rowIndex);
         }
         else
         {
            return _model.getValueAt(_modelRowReference, rowIndex);
         }
      }
      return _emptyDef.get(rowIndex);
   }

   /* (non-Javadoc)
    * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
    */
   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      assert columnIndex==1;

      // setParentComponent must have been called first, since the parent and its window get the
      // wait cursor. The default cursors are restored only if propagation returns normally.
      Cursor cursWait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
      Window window = SwingUtilities.getWindowAncestor(_parentComponent);
      _parentComponent.setCursor(cursWait);
      window.setCursor(cursWait);
      Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);

      // Propage la modif sur la ligne du model
      // si pas d'erreurs, set isSame to true
      if (setValuesForMultipleRows(aValue,rowIndex) && (_sameData!=null) )
      { _sameData.set(rowIndex, true); }

      // set back les curseurs
      Cursor cursDef = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      _parentComponent.setCursor(cursDef);
      window.setCursor(cursDef);
      Appl.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
      // Pour maj la ligne en cours de modif
      fireTableRowsUpdated(rowIndex, rowIndex);
   }
   
   
   /** Propagate new data to selected model rows
    * @param aValue new value
    * @param rowIndex row index of the modified information 
    * @return --false if errors while set new data
    */
   protected boolean setValuesForMultipleRows(Object aValue, int rowIndex)
   {
      // A failing row does not stop the loop, so the other rows still receive the value. After an
      // error the selection can therefore be partly updated, and all errors are shown together in
      // one box.
      GRIFMessages msgs = new GRIFMessages();
      for(Integer rowIdx : _selectedRowModelIdx)
      {
         // The field row index is used as the delegate column.
         try { _model.setValueAt(aValue,rowIdx, rowIndex); }
         catch(Exception e) {msgs.addException(e);}
      }

      if (msgs.containsErrors())
      {GRIFMessagesBox.showMessages(_parentComponent, msgs); return false;}

      return true;
   }

   /* (non-Javadoc)
    * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
    */
   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      // cellule jamais editable si concerne cellule "champ"
      if (columnIndex==0) return false;
      // A negative reference row locks every value cell.
      if (_modelRowReference<0) return false;

      // check toutes les lignes propagees
      for(Integer rowIdx : _selectedRowModelIdx)
      {
         // Editing is allowed only if the column is editable in every selected row.
         if (_model.isCellEditable(rowIdx, rowIndex) == false)
            return false;
      }

      //Les modeles de tables peuvent veto l'edition multi
      //Dans ce cas, inutile de pousser sur la suite des tests
      if((_model instanceof TableModelWithMutipleEdit)
         && (((TableModelWithMutipleEdit)_model)
             .isMultipleEditAllowed(rowIndex, _selectedRowModelIdx)==false))
         return false;

      return true;
   }


   /** Permet d'acceder au composant, voire window parent Sinon
    * @param comp
    */
   public void setParentComponent(JComponent comp)
   {_parentComponent=comp;}


   /** Rendering des cellules
    * Valeurs identiques entre les lignes propagees :on garde
    * rendu "normal"
    *
    * Valeurs diff ==> fond blanc
    * Cellule non editable ==> fond grisé
    *
    */
   static public Color __back = new JLabel().getBackground();
   static public Color __UNACTIVE = Color.LIGHT_GRAY;

   public Color computeBackGroundColor(int row, int col)
   {
      // Editability is always tested on the value column, whatever col is passed.
      if (isCellEditable(row, 1)==false)
         return __UNACTIVE;

      if( (_sameData!=null) && (_sameData.get(row)) )
      { return __back; }
      else
      { return Color.WHITE; }
   }
}
