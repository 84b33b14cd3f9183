// Stand-in for Firebase instance id: there is no instance-id server, so the instance id and its token are made on this device and kept.
package u.i.d.s;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.InstanceIdResult;
import java.util.UUID;

public final class g_2 {
    private static final String PREFS = "firebase_instance_id";
    private static final g_2 instance = new g_2();

    private g_2() {
    }

    public static g_2 g() {
        return instance;
    }

    /** Gives the instance id's token (the id, then a secret), made on first use and kept. */
    public synchronized Task<InstanceIdResult> a(boolean forceRefresh) {
        SharedPreferences prefs = u.i.d.g_2.b().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        String kept = token;
        return Tasks.forResult(() -> kept);
    }
}
