package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Register extends AppCompatActivity {

    EditText nameField, mobileField, emailField, addressField, cityField, postalCodeField;
    Button submitButton;

    ProgressDialogHelper loadingDialog;

    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }

    private void parseResponse(String response) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("data");
            if (nodeList.getLength() > 0) {
                Element element = (Element) nodeList.item(0);
                String status = getElementText("status", element);
                String message = getElementText("message", element);
                showMessageDialog(message);
                if (status.equals("Success")) {
                    nameField.setText("");
                    mobileField.setText("");
                    emailField.setText("");
                    addressField.setText("");
                    cityField.setText("");
                    postalCodeField.setText("");
                }
            }
        } catch (Exception e) {
            showMessageDialog(e.getMessage());
        }
    }

    private void showMessageDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(Register.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button okButton = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void register() {
        try {
            String url = AppConfig.baseUrl + "register.aspx?Name=" + URLEncoder.encode(nameField.getText().toString(), "UTF-8") +
                    "&Mobile=" + URLEncoder.encode(mobileField.getText().toString(), "UTF-8") +
                    "&Email=" + URLEncoder.encode(emailField.getText().toString(), "UTF-8") +
                    "&Address=" + URLEncoder.encode(addressField.getText().toString(), "UTF-8") +
                    "&City=" + URLEncoder.encode(cityField.getText().toString(), "UTF-8") +
                    "&PostalCode=" + URLEncoder.encode(postalCodeField.getText().toString(), "UTF-8") +
                    "&domain=" + AppConfig.domain;

            loadingDialog = ProgressDialogHelper.getInstance();
            loadingDialog.showProgress(Register.this, getString(R.string.app_name), false);
            new HttpRequestTask(Register.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    loadingDialog.dismissProgress();
                    parseResponse(response);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismissProgress();
                    Toast.makeText(Register.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Register");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nameField = findViewById(R.id.etName);
        mobileField = findViewById(R.id.etMobile);
        emailField = findViewById(R.id.etEmail);
        addressField = findViewById(R.id.etAddress);
        cityField = findViewById(R.id.etCity);
        postalCodeField = findViewById(R.id.etPostalCode);
        submitButton = findViewById(R.id.bttnSubmit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameField.getText().toString().equals("")) {
                    nameField.requestFocus();
                    showMessageDialog("Please enter name");
                } else if (mobileField.getText().length() != 10) {
                    mobileField.requestFocus();
                    showMessageDialog("Please enter valid mobile number");
                } else if (emailField.getText().toString().equals("")) {
                    emailField.requestFocus();
                    showMessageDialog("Please enter email");
                } else if (addressField.getText().toString().equals("")) {
                    addressField.requestFocus();
                    showMessageDialog("Please enter address");
                } else if (cityField.getText().toString().equals("")) {
                    cityField.requestFocus();
                    showMessageDialog("Please enter city");
                } else if (postalCodeField.getText().toString().equals("")) {
                    postalCodeField.requestFocus();
                    showMessageDialog("Please enter postal code");
                } else {
                    register();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
