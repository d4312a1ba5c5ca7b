package util;

import java.util.Comparator;

/** Orders rules by quality, best first. */
public class RuleQualityComparator implements Comparator<Rule>
{
	@Override
	public int compare(Rule rule1, Rule rule2)
	{
		return rule2.getQuality().compareTo(rule1.getQuality());
	}
}
