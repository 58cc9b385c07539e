/*
 * Shows the app's contact details, fetched from the server when the screen opens. onCreate binds
 * the text views, opens the "MyPrefs" preferences and then calls loadSettings, which sends the
 * stored username and password to getappsettings.aspx through FetchTask. The reply is passed to
 * parseSettings, which writes status and the four contact strings into fields. The callback then
 * either copies those fields into the views or toasts the raw reply. The action bar's up arrow
 * closes the screen.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ContactUs extends AppCompatActivity {
    private ProgressBar progressBar;
    TextView ccView;
    TextView hoursView;
    TextView emailView;
    TextView addressView;
    TextView welcomeView;
    /**
     * These four are set by parseSettings only when the reply's status is Success; otherwise they
     * keep their empty starting values.
     */
    String cc = "";
    String hours = "";
    String emails = "";
    String address = "";
    SharedPreferences prefs;
    /**
     * Set from the reply's status tag. It starts empty, so a reply that fails to parse or has no
     * data element falls to the toast branch.
     */
    String status = "";

    /**
     * Returns the text of the first child of the first descendant named str, or an empty string
     * when that element has no children, so <CC/> gives "". A tag that is missing makes item(0)
     * null and the call throws; the callers' catch blocks absorb that.
     */
    private static String getTagValue(String str, Element element) {
        NodeList childNodes = element.getElementsByTagName(str).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }

    private void loadSettings() {
        try {
            // URLEncoder escapes the stored credentials so characters such as & or spaces can't
            // split the query. With no username saved, getString yields null, encode throws, and
            // the catch below logs it without sending any request.
            String url = AppConfig.baseUrl + "getappsettings.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            progressBar = findViewById(R.id.progressBar);
            new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String response) {
                    parseSettings(response);
                    // This status is the field parseSettings has just set. On a non-Success
                    // status, parseSettings has already shown the message in a dialog, and the raw
                    // reply is toasted as well.
                    if (status.equals("Success")) {
                        ccView.setText(cc);
                        emailView.setText(emails);
                        addressView.setText(address);
                        hoursView.setText(hours);
                        welcomeView.setText("Welcome to "+getString(R.string.app_name)+" moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simple email us on "+emails);
                    } else {
                        Toast.makeText(ContactUs.this, response, Toast.LENGTH_SHORT).show();
                    }
                    // The bar is hidden on both branches.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            }).execute();
            // Shown after execute returns; the callback hides it again once the reply is handled.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills the contact fields from the server's XML reply
    private void parseSettings(String response) {
        try {
            System.out.println(response);
            try {
                DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // getBytes encodes with the platform default charset before the bytes go to the
                // XML parser.
                Document parse = newDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                parse.getDocumentElement().normalize();
                // Only the first data element is read. A reply without one leaves status and the
                // contact fields unchanged.
                NodeList elementsByTagName = parse.getElementsByTagName("data");
                if (elementsByTagName.getLength() > 0) {
                    Element element = (Element) elementsByTagName.item(0);
                   status = getTagValue("status", element);
                    String message = getTagValue("message", element);
                    if (status.equals("Success")) {
                        cc = getTagValue("CC", element);
                        hours = getTagValue("Hrs", element);
                        emails = getTagValue("Emails", element);
                        address = getTagValue("Address", element);

                    } else {
                        showDialog(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    /**
     * Inflates my_dialog with the content view as parent only for layout parameters, since attach
     * is false. It puts message into the dialog's text view and makes the OK button dismiss this
     * dialog instance.
     */
    private void showDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button okButton = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact_us);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ccView = findViewById(R.id.tvCC);
        hoursView = findViewById(R.id.tvHrs);
        emailView = findViewById(R.id.tvEmail);
        addressView = findViewById(R.id.tvAddress);
        welcomeView = findViewById(R.id.tvWelcome);
        setTitle("Contact Us");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Called last, so the views and prefs that loadSettings and its callback use are already
        // assigned.
        loadSettings();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the action bar gets no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than the home/up arrow goes to default handling; the up arrow finishes
        // the activity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }
}
