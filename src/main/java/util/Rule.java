/*
 * Rule keeps a rule's types, condition lists, constraints and actions, plus the tuples it covers
 * and its quality once these are set. The copy constructor builds new condition and constraint
 * objects but shares types and covered tuples. Equality and hashing treat the condition and
 * constraint lists as sets and ignore covered tuples and quality. The size measure adds path
 * lengths, constant counts and actions. toString gives the text that Parser reads back as a rule.
 */
package util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/** A ReBAC rule: subject and resource types with their conditions, the constraints between them and the granted actions. */
public class Rule implements Serializable
{
	private Class1 subjectType;
	private ArrayList<AtomicCondition> subjectCondition;
	private Class1 resourceType;
	private ArrayList<AtomicCondition> resourceCondition;
	private ArrayList<AtomicConstraint> constraint;
	private Set<String> actions;
	/**
	 * Starts empty, so acceptUP answers false for every tuple until setCoveredUP is called.
	 */
	private ArrayList<Triple<String, String, String>> coveredUP = new ArrayList<Triple<String, String, String>>();
	private QualityValue quality;

	public Rule(Class1 subjectType, ArrayList<AtomicCondition> subjectCondition, Class1 resourceType, ArrayList<AtomicCondition> resourceCondition,
			ArrayList<AtomicConstraint> constraint, Set<String> actions)
	{
		this.subjectType = subjectType;
		this.subjectCondition = subjectCondition;
		this.resourceType = resourceType;
		this.resourceCondition = resourceCondition;
		this.constraint = constraint;
		this.actions = actions;
	}

	/** A copy whose lists, conditions and constraints can change without changing the original. */
	public Rule(Rule rule)
	{
		// The Class1 types are shared with the original, so changing a type's attributes affects
		// both rules.
		this(rule.subjectType, new ArrayList<AtomicCondition>(), rule.resourceType, new ArrayList<AtomicCondition>(), new ArrayList<AtomicConstraint>(),
				new HashSet<String>(rule.actions));
		for (AtomicCondition condition : rule.subjectCondition)
			subjectCondition.add(new AtomicCondition(condition));
		for (AtomicCondition condition : rule.resourceCondition)
			resourceCondition.add(new AtomicCondition(condition));
		for (AtomicConstraint cons : rule.constraint)
			constraint.add(new AtomicConstraint(cons));
		// The list is new, but its Triple objects are the original's, so setSecond on one changes
		// the tuple in both rules.
		coveredUP = new ArrayList<Triple<String, String, String>>(rule.coveredUP);
		// A rule not yet rated has a null quality, which stays null in the copy.
		quality = rule.quality == null ? null : new QualityValue(rule.quality);
	}

	public Class1 getSubjectType()
	{
		return subjectType;
	}

	public Class1 getResourceType()
	{
		return resourceType;
	}

	public ArrayList<AtomicCondition> getSubjectCondition()
	{
		return subjectCondition;
	}

	public ArrayList<AtomicCondition> getResourceCondition()
	{
		return resourceCondition;
	}

	public ArrayList<AtomicConstraint> getConstraint()
	{
		return constraint;
	}

	public Set<String> getActions()
	{
		return actions;
	}

	public ArrayList<Triple<String, String, String>> getCoveredUP()
	{
		return coveredUP;
	}

	public void setCoveredUP(ArrayList<Triple<String, String, String>> coveredUP)
	{
		// Stores the given list itself, so later changes to that list change the rule's covered
		// tuples.
		this.coveredUP = coveredUP;
	}

	/** Whether the tuple is among the tuples the rule covers. */
	public boolean acceptUP(Triple<String, String, String> up)
	{
		// A linear scan using Triple.equals, so its cost grows with the number of covered tuples.
		return coveredUP.contains(up);
	}

	public QualityValue getQuality()
	{
		return quality;
	}

	public void setQuality(QualityValue quality)
	{
		this.quality = quality;
	}

	/** The attribute paths of the subject conditions. */
	public List<ArrayList<String>> getSubAttributes()
	{
		// The returned lists are the conditions' own paths, so editing one edits the rule's
		// condition.
		return paths(subjectCondition);
	}

	/** The attribute paths of the resource conditions. */
	public List<ArrayList<String>> getResAttributes()
	{
		return paths(resourceCondition);
	}

	private static List<ArrayList<String>> paths(List<AtomicCondition> conditions)
	{
		List<ArrayList<String>> paths = new ArrayList<ArrayList<String>>();
		for (AtomicCondition condition : conditions)
			paths.add(condition.getPath());
		return paths;
	}

	/** The size of the rule: its conditions' path lengths and constants, its constraints' path lengths and its actions. */
	public int getWSC()
	{
		double[] partial = getPartialWSC();
		// E.g. subject condition dept.id in {d1, d2} gives 2 + 2 = 4, no resource condition 0,
		// constraint dept = dept gives 1 + 1 = 2, actions {read} 1, total 7.
		return (int) (partial[0] + partial[1] + partial[2]) + actions.size();
	}

	/** The size of the subject conditions, of the resource conditions and of the constraints. */
	public double[] getPartialWSC()
	{
		double cons = 0;
		for (AtomicConstraint c : constraint)
			cons += c.getSubPath().size() + c.getResPath().size();
		return new double[] { conditionWSC(subjectCondition), conditionWSC(resourceCondition), cons };
	}

	private static double conditionWSC(List<AtomicCondition> conditions)
	{
		double wsc = 0;
		for (AtomicCondition condition : conditions)
			wsc += condition.getPath().size() + condition.getConstant().size();
		return wsc;
	}

	/** The rule in the rule syntax: (Sub; conds; Res; conds; constraints; {actions}). */
	public String toString()
	{
		// Conditions are joined by " and " and actions sorted, so Parser splits the text back and
		// equal action sets print alike.
		return "(" + subjectType.getClassName() + "; " + join(subjectCondition) + "; " + resourceType.getClassName() + "; " + join(resourceCondition) + "; "
				+ join(constraint) + "; {" + String.join(", ", new TreeSet<String>(actions)) + "})";
	}

	private static String join(List<?> items)
	{
		List<String> parts = new ArrayList<String>();
		for (Object item : items)
			parts.add(item.toString());
		return String.join(" and ", parts);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Rule))
		{
			return false;
		}
		Rule rule = (Rule) o;
		// Types match by class name, and conditions and constraints as sets, so order and repeats
		// do not matter.
		return subjectType.getClassName().equals(rule.subjectType.getClassName()) && resourceType.getClassName().equals(rule.resourceType.getClassName())
				&& new HashSet<AtomicCondition>(subjectCondition).equals(new HashSet<AtomicCondition>(rule.subjectCondition))
				&& new HashSet<AtomicCondition>(resourceCondition).equals(new HashSet<AtomicCondition>(rule.resourceCondition))
				&& new HashSet<AtomicConstraint>(constraint).equals(new HashSet<AtomicConstraint>(rule.constraint)) && actions.equals(rule.actions);
	}

	public int hashCode()
	{
		// Built from the same parts as equals, so equal rules hash alike; the sets are rebuilt on
		// every call.
		return Objects.hash(subjectType.getClassName(), resourceType.getClassName(), new HashSet<AtomicCondition>(subjectCondition),
				new HashSet<AtomicCondition>(resourceCondition), new HashSet<AtomicConstraint>(constraint), actions);
	}
}
