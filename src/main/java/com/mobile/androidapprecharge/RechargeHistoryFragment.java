/*
 * Shows the user's payment request list in a grid. When the view is created, it reads the saved
 * username and password from the MyPrefs preferences and builds a GET URL for paymentreqlist.aspx
 * with them and an empty search text. It then starts a request. The callback parses the XML reply
 * into RechargeRecord objects, hands them to the grid adapter and hides the progress bar. Any
 * parse error is printed and leaves the list as it was filled up to that point.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class RechargeHistoryFragment extends Fragment {
    private GridView gridView;
    private ProgressBar progressBar;
    private ArrayList<RechargeRecord> records;
    private LedgerAdapter adapter;
    SharedPreferences prefs;
    Intent rechargeIntent;

    View rootView;

    private void loadPaymentRequests(){
        try {
            // URLEncoder.encode throws a NullPointerException on a null value. A missing Username
            // or Password therefore sends control to the outer catch, which skips the whole load
            // and leaves the grid empty.
            String urlParams = "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8");
            urlParams += "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            // The parameter is sent with no value.
            urlParams += "&searchtext=";

            String apiUrl = AppConfig.baseUrl+"paymentreqlist.aspx?"+urlParams;

            // The full URL carries the credentials, so only the endpoint is printed
            System.out.println("Output:...."+AppConfig.baseUrl+"paymentreqlist.aspx");

            // These lookups need rootView, which is why this method runs from onCreateView only
            // after the layout is inflated.
            gridView = rootView.findViewById(R.id.gridView);
            progressBar = rootView.findViewById(R.id.progressBar);

            // A fresh list on each load. parsePaymentRequests appends into this same field, and
            // the callback then passes it to the adapter.
            records = new ArrayList<>();
            adapter = new LedgerAdapter(getActivity(), R.layout.grid_item_layout6, records, getActivity());
            gridView.setAdapter(adapter);
            HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), apiUrl, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Parsing fills records before setItems hands it on, so the order of these two
                    // calls matters.
                    parsePaymentRequests(response);
                    adapter.setItems(records);

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            });

            httpRequestTask.execute();
            // The spinner is shown right after execute, and only onResponse hides it again.
            progressBar.setVisibility(View.VISIBLE);

        }
        catch (Exception ex){ex.printStackTrace();}
    }

    private void parsePaymentRequests(String xmlData) {
        try {
            System.out.println(xmlData);
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                // The string is turned into bytes with the platform default charset before the
                // parser reads them.
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmlData.getBytes())));

                // Merges adjacent text nodes, so getChildText's first child holds the element's
                // whole text.
                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("Recharge");
                // When no Recharge elements are found, a toast is shown and the grid is left with
                // no rows.
                if (nList.getLength() > 0) {

                    for (int i = 0; i < nList.getLength(); i++) {
                        Node nNode = nList.item(i);

                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) nNode;

                            RechargeRecord rc = new RechargeRecord();

                            // Each of these child tags must be present. If one is missing,
                            // getChildText throws, and the inner catch ends the loop, keeping only
                            // the records already added.
                            String balType = getChildText("Balancetype", element);
                            String id = getChildText("Id", element);
                            String amt = getChildText("Amount", element);
                            String remarks = getChildText("Remarks", element);
                            String apprd = getChildText("Approved", element);
                            String bankDtl = getChildText("Bank", element);
                            String paymntDtl = getChildText("PaymentMode", element);
                            String recDate = getChildText("Date", element);

                            rc.setBalanceType(balType);
                            rc.setId(id);
                            rc.setAmount(amt);
                            rc.setRemarks(remarks);
                            rc.setApproved(apprd);
                            rc.setBank(bankDtl);
                            rc.setPaymentMode(paymntDtl);
                            rc.setDate(recDate);

                            records.add(rc);
                        }
                    }
                }else {
                    Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            }catch(Exception ex){ex.printStackTrace();}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first descendant with this tag, or "" when that element has no
     * child. For example, <Remarks/> gives "" and <Amount>500</Amount> gives "500".
     */
    private static String getChildText(String tagName, Element parent) {
        NodeList nodeList = parent.getElementsByTagName(tagName).item(0).getChildNodes();
        Node node = nodeList.item(0);
        return (node != null) ? node.getNodeValue() : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_two, container, false);

        // A private preferences file, which loadPaymentRequests reads for the saved credentials.
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        loadPaymentRequests();

        return rootView;
    }
}
