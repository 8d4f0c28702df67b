// Stand-in for the sign-in service: no account service is on this device; it offers one editable account.
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the account (name and email, prefilled from the static defaults) with "Sign in" and
 * "Cancel". Sign in finishes RESULT_OK with extras "name", "email", "photo_url"; Cancel (or Back)
 * finishes RESULT_CANCELED.
 */
public class SignInActivity extends Activity {
    public static String defaultName = "Cook Tester";
    public static String defaultEmail = "cook.tester@example.com";
    public static String defaultPhotoUrl = "";

    public static final int ID_NAME = 0x00a51001;
    public static final int ID_EMAIL = 0x00a51002;
    public static final int ID_SIGN_IN = 0x00a51003;
    public static final int ID_CANCEL = 0x00a51004;

    public EditText nameField, emailField;
    public Button signInButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Choose an account");
        title.setTextSize(20);
        root.addView(title);

        nameField = new EditText(this);
        nameField.setId(ID_NAME);
        nameField.setHint("Name");
        nameField.setText(defaultName);
        root.addView(nameField);

        emailField = new EditText(this);
        emailField.setId(ID_EMAIL);
        emailField.setHint("Email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setText(defaultEmail);
        root.addView(emailField);

        signInButton = new Button(this);
        signInButton.setId(ID_SIGN_IN);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("name", nameField.getText().toString().trim());
                data.putExtra("email", emailField.getText().toString().trim());
                data.putExtra("photo_url", defaultPhotoUrl);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(signInButton);

        cancelButton = new Button(this);
        cancelButton.setId(ID_CANCEL);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancelButton);

        setContentView(root);
    }
}
