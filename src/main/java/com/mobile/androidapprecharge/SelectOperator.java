/*
 * Shows the operators for one recharge type and opens the matching recharge form when one is
 * tapped. The calling screen passes the type in the rechargetype extra, and onCreate appends it to
 * the getoperator.aspx URL and fetches the list. parseOperators turns each <Recharge> element of
 * the XML reply into a RechargeOperator in operators, which the OperatorGridAdapter shows. A grid
 * tap picks the target activity by the same rechargetype text and passes on the tapped operator's
 * title, image and opcode; the DTH Connection screen also receives the operator id.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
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

public class SelectOperator extends AppCompatActivity {
    /**
     * Starts as the bare page address; onCreate appends the rechargetype query to it once.
     */
    private String url = AppConfig.baseUrl +"getoperator.aspx";
    private GridView gridView;
    private OperatorGridAdapter adapter;
    private ArrayList<RechargeOperator> operators;
    /**
     * The intent that started this screen; each tap reads its rechargetype again to choose the
     * next activity.
     */
    Intent rechargeIntent;

    /**
     * Returns the first child text of the first element with this tag, for example "AT" for
     * <OperatorCode>AT</OperatorCode>, or "" for an empty element. A missing tag throws, and the
     * caller's catch ends parsing at that row.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName);
        NodeList childNodes = nodeList.item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }
    /**
     * Logo is stored as the image text, Name as the title, OperatorCode as the opcode and Id as
     * the description. The DTH Connection branch later sends that description as the "id" extra.
     */
    private void parseOperators(String myresult) {
        try {
            System.out.println(myresult);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(myresult.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList rows = doc.getElementsByTagName("Recharge");
                int totalResult = rows.getLength();
                if (totalResult > 0) {
                    for (int s = 0; s < rows.getLength(); s++) {
                        Node rowNode = rows.item(s);
                        if (rowNode.getNodeType() == Node.ELEMENT_NODE) {
                            RechargeOperator operator = new RechargeOperator();
                            Element rowElement = (Element) rowNode;
                            String logo = getElementText("Logo", rowElement);
                            String name = getElementText("Name", rowElement);
                            String operatorCode = getElementText("OperatorCode", rowElement);
                            String id = getElementText("Id", rowElement);
                            operator.setTitle(name);
                            operator.setImage(logo);
                            operator.setOpcode(operatorCode);
                            operator.setDescription(id);
                            operators.add(operator);
                        }
                    }
                } else {
                    // Shown only when the reply parses but contains no <Recharge> rows.
                    Toast.makeText(getApplicationContext(),
                            "No record(s) found", Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                // A row that throws stops parsing, but the operators added before it stay in the
                // list and are shown.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        rechargeIntent = getIntent();

        // For example, a rechargetype of "DTH" gives the title "Select DTH Operator".
        setTitle("Select " + rechargeIntent.getStringExtra("rechargetype") + " Operator");
        try {
            // Encoding turns "Data Card" into Data+Card in the query. If this throws, url keeps no
            // query, and the fetch below still runs with the bare address.
            url = url + "?rechargetype=" + URLEncoder.encode(rechargeIntent.getStringExtra("rechargetype"), "UTF-8");
            System.out.println("OUTput:..........." + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // initializing
        gridView = (GridView) findViewById(R.id.gridView);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        operators = new ArrayList<RechargeOperator>();
        // The adapter starts with the empty operators list, and updateItems refreshes it after
        // parsing.
        adapter = new OperatorGridAdapter(this, R.layout.grid_item_layout, operators);
        gridView.setAdapter(adapter);
        FetchTask fetchTask = new FetchTask(this, url, new FetchCallback() {
            @Override
            public void onResponse(String response) {
                parseOperators(response);
                adapter.updateItems(operators);
            }

            @Override
            public void onFinish() {

            }
        });
        fetchTask.execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The tapped operator is read from the adapter at the clicked position.
                final RechargeOperator item = (RechargeOperator) adapterView.getItemAtPosition(pos);
                // This local variable shadows the field of the same name, which is why the field
                // is reached through SelectOperator.this.
                Intent rechargeIntent = null;
                // The matches are exact and case-sensitive, so a rechargetype of "mobile" reaches
                // no branch and the tap does nothing.
                if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("Mobile")) {
                    rechargeIntent = new Intent(SelectOperator.this, Prepaid.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("DTH")) {
                    rechargeIntent = new Intent(SelectOperator.this, DTH.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("Data Card")) {
                    rechargeIntent = new Intent(SelectOperator.this, Datacard.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("Postpaid")) {
                    rechargeIntent = new Intent(SelectOperator.this, Postpaid.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("Electricity")) {
                    rechargeIntent = new Intent(SelectOperator.this, Electricity.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("Gas")) {
                    rechargeIntent = new Intent(SelectOperator.this, Gas.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("Insurance")) {
                    rechargeIntent = new Intent(SelectOperator.this, Insurance.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("Landline")) {
                    rechargeIntent = new Intent(SelectOperator.this, LandLine.class);
                } else if (SelectOperator.this.rechargeIntent.getStringExtra("rechargetype").equals("DTH Connection")) {
                    // DTH Connection also sends the operator Id as "id" and starts its screen
                    // here, returning before the shared extras below.
                    rechargeIntent = new Intent(SelectOperator.this, DTHConnection.class);
                    rechargeIntent.putExtra("title", item.getTitle());
                    rechargeIntent.putExtra("image", item.getImage());
                    rechargeIntent.putExtra("opcode", item.getOpcode());
                    rechargeIntent.putExtra("id", item.getDescription());
                    startActivity(rechargeIntent);
                    return;
                } else {
                    // For a rechargetype outside this list the tap is ignored.
                    return;
                }
                // These three extras are what every form except DTH Connection receives.
                rechargeIntent.putExtra("title", item.getTitle());
                rechargeIntent.putExtra("image", item.getImage());
                rechargeIntent.putExtra("opcode", item.getOpcode());
                startActivity(rechargeIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty menu; Up is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow finishes this activity, returning to the screen that opened it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
