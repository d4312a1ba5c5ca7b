package util;

/** Enum describing the type of a given attribute path where {@link AttributePathType#SubAttributePath} corresponds to attributes of
 *  the subject resource and {@link AttributePathType#ResAttributePath} corresponds to attributes of a resource associated to the subject resource. */
public enum AttributePathType
{
	SubAttributePath, ResAttributePath
};
