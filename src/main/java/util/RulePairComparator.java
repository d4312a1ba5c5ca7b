package util;

import java.util.Comparator;

/** Orders pairs of rules to merge by the number of tuples the two rules cover together, most first. */
public class RulePairComparator implements Comparator<Pair<Rule, Rule>>
{
	@Override
	public int compare(Pair<Rule, Rule> pair1, Pair<Rule, Rule> pair2)
	{
		return Integer.compare(covered(pair2), covered(pair1));
	}

	private static int covered(Pair<Rule, Rule> pair)
	{
		return pair.getFirst().getCoveredUP().size() + pair.getSecond().getCoveredUP().size();
	}
}
