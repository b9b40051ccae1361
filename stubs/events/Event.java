// Stand-in for the event bus library's event.
package events;

public class Event {
}
