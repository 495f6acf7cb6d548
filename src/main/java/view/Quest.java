package view;

/**
 * Holds the screen objects every form shares: BaseForm.initialize takes its screen info and panel from here.
 */
public final class Quest {
    /**
     * The same instance getInstance returns, so the forms and the touch routing share one area
     * list.
     */
    public static ScreenInfo screenInfo = ScreenInfo.getInstance();
    public static Panel panel = new Panel();

    private Quest() {
    }
}
