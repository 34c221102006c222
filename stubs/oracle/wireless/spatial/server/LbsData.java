/*
 * Stand-in for the data of a location-based-services server (geocoder gazetteer, road network,
 * phone listings and yellow pages), loaded from lbs-data.txt beside this file. Used by the
 * loopback LbsSoapServer; all answers are computed from that data.
 */
package oracle.wireless.spatial.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.core.LocationImpl;
import oracle.wireless.spatial.core.PointImpl;
import oracle.wireless.spatial.core.yp.YPBusinessImpl;
import oracle.wireless.spatial.yp.YPBusiness;

public class LbsData
{
  /** Metres per degree of latitude on the sphere that PointImpl.getDistance uses. */
  static final double M_PER_DEG = 6378137.0 * Math.PI / 180;

  static class Node { String id; double lon, lat; List<Edge> edges = new ArrayList<>(); }

  static class Edge
  {
    Node a, b; String street, city, state, postalCode, country; int from, to; double speed, length;
    Node other(Node n) { return n == a ? b : a; }
  }

  static class Listing { String phone, name, line1, city, state, postalCode, country; }

  static class Business extends Listing { String businessClass, category, description; Location loc; }

  final Map<String, Node> nodes = new HashMap<>();
  final List<Edge> edges = new ArrayList<>();
  final List<Listing> listings = new ArrayList<>();
  final List<Business> businesses = new ArrayList<>();
  /** Every category path (with each prefix and the root "") mapped to its "type:id" keys. */
  final Map<String, List<String>> categories = new HashMap<>();

  public LbsData(File file) throws IOException
  {
    categories.put("", new ArrayList<>());
    try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")))
    {
      for (String line; (line = in.readLine()) != null; )
      {
        if (line.startsWith("#") || line.trim().isEmpty())
          continue;
        String[] f = line.split("\\|", -1);
        if (f[0].equals("N"))
        {
          Node n = new Node();
          n.id = f[1]; n.lon = Double.parseDouble(f[2]); n.lat = Double.parseDouble(f[3]);
          nodes.put(n.id, n);
        }
        else if (f[0].equals("E"))
        {
          Edge e = new Edge();
          e.a = nodes.get(f[1]); e.b = nodes.get(f[2]); e.street = f[3];
          e.from = Integer.parseInt(f[4]); e.to = Integer.parseInt(f[5]); e.speed = Double.parseDouble(f[6]);
          e.city = f[7]; e.state = f[8]; e.postalCode = f[9]; e.country = f[10];
          e.length = distance(e.a.lon, e.a.lat, e.b.lon, e.b.lat);
          e.a.edges.add(e); e.b.edges.add(e);
          edges.add(e);
        }
        else if (f[0].equals("C"))
        {
          String path = f[1];
          for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', i + 1))
            categories.putIfAbsent(path.substring(0, i), new ArrayList<>());
          categories.computeIfAbsent(path, k -> new ArrayList<>()).add(f[2] + ":" + f[3]);
        }
        else if (f[0].equals("L"))
          listings.add(listing(new Listing(), f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
        else if (f[0].equals("B"))
        {
          Business b = (Business) listing(new Business(), f[4], f[1], f[6], f[7], f[8], f[9], f[10]);
          b.businessClass = f[2]; b.category = f[3]; b.description = f[5];
          Location[] at = geocode(b.line1, b.city, b.state, b.postalCode, "normal");
          if (at.length == 0)
            throw new IOException("business address not in the gazetteer: " + line);
          b.loc = at[0];
          b.loc.setCompanyName(b.name);
          listings.add(b);
          businesses.add(b);
        }
      }
    }
  }

  private static Listing listing(Listing l, String phone, String name, String line1, String city,
                                 String state, String postalCode, String country)
  {
    l.phone = phone; l.name = name; l.line1 = line1; l.city = city; l.state = state;
    l.postalCode = postalCode; l.country = country;
    return l;
  }

// geometry

  /** Distance in metres on the sphere (haversine, exact for equal points). */
  static double distance(double lon1, double lat1, double lon2, double lat2)
  {
    double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
    double h = Math.pow(Math.sin(dLat / 2), 2)
             + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
  }

  static double distance(Point p, Point q)
  {
    return distance(p.getLongitude(), p.getLatitude(), q.getLongitude(), q.getLatitude());
  }

  /** Projects (lon, lat) on segment a-b: returns {fraction along a-b, distance in metres}. */
  static double[] project(double lon, double lat, double aLon, double aLat, double bLon, double bLat)
  {
    double k = Math.cos(Math.toRadians(lat));
    double dx = (bLon - aLon) * k, dy = bLat - aLat;
    double len2 = dx * dx + dy * dy;
    double t = len2 == 0 ? 0 : ((lon - aLon) * k * dx + (lat - aLat) * dy) / len2;
    t = Math.max(0, Math.min(1, t));
    double pLon = aLon + t * (bLon - aLon), pLat = aLat + t * (bLat - aLat);
    return new double[] {t, distance(lon, lat, pLon, pLat)};
  }

  /** Distance in metres from p to the polyline arc. */
  static double distanceToArc(Point p, Point[] arc)
  {
    double best = distance(p, arc[0]);
    for (int i = 1; i < arc.length; i++)
      best = Math.min(best, project(p.getLongitude(), p.getLatitude(), arc[i - 1].getLongitude(),
                                    arc[i - 1].getLatitude(), arc[i].getLongitude(), arc[i].getLatitude())[1]);
    return best;
  }

// geocoding

  static boolean given(String s) { return s != null && s.trim().length() > 0; }

  static boolean same(String given, String value) { return !given(given) || given.trim().equalsIgnoreCase(value); }

  private static final Pattern LINE1 = Pattern.compile("\\s*(\\d+)\\s+(.+?)\\s*");
  private static final String[][] ABBREV = {{"street", "st"}, {"avenue", "ave"}, {"road", "rd"},
                                            {"drive", "dr"}, {"first", "1st"}, {"second", "2nd"},
                                            {"third", "3rd"}, {"county road", "county rd"}};

  static String normalize(String street)
  {
    String s = " " + street.toLowerCase().replace(".", "").replaceAll("\\s+", " ").trim() + " ";
    for (String[] a : ABBREV)
      s = s.replace(" " + a[0] + " ", " " + a[1] + " ");
    return s.trim();
  }

  /** Street names that meet the edge at its ends, other than its own. */
  String[] crossStreets(Edge e)
  {
    TreeSet<String> names = new TreeSet<>();
    for (Node n : new Node[] {e.a, e.b})
      for (Edge x : n.edges)
        if (!x.street.equals(e.street))
          names.add(x.street);
    return names.isEmpty() ? null : names.toArray(new String[0]);
  }

  Location address(Edge e, double t, int house, String name)
  {
    Point p = new PointImpl(e.a.lon + t * (e.b.lon - e.a.lon), e.a.lat + t * (e.b.lat - e.a.lat), (String) null);
    return new LocationImpl(p, name, String.valueOf(house), crossStreets(e), house + " " + e.street,
                            e.city, e.state, e.postalCode, null, e.country);
  }

  /**
   * Geocodes an address line ("123 Main St") within the given city, state and postal code (each
   * optional). Every street segment whose range holds the house number gives one candidate; in
   * relaxed mode the street name may be a prefix and a number outside the ranges takes the
   * nearest end of the street.
   */
  Location[] geocode(String line1, String city, String state, String postalCode, String matchMode)
  {
    List<Location> found = new ArrayList<>();
    Matcher m = given(line1) ? LINE1.matcher(line1) : null;
    if (m == null || !m.matches())
      return new Location[0];
    int house = Integer.parseInt(m.group(1));
    String street = normalize(m.group(2));
    boolean relaxed = "relaxed".equalsIgnoreCase(matchMode);
    Edge nearest = null;
    int gap = Integer.MAX_VALUE;
    for (Edge e : edges)
    {
      String name = normalize(e.street);
      if (!(name.equals(street) || relaxed && name.startsWith(street))
          || !same(city, e.city) || !same(state, e.state) || !same(postalCode, e.postalCode))
        continue;
      if (house >= e.from && house <= e.to)
        found.add(address(e, (house - e.from) / (double) (e.to - e.from), house, null));
      else if (Math.min(Math.abs(house - e.from), Math.abs(house - e.to)) < gap)
      {
        gap = Math.min(Math.abs(house - e.from), Math.abs(house - e.to));
        nearest = e;
      }
    }
    if (found.isEmpty() && relaxed && nearest != null)
    {
      int h = house < nearest.from ? nearest.from : nearest.to;
      found.add(address(nearest, h == nearest.from ? 0 : 1, h, null));
    }
    return found.toArray(new Location[0]);
  }

  /** The address nearest to the point, or none for a point without coordinates. */
  Location[] reverseGeocode(Point p)
  {
    if (p == null || Double.isNaN(p.getLongitude()) || Double.isNaN(p.getLatitude()))
      return new Location[0];
    Edge best = null;
    double[] bestProj = null;
    for (Edge e : edges)
    {
      double[] pr = project(p.getLongitude(), p.getLatitude(), e.a.lon, e.a.lat, e.b.lon, e.b.lat);
      if (best == null || pr[1] < bestProj[1])
      {
        best = e;
        bestProj = pr;
      }
    }
    int house = (int) Math.round(best.from + bestProj[0] * (best.to - best.from));
    return new Location[] {address(best, bestProj[0], house, null)};
  }

  static String digits(String phone) { return phone == null ? "" : phone.replaceAll("\\D", ""); }

  /** The listed address of a phone number, with its coordinates when requested. */
  Location geocodePhone(String phone, boolean withLatLon)
  {
    for (Listing l : listings)
      if (digits(l.phone).length() > 0 && digits(l.phone).equals(digits(phone)))
      {
        Location[] at = geocode(l.line1, l.city, l.state, l.postalCode, "normal");
        Location loc = at[0];
        loc.setCompanyName(l.name);
        if (!withLatLon)
          ((PointImpl) loc).set(null);
        return loc;
      }
    return null;
  }

  /** Phone numbers listed at the location's address (and name, when it has one). */
  String[] phonesAt(Location loc)
  {
    List<String> phones = new ArrayList<>();
    if (loc != null && given(loc.getAddressLine1()))
      for (Listing l : listings)
        if (normalize(l.line1).equals(normalize(loc.getAddressLine1())) && same(loc.getCity(), l.city)
            && same(loc.getPostalCode(), l.postalCode) && same(loc.getCompanyName(), l.name))
          phones.add(l.phone);
    return phones.toArray(new String[0]);
  }

  /** Resolves a point for routing: a location without coordinates is geocoded first. */
  Point locate(Point p)
  {
    if (p instanceof Location && (Double.isNaN(p.getLongitude()) || Double.isNaN(p.getLatitude())))
    {
      Location l = (Location) p;
      Location[] at = geocode(l.getAddressLine1(), l.getCity(), l.getState(), l.getPostalCode(), l.getMatchMode());
      if (at.length == 0)
        throw new IllegalArgumentException("address not found: " + l.getAddressLine1());
      return at[0];
    }
    return p;
  }

// routing

  Node nearestNode(Point p)
  {
    Node best = null;
    for (Node n : nodes.values())
      if (best == null || distance(p.getLongitude(), p.getLatitude(), n.lon, n.lat)
                          < distance(p.getLongitude(), p.getLatitude(), best.lon, best.lat))
        best = n;
    return best;
  }

  static double cost(Edge e, boolean byTime) { return byTime ? e.length / (e.speed / 3.6) : e.length; }

  /** Dijkstra from src: for each reached node its cost and the edge it was reached by. */
  Map<Node, Object[]> shortestPaths(Node src, boolean byTime)
  {
    Map<Node, Object[]> done = new HashMap<>();
    PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
    queue.add(new Object[] {src, 0.0, null});
    while (!queue.isEmpty())
    {
      Object[] top = queue.poll();
      Node n = (Node) top[0];
      if (done.containsKey(n))
        continue;
      done.put(n, new Object[] {top[1], top[2]});
      for (Edge e : n.edges)
        if (!done.containsKey(e.other(n)))
          queue.add(new Object[] {e.other(n), (Double) top[1] + cost(e, byTime), e});
    }
    return done;
  }

  /** The edges of the cheapest path between two nodes, in travel order (null if unreachable). */
  List<Edge> path(Node src, Node dst, boolean byTime)
  {
    Map<Node, Object[]> sp = shortestPaths(src, byTime);
    if (!sp.containsKey(dst))
      return null;
    List<Edge> path = new ArrayList<>();
    for (Node n = dst; n != src; )
    {
      Edge e = (Edge) sp.get(n)[1];
      path.add(0, e);
      n = e.other(n);
    }
    return path;
  }

  /** Driving distance in metres from ctr to each point (infinite when unreachable). */
  double[] drivingDistances(Point ctr, Point[] points)
  {
    Map<Node, Object[]> sp = shortestPaths(nearestNode(ctr), false);
    double[] d = new double[points.length];
    for (int i = 0; i < points.length; i++)
    {
      Object[] r = sp.get(nearestNode(points[i]));
      d[i] = r == null ? Double.POSITIVE_INFINITY : (Double) r[0];
    }
    return d;
  }

// yellow pages

  /** Category path of a category name; the root is "". Null when the category is unknown. */
  String category(String fullyQualifiedName)
  {
    String name = fullyQualifiedName == null ? "" : fullyQualifiedName.trim();
    for (String c : categories.keySet())
      if (c.equalsIgnoreCase(name))
        return c;
    return null;
  }

  String parent(String category)
  {
    return category.length() == 0 ? null : category.lastIndexOf('/') < 0 ? "" : category.substring(0, category.lastIndexOf('/'));
  }

  List<String> children(String category)
  {
    List<String> kids = new ArrayList<>();
    for (String c : new TreeSet<>(categories.keySet()))
      if (c.length() > 0 && category.equals(parent(c)))
        kids.add(c);
    return kids;
  }

  static boolean under(String cat, String top)
  {
    return top.length() == 0 || cat.equals(top) || cat.startsWith(top + "/");
  }

  /** Businesses passing the class, category and keyword filters (each null for any). */
  List<Business> filter(String businessClass, String category, String keyword)
  {
    List<Business> list = new ArrayList<>();
    String cat = category == null ? "" : category(category);
    if (cat == null)
      return list;
    for (Business b : businesses)
      if (same(businessClass, b.businessClass) && under(b.category, cat)
          && (!given(keyword) || (b.name + " " + b.description + " " + b.category).toLowerCase()
                                 .contains(keyword.trim().toLowerCase())))
        list.add(b);
    return list;
  }

  static YPBusiness[] toBusinesses(List<Business> list)
  {
    YPBusiness[] out = new YPBusiness[list.size()];
    for (int i = 0; i < out.length; i++)
      out[i] = new YPBusinessImpl(list.get(i).loc, list.get(i).phone, list.get(i).description);
    return out;
  }

  static List<String> ids(Map<String, List<String>> cats, String key)
  {
    List<String> out = new ArrayList<>();
    for (Map.Entry<String, List<String>> e : cats.entrySet())
      if (e.getValue().contains(key))
        out.add(e.getKey());
    String[] sorted = out.toArray(new String[0]);
    Arrays.sort(sorted);
    return Arrays.asList(sorted);
  }
}
