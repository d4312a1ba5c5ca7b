package util;

import java.io.Serializable;
import java.util.Map;

/** An object of the object model: its class name, its id and its attribute values. */
public class Object1 implements Serializable
{
	private String class1;
	private String id;
	private Map<String, FieldValue> fieldValues;

	public Object1(String class1, String id, Map<String, FieldValue> fieldValues)
	{
		this.class1 = class1;
		this.id = id;
		this.fieldValues = fieldValues;
	}

	public String getClass1()
	{
		return class1;
	}

	public String getId()
	{
		return id;
	}

	public Map<String, FieldValue> getFieldValues()
	{
		return fieldValues;
	}
}
