/*
 * Static and null until set; every reader shares this one copy.
 */
package res;

/** Server address and key, as the login reply delivers them. */
public class ServerConfig {
    public static String serverAddress;
    public static String serverKey;
}
