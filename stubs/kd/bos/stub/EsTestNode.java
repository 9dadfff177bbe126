/*
 * Stand-in for the host platform's Elasticsearch cluster: starts one real Elasticsearch node
 * inside this JVM (single-node discovery, HTTP and transport on free loopback ports, data and logs
 * in a fresh folder under target/) and points the system property elasticsearch.server.hr at its
 * HTTP address, which is where the client factory connects. The node starts once per JVM and is
 * closed, with its folder removed, when the JVM exits.
 */
package kd.bos.stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.http.HttpServerTransport;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public final class EsTestNode {
    public static final String SERVER_PROPERTY = "elasticsearch.server.hr";

    private static String address;

    private EsTestNode() {
    }

    /**
     * Starts the node on the first call and returns its HTTP address ("127.0.0.1:port"); later
     * calls return the same address.
     */
    public static synchronized String start() throws Exception {
        if (address != null) {
            return address;
        }
        Files.createDirectories(Paths.get("target"));
        Path home = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "es-node-");
        Settings settings = Settings.builder()
                .put("cluster.name", "hrss-stub")
                .put("node.name", "hrss-stub-node")
                .put("path.home", home.toString())
                .put("path.data", home.resolve("data").toString())
                .put("path.logs", home.resolve("logs").toString())
                .put("discovery.type", "single-node")
                .put("network.host", "127.0.0.1")
                .put("http.port", 0)
                .put("transport.port", 0)
                .build();
        Node node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null,
                () -> "hrss-stub-node"), Collections.singletonList(Netty4Plugin.class), true) {
        };
        node.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(node, home)));
        address = node.injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress().toString();
        System.setProperty(SERVER_PROPERTY, address);
        return address;
    }

    private static void stop(Node node, Path home) {
        try {
            node.close();
            try (Stream<Path> paths = Files.walk(home)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        } catch (IOException e) {
            // The JVM is exiting; a folder left behind under target/ does no harm.
        }
    }
}
