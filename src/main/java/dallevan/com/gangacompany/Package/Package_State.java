/*
 * Holds a state's id and name as given to the constructor; its two getters only read them.
 */
package dallevan.com.gangacompany.Package;

public class Package_State {

    private String state_id, state_name;

    public Package_State(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    public String getState_name() {
        return state_name;
    }
}
