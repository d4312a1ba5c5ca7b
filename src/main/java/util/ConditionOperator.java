package util;

/** Operator of an atomic condition: a path's value is IN a set of constants, or the path's values CONTAINS them. */
public enum ConditionOperator
{
	IN, CONTAINS
};
