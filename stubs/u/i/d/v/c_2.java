// Stand-in for the Firebase remote-config step after a successful fetch: ends the fetch with no value.
package u.i.d.v;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import u.i.d.v.n.f_2;

public final class c_2 implements SuccessContinuation<f_2, Void> {
    public static final c_2 a = new c_2();

    private c_2() {
    }

    @Override
    public Task<Void> then(f_2 fetched) {
        return Tasks.forResult(null);
    }
}
