/*
 * Tests the case-study generator and the rule, class and distribution types it relies on. The
 * generator tests run main into a temporary folder with seed 7 and look for given class, object
 * and rule lines in the file written. The remaining tests build rules through createRule on a
 * small hand-made class model (a Doctor inheriting teams from User). They check operators, paths,
 * rule text, weighted size and deep copies, inherited attributes, and the bounds of three seeded
 * distributions.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CaseStudyGeneratorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String generate(String name) throws Exception
	{
		String out = folder.getRoot() + "/";
		// The file read back lies in name_1/ and is named name_1_0.abac_txt; the seed 7 given here
		// is what its first line must record.
		CaseStudyGenerator.main(new String[] { name, out, "1", "1", "7" });
		return new String(Files.readAllBytes(new File(out + name + "_1/" + name + "_1_0.abac_txt").toPath()));
	}

	@Test
	public void universityWritesClassesObjectsAndRules() throws Exception
	{
		String text = generate("university");
		assertTrue(text.startsWith("# seed 7\n"));
		assertTrue(text.contains("class(Transcript; ; student:Student:ONE)\n"));
		assertTrue(text.contains("object(s-0-0; Student;"));
		assertTrue(text.contains("rule(Student; ; Transcript; ; id = student.id; {read})\n"));
		assertTrue(text.contains("rule(Staff; department.id in {registrar}; Transcript; ; ; {read})\n"));
		// A second run with the same arguments is read back from the same path, so equal text
		// shows the seed fixes the output.
		assertEquals("a seed repeats the run", text, generate("university"));
	}

	@Test
	public void healthcareWritesParentClassesAndRules() throws Exception
	{
		String text = generate("healthcare");
		assertTrue(text.contains("class(Doctor; User; specialties:MedicalArea:MANY; teams:Team:MANY)\n"));
		assertTrue(text.contains("object(hr-0; HealthRecord; patient=p-0-0)\n"));
		assertTrue(text.contains("rule(Doctor; ; HealthRecordItem; ; teams.id contains record.patient.treatingTeam.id and specialties.id supseteq topics.id; {read})\n"));
	}

	@Test
	public void projectManagementWritesClassesObjectsAndRules() throws Exception
	{
		String text = generate("projectmanagement");
		assertTrue(text.contains("class(Employee; Worker)\n"));
		assertTrue(text.contains("object(dept-0; Department)\n"));
		assertTrue(text.contains("rule(Contractor; ; Task; isProprietary in {false}; projects.id contains project.id and expertise.id supseteq expertise.id; {read, request})\n"));
		// each employee gets two extra tasks and each contractor one, all kept
		assertEquals(2 * count(text, "object(employee-") + count(text, "object(contractor-"), count(text, "object(extra"));
	}

	private static long count(String text, String prefix)
	{
		// Counts whole lines starting with the prefix, so a prefix inside a line does not count.
		return text.lines().filter(line -> line.startsWith(prefix)).count();
	}

	private static Map<String, Class1> classes()
	{
		// Four classes: User gets teams (many Team), Doctor gets isChief and has User as parent;
		// Team and Record get no attributes.
		Map<String, Class1> classes = new HashMap<String, Class1>();
		for (String name : new String[] { "User", "Doctor", "Team", "Record" })
			classes.put(name, new Class1(name));
		Map<String, FieldType> attributes = new HashMap<String, FieldType>();
		attributes.put("teams", new FieldType(false, classes.get("Team"), FieldType.Multiplicity.MANY));
		classes.get("User").setAttributes(attributes);
		attributes = new HashMap<String, FieldType>();
		attributes.put("isChief", new FieldType(true, null, FieldType.Multiplicity.ONE));
		classes.get("Doctor").setAttributes(attributes);
		classes.get("Doctor").setParentClass(classes.get("User"));
		return classes;
	}

	@Test
	public void createRuleReadsEachOperator()
	{
		// The resource conditions are passed as null, which must yield an empty list, as asserted
		// below.
		util.Rule rule = CaseStudyGenerator.createRule("Doctor", new String[] { "isChief in {true}", "teams.id contains {t1, t2}" }, "Record", null,
				new String[] { "id = author.id", "teams.id in team.id", "teams.id contains team.id", "teams.id supseteq teams.id" }, new String[] { "read", "write" },
				classes());
		assertEquals(ConditionOperator.IN, rule.getSubjectCondition().get(0).getConditionOperator());
		assertEquals(ConditionOperator.CONTAINS, rule.getSubjectCondition().get(1).getConditionOperator());
		// The constant {t1, t2} is read as a two-element set.
		assertEquals(2, rule.getSubjectCondition().get(1).getConstant().size());
		assertTrue(rule.getResourceCondition().isEmpty());
		ConstraintOperator[] ops = { ConstraintOperator.EQUALS, ConstraintOperator.IN, ConstraintOperator.CONTAINS, ConstraintOperator.SUPSETEQ };
		for (int i = 0; i < ops.length; i++)
			assertEquals(ops[i], rule.getConstraint().get(i).getConstraintOperator());
		// The right side of id = author.id is split on dots into the resource path.
		assertEquals("[author, id]", rule.getConstraint().get(0).getResPath().toString());
		// Conditions and constraints are joined with and; the empty resource condition prints as a
		// blank between semicolons.
		assertEquals("(Doctor; isChief in {true} and teams.id contains {t1, t2}; Record; ; id = author.id and teams.id in team.id"
				+ " and teams.id contains team.id and teams.id supseteq teams.id; {read, write})", rule.toString());
	}

	@Test
	public void wscCountsPathsConstantsAndActionsAndACopyIsIndependent()
	{
		util.Rule rule = CaseStudyGenerator.createRule("Doctor", new String[] { "teams.id contains {t1, t2}" }, "Record", new String[] { "isChief in {true}" },
				new String[] { "id = author.id" }, new String[] { "read" }, classes());
		// subject 2 + 2, resource 1 + 1, constraint 1 + 2, one action
		assertEquals(10, rule.getWSC());
		// The copy must be deep: adding a constant, clearing constraints and adding an action to
		// it leave the original's size at 10 and its constant at two values.
		util.Rule copy = new util.Rule(rule);
		copy.getSubjectCondition().get(0).getConstant().add("t3");
		copy.getConstraint().clear();
		copy.getActions().add("write");
		assertEquals(10, rule.getWSC());
		assertEquals(2, rule.getSubjectCondition().get(0).getConstant().size());
		// Equality goes by content: the changed copy differs, while a fresh copy of the original
		// equals it.
		assertTrue(!rule.equals(copy) && rule.equals(new util.Rule(rule)));
	}

	@Test
	public void allAttributesIncludeTheParentClass()
	{
		// Doctor's own isChief plus teams inherited from User make two.
		Map<String, FieldType> attributes = classes().get("Doctor").getAllAttributes();
		assertEquals(2, attributes.size());
		assertEquals(FieldType.Multiplicity.MANY, attributes.get("teams").getMultiplicity());
	}

	@Test
	public void distributionsStayWithinTheirBoundsAndWeights()
	{
		// With these arguments and seed 1, the test expects every draw to be 2.
		DiscreteNormalDistribution normal = new DiscreteNormalDistribution(2, 2, 1, 0.5);
		normal.setSeed(1);
		UniformDistrib uniform = new UniformDistrib(1, 3, 1);
		ZipfDistrib zipf = new ZipfDistrib(10, 0.5, 1);
		int first = 0;
		for (int i = 0; i < 1000; i++)
		{
			assertEquals(2, normal.getNextDistVal());
			int value = uniform.getNextDistVal();
			// Both bounds are inclusive: 1 and 3 may be drawn.
			assertTrue(value >= 1 && value <= 3);
			value = zipf.getNextDistVal();
			assertTrue(value >= 0 && value < 10);
			// Counts draws of 0, the most weighted value; 1 + 0.707 + 0.577 + ... + 0.316 is about
			// 5.02, so about 199 of 1000 draws are expected, and 150 to 250 leaves room for
			// chance.
			if (value == 0)
				first++;
		}
		// the first of ten values weighs 1 / (1 + 1/sqrt(2) + ... + 1/sqrt(10)), about 0.2
		assertTrue(first > 150 && first < 250);
	}
}
