// Stand-in for the maker's framework class kairo.app.net.ServerConfig, written from this game's calls.
package kairo.app.net;

/**
 * The game server's address. baseUrl already carries a query string (callers append "&..." parameters). It comes
 * from the system property "kairo.server.url" and defaults to a server on this machine.
 */
public final class ServerConfig {

    public static String baseUrl = System.getProperty("kairo.server.url",
            "http://localhost:8080/transfer?app=soccer_jaL");

    private ServerConfig() {
    }
}
