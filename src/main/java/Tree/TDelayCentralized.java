/*
 * Holds a shared double value, initially 1.0; setValue fires a state change only when the value
 * actually differs.
 */
package Tree;

import Cvt.CentralisedData;

public class TDelayCentralized extends CentralisedData
{

	double _value = 1.0;

	@Override
	public double doubleValue()
	{
		return _value;
	}

	@Override
	public void setValue(double value)
	{
		if (this._value == value) { return; }
		this._value = value;
		this.fireChangeState();
	}

	
}
