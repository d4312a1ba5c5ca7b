/*
 * Pair holds two values fixed at construction, with no setters; equality and hash combine both
 * values through Objects, so a null part equals only null and pairs serve as hash keys.
 */
package util;

import java.io.Serializable;
import java.util.Objects;

/** A pair of values, equal to another pair holding equal values. */
public class Pair<A, B> implements Serializable
{
	private A first;
	private B second;

	public Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	public A getFirst()
	{
		return first;
	}

	public B getSecond()
	{
		return second;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Pair))
		{
			return false;
		}
		Pair<?, ?> pair = (Pair<?, ?>) o;
		return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
	}

	public int hashCode()
	{
		return Objects.hash(first, second);
	}

	public String toString()
	{
		// Nulls print as null, e.g. <a,null>.
		return "<" + first + "," + second + ">";
	}
}
