// Stand-in for the maker's framework class kairo.app.config.AppConfig, written from this game's calls.
package kairo.app.config;

/**
 * App settings. extraLink is the page the menu's external-link key opens; it comes from the system property
 * "kairo.extra.link" and defaults to a page on this machine.
 */
public final class AppConfig {

    public static String extraLink = System.getProperty("kairo.extra.link", "http://localhost:8080/");

    private AppConfig() {
    }
}
