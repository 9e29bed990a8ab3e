package app.socket;

import app.connection.ConnectionParams;
import app.logging.Logger;

import com.evdedex.infra.network.socket.ISocketCallbacks;
import com.evdedex.infra.network.socket.ISocketWrapper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The SDK's web socket over OkHttp; every state change and text message goes to the callbacks.
 */
public class SocketWrapper implements ISocketWrapper {
    public final ISocketCallbacks callbacks;
    public WebSocket webSocket;

    public SocketWrapper(ISocketCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void connect(ConnectionParams params) {
        if (params == null || params.url == null) {
            throw new IllegalArgumentException("No socket URL");
        }
        Request.Builder request = new Request.Builder().url(params.url);
        if (params.headers != null) {
            for (Map.Entry<String, String> header : params.headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(params.timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        callbacks.onStateChanged(SocketState.CONNECTING);
        webSocket = client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                callbacks.onStateChanged(SocketState.OPEN);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                callbacks.onMessage(text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                callbacks.onStateChanged(SocketState.CLOSING);
                socket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                callbacks.onStateChanged(SocketState.CLOSED);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                Logger.instance.warningWithThrowable("SocketWrapper", "Socket failure", t);
                callbacks.onStateChanged(SocketState.ERROR);
                callbacks.onStateChanged(SocketState.CLOSED);
            }
        });
    }

    @Override
    public void send(String message) {
        if (webSocket != null) {
            webSocket.send(message);
        }
    }

    @Override
    public void disconnect() {
        if (webSocket != null) {
            callbacks.onStateChanged(SocketState.CLOSING);
            webSocket.close(1000, null);
        }
    }
}
