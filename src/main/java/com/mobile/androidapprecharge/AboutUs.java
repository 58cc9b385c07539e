/*
 * Shows an About screen whose body text comes from the server. onCreate fills the fixed title and
 * version labels, loads the stored credentials from "MyPrefs" and calls loadAboutUs. loadAboutUs
 * sends those credentials to getappsettings.aspx, and its callback hands the XML reply to
 * parseAboutResponse. That method sets the shared status and aboutText fields, which the callback
 * then reads to pick between showing the text and showing a toast. The update button runs an
 * AppUpdater check against Google Play in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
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

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AboutUs extends AppCompatActivity {

    /**
     * Written by parseAboutResponse and read right after it in the response callback. If a reply
     * can't be parsed or has no data element, status keeps its previous value ("" on the first
     * load), so the callback takes the failure path.
     */
    String status = "", aboutText = "";
    SharedPreferences prefs;
    TextView titleView, subtextView,versionView;
    private ProgressBar progressBar;
    Button updateButton;

    private void loadAboutUs() {
        try {
            // The credentials come from the "Username" and "Password" keys in prefs and are
            // URL-encoded as UTF-8 so reserved characters survive in the query string. This needs
            // prefs to be assigned first, which onCreate does before calling here.
            String strURL = AppConfig.baseUrl + "getappsettings.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") ;
            progressBar = findViewById(R.id.progressBar);
            HttpRequestTask request = new HttpRequestTask(AboutUs.this, strURL, new ResponseCallback() {
                @Override
                public void onResponse(String output) {
                    parseAboutResponse(output);
                    // On a server-reported failure the user can see two messages: the dialog that
                    // parseAboutResponse already opened with the message text, and this toast with
                    // the raw reply.
                    if (status.equals("Success")) {
                        subtextView.setText(aboutText);
                    } else {
                        Toast.makeText(AboutUs.this, output, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden on both branches, so the bar shown after execute() is cleared once a
                    // response arrives.
                    progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onFinish() {
                }
            });
            request.execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Toast.makeText(AboutUs.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

    }

    /**
     * Returns the text of the first child of the first descendant element named sTag, or "" when
     * that element is empty (for example <About/>). If no such element exists, item(0) is null and
     * the call throws, which the callers' catch blocks absorb.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null) return (nValue.getNodeValue());
        return "";
    }

    private void parseAboutResponse(String xmldata) {
        try {
            System.out.println(xmldata);
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // getBytes() uses the platform default charset, so the parser reads the reply as
                // bytes in that encoding.
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmldata.getBytes())));
                doc.getDocumentElement().normalize();
                // Only the first data element is read, and it must carry status and message
                // children for the rest to run.
                NodeList nList = doc.getElementsByTagName("data");
                if (nList.getLength() > 0) {
                    Node nNode = nList.item(0);
                    Element eElement = (Element) nNode;
                    status = getTagValue("status", eElement);
                    String desc = getTagValue("message", eElement);
                    if (status.equals("Success")) {
                        aboutText = getTagValue("About", eElement);
                    }else {
                        showErrorDialog(desc);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showErrorDialog(String subtext) {
        final AlertDialog alertDialog;
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content root is passed only so the layout params resolve; attachToRoot is false
        // because the dialog takes ownership of the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        final TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        final Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        tvDialogText.setText(subtext);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        // Set after show() on the captured final reference, so the OK button closes this same
        // dialog instance.
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("About Us");
        titleView = (TextView) findViewById(R.id.tvTitle);
        subtextView = (TextView) findViewById(R.id.tvSubtext);
        versionView = (TextView) findViewById(R.id.tvVersion);
        updateButton = (Button)findViewById(R.id.bttnAdd);
        titleView.setText(getString(R.string.app_name));
        // Fixed text; it isn't read from the installed package.
        versionView.setText("Version 1.0.2");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs only after prefs and subtextView are assigned, because both the URL and the
        // callback use them.
        loadAboutUs();
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUpdater updater = new AppUpdater(AboutUs.this);
                updater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
                updater.setDisplay(Display.DIALOG);
                // With showAppUpdated(true), the dialog also appears when no newer Play Store
                // version exists.
                updater.showAppUpdated(true);
                updater.setCancelable(true);
                updater.start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu is allowed but empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in onCreate closes this screen, returning to whatever started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
