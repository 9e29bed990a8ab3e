package protocol.request;

import socket.SocketRequest;

public abstract class NamedRequest extends SocketRequest {
    public String name;

    public NamedRequest(String name) {
        this.name = name;
    }

    @Override
    public String getRequestKey() {
        return this.name;
    }
}
