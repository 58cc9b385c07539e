package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class TransferMoney extends AppCompatActivity {

    Button transferButton;
    TextView accountNameView, bankView, ifscView, accountNoView;
    EditText amountField;

    Intent intent;

    SharedPreferences prefs;

    ProgressDialogHelper loader;

    private static String getTagValue(final String tag, final Element element) {
        NodeList child = element.getElementsByTagName(tag).item(0).getChildNodes();
        String data = "";
        if (child.item(0) != null)
            data = child.item(0).getNodeValue();
        return data;
    }

    private void parseResponse(String response) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("data");
            if (nodeList.getLength() > 0) {
                Element eElement = (Element) nodeList.item(0);
                String status = getTagValue("status", eElement);
                String message = getTagValue("message", eElement);

                showDialog(message);
                if (status.equals("Success")) {
                    amountField.setText("");
                }
            }
        } catch (Exception ex) {
            showDialog(ex.getMessage());
        }
    }

    private void sendRequest(String url) {
        loader = ProgressDialogHelper.getInstance();
        loader.showProgress(TransferMoney.this, getString(R.string.title_pleasewait), false);
        new HttpRequestTask(TransferMoney.this, url, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                loader.dismissProgress();
                parseResponse(response);
            }

            @Override
            public void onFinish() {
                loader.dismissProgress();
                Toast.makeText(TransferMoney.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    private void showDialog(String result) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View formElementsView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView text = formElementsView.findViewById(R.id.tvDialogText);
        text.setText(result);

        Button ok = formElementsView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(formElementsView);

        AlertDialog myDialog = builder.create();
        myDialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Transfer Money");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        intent = getIntent();

        amountField = findViewById(R.id.etAmount);
        accountNameView = findViewById(R.id.tvAccountName);
        bankView = findViewById(R.id.tvBank);
        ifscView = findViewById(R.id.tvIFSC);
        accountNoView = findViewById(R.id.tvAccountNo);

        accountNameView.setText(intent.getStringExtra("name"));
        bankView.setText(intent.getStringExtra("bank"));
        ifscView.setText(intent.getStringExtra("ifsc"));
        accountNoView.setText(intent.getStringExtra("account"));

        transferButton = findViewById(R.id.bttnTransfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountField.getText().toString().equals("")) {
                    amountField.requestFocus();
                    showDialog("Please enter amount");
                    return;
                }
                new AlertDialog.Builder(TransferMoney.this)
                        .setTitle("Confirm Transfer")
                        .setMessage("Transfer \u20B9 " + amountField.getText().toString() + " to " + intent.getStringExtra("name")
                                + "\nA/c " + intent.getStringExtra("account") + "\n" + intent.getStringExtra("bank"))
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String url = AppConfig.baseUrl + "transfer.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&senderid=" + URLEncoder.encode(prefs.getString("senderid", null), "UTF-8") + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8") + "&amount=" + URLEncoder.encode(amountField.getText().toString(), "UTF-8");
                                    sendRequest(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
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
