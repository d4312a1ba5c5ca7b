/*
 * Builds a fixed project-management case study in three steps: a class model of users, projects
 * and their resources, a set of authorization rules over that model, and a seeded random
 * population of objects. generateCaseStudy first fills a map of Class1 descriptors with attributes
 * and parent links. It then creates rules that refer to those descriptors by name. Finally it
 * walks the departments to create projects, budgets, schedules, tasks and the users tied to them.
 * Every generated object goes into one input map keyed by id, which is converted into the object
 * model and written out together with the class model, the rules and the seed.
 */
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
        /**
         * Equals and hashCode use only this id, so it must be set before the object is compared or
         * put into a hash set.
         */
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
            // HashCodeBuilder needs an odd, non-zero seed and multiplier. Hashing the same id that
            // equals compares keeps equal objects in the same bucket.
            return new HashCodeBuilder(17, 37).append(id).toHashCode();
        }
    }

    /**
     * A project belongs to one department. Budget, Schedule and Task point back to a project, and
     * rule paths such as project.department.id follow these links.
     */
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

    /**
     * One budget is created per project and linked through project, which the Manager,
     * ProjectLeader, Auditor and Accountant rules test.
     */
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

    /**
     * One schedule is created per project, and its project link is what the User, ProjectLeader
     * and Planner rules compare.
     */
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

    /**
     * Areas are created once, before any department, and the same instances are shared by the
     * expertise sets of tasks and workers across all departments.
     */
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
        /**
         * Areas the task needs. It is a HashSet, so repeated draws of the same area count once.
         */
        public Set<TechnicalArea> expertise;
        /**
         * The Contractor rule carries the resource condition isProprietary in {false} on this
         * field, and contractors are assigned only tasks where it is false.
         */
        public boolean isProprietary;

        /**
         * Starting with an empty set lets the generator call expertise.add and addAll without a
         * null check.
         */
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
        /**
         * Projects the user takes part in, compared with a resource's project by the 'projects.id
         * contains project.id' conditions.
         */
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

    /**
     * Auditor declares no fields of its own and exists as a separate subject class for its own
     * Budget rule; equals accepts only other Auditor instances.
     */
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

    /**
     * A manager is tied to one department rather than to projects; the generator leaves its
     * inherited projects set empty.
     */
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
        /**
         * Projects this leader leads, kept apart from the inherited projects set, which the
         * generator never fills for leaders.
         */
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

    /**
     * Holds the expertise and tasks shared by Employee and Contractor. The generator fills
     * expertise with the union of the areas of the worker's assigned tasks.
     */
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

    /**
     * Returns a five-slot array: 0 holds the class model, 1 the converted object model, 2 the
     * rules and 4 the seed as text; slot 3 is not set here and stays null. size is the number of
     * departments. seedStr, when non-null, must parse as a long, or Long.parseLong throws
     * NumberFormatException.
     */
    @Override
    public Object[] generateCaseStudy(String outputFolder, String outputFile,
                                      int size, String seedStr) {
        Object[] result = new Object[5];
        // Making the object model
        Map<String, Class1> cls = new HashMap<String, Class1>();
        // Every descriptor is created before any attribute refers to it, because FieldType and
        // setParentClass take the descriptor objects from cls.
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
        HashMap<String, FieldType> auditorAttr = new HashMap<String, FieldType>();
        // Auditor, Accountant and Planner declare no attributes of their own, so each gets an
        // empty map and User as its parent.
        cls.get("Auditor").setAttributes(auditorAttr);
        cls.get("Auditor").setParentClass(cls.get("User"));

        HashMap<String, FieldType> accountantattr = new HashMap<String, FieldType>();
        cls.get("Accountant").setAttributes(accountantattr);
        cls.get("Accountant").setParentClass(cls.get("User"));

        HashMap<String, FieldType> plannerAttr = new HashMap<String, FieldType>();
        cls.get("Planner").setAttributes(plannerAttr);
        cls.get("Planner").setParentClass(cls.get("User"));

        Map<String, FieldType> userattr = new HashMap<String, FieldType>();
        // A reference attribute is a FieldType with false, the target descriptor and a
        // multiplicity. projects is declared only here and is not repeated in the subclass maps,
        // which link to User through setParentClass.
        userattr.put("projects", new FieldType(false, cls.get("Project"), MANY));
        cls.get("User").setAttributes(userattr);

        Map<String, FieldType> managerAttr = new HashMap<String, FieldType>();
        managerAttr.put("department", new FieldType(false, cls.get("Department"), ONE));
        cls.get("Manager").setAttributes(managerAttr);
        cls.get("Manager").setParentClass(cls.get("User"));

        Map<String, FieldType> projectLeaderAttr = new HashMap<String, FieldType>();
        projectLeaderAttr.put("projectsLed", new FieldType(false, cls.get("Project"), MANY));
        cls.get("ProjectLeader").setAttributes(projectLeaderAttr);
        cls.get("ProjectLeader").setParentClass(cls.get("User"));

        Map<String, FieldType> workerAttr = new HashMap<String, FieldType>();
        workerAttr.put("expertise", new FieldType(false, cls.get("TechnicalArea"), MANY));
        workerAttr.put("tasks", new FieldType(false, cls.get("Task"), MANY));
        cls.get("Worker").setAttributes(workerAttr);
        cls.get("Worker").setParentClass(cls.get("User"));

        Map<String, FieldType> empattr = new HashMap<String, FieldType>();
        cls.get("Employee").setAttributes(empattr);
        // Employee and Contractor hang under Worker, giving the chain Employee to Worker to User.
        cls.get("Employee").setParentClass(cls.get("Worker"));

        Map<String, FieldType> contractorAttr = new HashMap<String, FieldType>();
        cls.get("Contractor").setAttributes(contractorAttr);
        cls.get("Contractor").setParentClass(cls.get("Worker"));

        Map<String, FieldType> departmentAttr = new HashMap<String, FieldType>();
        cls.get("Department").setAttributes(departmentAttr);

        Map<String, FieldType> projectAttr = new HashMap<String, FieldType>();
        projectAttr.put("department", new FieldType(false, cls.get("Department"), ONE));
        cls.get("Project").setAttributes(projectAttr);

        Map<String, FieldType> technicalAreaAttr = new HashMap<String, FieldType>();
        cls.get("TechnicalArea").setAttributes(technicalAreaAttr);

        Map<String, FieldType> budgetAttr = new HashMap<String, FieldType>();
        budgetAttr.put("project", new FieldType(false, cls.get("Project"), ONE));
        cls.get("Budget").setAttributes(budgetAttr);

        Map<String, FieldType> scheduleAttr = new HashMap<String, FieldType>();
        scheduleAttr.put("project", new FieldType(false, cls.get("Project"), ONE));
        cls.get("Schedule").setAttributes(scheduleAttr);

        Map<String, FieldType> taskAttr = new HashMap<String, FieldType>();
        taskAttr.put("project", new FieldType(false, cls.get("Project"), ONE));
        // This is the only attribute with true and no target class, used for the boolean
        // isProprietary.
        taskAttr.put("isProprietary", new FieldType(true, null, ONE));
        taskAttr.put("expertise", new FieldType(false, cls.get("TechnicalArea"), MANY));
        cls.get("Task").setAttributes(taskAttr);

        result[0] = cls;

        // Authorization policies
        Set<Rule> rules = new HashSet<Rule>();

        // Each rule gives a subject class, a resource class, conditions that compare a subject
        // path with a resource path, and the granted operations. Here the manager's department
        // must match the department of the budget's project.
        rules.add(createRule("Manager", null, "Budget", null,
                new String[] { "department.id = project.department.id" }, new String[] { "read", "approve" }, cls));
        rules.add(createRule("ProjectLeader", null, "Budget", null,
                new String[] { "projectsLed.id contains project.id" }, new String[] { "read", "write" }, cls));
        rules.add(createRule("ProjectLeader", null, "Schedule", null,
                new String[] { "projectsLed.id contains project.id" }, new String[] { "read", "write" }, cls));
        rules.add(createRule("User", null, "Schedule", null, new String[] { "projects.id contains project.id" },
                new String[] { "read" }, cls));
        // The resource side is the task's own id, so a worker's setStatus access is compared
        // against the ids in its tasks set.
        rules.add(createRule("Worker", null, "Task", null, new String[] { "tasks.id contains id" },
                new String[] { "setStatus" }, cls));
        // Two comparisons: the employee's projects against the task's project, and the employee's
        // expertise ids against the task's expertise ids with supseteq.
        rules.add(createRule("Employee", null, "Task", null,
                new String[] { "projects.id contains project.id", "expertise.id supseteq expertise.id" },
                new String[] { "read", "request" }, cls));
        // This is the only rule with a non-null fourth argument: a condition on the task itself
        // that restricts contractors to tasks whose isProprietary is false.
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
        int tasksPerProject, projectsPerGroup;
        long seed; // Seed for the random number generator
        // Additional parameters of the distributions:
        int numPathologists;
        int employeesPerGroup;
        int contractorsPerGroup;
        int tasksPerEmployee;
        int tasksPerContractor;

        double expertiseFieldStdDeviation, hierarchyStdDeviation;

        int expertiseFieldMean;
        // Gaussian distribution for number of expertise fields of a task
        DiscreteNormalDistribution numberOfExpertiseFields;
        // Binary generator for the proprietary flag of the tasks
        BooleanDistrib proprietaryGenerator;
        // Gaussian distribution for the number of project groups in one department
        DiscreteNormalDistribution numberOfProjectGroups;
        // Zipf generator for selecting one of the expertise fields
        ZipfDistrib randExpertiseIndexSelector;

        ArrayList<TechnicalArea> expertises;

        // Without a seed string, a random seed is drawn. Either way it is kept in result[4], so
        // passing that value back as seedStr repeats the same population.
        if (seedStr == null) {
            seed = new Random().nextLong();
        } else {
            seed = Long.parseLong(seedStr);
        }

        // Every distribution below is seeded from rand in a fixed order. Adding or reordering a
        // rand.nextLong call changes every value drawn after it for a given seed.
        Random rand = new Random(seed);

        // Only the department count comes from the caller; the other counts are fixed. Example: a
        // department with 2 project groups gets 4 projects, 24 tasks, 2 employees and 2
        // contractors.
        int numDepartments = size;
        projectsPerGroup = 2;
        employeesPerGroup = 1;
        contractorsPerGroup = 1;
        tasksPerProject = 6;
        tasksPerEmployee = 2;
        tasksPerContractor = 1;
        numPathologists = 1;
        int expertiseFields = 5;

        // Creating the distribution for the number of expertise fields of a task
        expertiseFieldMean = 1; // Mean number of expertise fields of a task
        expertiseFieldStdDeviation = 0.5;
        numberOfExpertiseFields = new DiscreteNormalDistribution(1, 2, expertiseFieldMean, expertiseFieldStdDeviation);
        numberOfExpertiseFields.setSeed(rand.nextLong());

        // For choosing whether or not a task is proprietary
        proprietaryGenerator = new BooleanDistrib(0.5);
        proprietaryGenerator.setSeed(rand.nextLong());

        hierarchyStdDeviation = 1;
        numberOfProjectGroups = new DiscreteNormalDistribution(1, 2, 1, hierarchyStdDeviation);
        numberOfProjectGroups.setSeed(rand.nextLong());
        // Its values are used as indexes into expertises, so they must fall within 0 to
        // expertiseFields - 1.
        randExpertiseIndexSelector = new ZipfDistrib(expertiseFields, 0.5, rand.nextLong());

        // *************** Start of generating the objects **************
        expertises = new ArrayList<TechnicalArea>();

        // Create the technical areas
        for (int i = 0; i < expertiseFields; i++) {
            TechnicalArea area = new TechnicalArea();
            area.id = "tech-area-" + i;
            expertises.add(area);
            // input is keyed by id, so a repeated id would overwrite an earlier object. Kind
            // prefixes and dash-separated indices keep the ids apart, for example task-1-12-0 and
            // task-11-2-0.
            input.put(area.id, area);
        }

        for (int i = 0; i < numDepartments; i++) {
            // Create department
            Department department = new Department();
            department.id = "dept-" + i;
            // Projects, employees and contractors of this department all scale with this count.
            int noProjectGroups = numberOfProjectGroups.getNextDistVal();
            input.put(department.id, department);

            ArrayList<Project> projects = new ArrayList<Project>();
            // tasks and nonProprietaryTasks cover this department only, so workers are assigned
            // tasks from their own department.
            ArrayList<Task> tasks = new ArrayList<Task>(); // All tasks of a
            // department
            ArrayList<Task> nonProprietaryTasks = new ArrayList<Task>(); // Tasks that are
            // not proprietary
            for (int j = 0; j < noProjectGroups * projectsPerGroup; j++) {
                // Create project
                Project project = new Project();
                // Example: department 0 and project 3 give proj-0-3, bg-0-3, sc-0-3 and the tasks
                // task-0-3-0 to task-0-3-5.
                project.id = "proj-" + i + "-" + j;
                input.put(project.id, project);
                project.department = department;
                projects.add(project);

                // Creating the budget
                Budget budget = new Budget();
                budget.id = "bg-" + i + "-" + j;
                input.put(budget.id, budget);
                budget.project = project;

                // Creating a schedule
                Schedule schedule = new Schedule();
                schedule.id = "sc-" + i + "-" + j;
                input.put(schedule.id, schedule);
                // Making the link to the project
                schedule.project = project;

                for (int k = 0; k < tasksPerProject; k++) {
                    Task task = new Task();
                    task.id = "task-" + i + "-" + j + "-" + k;
                    input.put(task.id, task);
                    task.project = project;

                    // The flag is drawn once per task in creation order. This sequence is shared
                    // with the extra employee tasks further down, so changing either changes both.
                    task.isProprietary = proprietaryGenerator.getNextDistVal() == 1; // Select
                                                                                    // whether
                    // the task
                    // is
                    // proprietary
                    if (!task.isProprietary) {
                        // Non-proprietary tasks are also collected separately, so contractors can
                        // be given only those.
                        nonProprietaryTasks.add(task);
                    }
                    tasks.add(task);

                    // Selecting the expertise fields of the task; the bound is
                    // drawn anew on every iteration
                    for (int l = 0; l < numberOfExpertiseFields.getNextDistVal(); l++) {
                        // Example: drawing index 2 twice adds one area, since expertise is a set,
                        // so a task may end with fewer areas than draws.
                        int selectedIndex = randExpertiseIndexSelector.getNextDistVal();
                        task.expertise.add(expertises.get(selectedIndex));

                    }
                }

            }
            // Auditor, accountant and planner each get one random project
            UniformDistrib projectSelector = new UniformDistrib(0, projects.size() - 1, rand.nextLong());
            DiscreteNormalDistribution numberOfProjectLeaders = new DiscreteNormalDistribution(2, projects.size(), 1,
                    0.5);
            Auditor auditor = new Auditor();
            auditor.id = "auditor-" + i;
            input.put(auditor.id, auditor);
            auditor.projects.add(projects.get(projectSelector.getNextDistVal()));

            Accountant accountant = new Accountant();
            accountant.id = "acct-" + i;
            input.put(accountant.id, accountant);
            accountant.projects.add(projects.get(projectSelector.getNextDistVal()));

            Planner planner = new Planner();
            planner.id = "planner-" + i;
            input.put(planner.id, planner);
            planner.projects.add(projects.get(projectSelector.getNextDistVal()));

            // Manager
            Manager mgr = new Manager();
            mgr.id = "manager-" + i;
            input.put(mgr.id, mgr);
            // The manager receives this department, which its Budget rule compares with the
            // budget's project department.
            mgr.department = department;

            int noProjectLeaders = numberOfProjectLeaders.getNextDistVal();
            ArrayList<ProjectLeader> projectLeaders = new ArrayList<ProjectLeader>();
            for (int j = 0; j < noProjectLeaders; j++) {
                ProjectLeader leader = new ProjectLeader();
                // Leader ids put the department index right after pjl, for example pjl0-1 for the
                // second leader of department 0.
                leader.id = "pjl" + i + "-" + j;
                input.put(leader.id, leader);
                projectLeaders.add(leader);
            }

            // Each project is added to exactly one leader's projectsLed, and a leader may end up
            // with several projects or none.
            UniformDistrib leaderSelector = new UniformDistrib(0, projectLeaders.size() - 1, rand.nextLong());
            for (Project project : projects) {
                // Every project is led by a randomly chosen project leader
                int leaderIndex = leaderSelector.getNextDistVal();
                projectLeaders.get(leaderIndex).projectsLed.add(project);
            }
            // Tasks are picked with replacement, so two workers may share a task. A task drawn
            // twice for one worker is stored once in its set.
            UniformDistrib taskSelector = new UniformDistrib(0, tasks.size() - 1, rand.nextLong());
            UniformDistrib nonProprietaryTaskSelector = new UniformDistrib(0, nonProprietaryTasks.size() - 1,
                    rand.nextLong());

            // Employees
            for (int j = 0; j < employeesPerGroup * noProjectGroups; j++) {
                Employee employee = new Employee();
                employee.id = "employee-" + i + "-" + j;
                input.put(employee.id, employee);

                for (int k = 0; k < tasksPerEmployee; k++) {
                    // Assign a random task and create an extra task for the same project
                    Task task = tasks.get(taskSelector.getNextDistVal());
                    employee.tasks.add(task);
                    // Expertise grows with each assigned task, so an employee always covers the
                    // areas of its own tasks.
                    employee.expertise.addAll(task.expertise);
                    employee.projects.add(task.project);

                    // The extra task is stored in input and linked to the project, but it is not
                    // added to tasks or to the employee's task set.
                    Task extra = new Task();
                    extra.id = "extraETask-" + i + "-" + j + "-" + k;
                    input.put(extra.id, extra);
                    // Copies the expertise gathered so far: for k = 0 only the first task's areas,
                    // and for k = 1 the union of both tasks' areas.
                    extra.expertise.addAll(employee.expertise);
                    // Unlike contractor extras, this flag is drawn, so an employee's extra task
                    // may be proprietary.
                    extra.isProprietary = proprietaryGenerator.getNextDistVal() == 1;
                    extra.project = task.project;
                }
            }

            // Contractors (which only get non-proprietary tasks)
            for (int j = 0; j < contractorsPerGroup * noProjectGroups; j++) {
                Contractor contractor = new Contractor();
                contractor.id = "contractor-" + i + "-" + j;
                input.put(contractor.id, contractor);

                for (int k = 0; k < tasksPerContractor; k++) {
                    // Assign a random non-proprietary task and create an extra task for the same project
                    Task task = nonProprietaryTasks.get(nonProprietaryTaskSelector.getNextDistVal());
                    contractor.tasks.add(task);
                    contractor.expertise.addAll(task.expertise);
                    contractor.projects.add(task.project);

                    Task extra = new Task();
                    extra.id = "extraCTask-" + i + "-" + j + "-" + k;
                    input.put(extra.id, extra);
                    extra.expertise.addAll(contractor.expertise);
                    // Fixed to false, so the contractor's extra task meets the same condition.
                    extra.isProprietary = false;
                    extra.project = task.project;
                }
            }

        }

        System.out.println("Size of input: " + input.size());
        // Conversion runs only after every department is done, because links between objects are
        // set throughout the loop.
        result[1] = CaseStudyConverter.convertToObjectModel(input);

        // The seed is stored as text; Long.parseLong on this string gives back the same seed.
        result[4] = seed + ""; // Store the seed

        // Called last, after every slot this method fills has been set.
        CaseStudyGenerator.outputToFiles(outputFolder, outputFile, result);

        return result;
    }

}
