package util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lorlaNix.ReBACMinerFromLog;
import velvavan.mining.Config;

/** Reads datasets (.abac_txt), rule files (.mr, .sr) and tuple files (.log_data, .noise_data) into a Config, and evaluates attribute paths on the object model. */
public class Parser
{
	/** Reads an .abac_txt dataset: the class, object and rule models, and what is computed from them. */
	public static void parseInputFile(String path, Config config)
	{
		Map<String, Class1> classModel = config.getClassModel();
		List<String[]> classes = new ArrayList<String[]>();
		List<String[]> objects = new ArrayList<String[]>();
		List<String> rules = new ArrayList<String>();
		for (String line : readLines(path))
		{
			if (line.startsWith("# seed "))
				config.setSeedString(line.substring(7).trim());
			else if (line.startsWith("class("))
				classes.add(items(line, "class("));
			else if (line.startsWith("object("))
				objects.add(items(line, "object("));
			else if (line.startsWith("rule("))
				rules.add(line.substring(4));
		}
		for (String[] cls : classes)
			classModel.put(cls[0], new Class1(cls[0]));
		for (String[] cls : classes)
		{
			if (cls.length > 1 && !cls[1].isEmpty())
				classModel.get(cls[0]).setParentClass(classModel.get(cls[1]));
			for (int i = 2; i < cls.length; i++)
			{
				String[] attribute = cls[i].split(":");
				boolean isBoolean = attribute[1].equals("Boolean");
				classModel.get(cls[0]).getAttributes().put(attribute[0],
						new FieldType(isBoolean, isBoolean ? null : classModel.get(attribute[1]), FieldType.Multiplicity.valueOf(attribute[2])));
			}
		}
		for (String name : classModel.keySet())
		{
			config.getObjectList().put(name, new ArrayList<Object1>());
			Set<Pair<String, String>> edges = new HashSet<Pair<String, String>>();
			for (Map.Entry<String, FieldType> attribute : classModel.get(name).getAllAttributes().entrySet())
			{
				if (!attribute.getValue().getIsBoolean())
					edges.add(new Pair<String, String>(attribute.getKey(), attribute.getValue().getType().getClassName()));
			}
			config.getAdjacencyList().put(name, edges);
		}
		for (String[] obj : objects)
		{
			Map<String, FieldValue> fieldValues = new HashMap<String, FieldValue>();
			for (int i = 2; i < obj.length; i++)
			{
				String[] attribute = obj[i].split("=", 2);
				FieldValue value = new FieldValue();
				List<String> values = Arrays.asList(attribute[1]);
				if (classModel.get(obj[1]).getAllAttributes().get(attribute[0]).getIsBoolean())
					value.setBool(Boolean.valueOf(attribute[1]));
				else if (attribute[1].startsWith("{"))
				{
					values = list(attribute[1].substring(1, attribute[1].length() - 1), ",");
					value.setSetObjId(new TreeSet<String>(values));
				}
				else
					value.setObjId(attribute[1]);
				fieldValues.put(attribute[0], value);
				for (String v : values)
					config.getObjectCount().merge(v, 1, Integer::sum);
			}
			Object1 object = new Object1(obj[1], obj[0], fieldValues);
			config.getObjectModel().put(object.getId(), object);
			config.getObjectList().get(object.getClass1()).add(object);
		}
		for (String rule : rules)
			config.getRuleModel().add(parseRule(rule, classModel));
		// the UP list is what the rules grant
		Set<Triple<String, String, String>> upList = new LinkedHashSet<Triple<String, String, String>>();
		for (Rule rule : config.getRuleModel())
		{
			rule.setCoveredUP(ReBACMinerFromLog.computeCoveredUP(rule, config));
			config.getUPRelation().put(rule, new HashSet<Triple<String, String, String>>(rule.getCoveredUP()));
			config.getRuleListWithUP().add(new Pair<Integer, Rule>(rule.getCoveredUP().size(), rule));
			upList.addAll(rule.getCoveredUP());
		}
		config.getUPList().addAll(upList);
		computeUPMaps(config);
	}

	/** Reads a .log_data file: the removed tuples leave the UP list, the denied ones are kept as rejected. */
	public static void parseLogDataFile(String path, Config config)
	{
		List<Set<Triple<String, String, String>>> sections = parseTupleSections(path);
		config.getUPList().removeAll(sections.get(0));
		config.setRemovedTuplesFromLog(sections.get(0));
		config.setRejectedUPFromLog(sections.get(1));
		computeUPMaps(config);
	}

	/** Reads a .noise_data file: the under-assignment tuples leave the UP list, the over-assignment tuples join it. */
	public static void parseNoiseDataFile(String path, Config config)
	{
		List<Set<Triple<String, String, String>>> sections = parseTupleSections(path);
		config.getUPList().removeAll(sections.get(0));
		sections.get(1).removeAll(config.getUPList());
		config.getUPList().addAll(sections.get(1));
		config.setUnderAssignment(sections.get(0));
		config.setOverAssignment(sections.get(1));
		computeUPMaps(config);
	}

	/** Reads the rules mined by a ReBAC miner (.mr), one rule a line in the rule syntax. */
	public static void parseMinedRulesFromReBAC(String path, Config config)
	{
		config.getMinedRulesFromReBAC().addAll(parseRules(path, config));
	}

	/** Reads the simplified input rules (.sr), one rule a line in the rule syntax. */
	public static void parseSimplifiedInputRules(String path, Config config)
	{
		config.getSimplifiedInputRules().addAll(parseRules(path, config));
	}

	private static List<Rule> parseRules(String path, Config config)
	{
		List<Rule> rules = new ArrayList<Rule>();
		for (String line : readLines(path))
		{
			if (!line.startsWith("#"))
				rules.add(parseRule(line, config.getClassModel()));
		}
		return rules;
	}

	/** Whether the rule's types are classes of the class model and its condition and constraint paths are paths of them. */
	public static boolean checkRuleConsistency(Rule rule, Config config)
	{
		if (rule.getSubjectType() == null || rule.getResourceType() == null)
			return false;
		String subject = rule.getSubjectType().getClassName();
		String resource = rule.getResourceType().getClassName();
		for (AtomicCondition condition : rule.getSubjectCondition())
			if (!checkValidPath(subject, condition.getPath(), config.getClassModel()).getFirst())
				return false;
		for (AtomicCondition condition : rule.getResourceCondition())
			if (!checkValidPath(resource, condition.getPath(), config.getClassModel()).getFirst())
				return false;
		for (AtomicConstraint constraint : rule.getConstraint())
			if (!checkValidPath(subject, constraint.getSubPath(), config.getClassModel()).getFirst()
					|| !checkValidPath(resource, constraint.getResPath(), config.getClassModel()).getFirst())
				return false;
		return true;
	}

	/** The tuples of each #-headed section of a tuple file, up to its #End line. */
	private static List<Set<Triple<String, String, String>>> parseTupleSections(String path)
	{
		List<Set<Triple<String, String, String>>> sections = new ArrayList<Set<Triple<String, String, String>>>();
		for (String line : readLines(path))
		{
			if (line.toLowerCase().startsWith("#end"))
				break;
			if (line.startsWith("#"))
				sections.add(new HashSet<Triple<String, String, String>>());
			else
			{
				String[] parts = line.substring(1, line.length() - 1).split(",");
				sections.get(sections.size() - 1).add(new Triple<String, String, String>(parts[0], parts[1], parts[2]));
			}
		}
		return sections;
	}

	/** Rebuilds the UP maps: subject class to subject to its (resource, action) pairs, resource class to resource to its (subject, action) pairs. */
	public static void computeUPMaps(Config config)
	{
		config.getUPListMapOnSub().clear();
		config.getUPListMapOnRes().clear();
		for (Triple<String, String, String> up : config.getUPList())
		{
			config.getUPListMapOnSub().computeIfAbsent(config.getObjectModel().get(up.getFirst()).getClass1(), k -> new HashMap<>())
					.computeIfAbsent(up.getFirst(), k -> new HashSet<>()).add(new Pair<String, String>(up.getSecond(), up.getThird()));
			config.getUPListMapOnRes().computeIfAbsent(config.getObjectModel().get(up.getSecond()).getClass1(), k -> new HashMap<>())
					.computeIfAbsent(up.getSecond(), k -> new HashSet<>()).add(new Pair<String, String>(up.getFirst(), up.getThird()));
		}
	}

	/**
	 * The values an attribute path reaches from an object, with whether the path ends in a Boolean attribute. A reference step moves to
	 * the objects it names, "id" gives their ids, and a Boolean attribute gives "true" or "false". A step with no value, or naming no
	 * attribute of the object's class, leads nowhere, so a path may give no value.
	 */
	public static Pair<Boolean, ArrayList<String>> getAttributePathValues(Object1 object, ArrayList<String> path, Map<String, Object1> objectModel,
			Map<String, Class1> classModel, Config config)
	{
		Set<Object1> current = new LinkedHashSet<Object1>(Arrays.asList(object));
		for (String attribute : path)
		{
			if (attribute.equals("id"))
				break;
			Set<Object1> next = new LinkedHashSet<Object1>();
			Set<String> bools = new LinkedHashSet<String>();
			for (Object1 o : current)
			{
				FieldType type = classModel.get(o.getClass1()).getAllAttributes().get(attribute);
				FieldValue value = o.getFieldValues().get(attribute);
				if (type == null || value == null)
					continue;
				if (type.getIsBoolean())
					bools.add(String.valueOf(value.getBool()));
				else if (value.getObjId() != null)
					next.add(objectModel.get(value.getObjId()));
				else
					for (String id : value.getSetObjId())
						next.add(objectModel.get(id));
			}
			if (!bools.isEmpty())
				return new Pair<Boolean, ArrayList<String>>(true, new ArrayList<String>(bools));
			current = next;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (Object1 o : current)
			ids.add(o.getId());
		return new Pair<Boolean, ArrayList<String>>(false, ids);
	}

	/** Whether the path is a path of the class, ending in "id" or in a Boolean attribute, with the class it ends in. */
	public static Pair<Boolean, String> checkValidPath(String className, ArrayList<String> path, Map<String, Class1> classModel)
	{
		String current = className;
		for (int i = 0; i < path.size(); i++)
		{
			FieldType type = classModel.get(current).getAllAttributes().get(path.get(i));
			boolean last = i == path.size() - 1;
			if (path.get(i).equals("id") || (type != null && type.getIsBoolean()))
				return new Pair<Boolean, String>(last, current);
			if (type == null)
				return new Pair<Boolean, String>(false, current);
			current = type.getType().getClassName();
		}
		return new Pair<Boolean, String>(false, current);
	}

	/** Parses a rule in the rule syntax, (Sub; conds; Res; conds; constraints; {actions}). */
	private static Rule parseRule(String text, Map<String, Class1> classModel)
	{
		String[] parts = text.trim().substring(1, text.trim().length() - 1).split(";", -1);
		return CaseStudyGenerator.createRule(parts[0].trim(), conjuncts(parts[1]), parts[2].trim(), conjuncts(parts[3]), conjuncts(parts[4]),
				list(parts[5].trim().replaceAll("[{}]", ""), ",").toArray(new String[0]), classModel);
	}

	private static String[] conjuncts(String part)
	{
		return part.trim().isEmpty() ? null : part.trim().split(" and ");
	}

	private static List<String> list(String text, String separator)
	{
		List<String> items = new ArrayList<String>();
		for (String item : text.split(separator))
		{
			if (!item.trim().isEmpty())
				items.add(item.trim());
		}
		return items;
	}

	private static String[] items(String line, String prefix)
	{
		String[] items = line.substring(prefix.length(), line.lastIndexOf(')')).split(";");
		for (int i = 0; i < items.length; i++)
			items[i] = items[i].trim();
		return items;
	}

	private static List<String> readLines(String path)
	{
		List<String> lines = new ArrayList<String>();
		try
		{
			for (String line : Files.readAllLines(Paths.get(path)))
			{
				if (!line.trim().isEmpty())
					lines.add(line.trim());
			}
		}
		catch (IOException e)
		{
			System.out.println("Cannot read " + path + ": " + e.getMessage());
		}
		return lines;
	}
}
