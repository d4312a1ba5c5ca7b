/*
 * Builds noise data for an ABAC state: under-assignment tuples sampled from the config's UP list,
 * and over-assignment (u, r, p) triples that are not in it. generateNoise parses the input file
 * into the caller's Config, then draws the under set with generateUnderAssignmentNoise and the
 * over set with generateOverAssignmentNoiseNew. The noise level is split so that the over set gets
 * 5/6, and the under set 1/6, of size times the UP count. outputNoiseDataToFile writes both lists
 * under headers, main repeats this for each numbered run, and test counts how often each
 * assignment tuple appears in the under sections of three such files.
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
import java.util.Random;
import java.util.Set;

public class NoiseDataGenerator {

	/**
	 * Generate over-assignment tuples by sampling each component separately.
	 *
	 * @param config the configuration of the ABAC state
	 * @param size the noise level
	 * @return tuples that are not assignment tuples
	 */
	public static ArrayList<Triple<String, String, String>> 
	generateOverAssignmentNoise(Config config, double size) {
		// This takes 5/6 of size times the UP count, truncated. For example, 120 tuples at noise
		// 0.25 give 600*0.25/6.0 = 25; paired with the 5 under-assignment tuples, that makes 30,
		// which is 0.25 of 120.
		int setSize = (int)(5 * config.getUPList().size() * size / 6.0);
		ArrayList<Triple<String, String, String>> overAssignmentTuples = new ArrayList<Triple<String, String,String>>();
		
		// The lists keep the order in which components first appear. They are not shuffled here,
		// so each index always maps to the same value.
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
		
		// Each component has its own distribution, built with 0 and its list size - 1 as the first
		// arguments. Draws index the lists directly, so they must stay in that range, and the
		// three components are drawn independently.
		DiscreteNormalDistribution ndist1 = 
				new DiscreteNormalDistribution(0, uList.size() - 1, uList.size() / 2.0, uList.size() / 2.0);
		DiscreteNormalDistribution ndist2 = 
				new DiscreteNormalDistribution(0, rList.size() - 1, rList.size() / 2.0, rList.size() / 2.0);
		DiscreteNormalDistribution ndist3 = 
				new DiscreteNormalDistribution(0, pList.size() - 1, pList.size() / 2.0, pList.size() / 2.0);
		
		// The loop ends only after setSize distinct triples outside the UP list are found, so that
		// many such combinations must exist. Assignment tuples and repeats are drawn again.
		while(overAssignmentTuples.size() < setSize) {
			String uID = uList.get(ndist1.getNextDistVal());
			String rID = rList.get(ndist2.getNextDistVal());
			String pID = pList.get(ndist3.getNextDistVal());
			
			Triple<String, String, String> datum = new Triple(uID, rID, pID);
			if(!config.getUPList().contains(datum)) {
				if(!overAssignmentTuples.contains(datum)) {
					overAssignmentTuples.add(datum);
				}
			}
		}
		
		return overAssignmentTuples;
	}


	/**
	 * Generate over-assignment tuples by sampling a flat index over all
	 * (u, r, p) combinations.
	 *
	 * @param config the configuration of the ABAC state
	 * @param size the noise level
	 * @return tuples that are not assignment tuples
	 */
	public static ArrayList<Triple<String, String, String>> 
	generateOverAssignmentNoiseNew(Config config, double size) {
		// The count is the same 5/6 share as in generateOverAssignmentNoise, so either variant
		// yields the same number of triples.
		int setSize = (int)(5 * config.getUPList().size() * size / 6.0);
		ArrayList<Triple<String, String, String>> overAssignmentTuples = new ArrayList<Triple<String, String,String>>();
		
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
				
		// Shuffling means a given flat index maps to a different triple on each run.
		Collections.shuffle(uList);
		Collections.shuffle(rList);
		Collections.shuffle(pList);
		
		// Indices 0 to combinationCount - 1 each name one triple, so the int product must not
		// overflow.
		int combinationCount = uList.size() * rList.size() * pList.size();
		
		// Draws are used directly as flat indices, so they must fall between 0 and
		// combinationCount - 1, the first two constructor arguments.
		DiscreteNormalDistribution ndist =  new DiscreteNormalDistribution(0, combinationCount - 1, combinationCount / 2.0, combinationCount);
		while(overAssignmentTuples.size() < setSize) {
			int index = ndist.getNextDistVal();
				
			// decode the flat index into a (u, r, p) combination
			int uIndex = index / (rList.size() * pList.size());
			// For example, with 2 r values and 5 p values, index 13 gives uIndex 13/10 = 1, rIndex
			// (13%10)/5 = 0 and pIndex 3%5 = 3.
			int rIndex = (index % (rList.size() * pList.size())) / pList.size();
			int pIndex = (index % (rList.size() * pList.size())) % pList.size();
			Triple<String, String, String> datum = new Triple(uList.get(uIndex),  rList.get(rIndex),  pList.get(pIndex));
			// The loop retries until setSize distinct triples outside the UP list exist, so there
			// must be at least that many non-assignment combinations.
			if(!config.getUPList().contains(datum)) {
				if(!overAssignmentTuples.contains(datum)) {
					overAssignmentTuples.add(datum);
				}
			}
		}
		
		return overAssignmentTuples;
	}

	/**
	 * Pick distinct assignment tuples to drop, sampled with a normal distribution.
	 *
	 * @param config the configuration of the ABAC state
	 * @param size the noise level
	 * @return the selected assignment tuples
	 */
	public static ArrayList<Triple<String, String, String>> 
	generateUnderAssignmentNoise(Config config, double size) {
		// This takes 1/6 of size times the UP count, truncated; for example, 120 tuples at 0.25
		// give 5.
		int setSize = (int)(config.getUPList().size() * size / 6.0);
		// The HashSet keeps the picks distinct, so repeated draws do not count toward setSize.
		HashSet<Triple<String, String, String>> underAssignmentTuples = new HashSet<Triple<String, String,String>>();
		
		ArrayList<Triple<String, String, String>> upList = config.getUPList();
		// The list returned by getUPList is shuffled, so each drawn position maps to a random
		// assignment tuple.
		Collections.shuffle(upList);
		DiscreteNormalDistribution ndist =  new DiscreteNormalDistribution(0, upList.size() - 1, upList.size() / 2.0, upList.size());
		while(underAssignmentTuples.size() < setSize) {
			int index = ndist.getNextDistVal();
			underAssignmentTuples.add(upList.get(index));
		}
		
		return new ArrayList<Triple<String, String, String>>(underAssignmentTuples);
	}
	
	/**
	 * Pick assignment tuples uniformly at random; duplicates are possible.
	 *
	 * @param config the configuration of the ABAC state
	 * @param size the noise level
	 * @return the selected assignment tuples
	 */
	public static ArrayList<Triple<String, String, String>> 
	generateUniformUnderAssignmentNoise(Config config, double size) {
		int setSize = (int)(config.getUPList().size() * size / 6.0);
		ArrayList<Triple<String, String, String>> underAssignmentTuples = new ArrayList<Triple<String, String,String>>();

		// The isEmpty check keeps an empty UP list out of randomElement. A fresh HashSet copy is
		// built on each pass, so each pick is uniform over the distinct tuples.
		while(underAssignmentTuples.size() < setSize && !config.getUPList().isEmpty()) {
			underAssignmentTuples.add(randomElement(new HashSet<Triple<String, String, String>>(config.getUPList())));
		}
		return underAssignmentTuples;
	}
	

	/**
	 * Return a random element of the set, or null if the set is null.
	 *
	 * @param <T> the element type
	 * @param set the set to pick from
	 * @return a random element
	 */
	public static <T> T randomElement(Set<T> set) {
		
		// A new, unseeded Random is created on every call, so the picks cannot be reproduced.
		Random rand = new Random();
		if (set == null) return null;
		// nextInt throws IllegalArgumentException for an empty set. Otherwise the index picks the
		// element at that position in the set's iteration order, so index 2 returns the third
		// element iterated.
		int index = rand.nextInt(set.size());
		int i = 0;
		for(T obj : set) {
			if (i == index)
				return obj;
			i = i + 1;
		}
		// This is reached only if the iteration yields fewer elements than size reported.
		return null;
		
	}
	
	/**
	 * Generate under- and over-assignment noise for the given input file.
	 *
	 * @param input_file the input file describing the ABAC state
	 * @param config the configuration to fill from the input file
	 * @param size the noise level
	 * @return the under-assignment and over-assignment tuples
	 */
	public static Pair<ArrayList<Triple<String, String, String>>, ArrayList<Triple<String, String, String>>> 
	generateNoise(String input_file, Config config, double size){
		
		// Parsing must come first, because both generators read the UP list it fills.
		Parser.parseInputFile(input_file, config);
		
		ArrayList<Triple<String, String, String>> underAssignment = generateUnderAssignmentNoise(config, size);
		// This uses the flat-index variant, not generateOverAssignmentNoise.
		ArrayList<Triple<String, String, String>> overAssignment = generateOverAssignmentNoiseNew(config, size);
		
		return new Pair(underAssignment, overAssignment);
	}
	
	public static void outputNoiseDataToFile(Pair<ArrayList<Triple<String, String, String>>, ArrayList<Triple<String, String, String>>> noiseData, String filepath) {
		try {
			// The file at filepath is overwritten, and each tuple is written as its Triple string
			// form, one per line. Any exception is only printed.
			FileWriter fstream = new FileWriter(filepath);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("#Under Assignment Tuples \n");
			for(Triple<String, String, String> datum : noiseData.getFirst()) {
				out.write(datum + "\n");
			}
			// test stops reading at this header, because its lowercased text contains "over
			// assignment tuples".
			out.write("#Over Assignment Tuples \n");
			for(Triple<String, String, String> datum : noiseData.getSecond()) {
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
		// The state is parsed so its UP list can be checked against the under-assignment tuples
		// read from three noise files.
		Parser.parseInputFile(input_file, config);
		ArrayList<Triple<String, String, String>> upList = config.getUPList();


		int total = 0;
		ArrayList<Triple<String, String, String>> under_assignment = new ArrayList<Triple<String, String, String>>();
		try {
			FileReader fstream = new FileReader(filepath1);
			BufferedReader reader = new BufferedReader(fstream);
			String line;
			// Reading ends at the first line containing "over assignment tuples" in any case;
			// other lines containing # are skipped, so only the under section is kept.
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
					// three comma-separated fields. Fields keep any spaces and must equal a parsed
					// UP tuple to count.
					String[] contents = line.substring(1, line.length() - 1).split(",");
					Triple datum = new Triple(contents[0], contents[1], contents[2]);
					if(record)
						under_assignment.add(datum);
				}
			}
			reader.close();
			
			// The second and third files are appended to the same list, so a tuple present in k
			// sections is counted k times.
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
		
		// Every assignment tuple starts with a count of 0.
		HashMap<Triple<String, String, String>, Integer> m = new HashMap<Triple<String, String, String>, Integer>();
		for (int i = 0; i < upList.size(); ++i)
			m.put(upList.get(i), 0);
			
		
		for(int i = 0; i < under_assignment.size(); ++i) {
			Triple datum = under_assignment.get(i);
			if(upList.indexOf(datum) < 0)
				System.out.println("Not found" );
			else {
				// The tuple was found in upList, and m has a key for each upList entry, so m.get
				// is not null here.
				m.put(datum, m.get(datum) + 1);
				total++;
			}
		}
		System.out.println(m.size());
		for(int i = 0; i < m.size(); ++i)
			System.out.println(i);
		System.out.println("count");
		for(int i = 0; i < upList.size(); ++i) {
			// The Integer is unboxed for a value comparison, matching tuples read four times in
			// total.
			if(m.get(upList.get(i)) == 4) {
				System.out.println(upList.get(i));
				System.out.println(m.get(upList.get(i)));

			}
			System.out.println(m.get(upList.get(i)));
		}
		
		System.out.println("Total " + total); 
	}

	public static void main(String[] args) {
		// The arguments are the dataset name, input directory, output directory, noise level and
		// number of runs. The directories must end with a separator, because they are concatenated
		// directly with the dataset name.
		String dataset = args[0];
		String input_dir = args[1];
		String output_dir = args[2];
		double noise_level = Double.parseDouble(args[3]);
		int no_run = Integer.parseInt(args[4]);
		new File(output_dir + dataset).mkdirs();
		for(int i = 0; i < no_run; ++i) {
		
			String input_file = input_dir + dataset + "//" + dataset + "_" + i + ".abac_txt";
			System.out.println("Creating noise data for "  + dataset + "_" + i + " at noise level " + noise_level);
			Config config =  new Config();
			Pair<ArrayList<Triple<String, String, String>>, ArrayList<Triple<String, String, String>>> noiseData = generateNoise(input_file, config, noise_level);
			
			// For dataset d, noise 0.25 and run 0, this writes output_dir +
			// "d//d_0.25_0.noise_data".
			String output_file = output_dir + dataset + "//" + dataset + "_"  + noise_level + "_" + i + ".noise_data";
			outputNoiseDataToFile(noiseData, output_file);
		}
		
	}

}
