/*
 * Fetches the user's commission rates from getcomm.aspx with the stored "Username" and "Password"
 * and shows them in an expandable list of eight fixed service groups. onCreate calls
 * loadCommission, whose callback runs parseCommission to append "operator&&amount" strings to one
 * field list per service, then builds the group names and map and hands them to
 * CategoryExpandableAdapter. A group-expand listener keeps at most one group open.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Comm extends AppCompatActivity {
    SharedPreferences prefs;
    ExpandableListView listView;
    CategoryExpandableAdapter adapter;
    List<String> groupNames;
    HashMap<String, List<String>> childMap;
    private ProgressBar progressBar;

    /**
     * One list per service group; parseCommission fills them and loadCommission puts these same
     * list objects into childMap for the adapter.
     */
    List<String> prepaidList = new ArrayList<String>();
    List<String> dthList = new ArrayList<String>();
    List<String> postpaidList = new ArrayList<String>();
    List<String> electricityList = new ArrayList<String>();
    List<String> gasList = new ArrayList<String>();
    List<String> insuranceList = new ArrayList<String>();
    List<String> dataCardList = new ArrayList<String>();
    List<String> landlineList = new ArrayList<String>();

    /**
     * Text of the first child of the first matching descendant, or "" when that element is empty;
     * a missing tag makes the getChildNodes call throw, which parseCommission's catch prints.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nl = element.getElementsByTagName(tagName);
        Node n = nl.item(0); // first node
        NodeList childrenNodes = n.getChildNodes();
        Node firstChild = childrenNodes.item(0);
        if (firstChild != null) {
            return firstChild.getNodeValue();
        }
        return "";
    }

    // Parse a string response containing XML data about recharges, and populate several lists of commission entries by type.
    private void parseCommission(String xml) {
        try{
            System.out.println("OUTPUT:................." + xml);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
                doc.getDocumentElement().normalize();

                // Each <Recharge> element is one entry, e.g.
                // <Service>DTH</Service><Operator>X</Operator><Amount>2.5</Amount> appends
                // "X&&2.5" to dthList; services matching none of the names below are dropped.
                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Node nNode = nList.item(temp);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;

                            String service = getElementText("Service", eElement);
                            String operator = getElementText("Operator", eElement);
                            String Amount = getElementText("Amount", eElement);

                            // Service "Mobile" feeds the list shown under the "Prepaid" group.
                            if (service.equals("Mobile")) {
                                prepaidList.add(operator + "&&" + Amount);
                            }
                            else if (service.equals("Mobile")) {
                                prepaidList.add(operator + "&&" + Amount);
                            }
                            else if (service.equals("DTH")) {
                                dthList.add(operator + "&&" + Amount);
                            }
                            else if (service.equals("Data Card")) {
                                dataCardList.add(operator + "&&" + Amount);
                            }
                            else if (service.equals("Postpaid")) {
                                postpaidList.add(operator + "&&" + Amount);
                            } else if (service.equals("Electricity")) {
                                electricityList.add(operator + "&&" + Amount);
                            } else if (service.equals("Gas")) {
                                gasList.add(operator + "&&" + Amount);
                            } else if (service.equals("Insurance")) {
                                insuranceList.add(operator + "&&" + Amount);
                            } else if (service.equals("Landline")) {
                                landlineList.add(operator + "&&" + Amount);
                            }
                        }
                    }

                } else {
                    // Shown when the reply parses but holds no <Recharge> elements; the groups are
                    // still built, all empty.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A parse failure is only printed; the callback then builds the groups from
                // whatever the lists already hold.
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadCommission(){
        try {
            String url = AppConfig.baseUrl + "getcomm.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            // log the endpoint only, without the credentials
            System.out.println("Output:....." + AppConfig.baseUrl + "getcomm.aspx");

            // Looked up before the task starts so the callback can hide it; it is made visible
            // right after execute.
            progressBar = findViewById(R.id.progressBar);
            new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String responseBody) {
                    parseCommission(responseBody);

                    // groupNames fixes the order of the eight groups; the HashMap only links each
                    // name to its list, so index i of groupNames must match the list put under it.
                    groupNames = new ArrayList<String>();
                    childMap = new HashMap<String, List<String>>();

                    groupNames.add("Prepaid");
                    groupNames.add("DTH");
                    groupNames.add("Postpaid");
                    groupNames.add("Data Card");
                    groupNames.add("Electricity");
                    groupNames.add("Gas");
                    groupNames.add("Insurance");
                    groupNames.add("Landline");

                    childMap.put(groupNames.get(0), prepaidList);
                    childMap.put(groupNames.get(1), dthList);
                    childMap.put(groupNames.get(2), postpaidList);
                    childMap.put(groupNames.get(3), dataCardList);
                    childMap.put(groupNames.get(4), electricityList);
                    childMap.put(groupNames.get(5), gasList);
                    childMap.put(groupNames.get(6), insuranceList);
                    childMap.put(groupNames.get(7), landlineList);

                    adapter = new CategoryExpandableAdapter(Comm.this, groupNames, childMap);
                    listView.setAdapter(adapter);

                    // Hides the spinner once the adapter is set.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    // Nothing to do on finish
                }
            }).execute();

            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        setTitle("My Commission");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // listView must be found before loadCommission, because its callback sets the adapter on
        // it.
        listView = findViewById(R.id.lvExp);
        loadCommission();

        // keep only one group expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Position of the group opened last; -1 means none yet.
            int lastGroup = -1;

            // Opening a different group collapses the previous one, e.g. opening 2 then 5
            // collapses 2 and records 5; reopening the same group skips the collapse.
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != lastGroup)
                    listView.collapseGroup(lastGroup);
                lastGroup = groupPosition;
            }
        });

    }

    /**
     * Returns true without adding items, so only the up arrow appears.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen and returns to the caller.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
