/*
 * An Event that carries a single integer code.
 */
package app.webview2;

import events.Event;

public final class LinkEvent extends Event {
    public final int code;

    public LinkEvent(int code) {
        this.code = code;
    }
}
