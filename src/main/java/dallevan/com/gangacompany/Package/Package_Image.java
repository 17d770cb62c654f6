/*
 * Keeps an image id and file name; only the file name can be read back.
 */
package dallevan.com.gangacompany.Package;

public class Package_Image {

    private String p_image_id, image_name;

    public Package_Image(String p_image_id, String image_name) {
        this.p_image_id = p_image_id;
        this.image_name = image_name;
    }

    public String getImage_name() {
        return image_name;
    }
}
