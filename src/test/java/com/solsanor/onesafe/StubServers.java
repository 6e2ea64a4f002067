package com.solsanor.onesafe;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in servers of stubs/servers for the tests: each from its source file in a JVM
 * of its own (Gson, which the build names in onesafe.gson.jar, on its class path), on a free
 * loopback port, ready once it listens.
 */
public final class StubServers {

    /** A started stand-in: its process and its port. */
    public record Server(Process process, int port) {

        /** Its address on this machine. */
        public String address() {
            return "http://127.0.0.1:" + port;
        }
    }

    private StubServers() {
    }

    /**
     * Runs stubs/servers/{name}.java with a free port and the given arguments after it.
     *
     * @param log file for its output, or null for the output of this process
     */
    public static Server start(String name, File log, String... args) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("onesafe.gson.jar"), "stubs/servers/" + name + ".java", String.valueOf(port)));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        if (log == null) {
            builder.inheritIO();
        } else {
            builder.redirectErrorStream(true).redirectOutput(log);
        }
        Process process = builder.start();
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                break;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        return new Server(process, port);
    }
}
