// Stand-in data for the web services the app calls: the small tables that StandInServer answers from.
package standin;

/** Countries, their regions, places, airport weather stations and webcams. Places lie near the airports. */
final class Tables {
  /** country code, country name, geonameId */
  static final String[][] COUNTRIES = {
    { "NZ", "New Zealand", "2186224" },
    { "GB", "United Kingdom", "2635167" },
    { "US", "United States", "6252001" },
    { "NO", "Norway", "3144096" },
  };

  /** country code, region geonameId, adminCode1, region name */
  static final String[][] REGIONS = {
    { "NZ", "2193916", "E7", "Auckland" },
    { "NZ", "2179538", "G2", "Wellington" },
    { "NZ", "2192628", "E9", "Canterbury" },
    { "GB", "6269131", "ENG", "England" },
    { "US", "5332921", "CA", "California" },
    { "NO", "3143242", "12", "Oslo" },
  };

  /**
   * name, country code, adminCode1, latitude, longitude, time zone, elevation (m), mean temperature
   * (C), has a yr.no forecast
   */
  static final Object[][] PLACES = {
    { "Auckland", "NZ", "E7", -36.8485, 174.7633, "Pacific/Auckland", 26, 19, true },
    { "Manukau City", "NZ", "E7", -36.9928, 174.8799, "Pacific/Auckland", 30, 19, true },
    { "Wellington", "NZ", "G2", -41.2866, 174.7756, "Pacific/Auckland", 12, 16, true },
    { "Lower Hutt", "NZ", "G2", -41.2092, 174.9080, "Pacific/Auckland", 15, 16, true },
    { "Christchurch", "NZ", "E9", -43.5321, 172.6362, "Pacific/Auckland", 10, 16, true },
    { "Lake Tekapo", "NZ", "E9", -44.0047, 170.4772, "Pacific/Auckland", 710, 12, true },
    { "Twizel", "NZ", "E9", -44.2574, 170.1000, "Pacific/Auckland", 470, 12, false },
    { "London", "GB", "ENG", 51.5085, -0.1257, "Europe/London", 25, 6, true },
    { "Hounslow", "GB", "ENG", 51.4683, -0.3613, "Europe/London", 20, 6, true },
    { "Manchester", "GB", "ENG", 53.4809, -2.2374, "Europe/London", 40, 5, true },
    { "San Francisco", "US", "CA", 37.7749, -122.4194, "America/Los_Angeles", 16, 11, true },
    { "Daly City", "US", "CA", 37.7058, -122.4619, "America/Los_Angeles", 60, 11, true },
    { "Oslo", "NO", "12", 59.9127, 10.7461, "Europe/Oslo", 23, -2, true },
  };

  /** ICAO code, mean temperature (C), has a TAF; the airports themselves are in icao-stations.txt */
  static final Object[][] STATIONS = {
    { "NZAA", 19, true },
    { "NZWN", 16, true },
    { "NZCH", 16, true },
    { "EGLL", 6, true },
    { "EGCC", 5, true },
    { "KSFO", 11, true },
    { "KHAF", 11, false },
    { "ENGM", -3, true },
  };

  /** webcam id, title, city, country code, latitude, longitude */
  static final Object[][] WEBCAMS = {
    { "1001", "Harbour Bridge", "Auckland", "NZ", -36.8300, 174.7460 },
    { "1002", "Sky Tower", "Auckland", "NZ", -36.8484, 174.7622 },
    { "1003", "Mount Eden", "Auckland", "NZ", -36.8773, 174.7647 },
    { "1004", "Lambton Quay", "Wellington", "NZ", -41.2810, 174.7760 },
    { "1005", "Thames at Westminster", "London", "GB", 51.5007, -0.1246 },
    { "1006", "Golden Gate", "San Francisco", "US", 37.8199, -122.4783 },
    { "1007", "Oslo Fjord", "Oslo", "NO", 59.9030, 10.7390 },
  };

  private Tables() {
  }
}
