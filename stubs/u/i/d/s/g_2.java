// Stand-in for Firebase instance id (obfuscated u.i.d.s.g_2): there is no instance-id server, so asking for a token fails.
package u.i.d.s;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.InstanceIdResult;
import java.io.IOException;

public final class g_2 {
    private static final g_2 instance = new g_2();

    private g_2() {
    }

    public static g_2 g() {
        return instance;
    }

    /** Asks for the instance id and token; fails, as there is no server to ask. */
    public Task<InstanceIdResult> a(boolean forceRefresh) {
        return Tasks.forException(new IOException("No instance id server: no token can be obtained"));
    }
}
