package util;

import java.io.Serializable;

/** Type of a class attribute: a Boolean flag, or a reference to a class with a multiplicity. */
public class FieldType implements Serializable
{
	public enum Multiplicity
	{
		ONE, MANY
	};

	private boolean isBoolean;
	private Class1 type;
	private Multiplicity multiplicity;

	public FieldType(boolean isBoolean, Class1 type, Multiplicity multiplicity)
	{
		this.isBoolean = isBoolean;
		this.type = type;
		this.multiplicity = multiplicity;
	}

	public boolean getIsBoolean()
	{
		return isBoolean;
	}

	public Class1 getType()
	{
		return type;
	}

	public Multiplicity getMultiplicity()
	{
		return multiplicity;
	}
}
