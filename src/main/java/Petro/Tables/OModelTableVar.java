/*
 * Extends the variable table model so that one column shows and edits a variable's value as a map
 * with the keys profils, condition, modeldata, Define and Init. The nested delegate builds that
 * map from a logical's properties in getValueAt, copies it key by key in cloneValue, and turns an
 * edited map into a CmdLogModifierForVar command. That command also carries the extra commands the
 * editor helper derives from the map. DefineCellRenderer picks one of the map's entries to show as
 * text, and ValueExportable converts the map to and from a bracketed text form for string export
 * and import of the cell.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.TableCellEditorHelper;

import Petri12.Cmd.QCmdVarChgFL;
import Petri12.Res.ResPetri12;
import Petri12.Tables.QModelTableVar;

import Petro.Cmd.CmdLogModifierForVar;
import Petro.Cmd.OCmdLogChgLF;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Doc.OLogVar;
import Petro.Tables.Editors.OCodeEditor;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Logging.Loggeur;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Xml.HTMLExportable;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OModelTableVar extends QModelTableVar {

	public OModelTableVar(Appl appl) {
		super(appl);
	}
	
	/**
	 * Overrides the hook with an empty body and does not call super, so the base class's own body
	 * for this hook does not run here.
	 */
	@Override
	protected void addSpecsDelegate() {

	}
	
	@Override
	protected ModelTableLogDelegate getTableModelLogValue()
	{
		// The map-valued delegate defined below becomes the table's value column.
		return new OTableModelInitValue(this);
	}
	
	/** colonnes concernees par la recherche / remplacement */
	public boolean isFindReplaceColumn(int colIdx)
	{
		// A column qualifies only when its index equals that of the PropDesc, PropName or Value
		// delegate; any other index gives false.
		return getDelegateIdx(getDelegate("PropDesc"))==colIdx ||
			getDelegateIdx(getDelegate("PropName"))==colIdx ||
			getDelegateIdx(getDelegate("Value"))==colIdx; 
	}
	
	@Override
	protected QCmdVarChgFL getCmdLogChgLF(Document doc, String code, LogVar log)
	{
		// The cast requires the edited logical to be an OLogVar; any other LogVar subclass raises
		// ClassCastException.
		return new OCmdLogChgLF(doc, (OLogVar) log, code);
	}

	/** les valeurs des variables s'appellent FormatLogicals ... */
	static public class OTableModelInitValue  extends ModelTableLogDelegate {

		public OTableModelInitValue(ModelTableLogAbstract baseTableModel) {
			super(baseTableModel);
		}
		
		/**
		 * Renvoie le nom de la colonne
		 */
		public String getColumnName(int column)
		{
			return ResPetri12.getString("DLG_VAR_INIT_VAL");
		}
		
		public Class<?> getColumnClass(int columnIndex)
		{
			// The cell value is the whole map built by getValueAt, so the column class is Map
			// rather than the type of any one entry.
			return Map.class;
		}
		public TableCellEditor getColumnCellEditor(int i)
		{
			// A new editor bound to this delegate is built on each call.
			return new OCodeEditor(this);
		}
		
		/**
		 * Fourni le renderder de cellule
		 */
		public TableCellRenderer getColumnCellRenderer(int column)
		{
			// A new renderer is returned on each call, and each instance caches its own fonts.
			return new DefineCellRenderer();
		}
		
		
		/**
		 * Each of the five keys is passed through forLog.copyProperty, so a key missing from prop
		 * is stored with whatever copyProperty returns for null; other keys in prop are not
		 * copied, and prop must be a Map or the cast fails.
		 */
		public Object cloneValue(Object prop,Logical forLog,int modelCol){
			Map<String,Object> map = (Map<String,Object>) prop;
			Map<String,Object> clone = new HashMap<String,Object>();
			clone.put("profils",forLog.copyProperty(map.get("profils"),forLog));
			clone.put("condition",forLog.copyProperty(map.get("condition"),forLog));
			clone.put("modeldata",forLog.copyProperty(map.get("modeldata"),forLog));
			clone.put("Define",forLog.copyProperty(map.get("Define"),forLog));
			clone.put("Init",forLog.copyProperty(map.get("Init"),forLog));
			return clone;
		}
		/** renvoie la position dans le tableau dans le cas d'une colonne multiple */
		public int getColumnIdxForProp(String prop)
		{
			// All five map keys live in the single column, so each maps to index 0; any other
			// property name is resolved by the base delegate.
			if ("Init".equals(prop)) return 0;
			if ("Define".equals(prop)) return 0;
			if ("profils".equals(prop)) return 0;
			if ("modeldata".equals(prop)) return 0;
			if ("condition".equals(prop)) return 0;
			return super.getColumnIdxForProp(prop);
		}
		
		

		/**
		 * Renvoie la valeur d'une case du tableau
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// profils and Define are read with getFLProperty, while condition, modeldata and Init
			// are read with getProperty; a fresh map is built on every call.
			Logical log = getLogical(rowIndex);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("profils",log.getFLProperty("profils"));
			map.put("condition",log.getProperty("condition"));
			map.put("modeldata",log.getProperty("modeldata"));
			map.put("Define",log.getFLProperty("Define"));
			map.put("Init",log.getProperty("Init"));
			return map;
		}
		

    	
		/**
		 * Renvoie le nombre de colonnes.
		 */
		public int	getColumnCount()
		{
			// One column holds the whole value map.
			return 1;
		}

		/**
		 * Retourne la liste des colonnes qui peuvent être modifiées
		 * en masse par le changement d'une valeur.
		 * 
		 * 
		 * @return null pour n'autoriser aucune colonne, sinon la liste
		 *         des index d'un tableau qui sont modifiables.
		 */
		public int[] getBatchMofiableColumns()
		{
			return new int[]{0};
		}
	

		/**
		 * Cree la commande de modification de données.
		 */
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)throws GrifException,GrifRuntimeException
		{
			// item is the edited map; the command requires an OLogVar, and the commands the helper
			// derives from the map are attached to it through setOtherCmds.
			Map<String,Object> map = (Map<String,Object>) item;
			CmdArray otherCmds = TableCellEditorHelper.getInstance().getCommand(map);
			CmdLogModifierForVar cmd = new CmdLogModifierForVar(getDoc(),(OLogVar)log,map);
			cmd.setOtherCmds(otherCmds);
			return cmd;
		}
		
		
	    public String convertModelObjectToString(Object value,int modelRowIdx,int modelColIdx)
	    {
	    	// Exports the map as the bracketed text produced by toHTML; value must be a Map.
	    	ValueExportable exporter = new ValueExportable((Map<String,Object>)value);
	    	return exporter.toHTML();
	    }
	    public Object convertStringToModelObject(String value,Class expectedClass,int modelRowIdx,int modelColIdx)
	    	throws GrifException
	    {
	    	// Parses into a fresh map in which only the keys present in the text are set, so an
	    	// imported value may lack some of the five keys.
	    	ValueExportable exporter = new ValueExportable();
	    	exporter.fromHTML(value);
	    	return exporter.getMap();

	    }
	    public boolean isCellEditable(int rowIndex, int columnIndex)
	    {
	    	// Every cell of the value column is editable.
	    	return true;
	    }


	}
	
	
	/** gere la definition de l'initialisation et du domaine de la variable */
	static private class DefineCellRenderer extends CvtTableCellRenderer{
		
		/**
		 * Font taken from the first rendered component and reused afterwards; the italic variant
		 * is derived from it once.
		 */
		private Font _plainFont = null;
		private Font _italicFont = null; 
		
		/**
		 * Fourni un composant propre a la table.
		 * Ce composant doit avoir ete prealablement cree grace &agrave;
		 * la notification createPersonalisedComponent
		 * @param table la table
		 * @param value la valeur
		 * @param isSelected true si la cellule est selectionee
		 * @param hasFocus true si la cellule possede le focus
		 * @param row la ligne
		 * @param column la colonne
		 */
		protected void setPersonalisedComponent(JTable table,Component comp,Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.setPersonalisedComponent(table,comp,value,isSelected,hasFocus,row,column);
			// The fonts are captured once per renderer; if the component has no font, both fonts
			// stay null and a later call tries again.
			if(_plainFont==null){
				_plainFont = comp.getFont();
				if(_plainFont!=null)
					_italicFont = _plainFont.deriveFont(Font.ITALIC);
			}
			// The text is italic only when the cell is both selected and focused.
			comp.setFont(isSelected && hasFocus ? _italicFont : _plainFont);
		}

	    protected String getText(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
		   	if(value==null) return "";
		   	Map<String,Object> map = (Map<String,Object>) value;
		   	// Entries are checked in a fixed order: profils, then condition, then modeldata, then
		   	// Define, with Init used only when all of these are absent.
		   	FormatLogicals fl = (FormatLogicals)map.get("profils");
		   	if(fl!=null){
		   		List<Logical> logs = fl.getLogicals();
		   		// With exactly two profile logicals, the text is "first[second]", and an
		   		// unattached position shows <undef>; for example, logicals named A and B with only
		   		// the first attached give A[<undef>].
		   		if(logs!=null && logs.size()==2){
		   			StringBuffer sb = new StringBuffer();
		   			sb.append(fl.isAttached(0)?logs.get(0).getUserUnderstandableName():"<undef>");
		   			sb.append("[");
		   			sb.append(fl.isAttached(1)?logs.get(1).getUserUnderstandableName():"<undef>");
		   			sb.append("]");
		   			return sb.toString();
		   		}
		   		// Any other count of profile logicals falls back to the formatted text of the
		   		// FormatLogicals.
		   		return fl.getFormatedText();
		   	}
		   	OConditionSet condSet = (OConditionSet)map.get("condition");
		   	if(condSet!=null){
		   		return condSet.getFormatedText();
		   	}
		   	OModelDataSet modelData = (OModelDataSet)map.get("modeldata");
		   	if(modelData!=null){
		   		return modelData.getFormatedText();
		   	}
		   	String code = "";
		   	fl = (FormatLogicals)map.get("Define");
		   	if(fl!=null){
		   		code = fl.getFormatedText();
		   	}else{
		   		code = ((CvtNumber)map.get("Init")).toString();
		   	}
			return code;

	    }
				
	}

	
	/**
	 * Holds the value map and converts it to and from text of the form [key!-!value::key!-!value];
	 * the no-argument constructor starts an empty map that fromHTML fills.
	 */
	public static class ValueExportable implements HTMLExportable{
		/**
		 * The map given to the constructor is kept as is, so parsing writes into it and export
		 * reads it directly.
		 */
		private final Map<String,Object> _map;
		
		private static final String OPEN = "[";
		private static final String CLOSE = "]";
		private static final String SEP = "::";

		
		public ValueExportable(Map<String,Object> map){
			_map = map;
		}
		
		public ValueExportable(){
			_map = new HashMap<String,Object>();
		}
		
		public Map<String,Object> getMap(){
			return _map;
		}

		/**
		 * Représente la valeur sous forme de texte.
		 * Voici un exemple, les properties sont séparées pas ::
		 * [name!-!val::name!-!{val1!-!val2...}]
		 */
		public String toHTML() {
			// Entries are written in the fixed order Init, Define, profils, condition, modeldata,
			// and absent keys are skipped; a map holding only Define text a gives [Define!-!a],
			// and an empty map gives [].
			CvtNumber init = (CvtNumber)_map.get("Init");
			FormatLogicals flDefine = (FormatLogicals)_map.get("Define");
			FormatLogicals flProf = (FormatLogicals)_map.get("profils");
			OConditionSet condSet = (OConditionSet)_map.get("condition");
			OModelDataSet modelData = (OModelDataSet)_map.get("modeldata");
			
			StringBuffer sb  =new StringBuffer();
			sb.append(OPEN);

			// sep turns true after the first written entry, so :: appears only between entries.
			boolean sep = false;
			if(init!=null){
				if(sep) sb.append(SEP);
				sb.append("Init");sb.append("!-!");
				sb.append(init.toString());
				sep = true;
			}
			if(flDefine!=null){
				if(sep) sb.append(SEP);
				sb.append("Define");sb.append("!-!");
				sb.append(flDefine.getFormatedText());
				sep = true;
			}
			if(flProf!=null){
				if(sep) sb.append(SEP);
				sb.append("profils");sb.append("!-!");
				sb.append("{");
				List<Logical> logs = flProf.getLogicals();
				// Profiles are written by Name inside braces, joined by "!-!"; import looks them
				// up again by that name. An unattached position is written empty.
				for(int i=0;i<logs.size();i++){
					if(flProf.isAttached(i)) sb.append(logs.get(i).getProperty("Name"));
					if(i+1<logs.size()) sb.append("!-!");
				}
				sb.append("}");
				sep = true;
			}
			if(condSet!=null){
				if(sep) sb.append(SEP);
				sb.append("condition");sb.append("!-!");
				sb.append(condSet.toHTML());
				sep = true;
			}
			if(modelData!=null){
				if(sep) sb.append(SEP);
				sb.append("modeldata");sb.append("!-!");
				sb.append(modelData.toHTML());
				sep = true;
			}
			
			sb.append(CLOSE);
			return sb.toString();
		}

		/**
		 * The bracketed map form is tried first; if it throws, the whole string is read as a
		 * Define text, and if that also fails, the first error is rethrown.
		 */
		public HTMLExportable fromHTML(String s) throws GrifException {
			try{
				fromHTML_Map(s);
			}catch(Exception e){
				try{
					fromHtml("Define",s);
				}catch(Exception e2){
					throw e;
				}
			}
			return this;
		}
		
		private void fromHTML_Map(String s) throws GrifException{
			// The text is rejected when it neither starts with [ nor ends with ].
			if(!s.startsWith(OPEN) && !s.endsWith(CLOSE))
				throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
			try{
				// Drops the first and last characters and splits on ::, keeping empty pieces; for
				// example, [Define!-!a::Init!-!2] gives Define!-!a and Init!-!2.
				String[] strs = s.substring(1,s.length()-1).split(SEP,-1);
				for(int i=0;i<strs.length;i++){
					String propValue = strs[i];
					String[] propValues = propValue.split("!-!",-1);
					String property = propValues[0];
					String value = "";
					// When the entry contains a match of ELEMENTS_MATCHING, the whole match
					// becomes the value; otherwise the entry is read as a name followed by one
					// value.
					Matcher matcher = HTMLExportable.ELEMENTS_MATCHING.matcher(propValue);
					if(matcher.find())
						value = matcher.group(0); // utilisation du matcher
					else{
						assert(propValues.length==2);
						value = propValues[1]; // appel normal
					}
					fromHtml(property,value);
				}
			}catch(Exception e){
				Loggeur.log(e);
				throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
			}
		}

		private void fromHtml(String prop,String value) throws GrifException{			
			// A property name that matches none of the five keys is ignored.
			if("Init".equals(prop)){
				_map.put("Init",CvtNumber.createNumber(value));
			}else if("Define".equals(prop)){
				_map.put("Define",new FormatLogicals(value));
			}else if("profils".equals(prop)){
				List<Logical> logs = new ArrayList<Logical>();
				try{
					// The value must be wrapped in braces, as toHTML writes it; the braces are
					// dropped and the names are split on !-!, keeping empty names, so {A!-!} gives
					// A and an empty name.
					String[] strs = value.substring(1,value.length()-1).split("!-!",-1);
					if(strs==null) throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
					// Names are looked up in the current application's document.
					Document doc = Appl.getAppl().getDocument();
					DataManager mng = doc.getLogicalManager();
					for(int i=0;i<strs.length;i++){
						// recherche par nom dans le premier type, puis dans le second
						Logical log = mng.findByName(107,strs[i]);
						if(log==null) log = mng.findByName(89,strs[i]);
						assert(log!=null || strs[i].isEmpty());
						// A name found in neither type aborts the whole profils entry; an empty
						// name gives back an unattached position.
						if(log==null && !strs[i].isEmpty()) throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
						logs.add(log);
					}
				}catch(Exception e){
					Loggeur.log(e);
					throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
				}
				// The list keeps one entry per written position, with null where the name was
				// empty.
				_map.put("profils",new FormatLogicals("",logs));
			}else if("condition".equals(prop)){
				// condition and modeldata are handed to their own set parsers, which may throw for
				// malformed text.
				OConditionSet set = new OConditionSet();
				set.fromHTML(value);
				_map.put("condition",set);
			}else if("modeldata".equals(prop)){
				OModelDataSet set = new OModelDataSet();
				set.fromHTML(value);
				_map.put("modeldata",set);
			}
		}
	}


}
