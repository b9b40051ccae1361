// Stand-in for the event bus library: one bus that keeps the events posted to it, in order.
package events;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    public final List<Event> posted = new ArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void post(Event event) {
        posted.add(event);
    }
}
