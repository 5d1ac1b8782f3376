/*
 * Drives the support screens. It waits for the SDK to start SupportActivity from the game
 * activity, builds that activity from the captured intent, and reads or fills its text views in
 * tree order. The tests check the FAQ text, the orientation carried over, a sent ticket's fields,
 * and that an empty message is refused.
 */
package play.war.backoffice.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import play.war.backoffice.BackOffice;
import play.war.backoffice.BackOfficeHarness;
import standin.BackendServer;

public class SupportTest extends BackOfficeHarness {
    /**
     * Depth-first, parent before children; Button extends TextView, so buttons are collected too.
     */
    private static void collect(View view, List<TextView> found) {
        if (view instanceof TextView)
            found.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), found);
    }

    /**
     * The built activity is handed back through the screen list, while the text views are
     * returned.
     */
    private List<TextView> openScreen(List<SupportActivity> screen) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The screen must be started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        screen.add(Robolectric.buildActivity(SupportActivity.class, intent).setup().get());
        List<TextView> views = new ArrayList<>();
        collect(screen.get(0).findViewById(android.R.id.content), views);
        return views;
    }

    @Test
    public void theFaqAndATicketReachThePlayer() throws Exception {
        // Set on the game activity; the FAQ screen is expected to take the same orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        BackOffice.appOpen(activity, appId, "p1");
        BackOffice.initSupport();
        await(BackOffice::isReadyFAQ);
        BackOffice.showFAQ();
        List<SupportActivity> faq = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (TextView view : openScreen(faq))
            texts.add(view.getText().toString());
        assertTrue(texts.contains("How do I restore my purchases?"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, faq.get(0).getRequestedOrientation());

        BackOffice.showCreateTicket();
        List<SupportActivity> ticket = new ArrayList<>();
        List<TextView> form = openScreen(ticket);
        // Counted before sending, because BackendServer.tickets is static and holds earlier tests'
        // tickets.
        int tickets = BackendServer.tickets.size();
        // By tree position, the last three text views are the email field, the message field and
        // the send button.
        form.get(form.size() - 3).setText("player@example.com");
        form.get(form.size() - 2).setText("I lost my bow");
        ((Button) form.get(form.size() - 1)).performClick();
        // Waits both for the ticket to arrive and for the screen to close itself after sending.
        await(() -> BackendServer.tickets.size() > tickets && ticket.get(0).isFinishing());
        Map<String, String> sent = BackendServer.tickets.get(tickets);
        assertEquals("I lost my bow", sent.get("message"));
        assertEquals("p1", sent.get("game_user_id"));
        assertEquals(BackOffice.getInstallUID(), sent.get("install_uid"));
    }

    @Test
    public void anEmptyMessageIsRefusedOnTheScreen() throws Exception {
        BackOffice.appOpen(activity, appId, "p1");
        BackOffice.showCreateTicket();
        List<SupportActivity> ticket = new ArrayList<>();
        List<TextView> form = openScreen(ticket);
        int tickets = BackendServer.tickets.size();
        ((Button) form.get(form.size() - 1)).performClick();
        // Half a second lets any send happen, so an unchanged ticket count shows none was made.
        Thread.sleep(500);
        assertNotNull(((EditText) form.get(form.size() - 2)).getError());
        assertEquals(tickets, BackendServer.tickets.size());
        assertTrue(!ticket.get(0).isFinishing());
    }
}
