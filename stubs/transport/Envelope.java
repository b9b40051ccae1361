// Stand-in for the messaging library's envelope.
package transport;

public class Envelope {
    public final int id;

    public Envelope(int id) {
        this.id = id;
    }
}
