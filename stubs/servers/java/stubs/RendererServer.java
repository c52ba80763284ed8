/*
 * Runs two loopback endpoints whose ports are picked at start: a daemon thread answers SSDP
 * searches over UDP, and the HTTP server serves the device and service descriptions and passes
 * SOAP control posts to control. control reads and changes the shared uri, state and refusePlay
 * under the instance lock. handle picks status 500 by finding <s:Fault> in control's output. Play
 * only sets TRANSITIONING, and transportState turns that into PLAYING when it is read 300 ms or
 * more later.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a UPnP/DLNA TV: answers SSDP M-SEARCH on a loopback UDP port, serves its
 * MediaRenderer description and takes AVTransport SOAP actions, keeping the URI and transport state.
 */
public class RendererServer {
    public static final String NAME = "客厅电视";
    private static final String DEVICE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";
    /** Each action with its in arguments, then after "/" its out arguments. */
    private static final String[][] ACTIONS = {
            {"SetAVTransportURI", "InstanceID", "CurrentURI", "CurrentURIMetaData"},
            {"Play", "InstanceID", "Speed"},
            {"Pause", "InstanceID"},
            {"Stop", "InstanceID"},
            {"GetTransportInfo", "InstanceID", "/", "CurrentTransportState", "CurrentTransportStatus", "CurrentSpeed"}};

    private final HttpServer http;
    private final DatagramSocket ssdp;
    private final String udn = "uuid:" + UUID.randomUUID();
    private String uri = "";
    private String state = "NO_MEDIA_PRESENT";
    private long playAt;
    private boolean refusePlay;

    private RendererServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
    }

    public static RendererServer start() throws IOException {
        RendererServer tv = new RendererServer();
        tv.http.start();
        Thread thread = new Thread(tv::answerSearches, "ssdp-stub");
        thread.setDaemon(true);
        thread.start();
        return tv;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    public void close() {
        ssdp.close();
        http.stop(0);
    }

    public synchronized String currentUri() {
        return uri;
    }

    /** NO_MEDIA_PRESENT, STOPPED, TRANSITIONING (the first 300 ms after Play), PLAYING or PAUSED_PLAYBACK. */
    public synchronized String transportState() {
        if (state.equals("TRANSITIONING") && System.currentTimeMillis() - playAt >= 300) state = "PLAYING";
        return state;
    }

    /** While set, Play answers a SOAP fault (701) and the state stays as it is. */
    public synchronized void setRefusePlay(boolean refuse) {
        refusePlay = refuse;
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(request);
                if (!request.startsWith("M-SEARCH") || !request.toLowerCase().contains("ssdp:discover") || !st.find()) continue;
                for (String target : new String[]{"upnp:rootdevice", udn, DEVICE, SERVICE}) {
                    if (!st.group(1).equals("ssdp:all") && !st.group(1).equals(target)) continue;
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + url() + "/description.xml\r\n"
                            + "SERVER: Linux/5.10 UPnP/1.0 StubRenderer/1.0\r\nST: " + target + "\r\nUSN: " + udn + (target.equals(udn) ? "" : "::" + target)
                            + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    // Answers go out at once, without the random delay of up to MX seconds that
                    // UPnP asks of devices.
                    ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!ssdp.isClosed()) e.printStackTrace();
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String body;
        if (path.equals("/description.xml")) {
            body = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + DEVICE
                    + "</deviceType><friendlyName>" + NAME + "</friendlyName><manufacturer>Stub</manufacturer><modelName>StubRenderer</modelName><UDN>" + udn
                    + "</UDN><serviceList><service><serviceType>" + SERVICE + "</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                    + "<SCPDURL>/AVTransport/scpd.xml</SCPDURL><controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL>"
                    + "</service></serviceList></device></root>";
        } else if (path.equals("/AVTransport/scpd.xml")) {
            body = scpd();
        } else if (path.equals("/AVTransport/control") && ex.getRequestMethod().equals("POST")) {
            String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
            String out = control(action.substring(action.indexOf('#') + 1), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            code = out.contains("<s:Fault>") ? 500 : 200;
            body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + out + "</s:Body></s:Envelope>";
        } else {
            // The eventSubURL given in the description also ends up here with a 404, so GENA
            // subscriptions to AVTransport events are not served, as a UPnP renderer would serve
            // them.
            code = 404;
            body = "";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private synchronized String control(String action, String envelope) {
        String out = "";
        switch (action) {
            case "SetAVTransportURI":
                Matcher m = Pattern.compile("<(?:\\w+:)?CurrentURI>(.*?)</(?:\\w+:)?CurrentURI>", Pattern.DOTALL).matcher(envelope);
                if (!m.find() || m.group(1).trim().isEmpty()) return fault(402, "Invalid Args");
                uri = m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
                state = "STOPPED";
                break;
            case "Play":
                if (refusePlay || uri.isEmpty()) return fault(701, "Transition not available");
                if (!transportState().equals("PLAYING")) {
                    state = "TRANSITIONING";
                    playAt = System.currentTimeMillis();
                }
                break;
            case "Pause":
                if (!transportState().equals("PLAYING")) return fault(701, "Transition not available");
                state = "PAUSED_PLAYBACK";
                break;
            case "Stop":
                if (uri.isEmpty()) return fault(701, "Transition not available");
                state = "STOPPED";
                break;
            case "GetTransportInfo":
                out = "<CurrentTransportState>" + transportState() + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
                break;
            default:
                return fault(401, "Invalid Action");
        }
        return "<u:" + action + "Response xmlns:u=\"" + SERVICE + "\">" + out + "</u:" + action + "Response>";
    }

    private static String fault(int code, String description) {
        return "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>";
    }

    /** The service description; each argument relates to an A_ARG_TYPE_ variable of its own name. */
    private static String scpd() {
        StringBuilder b = new StringBuilder("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        Set<String> variables = new LinkedHashSet<>();
        for (String[] action : ACTIONS) {
            b.append("<action><name>").append(action[0]).append("</name><argumentList>");
            String direction = "in";
            for (int i = 1; i < action.length; i++) {
                if (action[i].equals("/")) {
                    direction = "out";
                } else {
                    variables.add(action[i]);
                    b.append("<argument><name>").append(action[i]).append("</name><direction>").append(direction)
                            .append("</direction><relatedStateVariable>A_ARG_TYPE_").append(action[i]).append("</relatedStateVariable></argument>");
                }
            }
            b.append("</argumentList></action>");
        }
        b.append("</actionList><serviceStateTable>");
        for (String v : variables) {
            b.append("<stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_").append(v).append("</name><dataType>").append(v.equals("InstanceID") ? "ui4" : "string")
                    .append("</dataType></stateVariable>");
        }
        return b.append("</serviceStateTable></scpd>").toString();
    }
}
