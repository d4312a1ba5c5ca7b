/*
 * Runs the log-based miner end to end through its main method. mine writes a properties file into
 * a temporary folder: the base config's lines followed by settings for a single tiny run. It then
 * calls main and returns the text of one per-policy output file. One test generates a log, mines
 * it, rebuilds a policy from the mined rules and checks that it grants every logged tuple. The
 * other checks that the input rules are echoed unchanged and that a dataset without rules still
 * produces output.
 */
package lorlaNix;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.Parser;
import velvavan.mining.Config;
import velvavan.rebac.LogDataGenerator;

public class ReBACMinerFromLogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Mines tiny_1_0.abac_txt of the data folder from its log at the given completeness, alpha 0.1; returns the run's output. */
	private String mine(String data, String log, String completeness) throws Exception
	{
		String root = folder.getRoot() + "/";
		List<String> settings = new ArrayList<String>(Files.readAllLines(new File("config/lorlaNix.properties").toPath()));
		// These entries follow the base lines; each string holds several key=value lines joined by
		// newlines.
		settings.add("policyName=tiny\nsizes=[1]\nnumPoliciesPerSize=1\nlogCompletenesses=[" + completeness + "]\nalpha=[0.1]");
		settings.add("attributeDataPath=" + data + "\nlogDataFileInputPath=" + log + "\noutputPath=" + root + "output/");
		File properties = new File(root + "tiny.properties");
		Files.write(properties.toPath(), settings);
		ReBACMinerFromLog.main(new String[] { properties.getPath() });

		// The folder names join policy name, size, completeness and alpha: completeness 0.8 gives
		// tiny_1_log_0.8/tiny_1_log_0.8_0.1/.
		String out = root + "output/tiny_1_log_" + completeness + "/tiny_1_log_" + completeness + "_0.1/";
		// One output file must exist; the text returned comes from a second file, whose name also
		// holds 0.
		assertTrue(new File(out + "tiny_1_0.1.output").exists());
		return new String(Files.readAllBytes(new File(out + "tiny_1_0_0.1.output").toPath()));
	}

	/** The example dataset's classes and objects, without its rules. */
	private static StringBuilder classesAndObjects() throws Exception
	{
		StringBuilder text = new StringBuilder();
		// Only lines starting with rule( are dropped, so classes, objects and every other line
		// stay.
		for (String line : Files.readAllLines(new File("example/tiny_1/tiny_1_0.abac_txt").toPath()))
			if (!line.startsWith("rule("))
				text.append(line).append("\n");
		return text;
	}

	@Test
	public void theMinedPolicyGrantsEveryTupleOfTheLog() throws Exception
	{
		String root = folder.getRoot() + "/";
		// Writes the log under the temporary folder; the file read back later,
		// tiny_1_0.8_0.log_data, carries the 0.8 given here.
		LogDataGenerator.main(new String[] { "tiny_1", "example/", root + "log/", "0.8", "1" });
		String output = mine("example/tiny_1/", root + "log/tiny_1/", "0.8");
		// the dataset's classes and objects with the mined rules: its UP list is what the mined policy grants
		StringBuilder mined = classesAndObjects();
		// Takes the text between the two headings; if either is missing, indexOf gives -1 and the
		// substring call throws, failing the test.
		String rules = output.substring(output.indexOf("FINAL MINED RULES"), output.indexOf("Number of final rules"));
		// Mined rule lines start with a parenthesis and get the rule prefix back so that the
		// parser reads them like dataset rules.
		for (String line : rules.split("\n"))
			if (line.startsWith("("))
				mined.append("rule").append(line).append("\n");
		File minedPolicy = folder.newFile("mined.abac_txt");
		Files.write(minedPolicy.toPath(), mined.toString().getBytes());
		Config granted = new Config();
		Parser.parseInputFile(minedPolicy.getPath(), granted);

		Config log = new Config();
		Parser.parseInputFile("example/tiny_1/tiny_1_0.abac_txt", log);
		Parser.parseLogDataFile(root + "log/tiny_1/tiny_1_0.8_0.log_data", log);
		// The check is containment, not equality, so the mined policy may grant tuples the log
		// does not show.
		assertTrue(granted.getUPList().containsAll(log.getUPList()));
	}

	@Test
	public void theInputRulesAreReportedAsGivenAndAPolicyWithoutRulesIsStillWritten() throws Exception
	{
		String data = folder.newFolder("data") + "/";
		// A log named for completeness 1.0 whose sections are empty, so no tuple is listed as
		// removed or denied.
		Files.write(new File(data + "tiny_1_1.0_0.log_data").toPath(), "#Removed Tuples \n#Denied Tuples \n#End of file".getBytes());
		// simplifying the input rules turns this equality into a condition on the resource
		String rule = "(Student; dept.id in {d0}; Gradebook; ; dept.id = course.dept.id; {read})";
		Files.write(new File(data + "tiny_1_0.abac_txt").toPath(), (classesAndObjects() + "rule" + rule + "\n").getBytes());
		assertTrue(mine(data, data, "1.0").contains("ORIGINAL INPUT RULES ==============\n" + rule + "\n"));

		// Rewrites the dataset without its rule; the run must still write output that reports zero
		// final rules.
		Files.write(new File(data + "tiny_1_0.abac_txt").toPath(), classesAndObjects().toString().getBytes());
		assertTrue(mine(data, data, "1.0").contains("Number of final rules: 0\n"));
	}
}
