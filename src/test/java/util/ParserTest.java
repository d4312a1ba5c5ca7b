/*
 * Tests the parser on the example tiny dataset and on small files written to a temporary folder.
 * The tests cover attribute path values and validity, the UP list derived from the rules, how a
 * log file removes and records tuples, and class domains that include subclass objects. tiny and
 * tuples are static helpers; each test parses its own fresh Config.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorlaNix.ReBACMinerFromLog;
import velvavan.mining.Config;

public class ParserTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The small hand-made example dataset. */
	public static Config tiny()
	{
		Config config = new Config();
		Parser.parseInputFile("example/tiny_1/tiny_1_0.abac_txt", config);
		return config;
	}

	static Set<Triple<String, String, String>> tuples(String... tuples)
	{
		Set<Triple<String, String, String>> set = new HashSet<Triple<String, String, String>>();
		for (String tuple : tuples)
		{
			// Each tuple is written subject,resource,action with no spaces, as in s0,g0,read; a
			// space would stay inside its part.
			String[] parts = tuple.split(",");
			set.add(new Triple<String, String, String>(parts[0], parts[1], parts[2]));
		}
		return set;
	}

	private static Pair<Boolean, ArrayList<String>> values(Config config, String object, String... path)
	{
		// The path varargs are copied into a fresh ArrayList to match the parser's parameter type.
		return Parser.getAttributePathValues(config.getObjectModel().get(object), new ArrayList<String>(Arrays.asList(path)), config.getObjectModel(),
				config.getClassModel(), config);
	}

	@Test
	public void pathValuesFollowManyBooleanMissingAndInheritedAttributes()
	{
		Config config = tiny();
		assertEquals(new Pair<Boolean, ArrayList<String>>(false, new ArrayList<String>(Arrays.asList("c0", "c1"))), values(config, "s0", "taken", "id"));
		assertEquals(new Pair<Boolean, ArrayList<String>>(true, new ArrayList<String>(Arrays.asList("true"))), values(config, "s0", "isTA"));
		// s2 has taken no course, so its path yields an empty value list rather than failing.
		assertTrue(values(config, "s2", "taken", "id").getSecond().isEmpty());
		assertEquals(Arrays.asList("d0"), values(config, "f0", "dept", "id").getSecond());
		// dept.id is a valid path for Student, dept alone is not, and taken does not apply to
		// Gradebook.
		assertTrue(Parser.checkValidPath("Student", new ArrayList<String>(Arrays.asList("dept", "id")), config.getClassModel()).getFirst());
		assertFalse(Parser.checkValidPath("Student", new ArrayList<String>(Arrays.asList("dept")), config.getClassModel()).getFirst());
		assertFalse(Parser.checkValidPath("Gradebook", new ArrayList<String>(Arrays.asList("taken", "id")), config.getClassModel()).getFirst());
	}

	@Test
	public void theUPListIsWhatTheRulesGrant()
	{
		Config config = tiny();
		// The set comparison ignores order; the size check below also rules out duplicate tuples
		// in the list.
		Set<Triple<String, String, String>> expected = tuples("s0,g0,read", "s0,g1,read", "s1,g1,read", "f0,g0,read", "f0,g0,write", "f1,g1,read",
				"f1,g1,write", "f1,g2,read", "f1,g2,write", "s0,g0,grade", "s0,g1,grade", "s0,g2,grade");
		assertEquals(expected, new HashSet<Triple<String, String, String>>(config.getUPList()));
		assertEquals(12, config.getUPList().size());
		assertEquals("1", config.getSeedString());
		// User and Department must be present with empty entries, not missing.
		assertTrue(config.getObjectList().get("User").isEmpty() && config.getAdjacencyList().get("Department").isEmpty());
		// f1 holds read and write on both g1 and g2, which makes four pairs.
		assertEquals(4, config.getUPListMapOnSub().get("Faculty").get("f1").size());
	}

	@Test
	public void theLogTakesTheRemovedTuplesOutOfTheUPList() throws Exception
	{
		Config config = tiny();
		File log = folder.newFile("tiny.log_data");
		// Two removed tuples take the list from 12 to 10; the denied tuple, which the rules never
		// granted, is only recorded.
		Files.write(log.toPath(), "#Removed Tuples \n<s0,g0,read>\n<f1,g2,write>\n#Denied Tuples \n<s2,g0,read>\n#End of file".getBytes());
		Parser.parseLogDataFile(log.getPath(), config);
		assertEquals(10, config.getUPList().size());
		assertFalse(config.getUPList().contains(new Triple<String, String, String>("s0", "g0", "read")));
		assertEquals(tuples("s0,g0,read", "f1,g2,write"), config.getRemovedTuplesFromLog());
		assertEquals(tuples("s2,g0,read"), config.getRejectedUPFromLog());
		// Removal also reaches the per-subject map, not only the flat list.
		assertFalse(config.getUPListMapOnSub().get("Student").get("s0").contains(new Pair<String, String>("g0", "read")));
	}

	@Test
	public void aParentClassDomainHoldsItsOwnAndItsChildrensObjects() throws Exception
	{
		File dataset = folder.newFile("users.abac_txt");
		// A User class and a Student subclass, each with one object.
		Files.write(dataset.toPath(), "class(User; )\nclass(Student; User)\nobject(u0; User)\nobject(s0; Student)\n".getBytes());
		Config config = new Config();
		Parser.parseInputFile(dataset.getPath(), config);
		Set<String> users = new HashSet<String>(Arrays.asList("u0", "s0"));
		// The Config and ReBACMinerFromLog versions run in turn; clearing the map between them
		// makes the second assertion check only the second computation.
		Config.computeClassAttrDomainSizes(config);
		assertEquals(users, config.getClassAttrDomainSizes().get("User"));
		config.getClassAttrDomainSizes().clear();
		ReBACMinerFromLog.computeClassAttrDomainSizes(config);
		assertEquals(users, config.getClassAttrDomainSizes().get("User"));
	}
}
