package Cvt.Option;

import Util.Bean.CvtCloneable;

import java.util.StringTokenizer;

/**
 * Utility class to manage two boolean options for Display : in tooltip and in Info bubble.
 */
public class ViewOrToolTipOption implements CvtCloneable
{
	private boolean _displayInInfo;
	private boolean _displayInToolTip;

	/**
	 * Constructor for default false value for each option.
	 */
	public ViewOrToolTipOption() {
		// by default the value are false.
	}

	/**
	 * Constructor with false or true for both value
	 * @param init value for both property init to show or not
	 */
	public ViewOrToolTipOption(boolean init) {
		this._displayInInfo = init;
		this._displayInToolTip = init;
	}

	/**
	 * Constructor with a value for each property
	 * @param inInfo value for info displayed
	 * @param inToolTip value for tooltip displayed
	 */
	public ViewOrToolTipOption(boolean inInfo, boolean inToolTip) {
		this._displayInInfo = inInfo;
		this._displayInToolTip = inToolTip;
	}

	/**
	 * Clone method
	 * @return a copy of this object
	 */
	@Override
	public Object clone()
	{
		final ViewOrToolTipOption clone = new ViewOrToolTipOption();

		clone.setDisplayInInfo(this._displayInInfo);
		clone.setDisplayInToolTip(this._displayInToolTip);
		return clone;
	}
	
	/**
	 * Equals method
	 * @param o The object to be compared
	 * @return True if the object is equal to this one.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (!(o instanceof ViewOrToolTipOption))
			return false;

		ViewOrToolTipOption that = (ViewOrToolTipOption) o;

		if (this._displayInInfo != that._displayInInfo)
			return false;

		if (this._displayInToolTip != that._displayInToolTip)
			return false;

		return true;
	}
	
	/**
	 * Read from object from a Xml element.
	 * @param txt the Xml element data.
	 */
	public void readFromXML(String txt) {

		// A null text makes this constructor throw before the try block, so null is not caught
		// here.
		StringTokenizer st = new StringTokenizer(txt);

		try {
			// Boolean.parseBoolean gives false for any text other than "true" in any case; empty
			// text throws inside the try and leaves both flags unchanged.
			this._displayInInfo = Boolean.parseBoolean(st.nextToken());

			if(st.hasMoreTokens()) {
				this._displayInToolTip = Boolean.parseBoolean(st.nextToken());
			}
			else {
				// A single token sets both flags, so "true" reads as "true true".
				this._displayInToolTip = this._displayInInfo;
			}
		}
		catch (Exception e) {
			// do nothing for these pbs
			return;
		}
		
	}

	/**
	 * Write object to XML
	 * @return the xml writed data.
	 */
	public String writeToXML() {

		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf(this._displayInInfo));
		// The space is the separator readFromXML splits on with its default tokenizer.
		sb.append(" ");
		sb.append(String.valueOf(this._displayInToolTip));
		return sb.toString();
	}

	/**
	 * @return the _displayInInfo value
	 */
	public boolean isDisplayInInfo() {
		return this._displayInInfo;
	}

	/**
	 * @param displayInInfo new Info (bubble) value display
	 */
	public void setDisplayInInfo(boolean displayInInfo) {
		this._displayInInfo = displayInInfo;
	}

	/**
	 * @return the _displayInToolTip value
	 */
	public boolean isDisplayInToolTip() {
		return this._displayInToolTip;
	}

	/**
	 * @param displayInToolTip new ToolTip value display
	 */
	public void setDisplayInToolTip(boolean displayInToolTip) {
		this._displayInToolTip = displayInToolTip;
	}

	/**
	 * Get value of this option for info or toolTip
	 * @param forToolTip if true returns the tooltip value, if false returns the info value.
	 * @return tooltip or information specific value.
	 */
	public boolean getValue(boolean forToolTip) {
		return forToolTip ? this._displayInToolTip : this._displayInInfo;
	}
}
