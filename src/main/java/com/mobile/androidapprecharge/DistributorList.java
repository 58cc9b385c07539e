/*
 * Shows the distributors of the logged-in account in a grid and lets the user search them on the
 * server or filter them locally. loadDistributors sends the saved credentials and a search text to
 * the server, then resets the grid with an empty list. When the reply arrives, parseDistributors
 * turns each "Recharge" element into an AccountDetails in the shared distributors list, and the
 * adapter is refreshed. The action-bar SearchView filters that same list in memory, so it only
 * sees what the last server load returned.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DistributorList extends AppCompatActivity {
    private GridView gridView;
    private ArrayList<AccountDetails> distributors;
    Intent intent;
    ImageButton searchButton;
    EditText searchInput;
    private CreditAdapter adapter;
    private ProgressBar progressBar;
    SharedPreferences prefs;

    /**
     * Returns the text of the first child of the first element named tag under element, or "" when
     * that element is empty. If the tag is absent, item(0) is null and a NullPointerException is
     * thrown; parseDistributors catches it, so records parsed before that point stay in the list
     * and the rest are dropped.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }

    /**
     * Each call discards the previous results by building a fresh list and adapter, so a new
     * search replaces the grid instead of appending to it. Any failure, for example a missing
     * "Username" preference making URLEncoder.encode receive null, is only printed and leaves the
     * screen as it was.
     */
    private void loadDistributors(String search) {
        try {
            // The user name, password and search text are URL-encoded as UTF-8, so a search such
            // as "a&b" travels as "a%26b" and cannot split into extra query parameters.
            String url = AppConfig.baseUrl + "distributorlistnew.aspx?UserName=" +
                    URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                    "&searchtext=" + URLEncoder.encode(search, "UTF-8");

            gridView = findViewById(R.id.gridView);
            progressBar = findViewById(R.id.progressBar);
            distributors = new ArrayList<>();
            adapter = new CreditAdapter(this, R.layout.grid_item_layout5, distributors, this);
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            GridLayoutAnimationController gridLayoutAnimationController = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
            gridView.setLayoutAnimation(gridLayoutAnimationController);
            gridView.setAdapter(adapter);

            // parseDistributors fills the distributors list in place, and setItems then hands that
            // same list to the adapter before the spinner is hidden.
            HttpRequestTask task = new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String output) {
                    parseDistributors(output);
                    adapter.setItems(distributors);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            });
            task.execute();
            // The spinner is shown after the request starts and is hidden only in onResponse, so
            // it stays visible if no response ever arrives.
            progressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply as XML and appends one AccountDetails per "Recharge" element to
     * distributors. A reply with no such element shows a "No record(s) found" toast and leaves the
     * list empty.
     */
    private void parseDistributors(String xml) {
        try {
            System.out.println(xml);

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                // getBytes uses the platform default charset to turn the string back into bytes
                // for the parser.
                is.setByteStream(new ByteArrayInputStream(xml.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nl = doc.getElementsByTagName("Recharge");
                if (nl.getLength() > 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Node nNode = nl.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement2 = (Element) nNode;
                            AccountDetails accountDetails = new AccountDetails();
                            String Name = getTagValue("Name", eElement2);
                            String Id = getTagValue("Id", eElement2);
                            String Username = getTagValue("Username", eElement2);
                            String Mobile = getTagValue("Mobile", eElement2);
                            String Balance = getTagValue("Balance", eElement2);
                            String DMR = getTagValue("DMR", eElement2);
                            String CreditId = getTagValue("CreditId", eElement2);
                            // The server fields are stored in setters with unrelated names: Name
                            // as account number, Id as account name, Username as IFSC code, Mobile
                            // as bank name, CreditId as address, Balance as branch and DMR as
                            // mobile. The CreditAdapter and the local filter read them back
                            // through the matching getters.
                            accountDetails.setAccountNumber(Name);
                            accountDetails.setAccountName(Id);
                            accountDetails.setIfscCode(Username);
                            accountDetails.setBankName(Mobile);
                            accountDetails.setAddress(CreditId);
                            accountDetails.setBranch(Balance);
                            accountDetails.setMobile(DMR);

                            distributors.add(accountDetails);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Distributor List");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        searchButton = findViewById(R.id.bttnSearch);
        searchInput = findViewById(R.id.etNo);

        // The first load sends the literal text "null" as searchtext, not an empty string.
        loadDistributors("null");

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDistributors(searchInput.getText().toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Looks up the SearchView's built-in search button by its framework id and replaces its
        // icon with a white-tinted filter icon.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.ic_filter);
        v.setColorFilter(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Filtering is done on each keystroke against the last loaded list only. The check is
            // a case-sensitive contains over all seven fields, so "ab" does not match "AB", and
            // empty text matches every entry because contains("") is true.
            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......." + newText);

                ArrayList<AccountDetails> matches = new ArrayList<>();
                for (int i = 0; i < distributors.size(); i++) {
                    AccountDetails distributor = distributors.get(i);

                        System.out.println("output:......." + newText);

                        if (distributor.getAccountName().contains(newText) ||
                                distributor.getAccountNumber().contains(newText) ||
                                distributor.getBranch().contains(newText) ||
                                distributor.getIfscCode().contains(newText) ||
                                distributor.getMobile().contains(newText) ||
                                distributor.getAddress().contains(newText) ||
                                distributor.getBankName().contains(newText)) {
                            System.out.println("output:......." + distributor.getAccountName());
                            matches.add(distributor);
                        }
                    // The grid gets a new adapter holding the matches and replays the fade-out
                    // layout animation. This adapter does not replace the shared distributors
                    // list, so clearing the text filters the full list again.
                    adapter = new CreditAdapter(DistributorList.this, R.layout.grid_item_layout5, matches, DistributorList.this);
                    final Animation animation = AnimationUtils.loadAnimation(DistributorList.this, R.anim.fade_out);
                    GridLayoutAnimationController gridLayoutAnimationController = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
                    gridView.setLayoutAnimation(gridLayoutAnimationController);
                    gridView.setAdapter(adapter);

                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
