/*
 * Holds one task as five strings that tie a description and a date to an employee id and a project
 * id; every value is fixed at construction and read back through the getters.
 */
package musa.company.model;

public class Task {
    private String description;
    private String employee_id;
    private String id, date,project_id;

    public Task(String description, String employee_id, String id, String date,String project_id) {
        this.description = description;
        this.employee_id = employee_id;
        this.id = id;
        this.date = date;
        this.project_id = project_id;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getDescription() {
        return description;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
