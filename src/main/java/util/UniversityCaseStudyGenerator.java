/*
 * Builds the university case study: a schema of ten entity classes with typed attributes, ten
 * access rules, and a random population of departments, people, courses and their records. The
 * schema map and rule set are built first because createRule resolves class names against that
 * map. The population goes into one map keyed by id, so every id has a distinct prefix. A single
 * seeded Random seeds every distribution in a fixed order, so one seed string yields the same
 * population. The population is then converted to an object model, the seed is recorded, and
 * everything is written to files and returned.
 */
package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

class UniversityCaseStudyGenerator extends CaseStudyGenerator {
	/**
	 * Like every entity class below, equality and hashing use only id and ignore the other fields,
	 * so id must be assigned before an instance is put into a hash set or map.
	 */
	class Applicant {
		public String id;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Applicant)) {
				return false;
			}
			Applicant o = (Applicant) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	class Application {
		public String id;
		public Applicant applicant;
	
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Application)) {
				return false;
			}
			Application o = (Application) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	class Transcript {
		public String id;
		public Student student;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Transcript)) {
				return false;
			}
			Transcript o = (Transcript) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	class Gradebook {
		public String id;
		public Course course;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Gradebook)) {
				return false;
			}
			Gradebook o = (Gradebook) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	class Roster {
		public String id;
		public Course course;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Roster)) {
				return false;
			}
			Roster o = (Roster) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	class Course {
		public String id;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Course)) {
				return false;
			}
			Course o = (Course) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	class Department {
		public String id;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Department)) {
				return false;
			}
			Department o = (Department) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	/**
	 * courseTaught is created in the constructor, so courses can be added right after
	 * construction.
	 */
	class Faculty {
		public String id;
		public boolean isChair;
		public Department department;
		public Set<Course> courseTaught;

		public Faculty() {
			this.courseTaught = new HashSet<Course>();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Faculty)) {
				return false;
			}
			Faculty o = (Faculty) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	class Staff {
		public String id;
		public Department department;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Staff)) {
				return false;
			}
			Staff o = (Staff) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	/**
	 * Both course sets start empty. isTA stays false unless the student is drawn as a TA for some
	 * course.
	 */
	class Student {
		public String id;
		public boolean isTA;
		public Department major;
		public Set<Course> courseTaught;
		public Set<Course> courseTaken;

		public Student() {
			this.courseTaught = new HashSet<Course>();
			this.courseTaken = new HashSet<Course>();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Student)) {
				return false;
			}
			Student o = (Student) obj;
			return id.equals(o.id);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder(17, 37);
			b.append(id);
			return b.toHashCode();
		}
	}

	@Override
	public Object []generateCaseStudy(String outputdir, String casestudyname, int scaleFactor, String seedstr) {
		// Slots 0, 1, 2 and 4 are filled below: the schema, the converted objects, the rules and
		// the seed string.
		Object[] results = new Object[5];

		Map<String, Class1> classes = new HashMap<String, Class1>();
		classes.put("Transcript", new Class1("Transcript"));
		classes.put("Department", new Class1("Department"));
		classes.put("Student", new Class1("Student"));
		classes.put("Faculty", new Class1("Faculty"));
		classes.put("Staff", new Class1("Staff"));
		classes.put("Applicant", new Class1("Applicant"));
		classes.put("Course", new Class1("Course"));
		classes.put("Application", new Class1("Application"));
		classes.put("Gradebook", new Class1("Gradebook"));
		classes.put("Roster", new Class1("Roster"));

		// Attribute keys match the field names of the inner classes. The boolean-valued fields
		// (isTA, isChair) are passed true with no target class, and reference fields are passed
		// false with their target class and ONE or MANY.
		Map<String, FieldType> attr = new HashMap<String, FieldType>();
		attr.put("student", new FieldType(false, classes.get("Student"), FieldType.Multiplicity.ONE));
		classes.get("Transcript").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		// Department, Applicant and Course get empty maps, so they carry only their id.
		classes.get("Department").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		attr.put("isTA", new FieldType(true, null, FieldType.Multiplicity.ONE));
		attr.put("major", new FieldType(false, classes.get("Department"), FieldType.Multiplicity.ONE));
		attr.put("courseTaken", new FieldType(false, classes.get("Course"), FieldType.Multiplicity.MANY));
		attr.put("courseTaught", new FieldType(false, classes.get("Course"), FieldType.Multiplicity.MANY));
		classes.get("Student").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		attr.put("courseTaught", new FieldType(false, classes.get("Course"), FieldType.Multiplicity.MANY));
		attr.put("isChair", new FieldType(true, null, FieldType.Multiplicity.ONE));
		attr.put("department", new FieldType(false, classes.get("Department"), FieldType.Multiplicity.ONE));
		classes.get("Faculty").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		attr.put("department", new FieldType(false, classes.get("Department"), FieldType.Multiplicity.ONE));
		classes.get("Staff").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		classes.get("Applicant").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		classes.get("Course").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		attr.put("applicant", new FieldType(false, classes.get("Applicant"), FieldType.Multiplicity.ONE));
		classes.get("Application").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		attr.put("course", new FieldType(false, classes.get("Course"), FieldType.Multiplicity.ONE));
		classes.get("Gradebook").setAttributes(attr);

		attr = new HashMap<String, FieldType>();
		attr.put("course", new FieldType(false, classes.get("Course"), FieldType.Multiplicity.ONE));
		classes.get("Roster").setAttributes(attr);


		results[0] = classes;

		Set<Rule> rules = new HashSet<Rule>();
		// Each tuple is passed to createRule in order: subject class, subject conditions, resource
		// class, resource conditions, a condition relating the two, and the operations granted. In
		// the relating condition, the left side names subject attributes and the right side names
		// resource attributes.
		Object[] rs = {"Student", null, "Gradebook", null,
			new String[]{"courseTaken.id contains course.id"}, new String[]{"readOwnScore"}};
		Rule r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Student", null, "Gradebook", null, 
			new String[]{"courseTaught.id contains course.id"}, new String[]{"readScore", "addScore"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Faculty", null, "Gradebook", null, 
			new String[]{"courseTaught.id contains course.id"}, new String[]{"readScore", "addScore", "changeScore", "assignScore"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		// The value inside the braces must equal a department id created from nonteachdepartments.
		// Renaming either side means no staff member satisfies this condition.
		rs = new Object[]{"Staff", new String[]{"department.id in {registrar}"}, "Roster", null, 
			null, new String[]{"read", "write"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Faculty", null, "Roster", null, 
			new String[]{"courseTaught.id contains course.id"}, new String[]{"read"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Student", null, "Transcript", null, 
			new String[]{"id = student.id"}, new String[]{"read"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Faculty", new String[]{"isChair in {true}"}, "Transcript", null, 
			new String[]{"department.id = student.major.id"}, new String[]{"read"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Staff", new String[]{"department.id in {registrar}"}, "Transcript", null, 
			null, new String[]{"read"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Applicant", null, "Application", null, 
			new String[]{"id = applicant.id"}, new String[]{"checkStatus"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		rs = new Object[]{"Staff", new String[]{"department.id in {admissions}"}, "Application", null, 
			null, new String[]{"read", "setStatus"}};
		r = createRule((String)rs[0], (String[])rs[1], (String)rs[2], (String[])rs[3], (String[])rs[4], (String[])rs[5], classes);
		rules.add(r);

		results[2] = rules;


		Map<String, Object> input = new HashMap<String, Object>();
		// Long.parseLong throws on a non-numeric seed string. Without a seed, a fresh one is
		// drawn, and it is stored in results[4] so the run can be repeated.
		long seed = (seedstr != null) ? Long.parseLong(seedstr) : new Random().nextLong();
		Random rand = new Random(seed);


		// There is one teaching department per unit of scaleFactor, and applicants grow at 20 per
		// unit. For example, scaleFactor 3 gives dept0..dept2 and 60 applicant/application pairs.
		int departments = scaleFactor;
		String[] nonteachdepartments = {"registrar", "admissions"};
		int staffe = 2;
		int applicantsFactor = 20;
		int applicants = applicantsFactor * scaleFactor;
		// One value is drawn per department. It multiplies the faculty, staff and student counts
		// for that department.
		DiscreteNormalDistribution ddistDepartmentScale = new DiscreteNormalDistribution(1, 5, 1.0, 1.0);
		ddistDepartmentScale.setSeed(rand.nextLong());
		int students = 20; // per department
		int faculty = 5;
		int staff = 1;
		// These seeds and the later per-department Zipf seed all come from rand in sequence.
		// Reordering these calls changes what a given seed produces.
		UniformDistrib ddistCoursesTaughtFac = new UniformDistrib(0, 3, rand.nextLong());
		UniformDistrib ddistCoursesTaughtStd = new UniformDistrib(1, 3, rand.nextLong());
		int courseTakenFactor = 15;


		// The registrar and admissions departments get two staff each (for example
		// staff-registrar-0 and staff-registrar-1) and no faculty, courses or students.
		for (String d : nonteachdepartments) {
			Department dep = new Department();
			dep.id = d;
			input.put(dep.id, dep);
			for (int j = 0; j < staffe; j++) {
				Staff s = new Staff();
				s.id = "staff-" + dep.id + "-" + j;
				s.department = dep;
				input.put(s.id, s);
			}
		}

		// Each applicant gets exactly one application with the same index, which the "id =
		// applicant.id" rule relies on.
		for (int i = 0; i < applicants; i++) {
			Applicant a = new Applicant();
			a.id = "applicant-" + i;
			input.put(a.id, a);
			Application app = new Application();
			app.id = "application-" + i;
			app.applicant = a;
			input.put(app.id, app);
		}

		for (int i = 0; i < departments; i++) {
			Department d = new Department();
			d.id = "dept" + i;
			input.put(d.id, d);
		
			// With a drawn scale of 2, this department gets 10 faculty, 2 staff and 40 students.
			int departmentScale = ddistDepartmentScale.getNextDistVal();

			ArrayList<Course> courses = new ArrayList<Course>();
			int nf = faculty * departmentScale;
			for (int j = 0; j < nf; j++) {
				Faculty f = new Faculty();
				f.id = "fct-" + i + "-" + j;
				f.department = d;
				// Only the first faculty member of each teaching department is chair. The rest
				// keep the default false.
				if (j == 0) {
					f.isChair = true;
				}
				input.put(f.id, f);
				int numCoursesTaught = ddistCoursesTaughtFac.getNextDistVal();
				// Each course gets its own gradebook and roster with matching indices. For
				// example, department 2, faculty 1, course 0 gives c-2-1-0, gb-2-1-0 and r-2-1-0.
				for (int k = 0; k < numCoursesTaught; k++) {
					Course c = new Course();
					// The id is set before the course is added to courseTaught, because Course
					// hashing depends on id.
					c.id = "c-" + i + "-" + j + "-" + k;
					f.courseTaught.add(c);
					courses.add(c);
					input.put(c.id, c);

					Gradebook gradebook = new Gradebook();
					gradebook.id = "gb-" + i + "-" + j + "-" + k;
					gradebook.course = c;
					input.put(gradebook.id, gradebook);

					Roster roster = new Roster();
					roster.id = "r-" + i + "-" + j + "-" + k;
					roster.course = c;
					input.put(roster.id, roster);
				}
			}

			int sp = staff * departmentScale;
			for (int j = 0; j < sp; j++) {
				Staff s = new Staff();
				s.id = "st-" + i + "-" + j;
				s.department = d;
				input.put(s.id, s);
			}

			// This list holds only the current department's students. Zipf indices address it, so
			// TAs and course takers always come from the course's own department.
			ArrayList<Student> studentsWithDepartments = new ArrayList<Student>();
			int nse = students * departmentScale;
			for (int j = 0; j < nse; j++) {
				Student s = new Student();
				s.id = "s-" + i + "-" + j;
				s.major = d;
				studentsWithDepartments.add(s);
				input.put(s.id, s);

				Transcript t = new Transcript();
				t.id = "t-" + i + "-" + j;
				t.student = s;
				input.put(t.id, t);
			}

			// The Zipf sampler is sized to this department's student count, so low-index students
			// are drawn more often and end up with more courses.
			ZipfDistrib zipf = new ZipfDistrib(studentsWithDepartments.size(), 0.5, rand.nextLong());
			for (Course c : courses) {
				int numTAs = ddistCoursesTaughtStd.getNextDistVal();
				// Draws can repeat a student. The set then absorbs the duplicate, so a course may
				// end up with fewer distinct TAs than numTAs.
				for (int k = 0; k < numTAs; k++) {
					int l = zipf.getNextDistVal();
					Student s = studentsWithDepartments.get(l);
					s.courseTaught.add(c);
					s.isTA = true;
				}

				// Enrollment draws are 15 times the TA draws. For example, numTAs 2 gives 30
				// draws, again with repeats collapsing in the set.
				for (int k = 0; k < courseTakenFactor * numTAs; k++) {
					int l = zipf.getNextDistVal();
					Student s = studentsWithDepartments.get(l);
					// A student who TAs this course is never also enrolled in it. A student drawn
					// as a taker here can still be drawn as TA only by an earlier course.
					if (!s.courseTaught.contains(c)) {
						s.courseTaken.add(c);
					}
				}
			}

		}

		System.out.println("Size of input: " + input.size());

		// The flat id-to-entity map is turned into the object model stored alongside the schema
		// and rules.
		results[1] = CaseStudyConverter.convertToObjectModel(input);

		results[4] = seed + "";

		// Files are written before returning, so the results array seen by callers matches what
		// was output.
		CaseStudyGenerator.outputToFiles(outputdir, casestudyname, results);

		return results;
	}
}
