// Stand-in for the Firebase remote config: its executor, its three config caches and its fetch and get handlers.
package u.i.d.v;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;
import u.i.d.v.n.ConfigCache;
import u.i.d.v.n.k_2;
import u.i.d.v.n.m_2;

public final class e_2 {
    /** Runs the config steps. The caches are in memory, so the main thread carries them. */
    public final Executor c;
    /** The last fetched config. */
    public final ConfigCache d;
    /** The active config. */
    public final ConfigCache e;
    /** The default values. */
    public final ConfigCache f;
    /** Fetches a config into d. */
    public final k_2 g;
    /** Reads values from e, then f. */
    public final m_2 h;

    public e_2() {
        final Handler main = new Handler(Looper.getMainLooper());
        this.c = main::post;
        this.d = new ConfigCache();
        this.e = new ConfigCache();
        this.f = new ConfigCache();
        this.g = new k_2(d, c);
        this.h = new m_2(c, e, f);
    }
}
