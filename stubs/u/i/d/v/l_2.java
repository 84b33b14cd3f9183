// Stand-in for the Firebase remote-config component key: the class the app's registry keeps the remote config under.
package u.i.d.v;

public final class l_2 {
    private l_2() {
    }
}
