/*
 * Distinguishes a single value from a set of values.
 */
package util;

public enum ValueType {
	Single,
	Set
};
