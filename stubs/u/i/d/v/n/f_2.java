// Stand-in for the Firebase remote-config container: a set of key/value pairs and when it was obtained.
package u.i.d.v.n;

import java.util.Date;
import org.json.JSONObject;

public final class f_2 {
    /** The values, key to value. */
    public final JSONObject b;
    /** When the values were obtained (the epoch for defaults); activation keeps the newer config. */
    public final Date c;

    /**
     * Only the values and time are kept; the library container also stores version and extras.
     */
    public f_2(JSONObject values, Date obtained, String version, JSONObject extras) {
        this.b = values;
        this.c = obtained;
    }

    public static Builder b() {
        return new Builder();
    }

    /** Fields in constructor order: a values, b when obtained, c version tag, d further data. */
    public static final class Builder {
        public JSONObject a = new JSONObject();
        public Date b = new Date(0L);
        public String c = null;
        public JSONObject d = new JSONObject();

        private Builder() {
        }
    }
}
