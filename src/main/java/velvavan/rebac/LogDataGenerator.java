/*
 * Builds simulated access-log data from an ABAC state read by Parser.parseInputFile: a sample of
 * assignment tuples taken from the config's UP list, and a set of denied (u, r, p) triples that
 * are not in that list. generateLogData parses the input file into the caller's Config, then calls
 * generateRemovedTuples and generateDeniedTuples on the same UP list. outputLogDataToFile writes
 * the resulting pair under two header lines. main repeats this for each numbered run of a dataset,
 * with the denied rate fixed at 0.04. test reads three written files and prints how often each
 * assignment tuple appears in their first sections.
 */
package velvavan.rebac;

import util.DiscreteNormalDistribution;
import util.Pair;
import util.Parser;
import util.Triple;
import velvavan.mining.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class LogDataGenerator {

	
	/**
	 * Generate a set of denied tuples
	 * The set has no common elements with the set of assignment tuples
	 * 
	 * @param config the configuration of the specified ABAC state	 
	 * @param size the size of the set relative to the number of assignment tuples
	 */	

	public static ArrayList<Triple<String, String, String>> generateDeniedTuples(Config config, double size) {
		// The UP count is scaled by size and truncated, so 100 assignment tuples at the 0.04 rate
		// that main passes give 4 denied triples.
		int setSize = (int)(config.getUPList().size() * size);
		ArrayList<Triple<String, String, String>> deniedTuples= new ArrayList<Triple<String, String, String>>();
		
		// These hold the distinct first, second and third components of the assignment tuples, in
		// the order they first appear.
		ArrayList<String> uList = new ArrayList();
		ArrayList<String> rList = new ArrayList();
		ArrayList<String> pList = new ArrayList();
		
		for (Triple datum : config.getUPList()) {
			if(!uList.contains((String) datum.getFirst()))
				uList.add((String) datum.getFirst());
			if(!rList.contains((String) datum.getSecond()))
				rList.add((String) datum.getSecond());
			if(!pList.contains((String) datum.getThird()))
				pList.add((String) datum.getThird());
		}
				
		// Shuffling changes which value sits at each position, so the same drawn index maps to a
		// different triple on each run.
		Collections.shuffle(uList);
		Collections.shuffle(rList);
		Collections.shuffle(pList);
		
		// This is the number of possible (u, r, p) combinations, and each flat index from 0 to
		// combinationCount - 1 names one of them. The int product must stay within int range.
		int combinationCount = uList.size() * rList.size() * pList.size();
		
		// Each draw is used directly as a flat index, so the code relies on it falling between 0
		// and combinationCount - 1, the first two constructor arguments.
		DiscreteNormalDistribution ndist =  new DiscreteNormalDistribution(0, combinationCount - 1, combinationCount / 2.0, combinationCount);
		// The loop ends only once setSize distinct triples outside the UP list are found, so at
		// least that many such combinations must exist. Rejected or repeated draws simply draw
		// again.
		while(deniedTuples.size() < setSize) {
			int index = ndist.getNextDistVal();
				
			// decode the flat index into a (u, r, p) combination
			int uIndex = index / (rList.size() * pList.size());
			// The index is decoded in mixed radix, with p varying fastest. For example, with 3 r
			// values and 4 p values, index 23 gives uIndex 23/12 = 1, rIndex (23%12)/4 = 2 and
			// pIndex 11%4 = 3.
			int rIndex = (index % (rList.size() * pList.size())) / pList.size();
			int pIndex = (index % (rList.size() * pList.size())) % pList.size();
			Triple<String, String, String> datum = new Triple(uList.get(uIndex),  rList.get(rIndex),  pList.get(pIndex));
			//if the triple is already an assignment tuple, then we can't add it to deniedTuple
			if(!config.getUPList().contains(datum)) {
				// Both this check and the UP-list check use Triple equality through
				// ArrayList.contains, which keeps the result free of duplicates.
				if(!deniedTuples.contains(datum)) {
					deniedTuples.add(datum);
				}
			}
		}
		
		return deniedTuples;
	}

	public static ArrayList<Triple<String, String, String>> generateRemovedTuples(Config config, double size) {
		// Here size is the log completeness, so the sampled fraction is 1 - size: 100 tuples at
		// completeness 0.75 give 25. At completeness 1 the count is 0 and the loop does not run.
		int setSize = (int)(config.getUPList().size() * (1 - size));
		// A HashSet is used so that a repeated draw does not raise the count; the loop runs until
		// setSize distinct tuples are held.
		HashSet<Triple<String, String, String>> removedTuples = new HashSet<Triple<String, String, String>>();
				
		ArrayList<Triple<String, String, String>> upList = config.getUPList();
		// The list returned by getUPList is shuffled, so each drawn position maps to a random
		// assignment tuple.
		Collections.shuffle(upList);
		DiscreteNormalDistribution ndist =  new DiscreteNormalDistribution(0, upList.size() - 1, upList.size() / 2.0, upList.size());
		while(removedTuples.size() < setSize) {
			int index = ndist.getNextDistVal();
			removedTuples.add(upList.get(index));
		}
		
		// The result is in HashSet iteration order, not the order of the draws.
		return new ArrayList<Triple<String, String, String>>(removedTuples);
	}


	/**
	 * Generate log data consisting of removed assignment tuples and denied tuples
	 * The removed and denied tuples are disjoint
	 * 
	 * @param input_file the input file describing the ABAC state
	 * @param config the configuration to fill from the input file
	 * @param logCompleteness the fraction of assignment tuples kept in the log
	 * @param rejectionRate the size of the denied set relative to the number of assignment tuples
	 */

	public static Pair<ArrayList<Triple<String, String, String>>, ArrayList<Triple<String, String, String>>> 
	generateLogData(String input_file, Config config, double logCompleteness, double rejectionRate){
		
		// Parsing must come first, because both generators read the UP list it fills.
		Parser.parseInputFile(input_file, config);
		
		ArrayList<Triple<String, String, String>> removedTuples = generateRemovedTuples(config, logCompleteness);
		ArrayList<Triple<String, String, String>> deniedTuples = generateDeniedTuples(config,  rejectionRate);
		
		// The first element is the removed sample and the second is the denied triples, the order
		// in which outputLogDataToFile writes them.
		return new Pair(removedTuples, deniedTuples);
	}
	
	public static void outputLogDataToFile(Pair<ArrayList<Triple<String, String, String>>, ArrayList<Triple<String, String, String>>> logData, String filepath) {
		try {
			// The file at filepath is overwritten, and each tuple is written as its Triple string
			// form, one per line. Any exception is only printed.
			FileWriter fstream = new FileWriter(filepath);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("#Removed Tuples \n");
			for(Triple<String, String, String> datum : logData.getFirst()) {
				out.write(datum + "\n");
			}
			out.write("#Denied Tuples \n");
			for(Triple<String, String, String> datum : logData.getSecond()) {
				out.write(datum + "\n");
			}
			out.write("#End of file");
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}



	public static void test(String input_file, String filepath1, String filepath2, String filepath3, Config config) {
		// The state is parsed so its UP list can be checked against the tuples read from the three
		// files.
		Parser.parseInputFile(input_file, config);
		ArrayList<Triple<String, String, String>> upList = config.getUPList();


		int total = 0;
		ArrayList<Triple<String, String, String>> under_assignment = new ArrayList<Triple<String, String, String>>();
		try {
			FileReader fstream = new FileReader(filepath1);
			BufferedReader reader = new BufferedReader(fstream);
			String line;
			// Reading stops at the first line containing "over assignment tuples" in any case;
			// every other line containing # is skipped, so only data lines before that header are
			// collected.
			boolean record = true;
			while((line = reader.readLine()) != null) {
				if(line.toLowerCase().contains("over assignment tuples")) {
					record = false;
					break;
				}
				else if(line.toLowerCase().contains("#")) {
					continue;
				}
				else {
					// Each data line must have one wrapper character at each end and at least
					// three comma-separated fields. Fewer fields raise
					// ArrayIndexOutOfBoundsException, which neither catch handles. Fields keep any
					// spaces, so they must match UP tuples exactly to count.
					String[] contents = line.substring(1, line.length() - 1).split(",");
					Triple datum = new Triple(contents[0], contents[1], contents[2]);
					if(record)
						under_assignment.add(datum);
				}
			}
			reader.close();
			
			// The second and third files are read in the same way into the same list, so a tuple
			// listed in k places is counted k times.
			FileReader fstream2 = new FileReader(filepath2);
			BufferedReader reader2 = new BufferedReader(fstream2);
			record = true;
			while((line = reader2.readLine()) != null) {
				if(line.toLowerCase().contains("over assignment tuples")) {
					record = false;
					break;
				}
				else if(line.toLowerCase().contains("#")) {
					continue;
				}
				else {
					String[] contents = line.substring(1, line.length() - 1).split(",");
					Triple datum = new Triple(contents[0], contents[1], contents[2]);
					if(record)
						under_assignment.add(datum);
				}
			}
			reader2.close();
			
			FileReader fstream3 = new FileReader(filepath3);
			BufferedReader reader3 = new BufferedReader(fstream3);
			record = true;
			while((line = reader3.readLine()) != null) {
				if(line.toLowerCase().contains("over assignment tuples")) {
					record = false;
					break;
				}
				else if(line.toLowerCase().contains("#")) {
					continue;
				}
				else {
					String[] contents = line.substring(1, line.length() - 1).split(",");
					Triple datum = new Triple(contents[0], contents[1], contents[2]);
					if(record)
						under_assignment.add(datum);
				}
			}
			reader3.close();

		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
			return;
		} catch (IOException e) {
			System.out.println(e.getMessage());
			return;
		}	
		
		// m maps every assignment tuple to the number of times it was read, starting at 0.
		HashMap<Triple<String, String, String>, Integer> m = new HashMap<Triple<String, String, String>, Integer>();
		for (int i = 0; i < upList.size(); ++i)
			m.put(upList.get(i), 0);
			
		
		for(int i = 0; i < under_assignment.size(); ++i) {
			Triple datum = under_assignment.get(i);
			if(upList.indexOf(datum) < 0)
				System.out.println("Not found" );
			else {
				// datum was found in upList and m has a key for each upList entry, so m.get
				// returns a count here, not null.
				m.put(datum, m.get(datum) + 1);
				total++;
			}
		}
		System.out.println(m.size());
		for(int i = 0; i < m.size(); ++i)
			System.out.println(i);
		System.out.println("count");
		for(int i = 0; i < upList.size(); ++i) {
			// The Integer is unboxed, so this compares values: it matches tuples read four times
			// in total across the files.
			if(m.get(upList.get(i)) == 4) {
				System.out.println(upList.get(i));
				System.out.println(m.get(upList.get(i)));

			}
			System.out.println(m.get(upList.get(i)));
		}
		
		System.out.println("Total " + total); 
	}

	

	public static void main(String[] args) {
		// The arguments are the dataset name, input directory, output directory, log completeness
		// and number of runs. The directories are joined to the dataset name with no separator
		// added, so they must end with one.
		String dataset = args[0];
		String input_dir = args[1];
		String output_dir = args[2];
		double logCompleteness = Double.parseDouble(args[3]);
		int no_run = Integer.parseInt(args[4]);
		new File(output_dir + dataset).mkdirs();
		for(int i = 0; i < no_run; ++i) {
		
			// For dataset d and run 2, this reads input_dir + "d//d_2.abac_txt".
			String input_file = input_dir + dataset + "//" + dataset + "_" + i + ".abac_txt";
			System.out.println("Creating log data for "  + dataset + "_" + i + " at log completeness " + logCompleteness);
			// A new Config is used for each run, and generateLogData fills it.
			Config config =  new Config();
			Pair<ArrayList<Triple<String, String, String>>, ArrayList<Triple<String, String, String>>> logData = generateLogData(input_file, config, logCompleteness, 0.04);
			
			// For dataset d, completeness 0.75 and run 2, this writes output_dir +
			// "d//d_0.75_2.log_data".
			String output_file = output_dir + dataset + "//" + dataset + "_" + logCompleteness + "_" + i +".log_data";
			outputLogDataToFile(logData, output_file);
		}
		
	}
}
