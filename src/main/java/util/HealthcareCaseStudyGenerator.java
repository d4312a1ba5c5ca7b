/*
 * Builds a synthetic healthcare access-control case study in three stages inside
 * generateCaseStudy. First it describes a class model in a map of Class1 (attributes,
 * multiplicities, parent classes). Next it builds a set of access rules whose conditions walk
 * attribute paths of that model. Last it creates a random population of wards, staff, patients,
 * health records and items, all drawn from one seed. The inner classes hold those objects; each is
 * indexed by id in objectsById, converted by CaseStudyConverter, and written out with the model
 * and rules through CaseStudyGenerator.outputToFiles.
 */
package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

class HealthcareCaseStudyGenerator extends CaseStudyGenerator {
	
	/**
	 * Every inner class follows this identity scheme: equals accepts only an instance of its own
	 * class and compares id, and hashCode hashes id alone, so objects with equal ids collapse to
	 * one entry in sets such as Doctor.teams. Equals needs a non-null id on the receiving object.
	 */
	class Team {
		public String id;
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Team)) {
				return false;
			} else {
				Team o = (Team) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class MedicalArea {
		public String id;
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof MedicalArea)) {
				return false;
			} else {
				MedicalArea o = (MedicalArea) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class Ward {
		public String id;
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Ward)) {
				return false;
			} else {
				Ward o = (Ward) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class User {
		public String id;
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof User)) {
				return false;
			} else {
				User o = (User) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	/**
	 * Equality still keys on id, but the instanceof check requires a Patient on the other side, so
	 * a plain User with the same id is not equal from the Patient's side.
	 */
	class Patient extends User {
		public Ward treatedIn;
		public Team treatingTeam;
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Patient)) {
				return false;
			} else {
				Patient o = (Patient) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};

	class Agent extends User {
		/**
		 * Filled only in the patient loop, where each patient is added to exactly one agent's set.
		 */
		public Set<Patient> agentFor = new HashSet<Patient>();
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Agent)) {
				return false;
			} else {
				Agent o = (Agent) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class HealthRecord {
		public String id;
		public Patient patient;

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof HealthRecord)) {
				return false;
			} else {
				HealthRecord o = (HealthRecord) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class HealthRecordItem {
		public String id;
		public HealthRecord record;
		public User author;
		/**
		 * A HashSet, so repeated draws of the same area leave one entry and an item can end up
		 * with fewer topics than were drawn.
		 */
		public Set<MedicalArea> topics = new HashSet<MedicalArea>();

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof HealthRecordItem)) {
				return false;
			} else {
				HealthRecordItem o = (HealthRecordItem) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class NoteItem extends HealthRecordItem {
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof NoteItem)) {
				return false;
			} else {
				HealthRecordItem o = (NoteItem) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class NursingItem extends HealthRecordItem {

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof NursingItem)) {
				return false;
			} else {
				HealthRecordItem o = (NursingItem) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class Nurse extends User {
		public Ward worksIn;

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Nurse)) {
				return false;
			} else {
				Nurse o = (Nurse) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	class Doctor extends User {
		/**
		 * Both sets deduplicate by id; a team drawn twice for one doctor is stored here once.
		 */
		public Set<Team> teams = new HashSet<Team>();
		public Set<MedicalArea> specialties = new HashSet<MedicalArea>();

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Doctor)) {
				return false;
			} else {
				Doctor o = (Doctor) obj;
				return this.id.equals(o.id);
			}
		}
		
		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
			return hcb.append(this.id).toHashCode();
		}
	};
	
	/**
	 * Returns the five-slot array also passed to outputToFiles: slot 0 holds the class model, 1
	 * the converted object model, 2 the rules and 4 the seed as text.
	 */
	@Override
    public Object[] generateCaseStudy(String pathOutput, String outputName,
            int size, String inputSeed) {

		Object[] result = new Object[5];
		
		// All twelve Class1 entries are created before any attribute is defined, so a FieldType
		// can reference any class regardless of the order below; later lookups depend on these
		// exact keys.
		Map<String, Class1> classes = new HashMap<String, Class1>();
		
		classes.put("User", new Class1("User"));
		classes.put("HealthRecordItem", new Class1("HealthRecordItem"));
		classes.put("NursingItem", new Class1("NursingItem"));
		classes.put("NoteItem", new Class1("NoteItem"));
		classes.put("Doctor", new Class1("Doctor"));
		classes.put("Nurse", new Class1("Nurse"));
		classes.put("HealthRecord", new Class1("HealthRecord"));
		classes.put("MedicalArea", new Class1("MedicalArea"));
		classes.put("Team", new Class1("Team"));
		classes.put("Ward", new Class1("Ward"));
		classes.put("Patient", new Class1("Patient"));
		classes.put("Agent", new Class1("Agent"));
		
		Map<String, FieldType> userAttributes = new HashMap<String, FieldType>();
		classes.get("User").setAttributes(userAttributes);
		
		Map<String, FieldType> noteItemAttributes = new HashMap<String, FieldType>();
		classes.get("NoteItem").setAttributes(noteItemAttributes);
		classes.get("NoteItem").setParentClass(classes.get("HealthRecordItem"));

		Map<String, FieldType> nursingItemAttributes = new HashMap<String, FieldType>();
		classes.get("NursingItem").setAttributes(nursingItemAttributes);
		classes.get("NursingItem").setParentClass(classes.get("HealthRecordItem"));
		
		Map<String, FieldType> healthRecordItemAttributes = new HashMap<String, FieldType>();
		// Attribute names match the fields of the inner classes, with ONE for single references
		// and MANY for the set-valued ones.
		healthRecordItemAttributes.put("author", new FieldType(false, classes.get("User"), FieldType.Multiplicity.ONE));
		healthRecordItemAttributes.put("record", new FieldType(false, classes.get("HealthRecord"), FieldType.Multiplicity.ONE));
		healthRecordItemAttributes.put("topics", new FieldType(false, classes.get("MedicalArea"), FieldType.Multiplicity.MANY));
		classes.get("HealthRecordItem").setAttributes(healthRecordItemAttributes);

		Map<String, FieldType> doctorAttributes = new HashMap<String, FieldType>();
		doctorAttributes.put("specialties", new FieldType(false, classes.get("MedicalArea"), FieldType.Multiplicity.MANY));
		doctorAttributes.put("teams", new FieldType(false, classes.get("Team"), FieldType.Multiplicity.MANY));
		classes.get("Doctor").setAttributes(doctorAttributes);
		// Parent links mirror the Java inheritance: Doctor, Nurse, Patient and Agent under User,
		// NoteItem and NursingItem under HealthRecordItem.
		classes.get("Doctor").setParentClass(classes.get("User"));
		
		Map<String, FieldType> nurseAttributes = new HashMap<String, FieldType>();
		nurseAttributes.put("worksIn", new FieldType(false, classes.get("Ward"), FieldType.Multiplicity.ONE));
		classes.get("Nurse").setAttributes(nurseAttributes);
		classes.get("Nurse").setParentClass(classes.get("User"));
		
		Map<String, FieldType> healthRecordAttributes = new HashMap<String, FieldType>();
		healthRecordAttributes.put("patient", new FieldType(false, classes.get("Patient"), FieldType.Multiplicity.ONE));
		classes.get("HealthRecord").setAttributes(healthRecordAttributes);

		Map<String, FieldType> medicalAreaAttributes = new HashMap<String, FieldType>();
		classes.get("MedicalArea").setAttributes(medicalAreaAttributes);
		
		Map<String, FieldType> teamAttributes = new HashMap<String, FieldType>();
		classes.get("Team").setAttributes(teamAttributes);

		Map<String, FieldType> wardAttributes = new HashMap<String, FieldType>();
		classes.get("Ward").setAttributes(wardAttributes);

		Map<String, FieldType> patientAttributes = new HashMap<String, FieldType>();
		patientAttributes.put("treatedIn", new FieldType(false, classes.get("Ward"), FieldType.Multiplicity.ONE));
		patientAttributes.put("treatingTeam", new FieldType(false, classes.get("Team"), FieldType.Multiplicity.ONE));
		classes.get("Patient").setAttributes(patientAttributes);
		classes.get("Patient").setParentClass(classes.get("User"));

		Map<String, FieldType> agentAttributes = new HashMap<String, FieldType>();
		agentAttributes.put("agentFor", new FieldType(false, classes.get("Patient"), FieldType.Multiplicity.MANY));
		classes.get("Agent").setAttributes(agentAttributes);
		classes.get("Agent").setParentClass(classes.get("User"));
		
		result[0] = classes;
		
		Set<Object> rules = new HashSet<Object>();

		// Conditions are paths over the attributes above; for example "worksIn.id =
		// patient.treatedIn.id" reads the nurse's worksIn and the record's patient.treatedIn, so
		// renaming an attribute breaks the rules that use it.
		rules.add(CaseStudyGenerator.createRule("Nurse", null, "HealthRecord", null, new String[]{"worksIn.id = patient.treatedIn.id"}, new String[]{"addItem"}, classes));
		rules.add(CaseStudyGenerator.createRule("Doctor", null, "HealthRecord", null, new String[]{"teams.id contains patient.treatingTeam.id"}, new String[]{"addItem"}, classes));
		rules.add(CaseStudyGenerator.createRule("Patient", null, "HealthRecord", null, new String[]{"id = patient.id"}, new String[]{"addNoteItem"}, classes));
		rules.add(CaseStudyGenerator.createRule("Agent", null, "HealthRecord", null, new String[]{"agentFor.id contains patient.id"}, new String[]{"addNoteItem"}, classes));
		
		rules.add(CaseStudyGenerator.createRule("User", null, "HealthRecordItem", null, new String[]{"id = author.id"}, new String[]{"read"}, classes));
		rules.add(CaseStudyGenerator.createRule("Nurse", null, "NursingItem", null, new String[]{"worksIn.id = record.patient.treatedIn.id"}, new String[]{"read"}, classes));
		// Both conditions are listed for this rule; the generator's first item per record copies
		// its doctor's specialties as topics, which gives that item topics inside the author's
		// specialties.
		rules.add(CaseStudyGenerator.createRule("Doctor", null, "HealthRecordItem", null, new String[]{"teams.id contains record.patient.treatingTeam.id", "specialties.id supseteq topics.id"}, new String[]{"read"}, classes));
		rules.add(CaseStudyGenerator.createRule("Patient", null, "NoteItem", null, new String[]{"id = record.patient.id"}, new String[]{"read"}, classes));
		rules.add(CaseStudyGenerator.createRule("Agent", null, "NoteItem", null, new String[]{"agentFor.id contains record.patient.id"}, new String[]{"read"}, classes));
		
		result[2] = rules;
		
		Map<String, Object> objectsById = new HashMap<String, Object>();
		
		long seed;
		// A null inputSeed draws a fresh seed; any other value must parse as a long, or parseLong
		// throws NumberFormatException.
		if(inputSeed == null) {
			seed = new Random().nextLong();
		} else {
			seed = Long.parseLong(inputSeed);
		}

		// Every distribution below is seeded from rand in a fixed order, so for a given seed the
		// output repeats only while the sequence of rand calls stays unchanged.
		Random rand = new Random(seed);

		// Per-ward counts are multiplied by multFactor; with multFactor 2 a ward gets 8 nurses, 4
		// teams, 4 doctors, 4 agents and 20 patients.
		int wardCount = size;
		int docsPerWard = 2;
		int agentsPerWard = 2;
		int patientsPerWard = 10;
		int nursesPerWard = 4;
		int teamsPerWard = 2;
		
		DiscreteNormalDistribution distribSpecialty = new DiscreteNormalDistribution(1, 2, 1, 0.5);
		distribSpecialty.setSeed(rand.nextLong());
		DiscreteNormalDistribution distribTopics = new DiscreteNormalDistribution(1, 2, 1, 0.5);
		distribTopics.setSeed(rand.nextLong());
		DiscreteNormalDistribution distribTeams = new DiscreteNormalDistribution(1, 3, 2, 0.5);
		distribTeams.setSeed(rand.nextLong());
		// Sets the number of items per health record; the special cases for items 1 to 4 only
		// occur when this draw exceeds their index.
		DiscreteNormalDistribution distribItems = new DiscreteNormalDistribution(7, 10, 4, 1);
		distribItems.setSeed(rand.nextLong());
		int distribMaxItems = 10;
		DiscreteNormalDistribution distribWardScale = new DiscreteNormalDistribution(1, 2, 1, 1);
		distribWardScale.setSeed(rand.nextLong());
		// Ten medical areas, cat-0 to cat-9; the Zipf picks are used as indices into areas, so
		// they must fall within 0..9.
		int areaCount = distribMaxItems;
		ZipfDistrib distribMa = new ZipfDistrib(areaCount, 0.5, rand.nextLong());

		List<MedicalArea> areas = new ArrayList<MedicalArea>();
		for(int i=0; i<areaCount; i++) {
			MedicalArea o = new MedicalArea();
			o.id = "cat-" + i;
			areas.add(o);
			objectsById.put(o.id, o);
		}
		
		List<Team> teams = new ArrayList<Team>();
		List<Agent> agents = new ArrayList<Agent>();
		Map<String, List<Team>> teamsByWard = new HashMap<String, List<Team>>();
		Map<String, List<Nurse>> nursesByWard = new HashMap<String, List<Nurse>>();
		Map<String, List<Doctor>> doctorsByTeam = new HashMap<String, List<Doctor>>();
		
		List<Patient> patients = new ArrayList<Patient>();
		
		for(int w=0; w<wardCount; w++) {
			Ward ward = new Ward();
			ward.id = "w-" + w;
			objectsById.put(ward.id, ward);
			
			// One scale factor per ward, applied to every per-ward count in the loops below.
			int multFactor = distribWardScale.getNextDistVal();
			
			List<Nurse> nursesInWard = new ArrayList<Nurse>();
			
			for(int n=0; n<multFactor * nursesPerWard; n++) {
				Nurse nurse = new Nurse();
				nurse.id = "n-" + w + "-" + n;
				nurse.worksIn = ward;
				nursesInWard.add(nurse);
				objectsById.put(nurse.id, nurse);
				
				// Each insert copies the ward's existing list, appends the nurse and stores the
				// copy, so the map ends with all of the ward's nurses in creation order.
				if(nursesByWard.get(ward.id) != null) {
					List<Nurse> newList = new ArrayList<Nurse>(nursesByWard.get(ward.id));
					newList.add(nurse);
					nursesByWard.put(ward.id, newList);
				} else {
					List<Nurse> newList = new ArrayList<Nurse>();
					newList.add(nurse);
					nursesByWard.put(ward.id, newList);
				}
			}
			
			for(int t=0; t<multFactor * teamsPerWard; t++) {
				Team team = new Team();
				team.id = "t-" + w + "-" + t;
				teams.add(team);
				objectsById.put(team.id, team);
				
				if(teamsByWard.get(ward.id) != null) {
					List<Team> newList = new ArrayList<Team>(teamsByWard.get(ward.id));
					newList.add(team);
					teamsByWard.put(ward.id, newList);
				} else {
					List<Team> newList = new ArrayList<Team>();
					newList.add(team);
					teamsByWard.put(ward.id, newList);
				}
			}

			// randomly select teams for doctors
			UniformDistrib distribTeamSel = new UniformDistrib(0, teams.size()-1, rand.nextLong());
			
			List<Doctor> doctorsInWard = new ArrayList<Doctor>();
			
			// The team picker above spans the whole teams list, which holds this ward's teams and
			// those of all earlier wards; e.g. ward 0 with 2 teams gives indices 0..1, then ward 1
			// with 4 more gives 0..5, so a doctor can join another ward's team.
			for(int d=0; d<multFactor * docsPerWard; d++) {
				Doctor doc = new Doctor();
				doc.id = "doc-" + w + "-" + d;
		
				// Each draw appends the doctor to doctorsByTeam even when doc.teams already holds
				// that team, so a doctor drawn twice for one team appears twice in that team's
				// list.
				int adTeams = distribTeams.getNextDistVal();
				for(int i=0; i<adTeams; i++) {
					Team team = teams.get(distribTeamSel.getNextDistVal());
					doc.teams.add(team);
					if(doctorsByTeam.get(team.id) != null) {
						List<Doctor> newList = new ArrayList<Doctor>(doctorsByTeam.get(team.id));
						newList.add(doc);
						doctorsByTeam.put(team.id, newList);
					} else {
						List<Doctor> newList = new ArrayList<Doctor>();
						newList.add(doc);
						doctorsByTeam.put(team.id, newList);
					}
				}
				
				int amSpecialties = distribSpecialty.getNextDistVal();
				for(int i=0; i<amSpecialties; i++) {
					MedicalArea ma = areas.get(distribMa.getNextDistVal());
					doc.specialties.add(ma);
				}
				
				doctorsInWard.add(doc);
				objectsById.put(doc.id, doc);
				
			}
			
			for(int a=0; a<multFactor * agentsPerWard; a++) {
				Agent adAgent = new Agent();
				adAgent.id = "a-" + w + "-" + a;
				agents.add(adAgent);
				objectsById.put(adAgent.id, adAgent);
			}
			
			for(int p=0; p<multFactor * patientsPerWard; p++) {
				Patient pat = new Patient();
				pat.id = "p-" + w + "-" + p;
				pat.treatedIn = ward;
				patients.add(pat);
				objectsById.put(pat.id, pat);
			}
		}
		
		// Built after all wards exist, so the range covers every agent of every ward, and a
		// patient's agent may come from another ward.
		UniformDistrib distribAgents = new UniformDistrib(0, agents.size()-1, rand.nextLong());
		
		for(int p=0; p<patients.size(); p++) {
			Patient pat = patients.get(p);
			
			Agent ag = agents.get(distribAgents.getNextDistVal());
			ag.agentFor.add(pat);
			
			// The treating team is taken from the patient's own ward; this needs at least one team
			// in that ward, or the list lookup fails.
			UniformDistrib distribTreatingTeam = new UniformDistrib(0, teamsByWard.get(pat.treatedIn.id).size()-1, rand.nextLong());
			pat.treatingTeam = teamsByWard.get(pat.treatedIn.id).get(distribTreatingTeam.getNextDistVal());
			
			Doctor doc = null;
			Doctor alternativeDoc = null;
			
			// A team that no doctor drew has no entry here; doc and alternativeDoc then stay null
			// and items 0 and 4 take the final branch instead.
			if(doctorsByTeam.get(pat.treatingTeam.id) != null) {
				UniformDistrib distribDoc = new UniformDistrib(0, doctorsByTeam.get(pat.treatingTeam.id).size()-1, rand.nextLong());
				doc = doctorsByTeam.get(pat.treatingTeam.id).get(distribDoc.getNextDistVal());
				// Drawn independently from the same list, so alternativeDoc can be the same doctor
				// as doc.
				alternativeDoc = doctorsByTeam.get(pat.treatingTeam.id).get(distribDoc.getNextDistVal());
			}
			
			HealthRecord record = new HealthRecord();
			// Record and item ids use the global patient index p, so ids stay unique across wards.
			record.id = "hr-" + p;
			objectsById.put(record.id, record);
			record.patient = pat;
			
			int amHRItems = distribItems.getNextDistVal();
				
			// Nurses of the patient's ward author the nursing entries, which lines them up with
			// the Nurse rules that compare worksIn with the patient's treatedIn.
			List<Nurse> nurses = nursesByWard.get(pat.treatedIn.id);
			
			UniformDistrib distribNursSel = new UniformDistrib(0, nurses.size()-1, rand.nextLong());
			
			// The index picks the author and kind: 0 doctor item, 1 agent note, 2 nursing item, 3
			// nurse item, 4 alternative-doctor item, then notes; with 7 items and both doctors
			// present this gives doctor, agent, nurse, nurse, doctor, nurse note, patient note.
			for(int i=0; i<amHRItems; i++) {
				
				if(i==0 && doc != null) {
					HealthRecordItem adItem = new HealthRecordItem();
					adItem.id = "hri-" + p + "-" + i;
					objectsById.put(adItem.id, adItem);
					adItem.record = record;
					adItem.author = doc;
					// Copies the doctor's specialties as topics rather than drawing them at
					// random.
					for(MedicalArea area : doc.specialties) {
						adItem.topics.add(area);
					}
				} else if(i==1) {
					NoteItem adItem = new NoteItem();
					adItem.id = "hri-" + p + "-" + i;
					objectsById.put(adItem.id, adItem);
					adItem.record = record;
					// ag is the agent just given this patient, so the note is written by someone
					// in agentFor of this record's patient.
					adItem.author = ag;
					
					int amTopics = distribTopics.getNextDistVal();
					
					for(int j=0; j<amTopics; j++) {
						MedicalArea ma = areas.get(distribMa.getNextDistVal());
						adItem.topics.add(ma);
					}
					
				} else if(i==2) {
					NursingItem adItem = new NursingItem();
					adItem.id = "hri-" + p + "-" + i;
					objectsById.put(adItem.id, adItem);
					adItem.record = record;
					
					
					adItem.author = nurses.get(distribNursSel.getNextDistVal());
					int amTopics = distribTopics.getNextDistVal();
					
					for(int j=0; j<amTopics; j++) {
						MedicalArea ma = areas.get(distribMa.getNextDistVal());
						adItem.topics.add(ma);
					}
					
				} else if(i==3) {
					HealthRecordItem adItem = new HealthRecordItem();
					adItem.id = "hri-" + p + "-" + i;
					objectsById.put(adItem.id, adItem);
					adItem.record = record;
					
					adItem.author = nurses.get(distribNursSel.getNextDistVal());
					int amTopics = distribTopics.getNextDistVal();
					
					for(int j=0; j<amTopics; j++) {
						MedicalArea ma = areas.get(distribMa.getNextDistVal());
						adItem.topics.add(ma);
					}
					
				} else if(i==4 && alternativeDoc != null) {
					HealthRecordItem adItem = new HealthRecordItem();
					adItem.id = "hri-" + p + "-" + i;
					objectsById.put(adItem.id, adItem);
					adItem.record = record;
					
					adItem.author = alternativeDoc;
					
					int amTopics = distribTopics.getNextDistVal();
					
					for(int j=0; j<amTopics; j++) {
						MedicalArea ma = areas.get(distribMa.getNextDistVal());
						adItem.topics.add(ma);
					}
					
				} else {
					NoteItem adItem = new NoteItem();
					adItem.id = "hri-" + p + "-" + i;
					objectsById.put(adItem.id, adItem);
					adItem.record = record;
					
					// Even indices are written by the patient, odd ones by a nurse of the ward.
					if(i%2 == 0) {
						adItem.author = pat;
					} else {
						adItem.author = nurses.get(distribNursSel.getNextDistVal());
					}
					
					int amTopics = distribTopics.getNextDistVal();
					
					for(int j=0; j<amTopics; j++) {
						MedicalArea ma = areas.get(distribMa.getNextDistVal());
						adItem.topics.add(ma);
					}
				}
			}
			
		}

		// Counts every generated object, since each one was put into objectsById under its own id.
		System.out.println("Size of input: " + objectsById.size());

		// The id-keyed map is turned into the object model stored in slot 1.
		result[1] = CaseStudyConverter.convertToObjectModel(objectsById);

		// Stored as text; passing it back as inputSeed rebuilds the same population.
		result[4] = seed + "";
		
		// Files are written before the array is returned.
		CaseStudyGenerator.outputToFiles(pathOutput, outputName, result);
		return result;
	}

}
