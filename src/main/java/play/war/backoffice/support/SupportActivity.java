/*
 * Shows one of two screens built in code inside a ScrollView. One is a read-only list of question
 * and answer pairs parsed from the JSON array in the faq extra. The other is a form whose Send
 * button posts the email, the message and the device ids to the support server's /tickets path.
 * The orientation comes from an extra that ActivityFactory sets. Sending runs on a background
 * thread and the outcome comes back as a Toast on the UI thread, with only a success closing the
 * screen.
 */
package play.war.backoffice.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import play.war.backoffice.BackOffice;
import play.war.backoffice.Constants;
import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HttpClient;

/**
 * The support screens: the FAQ when the intent carries it, else the form that creates a ticket.
 */
public class SupportActivity extends Activity {
    /**
     * Intent extra holding the raw JSON array text, whose presence selects the FAQ screen.
     */
    static final String EXTRA_FAQ = "faq";

    private EditText email;
    private EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the orientation is unspecified, and the system decides.
        setRequestedOrientation(getIntent().getIntExtra(Constants.OrientationKey, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        String faq = getIntent().getStringExtra(EXTRA_FAQ);
        try {
            if (faq != null)
                showFaq(layout, new JSONArray(faq));
            else
                showTicketForm(layout);
        } catch (Exception e) {
            // A bad FAQ, whether malformed JSON or an article missing a field, replaces the
            // content with this message instead of letting onCreate throw.
            layout.addView(text("The FAQ can't be shown: " + e.getMessage()));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    private void showFaq(LinearLayout layout, JSONArray articles) throws Exception {
        setTitle("FAQ");
        for (int i = 0; i < articles.length(); i++) {
            // Each element must be an object with string question and answer fields, or
            // getJSONObject or getString throws a JSONException that onCreate catches.
            JSONObject article = articles.getJSONObject(i);
            TextView question = text(article.getString("question"));
            question.setTypeface(Typeface.DEFAULT_BOLD);
            question.setPadding(0, 24, 0, 8);
            layout.addView(question);
            layout.addView(text(article.getString("answer")));
        }
    }

    private void showTicketForm(LinearLayout layout) {
        setTitle("Create ticket");
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        message = new EditText(this);
        message.setHint("Message");
        message.setMinLines(4);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        layout.addView(email);
        layout.addView(message);
        layout.addView(send);
    }

    private void send() {
        // Only the message is required, so an empty email is still sent as an empty value.
        if (message.getText().toString().trim().isEmpty()) {
            message.setError("Please write your message");
            return;
        }
        DeviceInfoHelper ids = BackOffice.getDeviceInfoHelper();
        // The form is built here on the UI thread because the EditText fields belong to it. Ids
        // that are still null are left out by form.
        final String form = HttpClient.form("email", email.getText().toString(), "message", message.getText().toString(),
                "app_id", ids.getAppId(), "game_user_id", ids.getGameUserId(), "device_id", ids.deviceId(), "install_uid", ids.installUID());
        // The request blocks, so it runs on a new thread instead of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    HttpClient.request(Constants.SUPPORT_URL + "/tickets", form);
                } catch (Exception e) {
                    answer = "Your message was not sent: " + e.getMessage();
                }
                // A final copy lets the inner Runnable capture it, and null means the request
                // succeeded.
                final String error = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SupportActivity.this, error == null ? "Your message was sent" : error, Toast.LENGTH_LONG).show();
                        // On failure the screen stays open with the typed text, so the user can
                        // try again.
                        if (error == null)
                            finish();
                    }
                });
            }
        }).start();
    }

    private TextView text(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        return view;
    }
}
