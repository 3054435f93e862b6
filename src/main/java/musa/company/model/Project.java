/*
 * Holds one record used by several screens, with four constructors that each fill a different
 * subset of fields. Any field a constructor does not set stays null, and isDirectory is true only
 * when the nine-argument constructor is passed true. The getters return the stored values
 * unchanged.
 */
package musa.company.model;

public class Project {
    private String name, address, date, count, phone,id;
    private String url;
    private String caseName, employee_name,from_department,to_department;
    private String type;
    private String state;
    private boolean isDirectory;
    private String description;

    /**
     * The arguments come in the order name, date, address, unlike the four-argument constructor,
     * which takes address second. count, description, url, id and the department fields stay null.
     */
    public Project(String name, String date, String address, String phone, String caseName, String type, boolean isDirectory, String state) {
        this.name = name;
        this.address = address;
        this.date = date;
        this.state = state;
        this.phone = phone;
        this.caseName = caseName;
        this.type = type;
        this.isDirectory = false;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Only this constructor sets id and url; name, address, phone, caseName, type and state stay
     * null.
     */
    public Project(String date, String description,String from_department, String employee_name, String to_department, String url, String id) {
        this.date = date;
        this.description = description;
        this.url = url;
        this.id=id;
        this.from_department=from_department;
        this.employee_name=employee_name;
        this.to_department=to_department;
        this.isDirectory = false;
    }

    public String getId() {
        return id;
    }

    /**
     * type and state are left null here unless they are set afterwards through setType and
     * setState.
     */
    public Project(String date, String description, String from_department, String employee_name, String to_department,  boolean isDirectory, String caseName,String address,String phone) {
        this.date = date;
        this.description=description;
        this.from_department=from_department;
        this.employee_name=employee_name;
        this.to_department=to_department;
        this.address = address;
        this.phone = phone;
        this.caseName = caseName;
        this.isDirectory = isDirectory;

    }

    /**
     * The int count is stored as text, so 12 becomes "12", and getCount returns that string.
     */
    public Project(String name, String address, int number, String phone) {
        this.name = name;
        this.address = address;
        this.count = String.valueOf(number);
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getCount() {
        return count;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    /**
     * type and state are the only fields that can change after construction.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getFrom_department() {
        return from_department;
    }

    public String getTo_department() {
        return to_department;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
