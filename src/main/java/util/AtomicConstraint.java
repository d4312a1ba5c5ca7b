/*
 * Holds a subject attribute path, a resource attribute path and the operator relating them, and
 * builds equality, hashing, ordering and display from those three parts.
 */
package util;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/** Class to represent an atomic constraint relating a subject attribute path and a resource attribute path through an operator. */
public class AtomicConstraint implements Serializable, Comparable
{
	private ArrayList<String> subPath;
	private ArrayList<String> resPath;
	ConstraintOperator op;

	public AtomicConstraint()
	{

	}

	public AtomicConstraint(ArrayList<String> subPath, ArrayList<String> resPath, ConstraintOperator op)
	{
		this.subPath = subPath;
		this.resPath = resPath;
		this.op = op;
	}

	/**
	 * The two path lists are copied into new ArrayLists, so changing the copy's paths leaves the
	 * source untouched; the operator is an enum constant and is shared.
	 */
	public AtomicConstraint(AtomicConstraint constraint)
	{
		this.subPath = new ArrayList<>(constraint.getSubPath());
		this.resPath = new ArrayList<>(constraint.getResPath());
		this.op = constraint.getConstraintOperator();
	}

	public void setSubPath(ArrayList<String> subPath)
	{
		this.subPath = subPath;
	}

	public void setResPath(ArrayList<String> resPath)
	{
		this.resPath = resPath;
	}

	public void setConstraintOperator(ConstraintOperator op)
	{
		this.op = op;
	}

	public ArrayList<String> getSubPath()
	{
		return subPath;
	}

	public ArrayList<String> getResPath()
	{
		return resPath;
	}

	public ConstraintOperator getConstraintOperator()
	{
		return this.op;
	}

	public String toString()
	{
		// EQUALS prints as "=" and any other operator as its lower-cased name, so subPath
		// [manager, id], EQUALS and resPath [owner] render as "manager.id = owner".
		return String.join(".", subPath) + " " + (op == ConstraintOperator.EQUALS ? "=" : op.toString().toLowerCase()) + " " + String.join(".", resPath);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof AtomicConstraint))
		{
			return false;
		}
		else
		{
			AtomicConstraint constraint = (AtomicConstraint) o;

			// Both paths must be set, as after the three-argument constructor; lists compare
			// element by element in order.
			return this.op == constraint.getConstraintOperator() && this.subPath.equals(constraint.getSubPath()) && this.resPath.equals(constraint.getResPath());
		}
	}

	public int hashCode()
	{
		// Hashes the operator, then each subject element, then each resource element, so objects
		// equal under equals always hash alike.
		HashCodeBuilder x = new HashCodeBuilder(17, 37);
		x.append(this.op);
		for (String s : this.subPath)
			x.append(s);
		for (String s : this.resPath)
			x.append(s);
		return x.toHashCode();
	}
	
	public int compareTo(Object another)
	{
	    // Ordering is plain lexicographic order of the rendered text, so any object with a
	    // toString can be passed in.
	    return this.toString().compareTo(another.toString());
	}
}
