package com.tencent.zebra.stub.server;

import CommonClientInterface.stRspHeader;
import DCClientInterface.stDataCollectionReq;
import LBSClientInterfaceV2.GPSTYPE;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetLbsCombinReq;
import LBSClientInterfaceV2.stGetLbsCombinRsp;
import LBSClientInterfaceV2.stGetPoiInfoReq;
import LBSClientInterfaceV2.stGetPoiInfoRsp;
import LBSClientInterfaceV2.stGetWeatherReq;
import LBSClientInterfaceV2.stGetWeatherRsp;
import LBSClientInterfaceV2.stPoiInfo;
import LBSClientInterfaceV2.stPositionInfo;
import LBSClientInterfaceV2.stWeatherInfo;
import WMDBClientInterface.stAD;
import WMDBClientInterface.stCategory;
import WMDBClientInterface.stOpDataItem;
import WMDBClientInterface.stRetCodes;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;
import WMDBClientInterface.stWMResource;
import WMDBClientInterface.stWatermark;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the outside servers the app talks to (watermark catalogue, LBS POI and weather,
 * data collection, black list, resource downloads), which can't be had: one HTTP server on
 * 127.0.0.1 that computes each answer from the request and the data folder, by default
 * stubs/server-data (system property "zebra.server.data"), whose catalogue.xml it reads at start.
 * <p>
 * POST bodies are UniPacket bytes (as NetworkTool and DataReport send them); the reply is a
 * UniPacket with "stRspHeader" and the function's response struct:
 * <ul>
 * <li>/wmdb, mAppSvr.WmDB: "stWMDBCombinRsp", each section (watermarks with categories,
 * resources, ads, operation data) in full when its catalogue version is newer than the client's.
 * <li>/lbsGetLBSCombin, /lbsGetPoiInfo, /lbsGetWeather (LBS base + function name, as NetworkTool
 * appends it): the nearest city and the POIs near the given point, nearest first; a keyword POI
 * search; the weather of the nearest city.
 * <li>/report, dataCollection.uploadData: counts the data packages and answers OK.
 * </ul>
 * GET /game/selfrp counts the start reports that name a user (uin) and answers "0";
 * GET /blacklist answers the catalogue's black list text; GET /res/&lt;path&gt; a file of the data
 * folder, where zip/&lt;sid&gt;.zip is built from the folder wm/&lt;sid&gt;/ (entries
 * &lt;sid&gt;/&lt;file&gt;). The app's addresses point here through AddressUtil, which reads the
 * base from the system property "zebra.server".
 */
public class StubServer {
    private static final int BAD_REQUEST = -1;
    private static final int NO_CITY = 1;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    /** Catalogue records by element name, each a map of its attributes ("#text": its text). */
    private final Map<String, List<Map<String, String>>> catalogue;
    private final AtomicInteger reportedPackages = new AtomicInteger();
    private final AtomicInteger startReports = new AtomicInteger();

    private StubServer(int port) throws IOException {
        dataDir = new File(System.getProperty("zebra.server.data", "stubs/server-data"));
        catalogue = load(new File(dataDir, "catalogue.xml"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port.
     */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;", the value for the system property "zebra.server". */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Start reports received by /game/selfrp so far. */
    public int startReports() {
        return startReports.get();
    }

    /** Data packages received by /report so far. */
    public int reportedPackages() {
        return reportedPackages.get();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(18080);
        System.out.println("StubServer at " + stub.base() + ", data " + stub.dataDir);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                answerPacket(exchange, path, readAll(exchange.getRequestBody()));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/blacklist")) {
                send(exchange, 200, "application/json; charset=utf-8",
                        first("blacklist").get("#text").trim().getBytes("UTF-8"));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/game/selfrp")) {
                // A start report names the signed-in user: uin=<number greater than 0>.
                String query = exchange.getRequestURI().getQuery();
                Matcher uin = Pattern.compile("(^|&)uin=([1-9][0-9]*)")
                        .matcher(query == null ? "" : query);
                if (uin.find()) {
                    startReports.incrementAndGet();
                    send(exchange, 200, "text/plain", "0".getBytes("UTF-8"));
                } else {
                    send(exchange, 400, "text/plain", new byte[0]);
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/res/")) {
                byte[] file = resource(path.substring("/res/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, contentType(path), file);
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /**
     * Routes by the packet's servant and function, which must have been posted to their path.
     */
    private void answerPacket(HttpExchange exchange, String path, byte[] body) throws IOException {
        UniPacket request = new UniPacket();
        request.setEncodeName("UTF-8");
        try {
            request.decode(body);
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        String servant = request.getServantName();
        String func = request.getFuncName();
        UniPacket reply = new UniPacket();
        reply.setServantName(servant);
        reply.setFuncName(func);
        reply.setEncodeName("UTF-8");
        stRspHeader header = new stRspHeader();
        header.sErrmsg = "";
        reply.put("stRspHeader", header);
        if (request.get("stReqHeader") == null) {
            fail(header, BAD_REQUEST, "no stReqHeader");
        } else if ("mAppSvr".equals(servant) && "WmDB".equals(func) && path.equals("/wmdb")) {
            stWMDBCombinReq req = request.get("stWMDBCombinReq");
            if (req == null) {
                fail(header, BAD_REQUEST, "no stWMDBCombinReq");
            } else {
                reply.put("stWMDBCombinRsp", watermarkDb(req.versions));
            }
        } else if ("LBS".equals(servant) && path.equals("/lbs" + func)
                && "GetLBSCombin".equals(func)) {
            stGetLbsCombinReq req = request.get("stGetLbsCombinReq");
            if (req == null || req.stGps == null) {
                fail(header, BAD_REQUEST, "no position");
            } else {
                stGetLbsCombinRsp rsp = new stGetLbsCombinRsp();
                Map<String, String> city = nearestCity(req.stGps);
                if (city != null) {
                    rsp.stPosition = new stPositionInfo();
                    rsp.stPosition.strCountry = city.get("country");
                    rsp.stPosition.strDisplayName = city.get("name");
                }
                rsp.stPoiInfo = new stGetPoiInfoRsp();
                rsp.stPoiInfo.vPoiList = pois(req.stGps, null,
                        number(first("catalogue").get("poiRadius")), 0, req.iReqNum);
                reply.put("stGetLbsCombinRsp", rsp);
            }
        } else if ("LBS".equals(servant) && path.equals("/lbs" + func)
                && "GetPoiInfo".equals(func)) {
            stGetPoiInfoReq req = request.get("stGetPoiInfoReq");
            if (req == null || req.stGps == null) {
                fail(header, BAD_REQUEST, "no position");
            } else {
                stGetPoiInfoRsp rsp = new stGetPoiInfoRsp();
                rsp.vPoiList = pois(req.stGps, req.strKeyWord, req.iDistance,
                        Math.max(req.iPage - 1, 0) * req.iNum, req.iNum);
                reply.put("stGetPoiInfoRsp", rsp);
            }
        } else if ("LBS".equals(servant) && path.equals("/lbs" + func)
                && "GetWeather".equals(func)) {
            stGetWeatherReq req = request.get("stGetWeatherReq");
            Map<String, String> city = req == null || req.stGps == null ? null
                    : nearestCity(req.stGps);
            if (city == null) {
                fail(header, NO_CITY, "no weather for this place");
            } else {
                stGetWeatherRsp rsp = new stGetWeatherRsp();
                rsp.stWeather = weather(city);
                reply.put("stGetWeatherRsp", rsp);
            }
        } else if ("dataCollection".equals(servant) && "uploadData".equals(func)
                && path.equals("/report")) {
            stDataCollectionReq req = request.get("stDataCollectionReq");
            if (req == null) {
                fail(header, BAD_REQUEST, "no stDataCollectionReq");
            } else if (req.dataPackages != null) {
                reportedPackages.addAndGet(req.dataPackages.size());
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", reply.encode());
    }

    private static void fail(stRspHeader header, int ret, String message) {
        header.iRet = ret;
        header.sErrmsg = message;
    }

    /**
     * The catalogue's current versions and every section whose version is newer than the
     * client's (a missing versions struct counts as all 0); other sections are "without data".
     */
    private stWMDBCombinRsp watermarkDb(stVersions client) {
        if (client == null) {
            client = new stVersions();
        }
        Map<String, String> v = first("versions");
        stWMDBCombinRsp rsp = new stWMDBCombinRsp();
        rsp.curVersions = new stVersions();
        rsp.curVersions.watermarkVersion = integer(v.get("watermark"));
        rsp.curVersions.wmResourceVersion = integer(v.get("wmResource"));
        rsp.curVersions.adVersion = integer(v.get("ad"));
        rsp.curVersions.opVersion = integer(v.get("op"));
        rsp.curVersions.androidPushVersion = integer(v.get("androidPush"));
        rsp.curVersions.flashSceenVersion = integer(v.get("flashScreen"));
        rsp.retures = new stRetCodes();

        if (rsp.curVersions.watermarkVersion > client.watermarkVersion) {
            rsp.retures.retWatermark = 1;
            rsp.categories = new ArrayList<stCategory>();
            for (Map<String, String> r : records("category")) {
                stCategory c = new stCategory();
                c.id = r.get("id");
                c.name = r.get("name");
                c.priority = integer(r.get("priority"));
                c.iconUrl = url(r.get("icon"));
                c.iconSelectedUrl = url(r.get("iconSelected"));
                rsp.categories.add(c);
            }
            rsp.watermarks = new ArrayList<stWatermark>();
            for (Map<String, String> r : records("watermark")) {
                stWatermark w = new stWatermark();
                w.id = r.get("id");
                w.categoryId = r.get("category");
                w.name = r.get("name");
                w.thumbUrl = url(r.get("thumb"));
                w.packageUrl4Android = url(r.get("package"));
                w.miniSupportVersion = (float) number(r.get("minVersion"));
                w.mask = integer(r.get("mask"));
                w.version = integer(r.get("version"));
                w.priority = integer(r.get("priority"));
                rsp.watermarks.add(w);
            }
        }
        if (rsp.curVersions.wmResourceVersion > client.wmResourceVersion) {
            rsp.retures.retWMResource = 1;
            rsp.wmResources = new ArrayList<stWMResource>();
            for (Map<String, String> r : records("resource")) {
                stWMResource res = new stWMResource();
                res.wmId = r.get("wmId");
                res.isEncrypted = Boolean.parseBoolean(r.get("encrypted"));
                res.version = integer(r.get("version"));
                res.xmlResUrl = url(r.get("url"));
                rsp.wmResources.add(res);
            }
        }
        if (rsp.curVersions.adVersion > client.adVersion) {
            rsp.retures.retAD = 1;
            rsp.ads = new ArrayList<stAD>();
            for (Map<String, String> r : records("ad")) {
                stAD ad = new stAD();
                ad.appid = integer(r.get("appid"));
                ad.title = r.get("title");
                ad.content = r.get("content");
                ad.coverUrl = url(r.get("cover"));
                ad.mode = integer(r.get("mode"));
                ad.onOff = integer(r.get("onOff"));
                ad.wmId = r.get("wmId");
                ad.wmPackageUrl = url(r.get("wmPackage"));
                ad.packageUrl = url(r.get("package"));
                ad.packageVersion = integer(r.get("packageVersion"));
                ad.positionId = integer(r.get("positionId"));
                ad.isUpdated = Boolean.parseBoolean(r.get("updated"));
                ad.version = integer(r.get("version"));
                rsp.ads.add(ad);
            }
        }
        if (rsp.curVersions.opVersion > client.opVersion) {
            rsp.retures.retOperation = 1;
            rsp.opData = new ArrayList<stOpDataItem>();
            for (Map<String, String> r : records("op")) {
                stOpDataItem op = new stOpDataItem();
                op.wmId = r.get("wmId");
                op.sceneId = r.get("sceneId");
                op.mask = integer(r.get("mask"));
                op.bgtime = r.get("begin");
                op.edtime = r.get("end");
                rsp.opData.add(op);
            }
        }
        return rsp;
    }

    /**
     * POIs within radius metres of at whose name holds keyword (if any), nearest first; skip, then
     * at most max.
     */
    private ArrayList<stPoiInfo> pois(final stGPS at, String keyword, double radius, int skip,
            int max) {
        ArrayList<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : records("poi")) {
            if (distance(at, r) <= radius
                    && (keyword == null || keyword.isEmpty() || r.get("name").contains(keyword))) {
                found.add(r);
            }
        }
        Collections.sort(found, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Double.compare(distance(at, a), distance(at, b));
            }
        });
        ArrayList<stPoiInfo> list = new ArrayList<stPoiInfo>();
        for (int i = skip; i < found.size() && list.size() < max; i++) {
            Map<String, String> r = found.get(i);
            stPoiInfo poi = new stPoiInfo();
            poi.strName = r.get("name");
            poi.strCountry = r.get("country");
            poi.iType = integer(r.get("type"));
            poi.stGps = new stGPS();
            poi.stGps.fLon = number(r.get("lon"));
            poi.stGps.fLat = number(r.get("lat"));
            poi.stGps.eType = GPSTYPE.GPS_MARS.value();
            list.add(poi);
        }
        return list;
    }

    /** The city nearest to at, or null when none lies within the catalogue's cityRadius. */
    private Map<String, String> nearestCity(stGPS at) {
        Map<String, String> nearest = null;
        double best = number(first("catalogue").get("cityRadius"));
        for (Map<String, String> r : records("city")) {
            double d = distance(at, r);
            if (d <= best) {
                best = d;
                nearest = r;
            }
        }
        return nearest;
    }

    private static stWeatherInfo weather(Map<String, String> city) {
        stWeatherInfo w = new stWeatherInfo();
        w.iCityCode = integer(city.get("code"));
        w.strCityName = city.get("name");
        w.iWeather = integer(city.get("weather"));
        w.iWind = integer(city.get("wind"));
        w.iWindForce = integer(city.get("windForce"));
        w.iTempCurr = integer(city.get("temp"));
        w.iTempMax = integer(city.get("max"));
        w.iTempMin = integer(city.get("min"));
        w.strSunriseTime = city.get("sunrise");
        w.strSunsetTime = city.get("sunset");
        w.iPM2p5 = integer(city.get("pm25"));
        return w;
    }

    /** Great-circle distance in metres. */
    private static double distance(stGPS at, Map<String, String> place) {
        double lat1 = Math.toRadians(at.fLat);
        double lat2 = Math.toRadians(number(place.get("lat")));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(number(place.get("lon")) - at.fLon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * A file of the data folder, or for zip/&lt;sid&gt;.zip the zipped folder wm/&lt;sid&gt;/;
     * null when there is none. Empty segments ("res//a") are skipped, ".." is refused.
     */
    private byte[] resource(String relative) throws IOException {
        StringBuilder clean = new StringBuilder();
        for (String segment : relative.split("/")) {
            if (segment.equals("..")) {
                return null;
            }
            if (!segment.isEmpty()) {
                clean.append(clean.length() == 0 ? "" : "/").append(segment);
            }
        }
        String path = clean.toString();
        if (path.startsWith("zip/") && path.endsWith(".zip") && path.indexOf('/', 4) < 0) {
            String sid = path.substring(4, path.length() - 4);
            File dir = new File(dataDir, "wm/" + sid);
            return dir.isDirectory() ? zip(sid, dir) : null;
        }
        File file = new File(dataDir, path);
        if (path.isEmpty() || !file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] zip(String sid, File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            out.putNextEntry(new ZipEntry(sid + "/" + file.getName()));
            InputStream in = new FileInputStream(file);
            try {
                out.write(readAll(in));
            } finally {
                in.close();
            }
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        return path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    /** base/res/path for a catalogue path, null for none. */
    private String url(String path) {
        return path == null ? null : base() + "/res/" + path;
    }

    private List<Map<String, String>> records(String name) {
        List<Map<String, String>> list = catalogue.get(name);
        return list == null ? Collections.<Map<String, String>>emptyList() : list;
    }

    private Map<String, String> first(String name) {
        return records(name).get(0);
    }

    private static int integer(String value) {
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private static double number(String value) {
        return value == null ? 0 : Double.parseDouble(value.trim());
    }

    /**
     * The root element and its child elements as attribute maps, grouped by element name, so
     * handler threads share only read-only maps.
     */
    private static Map<String, List<Map<String, String>>> load(File file) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IOException("cannot read " + file, e);
        }
        HashMap<String, List<Map<String, String>>> records =
                new HashMap<String, List<Map<String, String>>>();
        add(records, root);
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                add(records, (Element) node);
            }
        }
        return records;
    }

    private static void add(Map<String, List<Map<String, String>>> records, Element element) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        attributes.put("#text", element.getTextContent());
        List<Map<String, String>> list = records.get(element.getTagName());
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            records.put(element.getTagName(), list);
        }
        list.add(attributes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
