// Stand-in for the chat's servers, part of the stand-in server: the JS bundle update server
// (POST /api/curpatch with a JSON body, and the bundle zips it offers) and the IM environment
// server (form POST /api/im/env). It answers from its own state: the environments it knows
// ("production" at start: its IM and biz hosts, its IM proto version) and the newest bundle of
// each (1.0.1 at start), which it builds itself (a one-line bundle and its meta.json with the
// bundle's md5, zipped; the update answer gives the zip's md5). The code names these servers by
// host (https://chatupdate.example, https://imenv.chat-service.example, ...), so besides the
// stand-in server's own port they are served over HTTPS on 127.0.0.1:443 with the build's key
// store (-Dstandin.keystore); the JVM maps the hosts to 127.0.0.1 and trusts that certificate.
// Tests can make the next update requests fail (HTTP 500), change an environment's IM proto
// version and drop an environment.
package stand.in.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatDesk {

    private static volatile ChatDesk current;
    private static HttpsServer https;

    private final Map<String, Integer> protoVersions = new HashMap<String, Integer>();
    private final Map<String, String> bundleVersions = new HashMap<String, String>();
    private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
    private int failures;
    private int updateRequests;

    private ChatDesk() {
        protoVersions.put("production", 3);
        publishBundle("production", "1.0.1");
    }

    /** Called from StandInServer's constructor: registers the env endpoint and serves HTTPS. */
    static void register(final StandInServer standIn) {
        final ChatDesk desk = new ChatDesk();
        current = desk;
        standIn.register("/api/im/env", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.env(StandInServer.value(params, "env"));
            }
        });
        String keyStore = System.getProperty("standin.keystore");
        if (keyStore == null) {
            return;
        }
        try {
            stop();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(keyStore);
            ks.load(in, "changeit".toCharArray());
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String path = exchange.getRequestURI().getPath();
                    if (path.equals("/api/curpatch")) {
                        desk.curpatch(exchange);
                    } else if (path.startsWith("/bundles/")) {
                        desk.bundle(exchange, path.substring("/bundles/".length()));
                    } else {
                        standIn.serve(exchange);
                    }
                }
            });
            https.start();
            System.out.println("stand-in server: chat servers on https://127.0.0.1:443");
        } catch (Exception e) {
            System.out.println("stand-in server: no HTTPS on 443: " + e);
        }
    }

    /** Called from StandInServer's stop: the HTTPS port is closed. */
    static void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    /** The chat servers of the last started stand-in server. */
    public static ChatDesk current() {
        return current;
    }

    /** The next count update requests are answered with HTTP 500. */
    public synchronized void failUpdates(int count) {
        failures = count;
    }

    public synchronized int updateRequests() {
        return updateRequests;
    }

    public synchronized void setProtoVersion(String env, int version) {
        protoVersions.put(env, version);
    }

    /** The environment is no longer known to the env and update servers. */
    public synchronized void removeEnvironment(String env) {
        protoVersions.remove(env);
        bundleVersions.remove(env);
    }

    private synchronized void publishBundle(String env, String version) {
        try {
            byte[] bundle = ("/* lilithchat " + version + ": placeholder of the chat's React Native JS bundle, from the update server */\n").getBytes("UTF-8");
            String meta = "{\"version\":\"" + version + "\",\"bundle_hash\":\"" + StandInServer.md5(bundle) + "\"}";
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(zip);
            out.putNextEntry(new ZipEntry("lilithchat.android.jsbundle"));
            out.write(bundle);
            out.putNextEntry(new ZipEntry("meta.json"));
            out.write(meta.getBytes("UTF-8"));
            out.close();
            zips.put(version, zip.toByteArray());
            bundleVersions.put(env, version);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The environment's IM and biz hosts and proto version, with the md5 of that info. */
    private synchronized String env(String env) {
        Integer proto = protoVersions.get(env);
        if (proto == null) {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("result", "fail");
            answer.put("msg", "no environment " + env);
            return StandInServer.json(answer);
        }
        Map<String, Object> im = new LinkedHashMap<String, Object>();
        im.put("host", "im.chat-service.example");
        im.put("port", 8443);
        im.put("detect_port", 8444);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("access_type", 1);
        info.put("im_configs", Collections.singletonList(im));
        info.put("biz_configs", Collections.singletonList("https://biz.chat-service.example"));
        info.put("biz_detect_port", 443);
        info.put("im_proto_version", String.valueOf(proto));
        info.put("name", env);
        info.put("md5", StandInServer.md5(StandInServer.json(info).getBytes()));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", "success");
        answer.put("env_info", info);
        return StandInServer.json(answer);
    }

    /** The newest bundle of the env the client names: its zip's url and md5, version and stage. */
    private void curpatch(HttpExchange exchange) throws IOException {
        String request = StandInServer.readBody(exchange.getRequestBody());
        int status = 200;
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        synchronized (this) {
            updateRequests++;
            String version = null;
            try {
                version = bundleVersions.get(new JSONObject(request).optString("env"));
            } catch (Exception e) {
                // not JSON: no env
            }
            if (failures > 0) {
                failures--;
                status = 500;
                answer.put("result", -1);
                answer.put("msg", "server error");
            } else if (version == null) {
                answer.put("result", 1001);
                answer.put("msg", "unknown env");
            } else {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("url", "https://chatupdate.example/bundles/" + version + ".zip");
                data.put("md5", StandInServer.md5(zips.get(version)));
                data.put("version", version);
                data.put("min_version", "1.0.0");
                data.put("stage", "release");
                answer.put("result", 0);
                answer.put("data", data);
            }
        }
        String body = StandInServer.json(answer);
        System.out.println("stand-in server: /api/curpatch " + request + " -> " + status + " " + body);
        StandInServer.send(exchange, status, "application/json; charset=UTF-8", body.getBytes("UTF-8"));
    }

    private void bundle(HttpExchange exchange, String name) throws IOException {
        byte[] zip;
        synchronized (this) {
            zip = zips.get(name.replace(".zip", ""));
        }
        System.out.println("stand-in server: /bundles/" + name + " -> " + (zip == null ? "404" : zip.length + " bytes"));
        StandInServer.send(exchange, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
    }

}
