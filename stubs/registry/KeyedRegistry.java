// Stand-in for the lifecycle library's keyed registry: lists by key, and up to capacity events to
// hand out.
package registry;

import androidx.fragment.app.u_2;

import events.Event;

import java.util.HashMap;
import java.util.LinkedList;

public class KeyedRegistry {
    public final HashMap<String, LinkedList<Object>> entries = new HashMap<>();
    public final int capacity;
    public int used;

    public KeyedRegistry(int capacity) {
        this.capacity = capacity;
    }

    // A new event while capacity lasts, then null.
    public Event next() {
        if (used >= capacity) {
            return null;
        }
        used++;
        return new Event();
    }

    // Hands the list's items to the fragment and empties the list.
    public static void deliver(LinkedList<Object> list, u_2 fragment) {
        fragment.received.addAll(list);
        list.clear();
    }
}
