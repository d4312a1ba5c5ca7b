package util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** Base of the case-study generators: builds rules from the rule syntax and writes a generated case study as an .abac_txt file. */
public abstract class CaseStudyGenerator
{
	/**
	 * Generates a case study of the given size and writes it to outputFolder + name + ".abac_txt". The result holds the classes [0],
	 * the objects [1], the rules [2] and the seed [4]; a null seed draws a random one.
	 */
	public abstract Object[] generateCaseStudy(String outputFolder, String name, int size, String seed);

	/** Builds a rule from its parts in the rule syntax; a null part means none. */
	public static Rule createRule(String subjectType, String[] subjectConditions, String resourceType, String[] resourceConditions, String[] constraints,
			String[] actions, Map<String, ? extends Class1> classes)
	{
		ArrayList<AtomicConstraint> constraintList = new ArrayList<AtomicConstraint>();
		for (String constraint : constraints == null ? new String[0] : constraints)
		{
			String[] parts = constraint.trim().split("\\s+");
			ConstraintOperator op = parts[1].equals("=") ? ConstraintOperator.EQUALS : ConstraintOperator.valueOf(parts[1].toUpperCase());
			constraintList.add(new AtomicConstraint(path(parts[0]), path(parts[2]), op));
		}
		return new Rule(classes.get(subjectType), conditions(subjectConditions), classes.get(resourceType), conditions(resourceConditions), constraintList,
				new HashSet<String>(Arrays.asList(actions == null ? new String[0] : actions)));
	}

	private static ArrayList<AtomicCondition> conditions(String[] conditions)
	{
		ArrayList<AtomicCondition> list = new ArrayList<AtomicCondition>();
		for (String condition : conditions == null ? new String[0] : conditions)
		{
			String[] parts = condition.trim().split("\\s+", 3);
			HashSet<String> constants = new HashSet<String>();
			for (String constant : parts[2].replaceAll("[{}]", "").split(","))
			{
				if (!constant.trim().isEmpty())
					constants.add(constant.trim());
			}
			list.add(new AtomicCondition(path(parts[0]), constants, ConditionOperator.valueOf(parts[1].toUpperCase())));
		}
		return list;
	}

	private static ArrayList<String> path(String dotted)
	{
		return new ArrayList<String>(Arrays.asList(dotted.split("\\.")));
	}

	/** Writes the classes, objects, rules and seed of a generated case study to folder + name + ".abac_txt". */
	@SuppressWarnings("unchecked")
	public static void outputToFiles(String folder, String name, Object[] results)
	{
		new File(folder).mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(folder + name + ".abac_txt")))
		{
			out.println("# seed " + results[4]);
			for (Class1 cls : new TreeMap<String, Class1>((Map<String, Class1>) results[0]).values())
			{
				StringBuilder line = new StringBuilder("class(" + cls.getClassName() + "; " + (cls.getParentClass() == null ? "" : cls.getParentClass().getClassName()));
				for (Map.Entry<String, FieldType> attribute : new TreeMap<String, FieldType>(cls.getAttributes()).entrySet())
				{
					FieldType type = attribute.getValue();
					line.append("; " + attribute.getKey() + ":" + (type.getIsBoolean() ? "Boolean" : type.getType().getClassName()) + ":" + type.getMultiplicity());
				}
				out.println(line + ")");
			}
			for (Object1 object : new TreeMap<String, Object1>((Map<String, Object1>) results[1]).values())
			{
				StringBuilder line = new StringBuilder("object(" + object.getId() + "; " + object.getClass1());
				for (Map.Entry<String, FieldValue> attribute : new TreeMap<String, FieldValue>(object.getFieldValues()).entrySet())
				{
					FieldValue value = attribute.getValue();
					if (value.getBool() != null)
						line.append("; " + attribute.getKey() + "=" + value.getBool());
					else if (value.getObjId() != null)
						line.append("; " + attribute.getKey() + "=" + value.getObjId());
					else if (value.getSetObjId() != null)
						line.append("; " + attribute.getKey() + "={" + String.join(", ", new TreeSet<String>(value.getSetObjId())) + "}");
				}
				out.println(line + ")");
			}
			List<String> rules = new ArrayList<String>();
			for (Object rule : (Collection<Object>) results[2])
				rules.add("rule" + rule);
			rules.sort(null);
			for (String rule : rules)
				out.println(rule);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Generates count datasets of a case study: util.CaseStudyGenerator <university|healthcare|projectmanagement> <outputFolder/> <size> <count> [seed]
	 * writes <outputFolder><name>_<size>/<name>_<size>_<i>.abac_txt for each i below count.
	 */
	public static void main(String[] args)
	{
		if (args.length < 4)
		{
			System.out.println("Usage: util.CaseStudyGenerator <university|healthcare|projectmanagement> <outputFolder/> <size> <count> [seed]");
			return;
		}
		String name = args[0];
		CaseStudyGenerator generator = name.equals("university") ? new UniversityCaseStudyGenerator()
				: name.equals("healthcare") ? new HealthcareCaseStudyGenerator() : new ProjectManagementCaseStudyGenerator();
		int size = Integer.parseInt(args[2]);
		String dataset = name + "_" + size;
		for (int i = 0; i < Integer.parseInt(args[3]); i++)
		{
			String seed = args.length > 4 ? Long.toString(Long.parseLong(args[4]) + i) : null;
			generator.generateCaseStudy(args[1] + dataset + "/", dataset + "_" + i, size, seed);
		}
	}
}
