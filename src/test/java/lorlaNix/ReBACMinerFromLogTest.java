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

	@Test
	public void theMinedPolicyGrantsEveryTupleOfTheLog() throws Exception
	{
		String root = folder.getRoot() + "/";
		LogDataGenerator.main(new String[] { "tiny_1", "example/", root + "log/", "0.8", "1" });
		List<String> settings = new ArrayList<String>(Files.readAllLines(new File("config/lorlaNix.properties").toPath()));
		settings.add("policyName=tiny\nsizes=[1]\nnumPoliciesPerSize=1\nlogCompletenesses=[0.8]\nalpha=[0.1]");
		settings.add("attributeDataPath=example/tiny_1/\nlogDataFileInputPath=" + root + "log/tiny_1/\noutputPath=" + root + "output/");
		File properties = folder.newFile("tiny.properties");
		Files.write(properties.toPath(), settings);
		ReBACMinerFromLog.main(new String[] { properties.getPath() });

		String out = root + "output/tiny_1_log_0.8/tiny_1_log_0.8_0.1/";
		assertTrue(new File(out + "tiny_1_0.1.output").exists());
		String output = new String(Files.readAllBytes(new File(out + "tiny_1_0_0.1.output").toPath()));
		// the dataset's classes and objects with the mined rules: its UP list is what the mined policy grants
		StringBuilder mined = new StringBuilder();
		for (String line : Files.readAllLines(new File("example/tiny_1/tiny_1_0.abac_txt").toPath()))
			if (!line.startsWith("rule("))
				mined.append(line).append("\n");
		String rules = output.substring(output.indexOf("FINAL MINED RULES"), output.indexOf("Number of final rules"));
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
		assertTrue(granted.getUPList().containsAll(log.getUPList()));
	}
}
