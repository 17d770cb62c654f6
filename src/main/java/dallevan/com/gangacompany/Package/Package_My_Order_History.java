/*
 * Carries seven strings for one order line. All are set once by the constructor and exposed only
 * through getters. Quantity and rate stay text, so any arithmetic has to parse them first.
 */
package dallevan.com.gangacompany.Package;

/**
 * One order line as the order history shows it.
 */
public class Package_My_Order_History {

    /**
     * The getter for product_image is named getProductImage, without the underscore style the
     * other getters use, so callers must use that exact name.
     */
    private String order_number, product_name, order_quantity, product_rate, address, product_image, order_status;

    public Package_My_Order_History(String order_number, String product_name, String order_quantity, String product_rate, String address, String product_image, String order_status) {
        this.order_number = order_number;
        this.product_name = product_name;
        this.order_quantity = order_quantity;
        this.product_rate = product_rate;
        this.address = address;
        this.product_image = product_image;
        this.order_status = order_status;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getOrder_quantity() {
        return order_quantity;
    }

    public String getProduct_rate() {
        return product_rate;
    }

    public String getAddress() {
        return address;
    }

    public String getProductImage() {
        return product_image;
    }

    public String getOrder_status() {
        return order_status;
    }
}
