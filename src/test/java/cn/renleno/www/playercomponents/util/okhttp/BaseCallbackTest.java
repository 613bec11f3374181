/*
 * Checks that BaseCallback recovers its type argument through generic subclasses, and how
 * OkHttpHelper.syncGet routes each reply it gets from a local HttpServer. A body of the declared
 * type reaches onSuccess. An envelope marked isInterface "ResponseModel" is unwrapped by its first
 * flag. Wrong shapes, error statuses and unreachable hosts end in onError or onFailure, and
 * syncGet returns false for them. Each test starts its own server through serve, and tearDown
 * stops it.
 */
package cn.renleno.www.playercomponents.util.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A plain Application: the player's onCreate starts the X5 SDK, whose thread can be left waiting on a
// preferences write that Robolectric drops between tests, holding the lock the next onCreate needs.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseCallbackTest {

    /**
     * A plain object body for Gson to fill; its field names match the JSON keys the tests serve.
     */
    static class Room {
        String name;
        int count;
    }

    /** Records what OkHttpHelper hands back. */
    static class Recorder<T> extends SimpleCallBack<T> {
        /**
         * Holds the parsed body from onSuccess; it stays null when the call fails.
         */
        T result;
        String md5;
        /**
         * -1 means onError was never called, since HTTP status codes are never negative.
         */
        int errorCode = -1;
        Exception error;
        /**
         * Set only by onFailure, which runs when no HTTP response arrives at all.
         */
        boolean failed;

        @Override
        public void onSuccess(Request request, Response response, T t, String resultMd5) {
            result = t;
            md5 = resultMd5;
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            errorCode = code;
            error = e;
        }

        @Override
        public void onFailure(Request request, Exception e) {
            failed = true;
        }
    }

    private HttpServer server;

    /**
     * Binding to port 0 lets the OS pick a free port. Every path under "/" gets the same status
     * and body, so the path and DeviceId query in the returned URL only make it look like a real
     * room request.
     */
    private String serve(final int status, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte count is sent as the length, so the client reads a fixed-length body
            // rather than a chunked one.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/room?DeviceId=T1";
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 closes the listener at once, so the next test can bind again without
            // waiting.
            server.stop(0);
        }
    }

    @Test
    public void typeArgumentIsFoundThroughIntermediateGenericClasses() {
        // The empty braces make an anonymous subclass, which keeps List<Room> in its generic
        // superclass where reflection can read it; a plain new SimpleCallBack<List<Room>>() would
        // carry no type argument.
        BaseCallback<List<Room>> list = new SimpleCallBack<List<Room>>() {
        };
        // OverNumCallBack takes two type arguments, and the assertion below shows that mType is
        // taken from the second one, Room, not from String.
        BaseCallback<Room> second = new OverNumCallBack<String, Room>("x") {
            @Override
            public void onSuccess(String obj1, Room room) {
            }

            @Override
            public void onFail() {
            }
        };

        // For a parameterized type, mType is compared by Type equality with the one Gson's
        // TypeToken builds for List<Room>.
        assertEquals(new TypeToken<List<Room>>() {
        }.getType(), list.mType);
        assertEquals(Room.class, second.mType);
    }

    @Test
    public void replyIsParsedIntoTheTypeArgument() throws Exception {
        String url = serve(200, "{\"name\":\"301\",\"count\":2}");
        // Subclassed with empty braces for the same reason as above: the callback can only find
        // Room through the anonymous class's superclass.
        Recorder<Room> callback = new Recorder<Room>() {
        };

        assertTrue(OkHttpHelper.getInstance().syncGet(url, null, callback));
        assertEquals("301", callback.result.name);
        assertEquals(2, callback.result.count);
    }

    @Test
    public void envelopeWithFirstTrueHandsOnSecond() throws Exception {
        // first true means success, and second holds the payload, which is parsed into Room in
        // place of the whole envelope.
        String url = serve(200, "{\"isInterface\":\"ResponseModel\",\"first\":true,\"second\":{\"name\":\"302\",\"count\":5}}");
        Recorder<Room> callback = new Recorder<Room>() {
        };

        assertTrue(OkHttpHelper.getInstance().syncGet(url, null, callback));
        assertEquals("302", callback.result.name);
    }

    @Test
    public void envelopeWithFirstTrueAndNullSecondEndsInOnError() throws Exception {
        String url = serve(200, "{\"isInterface\":\"ResponseModel\",\"first\":true,\"second\":null}");
        Recorder<Room> callback = new Recorder<Room>() {
        };

        // A success flag with no payload still counts as an error, reported with the HTTP status
        // 200 because the transport itself worked.
        assertFalse(OkHttpHelper.getInstance().syncGet(url, null, callback));
        assertNull(callback.result);
        assertEquals(200, callback.errorCode);
    }

    @Test
    public void envelopeWithFirstFalseEndsInOnErrorWithFourth() throws Exception {
        String url = serve(200, "{\"isInterface\":\"ResponseModel\",\"first\":false,\"fourth\":\"no such room\"}");
        Recorder<Room> callback = new Recorder<Room>() {
        };

        assertFalse(OkHttpHelper.getInstance().syncGet(url, null, callback));
        assertNull(callback.result);
        // On failure the envelope's fourth text is carried in the exception message.
        assertTrue(callback.error.getMessage().contains("no such room"));
    }

    @Test
    public void replyThatIsNotTheTypeEndsInOnError() throws Exception {
        // A JSON array can't fill a Room object, so parsing fails and is reported through onError
        // with the 200 status.
        String url = serve(200, "[1,2,3]");
        Recorder<Room> callback = new Recorder<Room>() {
        };

        assertFalse(OkHttpHelper.getInstance().syncGet(url, null, callback));
        assertEquals(200, callback.errorCode);
    }

    @Test
    public void errorStatusEndsInOnErrorWithTheCode() throws Exception {
        // A 500 status goes to onError with that code, even though "busy" would parse as a String.
        String url = serve(500, "busy");
        Recorder<String> callback = new Recorder<String>() {
        };

        assertFalse(OkHttpHelper.getInstance().syncGet(url, null, callback));
        assertEquals(500, callback.errorCode);
    }

    @Test
    public void noServerEndsInOnFailure() throws Exception {
        int port;
        // The socket is opened and then closed only to learn a free port; with nothing listening
        // there, the connection is refused and onFailure runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder<String> callback = new Recorder<String>() {
        };

        assertFalse(OkHttpHelper.getInstance().syncGet("http://127.0.0.1:" + port + "/room?DeviceId=T1", null, callback));
        assertTrue(callback.failed);
    }
}
