package Cvt.Option;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionToolsProfiler;
import Util.IO.IndentWriter;

import java.io.IOException;

/**
 * A class representing a single option: a key object, a key ID,
 * a default value and a current value.
 * @see #defValue
 * @see #value
 */
public class OptionTools implements OptionToolsInterface {
	/**
	 * The preffix that indicates this option is a temporary one.
	 */
	public static final String TMP_OPTION_PREFFIX = "@";
	/**
	 * The key's object value, whose type is {@code String}
	 */
	public String keyObj;
	/**
	 * The key's ID value, whose type is {@code String}
	 */
	public String keyID;
	/**
	 * The property's default value
	 */
	public Object defValue;
	/**
	 * The property's current value, whose type is the same as {@link #defValue}.
	 */
	public Object value;
	/**
	 * The reserved field. Presently, it takes nothing.
	 */
	short flag;
	/**
	 * Default constructor
	 */
	public OptionTools() {

	}

	/**
	 * Constructor of a single option.
	 * @param obj the option object's key value
	 * @param ID the option ID's key value
	 * @param defVal the option default value
	 */
	public OptionTools(String obj, String ID, Object defVal) {
		this.keyObj = obj;
		this.keyID = ID;
		this.defValue = defVal;
		// The current value starts from cloneObject of the default rather than from the default
		// reference itself.
		this.value = OptionsTools.cloneObject(defVal);
		this.flag = 0;
	}

	/**
	 * Judge if this option and another option are equal
	 * @param obj the other option
	 * @return if they are, return {@code true}, or {@code false}
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(obj == null) return false;
		// Anything that is not an OptionTools falls back to the inherited equality check.
		if(obj instanceof OptionTools) {
			OptionTools other = (OptionTools)obj;
			if(!other.keyObj.equals(this.keyObj)) return false;
			if(!other.keyID.equals(this.keyID)) return false;
			// Two null values count as equal, but a null and a non-null value never do.
			if(this.value != null && other.value != null)
				return other.value.equals(this.value);
			else return this.value == null && other.value == null;
		}
		else return super.equals(obj);
	}

	/**
	 * Returns a copy of this option, with its default and current values cloned.
	 */
	@Override
	public OptionTools clone() {
		try {
			// super.clone copies the fields as they are, so the key strings and the flag are
			// shared with the original, and both values are then replaced through cloneObject.
			OptionTools clone = (OptionTools)super.clone();
			clone.defValue = OptionsTools.cloneObject(defValue);
			clone.value = OptionsTools.cloneObject(value);
			return clone;
		}
		catch(CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Set the value to take the given value
	 * @param val the given value to take
	 * @return {@code true} if successfully take the value, or {@code false} if failed.
	 */
	@Override
	public boolean setProperty(Object val) {
		// Only an exact runtime class match is accepted (or a constant of the same enum), so a
		// subclass or a different boxed type (an Integer where the default is a Long) is rejected
		// and the value stays unchanged. The assertion only fires when assertions are enabled;
		// otherwise the caller just gets false.
		if(sameValueClass(val, defValue)) {
			this.value = val;
			return true;
		}
		assert false : "expected "+defValue.getClass()+" was "+val.getClass()+" for "+getKey()+"$"+getID();
		return false;
	}

	/**
	 * @return {@code true} if val has the class of def; the constants of one enum count as one
	 * class, even those with a body of their own.
	 */
	static boolean sameValueClass(Object val, Object def) {
		return val.getClass() == def.getClass() || (val instanceof Enum && def instanceof Enum
				&& ((Enum<?>) val).getDeclaringClass() == ((Enum<?>) def).getDeclaringClass());
	}

	/**
	 * Get the value
	 * @return the value
	 */
	@Override
	public Object getProperty() {
		return this.value;
	}

	/**
	 * Return if this value equals its defaut value
	 * @return {@code true} iff this value is equals to its default value.
	 */
	public boolean isDefaultValue() {
		// With a null default, only a null value counts as the default.
		if(this.defValue == null) return this.value == null;
		return this.defValue.equals(this.value);
	}

	/**
	 * Return its default value
	 * @return its default value
	 */
	public Object getDefValue() {
		return this.defValue;
	}
	
	/**
	 * Judge if this value is the value's associated of the given key
	 * @param key the key to judge
	 * @param ID the ID to judge
	 * @return {@code true} iff this option value is for the corresponding key and ID.
	 */
	@Override
	public boolean concernProperty(String key, String ID) {
		return this.keyObj.equals(key) && this.keyID.equals(ID);
	}

	/**
	 * Return the object key of this value
	 * @return the object key of this value
	 */
	@Override
	public String getKey() {return this.keyObj;}

	/**
	 * Return the ID key of this value
	 * @return the ID key of this value
	 */
	@Override
	public String getID() {return this.keyID;}

	/**
	 * Judge if this key and ID are associated to a temporary option
	 * @return {@code true} iff this option is temporary, or {@code false} if not.
	 */
	public boolean isTmpOption() {
		// A keyID such as "@x" marks a temporary option, and a null keyID is never temporary.
		return this.keyID != null && this.keyID.startsWith(TMP_OPTION_PREFFIX);
	}

	/**
	 * Return a short string to represent this option's value (so that it is particularly designed for printing to screen).
	 * @return a short string to represent this option's value (so that it is particularly designed for printing to screen).
	 */
	@Override
	public String toString() {return String.valueOf(value);}
	/**
	 * Write this option entity to the given XML writer.
	 * @param out the writer to write
	 * @param opts the database of options
	 * @param prof the profiler of the mapped value of the property
	 * @param writeDefaultValue write default value? If writes, any default option's property can even be re-written to file.
	 * @return {@code true} if written, {@code false} if skipped
	 */
	public boolean writeExternalXML(IndentWriter out, 
			OptionsTools opts, 
			OptionToolsProfiler prof, 
			final boolean writeDefaultValue) throws IOException {
		// With writeDefaultValue false, an option whose value equals its default, or is null, is
		// skipped and false is returned.
		if(!writeDefaultValue) {
			if(value == null) return false;
			if(defValue != null && defValue.equals(value)) return false;
		}
		out.write("<"); out.write(opts.getOptionEntityName());
		{
			out.write(" key=\""); out.write(keyObj); out.write("\"");
			out.write(" id=\""); out.write(keyID); out.write("\" ");
			// A type attribute is written only when the profiler reports the property as nullable.
			if(prof.isNullableProperty()) {
				out.write("type=\"");
				out.write(prof.getType().name());
				out.write("\" ");
			}
		}
		// The value is rendered once here, and the same string is used in both the attribute form
		// and the element-body form below.
		final String valStr = prof.writeProfileXML(value);
		// A simple property is written as a value attribute on a self-closing element, while a
		// complex one becomes the indented element body.
		if(!prof.isComplexeProperty()) {
			out.write("value=\"");
			out.write(valStr);
			out.write("\"/>");
		}
		else {
			out.write(">\n");
			out.addIndent(1);
			out.write(valStr);
			out.addIndent(-1);
			out.write("</");out.write(opts.getOptionEntityName());out.write(">");
		}
		return true;
	}
}
