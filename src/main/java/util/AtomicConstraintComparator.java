/*
 * Ranks candidate constraints, each paired with a rule, so a sort puts the most useful first. The
 * order is how many still-uncovered triples the rule covers (more first), then a subject or
 * resource path starting with "id", then the shorter combined path length, then operator
 * preference IN, EQUALS, CONTAINS, SUPSETEQ. Pairs equal on all of these compare as 0.
 */
package util;

import java.util.ArrayList;
import java.util.Comparator;

import velvavan.mining.Config;

public class AtomicConstraintComparator implements Comparator<Pair<AtomicConstraint, Rule>>
{
	/**
	 * Triples still to be covered; compare counts only each rule's overlap with this list.
	 */
	final private ArrayList<Triple<String, String, String>> listUncoverUP;
	final private Config config;

	public AtomicConstraintComparator(ArrayList<Triple<String, String, String>> listUncoverUP, Config config)
	{
		this.listUncoverUP = listUncoverUP;
		this.config = config;
	}

	@Override
	public int compare(Pair<AtomicConstraint, Rule> atomicConstraint1, Pair<AtomicConstraint, Rule> atomicConstraint2)
	{
		ArrayList<Triple<String, String, String>> coveredUP1 = atomicConstraint1.getSecond().getCoveredUP();
		ArrayList<Triple<String, String, String>> coveredUP2 = atomicConstraint2.getSecond().getCoveredUP();

		// retainAll changes the lists that getCoveredUP returned, keeping only entries also in
		// listUncoverUP; the sizes left are the overlap counts compared next.
		coveredUP1.retainAll(listUncoverUP);
		coveredUP2.retainAll(listUncoverUP);

		if (coveredUP1.size() > coveredUP2.size())
		{
			return -1;
		}
		if (coveredUP1.size() < coveredUP2.size())
		{
			return 1;
		}

		// get(0) on both paths means every constraint here must have non-empty subject and
		// resource paths. A side wins only when it starts with "id" and the other side has "id" at
		// neither start.
		if ((atomicConstraint1.getFirst().getSubPath().get(0).equals("id") || atomicConstraint1.getFirst().getResPath().get(0).equals("id"))
				&& !(atomicConstraint2.getFirst().getSubPath().get(0).equals("id")) && !(atomicConstraint2.getFirst().getResPath().get(0).equals("id")))
		{
			return -1;
		}
		if ((atomicConstraint2.getFirst().getSubPath().get(0).equals("id") || atomicConstraint2.getFirst().getResPath().get(0).equals("id"))
				&& !(atomicConstraint1.getFirst().getSubPath().get(0).equals("id")) && !(atomicConstraint1.getFirst().getResPath().get(0).equals("id")))
		{
			return 1;
		}

		// Subject [dept] with resource [dept] gives 2 and subject [manager, dept] with resource
		// [dept] gives 3, so the first returns -1 and sorts earlier.
		int length1 = atomicConstraint1.getFirst().getSubPath().size() + atomicConstraint1.getFirst().getResPath().size();
		int length2 = atomicConstraint2.getFirst().getSubPath().size() + atomicConstraint2.getFirst().getResPath().size();
		
		// short path has advantage
		if (length1 > length2)
		{
			return 1;
		}
		if (length1 < length2)
		{
			return -1;
		}
		

		boolean inEq1 = false;
		boolean inEq2 = false;
		inEq1 = atomicConstraint1.getFirst().getConstraintOperator() == ConstraintOperator.IN;
		inEq2 = atomicConstraint2.getFirst().getConstraintOperator() == ConstraintOperator.IN;

		// XOR is true only when exactly one side uses IN; if both or neither do, the next operator
		// is tried. So IN beats EQUALS, and EQUALS beats CONTAINS.
		if (inEq1 ^ inEq2)
		{
			return inEq1 ? -1 : 1;
		}

		boolean eq1 = false;
		boolean eq2 = false;
		eq1 = atomicConstraint1.getFirst().getConstraintOperator() == ConstraintOperator.EQUALS;
		eq2 = atomicConstraint2.getFirst().getConstraintOperator() == ConstraintOperator.EQUALS;

		if (eq1 ^ eq2)
		{
			return eq1 ? -1 : 1;
		}

		boolean contains1 = false;
		boolean contains2 = false;
		contains1 = atomicConstraint1.getFirst().getConstraintOperator() == ConstraintOperator.CONTAINS;
		contains2 = atomicConstraint2.getFirst().getConstraintOperator() == ConstraintOperator.CONTAINS;

		if (contains1 ^ contains2)
		{
			return contains1 ? -1 : 1;
		}
		boolean supseteq1 = false;
		boolean supseteq2 = false;
		
		supseteq1 = atomicConstraint1.getFirst().getConstraintOperator() == ConstraintOperator.SUPSETEQ;
		supseteq2 = atomicConstraint2.getFirst().getConstraintOperator() == ConstraintOperator.SUPSETEQ;

		if (supseteq1 ^ supseteq2)
		{
			return supseteq1 ? -1 : 1;
		}
		// Reached when both use the same operator or both use operators outside these four.
		return 0;
	}
}
