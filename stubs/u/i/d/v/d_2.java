// Stand-in for the Firebase remote-config step after the defaults are stored: ends the step with no value.
package u.i.d.v;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import u.i.d.v.n.f_2;

public final class d_2 implements SuccessContinuation<f_2, Void> {
    public static final d_2 a = new d_2();

    private d_2() {
    }

    @Override
    public Task<Void> then(f_2 stored) {
        return Tasks.forResult(null);
    }
}
