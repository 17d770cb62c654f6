/*
 * Holds a country's id and name exactly as passed to the constructor; the two getters only read
 * them back.
 */
package dallevan.com.gangacompany.Package;

public class Package_Country {

    private String country_id, country_name;

    public Package_Country(String country_id, String country_name) {
        this.country_id = country_id;
        this.country_name = country_name;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getCountry_name() {
        return country_name;
    }
}
