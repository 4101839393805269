/* Stand-in for the Zendesk Support SDK (not served by any registry here): only the members this
 * app calls. RequestActivity.builder()...show(context) opens this activity: a plain form with the
 * attached custom fields listed read-only, a message field and a Send button. It reaches no
 * service: Send (with a message) says so in a toast and closes the form with RESULT_OK. It must be
 * declared in the app manifest. */
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.CustomField;

/**
 * Opens with no SDK setup or identity check, unlike the Zendesk SDK, whose request screen needs
 * Zendesk and Support initialized first.
 */
public class RequestActivity extends Activity {

    private static final String EXTRA_CUSTOM_FIELDS = "zendesk.standin.CUSTOM_FIELDS";

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private final ArrayList<String> customFields = new ArrayList<>();

        private Builder() {
        }

        public Builder withCustomFields(List<CustomField> fields) {
            customFields.clear();
            if (fields != null) {
                for (CustomField field : fields) {
                    // Only each field's text ("id: value") is kept, for display; the SDK attaches
                    // the fields to the request it creates instead.
                    customFields.add(String.valueOf(field));
                }
            }
            return this;
        }

        /** Opens the request form. */
        public void show(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            intent.putStringArrayListExtra(EXTRA_CUSTOM_FIELDS, customFields);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Contact us");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        ArrayList<String> fields = getIntent().getStringArrayListExtra(EXTRA_CUSTOM_FIELDS);
        if (fields != null && !fields.isEmpty()) {
            TextView details = new TextView(this);
            StringBuilder text = new StringBuilder("Attached details:");
            for (String field : fields) {
                text.append('\n').append(field);
            }
            details.setText(text);
            form.addView(details);
        }

        final EditText message = new EditText(this);
        message.setHint("How can we help?");
        message.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        message.setMinLines(4);
        form.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getText().toString().trim().isEmpty()) {
                    message.setError("Please write a message");
                    return;
                }
                Toast.makeText(RequestActivity.this,
                        "Helpdesk stand-in: the request was not sent anywhere", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
        form.addView(send);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
