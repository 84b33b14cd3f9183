// Stand-in for the Firebase remote-config get handler: reads the active and default configs and tells listeners which active value was read.
package u.i.d.v.n;

import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public final class m_2 {
    /** Told of each active value that is read: its key and the config it came from. */
    public interface Listener {
        void a(String key, f_2 config);
    }

    /** The listeners; iterate while holding the set's lock. */
    public final Set<Listener> a = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Runs the listener calls. */
    public final Executor b;
    /** The active config (the remote config's own cache). */
    public final ConfigCache c;
    /** The defaults (the remote config's own cache). */
    public final ConfigCache d;

    public m_2(Executor executor, ConfigCache activated, ConfigCache defaults) {
        this.b = executor;
        this.c = activated;
        this.d = defaults;
    }

    /** The config the cache holds now, or null when it holds none. */
    public static f_2 a(ConfigCache cache) {
        Task<f_2> held = cache.b();
        // Unlike the library, which blocks briefly for a pending read, this gives null at once.
        return held.isComplete() && held.isSuccessful() ? held.getResult() : null;
    }

    public static void b(Listener listener, String key, f_2 config) {
        listener.a(key, config);
    }
}
