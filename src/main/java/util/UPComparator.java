package util;

import java.util.Comparator;
import java.util.Set;

import velvavan.mining.Config;

/**
 * Orders tuples for the choice of the next seed tuple: first the tuples whose resource and action are granted to the most subjects, then
 * those whose subject holds the most permissions.
 */
public class UPComparator implements Comparator<Triple<String, String, String>>
{
	private final Config config;

	public UPComparator(Config config)
	{
		this.config = config;
	}

	@Override
	public int compare(Triple<String, String, String> up1, Triple<String, String, String> up2)
	{
		int result = Integer.compare(resourceCount(up2), resourceCount(up1));
		return result != 0 ? result : Integer.compare(subjectCount(up2), subjectCount(up1));
	}

	private int resourceCount(Triple<String, String, String> up)
	{
		int count = 0;
		for (Pair<String, String> pair : config.getUPListMapOnRes().get(config.getObjectModel().get(up.getSecond()).getClass1()).get(up.getSecond()))
		{
			if (pair.getSecond().equals(up.getThird()))
				count++;
		}
		return count;
	}

	private int subjectCount(Triple<String, String, String> up)
	{
		Set<Pair<String, String>> pairs = config.getUPListMapOnSub().get(config.getObjectModel().get(up.getFirst()).getClass1()).get(up.getFirst());
		return pairs.size();
	}
}
