package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.register.AdapterRegister;
import com.yanzhenjie.andserver.register.ConverterRegister;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.ResolverRegister;
import com.yanzhenjie.andserver.util.Executors;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;

import org.apache.commons.io.Charsets;
import org.apache.httpcore.ExceptionLogger;
import org.apache.httpcore.config.ConnectionConfig;
import org.apache.httpcore.config.SocketConfig;
import org.apache.httpcore.impl.bootstrap.HttpServer;
import org.apache.httpcore.impl.bootstrap.SSLServerSetupHandler;
import org.apache.httpcore.impl.bootstrap.ServerBootstrap;

/**
 * <p>
 * HttpServer.
 * </p>
 */
public class Server {

    private final String mGroup;
    private final InetAddress mInetAddress;
    private final int mPort;
    private final int mTimeout;
    private final SSLContext mSSLContext;
    private final SSLInitializer mSSLInitializer;
    private final ServerListener mListener;

    private boolean isRunning;
    private HttpServer mHttpServer;

    /**
     * Create a builder instance of the service.
     */
    public static Builder newBuilder() {
        // The register classes shown only hold entries under "default", so other groups get no
        // adapter, converter or resolver from them.
        return newBuilder("default");
    }

    /**
     * Create a builder instance of the service.
     *
     * @param group identify which controller to publish.
     */
    public static Builder newBuilder(String group) {
        return new Builder(group);
    }

    /**
     * Create server. See{@link Builder}.
     */
    private Server(Builder builder) {
        this.mGroup = builder.group;
        this.mInetAddress = builder.inetAddress;
        this.mPort = builder.port;
        this.mTimeout = builder.timeout;
        this.mSSLContext = builder.sslContext;
        this.mSSLInitializer = builder.sslInitializer;
        this.mListener = builder.listener;
    }

    /**
     * Judge whether the service starts.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Start service.
     */
    public void startup() {
        // isRunning is set only inside the background task below, not when this method returns.
        if (isRunning) return;

        Executors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A new dispatcher is built and filled for mGroup on each startup. Only the
                // group's components are registered.
                // The project's register classes are called by name instead of being found by
                // ComponentRegister's scan of the APK's dex files, which finds none off a device.
                DispatcherHandler dispatcherHandler = new DispatcherHandler(AndServer.getContext());
                for (OnRegister register : new OnRegister[]{new AdapterRegister(), new ConverterRegister(), new ResolverRegister()})
                    register.onRegister(AndServer.getContext(), mGroup, dispatcherHandler);

                // A timeout left unset is 0 here, which a socket treats as waiting without limit.
                mHttpServer = ServerBootstrap.bootstrap()
                        .setSocketConfig(SocketConfig.custom()
                                .setSoKeepAlive(true)
                                .setSoReuseAddress(true)
                                .setSoTimeout(mTimeout)
                                .setTcpNoDelay(true)
                                .build())
                        .setConnectionConfig(ConnectionConfig.custom()
                                .setBufferSize(4 * 1024)
                                .setCharset(Charsets.UTF_8)
                                .build())
                        .setLocalAddress(mInetAddress)
                        .setListenerPort(mPort)
                        .setSslContext(mSSLContext)
                        .setSslSetupHandler(new SSLInitializerWrapper(mSSLInitializer))
                        .setServerInfo("AndServer/2.0.0")
                        .registerHandler("*", dispatcherHandler)
                        .setExceptionLogger(ExceptionLogger.NO_OP)
                        .create();

                try {
                    // mHttpServer is assigned before isRunning becomes true, so getInetAddress
                    // never sees a running flag without a server.
                    mHttpServer.start();
                    isRunning = true;
                    // Listener callbacks go through Executors.post rather than being called on
                    // this worker thread.
                    Executors.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onStarted();
                        }
                    });
                    // 注册服务关闭事件
                    Runtime.getRuntime().addShutdownHook(new Thread() {
                        @Override
                        public void run() {
                            mHttpServer.shutdown(3, TimeUnit.SECONDS);
                        }
                    });
                } catch (final Exception e) {
                    Executors.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onException(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shutdown service.
     */
    public void shutdown() {
        if (!isRunning) return;

        Executors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This waits up to 3 minutes for connections to finish, far longer than the exit
                // hook. isRunning stays true until it returns.
                if (mHttpServer != null) mHttpServer.shutdown(3, TimeUnit.MINUTES);
                isRunning = false;
                Executors.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) mListener.onStopped();
                    }
                });
            }
        });
    }

    /**
     * Returns the address of the service, if it is enabled or an exception will be thrown.
     */
    public InetAddress getInetAddress() {
        // Precondition: the server must be running. Call this after onStarted, since startup
        // completes asynchronously.
        if (!isRunning) throw new IllegalStateException("The server has not been started yet.");
        return mHttpServer.getInetAddress();
    }

    /**
     * Create the advanced customization service instance. See {@link Server#newBuilder(String)}}.
     */
    public static class Builder {
        private String group;
        private InetAddress inetAddress;
        private int port;
        private int timeout;
        private SSLContext sslContext;
        private SSLInitializer sslInitializer;
        private ServerListener listener;

        private Builder(String group) {
            this.group = group;
        }

        /**
         * Bind a network card address. If it is not bound, the default address will be bound.
         *
         * @param inetAddr network card address.
         */
        public Builder inetAddress(InetAddress inetAddr) {
            this.inetAddress = inetAddr;
            return this;
        }

        /**
         * Setting port number.
         *
         * @param port port number.
         */
        public Builder port(int port) {
            this.port = port;
            return this;
        }

        /**
         * Set the timeout period for an established SocketConnection to wait for data.
         *
         * @param timeout the timeout period.
         * @param unit    {@link TimeUnit}.
         */
        public Builder timeout(int timeout, TimeUnit unit) {
            // Stored in milliseconds and capped at Integer.MAX_VALUE. For example, 30 SECONDS
            // becomes 30000, and a very large count of DAYS becomes 2147483647.
            this.timeout = (int) Math.min(unit.toMillis(timeout), Integer.MAX_VALUE);
            return this;
        }

        /**
         * Set SSL context.
         */
        public Builder sslContext(SSLContext sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        /**
         * Set the callback for initializing the SSL socket.
         */
        public Builder sslSocketInitializer(SSLInitializer sslInitializer) {
            this.sslInitializer = sslInitializer;
            return this;
        }

        /**
         * Set service listening.
         */
        public Builder listener(ServerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Create server.
         *
         * @return {@link Server}.
         */
        public Server build() {
            return new Server(this);
        }
    }

    /**
     * Adapts the SSLInitializer callback to httpcore's SSLServerSetupHandler. Each server socket
     * is passed through unchanged.
     */
    private final class SSLInitializerWrapper implements SSLServerSetupHandler {

        private final SSLInitializer mSSLSocketInitializer;

        public SSLInitializerWrapper(SSLInitializer sslSocketInitializer) {
            this.mSSLSocketInitializer = sslSocketInitializer;
        }

        @Override
        public void initialize(SSLServerSocket socket) throws SSLException {
            if (mSSLSocketInitializer != null) mSSLSocketInitializer.onCreated(socket);
        }
    }

    /**
     * The state of listening services.
     */
    public interface ServerListener {
        /**
         * Called when the service starts.
         */
        void onStarted();

        /**
         * Called when the service has shutdown.
         */
        void onStopped();

        /**
         * Called when an exception occurs in the service.
         */
        void onException(Exception e);
    }
}
