/*
 * Holds a size's id and name from the constructor, read back only by its two getters.
 */
package dallevan.com.gangacompany.Package;

public class Package_Size {

    private String size_id, size_name;

    public Package_Size(String size_id, String size_name) {
        this.size_id = size_id;
        this.size_name = size_name;
    }

    public String getSize_id() {
        return size_id;
    }

    public String getSize_name() {
        return size_name;
    }
}
