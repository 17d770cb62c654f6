package dallevan.com.gangacompany.Package;

/**
 * One product as the lists and the cart show it. Price and discount stay the strings the server
 * sent; the screens parse them where they compute.
 */
public class Package_Latest_Product {

    private String product_id, product_name, product_discount, product_rate, product_description, product_image;

    public Package_Latest_Product(String product_id, String product_name, String product_discount, String product_rate, String product_description, String product_image) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_discount = product_discount;
        this.product_rate = product_rate;
        this.product_description = product_description;
        this.product_image = product_image;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_discount() {
        return product_discount;
    }

    public String getProduct_rate() {
        return product_rate;
    }

    public String getProduct_image() {
        return product_image;
    }
}
