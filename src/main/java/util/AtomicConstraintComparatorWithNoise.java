/*
 * Orders constraint candidates, each carrying an array of rules and a QualityValue, best first. A
 * greater quality under QualityValue's compareTo leads. Ties are then broken by an "id"-first
 * path, shorter combined path length, and operator preference IN, EQUALS, CONTAINS, SUPSETEQ. The
 * rule array and the stored config are not read by compare.
 */
package util;

import java.util.Comparator;

import velvavan.mining.Config;

public class AtomicConstraintComparatorWithNoise implements Comparator<Triple<AtomicConstraint, Rule[], QualityValue>>
{
	final private Config config;

	public AtomicConstraintComparatorWithNoise(Config config)
	{
		this.config = config;
	}

	@Override
	public int compare(Triple<AtomicConstraint, Rule[], QualityValue> atomicConstraint1, Triple<AtomicConstraint, Rule[], QualityValue> atomicConstraint2)
	{			
		// A positive compareTo means the first quality ranks higher, so -1 places it earlier in
		// the sort.
		if (atomicConstraint1.getThird().compareTo(atomicConstraint2.getThird()) > 0)
		{
			return -1;
		}
		if (atomicConstraint1.getThird().compareTo(atomicConstraint2.getThird()) < 0)
		{
			return 1;
		}

		// Both paths need at least one element. A constraint whose subject or resource path starts
		// with "id" beats one with "id" at the start of neither.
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
		
		// Lengths 2 (subject [dept], resource [dept]) versus 3 (subject [manager, dept], resource
		// [dept]) put the 2 first.
		int length1 = atomicConstraint1.getFirst().getSubPath().size() + atomicConstraint1.getFirst().getResPath().size();
		int length2 = atomicConstraint2.getFirst().getSubPath().size() + atomicConstraint2.getFirst().getResPath().size();
		
		// short path wins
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

		// Only a lone IN decides; when both or neither use IN, EQUALS is checked next, and so on
		// down to SUPSETEQ.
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
		// Equal quality, "id" status, length and operator class, or operators outside the four,
		// tie at 0.
		return 0;
	}

}
