/*
 * Exercises the grammar-guided genetic programming parts on the tiny_1 example. The example helper
 * loads the access-control input, the mined rules and a BNF grammar into one Config with maximum
 * tree depth 12. The decode helper turns a derivation tree back into a Rule via its rule string,
 * simplification and processRule. The tests check grammar parsing, the rule-to-tree-to-rule round
 * trip, the depth bounds of the grow and full factories, deep copying of nodes, zero-weight
 * handling in weighted choice, and that mutation and crossover offspring still decode.
 */
package velvavan.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import util.Parser;
import util.Rule;
import velvavan.core.GeneticOperator;
import velvavan.core.Grammar;
import velvavan.core.Node;
import velvavan.initializer.FullTreeFactory;
import velvavan.initializer.GrowTreeFactory;
import velvavan.mining.Config;
import velvavan.rebac.ParseDerivationTree;
import velvavan.rebac.ReBACFitnessHelper;
import velvavan.rebac.WeightedDistributor;
import velvavan.util.Utils;

public class GeneticProgrammingTest
{
	private static Config example() throws Exception
	{
		Config config = new Config();
		Parser.parseInputFile("example/tiny_1/tiny_1_0.abac_txt", config);
		Parser.parseMinedRulesFromReBAC("example/tiny_1/tiny_1_0.mr", config);
		config.setGrammar(Utils.parseFromFile(new File("example/tiny_1/tiny_1_0.bnf")));
		config.setMaxTreeDepth(12);
		return config;
	}

	private static Rule decode(Node<String> tree, Config config)
	{
		String rule = ReBACFitnessHelper.simplifyRuleString(ParseDerivationTree.getRuleStringFromTree(tree, config.getGrammar()));
		// processRule returns a pair, and its first element is the parsed Rule.
		return ReBACFitnessHelper.processRule(rule, config).getFirst();
	}

	@Test
	public void theGrammarFileGivesProductionsInOrder() throws Exception
	{
		Grammar<String> grammar = example().getGrammar();
		assertEquals("<rule>", grammar.getStartingSymbol());
		assertEquals(Arrays.asList("(", "<sub_res_pair>", ";", "<actions>", ")"), grammar.getRules().get("<rule>").get(0));
		assertEquals(3, grammar.getRules().get("<sub_res_pair>").size());
		assertEquals(Arrays.asList(Arrays.asList("null"), Arrays.asList("taken.id", "contains", "course.id")),
				grammar.getRules().get("<Student_Gradebook_c1>"));
	}

	@Test
	public void aRuleMadeATreeDecodesToTheSameRule() throws Exception
	{
		Config config = example();
		// Each mined rule must survive encoding to a tree and decoding back, compared by Rule
		// equality.
		for (Rule rule : config.getMinedRulesFromReBAC())
			assertEquals(rule, decode(ParseDerivationTree.getTreeFromRule(rule, config.getGrammar()), config));
		// "and" inside a word does not part the conditions
		Rule rule = ReBACFitnessHelper.processRule("(Student; ; Gradebook; course.id in {handbook}; ; {read})", config).getFirst();
		// The first resource condition's constant must be the one-element set holding the whole
		// word.
		assertEquals(Collections.singleton("handbook"), rule.getResourceCondition().get(0).getConstant());
	}

	@Test
	public void factoryTreesStayWithinTheirDepth() throws Exception
	{
		Grammar<String> grammar = example().getGrammar();
		Random random = new Random(1);
		for (int depth = 7; depth <= 10; depth++)
		{
			for (int i = 0; i < 20; i++)
			{
				Node<String> grown = new GrowTreeFactory<String>(depth, grammar).build(random, "<rule>", 0);
				Node<String> full = new FullTreeFactory<String>(depth, grammar).build(random, "<rule>", 0);
				assertTrue(grown.depth() <= depth);
				// For depths 7 to 9 a full tree must reach exactly that depth; for depth 10 it
				// must stop at 9.
				assertEquals(Math.min(depth, 9), full.depth());
			}
		}
		// At depth 6 the grow factory returns null, because no derivation of <rule> from this
		// grammar fits.
		assertNull(new GrowTreeFactory<String>(6, grammar).build(random, "<rule>", 0));
	}

	@Test
	public void aCopiedNodeStaysAsItWasWhenTheOriginalChanges() throws Exception
	{
		Config config = example();
		Node<String> tree = ParseDerivationTree.getTreeFromRule(config.getMinedRulesFromReBAC().get(0), config.getGrammar());
		Node<String> copy = new Node<String>(tree);
		String before = ParseDerivationTree.getRuleStringFromTree(copy, config.getGrammar());
		// Clearing the grandchildren of the original changes its rule string but must leave the
		// copy's, so the copy constructor has to copy descendants instead of sharing them.
		tree.getChildren().get(1).getChildren().clear();
		assertEquals(before, ParseDerivationTree.getRuleStringFromTree(copy, config.getGrammar()));
		assertNotEquals(before, ParseDerivationTree.getRuleStringFromTree(tree, config.getGrammar()));
	}

	@Test
	public void aZeroWeightIsNeverChosen()
	{
		Random random = new Random(1);
		for (int i = 0; i < 1000; i++)
		{
			// With weights {1, 0, 2}, index 1 has zero weight and must never come back in 1000
			// seeded draws.
			assertNotEquals(1, WeightedDistributor.getSingleChoice(new double[] { 1, 0, 2 }, random));
			int[] two = WeightedDistributor.getDoubleChoice(new double[] { 0, 3, 1 }, random);
			// With {0, 3, 1} only indices 1 and 2 carry weight, so the two distinct picks must be
			// exactly those, in either order.
			assertTrue(two[0] != two[1] && two[0] != 0 && two[1] != 0);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void mutationsAndCrossoverGiveTreesThatDecodeToRules() throws Exception
	{
		Config config = example();
		Random random = new Random(1);
		List<Node<String>> trees = new ArrayList<Node<String>>();
		for (Rule rule : config.getMinedRulesFromReBAC())
			trees.add(ParseDerivationTree.getTreeFromRule(rule, config.getGrammar()));
		ActionMutation actions = new ActionMutation(random, Arrays.asList("read", "write", "grade"), config.getGrammar());
		List<GeneticOperator> operators = Arrays.asList(new SingleMutation(12, config, random, true), new DoubleMutation(12, config, random, true),
				new SimplifyMutation(random, config.getGrammar()), actions);
		for (int i = 0; i < 50; i++)
		{
			for (GeneticOperator operator : operators)
			{
				// Each operator gets a one-tree list that cycles through the mined rules; a null
				// result means no offspring and is skipped, otherwise the first offspring must
				// decode to a non-null Rule.
				List<Node<String>> offspring = operator.apply(Collections.singletonList(trees.get(i % trees.size())));
				if (offspring != null)
					assertNotNull(decode(offspring.get(0), config));
			}
			// Crossover pairs neighbours among the first three trees (indices i mod 3 and i+1 mod
			// 3), which needs at least three mined rules; every child must decode.
			for (Node<String> child : new StandardTreeCrossover<String>(12, random).apply(Arrays.asList(trees.get(i % 3), trees.get((i + 1) % 3))))
				assertNotNull(decode(child, config));
			List<Node<String>> typed = new TypeMutation<String>(12, config, random).apply(Collections.singletonList(trees.get(1)));
			// When type mutation of the second mined rule yields a tree, its rule string must open
			// with User as the first field.
			if (typed != null)
				assertTrue(ParseDerivationTree.getRuleStringFromTree(typed.get(0), config.getGrammar()).startsWith("( User; "));
		}
	}
}
