// Stand-in for the messaging library's dispatcher: its link to a transport, and the envelopes
// waiting to be sent, by id.
package transport;

import java.util.HashMap;

public class EnvelopeDispatcher {
    public final Link link;
    public final HashMap<Integer, Envelope> pending = new HashMap<>();

    public EnvelopeDispatcher(Transport transport) {
        this.link = new Link(transport);
    }

    public static class Link {
        public final Transport transport;

        public Link(Transport transport) {
            this.transport = transport;
        }
    }
}
