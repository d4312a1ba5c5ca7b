/*
 * Triple holds three values; first and third are fixed, while second can be replaced. Equality and
 * hash combine all three through Objects, so a null part equals only null.
 */
package util;

import java.io.Serializable;
import java.util.Objects;

/** A triple of values, equal to another triple holding equal values; written as <a,b,c>. */
public class Triple<A, B, C> implements Serializable
{
	private A first;
	private B second;
	private C third;

	public Triple(A first, B second, C third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst()
	{
		return first;
	}

	public B getSecond()
	{
		return second;
	}

	public C getThird()
	{
		return third;
	}

	/**
	 * Changing second changes equals and hashCode, so a triple held in a hash set or as a map key
	 * is not found there afterwards unless removed first and added back.
	 */
	public void setSecond(B second)
	{
		this.second = second;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Triple))
		{
			return false;
		}
		Triple<?, ?, ?> triple = (Triple<?, ?, ?>) o;
		return Objects.equals(first, triple.first) && Objects.equals(second, triple.second) && Objects.equals(third, triple.third);
	}

	public int hashCode()
	{
		return Objects.hash(first, second, third);
	}

	public String toString()
	{
		return "<" + first + "," + second + "," + third + ">";
	}
}
