package util;

import static util.FieldType.Multiplicity.MANY;
import static util.FieldType.Multiplicity.ONE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

class ProjectManagementCaseStudyGenerator extends CaseStudyGenerator {
    // Data classes: objects in this case study
    class Department {
        public String id;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Department)) {
                return false;
            }
            Department o1 = (Department) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Project {
        public String id;
        public Department department;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Project)) {
                return false;
            }
            Project o1 = (Project) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Budget {
        public String id;
        public Project project;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Budget)) {
                return false;
            }
            Budget o1 = (Budget) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Schedule {
        public String id;
        public Project project;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Schedule)) {
                return false;
            }
            Schedule o1 = (Schedule) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class TechnicalArea {
        public String id;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TechnicalArea)) {
                return false;
            }
            TechnicalArea o1 = (TechnicalArea) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Task {
        public String id;
        public Project project;
        public Set<TechnicalArea> expertise;
        public boolean isProprietary;

        public Task() {
            this.expertise = new HashSet<TechnicalArea>();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Task))
                return false;
            Task o1 = (Task) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    // Subject classes
    class User {
        public String id;
        public Set<Project> projects;

        public User() {
            this.projects = new HashSet<Project>();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof User)) {
                return false;
            }
            User o1 = (User) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Auditor extends User {
        public Auditor() {
            super();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Auditor)) {
                return false;
            }
            Auditor o1 = (Auditor) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Accountant extends User {
        public Accountant() {
            super();

        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Accountant)) {
                return false;
            }
            Accountant o1 = (Accountant) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Planner extends User {
        public Planner() {
            super();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Planner)) {
                return false;
            }
            Planner o1 = (Planner) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Manager extends User {
        public Department department;

        public Manager() {
            super();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Manager)) {
                return false;
            }
            Manager o1 = (Manager) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class ProjectLeader extends User {
        public Set<Project> projectsLed;

        public ProjectLeader() {
            super();
            this.projectsLed = new HashSet<Project>();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ProjectLeader)) {
                return false;
            }
            ProjectLeader o1 = (ProjectLeader) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Worker extends User {
        public Set<TechnicalArea> expertise;
        public Set<Task> tasks;

        public Worker() {
            super();
            this.expertise = new HashSet<TechnicalArea>();
            this.tasks = new HashSet<Task>();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Worker)) {
                return false;
            }
            Worker o1 = (Worker) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Employee extends Worker {
        public Employee() {
            super();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Employee)) {
                return false;
            }
            Employee o1 = (Employee) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    class Contractor extends Worker {
        public Contractor() {
            super();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Contractor)) {
                return false;
            }
            Contractor o1 = (Contractor) o;
            return this.id.equals(o1.id);
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    @Override
    public Object[] generateCaseStudy(String outputFolder, String outputFile,
                                      int size, String seedStr) {
        Object[] result = new Object[5];
        // Making the object model
        Map<String, Class1> cls = new HashMap<String, Class1>();
        cls.put("Auditor", new Class1("Auditor"));
        cls.put("Accountant", new Class1("Accountant"));
        cls.put("Planner", new Class1("Planner"));
        cls.put("User", new Class1("User"));
        cls.put("Manager", new Class1("Manager"));
        cls.put("ProjectLeader", new Class1("ProjectLeader"));
        cls.put("Worker", new Class1("Worker"));
        cls.put("Employee", new Class1("Employee"));
        cls.put("Contractor", new Class1("Contractor"));
        cls.put("Department", new Class1("Department"));
        cls.put("Project", new Class1("Project"));
        cls.put("TechnicalArea", new Class1("TechnicalArea"));
        cls.put("Budget", new Class1("Budget"));
        cls.put("Schedule", new Class1("Schedule"));
        cls.put("Task", new Class1("Task"));

        // Manually adding the class structure, because the structure is fixed
        // for this case study
        // Classes might need their parent classes and attributes (and
        // attributes with their types), which have to be put into a HashMap
        // initially, and which are then set on the class objects
        HashMap<String, FieldType> authAttr = new HashMap<String, FieldType>();
        cls.get("Auditor").setAttributes(authAttr);
        cls.get("Auditor").setParentClass(cls.get("User"));

        HashMap<String, FieldType> accountantattr = new HashMap<String, FieldType>();
        cls.get("Accountant").setAttributes(accountantattr);
        cls.get("Accountant").setParentClass(cls.get("User"));

        HashMap<String, FieldType> plannerAttr = new HashMap<String, FieldType>();
        cls.get("Planner").setAttributes(plannerAttr);
        cls.get("Planner").setParentClass(cls.get("User"));

        Map<String, FieldType> userattr = new HashMap<String, FieldType>();
        userattr.put("projects", new FieldType(false, cls.get("Project"), MANY));
        cls.get("User").setAttributes(userattr);

        Map<String, FieldType> billClerkatt = new HashMap<String, FieldType>();
        billClerkatt.put("department", new FieldType(false, cls.get("Department"), ONE));
        cls.get("Manager").setAttributes(billClerkatt);
        cls.get("Manager").setParentClass(cls.get("User"));

        Map<String, FieldType> seniorClerkatt = new HashMap<String, FieldType>();
        seniorClerkatt.put("projectsLed", new FieldType(false, cls.get("Project"), MANY));
        cls.get("ProjectLeader").setAttributes(seniorClerkatt);
        cls.get("ProjectLeader").setParentClass(cls.get("User"));

        Map<String, FieldType> clerkatt = new HashMap<String, FieldType>();
        clerkatt.put("expertise", new FieldType(false, cls.get("TechnicalArea"), MANY));
        clerkatt.put("tasks", new FieldType(false, cls.get("Task"), MANY));
        cls.get("Worker").setAttributes(clerkatt);
        cls.get("Worker").setParentClass(cls.get("User"));

        Map<String, FieldType> empattr = new HashMap<String, FieldType>();
        cls.get("Employee").setAttributes(empattr);
        cls.get("Employee").setParentClass(cls.get("Worker"));

        Map<String, FieldType> supAtt = new HashMap<String, FieldType>();
        cls.get("Contractor").setAttributes(supAtt);
        cls.get("Contractor").setParentClass(cls.get("Worker"));

        Map<String, FieldType> bdAtt = new HashMap<String, FieldType>();
        cls.get("Department").setAttributes(bdAtt);

        Map<String, FieldType> icuAtt = new HashMap<String, FieldType>();
        icuAtt.put("department", new FieldType(false, cls.get("Department"), ONE));
        cls.get("Project").setAttributes(icuAtt);

        Map<String, FieldType> stAtt = new HashMap<String, FieldType>();
        cls.get("TechnicalArea").setAttributes(stAtt);

        Map<String, FieldType> visitatt = new HashMap<String, FieldType>();
        visitatt.put("project", new FieldType(false, cls.get("Project"), ONE));
        cls.get("Budget").setAttributes(visitatt);

        Map<String, FieldType> patAtt = new HashMap<String, FieldType>();
        patAtt.put("project", new FieldType(false, cls.get("Project"), ONE));
        cls.get("Schedule").setAttributes(patAtt);

        Map<String, FieldType> taAtt = new HashMap<String, FieldType>();
        taAtt.put("project", new FieldType(false, cls.get("Project"), ONE));
        taAtt.put("isProprietary", new FieldType(true, null, ONE));
        taAtt.put("expertise", new FieldType(false, cls.get("TechnicalArea"), MANY));
        cls.get("Task").setAttributes(taAtt);

        result[0] = cls;

        // Authorization policies
        Set<Rule> rules = new HashSet<Rule>();

        rules.add(createRule("Manager", null, "Budget", null,
                new String[] { "department.id = project.department.id" }, new String[] { "read", "approve" }, cls));
        rules.add(createRule("ProjectLeader", null, "Budget", null,
                new String[] { "projectsLed.id contains project.id" }, new String[] { "read", "write" }, cls));
        rules.add(createRule("ProjectLeader", null, "Schedule", null,
                new String[] { "projectsLed.id contains project.id" }, new String[] { "read", "write" }, cls));
        rules.add(createRule("User", null, "Schedule", null, new String[] { "projects.id contains project.id" },
                new String[] { "read" }, cls));
        rules.add(createRule("Worker", null, "Task", null, new String[] { "tasks.id contains id" },
                new String[] { "setStatus" }, cls));
        rules.add(createRule("Employee", null, "Task", null,
                new String[] { "projects.id contains project.id", "expertise.id supseteq expertise.id" },
                new String[] { "read", "request" }, cls));
        rules.add(createRule("Contractor", null, "Task", new String[] { "isProprietary in {false}" },
                new String[] { "projects.id contains project.id", "expertise.id supseteq expertise.id" },
                new String[] { "read", "request" }, cls));

        rules.add(createRule("Auditor", null, "Budget", null, new String[] { "projects.id contains project.id" },
                new String[] { "read" }, cls));
        rules.add(createRule("Accountant", null, "Budget", null, new String[] { "projects.id contains project.id" },
                new String[] { "read", "write" }, cls));
        rules.add(createRule("Accountant", null, "Task", null, new String[] { "projects.id contains project.id" },
                new String[] { "setCost" }, cls));
        rules.add(createRule("Planner", null, "Schedule", null, new String[] { "projects.id contains project.id" },
                new String[] { "write" }, cls));
        rules.add(createRule("Planner", null, "Task", null, new String[] { "projects.id contains project.id" },
                new String[] { "setSchedule" }, cls));

        result[2] = rules;

        // Generating objects

        // Setting up that objects can be generated
        Map<String, Object> input = new HashMap<String, Object>();

        // Parameters that need to be set
        int interactionMultiplier, linksPerType;
        long seed; // Seed for the random number generator
        // Additional parameters of the distributions:
        int numPathologists;
        int numClerks;
        int numSeniors;
        int safetyClicks;
        int safetyProcedures;

        double expertiseFieldStdDeviation, hierarchyStdDeviation;

        int expertiseFieldMean;
        // Gaussian distribution for number of expertise fields of a task
        DiscreteNormalDistribution numberOfExpertiseFields;
        // Binary generator for the proprietary flag of the tasks
        BooleanDistrib opAttrGenerator;
        // Gaussian distribution for the number of project groups in one department
        DiscreteNormalDistribution numberOfDepartments;
        // Zipf generator for selecting one of the expertise fields
        ZipfDistrib randExpertiseIndexSelector;

        ArrayList<TechnicalArea> expertises;

        if (seedStr == null) {
            seed = new Random().nextLong();
        } else {
            seed = Long.parseLong(seedStr);
        }

        Random rand = new Random(seed);

        int numHospitals = size;
        linksPerType = 2;
        numClerks = 1;
        numSeniors = 1;
        interactionMultiplier = 6;
        safetyClicks = 2;
        safetyProcedures = 1;
        numPathologists = 1;
        int expertiseFields = 5;

        // Creating the distribution for the number of expertise fields of a task
        expertiseFieldMean = 1; // Mean number of expertise fields of a task
        expertiseFieldStdDeviation = 0.5;
        numberOfExpertiseFields = new DiscreteNormalDistribution(1, 2, expertiseFieldMean, expertiseFieldStdDeviation);
        numberOfExpertiseFields.setSeed(rand.nextLong());

        // For choosing whether or not a task is proprietary
        opAttrGenerator = new BooleanDistrib(0.5);
        opAttrGenerator.setSeed(rand.nextLong());

        hierarchyStdDeviation = 1;
        numberOfDepartments = new DiscreteNormalDistribution(1, 2, 1, hierarchyStdDeviation);
        numberOfDepartments.setSeed(rand.nextLong());
        randExpertiseIndexSelector = new ZipfDistrib(expertiseFields, 0.5, rand.nextLong());

        // *************** Start of generating the objects **************
        expertises = new ArrayList<TechnicalArea>();

        // Create the technical areas
        for (int i = 0; i < expertiseFields; i++) {
            TechnicalArea exfield = new TechnicalArea();
            exfield.id = "tech-area-" + i;
            expertises.add(exfield);
            input.put(exfield.id, exfield);
        }

        for (int i = 0; i < numHospitals; i++) {
            // Create department
            Department hospital = new Department();
            hospital.id = "dept-" + i;
            int noFloors = numberOfDepartments.getNextDistVal();
            input.put(hospital.id, hospital);

            ArrayList<Project> floors = new ArrayList<Project>();
            ArrayList<Task> operations = new ArrayList<Task>(); // All tasks of a
            // department
            ArrayList<Task> nonProprietaryOperations = new ArrayList<Task>(); // Tasks that are
            // not proprietary
            for (int j = 0; j < noFloors * linksPerType; j++) {
                // Create project
                Project floor = new Project();
                floor.id = "proj-" + i + "-" + j;
                input.put(floor.id, floor);
                floor.department = hospital;
                floors.add(floor);

                // Creating the budget
                Budget v = new Budget();
                v.id = "bg-" + i + "-" + j;
                input.put(v.id, v);
                v.project = floor;

                // Creating a schedule
                Schedule pr = new Schedule();
                pr.id = "sc-" + i + "-" + j;
                input.put(pr.id, pr);
                // Making the link to the project
                pr.project = floor;

                for (int k = 0; k < interactionMultiplier; k++) {
                    Task op = new Task();
                    op.id = "task-" + i + "-" + j + "-" + k;
                    input.put(op.id, op);
                    op.project = floor;

                    op.isProprietary = opAttrGenerator.getNextDistVal() == 1; // Select
                                                                                    // whether
                    // the task
                    // is
                    // proprietary
                    if (!op.isProprietary) {
                        nonProprietaryOperations.add(op);
                    }
                    operations.add(op);

                    // Selecting the expertise fields of the task; the bound is
                    // drawn anew on every iteration
                    for (int l = 0; l < numberOfExpertiseFields.getNextDistVal(); l++) {
                        int selectedIndex = randExpertiseIndexSelector.getNextDistVal();
                        op.expertise.add(expertises.get(selectedIndex));

                    }
                }

            }
            // Auditor, accountant and planner each get one random project
            UniformDistrib privilegesGenerator = new UniformDistrib(0, floors.size() - 1, rand.nextLong());
            DiscreteNormalDistribution numberOfCatsFloors = new DiscreteNormalDistribution(2, floors.size(), 1,
                    0.5);
            Auditor auth = new Auditor();
            auth.id = "auditor-" + i;
            input.put(auth.id, auth);
            auth.projects.add(floors.get(privilegesGenerator.getNextDistVal()));

            Accountant billClerk = new Accountant();
            billClerk.id = "acct-" + i;
            input.put(billClerk.id, billClerk);
            billClerk.projects.add(floors.get(privilegesGenerator.getNextDistVal()));

            Planner seniorClerk = new Planner();
            seniorClerk.id = "planner-" + i;
            input.put(seniorClerk.id, seniorClerk);
            seniorClerk.projects.add(floors.get(privilegesGenerator.getNextDistVal()));

            // Manager
            Manager mgr = new Manager();
            mgr.id = "manager-" + i;
            input.put(mgr.id, mgr);
            mgr.department = hospital;

            int noManagerClasses = numberOfCatsFloors.getNextDistVal();
            ArrayList<ProjectLeader> managerClasses = new ArrayList<ProjectLeader>();
            for (int j = 0; j < noManagerClasses; j++) {
                ProjectLeader subclass = new ProjectLeader();
                subclass.id = "pjl" + i + "-" + j;
                input.put(subclass.id, subclass);
                managerClasses.add(subclass);
            }

            UniformDistrib privilegesGenerator3 = new UniformDistrib(0, managerClasses.size() - 1, rand.nextLong());
            for (Project floor : floors) {
                // Every project is led by a randomly chosen project leader
                int subClassIndex = privilegesGenerator3.getNextDistVal();
                managerClasses.get(subClassIndex).projectsLed.add(floor);
            }
            UniformDistrib privilegesGenerator2 = new UniformDistrib(0, operations.size() - 1, rand.nextLong());
            UniformDistrib privilegesGenerator4 = new UniformDistrib(0, nonProprietaryOperations.size() - 1,
                    rand.nextLong());

            // Employees
            for (int j = 0; j < numClerks * noFloors; j++) {
                Employee cl = new Employee();
                cl.id = "employee-" + i + "-" + j;
                input.put(cl.id, cl);

                for (int k = 0; k < safetyClicks; k++) {
                    // Assign a random task and create an extra task for the same project
                    Task op = operations.get(privilegesGenerator2.getNextDistVal());
                    cl.tasks.add(op);
                    cl.expertise.addAll(op.expertise);
                    cl.projects.add(op.project);

                    Task extra = new Task();
                    extra.id = "extraETask-" + i + "-" + j + "-" + k;
                    input.put(extra.id, extra);
                    extra.expertise.addAll(cl.expertise);
                    extra.isProprietary = opAttrGenerator.getNextDistVal() == 1;
                    extra.project = op.project;
                }
            }

            // Contractors (which only get non-proprietary tasks)
            for (int j = 0; j < numSeniors * noFloors; j++) {
                Contractor cl = new Contractor();
                cl.id = "contractor-" + i + "-" + j;
                input.put(cl.id, cl);

                for (int k = 0; k < safetyProcedures; k++) {
                    // Assign a random non-proprietary task and create an extra task for the same project
                    Task op = nonProprietaryOperations.get(privilegesGenerator4.getNextDistVal());
                    cl.tasks.add(op);
                    cl.expertise.addAll(op.expertise);
                    cl.projects.add(op.project);

                    Task extra = new Task();
                    extra.id = "extraCTask-" + i + "-" + j + "-" + k;
                    input.put(extra.id, extra);
                    extra.expertise.addAll(cl.expertise);
                    extra.isProprietary = false;
                    extra.project = op.project;
                }
            }

        }

        System.out.println("Size of input: " + input.size());
        result[1] = CaseStudyConverter.convertToObjectModel(input);

        result[4] = seed + ""; // Store the seed

        CaseStudyGenerator.outputToFiles(outputFolder, outputFile, result);

        return result;
    }

}
