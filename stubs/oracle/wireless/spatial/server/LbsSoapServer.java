/*
 * Stand-in for the location-based-services SOAP server that the spatial clients
 * (oracle.wireless.spatial.soap.LbsSoapClient*) call. A small HTTP endpoint on 127.0.0.1 that
 * dispatches on URN and operation and computes its answers from LbsData (lbs-data.txt):
 * geocoding, reverse geocoding, phone look-ups, maps (images drawn with ImageIO and served at
 * the URL it returns), routes and yellow pages. Payloads use LbsSoapClient's own serializers.
 *
 * Start: java oracle.wireless.spatial.server.LbsSoapServer  (settings: -Dlbs.port=8090,
 * -Dlbs.data=stubs/oracle/wireless/spatial/server/lbs-data.txt)
 */
package oracle.wireless.spatial.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.core.PointImpl;
import oracle.wireless.spatial.mapper.BoundingBox;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingOption;
import oracle.wireless.spatial.router.RoutingResult;
import oracle.wireless.spatial.router.RoutingSettings;
import oracle.wireless.spatial.server.LbsData.Business;
import oracle.wireless.spatial.server.LbsData.Edge;
import oracle.wireless.spatial.server.LbsData.Node;
import oracle.wireless.spatial.soap.LbsSoapClient;
import oracle.wireless.spatial.yp.YPBusiness;
import oracle.wireless.spatial.yp.YPCategory;

import org.apache.soap.util.xml.DOM2Writer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LbsSoapServer
{
  private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
  private static final int MAP_WIDTH = 320, MAP_HEIGHT = 240;

  private final LbsData data;
  private final HttpServer http;

  /** Starts the server on 127.0.0.1 (port 0 picks a free port). */
  public LbsSoapServer(int port, File dataFile) throws IOException
  {
    data = new LbsData(dataFile);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public int getPort() { return http.getAddress().getPort(); }

  /** The endpoint URL to give SpatialManager.set. */
  public String getURL() { return "http://127.0.0.1:" + getPort() + "/lbs"; }

  public void stop() { http.stop(0); }

  public static void main(String[] args) throws IOException
  {
    LbsSoapServer server = new LbsSoapServer(Integer.getInteger("lbs.port", 8090),
        new File(System.getProperty("lbs.data", "stubs/oracle/wireless/spatial/server/lbs-data.txt")));
    System.out.println("LBS SOAP server at " + server.getURL());
  }

// HTTP

  private void handle(HttpExchange ex) throws IOException
  {
    byte[] body;
    String type;
    int status = 200;
    try
    {
      if (ex.getRequestURI().getPath().endsWith("/map"))
      {
        Map<String, String> q = query(ex.getRequestURI());
        String format = q.getOrDefault("format", "GIF");
        body = drawMap(q, format);
        type = format.equals("WBMP") ? "image/vnd.wap.wbmp" : "image/" + format.toLowerCase();
      }
      else
      {
        body = soap(ex).getBytes("UTF-8");
        type = "text/xml; charset=utf-8";
      }
    }
    catch (Exception e)
    {
      status = 500;
      body = envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                      + escape(String.valueOf(e)) + "</faultstring></SOAP-ENV:Fault>").getBytes("UTF-8");
      type = "text/xml; charset=utf-8";
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(body);
    }
  }

  private static Map<String, String> query(URI uri) throws IOException
  {
    Map<String, String> q = new HashMap<>();
    if (uri.getRawQuery() != null)
      for (String kv : uri.getRawQuery().split("&"))
        q.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"),
              URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
    return q;
  }

  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static String envelope(String body)
  {
    return "<?xml version='1.0' encoding='UTF-8'?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV
           + "\" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><SOAP-ENV:Body>"
           + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
  }

// SOAP

  /** The parameters of one call, by name. */
  private static class Params
  {
    final Map<String, Element> map = new HashMap<>();

    String str(String name)
    {
      Element e = map.get(name);
      return e == null || "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent();
    }

    double dbl(String name) { return Double.parseDouble(str(name)); }

    int integer(String name) { return Integer.parseInt(str(name)); }

    boolean bool(String name) { return Boolean.parseBoolean(str(name)); }

    /** A Document parameter, read back with LbsSoapClient.deserializeDoc. */
    Object obj(String name) throws Exception
    {
      Element e = map.get(name);
      Element root = null;
      for (org.w3c.dom.Node c = e == null ? null : e.getFirstChild(); c != null && root == null; c = c.getNextSibling())
        if (c instanceof Element)
          root = (Element) c;
      if (root == null)
        return null;
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      doc.appendChild(doc.importNode(root, true));
      return LbsSoapClient.deserializeDoc(doc);
    }
  }

  private String soap(HttpExchange ex) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Document req = f.newDocumentBuilder().parse(ex.getRequestBody());
    Element body = (Element) req.getDocumentElement().getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
    Element call = null;
    for (org.w3c.dom.Node c = body.getFirstChild(); c != null && call == null; c = c.getNextSibling())
      if (c instanceof Element)
        call = (Element) c;
    Params p = new Params();
    for (org.w3c.dom.Node c = call.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element)
        p.map.put(c.getLocalName(), (Element) c);
    String urn = call.getNamespaceURI(), op = call.getLocalName();
    String base = "http://127.0.0.1:" + getPort();
    Object result;
    if ("urn:LbsSoapServiceGeocoder".equals(urn))
      result = geocoder(op, p);
    else if ("urn:LbsSoapServiceMapper".equals(urn))
      result = mapper(op, p, base);
    else if ("urn:LbsSoapServiceRouter".equals(urn))
      result = router(op, p, base);
    else if ("urn:LbsSoapServiceYP".equals(urn))
      result = yp(op, p);
    else
      throw new IllegalArgumentException("unknown service " + urn);
    String ret;
    if (result instanceof Boolean)
      ret = "<return xsi:type=\"xsd:boolean\">" + result + "</return>";
    else if (result == null)
      ret = "<return xmlns:lbs=\"urn:LbsSoapService\" xsi:type=\"lbs:lbsParameter\" xsi:null=\"true\"/>";
    else
      ret = "<return xmlns:lbs=\"urn:LbsSoapService\" xsi:type=\"lbs:lbsParameter\">"
            + DOM2Writer.nodeToString(((Document) result).getDocumentElement()) + "</return>";
    return envelope("<ns1:" + op + "Response xmlns:ns1=\"" + urn + "\" SOAP-ENV:encodingStyle=\""
                    + "http://schemas.xmlsoap.org/soap/encoding/\">" + ret + "</ns1:" + op + "Response>");
  }

// geocoder

  private Object geocoder(String op, Params p) throws Exception
  {
    switch (op)
    {
      case "geocodeAddress":
        return LbsSoapClient.serialize(geocode((Location) p.obj("inp"), p.str("matchMode")), Location.class);
      case "geocodeAddresses":
      {
        Location[] in = (Location[]) p.obj("inp");
        Location[][] out = new Location[in.length][];
        for (int i = 0; i < in.length; i++)
          out[i] = geocode(in[i], p.str("matchMode"));
        return LbsSoapClient.serialize(out, Location.class);
      }
      case "reverseGeocodePoint":
        return LbsSoapClient.serialize(data.reverseGeocode((Point) p.obj("pt")), Location.class);
      case "reverseGeocodePoints":
      {
        Point[] in = (Point[]) p.obj("pt");
        Location[][] out = new Location[in.length][];
        for (int i = 0; i < in.length; i++)
          out[i] = data.reverseGeocode(in[i]);
        return LbsSoapClient.serialize(out, Location.class);
      }
      case "geocodeTelephone":
        return LbsSoapClient.serialize(data.geocodePhone((String) p.obj("tel"), p.bool("requestLatLon")), Location.class);
      case "geocodeTelephones":
      {
        Object[] in = (Object[]) p.obj("tel");
        Location[] out = new Location[in.length];
        for (int i = 0; i < in.length; i++)
          out[i] = data.geocodePhone((String) in[i], p.bool("requestLatLon"));
        return LbsSoapClient.serialize(out, Location.class);
      }
      case "reverseGeocodeTelephone":
        return LbsSoapClient.serializePhone(data.phonesAt((Location) p.obj("addressWithName")));
      case "reverseGeocodeTelephones":
      {
        Location[] in = (Location[]) p.obj("addressesWithName");
        String[][] out = new String[in.length][];
        for (int i = 0; i < in.length; i++)
          out[i] = data.phonesAt(in[i]);
        return LbsSoapClient.serializePhone(out);
      }
      default:
        throw new IllegalArgumentException("unknown operation " + op);
    }
  }

  private Location[] geocode(Location l, String matchMode)
  {
    return l == null ? new Location[0]
                     : data.geocode(l.getAddressLine1(), l.getCity(), l.getState(), l.getPostalCode(), matchMode);
  }

// mapper

  /** A map view: bounding box, image size and what to draw on it. */
  private static class View
  {
    double minLon, maxLon, minLat, maxLat; int width, height; Point[] points; boolean line, marks; String format;

    String url(String base) throws IOException
    {
      StringBuilder pts = new StringBuilder();
      for (int i = 0; points != null && i < points.length; i++)
        if (points[i] != null)
          pts.append(pts.length() > 0 ? ";" : "").append(points[i].getLongitude()).append(',').append(points[i].getLatitude());
      return base + "/map?bbox=" + minLon + "," + minLat + "," + maxLon + "," + maxLat + "&size=" + width + "x" + height
             + "&format=" + (format == null ? "GIF" : format) + "&pts=" + java.net.URLEncoder.encode(pts.toString(), "UTF-8")
             + (line ? "&line=1" : "") + (marks ? "&marks=1" : "");
    }

    /** Tile (row, col) of an n by n split of this view, at the same image size. */
    View tile(int n, int row, int col)
    {
      View t = new View();
      t.width = width; t.height = height; t.points = points; t.line = line; t.marks = marks; t.format = format;
      double dLon = (maxLon - minLon) / n, dLat = (maxLat - minLat) / n;
      t.minLon = minLon + col * dLon; t.maxLon = t.minLon + dLon;
      t.maxLat = maxLat - row * dLat; t.minLat = t.maxLat - dLat;
      return t;
    }

    String[][] urls(String base, int n) throws IOException
    {
      n = Math.max(1, n);
      String[][] urls = new String[n][n];
      for (int r = 0; r < n; r++)
        for (int c = 0; c < n; c++)
          urls[r][c] = tile(n, r, c).url(base);
      return urls;
    }
  }

  private static void box(View v, BoundingBox b)
  {
    v.minLon = b.minLon; v.maxLon = b.maxLon; v.minLat = b.minLat; v.maxLat = b.maxLat;
  }

  /**
   * Operation names end in 1 (box, width, height), 2 (box, scale), 3 (width, height) or
   * 4 (scale, width, height); SingleLoc takes "location", MultiLoc "locations".
   */
  private Object mapper(String op, Params p, String base) throws Exception
  {
    View v = new View();
    v.marks = p.bool("allowTurning");
    if (op.startsWith("getRoute") || op.startsWith("getManeuver"))
    {
      Point[] geom;
      if (op.startsWith("getRoute"))
      {
        RoutingResult r = (RoutingResult) p.obj("route");
        geom = r.getOverviewGeometry();
        if (geom == null && r.getManeuvers() != null)
        {
          List<Point> all = new ArrayList<>();
          for (Maneuver m : r.getManeuvers())
            if (m.getManeuverGeometry() != null)
              all.addAll(Arrays.asList(m.getManeuverGeometry()));
          geom = all.toArray(new Point[0]);
        }
      }
      else
        geom = ((Maneuver) p.obj("man")).getManeuverGeometry();
      v.points = geom; v.line = true; v.width = MAP_WIDTH; v.height = MAP_HEIGHT;
      box(v, new BoundingBox(geom));
      return op.endsWith("URLs") ? LbsSoapClient.serializeURL(v.urls(base, p.integer("subdivisionLevel")))
                                 : LbsSoapClient.serializeURL(v.url(base));
    }
    v.format = p.str("fileType");
    v.points = op.contains("SingleLoc") ? new Point[] {(Point) p.obj("location")} : (Point[]) p.obj("locations");
    char form = op.charAt(op.length() - 1);
    if (form == '1' || form == '2')
    {
      v.minLon = p.dbl("minLon"); v.maxLon = p.dbl("maxLon"); v.minLat = p.dbl("minLat"); v.maxLat = p.dbl("maxLat");
    }
    if (form == '1' || form == '3' || form == '4')
    {
      v.width = p.integer("width"); v.height = p.integer("height");
    }
    if (form == '3')
      box(v, new BoundingBox(v.points));
    else if (form == '4')
    {
      // Centre of the points' extent; the scale is square metres per square pixel.
      BoundingBox b = new BoundingBox(v.points);
      double side = Math.sqrt(p.dbl("scale"));
      double lon = (b.minLon + b.maxLon) / 2, lat = (b.minLat + b.maxLat) / 2;
      double dLat = v.height * side / 2 / LbsData.M_PER_DEG;
      double dLon = v.width * side / 2 / (LbsData.M_PER_DEG * Math.cos(Math.toRadians(lat)));
      v.minLon = lon - dLon; v.maxLon = lon + dLon; v.minLat = lat - dLat; v.maxLat = lat + dLat;
    }
    else if (form == '2')
    {
      BoundingBox b = new BoundingBox(v.minLon, v.maxLon, v.minLat, v.maxLat);
      double side = Math.sqrt(p.dbl("scale"));
      v.width = (int) Math.max(1, Math.min(4096, Math.round(b.getHorizontalDist() / side)));
      v.height = (int) Math.max(1, Math.min(4096, Math.round(b.getVerticalDist() / side)));
    }
    if (op.startsWith("getMapURLs"))
      return LbsSoapClient.serializeURL(v.urls(base, p.integer("subdivisionLevel")));
    if (op.startsWith("getMapURL"))
      return LbsSoapClient.serializeURL(v.url(base));
    return LbsSoapClient.serialize(new oracle.wireless.spatial.mapper.Map(v.url(base),
        new PointImpl(v.minLon, v.maxLat), new PointImpl(v.maxLon, v.maxLat),
        new PointImpl(v.minLon, v.minLat), new PointImpl(v.maxLon, v.minLat)));
  }

  /** Draws the roads in the box, the points (as a line for routes) and their numbers. */
  private byte[] drawMap(Map<String, String> q, String format) throws IOException
  {
    String[] bb = q.get("bbox").split(",");
    double minLon = Double.parseDouble(bb[0]), minLat = Double.parseDouble(bb[1]);
    double maxLon = Double.parseDouble(bb[2]), maxLat = Double.parseDouble(bb[3]);
    String[] size = q.get("size").split("x");
    int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
    BufferedImage img = new BufferedImage(w, h, format.equals("WBMP") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, w, h);
    double sx = w / (maxLon - minLon), sy = h / (maxLat - minLat);
    g.setColor(Color.GRAY);
    for (Edge e : data.edges)
    {
      g.setStroke(new BasicStroke(e.speed > 60 ? 3 : 1));
      g.drawLine((int) ((e.a.lon - minLon) * sx), (int) ((maxLat - e.a.lat) * sy),
                 (int) ((e.b.lon - minLon) * sx), (int) ((maxLat - e.b.lat) * sy));
    }
    String pts = q.getOrDefault("pts", "");
    String[] list = pts.isEmpty() ? new String[0] : pts.split(";");
    g.setColor(format.equals("WBMP") ? Color.BLACK : Color.RED);
    g.setStroke(new BasicStroke(2));
    int px = 0, py = 0;
    for (int i = 0; i < list.length; i++)
    {
      String[] ll = list[i].split(",");
      int x = (int) ((Double.parseDouble(ll[0]) - minLon) * sx), y = (int) ((maxLat - Double.parseDouble(ll[1])) * sy);
      if (q.containsKey("line") && i > 0)
        g.drawLine(px, py, x, y);
      else if (!q.containsKey("line"))
        g.fillRect(x - 3, y - 3, 7, 7);
      if (q.containsKey("marks"))
        g.drawString(String.valueOf(i + 1), x + 5, y - 5);
      px = x; py = y;
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (!ImageIO.write(img, format.toLowerCase(), out))
      throw new IOException("no image writer for " + format);
    return out.toByteArray();
  }

// router

  private Object router(String op, Params p, String base) throws Exception
  {
    if (op.equals("rankByDrivingDistance"))
    {
      Point[] routees = (Point[]) p.obj("routees");
      double[] d = data.drivingDistances((Point) p.obj("ctr"), routees);
      Integer[] order = new Integer[routees.length];
      for (int i = 0; i < order.length; i++)
        order[i] = i;
      Arrays.sort(order, Comparator.comparingDouble(i -> d[i]));
      Point[] ranked = (Point[]) java.lang.reflect.Array.newInstance(routees.getClass().getComponentType(), routees.length);
      for (int i = 0; i < order.length; i++)
        ranked[i] = routees[order[i]];
      return LbsSoapClient.serialize(ranked, Point.class);
    }
    if (!op.equals("computeRoute"))
      throw new IllegalArgumentException("unknown operation " + op);
    RoutingSettings settings = (RoutingSettings) p.obj("settings");
    if (settings == null)
      settings = new RoutingSettings();
    boolean byTime = !RoutingSettings.SHORTEST_DISTANCE.equalsIgnoreCase(settings.getSecondaryOption(RoutingOption.optimization));
    List<Point> stops = new ArrayList<>();
    stops.add(data.locate((Point) p.obj("src")));
    Point[] way = (Point[]) p.obj("wayPts");
    for (int i = 0; way != null && i < way.length; i++)
      stops.add(data.locate(way[i]));
    stops.add(data.locate((Point) p.obj("dst")));
    // The path from stop to stop over the road graph, each stop taken at its nearest node.
    List<Edge> path = new ArrayList<>();
    Node start = data.nearestNode(stops.get(0)), at = start;
    for (int i = 1; i < stops.size(); i++)
    {
      Node next = data.nearestNode(stops.get(i));
      List<Edge> leg = data.path(at, next, byTime);
      if (leg == null)
        throw new IllegalArgumentException("no route to stop " + i);
      path.addAll(leg);
      at = next;
    }
    double meters = 0, minutes = 0;
    List<Point> geometry = new ArrayList<>();
    geometry.add(new PointImpl(start.lon, start.lat));
    List<Maneuver> maneuvers = new ArrayList<>();
    Node n = start;
    for (int i = 0; i < path.size(); )
    {
      // One maneuver per run of edges on the same street.
      Edge first = path.get(i);
      double dist = 0;
      List<Point> mg = new ArrayList<>();
      mg.add(new PointImpl(n.lon, n.lat));
      Node from = n;
      for (; i < path.size() && path.get(i).street.equals(first.street); i++)
      {
        Edge e = path.get(i);
        dist += e.length;
        minutes += e.length / (e.speed * 1000 / 60);
        n = e.other(n);
        mg.add(new PointImpl(n.lon, n.lat));
      }
      meters += dist;
      geometry.addAll(mg.subList(1, mg.size()));
      double heading = bearing(from, mg.get(1));
      String narrative;
      if (maneuvers.isEmpty())
        narrative = "Start out on " + first.street + " heading " + compass(heading);
      else
      {
        double turn = (heading - lastHeading(maneuvers) + 540) % 360 - 180;
        narrative = (Math.abs(turn) < 30 ? "Continue on " : turn > 0 ? "Turn right onto " : "Turn left onto ") + first.street;
      }
      Point[] mgeom = mg.toArray(new Point[0]);
      URL map = null;
      if (settings.isMapRequested())
      {
        View v = sizedView(mgeom, settings, RoutingOption.maneuverMapWidth, RoutingOption.maneuverMapHeight);
        map = new URL(v.url(base));
      }
      maneuvers.add(new Maneuver(narrative, dist, RoutingResult.METERS, null, map, mgeom));
    }
    Point[] geom = geometry.toArray(new Point[0]);
    URL[] overview = null;
    if (settings.isMapRequested())
      overview = new URL[] {new URL(sizedView(geom, settings, RoutingOption.overviewMapWidth, RoutingOption.overviewMapHeight).url(base))};
    return LbsSoapClient.serialize(new RoutingResult(minutes, RoutingResult.MINUTE, meters, RoutingResult.METERS,
        settings.isGeometryRequested() ? geom : null, maneuvers.toArray(new Maneuver[0]), null, overview));
  }

  private static View sizedView(Point[] geom, RoutingSettings s, RoutingOption width, RoutingOption height)
  {
    View v = new View();
    box(v, new BoundingBox(geom));
    v.points = geom; v.line = true;
    String w = s.getSecondaryOption(width), h = s.getSecondaryOption(height);
    v.width = LbsData.given(w) ? Integer.parseInt(w.trim()) : MAP_WIDTH;
    v.height = LbsData.given(h) ? Integer.parseInt(h.trim()) : MAP_HEIGHT;
    return v;
  }

  /** Compass bearing in degrees from a node to a point. */
  private static double bearing(Node from, Point to)
  {
    double dx = (to.getLongitude() - from.lon) * Math.cos(Math.toRadians(from.lat)), dy = to.getLatitude() - from.lat;
    return (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
  }

  private static double lastHeading(List<Maneuver> maneuvers)
  {
    Point[] g = maneuvers.get(maneuvers.size() - 1).getManeuverGeometry();
    Point a = g[g.length - 2], b = g[g.length - 1];
    Node n = new Node();
    n.lon = a.getLongitude(); n.lat = a.getLatitude();
    return bearing(n, b);
  }

  private static String compass(double bearing)
  {
    return new String[] {"north", "east", "south", "west"}[(int) Math.round(bearing / 90) % 4];
  }

// yellow pages

  private Object yp(String op, Params p) throws Exception
  {
    YPCategory cat = (YPCategory) p.obj("category");
    String catName = cat == null ? null : cat.getFullyQualifiedName();
    switch (op)
    {
      case "getCategoryAtRoot":
        return LbsSoapClient.serialize(new YPCategory(""));
      case "fromFullyQualifiedName":
      {
        String c = data.category(p.str("name"));
        return LbsSoapClient.serialize(c == null ? null : new YPCategory(c));
      }
      case "getParentCategory":
      {
        String c = data.category(catName);
        return LbsSoapClient.serialize(c == null || data.parent(c) == null ? null : new YPCategory(data.parent(c)));
      }
      case "getSubCategories":
      {
        String c = data.category(catName);
        return LbsSoapClient.serialize(c == null ? null : categories(data.children(c)));
      }
      case "getSubCategory":
      {
        String c = data.category(catName);
        for (String kid : c == null ? new ArrayList<String>() : data.children(c))
          if (kid.substring(kid.lastIndexOf('/') + 1).equalsIgnoreCase(p.str("name").trim()))
            return LbsSoapClient.serialize(new YPCategory(kid));
        return LbsSoapClient.serialize((YPCategory) null);
      }
      case "getCategoriesMatchingName":
      {
        String c = data.category(catName);
        List<String> out = new ArrayList<>();
        for (String k : new java.util.TreeSet<>(data.categories.keySet()))
          if (c != null && LbsData.under(k, c) && k.toLowerCase().contains(p.str("name").toLowerCase()))
            out.add(k);
        return LbsSoapClient.serialize(categories(out));
      }
      case "getCategoriesByID":
        return LbsSoapClient.serialize(categories(LbsData.ids(data.categories, p.str("type") + ":" + p.str("id"))));
      default:
    }
    List<Business> list = data.filter(p.str("businessClass"), catName, p.str("keyword"));
    List<Business> out = new ArrayList<>();
    String area = op.replaceAll("^.*?(City|State|PCode|Radius|Corridor|Anywhere)$", "$1");
    if (op.startsWith("getNearestN"))
    {
      Point at = (Point) p.obj("location");
      list.sort(Comparator.comparingDouble(b -> LbsData.distance(at, b.loc)));
      out = list.subList(0, Math.min(Math.max(0, p.integer("n")), list.size()));
    }
    else
    {
      Point at = p.map.containsKey("location") ? (Point) p.obj("location") : null;
      Point[] arc = p.map.containsKey("arc") ? (Point[]) p.obj("arc") : null;
      for (Business b : list)
      {
        boolean in;
        switch (area)
        {
          case "City": in = LbsData.same(p.str("city"), b.city) && LbsData.same(p.str("state"), b.state)
                            && LbsData.same(p.str("country"), b.country); break;
          case "State": in = LbsData.same(p.str("state"), b.state) && LbsData.same(p.str("country"), b.country); break;
          case "PCode": in = LbsData.same(p.str("postalCode"), b.postalCode) && LbsData.same(p.str("country"), b.country); break;
          case "Radius": in = LbsData.distance(at, b.loc) <= p.dbl("radiusMiles") * 1609.344; break;
          case "Corridor": in = LbsData.distanceToArc(b.loc, arc) <= p.dbl("distanceMiles") * 1609.344; break;
          case "Anywhere": in = true; break;
          default: throw new IllegalArgumentException("unknown operation " + op);
        }
        if (in)
          out.add(b);
      }
    }
    if (op.startsWith("any"))
      return Boolean.valueOf(!out.isEmpty());
    return LbsSoapClient.serialize(LbsData.toBusinesses(out), YPBusiness.class);
  }

  private static YPCategory[] categories(List<String> names)
  {
    YPCategory[] cats = new YPCategory[names.size()];
    for (int i = 0; i < cats.length; i++)
      cats[i] = new YPCategory(names.get(i));
    return cats;
  }
}
