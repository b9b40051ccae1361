// Stand-in for the fragment library's fragment that KeyedRegistry delivers to: it keeps what it
// is handed.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class u_2 {
    public final List<Object> received = new ArrayList<>();
}
