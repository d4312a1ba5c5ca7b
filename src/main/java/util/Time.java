package util;

import java.lang.management.ManagementFactory;

/** CPU time of the current thread. */
public class Time
{
	/** The CPU time of the current thread, in nanoseconds. */
	public static long getCpuTime()
	{
		return ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
	}
}
