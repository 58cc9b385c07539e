/*
 * Home screen for a logged-in account. On create it first shows values cached in the private
 * "MyPrefs" SharedPreferences, then sends two requests to login.aspx with the stored Username and
 * Password. Each reply is an XML document whose first data element carries a status and fields.
 * applyDashboardData stores balance, contact numbers, sales figures and user type and redraws the
 * header. applyNewsAndSliders stores the news text and colour and fills the image slider from
 * slider elements. If the cached firsttime flag parses as true, the activity finishes at once and
 * opens ChangePwd instead.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.mobile.hadisamultirecharge.R;
import com.smarteist.autoimageslider.SliderView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Assigned in onCreate before any view is filled or request is sent; the initial rendering and
     * both response handlers read and write account data through it.
     */
    SharedPreferences prefs;

    MaterialButton userHomeButton, logoutButton, profileButton, historyButton, rechargeHomeButton;
    LinearLayout usersLayout;
    TextView balanceView, ccNumberView, nameView, newsView, saleTargetView, remainingTargetView, remainingView;
    ImageView refreshIcon;
    ProgressBar refreshProgress;

    SliderView imageSlider;
    /**
     * Created and bound to imageSlider in onCreate; applyNewsAndSliders hands it a freshly built
     * item list on each successful response.
     */
    private ImageSliderAdapter sliderAdapter;
    /**
     * Placeholder until the first successful news response, when applyNewsAndSliders reallocates
     * it to exactly one entry per slider element.
     */
    String[] sliderImages = new String[1];
    /**
     * Stays -1 until a news response is applied, then holds the number of slider elements found,
     * which may be 0.
     */
    int sliderCount = -1;

    /**
     * Returns the text of the first child node of the first descendant element named tag, or ""
     * when that element is empty, e.g. an empty news element gives "". If no element with that tag
     * exists, item(0) returns null and the chained call throws NullPointerException; the callers'
     * catch blocks absorb it, and the rest of that response is skipped.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        if (nodes.item(0) != null) {
            return (nodes.item(0)).getNodeValue();
        }
        return "";
    }

    /**
     * Parses a login.aspx reply. When the first data element has status Success, it commits its
     * fields to prefs and then reads them back to fill the balance, name, sales and contact-number
     * views. An exception from a missing tag or a non-numeric sales value is printed and stops
     * processing; anything already committed or shown stays in place.
     */
    private void applyDashboardData(String res) {
        try {
            System.out.println(res);
            try {
                String balance,balance2, cc, userType, email,
                        name, fail, success, pending, refund, color, news, sales, saletarget, firsttime;

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The reply string is turned back into bytes with the platform default charset and
                // parsed in memory.
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(res.getBytes())));
                // Merges adjacent text nodes, so getXmlValue, which reads only the first child
                // node, sees each value whole.
                doc.getDocumentElement().normalize();
                NodeList nodeLst = doc.getElementsByTagName("data");
                // With no data element nothing is stored or shown, but the refresh controls below
                // are still reset.
                if (nodeLst.getLength() > 0) {
                    Element tableElement = (Element) nodeLst.item(0);

                    String statuscode = getXmlValue("status", tableElement);
                    // The message value is read and dropped, yet a missing message tag still
                    // throws here and aborts the whole reply.
                    getXmlValue("message", tableElement);
                    // Any status other than exactly Success leaves both the stored values and the
                    // views unchanged.
                    if (statuscode.equals("Success")) {
                        balance = getXmlValue("balance", tableElement);
                        balance2 = getXmlValue("balance2", tableElement);
                        cc = getXmlValue("cc", tableElement);
                        userType = getXmlValue("usertype", tableElement);
                        email = getXmlValue("email", tableElement);
                        name = getXmlValue("name", tableElement);
                        fail = getXmlValue("f", tableElement);
                        success = getXmlValue("s", tableElement);
                        pending = getXmlValue("p", tableElement);
                        refund = getXmlValue("r", tableElement);
                        color = getXmlValue("color", tableElement);
                        news = getXmlValue("news", tableElement);
                        firsttime = getXmlValue("firsttime", tableElement);
                        sales = getXmlValue("sales", tableElement);
                        saletarget = getXmlValue("salestarget", tableElement);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fail", fail);
                        editor.putString("success", success);
                        editor.putString("pending", pending);
                        editor.putString("refund", refund);
                        editor.putString("color", color);
                        editor.putString("news", news);
                        editor.putString("images", res);

                        editor.putString("sales", sales);
                        editor.putString("salestarget", saletarget);
                        editor.putString("firsttime", firsttime);

                        editor.putString("Balance", balance);
                        editor.putString("Balance2", balance2);
                        editor.putString("cc", cc);
                        editor.putString("Name", name);
                        editor.putString("Email", email);
                        editor.putString("Usertype", userType);
                        // commit() returns only after the values are written; the views below are
                        // then filled by reading them back from prefs.
                        editor.commit();

                        // Html.fromHtml lets the rupee sign be shown in bold in front of the
                        // balance.
                        balanceView.setText(Html.fromHtml("<b>₹</b> " + prefs.getString("Balance", null)));
                        nameView.setText(Html.fromHtml("" + prefs.getString("Name", null)));

                        saleTargetView.setText(Html.fromHtml("₹ " + prefs.getString("sales", null)));
                        remainingTargetView.setText(Html.fromHtml("₹ " + prefs.getString("salestarget", null)));
                        // Both values must parse as decimal numbers. An empty tag gives "", which
                        // throws NumberFormatException, so the remaining-amount and contact-number
                        // updates are skipped.
                        double dblSale = Double.parseDouble(sales);
                        double dblTarSale = Double.parseDouble(saletarget);
                        double r = dblTarSale - dblSale;

                        // Remaining is target minus sales. A target of 5000 with sales of 3200
                        // shows ₹ 1800.0. Sales at or above target, e.g. 5000 and 5200, give r ≤ 0
                        // and the fixed text instead.
                        if (r <= 0){
                            remainingView.setText(Html.fromHtml("Target Archive"));
                        }else {
                            remainingView.setText(Html.fromHtml("₹ " + r));
                        }

                        // cc is split on commas, and each pass overwrites the view's text, so only
                        // the last entry stays visible: "111,222" shows 222. The colour and
                        // underline are reapplied on every pass with the same result.
                        String[] ccValues = prefs.getString("cc", null).split(",");
                        for (int i = 0; i < ccValues.length; i++) {
                            ccNumberView.setTextColor(Color.parseColor("#000000"));
                            ccNumberView.setPaintFlags(ccNumberView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            ccNumberView.setText(ccValues[i]);
                        }
                    }
                }
                // Runs after any parsed reply, Success or not, and puts back the refresh icon that
                // loadDashboard hid; a parse exception skips it.
                refreshIcon.setVisibility(View.VISIBLE);
                refreshProgress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the same reply shape but uses only color, news and the slider elements. On Success
     * it stores color and news, restyles the scrolling news line and rebuilds the slider's image
     * list. The slider is shown only when at least one slider element exists.
     */
    private void applyNewsAndSliders(String res) {
        try {
            System.out.println(res);
            try {
                String color, news;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(res.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeLst = doc.getElementsByTagName("data");
                if (nodeLst.getLength() > 0) {
                    Element tableElement = (Element) nodeLst.item(0);

                    String statuscode = getXmlValue("status", tableElement);
                    getXmlValue("message", tableElement);
                    if (statuscode.equals("Success")) {
                        color = getXmlValue("color", tableElement);
                        news = getXmlValue("news", tableElement);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("color", color);
                        editor.putString("news", news);
                        editor.commit();

                        // The color value must be a string Color.parseColor accepts, such as
                        // #FF0000; an empty or unknown value throws IllegalArgumentException, and
                        // the slider is then not rebuilt.
                        newsView.setTextColor(Color.parseColor(prefs.getString("color", null)));
                        newsView.setText(prefs.getString("news", null));
                        // If the layout sets this TextView to marquee ellipsizing, it only scrolls
                        // while selected.
                        newsView.setSelected(true);

                        // The reply is parsed a second time with the project's XmlParser.
                        // getElementsByTagName on the whole Document collects slider elements
                        // anywhere in it, not only inside data.
                        XmlParser parser = new XmlParser();
                        Document doc1 = parser.parseXml(res);
                        NodeList slider = doc1.getElementsByTagName("slider");

                        // Example: three slider elements give sliderCount 3, a three-entry array
                        // filled from each element's sliderimage text, and three SliderImage
                        // items. Zero elements give an empty list and a hidden slider.
                        sliderCount = slider.getLength();
                        sliderImages = new String[sliderCount];

                        for (int i = 0; i < slider.getLength(); i++) {
                            Element e = (Element) slider.item(i);
                            sliderImages[i] = parser.getTagText(e, "sliderimage");
                        }

                        List<SliderImage> sliderImageList = new ArrayList<>();
                        for (int i = 0; i < sliderCount; i++) {
                            SliderImage sliderImage = new SliderImage();
                            sliderImage.setUrl(sliderImages[i]);
                            sliderImageList.add(sliderImage);
                        }
                        sliderAdapter.setItems(sliderImageList);
                        System.out.println("slidercount: " + sliderCount);
                        if (sliderCount > 0){
                            imageSlider.setVisibility(View.VISIBLE);
                        }else {
                            imageSlider.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the refresh icon for a progress bar and requests login.aspx with the stored
     * credentials, passing the reply to applyDashboardData, which restores the icon. A missing
     * Username or Password makes URLEncoder.encode throw NullPointerException before the request
     * is sent; the catch below then leaves the progress bar showing.
     */
    private void loadDashboard() {
        try {
            refreshIcon.setVisibility(View.GONE);
            refreshProgress.setVisibility(View.VISIBLE);

            // Both values are URL-encoded, so characters such as & or spaces in them cannot break
            // the query string.
            String url = AppConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            // Only the endpoint is printed, not the query string.
            System.out.println("OUTPUT:..............." + AppConfig.baseUrl + "login.aspx");

            new HttpRequestTask(MainActivity2.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    applyDashboardData(response);
                }

                @Override
                public void onFinish() {
                    Toast.makeText(MainActivity2.this, "Error", Toast.LENGTH_SHORT).show();
                    refreshIcon.setVisibility(View.VISIBLE);
                    refreshProgress.setVisibility(View.GONE);
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same credential request as loadDashboard, but routes the reply to
     * applyNewsAndSliders and leaves the refresh controls alone. One onCreate therefore issues two
     * identical requests, each applied to a different part of the screen.
     */
    private void loadNewsAndSliders() {
        try {

            String url = AppConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            System.out.println("OUTPUT:..............." + AppConfig.baseUrl + "login.aspx");

            new HttpRequestTask(MainActivity2.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    applyNewsAndSliders(response);
                }

                @Override
                public void onFinish() {
                    Toast.makeText(MainActivity2.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The cached account data lives in this private "MyPrefs" file, which the messaging
        // service also reads and which logout clears.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // A missing firsttime key defaults to "True", so a device with no stored data goes to
        // ChangePwd. Boolean.parseBoolean ignores case, so "True" and "true" both redirect, while
        // any other value, including "False", shows the dashboard.
        if (Boolean.parseBoolean(prefs.getString("firsttime", "True"))) {
            // Finishing before starting ChangePwd takes this screen off the back stack, so Back
            // from ChangePwd does not return here.
            finish();
            Intent startIntent = new Intent(this, ChangePwd.class);
            startIntent.putExtra("firsttime", "True");
            startActivity(startIntent);
        } else {

            // Checks Google Play for a newer release and, if there is one, shows a dialog that
            // cannot be dismissed; showAppUpdated(false) keeps it silent when the app is current.
            com.github.javiersantos.appupdater.AppUpdater appUpdater = new com.github.javiersantos.appupdater.AppUpdater(this);
            appUpdater.setUpdateFrom(com.github.javiersantos.appupdater.enums.UpdateFrom.GOOGLE_PLAY);
            appUpdater.setDisplay(com.github.javiersantos.appupdater.enums.Display.DIALOG);
            appUpdater.showAppUpdated(false);
            appUpdater.setCancelable(false);
            appUpdater.start();

            logoutButton = findViewById(R.id.btn_logout);
            profileButton = findViewById(R.id.btn_profile_home);
            historyButton = findViewById(R.id.btn_history_home);
            rechargeHomeButton = findViewById(R.id.btn_recharge_home);
            userHomeButton = findViewById(R.id.btn_user_home);
            usersLayout = findViewById(R.id.ll_users);
            refreshIcon = findViewById(R.id.imgRefresh);
            refreshProgress = findViewById(R.id.imgRefreshProg);
            balanceView = findViewById(R.id.txt_balance);
            ccNumberView = findViewById(R.id.txt_cc_number);
            nameView = findViewById(R.id.txt_name_home);

            saleTargetView = findViewById(R.id.saletarget);
            remainingTargetView = findViewById(R.id.remainingtarget);
            remainingView = findViewById(R.id.remaining);

            newsView = findViewById(R.id.tvNews);
            // Relies on a color saved from an earlier successful reply, because this runs before
            // either request of this launch has answered.
            newsView.setTextColor(Color.parseColor(prefs.getString("color", null)));
            newsView.setText(prefs.getString("news", null));
            newsView.setSelected(true);

            imageSlider = findViewById(R.id.imageSlider);
            sliderAdapter = new ImageSliderAdapter(this);
            imageSlider.setSliderAdapter(sliderAdapter);
            imageSlider.setIndicatorAnimation(com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType.WORM);
            imageSlider.setSliderTransformAnimation(com.smarteist.autoimageslider.SliderAnimations.SIMPLETRANSFORMATION);
            imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
            imageSlider.setIndicatorSelectedColor(getResources().getColor(R.color.testing));
            imageSlider.setIndicatorUnselectedColor(Color.WHITE);
            imageSlider.setScrollTimeInSec(5);
            imageSlider.setAutoCycle(true);
            imageSlider.startAutoCycle();
            // The slider is set to cycle rightward every 5 seconds but stays hidden until
            // applyNewsAndSliders finds at least one image.
            imageSlider.setVisibility(View.GONE);

            // Cached values from the last reply are shown first; loadDashboard below replaces them
            // when a new reply arrives.
            balanceView.setText(Html.fromHtml("<b>₹</b> " + prefs.getString("Balance", null)));
            nameView.setText(Html.fromHtml("" + prefs.getString("Name", null)));

            // Same last-entry-wins loop as in applyDashboardData; it needs a stored cc value,
            // since getString returns null otherwise.
            String[] values = prefs.getString("cc", null).split(",");

            for (int i = 0; i < values.length; i++) {
                ccNumberView.setTextColor(Color.parseColor("#000000"));
                ccNumberView.setPaintFlags(ccNumberView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                ccNumberView.setText(values[i]);
            }

            // Exact, case-sensitive matches on Retailer, User or API User hide the Users button
            // and section; every other stored user type shows them.
            if (prefs.getString("Usertype", null).equals("Retailer") || prefs.getString("Usertype", null).equals("User") || prefs.getString("Usertype", null).equals("API User")) {
                userHomeButton.setVisibility(View.GONE);
                usersLayout.setVisibility(View.GONE);
            } else {
                userHomeButton.setVisibility(View.VISIBLE);
                usersLayout.setVisibility(View.VISIBLE);
            }

            rechargeHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(MainActivity2.this, ActivityMobileService.class);
                    startActivityForResult(in, 2000);
                }
            });

            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Profile, Reports and Users all open ActivityRechargeService and differ only
                    // in the title extra.
                    Intent in = new Intent(MainActivity2.this, ActivityRechargeService.class).putExtra("title", "Profile");
                    startActivityForResult(in, 2000);
                }
            });

            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(MainActivity2.this, ActivityRechargeService.class).putExtra("title", "Reports");
                    startActivityForResult(in, 2000);
                }
            });

            userHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(MainActivity2.this, ActivityRechargeService.class).putExtra("title", "Users");
                    startActivityForResult(in, 2000);
                }
            });

            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Logout first clears every cached preference, including credentials and the
                    // firsttime flag, then deletes the stored notification rows one by one by
                    // their Id column before opening Login.
                    getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().clear().commit();

                    NotificationStore dbHelper = new NotificationStore(MainActivity2.this);
                    String notificationId;
                    Cursor c = dbHelper.getAllNotifications();
                    if (c.moveToFirst()) {
                        do {
                            notificationId = c.getString(c.getColumnIndex("Id"));
                            System.out.println("adddate......:" + notificationId);
                            dbHelper.deleteNotification(notificationId);
                        } while (c.moveToNext());
                    }
                    Toast.makeText(MainActivity2.this, "Logout successfully", Toast.LENGTH_LONG).show();
                    Intent in = new Intent(MainActivity2.this, Login.class);
                    startActivityForResult(in, 2000);
                    // Finishing removes the dashboard, so Back from Login does not return to it.
                    finish();
                }
            });

            ccNumberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call; the number is whichever cc entry the view currently shows.
                    startActivityForResult(
                            new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ccNumberView.getText().toString())), 2000);
                }
            });

            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the dashboard part is refreshed; news and slider are loaded once per
                    // onCreate.
                    loadDashboard();
                }
            });

            // Both requests start only after every view and listener is set up, because their
            // callbacks write into those views.
            loadDashboard();

            loadNewsAndSliders();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
