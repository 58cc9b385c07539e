/*
 * Fragment that fetches the stored user's list of records from the server and shows them in a
 * grid. onCreateView inflates the layout, loads the MyPrefs preferences and calls loadRecords,
 * which builds the request URL, attaches a TransactionAdapter3 over an empty records list and
 * starts a FetchTask. Its callback passes the XML to parseRecords, which appends one BillDetails
 * per Recharge element to records, and then hands records to the adapter. rootView and prefs must
 * be set before loadRecords runs, since it reads both.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class Dmrlist extends Fragment {
    SharedPreferences prefs;
    View rootView;
    private GridView gridView;
    private ArrayList<BillDetails> records;
    private TransactionAdapter3 adapter;
    private ProgressBar progressBar;

    /**
     * Sends searchtext empty, so the request carries no filter text. Any exception while building
     * the request is printed and no fetch is started.
     */
    private void loadRecords() {
        try {
            String url = "";

            url = AppConfig.baseUrl + "getdmrlist.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&searchtext=";

            // Keep the password out of the log
            System.out.println("OUTPIGV:..........." + url.replaceAll("Password=[^&]*", "Password=****"));

            gridView = (GridView) rootView.findViewById(R.id.gridView);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            records = new ArrayList<BillDetails>();

            // The adapter starts over the empty list; the callback later hands it the filled one.
            adapter = new TransactionAdapter3(getActivity(), R.layout.grid_item_layout8, records, getActivity());
            gridView.setAdapter(adapter);

            new FetchTask(getActivity(), url, new FetchCallback() {
                @Override
                public void onResponse(String response) {
                    // parseRecords catches its own errors, so setItems and hiding the spinner
                    // still run for a bad response, showing whatever rows were parsed before the
                    // failure.
                    parseRecords(response);
                    adapter.setItems(records);

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {

                }
            }).execute();

            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Appends one BillDetails per Recharge element to records, or shows a "No record(s) found"
     * toast when there are none. A null or malformed xml, or a Recharge element lacking any of the
     * eleven tags, throws into the catch and stops parsing, keeping the rows already added.
     */
    private void parseRecords(String xml) {
        try {
            System.out.println("OUTPSDFSDF:...................." + xml);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            Document doc = db.parse(is);
            // Merging adjacent text nodes lets readTagValue read a tag's whole text from its first
            // child.
            doc.getDocumentElement().normalize();

            // Get all Recharge tags in XML string
            NodeList itemList = doc.getElementsByTagName("Recharge");
            if (itemList.getLength() > 0) {
                for (int i = 0; i < itemList.getLength(); i++) {
                    Node currentNode = itemList.item(i);
                    if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element rechargeElement = (Element) currentNode;
                        BillDetails billDetails = new BillDetails();

                        // Reads values of each tag for a recharge status details object
                        String ifsc = readTagValue("ifsc", rechargeElement);
                        String id = readTagValue("id", rechargeElement);
                        String name = readTagValue("name", rechargeElement);
                        String ttype = readTagValue("ttype", rechargeElement);

                        String account = readTagValue("account", rechargeElement);
                        String bank = readTagValue("bank", rechargeElement);
                        String status = readTagValue("status", rechargeElement);
                        String date = readTagValue("date", rechargeElement);

                        String transid = readTagValue("transid", rechargeElement);
                        String amount = readTagValue("amount", rechargeElement);
                        String balance = readTagValue("balance", rechargeElement);

                        // Values go into setters with other names, e.g. ifsc into setDueAmount and
                        // name into setTransactionId; whatever displays these rows must read them
                        // through the matching getters.
                        billDetails.setDueAmount(ifsc);
                        billDetails.setReserved(id);
                        billDetails.setTransactionId(name);
                        billDetails.setAccountNo(ttype);
                        billDetails.setOperatorCode(account);
                        billDetails.setCustomerName(bank);
                        billDetails.setStatus(status);
                        billDetails.setCircle(date);
                        billDetails.setDueDate(transid);
                        billDetails.setMessage(amount);
                        billDetails.setCategory(balance);

                        records.add(billDetails);
                    }
                }
            } else {
                Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first matching descendant, or "" for an empty
     * tag; a missing tag makes item(0) null and throws.
     */
    private static String readTagValue(String tagname, Element element) {
        // Extract tag value between opening and closing tags
        NodeList nodeList = element.getElementsByTagName(tagname).item(0).getChildNodes();
        String result = "";
        if (nodeList.item(0) != null) {
            result = nodeList.item(0).getNodeValue();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.activity_dmrlist, container, false);

        prefs = getActivity().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        // Runs after rootView and prefs are assigned, since loadRecords finds the grid inside
        // rootView and reads the credentials from prefs.
        loadRecords();

        return rootView;
    }

}
