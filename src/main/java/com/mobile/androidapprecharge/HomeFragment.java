/*
 * Builds the dashboard of a recharge app: a service grid, a report menu that depends on user type,
 * an image slider, a news ticker, the balance line and a bottom sheet with profile actions and a
 * balance check. Data flows through the shared preferences file MyPrefs. A login.aspx reply is
 * parsed as XML, its first data element is written to preferences under fixed keys, and the views
 * are then filled by reading those keys back, so each save must run before its read-back. The
 * whole reply is also stored under the images key, and the slider rebuilds its pages and dots from
 * it. onCreateView must run first, because it opens the preferences and finds the views the other
 * methods use.
 */
package com.mobile.androidapprecharge;

import androidx.core.content.ContextCompat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A Fragment to display the dashboard with recharge services and balance information.
 **/
public class HomeFragment extends Fragment {
    /**
     * Number of dots built by the last loadSliderImages run that reached the dot loop; the page
     * listener loops over this many entries of dotViews, so the two are always set together.
     */
    private int dotCount;

    /**
     * One dot per slider page, indexed by page position, so the dot at index p is the one drawn
     * active when page p is selected.
     */
    private ImageView[] dotViews;
    /**
     * Opened from the MyPrefs file in onCreateView; the loaders, savers and click handlers below
     * read or write it, so none of them can run before the view has been created.
     */
    SharedPreferences prefs;

    /**
     * balanceText and newsView are found in this fragment's layout, while headerBalanceText is
     * looked up in the hosting activity's layout in onCreateView.
     */
    TextView newsView, balanceText, headerBalanceText;

    /**
     * Pager of slider images; it is hidden when the stored reply has no slider elements and
     * advanced by SliderTask otherwise.
     */
    ViewPager viewPager;

    // Table layout that opens the bottom sheet
    TableLayout balanceTable;

    /**
     * Dashboard spinner, shown right after a balance request starts and hidden by its reply
     * callback.
     */
    private ProgressBar progressBar;

    /**
     * Receives one underlined, tappable TextView per comma-separated entry of the cc preference,
     * built in the loadHomeData callback.
     */
    LinearLayout careNumbersLayout;

    /**
     * Slider image addresses, one per slider element of the stored reply; it starts as a single
     * null slot and is replaced on each load. SliderTask wraps around using this array's length.
     */
    String[] sliderImageUrls = new String[1];

    /**
     * The adapter and list are recreated each time the Last 50 dialog opens; parseRechargeList
     * appends into whichever list is current at that moment.
     */
    private TransactionAdapter rechargeAdapter;
    private ArrayList<ReceiptDetails> rechargeList;

    /**
     * Set in onCreateView; setupServiceGrid and setupMenuGrid look up their grids through it, so
     * they must run after the inflate.
     */
    View rootView;

    /**
     * Container for the slider dots; it is emptied and refilled on every slider load.
     */
    LinearLayout sliderDots;

    // Delay before the refresh button is shown again
    private static int refreshDelay = 9000;

    // Delay before the balance in the bottom sheet is hidden again
    static int popupDelay = 15000;

    /**
     * Stays -1 until the stored reply has been parsed at least once; a parsed count of 0 hides the
     * slider and its dots.
     */
    int imageCount = -1;  // Number of slider images
    Timer timer;  // Auto-slides the images; the one of an earlier load, or of a destroyed fragment, is cancelled
    /**
     * Empty public constructor; fragments are recreated by the framework through it, so all state
     * is rebuilt in onCreateView rather than passed in here.
     */
    public HomeFragment() {
    }

    /**
     * Labels of the service grid, paired by index with serviceIcons. Clicks are dispatched by
     * comparing the label text, so a new label needs a matching branch in setupServiceGrid or it
     * only shows the Coming soon toast.
     */
    String[] serviceNames = { "Prepaid", "DTH", "Postpaid", "DTH Connection", "Hash Market"
    };

    /**
     * Icon for each serviceNames entry at the same index; both arrays hold five entries and must
     * stay the same length.
     */
    int[] serviceIcons = { R.drawable.prepaid, R.drawable.dth,
            R.drawable.postpaid, R.drawable.dthconn, R.drawable.hashmarket };

    /**
     * Labels of the bottom-sheet profile grid, paired by index with profileMenuIcons; both arrays
     * hold eight entries, and SheetMenuItemClickListener dispatches on these exact strings.
     */
    String[] profileMenuItems = { "Profile", "Change Password",
            "Mobile Tollfree", "DTH Tollfree", "Notification", "Contact Us",
            "About Us","Logout"};

    /**
     * Icon for each profileMenuItems entry at the same index; adding a label means adding its icon
     * at the same position.
     */
    int[] profileMenuIcons = { R.drawable.people3, R.drawable.password,
            R.drawable.mobile_tollfree, R.drawable.dth_tollfree, R.drawable.notification,
            R.drawable.contact_us2, R.drawable.about_us, R.drawable.logout};

    /**
     * Parallel arrays for the report menu, chosen by user type in setupMenuGrid; entry i of
     * menuTitles is drawn with entry i of menuIcons, and clicks look up menuTitles by position.
     */
    String[] menuTitles;
    int[] menuIcons;
    /**
     * Refresh control; it is hidden as soon as a balance request starts and reappears refreshDelay
     * milliseconds after the reply arrives.
     */
    TableRow refreshRow;

    // Timer task for auto-sliding images
    private class SliderTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread can fire after the fragment has been detached, when getActivity
            // would return null; isAdded skips that tick. The page change is posted to the UI
            // thread because view updates must run there.
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Advances one page and wraps to the first: with three URLs the pages go
                        // 0, 1, 2, then back to 0.
                        if (viewPager.getCurrentItem() < sliderImageUrls.length - 1) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * This method returns the text of a child node with the given name.
     *
     * @param sTag The name of the child node to retrieve the text from.
     * @param elem The parent element of the child node.
     * @return The text of the child node, or an empty string if the node has no children.
     */
    private static String getChildText(String sTag, Element elem) {
        // getElementsByTagName searches every descendant, not just direct children, and item(0)
        // takes the first match in document order. If no element has that name, item(0) is null
        // and this line throws NullPointerException, which the callers' catch blocks absorb. Only
        // the first child node is read, so for <Amount>50</Amount> the result is 50.
        NodeList nlList = elem.getElementsByTagName(sTag).item(0).getChildNodes();
        // An element with no content, such as <Amount/>, has no child node and yields the empty
        // string here; if the first child is an element rather than text, getNodeValue gives null
        // instead.
        if(nlList.item(0) != null) {
            return nlList.item(0).getNodeValue();
        } else {
            return "";
        }
    }
    // Load slider images from shared preferences
    private void loadSliderImages() {
        try {
            XmlParser parser = new XmlParser();
            // The slider list comes from the images key, which saveBalanceData and saveAccountData
            // fill with the whole login reply, so the slider elements of that reply become the
            // pages.
            Document doc2 = parser.parseXml(prefs.getString("images", null));
            NodeList nl = doc2.getElementsByTagName("slider");
            // The count and the URL array are both sized from the same node list, so
            // sliderImageUrls always has exactly imageCount entries after this loop.
            imageCount = nl.getLength();
            sliderImageUrls = new String[nl.getLength()];
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);

                // Each entry is the sliderimage text of one slider element, read through
                // XmlParser.
                sliderImageUrls[i] = parser.getTagText(e, "sliderimage");

            }

            System.out.println("slidercount: " + imageCount);

            if (imageCount > 0) {
                // Show the slider and clear the slider dots container
                viewPager.setVisibility(View.VISIBLE);
                sliderDots.setVisibility(View.VISIBLE);

                // loadSliderImages runs after every balance load and refresh, so the dots of the
                // previous run are removed before one dot per image is added again.
                if (sliderDots.getChildCount() > 0) { // If the slider dots container has views
                    sliderDots.removeAllViews(); // Remove all views from the container
                }

                // Create an adapter with the slider images
                ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), sliderImageUrls);
                // A new adapter replaces the pages of any earlier load and returns the pager to
                // its first page.
                viewPager.setAdapter(adapter); // Set the adapter to the view pager

                dotCount = nl.getLength(); // Set the number of slider dots
                dotViews = new ImageView[dotCount]; // Create an array of ImageView to hold the dots

                // Loop through the number of slider images and create a dot for each one
                for (int i = 0; i < dotCount; i++) {

                    dotViews[i] = new ImageView(getActivity());
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(),
                            R.drawable.non_active_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Margins are in pixels: 8 on the left and right of each dot, none above or
                    // below.
                    params.setMargins(8, 0, 8, 0);
                    sliderDots.addView(dotViews[i], params);

                }

                // Page 0 is shown after a new adapter is set, so its dot starts active; this
                // branch runs only when imageCount is above zero, so index 0 exists here.
                dotViews[0].setImageDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Resets every dot, then marks the selected one: selecting page 2 of 4
                        // leaves dots 0, 1 and 3 inactive and dot 2 active.
                        for (int i = 0; i < dotCount; i++) {
                            dotViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                    R.drawable.non_active_dot));
                        }

                        dotViews[position].setImageDrawable(ContextCompat.getDrawable(
                                getActivity(), R.drawable.active_dot));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Cancelling the previous timer keeps a single slider timer running across
                // reloads; the new one first advances after 4 seconds and then every 6 seconds.
                if (timer != null) timer.cancel();
                timer = new Timer();
                timer.scheduleAtFixedRate(new SliderTask(), 4000, 6000);
            } else {

                // With no slider elements, both the pager and its dots are removed from the
                // layout.
                viewPager.setVisibility(View.GONE);
                sliderDots.setVisibility(View.GONE);
            }

        } catch (Exception e3) {
            // Any failure is only printed, and the remaining steps of this run are skipped.
            e3.printStackTrace();
        }
    }

    /**
     * Parses a lastrecharges.aspx reply and appends one ReceiptDetails per Recharge element to
     * rechargeList, which the caller must have created first; a reply with no Recharge element
     * shows a No record(s) found toast instead.
     */
    private void parseRechargeList(String response) {
        try {
            System.out.println(response);

            try {

                DocumentBuilder db = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();

                // The reply string is turned back into bytes with the platform default charset and
                // handed to the DOM parser as a byte stream.
                Document doc = db.parse(new InputSource(
                        new ByteArrayInputStream(response.getBytes())));
                // normalize merges adjacent text nodes, so getChildText, which reads only the
                // first child node, gets each value whole.
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("Recharge");

                if (nodeList.getLength() > 0) {

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);

                        // getElementsByTagName returns only elements, so this check passes for
                        // every match and each Recharge element becomes one list entry.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) node;

                            ReceiptDetails item = new ReceiptDetails();

                            String logo = getChildText("Logo", eElement);

                            String service = getChildText("Service", eElement);

                            String id = getChildText("Id", eElement);

                            String operator = getChildText("Operator", eElement);

                            String number = getChildText("Number", eElement);

                            String cost = getChildText("Cost", eElement);

                            String amount = getChildText("Amount", eElement);

                            String status = getChildText("Status", eElement);

                            String user = getChildText("User", eElement);

                            String date = getChildText("Date", eElement);

                            String operatorref = getChildText("OperatorRef", eElement);

                            String balance = getChildText("ClosingBal", eElement);

                            // Each value is stored through the setter paired with the getter that
                            // the detail dialog in setupMenuGrid reads: Id goes in through
                            // setProviderName and comes out as the recharge id through
                            // getProviderName, Number through setTicketNo, Status through
                            // setTransactionDate and ClosingBal through setDiscount. Changing a
                            // setter here means changing its getter there.
                            item.setDueDate(service);
                            item.setCustomerName(logo);
                            item.setProviderName(id);
                            item.setCustomerPhone(operator);
                            item.setTicketNo(number);
                            item.setServiceName(cost);
                            item.setPlanName(amount);
                            item.setTransactionDate(status);
                            item.setSerialNo(date);
                            item.setErrorMessage(operatorref);
                            item.setDiscount(balance);

                            rechargeList.add(item);

                        }
                    }

                } else {
                    // Zero Recharge elements leaves the list empty, so the dialog shows no rows,
                    // only this toast.
                    Toast.makeText(getActivity(), "No record(s) found",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Stores the account summary from a login.aspx reply in preferences. Only the first data
     * element is read, and only when its status text is exactly Success; any other status, a
     * missing data element or a parse error leaves the stored values unchanged, so callers then
     * show what was saved earlier.
     */
    final void saveBalanceData(String response) {
        try {
            System.out.println(response);

            try {

                DocumentBuilder db = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();

                Document doc = db.parse(new InputSource(
                        new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");

                if (nodeList.getLength() > 0) {
                    Element eElement = (Element) nodeList.item(0);

                    String status = getChildText("status", eElement);

                    String message = getChildText("message", eElement);

                    if (status.equals("Success")) {

                        // A missing child tag throws inside getChildText before commit, so the
                        // pending edits are dropped and no key is partly updated.
                        String balance = getChildText("balance", eElement);

                        String balance2 = getChildText("balance2", eElement);

                        String cc = getChildText("cc", eElement);

                        String usertype = getChildText("usertype", eElement);

                        String email = getChildText("email", eElement);

                        String name = getChildText("name", eElement);

                        String fail = getChildText("f", eElement);

                        String success = getChildText("s", eElement);

                        String pending = getChildText("p", eElement);

                        String refund = getChildText("r", eElement);

                        String color = getChildText("color", eElement);

                        String news = getChildText("news", eElement);

                        String firsttime = getChildText("firsttime", eElement);

                        Editor editor = prefs.edit();

                        editor.putString("fail", fail);

                        editor.putString("success", success);

                        editor.putString("pending", pending);

                        editor.putString("refund", refund);

                        editor.putString("color", color);

                        editor.putString("news", news);

                        // The whole reply, not one field, is kept under images; loadSliderImages
                        // parses it again for slider elements.
                        editor.putString("images", response);

                        editor.putString("firsttime", firsttime);

                        editor.putString("Balance", balance);

                        editor.putString("Balance2", balance2);

                        editor.putString("cc", cc);

                        editor.putString("Name", name);

                        editor.putString("Email", email);

                        editor.putString("Usertype", usertype);

                        // commit writes synchronously, so the callbacks can read the new keys
                        // right after this method returns.
                        editor.commit();
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Parses a login.aspx reply and writes the same fourteen keys, under the same Success
     * condition, as saveBalanceData; refreshBalance uses this one.
     */
    private void saveAccountData(String response) {
        try {
            System.out.println(response);

            try {

                DocumentBuilder db = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();

                Document doc = db.parse(new InputSource(
                        new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");

                if (nodeList.getLength() > 0) {
                    Element eElement = (Element) nodeList.item(0);

                    String status = getChildText("status", eElement);

                    String message = getChildText("message", eElement);

                    // The comparison is case sensitive: success or SUCCESS does not pass, and
                    // nothing is written.
                    if (status.equals("Success")) {

                        String balance = getChildText("balance", eElement);

                        String balance2 = getChildText("balance2", eElement);

                        String cc = getChildText("cc", eElement);

                        String usertype = getChildText("usertype", eElement);

                        String email = getChildText("email", eElement);

                        String name = getChildText("name", eElement);

                        String fail = getChildText("f", eElement);

                        String success = getChildText("s", eElement);

                        String pending = getChildText("p", eElement);

                        String refund = getChildText("r", eElement);

                        String color = getChildText("color", eElement);

                        String news = getChildText("news", eElement);

                        String firsttime = getChildText("firsttime", eElement);

                        Editor editor = prefs.edit();

                        editor.putString("fail", fail);

                        editor.putString("success", success);

                        editor.putString("pending", pending);

                        editor.putString("refund", refund);

                        editor.putString("color", color);

                        editor.putString("news", news);

                        editor.putString("images", response);

                        editor.putString("firsttime", firsttime);

                        editor.putString("Balance", balance);

                        editor.putString("Balance2", balance2);

                        editor.putString("cc", cc);

                        editor.putString("Name", name);

                        editor.putString("Email", email);

                        editor.putString("Usertype", usertype);

                        editor.commit();
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    // Load home data from the server
    private void loadHomeData() {
        try {
            // Credentials come from the Username and Password keys and are percent-encoded as
            // UTF-8; if either key is absent, the encode call throws, the catch below prints it
            // and no request is sent.
            String url = AppConfig.baseUrl + "login.aspx?UserName="
                    + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            // Log the endpoint without the credentials
            System.out.println("OUTPUT:..............." + AppConfig.baseUrl + "login.aspx");

            // The callback saves the reply first and then reads every displayed value back from
            // preferences, so the view shows the stored values even when the save was skipped.
            HttpRequestTask task = new HttpRequestTask(getActivity(),url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    saveBalanceData(response);

                    // Html.fromHtml renders the rupee sign bold and the balance in black; a stored
                    // Balance of 250.00 shows as ₹ 250.00.
                    balanceText.setText(Html
                            .fromHtml("<b>₹</b> <font color='#000000'>"
                                    + prefs.getString("Balance", null) + "</font>"));

                    // The header shows the app name, a line break, then the user type and name
                    // joined by a dash.
                    headerBalanceText.setText(
                            getString(R.string.app_name)
                                    + " " + "\n"
                                    + prefs.getString("Usertype", null)
                                    + " - "
                                    + prefs.getString("Name", null));

                    // cc holds comma-separated numbers: 1800111,1800222 gives two underlined lines
                    // in careNumbersLayout, each opening the dialer with its own text. Only this
                    // first load builds them, since refreshBalance leaves the list alone.
                    String[] values = prefs.getString("cc", null).split(",");

                    for (int i = 0; i < values.length; i++) {
                        TextView textView = new TextView(getActivity());
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setPaintFlags(textView.getPaintFlags()
                                | Paint.UNDERLINE_TEXT_FLAG);
                        textView.setText(values[i]);
                        System.out.println("output:" + values[i]);
                        careNumbersLayout.addView(textView);

                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // ACTION_DIAL only fills in the number in the dialer; the user
                                // still places the call.
                                Intent i = new Intent(Intent.ACTION_DIAL);
                                i.setData(Uri.parse("tel:"
                                        + textView.getText().toString()));
                                startActivityForResult(i, 2000);
                            }
                        });
                    }

                    newsView.setTextColor(Color.parseColor(prefs.getString(
                            "color", null)));
                    newsView.setText(prefs.getString("news", null));
                    newsView.setSelected(true);

                    // Rebuilds the slider from the reply that saveBalanceData has just stored
                    // under images.
                    loadSliderImages();

                    progressBar.setVisibility(View.GONE);

                    // Wait for the refresh delay, and then show the refresh button again
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshRow.setVisibility(View.VISIBLE);
                        }
                    }, refreshDelay);
                }
                @Override
                public void onFinish() {
                }
            });

            // The request starts before the spinner is shown and the refresh row hidden; the
            // callback reverses both. With the 9000 ms delay, a request sent at 0 s and answered
            // at 1 s brings the row back at about 10 s.
            task.execute();
            progressBar.setVisibility(View.VISIBLE);
            refreshRow.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Refresh the balance from the server
    private void refreshBalance() {
        try {
            // Same request as loadHomeData, but saved through saveAccountData and without
            // rebuilding the care numbers. The refresh row is hidden as soon as the request
            // starts, so it cannot be tapped again until refreshDelay after the reply.
            String url = AppConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            // Log the endpoint without the credentials
            System.out.println("OUTPUT:..............." + AppConfig.baseUrl + "login.aspx");

            HttpRequestTask task = new HttpRequestTask(getActivity(),url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    saveAccountData(response);

                    balanceText.setText(Html.fromHtml("<b>₹</b> <font color='#000000'>" + prefs.getString("Balance", null) + "</font>"));

                    headerBalanceText.setText(getString(R.string.app_name) + " " + "\n" + prefs.getString("Usertype", null) + " - " + prefs.getString("Name", null));

                    // Only the news colour and text are refreshed here; the care numbers stay as
                    // loadHomeData built them.
                    newsView.setTextColor(Color.parseColor(prefs.getString("color", null)));
                    newsView.setText(prefs.getString("news", null));
                    newsView.setSelected(true);

                    loadSliderImages();

                    progressBar.setVisibility(View.GONE);

                    // Wait for the refresh delay, and then show the refresh button again
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshRow.setVisibility(View.VISIBLE);
                        }
                    }, refreshDelay);
                }
                @Override
                public void onFinish() {
                }
            });

            task.execute();

            // As in loadHomeData, the callback hides this spinner and brings the row back after
            // refreshDelay.
            progressBar.setVisibility(View.VISIBLE);
            refreshRow.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the service grid view with the service names and corresponding icons.
     */
    private void setupServiceGrid() {
        // The adapter takes labels and icons by index, so both arrays must stay the same length.
        ImageTextGridAdapter adapter = new ImageTextGridAdapter(
                getActivity(), serviceNames, serviceIcons);

        MyGridView serviceGridView = rootView.findViewById(R.id.grid_view_image_text);
        serviceGridView.setAdapter(adapter);
        serviceGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Four labels open SelectOperator with a rechargetype extra naming the service;
                // Hash Market opens HashMarket with Insurance. Unmatched labels return before
                // startActivityForResult, so no empty intent is launched.
                if (serviceNames[position].equals("Prepaid")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Mobile");
                } else if (serviceNames[position].equals("DTH")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "DTH");
                } else if (serviceNames[position].equals("Postpaid")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "Postpaid");
                } else if (serviceNames[position].equals("DTH Connection")) {
                    intent = new Intent(getActivity(), SelectOperator.class);
                    intent.putExtra("rechargetype", "DTH Connection");
                } else if (serviceNames[position].equals("Hash Market")) {
                    intent = new Intent(getActivity(), HashMarket.class);
                    intent.putExtra("rechargetype", "Insurance");
                } else {
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                    return;
                }
                // Every launch from this fragment uses request code 2000.
                startActivityForResult(intent, 2000);
            }
        });
    }

    private void setupMenuGrid() {
        // The menu depends on the stored Usertype string, matched exactly. Administrator and
        // Reseller share the longest menu of 14 entries, Distributor gets 12, Super Distributor
        // and Super Admin get 13, and Retailer, User and API User get 7. Any other type keeps
        // whatever menuTitles and menuIcons held before, null on the first call.
        if (prefs.getString("Usertype", null).equals("Distributor")) {

            // Titles and icons are matched by position, so adding a title means adding its icon at
            // the same index; Last 50 is drawn with the commission icon.
            menuTitles = new String[]{"Add Users", "Retailer List",
                    "Balance Transfer", "Daily Report", "Transaction Report",
                    "Recharge History",  "Downline Transactions", "Account Report", "Last 50", "User Payment Request",
                    "Payment Request", "Bank Details"};
            menuIcons = new int[]{R.drawable.adduser, R.drawable.dislist,
                    R.drawable.credit, R.drawable.dailyreport,
                    R.drawable.transaction_report, R.drawable.recharge_report2,
                    R.drawable.downline, R.drawable.ledger_report,
                    R.drawable.commission, R.drawable.userpaymentreq, R.drawable.paymentreq, R.drawable.bankdetails};
        } else if (prefs.getString("Usertype", null).equals(
                "Super Distributor")) {
            menuTitles = new String[]{"Add Users", "Distributor List",
                    "Retailer List", "Balance Transfer", "Daily Report",
                    "Transaction Report", "Recharge History", "Downline Transactions", "Account Report", "Last 50",
                    "User Payment Request", "Payment Request", "Bank Details"};
            menuIcons = new int[]{R.drawable.adduser, R.drawable.dislist,
                    R.drawable.dislist, R.drawable.credit, R.drawable.dailyreport,
                    R.drawable.transaction_report, R.drawable.recharge_report2,
                    R.drawable.downline, R.drawable.ledger_report,
                    R.drawable.commission, R.drawable.userpaymentreq, R.drawable.paymentreq, R.drawable.bankdetails};
        } else if (prefs.getString("Usertype", null).equals("Administrator")
                || prefs.getString("Usertype", null).equals("Reseller")) {
            menuTitles = new String[]{"Add Users", "SD List",
                    "Distributor List", "Retailer List",
                    "Balance Transfer", "Daily Report",
                    "Transaction Report", "Recharge History", "Downline Transactions", "Account Report", "Last 50",
                    "User Payment Request", "Payment Request", "Bank Details"

            };
            menuIcons = new int[]{R.drawable.adduser, R.drawable.dislist,
                    R.drawable.dislist, R.drawable.dislist, R.drawable.credit,
                    R.drawable.dailyreport, R.drawable.transaction_report,
                    R.drawable.recharge_report2, R.drawable.downline,
                    R.drawable.ledger_report, R.drawable.commission, R.drawable.userpaymentreq, R.drawable.paymentreq, R.drawable.bankdetails};
        } else if (prefs.getString("Usertype", null).equals("Super Admin")) {
            menuTitles = new String[]{"Add Users", "Distributor List",
                    "Retailer List", "Balance Transfer", "Daily Report",
                    "Transaction Report", "Recharge History", "Downline Transactions", "Account Report", "Last 50",
                    "User Payment Request", "Payment Request", "Bank Details"};
            menuIcons = new int[]{R.drawable.adduser, R.drawable.dislist,
                    R.drawable.dislist, R.drawable.credit, R.drawable.dailyreport,
                    R.drawable.transaction_report, R.drawable.recharge_report2,
                    R.drawable.downline, R.drawable.ledger_report,
                    R.drawable.commission, R.drawable.userpaymentreq, R.drawable.paymentreq, R.drawable.bankdetails};
        } else if (prefs.getString("Usertype", null).equals("Retailer")
                || prefs.getString("Usertype", null).equals("User")
                || prefs.getString("Usertype", null).equals("API User")) {
            menuTitles = new String[]{"Daily Report",
                    "Transaction Report", "Recharge History",
                    "Account Report", "Last 50", "Payment Request", "Bank Details"};
            menuIcons = new int[]{R.drawable.dailyreport,
                    R.drawable.transaction_report,
                    R.drawable.recharge_report2, R.drawable.ledger_report, R.drawable.commission, R.drawable.paymentreq, R.drawable.bankdetails};
        }

        ImageTextGridAdapter adapter2 = new ImageTextGridAdapter(
                getActivity(), menuTitles, menuIcons);

        MyGridView gridView1 = rootView
                .findViewById(R.id.grid_view_image_text2);
        gridView1.setAdapter(adapter2);
        gridView1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dispatch compares the tapped title, so the same title opens the same screen for
                // every user type; a title with no branch here only shows Coming soon.
                if (menuTitles[position].equals("Recharge History")) {

                    startActivity(new Intent(getActivity(), Rechargehistory.class));
                } else if (menuTitles[position].equals("Daily Report")) {
                    startActivity(new Intent(getActivity(), Acstmt.class));
                } else if (menuTitles[position].equals("Add Users")) {
                    startActivity(new Intent(getActivity(), Adduser.class));
                } else if (menuTitles[position].equals("Balance Transfer")) {
                    startActivity(new Intent(getActivity(), CreditBalance.class));
                } else if (menuTitles[position].equals("Commission")) {
                    Intent intent = new Intent(getActivity(), Comm.class);
                    intent.putExtra("rechargetype", "DTH");

                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("Payment Request")) {


                    Intent intent = new Intent(getActivity(), Paymentreq.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("Bank Details")) {
                    Intent intent = new Intent(getActivity(), Bankdetails.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("Retailer List")) {
                    Intent intent = new Intent(getActivity(), DistributorList.class);

                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("SD List")) {
                    Intent intent = new Intent(getActivity(), SDList.class);

                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("Distributor List")) {
                    Intent intent = new Intent(getActivity(), DistributorList.class);

                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("Downline Transactions")) {
                    Intent intent = new Intent(getActivity(), DownlineReport.class);

                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("Account Report")) {
                    Intent intent = new Intent(getActivity(), AccountReport.class);

                    startActivityForResult(intent, 2000);
                } else if (menuTitles[position].equals("Last 50")) {
                    // Last 50 opens a non-cancelable dialog that lists the entries returned by
                    // lastrecharges.aspx; only the close image dismisses it.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View row = inflater.inflate(R.layout.lastrecharges_activity, null);

                    alert.setCancelable(false);
                    alert.setView(row);
                    ImageView imgClose = (ImageView) row.findViewById(R.id.imgClose);
// finally creating the alert dialog and displaying it
                    final AlertDialog dialog = alert.create();

                    try {

                        String url = AppConfig.baseUrl + "lastrecharges.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

                        // Log the endpoint without the credentials
                        System.out.println("OUTPUT:............" + AppConfig.baseUrl + "lastrecharges.aspx");

                        GridView gridView = row.findViewById(R.id.gridView);
                        // This progressBar belongs to the dialog and hides the fragment's field of
                        // the same name; the callback below hides this one.
                        ProgressBar progressBar = row.findViewById(R.id.progressBar);

                        // A fresh list and adapter are made on each opening, so entries from an
                        // earlier opening are not shown again.
                        rechargeList = new ArrayList<ReceiptDetails>();

                        rechargeAdapter = new TransactionAdapter(getActivity(), R.layout.lastrechrages, rechargeList, getActivity());
                        gridView.setAdapter(rechargeAdapter);



                        HttpRequestTask task = new HttpRequestTask(getActivity(),url, new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                // The reply is parsed first, then the filled list goes to the
                                // adapter; with no Recharge element the list stays empty and a
                                // toast is shown.
                                parseRechargeList(response);

                                rechargeAdapter.updateItems(rechargeList);

                                progressBar.setVisibility(View.GONE);

                            }
                            @Override
                            public void onFinish() {
                            }
                        });

                        task.execute();

                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped item is one of the ReceiptDetails built by
                                // parseRechargeList. Each getter below returns what its paired
                                // setter stored: getProviderName the Id, getTicketNo the Number,
                                // getCustomerPhone the Operator, getTransactionDate the Status,
                                // getSerialNo the Date, getErrorMessage the OperatorRef and
                                // getDiscount the ClosingBal.
                                ReceiptDetails item = (ReceiptDetails) parent.getItemAtPosition(position);
                                final AlertDialog.Builder alert = new AlertDialog.Builder(
                                        getActivity());
                                LayoutInflater inflater = getActivity()
                                        .getLayoutInflater();
                                final View row = inflater.inflate(
                                        R.layout.last_details, null);
                                TextView tvRechargeId = (TextView) row
                                        .findViewById(R.id.tvRechargeId);
                                TextView tvNumber = (TextView) row
                                        .findViewById(R.id.tvNumber);
                                TextView tvOperator = (TextView) row
                                        .findViewById(R.id.tvOperator);
                                TextView tvStatus = (TextView) row
                                        .findViewById(R.id.tvStatus);
                                TextView tvDate = (TextView) row
                                        .findViewById(R.id.tvDate);
                                TextView tvOprRef = (TextView) row
                                        .findViewById(R.id.tvOperatorRef);
                                TextView tvBalance = (TextView) row
                                        .findViewById(R.id.tvBalance);
                                tvRechargeId.setText(item.getProviderName());
                                tvNumber.setText(item.getTicketNo());
                                tvOperator.setText(item.getCustomerPhone());
                                tvStatus.setText(item.getTransactionDate());
                                tvDate.setText(item.getSerialNo());
                                tvOprRef.setText(item.getErrorMessage());
                                tvBalance.setText(item.getDiscount());
                                // The detail dialog cannot be cancelled by Back or an outside tap;
                                // its OK button dismisses it.
                                alert.setCancelable(false);
                                alert.setView(row);
                                // finally creating the alert dialog and displaying it
                                final AlertDialog dialog1 = alert.create();
                                Button bttnOk = (Button) row.findViewById(R.id.bttnOk);
                                bttnOk.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                            }
                        });
                    } catch (Exception e3) {
                        // If building the URL fails, the request is skipped, but the close handler
                        // below is still attached and the empty dialog still shown, so it can be
                        // closed.
                        e3.printStackTrace();
                    }

                    imgClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (menuTitles[position]
                        .equals("User Payment Request")) {
                    Intent intent = new Intent(getActivity(), UserPaymentRequest.class);
                    startActivityForResult(intent, 2000);
                } else {
                    Toast.makeText(getActivity(), "Coming soon",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // the slider's timer ends with the fragment
        if (timer != null) timer.cancel();
        // cancel does not stop a tick that is already running, which is why SliderTask also checks
        // isAdded.
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.home_fragment, container,
                false);

        // Preferences are opened before any setup call, because setupMenuGrid reads Usertype and
        // loadHomeData reads the credentials.
        prefs = getActivity().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        progressBar = rootView.findViewById(R.id.progressBar2);

        viewPager = rootView.findViewById(R.id.viewPager);

        sliderDots = rootView.findViewById(R.id.SliderDots);

        balanceTable = rootView.findViewById(R.id.teb);

        balanceText = rootView.findViewById(R.id.tvMain);
        // imgRefresh is a TableRow in the layout; tapping it runs refreshBalance.
        refreshRow = rootView.findViewById(R.id.imgRefresh);

        careNumbersLayout = rootView.findViewById(R.id.ln);

        refreshRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBalance();
            }
        });

        // Found in the hosting activity's layout, not in rootView, so the balance callbacks update
        // the activity's header.
        headerBalanceText = getActivity().findViewById(R.id.tvBalance);

        // sets a listener to open the more sheet
        balanceTable.setOnClickListener(new MoreSheetOpener());
        // Both grids are built from in-memory arrays and stored preferences before any network
        // reply, so they appear at once.
        setupServiceGrid();

        setupMenuGrid();

        newsView = rootView.findViewById(R.id.tvNews);
        // The ticker first shows the news and colour saved by an earlier load; loadHomeData
        // replaces them when its reply arrives.
        newsView.setTextColor(Color.parseColor(prefs.getString(
                "color", null)));
        newsView.setText(prefs.getString("news", null));
        // setSelected(true) lets a marquee-style TextView scroll without having focus.
        newsView.setSelected(true);

        // The network load starts last, once every view its callback touches has been found.
        loadHomeData();

        return rootView;
    }

    /**
     * Opens a new bottom sheet on each tap of the balance table, showing the stored name and
     * email, a balance-check button and the profile grid; each sheet gets its own listeners bound
     * to its own views.
     */
    private class MoreSheetOpener implements OnClickListener {
        @Override
        public void onClick(View view) {

            BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
            View sheetView = getActivity().getLayoutInflater().inflate(
                    R.layout.sheet_view_layout, null);
            dialog.setContentView(sheetView);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            // The views are looked up after show; they already exist because setContentView
            // inflated them above.
            dialog.show();

            MyGridView gridView2 = sheetView.findViewById(R.id.grid_view_image_text3);
            TableLayout balanceCheckTable = sheetView.findViewById(R.id.CheckBalance);
            LinearLayout linearLayout2 = sheetView.findViewById(R.id.ln2);
            TextView tvName = sheetView.findViewById(R.id.tvName);
            TextView tvSubtitle = sheetView.findViewById(R.id.tvSubtitle);
            tvName.setText(prefs.getString("Name", null));
            tvSubtitle.setText(prefs.getString("Email", null));

            final TextView textView1 = sheetView.findViewById(R.id.text1);
            final TextView textView2 = sheetView.findViewById(R.id.text2);
            final TextView textView3 = sheetView.findViewById(R.id.text3);

            final ProgressBar progressBar = sheetView.findViewById(R.id.progressBar3);

            Button bttnCheck = sheetView.findViewById(R.id.bttnCheck);
            // The check listener receives every view it changes, so it works on this sheet only
            // and not on one opened earlier.
            bttnCheck
                    .setOnClickListener(new CheckBalanceClickListener(bttnCheck, progressBar, textView2, linearLayout2, dialog, tvName, tvSubtitle, textView1, textView3));

            ImageTextGridAdapter adapter3 = new ImageTextGridAdapter(
                    getActivity(), profileMenuItems, profileMenuIcons);

            gridView2.setAdapter(adapter3);

            // The listener gets the dialog so that each navigating choice can close the sheet.
            gridView2.setOnItemClickListener(new SheetMenuItemClickListener(dialog));
        }

        /**
         * Runs a balance check for one sheet: it hides the button while the request runs, shows
         * the balance and help numbers on reply, then hides them again after popupDelay.
         */
        private class CheckBalanceClickListener implements OnClickListener {
            private final Button bttnCheck;
            private final ProgressBar progressBar;
            private final TextView textView2;
            private final LinearLayout linearLayout2;
            private final BottomSheetDialog dialog;
            private final TextView tvName;
            private final TextView tvSubtitle;
            private final TextView textView1;
            private final TextView textView3;

            public CheckBalanceClickListener(Button bttnCheck, ProgressBar progressBar, TextView textView2, LinearLayout linearLayout2, BottomSheetDialog dialog, TextView tvName, TextView tvSubtitle, TextView textView1, TextView textView3) {
                this.bttnCheck = bttnCheck;
                this.progressBar = progressBar;
                this.textView2 = textView2;
                this.linearLayout2 = linearLayout2;
                this.dialog = dialog;
                this.tvName = tvName;
                this.tvSubtitle = tvSubtitle;
                this.textView1 = textView1;
                this.textView3 = textView3;
            }

            /**
             * Builds the same login.aspx request as loadHomeData and saves the reply through
             * saveBalanceData before reading the values back.
             */
            private void initiateBalanceCheck() {
                try {
                    bttnCheck.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    String accountUrl = AppConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
                    // Log the endpoint without the credentials
                    System.out.println("OUTPUT:..............." + AppConfig.baseUrl + "login.aspx");
                    HttpRequestTask accountTask = new HttpRequestTask(getActivity(), accountUrl, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            saveBalanceData(response);
                            // The balance is drawn in white here, unlike the black of the
                            // dashboard line.
                            textView2.setText(Html.fromHtml("<b>₹</b> <font color='#ffffff'>" + prefs.getString("Balance", null) + "</font>"));
                            headerBalanceText.setText(getString(R.string.app_name) + " " + "\n" + prefs.getString("Usertype", null) + " - " + prefs.getString("Name", null));
                            String[] numbers = prefs.getString("cc", null).split(",");
                            linearLayout2.removeAllViews(); // the numbers of an earlier check
                            for (int i = 0; i < numbers.length; i++) {
                                TextView textView = new TextView(getActivity());
                                textView.setTextColor(Color.parseColor("#ffffff"));
                                textView.setText(numbers[i]);
                                System.out.println("output:" + numbers[i]);
                                linearLayout2.addView(textView);
                                // These numbers are not underlined, and tapping one also closes
                                // the sheet through DialClickListener.
                                textView.setOnClickListener(new DialClickListener(textView));
                            }
                            tvName.setText(prefs.getString("Name", null));
                            tvSubtitle.setText(prefs.getString("Email", null));
                            textView1.setVisibility(View.VISIBLE);
                            textView2.setVisibility(View.VISIBLE);
                            textView3.setVisibility(View.VISIBLE);
                            linearLayout2.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // After 15000 ms the shown values hide and the button returns: a reply
                            // at 2 s hides them at about 17 s.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bttnCheck.setVisibility(View.VISIBLE);
                                    textView1.setVisibility(View.GONE);
                                    textView2.setVisibility(View.GONE);
                                    textView3.setVisibility(View.GONE);
                                    linearLayout2.setVisibility(View.GONE);
                                }
                            }, popupDelay);
                        }
                        @Override
                        public void onFinish() {
                        }
                    });
                    accountTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(View v) {
                initiateBalanceCheck();
            }

            /**
             * Opens the dialer with the tapped number filled in, then cancels the sheet through
             * the enclosing listener's dialog.
             */
            private class DialClickListener implements OnClickListener {
                private final TextView textView;

                public DialClickListener(TextView textView) {
                    this.textView = textView;
                }

                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + textView.getText().toString()));
                    startActivityForResult(i, 2000);
                    dialog.cancel();
                }
            }
        }

        /**
         * Dispatches a profile grid tap by its label; each navigating branch starts its screen
         * with request code 2000 and cancels the sheet, while Logout keeps the sheet open behind a
         * confirmation dialog.
         */
        private class SheetMenuItemClickListener implements AdapterView.OnItemClickListener {

            private BottomSheetDialog dialog;

            public SheetMenuItemClickListener(BottomSheetDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int gridRow, long id) {
                // Labels are compared exactly, so each entry of profileMenuItems needs an
                // identical string here; otherwise it falls through to the Coming soon toast.
                if (profileMenuItems[gridRow].equals("Change Password")) {
                    Intent intent = new Intent(getActivity(), ChangePwd.class);
                    intent.putExtra("rechargetype", "Mobile");
                    startActivityForResult(intent, 2000);
                    dialog.cancel();
                } else if (profileMenuItems[gridRow].equals("Profile")) {
                    Intent intent = new Intent(getActivity(),
                            com.mobile.androidapprecharge.EditProfile.class);
                    intent.putExtra("rechargetype", "Mobile");

                    startActivityForResult(intent, 2000);
                    dialog.cancel();
                } else if (profileMenuItems[gridRow].equals("Change Lauguage")) {
                    Intent intent = new Intent(getActivity(),
                            ChangeLanguage.class);
                    intent.putExtra("rechargetype", "DTH");

                    startActivityForResult(intent, 2000);
                    dialog.cancel();
                } else if (profileMenuItems[gridRow]
                        .equals("DTH Tollfree")) {
                    Intent intent = new Intent(getActivity(),
                            SelectOperatorTollfree.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                    dialog.cancel();
                } else if (profileMenuItems[gridRow]
                        .equals("Mobile Tollfree")) {
                    Intent intent = new Intent(getActivity(),
                            SelectOperatorTollfree.class);
                    intent.putExtra("rechargetype", "Mobile");
                    startActivityForResult(intent, 2000);
                    dialog.cancel();
                } else if (profileMenuItems[gridRow].equals("About Us")) {
                    Intent intent = new Intent(getActivity(),
                            AboutUs.class);
                    intent.putExtra("rechargetype", "Gas");
                    startActivityForResult(intent, 2000);
                    dialog.cancel();
                } else if (profileMenuItems[gridRow]
                        .equals("Contact Us")) {
                    Intent intent = new Intent(getActivity(),
                            ContactUs.class);
                    intent.putExtra("rechargetype", "Insurance");
                    startActivityForResult(intent, 2000);
                    dialog.cancel();
                } else if (profileMenuItems[gridRow].equals("Notification")) {
                    Intent intent = new Intent(getActivity(), Notification.class);
                    intent.putExtra("rechargetype", "Insurance");
                    startActivityForResult(intent, 2000);

                    dialog.cancel();
                } else if (profileMenuItems[gridRow].equals("Logout")) {

                    // Logout asks for confirmation in a non-cancelable dialog built from the
                    // logout layout; only its submit and cancel texts close it.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View row = inflater.inflate(R.layout.logout, null);

                    ImageView imgLogo = (ImageView) row
                            .findViewById(R.id.imgLogo);

                    TextView tvOperator = (TextView) row
                            .findViewById(R.id.tvOperator);

                    TextView tvAmount = (TextView) row
                            .findViewById(R.id.tvAmount);

                    TextView tvMobile = (TextView) row
                            .findViewById(R.id.tvMobile);

                    alert.setCancelable(false);
                    alert.setView(row);
                    TextView bttnCancel = (TextView) row
                            .findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = (TextView) row
                            .findViewById(R.id.bttnSubmit);

// finally creating the alert dialog and displaying it
                    final AlertDialog dialog1 = alert.create();

                    // Submit hands the confirmation dialog to LogoutConfirmListener, which closes
                    // it before wiping the session.
                    bttnSubmit.setOnClickListener(new LogoutConfirmListener(dialog1));
                    bttnCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();
                } else {

                    Toast.makeText(getActivity(), "Coming soon",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Ends the session: it closes the confirmation, wipes the whole MyPrefs file, opens Login
         * and finishes the hosting activity.
         */
        private class LogoutConfirmListener implements OnClickListener {
            private final AlertDialog dialog1;

            public LogoutConfirmListener(AlertDialog dialog1) {
                this.dialog1 = dialog1;
            }

            @Override
            public void onClick(View v) {
                dialog1.cancel();

                // This local prefs hides the field but names the same MyPrefs file, so the clear
                // removes every key this fragment stores, including the saved credentials, balance
                // and slider data.
                SharedPreferences prefs = getActivity()
                        .getSharedPreferences("MyPrefs",
                                Context.MODE_PRIVATE);
                // commit clears synchronously, so the keys are gone before the Login screen is
                // started.
                prefs.edit().clear().commit();
                Toast.makeText(getActivity(), "Logout successfully",
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), Login.class);
                startActivityForResult(intent, 2000);
                // Finishing the host activity after starting Login removes the dashboard from the
                // back stack, so Back does not return to it.
                getActivity().finish();
            }
        }
    }


}
