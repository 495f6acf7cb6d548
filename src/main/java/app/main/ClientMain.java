package app.main;

/**
 * Debug switches of the match (0 off, 1 on), read by ShotController.
 * debugMode 1 moves the ball with the direction keys and skips the out-of-play checks; bounceWalls 1 makes the
 * field's edges reflect the ball instead of putting it out. Both stay off unless a developer sets them.
 */
public final class ClientMain {
    public static int debugMode;
    public static int bounceWalls;

    /**
     * Only static switches live here, so the private constructor keeps the class from ever being
     * instantiated.
     */
    private ClientMain() {
    }
}
