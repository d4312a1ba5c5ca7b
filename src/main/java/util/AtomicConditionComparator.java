/*
 * Sorts attribute-path/condition pairs so that conditions with more constant values come first,
 * then those with longer paths, then those whose path contains "id", with the condition's own
 * compareTo as the last tie-breaker. Only the second element of each pair is read, so the path
 * type never affects the order.
 */
package util;

import java.util.Comparator;

public class AtomicConditionComparator implements Comparator<Pair<AttributePathType, AtomicCondition>>
{

	@Override
	public int compare(Pair<AttributePathType, AtomicCondition> atomicClause, Pair<AttributePathType, AtomicCondition> atomicClause2)
	{

		if ((atomicClause.getSecond().getConstant().size() < atomicClause2.getSecond().getConstant().size())) { return 1; }

		if ((atomicClause.getSecond().getConstant().size() > atomicClause2.getSecond().getConstant().size())) { return -1; }

		if ((atomicClause.getSecond().getPath().size() < atomicClause2.getSecond().getPath().size())) { return 1; }

		if ((atomicClause.getSecond().getPath().size() > atomicClause2.getSecond().getPath().size())) { return -1; }

		if (atomicClause.getSecond().getPath().contains("id") && !atomicClause2.getSecond().getPath().contains("id"))
			return -1;

		if (atomicClause2.getSecond().getPath().contains("id") && !atomicClause.getSecond().getPath().contains("id"))
			return 1;

		return atomicClause.getSecond().compareTo(atomicClause2.getSecond());
	}

}
