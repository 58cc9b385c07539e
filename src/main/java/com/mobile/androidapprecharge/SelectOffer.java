/*
 * Lists recharge offers for the phone number and operator passed in by the calling screen, and
 * returns the amount the user taps. onCreate reads the operator1 and no1 extras, builds a
 * getoffer.aspx URL from them and the stored credentials, and starts a fetch. parseOffers turns
 * the reply, a table of tr and td elements, into the offers list, which an OfferAdapter then shows
 * in a one-column RecyclerView. A tap goes through clickListener to onOfferClicked, which sends
 * the tapped amount back as the activity result and closes the screen.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class SelectOffer extends AppCompatActivity {
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ArrayList<RechargeOperator> offers;
    SharedPreferences prefs;
    /**
     * Holds the intent that started this activity; onOfferClicked reuses it as the result data, so
     * the result also carries the operator1 and no1 extras.
     */
    Intent intent;
    TextView operatorView, numberView;
    /**
     * Handed to the OfferAdapter when the reply is handled, so the adapter gets whatever this
     * field holds at that moment, not when the callback object was built.
     */
    ItemClickListener clickListener;
    String number = "", operator = "";

    /**
     * Each <tr> yields one offer from the trimmed text of its first two <td> cells. For example,
     * <tr><td> 199 </td><td>28 days</td></tr> gives price "199" and description "28 days". A row
     * with fewer than two cells, or with an empty cell, throws; the catch then stops parsing, and
     * the rows added before it are kept. The reply must be well-formed XML for the parser to
     * accept it.
     */
    private void parseOffers(String myresult) {
        System.out.println(myresult);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(myresult.getBytes()));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList rows = doc.getElementsByTagName("tr");
            int totalResult = rows.getLength();
            if (totalResult > 0) {
                for (int s = 0; s < rows.getLength(); s++) {
                    Node rowNode = rows.item(s);
                    if (rowNode.getNodeType() == Node.ELEMENT_NODE) {
                        RechargeOperator offer = new RechargeOperator();
                        Element rowElement = (Element) rowNode;
                        String amount = rowElement.getElementsByTagName("td").item(0).getChildNodes().item(0).getNodeValue().trim();
                        String details = rowElement.getElementsByTagName("td").item(1).getChildNodes().item(0).getNodeValue().trim();
                        offer.setPrice(amount);
                        offer.setDescription(details);
                        // offers is created once in onCreate and only appended to here.
                        offers.add(offer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        // A span count of 1 lays the offers out as a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
    }
    private void onOfferClicked(View view, int position) {
        // The amount comes from the tapped row's tvAmount text, so it is whatever the adapter
        // wrote into that view.
        TextView txtTitle = (TextView) view.findViewById(R.id.tvAmount);
        intent.putExtra("Amount", txtTitle.getText().toString());
        // The result is set before finish so that the calling screen receives RESULT_OK together
        // with the "Amount" extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_offer);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Select Offer");
        intent = getIntent();
        operator = intent.getStringExtra("operator1");
        number = intent.getStringExtra("no1");
        numberView = findViewById(R.id.tvNumber);
        operatorView = findViewById(R.id.tvOperator);
        numberView.setText(number);
        operatorView.setText(operator);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        offers = new ArrayList<RechargeOperator>();
        setupRecyclerView();
        try {
            // Logs the request URL without the password part.
            System.out.println(AppConfig.baseUrl + "getoffer.aspx?number=" + number + "&operator=" + operator + "&UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8"));

            // number and operator are inserted as they arrive, while only the username and
            // password are URL-encoded.
            String url = AppConfig.baseUrl + "getoffer.aspx?number=" + number + "&operator=" + operator + "&UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            FetchTask fetchTask = new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String response) {
                    parseOffers(response);
                    // The RecyclerView has no adapter until the reply has been parsed; the adapter
                    // is built here, with the parsed offers.
                    OfferAdapter adapter = new OfferAdapter(SelectOffer.this, offers, clickListener);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {

                }
            });
            fetchTask.execute();
            progressBar.setVisibility(View.VISIBLE);
            // Assigned after the fetch has started; onResponse reads the field only when it runs.
            clickListener = (view, position) -> {
                onOfferClicked(view, position);
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty menu; the Up arrow is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes without setting a result.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
