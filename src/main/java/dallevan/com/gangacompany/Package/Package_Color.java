/*
 * Holds a colour's id and name exactly as given to the constructor, read back by its two getters.
 */
package dallevan.com.gangacompany.Package;

public class Package_Color {

    private String color_id, color_name;

    public Package_Color(String color_id, String color_name) {
        this.color_id = color_id;
        this.color_name = color_name;
    }

    public String getColor_id() {
        return color_id;
    }

    public String getColor_name() {
        return color_name;
    }
}
