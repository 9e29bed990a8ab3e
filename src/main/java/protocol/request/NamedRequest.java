/*
 * Base for socket requests keyed by a name fixed at construction, which getRequestKey returns.
 */
package protocol.request;

import app.socket.Request2;

public abstract class NamedRequest extends Request2 {
    public String name;

    public NamedRequest(String name) {
        this.name = name;
    }

    @Override
    public String getRequestKey() {
        return this.name;
    }
}
