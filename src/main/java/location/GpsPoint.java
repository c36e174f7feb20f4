package location;

/**
 * A place a file was taken at, as the album stores it: latitude and longitude in the text form of
 * the file records.
 */
public class GpsPoint {
    public String latitude;
    public String longitude;
}
