// Host example: console commands for the bridge website stand-in (start it, queue commands on it, show what it got).
package host;

import static host.Console.fail;
import static host.Console.opts;

import com.google.gson.JsonParser;
import java.util.List;
import java.util.Map;

final class BridgeCommands {
    private static BridgeSite site;

    static void register() {
        Console.register("bridge", (h, a, out) -> {
            switch (a[0]) {
                case "start" -> {
                    boolean port = a.length > 1 && !a[1].contains("=");
                    Map<String, String> o = opts(a, port ? 2 : 1);
                    if (site != null) {
                        site.stop();
                        site = null;
                    }
                    site = new BridgeSite(port ? Integer.parseInt(a[1]) : 0, o.getOrDefault("token", ""));
                    h.config().set("bridgeUrl", site.url());
                    out.println("bridge site at " + site.url() + (o.containsKey("token") ? " with a token" : "") + ", bridgeUrl set");
                }
                case "stop" -> {
                    site().stop();
                    site = null;
                    out.println("bridge site stopped");
                }
                case "queue" -> {
                    String json = String.join(" ", List.of(a).subList(1, a.length));
                    out.println("queued command " + site().queue(JsonParser.parseString(json).getAsJsonObject()));
                }
                case "show" -> {
                    BridgeSite s = site();
                    out.println("heartbeats: " + s.heartbeats() + (s.heartbeat() != null ? ", last " + s.heartbeat() : ""));
                    out.println("queued: " + s.queued());
                    s.acks().forEach(ack -> out.println("ack " + ack));
                }
                default -> fail("bridge start [PORT] [token=TOKEN] | stop | queue JSON | show");
            }
        });
    }

    private static BridgeSite site() {
        return site != null ? site : fail("no bridge site: bridge start [PORT]");
    }
}
