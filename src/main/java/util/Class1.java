package util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A class of the object model: its name, its own attributes and its parent class, if any. */
public class Class1 implements Serializable
{
	private String className;
	private Map<String, FieldType> attributes = new HashMap<String, FieldType>();
	private Class1 parentClass;

	public Class1(String className)
	{
		this.className = className;
	}

	public String getClassName()
	{
		return className;
	}

	public Map<String, FieldType> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(Map<String, FieldType> attributes)
	{
		this.attributes = attributes;
	}

	public Class1 getParentClass()
	{
		return parentClass;
	}

	public void setParentClass(Class1 parentClass)
	{
		this.parentClass = parentClass;
	}

	/** The class's own attributes together with those its ancestors give. */
	public Map<String, FieldType> getAllAttributes()
	{
		Map<String, FieldType> all = parentClass == null ? new HashMap<String, FieldType>() : parentClass.getAllAttributes();
		all.putAll(attributes);
		return all;
	}
}
