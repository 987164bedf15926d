/*
 * Holds the computation options of a case analysis: a CAOptionsTools instance that receives nearly
 * every call unchanged, plus an optional ModelModifiers. Listener, property, profile, comparison,
 * copy and formatting calls all act on the wrapped options object. clone copies both parts.
 * writeExternalXML emits a caparams element holding the options, followed by the modifiers when
 * present. The options are read back through readOptionXML.
 */
package Computation.Case;

import Computation.Batch.ModelModifiers;

import Cvt.Import.XMLVersionHandler;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Option.OptionsTools;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionToolsProfiler;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.DigitsFormater;
import Util.DigitsFormaterProvider;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.SAXException;

/**
 * Options de calcul
 */
public class CAParams implements  OptionsToolsInterface,CompilFormater,DigitsFormaterProvider{
	/**
	 * Created eagerly so every delegating method can use it without a null check; clone replaces
	 * it on the copy.
	 */
	private CAOptionsTools _optionsTools= new CAOptionsTools();
	
	/**
	 * Optional; stays null until setModelModifier is called, and clone and writeExternalXML skip
	 * it while null.
	 */
	private ModelModifiers _modelModifiers;

	
	public void addOptionsToolsListener(OptionsToolsListener listener)
	{
		_optionsTools.addOptionsToolsListener(listener);
	}

	
	public void removeOptionsToolsListener(OptionsToolsListener listener)
	{
		_optionsTools.removeOptionsToolsListener(listener);
	}
	
	
	public void defineProperty(String key,String id,Object val)
	{
		_optionsTools.defineProperty(key,id,val);
	}
	
	
	public void removeProperty(String key,String ID)
	{
		_optionsTools.removeProperty(key,ID);
	}

	
	public void setProperty(String key,String ID,Object val)
	{
		_optionsTools.setProperty(key,ID,val);
	}
	
	
	public Object getProperty(String key,String ID)
	{
		return _optionsTools.getProperty(key,ID);
	}
	
	
	public boolean isProperty(String key,String ID)
	{
		return _optionsTools.isProperty(key,ID);
	}
	
	
	public double getFloatProperty(String key,String ID)
	{
		return _optionsTools.getFloatProperty(key,ID);
	}
	
	
	public long getLongProperty(String key,String ID)
	{
		return _optionsTools.getLongProperty(key,ID);
	}

	
	public CAParams clone()
	{
		CAParams clone = new CAParams();
		// The default options built by the constructor are replaced by a clone of this instance's
		// options.
		clone._optionsTools = this._optionsTools.clone();
		// A null modifier stays null on the copy rather than being cloned.
		if (_modelModifiers != null)
			clone._modelModifiers = _modelModifiers.clone();
		return clone;
	}
	

	
	/**
	 * Returns a copy of only the options, without the model modifiers or the CAParams wrapper.
	 */
	public CAOptionsTools cloneoption()
	{
		return this._optionsTools.clone();
	}
	
	
	public void writeExternalXML(IndentWriter out,
								 boolean writeDefaultValues) throws IOException
	{
		// Children are written one indent level deeper, and the level is restored before the
		// closing tag so the caller's indentation is unchanged.
		out.write("<caparams>\n");
		out.addIndent(1);
		
		// writeDefaultValues only affects the options; the modifiers are written by their own
		// method, which takes no such flag.
		_optionsTools.writeExternalXML(out,writeDefaultValues);
		out.write("\n");
		
		if (_modelModifiers != null)
			_modelModifiers.writeExternalXML(out);
		
		out.addIndent(-1);
		out.write("\n</caparams>");
	}
	
	
	public void readExternalXML(Map attribMap,XMLVersionHandler helper)
			throws SAXException
	{
		
	}
	
	
	public void readOptionXML(Map attribMap,XMLVersionHandler helper) throws Exception 
	{
		// Only the options are filled from the attributes, and any failure propagates to the
		// caller.
		_optionsTools.readExternalXML(attribMap,helper);
	}
	
	/**************************************************************************/
	/********************* Gestion des modificateurs de modèle ****************/
	
	public void setModelModifier(ModelModifiers modelModifier)
	{
		// Keeps the given reference; passing null removes the modifiers from later clones and XML
		// output.
		_modelModifiers = modelModifier;
	}

	public ModelModifiers getModelModifier()
	{
		return _modelModifiers;
	}



	
	public void addOptionToolsProfiler(Class clazz,OptionToolsProfiler profiler)
	{
		_optionsTools.addOptionToolsProfiler(clazz,profiler);
	}

	
	public void addOptionToolsProfiler(String key,String ID,OptionToolsProfiler profiler)
	{
		_optionsTools.addOptionToolsProfiler(key,ID,profiler);
	}

	
	public void readProfile(Properties prop)
	{		
		_optionsTools.readProfile(prop);
	}

	
	public void writeProfile(Properties prop)
	{
		_optionsTools.writeProfile(prop);
	}

	
	public OptionsTools cloneKey(String... key)
	{
		return _optionsTools.cloneKey(key);
	}


	public boolean equalsOptions(OptionsToolsInterface opts)
	{
		return _optionsTools.equals(opts);	
	}



	public void compilFormat(FormatLogsCompiler lfc)
	{
		_optionsTools.compilFormat(lfc);
	}




	
	public boolean equalsBut(OptionsToolsInterface optsToCompare,List<String> ids) {
		return _optionsTools.equalsBut(optsToCompare,ids);
	}

	
	public void copy(OptionsToolsInterface src,boolean updateExistingOnly) {
		// Only the options are copied from src; the model modifiers are left as they are.
		_optionsTools.copy(src,updateExistingOnly);
		
	}

	
	public Map<Class,OptionToolsProfiler> getProfilers() {
		return _optionsTools.getProfilers();
	}




	
	public Map<String,OptionToolsProfiler> getKeyIDProfilers() {
		return _optionsTools.getKeyIDProfilers();
	}
	
	
	public Iterator<? extends OptionToolsInterface> iterator()
	{
		return _optionsTools.iterator();
	}

	public DigitsFormater getFormater() {
		return _optionsTools.getFormater();
	}
	/**
	 * Copy all Properties of src object
	 */
	public void defineProperties(OptionsToolsInterface src)
	{
		_optionsTools.defineProperties(src);
	}


}
