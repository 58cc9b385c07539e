/*
 * Shows the signed-in user's payment requests in a grid. onCreate loads MyPrefs and calls
 * fetchRequests, which builds the paymentreqlist2.aspx URL from the saved credentials, attaches an
 * adapter over an empty list and sends the request. The reply callback runs parseResponse, which
 * turns each Recharge element into an AccountDetails record in that shared list. The callback then
 * refreshes the grid, or closes the screen with a toast when parsing gave -1.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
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

public class UserPaymentRequest extends AppCompatActivity {

    private GridView gridView;
    private ProgressBar progressBar;
    private PaymentRequestAdapter adapter;
    private ArrayList<AccountDetails> records;
    SharedPreferences prefs;

    /**
     * Text of the first child of the first descendant named tag, or "" when that element is empty;
     * an absent tag makes item(0) null and the call throws, which parseResponse turns into -1.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    private void fetchRequests() {
        try {
            // A missing credential makes encode throw; the catch only prints it, so nothing is
            // sent and the grid stays empty.
            String url = AppConfig.baseUrl + "paymentreqlist2.aspx?UserName="
                    + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            gridView = findViewById(R.id.gridView);
            progressBar = findViewById(R.id.progressBar);
            // The same list instance goes to the adapter and is filled by parseResponse, so it
            // must exist before the reply arrives.
            records = new ArrayList();

            adapter = new PaymentRequestAdapter(this, R.layout.grid_item_user_payment_request, records, this);

            gridView.setAdapter(adapter);

            HttpRequestTask requestTask = new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    int result = parseResponse(response);
                    if (result == 1) {
                        adapter.updateItems(records);
                    } else if (result == -1) {
                        // finish() only schedules the close, so the toast created after it still
                        // shows.
                        finish();
                        Toast.makeText(UserPaymentRequest.this, "No payment request found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserPaymentRequest.this, response, Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            });
            requestTask.execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends records to the shared list, then returns 1 if at least one Recharge element was
     * present, and -1 when there are none or when anything fails.
     */
    private int parseResponse(String response) {
        try {
            System.out.println(response);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new ByteArrayInputStream(response.getBytes()));
            Document document = builder.parse(inputSource);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Recharge");
            System.out.println("len: " + nodeList.getLength());

            // A failure partway keeps the records already added but still returns -1: with three
            // Recharge elements where the second lacks Amount, one record is added, then the
            // exception gives -1 and the screen closes.
            if (nodeList.getLength() > 0) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        AccountDetails record = new AccountDetails();

                        String bankName = getXmlValue("Bank", element);
                        String id = getXmlValue("Id", element);
                        String user = getXmlValue("User", element);
                        String accNo = getXmlValue("Accountno", element);
                        String date = getXmlValue("Date", element);
                        String balanceType = getXmlValue("Balancetype", element);
                        String amount = getXmlValue("Amount", element);
                        String paymentMode = getXmlValue("PaymentMode", element);

                        // Tags go into AccountDetails by position, not by matching name: Bank into
                        // setAccountNumber, Id into setAccountName, User into setIfscCode,
                        // Accountno into setBankName, Date into setAddress, Balancetype into
                        // setMobile, Amount into setBranch and PaymentMode into setEmail; anything
                        // reading these records must use the same mapping.
                        record.setAccountNumber(bankName);
                        record.setAccountName(id);
                        record.setIfscCode(user);
                        record.setBankName(accNo);
                        record.setAddress(date);
                        record.setMobile(balanceType);
                        record.setBranch(amount);
                        record.setEmail(paymentMode);

                        records.add(record);
                    }
                }
                return 1;
            }

            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_payment_request);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("User Payment Request");

        // Must be loaded before fetchRequests, which reads Username and Password from it.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        fetchRequests();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
