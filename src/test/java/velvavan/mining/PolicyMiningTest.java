/*
 * Runs the PolicyMining entry point end to end on each example settings file and checks the files
 * it leaves behind. The run helper copies example/<name>.properties, appends a population of 10,
 * five search and five improve generations and an output path inside the JUnit temporary folder,
 * and writes the result as a new properties file. It then passes that file's path to main. Each
 * test reads the outputs under that folder by their expected relative names.
 */
package velvavan.mining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PolicyMiningTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs PolicyMining with an example's settings, a small population and few generations, writing to a temporary folder. */
	private String run(String example) throws Exception
	{
		List<String> settings = new ArrayList<String>(Files.readAllLines(new File("example/" + example + ".properties").toPath()));
		// The four keys are one string with embedded newlines, so Files.write emits them as one
		// more entry after the example's own lines; outputPath ends with a slash so output names
		// can be appended directly.
		settings.add("populationSize=[10]\nnumGenerationsSearch=[5]\nnumGenerationsImprove=[5]\noutputPath=" + folder.getRoot() + "/");
		File properties = folder.newFile(example + ".properties");
		Files.write(properties.toPath(), settings);
		PolicyMining.main(new String[] { properties.getPath() });
		// The returned root ends with a slash, so callers append names such as run_0/tiny_1_0.ac.
		return folder.getRoot() + "/";
	}

	private static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void searchThenImproveWritesThePolicyTheUPListAndTheSummary() throws Exception
	{
		String out = run("default");
		assertTrue(read(out + "run_0/tiny_1_0.output").contains("WSC = "));
		// split drops trailing empty strings, so a final newline adds no line and the file must
		// yield exactly 13 pieces.
		assertEquals(13, read(out + "run_0/tiny_1_0.ac").split("\n").length);
		assertTrue(read(out + "tiny_1_run_0_summary.output").contains("Average improved WSC"));
	}

	@Test
	public void improveStepOnlyStartsFromTheMinedPolicy() throws Exception
	{
		String out = run("improve");
		assertTrue(read(out + "run_0/tiny_1_0.output").contains("Mined Input WSC = 14"));
	}

	@Test
	public void noiseExperimentComparesDetectedNoise() throws Exception
	{
		String out = run("noise");
		// Noise runs write into a run folder with a three-number suffix, and the summary file name
		// carries the same suffix.
		assertTrue(read(out + "run_0_0.5_0.1_0.1/tiny_1_0.output").contains("Over-assignment jaccard: "));
		assertTrue(new File(out + "tiny_1_run_0_0.5_0.1_0.1_summary.output").exists());
	}

	@Test
	public void miningFromALogComparesRemovedTuples() throws Exception
	{
		String out = run("log");
		assertTrue(read(out + "run_0_0.8_0.1/tiny_1_0.output").contains("Detected removal tuples jaccard: "));
		assertTrue(new File(out + "tiny_1_run_0_0.8_0.1_summary.output").exists());
	}
}
