package util;

/** Operator relating the values of a subject path and a resource path in an atomic constraint. */
public enum ConstraintOperator
{
	EQUALS, IN, CONTAINS, SUPSETEQ
};
