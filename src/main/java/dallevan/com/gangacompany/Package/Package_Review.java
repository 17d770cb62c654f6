/*
 * Holds one review as two mutable strings, a username and its message, read and replaced through
 * getters and setters.
 */
package dallevan.com.gangacompany.Package;

public class Package_Review {

    private String username,review_msg;

    /**
     * Keeps both arguments as given; null or empty values are accepted.
     */
    public Package_Review(String username, String review_msg) {
        this.username = username;
        this.review_msg = review_msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReview_msg() {
        return review_msg;
    }

    public void setReview_msg(String review_msg) {
        this.review_msg = review_msg;
    }
}
