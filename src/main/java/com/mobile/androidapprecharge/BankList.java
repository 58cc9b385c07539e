/*
 * Lists banks from the server in a grid, with a search box that reloads the list. loadBanks
 * encodes the stored credentials and the query into a banklist.aspx URL, swaps in a new empty list
 * and adapter, and starts HttpRequestTask. The callback runs parseBanks, which turns the Bank and
 * Id values of each <Recharge> element into an AccountDetails. It then passes the list to
 * updateItems and hides the progress bar.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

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

public class BankList extends androidx.appcompat.app.AppCompatActivity {

    SharedPreferences prefs;
    private GridView gridView;
    private BankListAdapter bankAdapter;
    private ArrayList<AccountDetails> banks;
    private ProgressBar progressBar;
    ImageButton searchButton;
    EditText searchField;

    /**
     * Reads the first text child of the first tagName descendant and returns empty text for an
     * empty element. parseBanks catches the exception thrown when the tag is absent.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }

    /**
     * The list and adapter are recreated on each call, so a second search never shows rows from
     * the first. A null stored credential makes URLEncoder throw before any request is made, and
     * the catch only prints it.
     */
    private void loadBanks(String query) {
        try {
            String url = AppConfig.baseUrl + "banklist.aspx?UserName=" +
                    URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                    "&searchtext=" + URLEncoder.encode(query, "UTF-8");

            gridView = findViewById(R.id.gridView);
            progressBar = findViewById(R.id.progressBar);

            banks = new ArrayList<>();
            bankAdapter = new BankListAdapter(this, R.layout.grid_item_layout_bank_list, banks, this);

            Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Column and row delays of 0.2 stagger the fade_out animation across the cells, each
            // starting a fifth of its duration after the one before.
            GridLayoutAnimationController layoutAnimationController = new GridLayoutAnimationController(fadeAnimation, 0.2f, 0.2f);
            gridView.setLayoutAnimation(layoutAnimationController);
            gridView.setAdapter(bankAdapter);

            HttpRequestTask httpRequestTask = new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // parseBanks must finish before updateItems so the adapter receives the filled
                    // list. The progress bar is hidden even when parsing failed.
                    parseBanks(response);
                    bankAdapter.updateItems(banks);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            });
            httpRequestTask.execute();

            // Shown after execute() returns and hidden by the callback.
            progressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Bank and Id are read from each record. A record missing either one ends parsing with a
     * printed stack trace, and earlier records are kept.
     */
    private void parseBanks(String response) {
        try {
            System.out.println(response);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document document = builder.parse(inputSource);
                document.getDocumentElement().normalize();

                NodeList recordList = document.getElementsByTagName("Recharge");
                // A reply with no <Recharge> elements shows the toast and leaves the grid empty.
                if (recordList.getLength() > 0) {
                    for (int i = 0; i < recordList.getLength(); i++) {
                        Node record = recordList.item(i);
                        if (record.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) record;
                            AccountDetails accountDetails = new AccountDetails();
                            String bankName = getElementText("Bank", element);
                            String bankId = getElementText("Id", element);

                            // Bank goes into setAccountNumber and Id into setAccountName, the only
                            // two fields filled for each bank.
                            accountDetails.setAccountNumber(bankName);
                            accountDetails.setAccountName(bankId);
                            banks.add(accountDetails);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        setTitle("Bank list");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchButton = findViewById(R.id.bttnSearch);
        searchField = findViewById(R.id.etNo);

        // The first load uses the literal search text "null".
        loadBanks("null");

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads using whatever is typed, including an empty string.
                loadBanks(searchField.getText().toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
