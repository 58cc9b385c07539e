/*
 * Drives the sign-in screen: on creation it loads a helpline number from the server, and on login
 * it checks the entered mobile number and password, fetches a Firebase instance token and sends it
 * with the credentials to the login endpoint on a background thread. The raw reply goes into the
 * shared response field and is passed to the main-thread handler, which parses the XML data
 * element. On a Success status the handler saves the returned account fields and the entered
 * credentials to MyPrefs, subscribes to a topic named after the package, and replaces this screen
 * with MainActivity2. Any other status, or a parse error, is shown in a message dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Login extends AppCompatActivity {

    /**
     * Opened in onCreate on the MyPrefs file; the handler writes the login result here and
     * MainActivity reads the same file.
     */
    SharedPreferences prefs;
    CheckBox rememberCheckBox;
    TextInputEditText usernameInput;
    TextInputEditText passwordInput;
    Button loginButton;
    TextView forgotText;

    TextView helplineText;
    TextView registerText;
    ProgressDialog progressDialog;
    /**
     * Obtained and shown only after the Firebase token arrives, and dismissed at the start of the
     * handler's case 0.
     */
    ProgressDialogHelper progressHelper;
    /**
     * Written by the request callback just before it posts message 0; the handler reads it, so the
     * assignment has to come first.
     */
    String response = "";
    /**
     * Stays empty until parseHelpline gets a Success reply; the forgot-password toast shows
     * whatever it holds at click time.
     */
    String helpline="";
    /**
     * Static, so the latest Firebase token is shared by every Login instance; set in the token
     * listener right before the login URL is built.
     */
    static String deviceToken = "";

    /**
     * Looks only at the first element carrying the tag, and only at that element's first child
     * node; if the tag is absent, item(0) is null and the call throws, so the caller's catch block
     * handles it.
     */
    private static String getTagValue(String sTag, Element eElement) {
        // Returns the text of the first matching tag, or an empty string when the tag has no content
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null) {
            return nValue.getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * Both outcomes set response and then post message 0: a reply, or an exception while starting
     * the request. On the exception path response holds the exception's message, which case 0 then
     * tries to parse like a reply.
     */
    private void fetchResponse(String url) {
        // Only the part before the query is printed, the query carries the password and token
        System.out.println("url:....."+url.split("\\?")[0]);
        try {
            new HttpRequestTask(Login.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String output) {
                    response = output;

                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {

                }
            }).execute();

        } catch (Exception e) {
            response = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs messages on
     * the main thread's looper and can touch views for the background request. Code 0 is the only
     * code posted in this class; codes 1 to 3 work on progressDialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    progressDialog.dismiss();
                    WebView _webView = new WebView(Login.this);
                    // Shows the raw response, rendered as HTML, inside an alert.
                    _webView.loadData(response, "text/html", "utf-8");
                    AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(_webView);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
                case 1:
                case 3:
                    progressDialog.dismiss();
                    break;
                case 0:
                    // Runs before parsing, so the spinner closes whether parsing succeeds, throws,
                    // or finds no data element.
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc =
                                dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();

                        // Only the first data element is read; a reply with no data element leaves
                        // the screen as it is and shows no message.
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Element eElement = (Element) nList.item(0);
                            String _status = getTagValue("status", eElement);
                            String _msg = getTagValue("message", eElement);
                            // The match is exact and case-sensitive, so a status of "success" or
                            // "Failed" takes the else branch and shows the message text in a
                            // dialog.
                            if (_status.equals("Success")) {
                                // Balance
                                String balance = getTagValue("balance", eElement);
                                String balance2 = getTagValue("balance2", eElement);
                                String usertype = getTagValue("usertype", eElement);
                                String email = getTagValue("email", eElement);
                                String name = getTagValue("name", eElement);
                                // The short tags f, s, p and r are saved under the keys fail,
                                // success, pending and refund, and are passed on under the same
                                // extra names.
                                String fail = getTagValue("f", eElement);
                                String success = getTagValue("s", eElement);
                                String pending = getTagValue("p", eElement);
                                String refund = getTagValue("r", eElement);
                                String color = getTagValue("color", eElement);
                                String news = getTagValue("news", eElement);
                                String firsttime = getTagValue("firsttime", eElement);
                                String cc = getTagValue("cc", eElement);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("fail", fail);
                                editor.putString("success", success);
                                editor.putString("pending", pending);
                                editor.putString("refund", refund);
                                editor.putString("color", color);
                                editor.putString("news", news);
                                // The whole raw XML reply is kept under images, not a single tag
                                // value.
                                editor.putString("images", response);
                                editor.putString("firsttime", firsttime);
                                // The credentials and the Remember flag are read from the inputs
                                // when the reply is handled, not taken from the values sent in the
                                // request.
                                editor.putString("Username", usernameInput.getText().toString());
                                editor.putString("Password", passwordInput.getText().toString());
                                // Stored as the string On or Off, not as a boolean.
                                editor.putString("Remember", rememberCheckBox.isChecked() ? "On" : "Off");
                                editor.putString("Balance", balance);
                                editor.putString("Balance2", balance2);
                                editor.putString("cc", cc);
                                editor.putString("Name", name);
                                editor.putString("Email", email);
                                editor.putString("Usertype", usertype);
                                // commit writes synchronously, so the values are in place before
                                // this screen finishes and the next activity reads MyPrefs.
                                editor.commit();
                                // The topic name is the application's package name; the result
                                // only drives a short toast and does not hold up navigation.
                                FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        String msg = "Announcement subscribed successfully";
                                        if (!task.isSuccessful()) {
                                            msg = "Announcement subscription failed";
                                        }
                                        Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Toast.makeText(Login.this, _msg, Toast.LENGTH_LONG).show();

                                // finish only marks the activity to close, so startActivity below
                                // still runs; Back from the next screen does not return here.
                                finish();

                                Intent myIntent = new Intent(Login.this, MainActivity2.class);
                                myIntent.putExtra("fail", fail);
                                myIntent.putExtra("success", success);
                                myIntent.putExtra("pending", pending);
                                myIntent.putExtra("refund", refund);
                                myIntent.putExtra("color", color);
                                myIntent.putExtra("news", news);

                                startActivity(myIntent);

                            } else {
                                showMessageDialog(_msg);
                            }
                        }
                    } catch (Exception e) {
                        // Also reached when a requested tag is missing, because getTagValue throws
                        // in that case.
                        showMessageDialog(e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Reads the same data and status envelope as the login reply. Only on Success does it set the
     * helpline field and the label; otherwise, or on any exception, which is only printed, both
     * keep their earlier values.
     */
    private void parseHelpline(String xml) {
        try {
            System.out.println( xml);
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc =
                        dBuilder.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("data");
                if (nList.getLength() > 0) {
                    Element eElement = (Element) nList.item(0);
                    String _status = getTagValue("status", eElement);
                    String _msg = getTagValue("message", eElement);
                    if (_status.equals("Success")) {
                        // This tag name is capitalised, unlike the tags in the login reply.
                        helpline = getTagValue("Helpline", eElement);
                        helplineText.setText("" + helpline);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started from onCreate, so the number can arrive before or after the user taps the label or
     * the forgot link; until it arrives, both use whatever they currently hold.
     */
    private void loadHelpline() {
        try {
            String url = AppConfig.baseUrl + "gethelpline.aspx?Domain=" + AppConfig.domain;
            System.out.println("OUTPUT:..............." + url);
            new HttpRequestTask(
                    Login.this,
                    url,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(String output) {
                            parseHelpline(output);

                        }

                        @Override
                        public void onFinish() {

                        }
                    }).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates my_dialog against the content root for layout parameters only, since attach is
     * false. The OK listener is set after show, which works because the button belongs to the view
     * already inflated.
     */
    private void showMessageDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);

        Button button = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //setting the view of the builder to our custom view that we already inflated

        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        //show dialog
        alertDialog.show();

        //set button click listener
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


        usernameInput = findViewById(R.id.etUsername);
        passwordInput = findViewById(R.id.etPassword);
        rememberCheckBox = findViewById(R.id.chkRemember);
        helplineText = findViewById(R.id.tvhelpline);
        helplineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Dials whatever text the label holds at tap time.
                intent.setData(Uri.parse("tel:" + helplineText.getText().toString()));
                startActivityForResult(intent, 2000);
            }
        });

        forgotText = findViewById(R.id.tvForgot);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows an empty number if no Success helpline reply has arrived yet.
                Toast.makeText(Login.this,"Customer Care : "+helpline,Toast.LENGTH_SHORT).show();
            }
        });
        loadHelpline();
        registerText = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.bttnLogin);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Register.class));
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: an empty field gets the
                // first error, and "98765" (5 characters) gets the second. Only the character
                // count is checked, so any 10 characters pass.
                if (usernameInput.getText().toString().equals("")) {
                    usernameInput.requestFocus();
                    usernameInput.setError("Please enter mobile no");
                    return;
                }
                if (usernameInput.getText().length() != 10) {
                    usernameInput.requestFocus();
                    usernameInput.setError("Please enter valid mobile no");
                    return;
                }
                if (passwordInput.getText().toString().equals("")) {
                    passwordInput.requestFocus();
                    passwordInput.setError("Please enter the password");
                    return;
                }
                // The login request waits for the Firebase instance token; if fetching it fails,
                // the tap only logs a warning and no progress or request starts.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Login", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        deviceToken = task.getResult().getToken();
                        progressHelper = ProgressDialogHelper.getInstance();
                        progressHelper.showProgress(Login.this, getString(R.string.app_name), false);
                        // The request starts on a new thread; its reply comes back to the UI
                        // through the handler.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Username and password are URL-encoded as UTF-8, while the
                                    // token is appended as it is; if encoding throws, only a stack
                                    // trace is printed.
                                    fetchResponse(AppConfig.baseUrl
                                            + "login.aspx?UserName="
                                            + URLEncoder.encode(usernameInput.getText().toString(), StandardCharsets.UTF_8.toString())
                                            + "&Password="
                                            + URLEncoder.encode(passwordInput.getText().toString(), StandardCharsets.UTF_8.toString())
                                            + "&update=true&token="
                                            + deviceToken);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }
        });

    }
}
