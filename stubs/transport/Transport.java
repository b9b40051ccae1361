// Stand-in for the messaging library's transport: it keeps what it sent, in order.
package transport;

import java.util.ArrayList;
import java.util.List;

public class Transport {
    public final List<Envelope> sent = new ArrayList<>();

    public void send(Envelope envelope) {
        sent.add(envelope);
    }
}
