package musa.company;

/**
 * One department as the departments list shows it: its document id and its director's email.
 */
public class Department {
    private String name;
    private String director;

    public Department(String name, String director) {
        this.name = name;
        this.director = director;
    }

    public String getName() {
        return name;
    }

    public String getDirector() {
        return director;
    }
}
