/*
 * A plain holder for what detection learns about a camera, with a toString that prints every
 * field, the password included.
 */
package app.detect;

public class SocDetectInfo {
    /**
     * devType is -1 until it is set. The other string fields start empty, but brand and sp start
     * null and print as null.
     */
    public int devType = -1;
    public String ipaddr = "";
    public String ssid = "";
    public String bssid = "";
    public String password = "";
    public String fwver = "";
    public String uuid = "";
    public String model = "";
    public String brand;
    public String sp;

    @Override
    public String toString() {
        return "SocDetectInfo{" +
                "devType=" + devType +
                ", ipaddr='" + ipaddr + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", password='" + password + '\'' +
                ", fwver='" + fwver + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", sp='" + sp + '\'' +
                '}';
    }
}
