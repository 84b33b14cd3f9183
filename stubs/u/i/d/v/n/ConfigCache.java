// Stand-in for a Firebase remote-config cache (fetched, active or defaults): holds one config in memory.
package u.i.d.v.n;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ConfigCache {
    private f_2 config;

    /** The held config, or null when none was stored. */
    public synchronized Task<f_2> b() {
        return Tasks.forResult(config);
    }

    /** Stores this config in place of the held one. */
    public synchronized Task<f_2> e(f_2 newConfig) {
        // Memory only: Firebase's cache also writes the config to a file.
        config = newConfig;
        return Tasks.forResult(newConfig);
    }
}
