/*
 * Shows a beneficiary list in a grid from XML already saved under "data" in "MyPrefs", with no
 * network call made here. onCreateView builds the grid and its adapter over an empty
 * beneficiaryList, then parseBeneficiaries reads the preference and adds rows to that same list.
 * Each beneficiary is stored in a RechargePlan, with its fields carrying the beneficiary values.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Beneficiaries extends Fragment {

    View rootView;
    private ArrayList<RechargePlan> beneficiaryList;
    private GridView gridView;
    private BeneficiaryAdapter2 adapter;
    SharedPreferences preferences;

    /**
     * Returns the first child value of the first tagName element, or "" when that element is
     * empty. A missing tag throws, which ends the parse.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName)
                .item(0).getChildNodes();
        if (nodeList.item(0) != null) {
            return nodeList.item(0).getNodeValue();
        } else {
            return "";
        }
    }

    private void parseBeneficiaries(String xmlData) {
        try {
            System.out.println(xmlData);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(xmlData.getBytes()));
                Document doc = builder.parse(inputSource);
                doc.getDocumentElement().normalize();
                // Each <Recharge> element becomes one RechargePlan: ifsc goes in the description,
                // id in the image URL, name in the title, account in the amount, and bank in the
                // code. A failure partway keeps the rows already added.
                NodeList nodeList = doc.getElementsByTagName("Recharge");
                if (nodeList.getLength() > 0) {
                    for (int temp = 0; temp < nodeList.getLength(); temp++) {
                        Node node = nodeList.item(temp);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            RechargePlan rechargePlan = new RechargePlan();
                            String ifsc = getElementText("ifsc", element);
                            String beneId = getElementText("id", element);
                            String beneName = getElementText("name", element);
                            String account = getElementText("account", element);
                            String bank = getElementText("bank", element);
                            rechargePlan.setDescription(ifsc);
                            rechargePlan.setImageUrl(beneId);
                            rechargePlan.setTitle(beneName);
                            rechargePlan.setAmount(account);
                            rechargePlan.setCode(bank);
                            beneficiaryList.add(rechargePlan);
                        }
                    }
                } else {
                    // The host activity supplies the Context for the toast, because a Fragment is
                    // not a Context.
                    Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_beneficiaries, container, false);
        preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        beneficiaryList = new ArrayList<RechargePlan>();
        // The adapter is given the same beneficiaryList object that the parse below appends to.
        adapter = new BeneficiaryAdapter2(getActivity(), R.layout.grid_item_layout7, beneficiaryList, getActivity());
        gridView.setAdapter(adapter);
        // This call has to come after beneficiaryList is created. If "data" was never saved,
        // getString returns null, getBytes throws inside the try, and the grid stays empty with no
        // toast.
        parseBeneficiaries(preferences.getString("data", null));
        return rootView;
    }
}
