/*
 * Turns a map of named objects into Object1 records by reflecting over each object's public
 * fields. References to other objects are replaced with the map keys under which those objects
 * appear. Each entry becomes one Object1 named by its key and class simple name.
 */
package util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Class to convert an in-memory case study into an <code>Object1</code> object model. */
public class CaseStudyConverter
{

	public static Map<String, Object1> convertToObjectModel(Map<String, Object> caseStudy)
	{

		Map<String, Object1> objects = new HashMap<String, Object1>();

		try
		{
			for (Map.Entry<String, Object> entry : caseStudy.entrySet())
			{
				if (entry.getKey().equals("hdp1"))
				{
					System.out.println();
				}
				Object object = entry.getValue();

				Class<? extends Object> objectClass = object.getClass();

				String className = objectClass.getSimpleName();

				String instanceName = entry.getKey();

				// getFields returns only public fields, inherited ones included; other fields are
				// not converted.
				Field[] fields = objectClass.getFields();

				Map<String, FieldValue> fieldValues = new HashMap<String, FieldValue>();

				for (Field field : fields)
				{
					String fieldName = field.getName();

					// "id" fields are left out of the field map entirely.
					if (fieldName.equals("id"))
					{
						continue;
					}

					Class<?> fieldClass = field.getType();

					FieldValue fieldValue = new FieldValue();

					if (fieldClass.getSimpleName().equals("Boolean") || fieldClass.getSimpleName().equals("boolean"))
					{
						fieldValue.setBool((Boolean) field.get(object));
					}
					else if (fieldClass.getSimpleName().equals("Set"))
					{
						// Set fields are cast to HashSet, so the field must hold a HashSet. An
						// empty set leaves setObjId unset. Integer elements become their text,
						// String elements are kept, and any other element is looked up among the
						// map's values.
						HashSet<Object> objectIds = (HashSet<Object>) field.get(object);
						if (!objectIds.isEmpty())
						{
							fieldValue.setSetObjId(new HashSet<String>());
							for (Object id : objectIds)
							{
								if (id instanceof Integer)
								{
									fieldValue.addToSetObjId(id.toString());
								}
								else if (id instanceof String)
								{
									fieldValue.addToSetObjId((String) id);
								}
								// object within set
								else
								{
									// find in objects
									for (Map.Entry<String, Object> childEntry : caseStudy.entrySet())
									{
										// Uses the first entry whose value equals the element; an
										// element with no match adds nothing.
										if (id.equals(childEntry.getValue()))
										{
											fieldValue.addToSetObjId(childEntry.getKey());
											break;
										}
									}
								}
							}
						}
					}
					else
					{
						// Any other field value, including numbers and strings, is searched for
						// among the map's values, and the first equal entry's key becomes the
						// object id. A null or unmatched value leaves the FieldValue without one.
						Object fieldValueObj = field.get(object);
						if (fieldValueObj != null)
						{
							// find in objects
							for (Map.Entry<String, Object> childEntry : caseStudy.entrySet())
							{
								if (fieldValueObj.equals(childEntry.getValue()))
								{
									fieldValue.setObjId(childEntry.getKey());
									break;
								}
							}
						}
					}

					// Every non-id public field gets an entry, even when nothing was set on its
					// FieldValue.
					fieldValues.put(fieldName, fieldValue);
				}

				Object1 object1 = new Object1(className, instanceName, fieldValues);

				objects.put(instanceName, object1);
			}
		}
		catch (IllegalAccessException e)
		{
			// The try spans the whole loop, so an access failure stops conversion and the objects
			// converted so far are returned.
			e.printStackTrace();
		}

		return objects;
	}

}
