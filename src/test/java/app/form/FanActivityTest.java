package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.model.Unit;
import game.GameController;
import net.pelratra.android.soccer_jaL.Main;

@RunWith(RobolectricTestRunner.class)
public class FanActivityTest {

    /** A new club's activity list (SubForm 39) offers the rows flagged 1, the ticket price (type 0) among them. */
    @Test
    public void newClubIsOfferedTheFlaggedActivities() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        for (int i = 0; i < 6000 && !(FrameLimiter.getInstance().getCurrentScene() instanceof PlainForm); i++) {
            Thread.sleep(10);
        }
        GameController game = GameController.getInstance();
        // As BoardLayout.reload does for every table row at a new game.
        for (Unit activity : game.buildings) {
            activity.reset();
        }
        SubForm list = new SubForm(39);
        list.initialize();
        Field items = SubForm.class.getDeclaredField("listItems");
        items.setAccessible(true);
        Vector<?> offered = (Vector<?>) items.get(list);
        int flagged = 0;
        for (Unit activity : game.buildings) {
            assertEquals((activity.flags & 1) != 0, offered.contains(activity));
            flagged += activity.flags & 1;
        }
        assertTrue(flagged > 1 && ((Unit) offered.elementAt(0)).minLevel == 0);
        controller.pause().stop().destroy();
    }
}
