package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddBene extends Fragment {

    View rootView;
    SharedPreferences prefs;
    EditText nameField, accountField, ifscField, bankField;
    Button addButton;
    ProgressDialogHelper loader;

    private static String getTagValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        if (nodeList.item(0) != null) {
            return nodeList.item(0).getNodeValue();
        }
        return "";
    }

    private void parseResponse(String response) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("data");
            if (nodeList.getLength() > 0) {
                Element element = (Element) nodeList.item(0);
                String status = getTagValue("status", element);
                String message = getTagValue("message", element);
                if (status.equals("Success")) {
                    // the reply carries the sender's beneficiaries, which the Beneficiaries tab reads
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("data", response);
                    editor.commit();
                    nameField.setText("");
                    accountField.setText("");
                    ifscField.setText("");
                    bankField.setText("");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } else {
                    showDialog(message);
                }
            }
        } catch (Exception ex) {
            showDialog(ex.getMessage());
        }
    }

    private void showDialog(String result) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, (ViewGroup) rootView, false);
        TextView text = dialogView.findViewById(R.id.tvDialogText);
        text.setText(result);
        Button ok = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void addBeneficiary() {
        try {
            String url = AppConfig.baseUrl + "addbene.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&senderid=" + URLEncoder.encode(prefs.getString("senderid", null), "UTF-8")
                    + "&name=" + URLEncoder.encode(nameField.getText().toString(), "UTF-8")
                    + "&account=" + URLEncoder.encode(accountField.getText().toString(), "UTF-8")
                    + "&ifsc=" + URLEncoder.encode(ifscField.getText().toString(), "UTF-8")
                    + "&bank=" + URLEncoder.encode(bankField.getText().toString(), "UTF-8");

            loader = ProgressDialogHelper.getInstance();
            loader.showProgress(getActivity(), getString(R.string.title_pleasewait), false);
            new HttpRequestTask(getActivity(), url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    loader.dismissProgress();
                    parseResponse(response);
                }

                @Override
                public void onFinish() {
                    loader.dismissProgress();
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_bene, container, false);
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        nameField = rootView.findViewById(R.id.etName);
        accountField = rootView.findViewById(R.id.etAccountNo);
        ifscField = rootView.findViewById(R.id.etIFSC);
        bankField = rootView.findViewById(R.id.etBankName);
        addButton = rootView.findViewById(R.id.bttnAdd);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameField.getText().toString().equals("")) {
                    nameField.requestFocus();
                    showDialog("Please enter beneficiary name");
                } else if (accountField.getText().toString().equals("")) {
                    accountField.requestFocus();
                    showDialog("Please enter account number");
                } else if (ifscField.getText().toString().equals("")) {
                    ifscField.requestFocus();
                    showDialog("Please enter IFSC code");
                } else if (bankField.getText().toString().equals("")) {
                    bankField.requestFocus();
                    showDialog("Please enter bank name");
                } else {
                    addBeneficiary();
                }
            }
        });

        return rootView;
    }
}
