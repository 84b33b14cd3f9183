// Stand-in for the Firebase remote-config activation: makes the fetched config the active one when it is newer.
package u.i.d.v;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import u.i.d.v.n.f_2;

public final class b_2 implements Continuation<List<Task<?>>, Task<Boolean>> {
    private final e_2 remoteConfig;
    private final Task<f_2> fetchedTask;
    private final Task<f_2> activatedTask;

    public b_2(e_2 remoteConfig, Task<f_2> fetchedTask, Task<f_2> activatedTask) {
        this.remoteConfig = remoteConfig;
        this.fetchedTask = fetchedTask;
        this.activatedTask = activatedTask;
    }

    /** True when the fetched config became active; false when there is none or it is not newer than the active one. */
    @Override
    public Task<Boolean> then(Task<List<Task<?>>> allDone) {
        if (!fetchedTask.isSuccessful() || fetchedTask.getResult() == null) {
            return Tasks.forResult(false);
        }
        f_2 fetched = fetchedTask.getResult();
        f_2 active = activatedTask.isSuccessful() ? activatedTask.getResult() : null;
        if (active != null && !fetched.c.after(active.c)) {
            return Tasks.forResult(false);
        }
        // Firebase clears the fetched cache once activation succeeds; this one keeps it in
        // remoteConfig.d.
        return remoteConfig.e.e(fetched).continueWith(remoteConfig.c, stored -> stored.isSuccessful());
    }
}
