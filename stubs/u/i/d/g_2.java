// Stand-in for the Firebase app object: initialized once per process; its component registry hands out the remote config.
package u.i.d;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import u.i.d.v.e_2;
import u.i.d.v.l_2;

public final class g_2 {
    private static final Object LOCK = new Object();
    private static g_2 instance;

    public final Context context;
    /** The component registry: a(Class) gives the provider registered under that key. */
    public final Registry d;

    private g_2(Context context) {
        this.context = context;
        this.d = new Registry();
        this.d.providers.put(l_2.class, new Provider());
    }

    /** Initializes the app for this process (once; later calls give the same app). */
    public static g_2 e(Context context) {
        synchronized (LOCK) {
            // Firebase's initializeApp gives null when no options are found in the resources; this
            // one reads none and always makes the app.
            if (instance == null) {
                Context app = context.getApplicationContext();
                instance = new g_2(app != null ? app : context);
            }
            return instance;
        }
    }

    /** The app of this process; e(Context) must have run first. */
    public static g_2 b() {
        synchronized (LOCK) {
            if (instance == null) {
                throw new IllegalStateException("The Firebase app is not initialized in this process: call g_2.e(Context) first");
            }
            return instance;
        }
    }

    /** Checks that this app is the one initialized for the process. */
    public void a() {
        synchronized (LOCK) {
            if (instance != this) {
                throw new IllegalStateException("This Firebase app is not the initialized one");
            }
        }
    }

    public static final class Registry {
        private final Map<Class<?>, Provider> providers = new HashMap<>();

        private Registry() {
        }

        public Provider a(Class<?> key) {
            Provider provider = providers.get(key);
            if (provider == null) {
                throw new IllegalArgumentException("No component registered under " + key.getName());
            }
            return provider;
        }
    }

    /** Gives the single remote config of the app, made on first use. */
    public static final class Provider {
        private e_2 remoteConfig;

        private Provider() {
        }

        public synchronized e_2 c() {
            if (remoteConfig == null) {
                remoteConfig = new e_2();
            }
            return remoteConfig;
        }
    }
}
