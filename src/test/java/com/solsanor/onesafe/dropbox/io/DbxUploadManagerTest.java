/*
 * Starts an external DropboxServer process through StubServers and points DbxServerConfig at it
 * with a system property. It takes an access token from the server's sign-in redirect and builds a
 * DbxClientV2 on the OkHttp client and host from DbxServerConfig. A random file is then uploaded
 * with DbxUploadManager. The test compares the bytes stored in the server's folder and the local
 * modification time. stopServer clears the property and stops the process after the test.
 */
package com.solsanor.onesafe.dropbox.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.solsanor.onesafe.StubServers;
import com.solsanor.onesafe.dropbox.DbxServerConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/**
 * A file over 16 MiB goes up to the Dropbox stand-in in 8 MiB chunks of an upload session, and the
 * local copy takes the time Dropbox reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DbxUploadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by the test once the server has started; destroyed in stopServer.
     */
    private Process server;

    @After
    public void stopServer() {
        // Undoes the setProperty in the test, so the server address does not carry over to later
        // code in this JVM.
        System.clearProperty(DbxServerConfig.SERVER_PROPERTY);
        server.destroy();
    }

    @Test
    public void aLargeFileGoesUpInChunks() throws Exception {
        File folder = tmp.newFolder("dropbox");
        StubServers.Server started = StubServers.start("DropboxServer", tmp.newFile("dropbox.log"), folder.getPath());
        server = started.process();
        System.setProperty(DbxServerConfig.SERVER_PROPERTY, started.address());
        // the sign-in page hands out the token
        HttpURLConnection signIn = (HttpURLConnection) new URL(started.address() + "/1/connect?k=KEY&state=s").openConnection();
        // Redirects are not followed, so the Location header of the redirect reply itself can be
        // read.
        signIn.setInstanceFollowRedirects(false);
        String location = signIn.getHeaderField("Location");
        // Keeps only the hex run after oauth_token_secret=. If the pattern does not match,
        // replaceAll returns the whole location unchanged.
        String token = location.replaceAll(".*oauth_token_secret=([0-9a-f]+).*", "$1");
        DbxClientV2 client = new DbxClientV2(DbxRequestConfig.newBuilder("test")
                .withHttpRequestor(new OkHttp3Requestor(DbxServerConfig.getOkHttpClient())).build(), token, DbxServerConfig.getHost());

        // 17 << 20 is 17,825,792 bytes; plus 123 gives 17,825,915, above 16 MiB. In 8 MiB chunks
        // that is 8 MiB, 8 MiB and 1 MiB plus 123 bytes.
        byte[] data = new byte[(17 << 20) + 123];
        // A fixed seed makes the content the same on every run.
        new Random(7).nextBytes(data);
        File local = tmp.newFile("big.bin");
        Files.write(local.toPath(), data);
        // The extra 500 ms past a whole second is there so the check below can see it removed.
        local.setLastModified(1_500_000_000_500L);

        // The Dropbox path /Folder/big.bin lands as Folder/big.bin under the server's folder.
        DbxUploadManager.uploadDbxFile(client, local, "/Folder/big.bin");

        assertArrayEquals(data, Files.readAllBytes(new File(folder, "Folder/big.bin").toPath()));
        // Dropbox keeps whole seconds
        assertEquals(1_500_000_000_000L, local.lastModified());
    }
}
