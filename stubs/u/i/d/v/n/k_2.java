// Stand-in for the Firebase remote-config fetch handler: there is no config server, so a fetch fails unless a fetched config is still fresh.
package u.i.d.v.n;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class k_2 {
    /** Runs the fetch. */
    public final Executor c;
    /** The fetched config. */
    public final ConfigCache f;

    public k_2(ConfigCache fetched, Executor executor) {
        this.f = fetched;
        this.c = executor;
    }

    /**
     * Fetches a config for the handler. A fetched config younger than minimumIntervalMs is given
     * again without asking; otherwise the server would be asked, and there is none, so the task fails.
     */
    public static Task<f_2> b(k_2 handler, long minimumIntervalMs, Task<f_2> lastFetched) {
        if (lastFetched.isSuccessful() && lastFetched.getResult() != null) {
            f_2 last = lastFetched.getResult();
            if (System.currentTimeMillis() - last.c.getTime() < minimumIntervalMs) {
                return Tasks.forResult(last);
            }
        }
        // The library would ask the config server here; this stub always fails.
        return Tasks.forException(new IOException("No remote config server: nothing can be fetched"));
    }
}
