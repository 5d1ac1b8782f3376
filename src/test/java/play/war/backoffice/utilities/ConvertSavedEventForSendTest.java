/*
 * Checks ConvertSavedEventForSend on a saved event string of numbered name, type and value fields.
 * A missing type field or app id is an error, and quotes and backslashes must survive as parsable
 * JSON with the game user id added. The md5 must be 32 lower-case hex digits with leading zeros
 * kept.
 */
package play.war.backoffice.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class ConvertSavedEventForSendTest {
    @Test
    public void aMissingMarkerOrAppIdIsAnError() {
        // The first string has no p1type field; the second has a type but no bo_AppId.
        assertTrue(new ConvertSavedEventForSend("p1name=bo_AppId&p1value=app", "u").isError());
        assertTrue(new ConvertSavedEventForSend("p1name=bo_EventName&p1type=String&p1value=open", "u").isError());
    }

    @Test
    public void quotesAndBackslashesStillGiveParsableJson() throws Exception {
        String saved = "p1name=bo_AppId&p1type=String&p1value=app-1"
                + "&p2name=say%22%5C&p2type=String&p2value=a+%22b%22+c%5C";
        ConvertSavedEventForSend converted = new ConvertSavedEventForSend(saved, "player-1");
        assertFalse(converted.isError());
        assertEquals("app-1", ConvertSavedEventForSend.getAppIdFromEvent(converted.getEvent()));

        String params = URLDecoder.decode(ConvertSavedEventForSend.getParamsFromEvent(converted.getEvent()), "UTF-8");
        JSONArray strings = new JSONObject(params).getJSONArray("s");
        String said = null, gameUserId = null;
        for (int i = 0; i < strings.length(); i++) {
            // optString with a fallback keeps a value found in an earlier array entry when this
            // entry lacks that key.
            said = strings.getJSONObject(i).optString("say\"\\", said);
            gameUserId = strings.getJSONObject(i).optString("bo_GameUserId", gameUserId);
        }
        assertEquals("a \"b\" c\\", said);
        assertEquals("player-1", gameUserId);
        // The hash is taken over the decoded params and appended last as md5=.
        assertTrue(converted.getEvent().endsWith("&md5=" + ConvertSavedEventForSend.getMD5(params)));
    }

    @Test
    public void theHashKeepsLeadingZeros() {
        // This digest starts with 00, so each byte must be written as two hex digits to keep all
        // 32 characters.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", ConvertSavedEventForSend.getMD5("168"));
    }
}
