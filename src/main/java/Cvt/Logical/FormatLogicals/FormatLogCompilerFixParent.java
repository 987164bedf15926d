package Cvt.Logical.FormatLogicals;

import Cvt.Logical.Logical;

/**
 * <p>
 * Title : FormatLogCompilerFixParent Description : Compilateur forcant le parent du FormatLogicals et phazant l'objet.
 * </p>
 */

public class FormatLogCompilerFixParent implements FormatLogsCompiler
{
	private Logical _parent = null;
	private boolean _attach;

	/**
	 * Constructeur par defaut On presume que l'on veut phaser les fls
	 */
	public FormatLogCompilerFixParent()
	{
		// The no-argument form attaches the formats after fixing their parent.
		this(true);
	}

	/**
	 * Constructeur
	 * 
	 * @param attach
	 */
	public FormatLogCompilerFixParent(final boolean attach)
	{
		_attach = attach;
	}

	public boolean action(final FormatLogicals value)
	{
		if (value == null) { return false; }
		// The parent is set even when null, if setParent was never called. It is set before
		// attachs() so the attach runs with the forced parent.
		value.setParent(_parent);
		if (_attach)
		{
			value.attachs();
		}

		return true;
	}

	public void setParent(final Logical parent)
	{
		_parent = parent;
	}
}
