package Cvt.Option.Profilers;

import Cvt.Import.XMLVersionHandler;

import Util.Appl.Option.OptionToolsProfiler;

import java.util.Properties;

/**
 * Base des profileurs d'options : un profileur lit et ecrit la valeur d'une option dans un fichier
 * .ini ({@link #readProfile(Properties, String)}, {@link #writeProfile(Properties, String, Object)})
 * et dans le XML d'un document ({@link #readProfileXML(String, XMLVersionHandler)},
 * {@link #writeProfileXML(Object)}).
 * <p>
 * Par defaut la valeur est simple (ecrite dans l'attribut value de l'option) et l'option n'est pas
 * nullable (elle est definie par l'application, son type n'a pas a etre ecrit).
 */
public abstract class OptionToolsProfilerAbstract implements OptionToolsProfiler
{
	@Override
	public abstract Object readProfile(Properties prop, String key);

	@Override
	public abstract void writeProfile(Properties prop, String key, Object object);

	@Override
	public abstract Object readProfileXML(String str, XMLVersionHandler helper) throws Exception;

	@Override
	public abstract String writeProfileXML(Object object);

	/**
	 * @return faux : la valeur s'ecrit dans l'attribut value
	 */
	@Override
	public boolean isComplexeProperty()
	{
		// The base value is a plain string in the value attribute. A subclass that writes nested
		// content must return true here.
		return false;
	}

	/**
	 * @return faux : l'option est definie par l'application
	 */
	@Override
	public boolean isNullableProperty()
	{
		// The base option always exists in the application, so its type is never written. A
		// subclass for values that may be absent must override this.
		return false;
	}
}
