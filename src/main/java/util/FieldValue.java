package util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Value of one attribute of an object: a Boolean, one object id, or a set of object ids. */
public class FieldValue implements Serializable
{
	private Boolean bool;
	private String objId;
	private Set<String> setObjId;

	public Boolean getBool()
	{
		return bool;
	}

	public void setBool(Boolean bool)
	{
		this.bool = bool;
	}

	public String getObjId()
	{
		return objId;
	}

	public void setObjId(String objId)
	{
		this.objId = objId;
	}

	public Set<String> getSetObjId()
	{
		return setObjId;
	}

	public void setSetObjId(Set<String> setObjId)
	{
		this.setObjId = setObjId;
	}

	public void addToSetObjId(String id)
	{
		if (setObjId == null)
		{
			setObjId = new HashSet<String>();
		}
		setObjId.add(id);
	}
}
