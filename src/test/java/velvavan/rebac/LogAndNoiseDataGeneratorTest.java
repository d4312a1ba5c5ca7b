/*
 * Runs the log and noise data generators on tiny_1 from the example folder into a temporary
 * folder. It then checks the tuple sections they write against the UP list of the tiny example
 * parsed by ParserTest. The sections helper splits the file text at heading lines made of '#'
 * followed by letters and spaces. Index 0 is the text before the first heading, and each later
 * index is the body after one heading.
 */
package velvavan.rebac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.ParserTest;
import util.Triple;
import velvavan.mining.Config;

public class LogAndNoiseDataGeneratorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The tuple lines of a file, by section. */
	private static String[] sections(String path) throws Exception
	{
		// A heading ends at a newline or at the end of the text, so a final heading with no
		// newline still splits.
		return new String(Files.readAllBytes(new File(path).toPath())).split("#[A-Za-z ]+(\n|$)");
	}

	@Test
	public void logDataRemovesTuplesOfTheUPList() throws Exception
	{
		String root = folder.getRoot() + "/";
		LogDataGenerator.main(new String[] { "tiny_1", "example/", root + "log/", "0.5", "1" });
		String[] sections = sections(root + "log/tiny_1/tiny_1_0.5_0.log_data");
		List<Triple<String, String, String>> up = ParserTest.tiny().getUPList();
		String[] removed = sections[1].trim().split("\n");
		// With the argument 0.5 the removed-tuple section must list six tuples, and each must
		// occur in the UP list's string form.
		assertEquals(6, removed.length);
		for (String tuple : removed)
			assertTrue(up.toString().contains(tuple));
	}

	@Test
	public void noiseDataHasUnderAndOverAssignments() throws Exception
	{
		String root = folder.getRoot() + "/";
		NoiseDataGenerator.main(new String[] { "tiny_1", "example/", root + "noise/", "0.6", "1" });
		String[] sections = sections(root + "noise/tiny_1/tiny_1_0.6_0.noise_data");
		Config config = ParserTest.tiny();
		String up = config.getUPList().toString();
		// The under-assignment section holds a single tuple that comes from the UP list.
		assertEquals(1, sections[1].trim().split("\n").length);
		assertTrue(up.contains(sections[1].trim()));
		String[] over = sections[2].trim().split("\n");
		// The over-assignment section holds six tuples, and none of them may occur in the UP list.
		assertEquals(6, over.length);
		for (String tuple : over)
			assertTrue(!up.contains(tuple));
	}
}
