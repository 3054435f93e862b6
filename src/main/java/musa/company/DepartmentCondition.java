/*
 * Mutable model for one condition row: the owning department (main), the target department name,
 * the condition text, and flags for upload, stored and saved. The constructor sets every field.
 * Only save() turns the saved flag on, and nothing here turns it off again.
 */
package musa.company;

public class DepartmentCondition {
    private String department_name;
    private String condition;
    private String main;
    /**
     * Whether the row is meant for upload. The adapter's discard box shows the inverse.
     */
    private boolean upload;
    /**
     * True once the row has a Firestore document, which id names.
     */
    private boolean database;
    /**
     * Rows loaded from Firestore carry their document id here; a new row gets it once added.
     */
    private String id;
    /**
     * Drives the saved label when a row is bound. It is set after a successful write.
     */
    private boolean save;
    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public DepartmentCondition(String id , String main, String department_name, String condition, boolean upload, boolean database, boolean save) {
        this.department_name = department_name;
        this.condition = condition;
        this.upload = upload;
        this.database = database;
        this.main = main;
        this.id = id;
        this.save = save;
    }

    public boolean isSave() {
        return save;
    }

    public void save() {
        this.save = true;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDatabase(boolean database) {
        this.database = database;
    }

    public String getMain() {
        return main;
    }

    public boolean isDatabase() {
        return database;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getCondition() {
        return condition;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
