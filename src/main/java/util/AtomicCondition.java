package util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/** Class to represent an atomic condition on an attribute path: its value is IN a set of constants, or its values CONTAIN them. */
public class AtomicCondition implements Serializable, Comparable<AtomicCondition>
{
	private ArrayList<String> path;
	private Set<String> constant;
	private ConditionOperator op;

	public AtomicCondition()
	{
		this(new ArrayList<String>(), new HashSet<String>(), ConditionOperator.IN);
	}

	public AtomicCondition(ArrayList<String> path, Set<String> constant, ConditionOperator op)
	{
		this.path = path;
		this.constant = constant;
		this.op = op;
	}

	public AtomicCondition(AtomicCondition condition)
	{
		this(new ArrayList<String>(condition.getPath()), new HashSet<String>(condition.getConstant()), condition.getConditionOperator());
	}

	public ArrayList<String> getPath()
	{
		return path;
	}

	public void setPath(ArrayList<String> path)
	{
		this.path = path;
	}

	/** The path with its attribute names joined by dots, e.g. record.patient.id. */
	public String getPathString()
	{
		return String.join(".", path);
	}

	public Set<String> getConstant()
	{
		return constant;
	}

	public ConditionOperator getConditionOperator()
	{
		return op;
	}

	public void setConditionOperator(ConditionOperator op)
	{
		this.op = op;
	}

	/** The condition in the rule syntax, e.g. department.id in {d1, d2}. */
	public String toString()
	{
		return getPathString() + " " + op.toString().toLowerCase() + " {" + String.join(", ", new TreeSet<String>(constant)) + "}";
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof AtomicCondition))
		{
			return false;
		}
		AtomicCondition condition = (AtomicCondition) o;
		return op == condition.op && path.equals(condition.path) && constant.equals(condition.constant);
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public int compareTo(AtomicCondition another)
	{
		return toString().compareTo(another.toString());
	}
}
