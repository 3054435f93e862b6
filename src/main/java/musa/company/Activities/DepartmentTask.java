/*
 * Holds either a person, built from a name and email, or a department task, built from a
 * department, status and task text. isDirector reports which constructor made it: true for the
 * first and false for the second. The fields of the other kind stay null, and only status can
 * change after construction.
 */
package musa.company.Activities;

public class DepartmentTask {

    private String department,status,task;
    private String name;
    boolean director;
    private String email;

    public boolean isDirector() {
        return director;
    }

    public DepartmentTask(String name, String email, boolean isDirector){

        this.name = name;
        this.email = email;

        this.director = true;

    }

    public DepartmentTask(String department, String status, String task) {
        this.department = department;
        this.status = status;
        this.task = task;

        director = false;
    }

    public String getEmail(){
        return email;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getTask() {
        return task;
    }
}
