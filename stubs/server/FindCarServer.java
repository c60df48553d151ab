/*
 * Replacement of the parking lot's SOAP "FindCarService" (the real one can't be had): an in-memory
 * server on loopback, seeded from findcarserver.json beside it. It answers the operations
 * DssServiceStubImp calls with {"RspCode":0,"RspData":...} inside a SOAP 1.1 reply, serves a plain
 * PNG per map and per car photo, and computes routes between the two points it is sent.
 * Coordinates are relative to the map image's centre, y pointing up.
 * Run on its own: java FindCarServer [port]   (prints the text of a QR code to scan)
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;

public class FindCarServer {

    private static final String NS = "http://webservice.vendor.example";

    private final HttpServer http;
    private final JsonArray maps;
    private final JsonArray devices;
    private final JsonArray cars;

    public FindCarServer(int port) throws IOException {
        try (InputStream in = FindCarServer.class.getResourceAsStream("/findcarserver.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            maps = data.getAsJsonArray("maps");
            devices = data.getAsJsonArray("devices");
            cars = data.getAsJsonArray("cars");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/admin/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The text of the QR code that hangs at a device. */
    public String qrText(String serialNumber) {
        return "http://127.0.0.1:" + port() + "/findcar?sn={SN:" + serialNumber + "}";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] reply;
        String type;
        int status = 200;
        try {
            if (path.startsWith("/admin/maps/") || path.startsWith("/admin/cars/")) {
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
                JsonObject map = ParkServer.find(maps, "mapId", name);
                reply = ParkServer.png(map == null ? 480 : map.get("width").getAsInt(), map == null ? 320 : map.get("height").getAsInt(),
                        map == null ? new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.8f)) : new Color(0xECEFF1));
                type = "image/png";
            } else {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(ParkServer.readAll(ex.getRequestBody())));
                Element body = (Element) request.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
                Element operation = firstElement(body);
                String name = operation.getLocalName();
                String json;
                synchronized (this) {
                    json = operation(name, operation, ex.getRequestHeaders().getFirst("Host"));
                }
                if (json == null) {
                    status = 500;
                    reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown operation "
                            + name + "</faultstring></soap:Fault>");
                } else {
                    reply = envelope("<ns:" + name + "Response xmlns:ns=\"" + NS + "\"><ns:return>" + escape(json)
                            + "</ns:return></ns:" + name + "Response>");
                }
                type = "text/xml;charset=UTF-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>");
            type = "text/xml;charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** The JSON answer of one operation, or null for an unknown one. */
    private String operation(String name, Element op, String host) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("RspCode", 0);
        switch (name) {
            case "getAllMaps": {
                JsonArray list = new JsonArray();
                for (JsonElement e : maps) {
                    JsonObject m = new JsonObject();
                    m.add("mapId", e.getAsJsonObject().get("mapId"));
                    m.add("mapName", e.getAsJsonObject().get("mapName"));
                    list.add(m);
                }
                rsp.add("RspData", list);
                break;
            }
            case "getLocationBySerialNumber": {
                JsonObject device = ParkServer.find(devices, "serialNumber", param(op, "serialNumber"));
                if (device == null) {
                    rsp.addProperty("RspCode", 1);
                    rsp.add("RspData", null);
                } else {
                    JsonObject area = device.deepCopy();
                    area.remove("serialNumber");
                    rsp.add("RspData", area);
                }
                break;
            }
            case "getMapImgUrlByMapId": {
                JsonObject map = ParkServer.find(maps, "mapId", param(op, "mapId"));
                JsonObject url = new JsonObject();
                url.addProperty("imgUrl", map == null ? "" : "http://" + host + "/admin/maps/" + map.get("mapId").getAsString() + ".png");
                rsp.add("RspData", url);
                break;
            }
            case "searchCarInfoByPlateNumber": {
                String plate = JsonParser.parseString(param(op, "searchJson")).getAsJsonObject().get("CarNum").getAsString().toUpperCase();
                JsonArray found = new JsonArray();
                for (JsonElement e : cars) {
                    JsonObject car = e.getAsJsonObject();
                    if (!plate.isEmpty() && car.get("carNum").getAsString().toUpperCase().contains(plate)) {
                        JsonObject c = car.deepCopy();
                        c.addProperty("carImgUrl", "http://" + host + "/admin/cars/" + car.get("carNum").getAsString() + ".png");
                        found.add(c);
                    }
                }
                rsp.add("RspData", found);
                break;
            }
            case "getRouter":
                rsp.add("RspData", route(JsonParser.parseString(param(op, "locations")).getAsJsonArray()));
                break;
            default:
                return null;
        }
        return rsp.toString();
    }

    /**
     * From the start straight to the aisle that makes the way shortest, along it, then straight to
     * the end; the points lie on the end's map. Unknown maps give no points.
     */
    private JsonArray route(JsonArray locations) {
        JsonArray points = new JsonArray();
        if (locations.size() < 2) {
            return points;
        }
        JsonObject start = locations.get(0).getAsJsonObject();
        JsonObject end = locations.get(1).getAsJsonObject();
        String mapId = end.get("mapId").getAsString();
        JsonObject map = ParkServer.find(maps, "mapId", mapId);
        if (map == null) {
            return points;
        }
        double sx = num(start, "pointX"), sy = num(start, "pointY"), ex = num(end, "pointX"), ey = num(end, "pointY");
        double aisle = 0;
        double best = Double.MAX_VALUE;
        for (JsonElement a : map.getAsJsonArray("aisleY")) {
            double way = Math.abs(sy - a.getAsDouble()) + Math.abs(ey - a.getAsDouble());
            if (way < best) {
                best = way;
                aisle = a.getAsDouble();
            }
        }
        addPoint(points, mapId, sx, sy);
        addPoint(points, mapId, sx, aisle);
        addPoint(points, mapId, ex, aisle);
        addPoint(points, mapId, ex, ey);
        return points;
    }

    private static void addPoint(JsonArray points, String mapId, double x, double y) {
        JsonObject p = new JsonObject();
        p.addProperty("mapId", mapId);
        p.addProperty("pointX", String.valueOf(Math.round(x)));
        p.addProperty("pointY", String.valueOf(Math.round(y)));
        points.add(p);
    }

    private static double num(JsonObject o, String key) {
        return Double.parseDouble(o.get(key).getAsString());
    }

    // ---- helpers

    private static String param(Element op, String name) {
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        FindCarServer server = new FindCarServer(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
        System.out.println("FindCarServer on port " + server.port() + "; QR code text: " + server.qrText("D001"));
    }
}
