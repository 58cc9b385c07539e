/*
 * Fetches a list of toll-free numbers for the recharge type passed in the launching intent, shows
 * them in a grid and phones the number behind a tapped cell. onCreate builds the request URL and
 * starts an HttpRequestTask. Its response goes to parseOperators, which turns each Recharge XML
 * element into a RechargeOperator and binds the list to the grid through OperatorListAdapter. The
 * click listener reads the tapped RechargeOperator back from the adapter and dials its opcode,
 * which holds the XML Number value. The progress bar is shown before the request and hidden after
 * parsing or in the callback's onFinish.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

public class SelectOperatorTollfree extends AppCompatActivity {

    private GridView operatorGrid;
    private OperatorListAdapter adapter;
    /**
     * Backing list for the adapter. parseOperators appends to it, so it must exist before the
     * request's response can arrive.
     */
    private ArrayList<RechargeOperator> items;
    /**
     * Base endpoint. onCreate appends the type and domain query string to it once.
     */
    private String serviceUrl = AppConfig.baseUrl + "getollfree.aspx";
    ProgressBar progressBar;
    Intent rechargeIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        rechargeIntent = getIntent();
        // The same extra both titles the screen and filters the request; for example, rechargetype
        // "DTH" gives the title "DTH Tollfree".
        setTitle(rechargeIntent.getStringExtra("rechargetype") + " Tollfree");
        try {
            // The type is URL-encoded so spaces or ampersands in it cannot break the query;
            // "Mobile Postpaid" becomes type=Mobile+Postpaid. If the extra is missing, encode
            // throws, the catch only logs it, and serviceUrl keeps no query string.
            serviceUrl=serviceUrl + "?type=" + URLEncoder.encode(rechargeIntent.getStringExtra("rechargetype"), "UTF-8")+"&domain="+AppConfig.domain;
            System.out.println("OUTput:" + "..........." + serviceUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        operatorGrid = (GridView) findViewById(R.id.gridView);

        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);


        // Created before the task starts because parseOperators adds to this list from the
        // response callback.
        items = new ArrayList<>();

        HttpRequestTask task = new HttpRequestTask(SelectOperatorTollfree.this, serviceUrl, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Use the API response here
                parseOperators(response);
            }

            @Override
            public void onFinish() {
                Toast.makeText(SelectOperatorTollfree.this, "Error", Toast.LENGTH_SHORT).show();

                // Hides the spinner that onCreate made visible before starting the request.
                progressBar.setVisibility(View.GONE);
            }
        });
        // The request runs asynchronously, so the grid stays empty until parseOperators binds the
        // adapter.
        task.execute();
        operatorGrid.setOnItemClickListener(new
                                                    AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                            // The adapter returns the RechargeOperator objects
                                                            // that parseOperators stored, so this cast matches
                                                            // them.
                                                            RechargeOperator operator = (RechargeOperator) adapterView.getItemAtPosition(position);
                                                            // place a phone call
                                                            if (ContextCompat.checkSelfPermission(
                                                                    SelectOperatorTollfree.this, "android.permission.CALL_PHONE") !=
                                                                    PackageManager.PERMISSION_GRANTED ) {
                                                                // This branch only asks for the permission and does
                                                                // not dial, so the user taps the item again once it
                                                                // is granted.
                                                                ActivityCompat.requestPermissions(SelectOperatorTollfree.this, new String[]{"android.permission.CALL_PHONE"}, 1);
                                                            }

                                                            // check for permission again
                                                            else if (ContextCompat.checkSelfPermission(SelectOperatorTollfree.this, "android.permission.CALL_PHONE") ==
                                                                    PackageManager.PERMISSION_GRANTED) {
                                                                Intent intent1 = new Intent(Intent.ACTION_CALL);
                                                                // The tel: URI carries the Number field stored as
                                                                // opcode, and ACTION_CALL places the call directly
                                                                // rather than opening the dialer.
                                                                intent1.setData(Uri.parse("tel:" + operator.getOpcode()));
                                                                startActivity(intent1);
                                                            }
                                                            else
                                                            {
                                                                Toast.makeText(SelectOperatorTollfree.this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
        );

    }

    /**
     * Returns the text of the first child of the first Field element under e, or "" when that
     * element has no children. If there is no Field element, item(0) is null and the call throws;
     * parseOperators' catch then logs it, and one missing tag ends the whole parse.
     */
    private static String getXmlText(String Field, Element e) {
        NodeList n = e.getElementsByTagName(Field).item(0).getChildNodes();
        if (n.item(0) == null) {
            return "";
        } else {
            Node nValue = n.item(0);
            return nValue.getNodeValue();
        }
    }

    // parse the XML response into operator items
    private void parseOperators(String servicesResponse) {
        try {
            System.out.println(servicesResponse);
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(servicesResponse.getBytes())));
                doc.getDocumentElement().normalize();
                // Each Recharge element becomes one grid cell. The Id field is kept as the
                // description and Number as the opcode used for dialing.
                NodeList nodeList = doc.getElementsByTagName("Recharge");
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element fstElmnt = (Element) node;

                            RechargeOperator operator = new RechargeOperator();

                            String logo = getXmlText("Logo", fstElmnt);
                            String opname = getXmlText("Name", fstElmnt);
                            String number = getXmlText("Number", fstElmnt);
                            String description = getXmlText("Id", fstElmnt);
                            operator.setTitle(opname);
                            operator.setImage(logo);
                            operator.setOpcode(number);
                            operator.setDescription(description);
                            items.add(operator);

                        }


                    }
                    // The adapter is built only after the loop, so the grid is bound once with
                    // every parsed item.
                    progressBar.setVisibility(View.GONE);
                    // set data
                    adapter = new OperatorListAdapter(this, R.layout.grid_item_layout_tollfree, items);
                    operatorGrid.setAdapter(adapter);
                    adapter.setItems(items);
                } else {
                    // A reply with no Recharge elements gives this toast and no adapter, so the
                    // grid stays blank.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar Up arrow closes this screen; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish activity on back button click
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
