/*
 * Where the Dropbox SDK sends its calls. By default Dropbox's own hosts (DbxHost.DEFAULT). On a
 * machine without them, the system property onesafe.dropbox.server names a stand-in server (e.g.
 * http://127.0.0.1:8090, see stubs/servers/DropboxServer.java) that then serves every host: API,
 * content, notify and the sign-in page. The SDK builds https://<host>/ URLs (a host without port),
 * so the HTTP client sends the calls to that host on the stand-in's scheme and port.
 */
package com.solsanor.onesafe.dropbox;

import com.dropbox.core.DbxHost;
import com.dropbox.core.http.OkHttp3Requestor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DbxServerConfig {

    /** System property naming a stand-in Dropbox server on this machine. */
    public static final String SERVER_PROPERTY = "onesafe.dropbox.server";

    private DbxServerConfig() {
    }

    /**
     * @return the stand-in's address (scheme://host:port), or null for Dropbox's own hosts
     */
    private static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.trim().isEmpty() ? null : server.trim();
    }

    /**
     * @return the hosts of the SDK's calls
     */
    public static DbxHost getHost() {
        String server = server();
        if (server == null) {
            return DbxHost.DEFAULT;
        }
        String host = HttpUrl.get(server).host();
        return new DbxHost(host, host, host, host);
    }

    /**
     * @return the HTTP client of the SDK's calls
     */
    public static OkHttpClient getOkHttpClient() {
        String server = server();
        if (server == null) {
            return OkHttp3Requestor.defaultOkHttpClient();
        }
        final HttpUrl serverUrl = HttpUrl.get(server);
        return OkHttp3Requestor.defaultOkHttpClientBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (request.url().host().equals(serverUrl.host())) {
                            request = request.newBuilder()
                                    .url(request.url().newBuilder().scheme(serverUrl.scheme()).port(serverUrl.port()).build())
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }
}
