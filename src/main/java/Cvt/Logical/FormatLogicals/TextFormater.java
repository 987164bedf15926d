package Cvt.Logical.FormatLogicals;

import Cvt.Logical.Logical;

/**
 * Cette classe  défini comment interpréter le formatage typographique
 * en évaluant les propriétées en relation avec les champs.
 */

public abstract class TextFormater
{
	/**
	 * Implementations append the text of the value to sb.
	 */
	public abstract void apprendLog(StringBuffer sb, Logical value);
}
