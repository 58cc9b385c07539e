/*
 * Shows the signed-in user's bank account details in a searchable grid. On creation, fetchBanks
 * builds a getbanks.aspx request from the Username and Password saved in "MyPrefs" and starts a
 * FetchTask. The task's callback hands the XML reply to parseBanks, which fills bankList, and then
 * passes that list to the adapter. The search box in the action bar filters bankList into a fresh
 * list on each keystroke, leaving bankList itself unchanged.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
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

public class Bankdetails extends AppCompatActivity {

    /**
     * Holds every parsed row and is the only source the filter reads, so clearing the search text
     * brings back all rows.
     */
    private ArrayList<BankInfo> bankList;
    private GridView gridView;
    private BeneficiaryAdapter adapter;
    private ProgressBar progressBar;
    SharedPreferences preferences;

    /**
     * Returns the value of the first child node of the first tagName element inside element, or ""
     * when that element is empty, as with <IFSCode/>. If the tag is absent, item(0) is null and
     * the call throws, which the caller's catch absorbs.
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

    private void fetchBanks() {
        try {
            String temp = "getbanks.aspx?";
            // Both saved credentials are URL-encoded into the query. If either preference is
            // missing, getString returns null, encode throws, and the catch below skips the rest
            // of the method, so the grid and spinner are never set up.
            temp += "UserName=" + URLEncoder.encode(preferences.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(preferences.getString("Password", null), "UTF-8");
            String url = AppConfig.baseUrl + temp;
            // The views, list and adapter are created here rather than in onCreate, so they exist
            // only once the URL has been built without error.
            gridView = (GridView) findViewById(R.id.gridView);
            progressBar = findViewById(R.id.progressBar);
            bankList = new ArrayList<>();
            adapter = new BeneficiaryAdapter(this, R.layout.grid_item_layout3, bankList);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Staggers the fade-out animation across the grid, delaying each item by 0.2 of the
            // animation's length per column and per row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
            gridView.setLayoutAnimation(controller);
            gridView.setAdapter(adapter);
            // The callback parses the reply into bankList, passes the filled list to the adapter
            // and hides the spinner; onFinish does nothing.
            FetchTask task = new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String response) {
                    parseBanks(response);
                    adapter.setItems(bankList);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            });
            task.execute();
            // The spinner is shown after the task is started and stays visible until onResponse
            // hides it.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBanks(String xmlData) {
        try {
            System.out.println(xmlData);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(xmlData.getBytes()));
                Document doc = builder.parse(inputSource);
                // Merges adjacent text nodes, so getElementText's read of the first child returns
                // a field's whole text.
                doc.getDocumentElement().normalize();
                // Each <Recharge> element becomes one BankInfo. If a later element lacks a tag,
                // the exception stops the loop and the rows already added are kept.
                NodeList nodeList = doc.getElementsByTagName("Recharge");
                if (nodeList.getLength() > 0) {
                    for (int temp = 0; temp < nodeList.getLength(); temp++) {
                        Node node = nodeList.item(temp);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            BankInfo bankInfo = new BankInfo();
                            String bankName = getElementText("Bank", element);
                            String accountNo = getElementText("AccountNo", element);
                            String ifsc = getElementText("IFSCode", element);
                            String branch = getElementText("Branch", element);
                            String accountName = getElementText("AccountName", element);
                            bankInfo.setAccountHolder(bankName);
                            bankInfo.setIfscCode(ifsc);
                            bankInfo.setAccountNumber(accountNo);
                            bankInfo.setBranchName(branch);
                            bankInfo.setBankCode(accountName);
                            bankList.add(bankInfo);
                        }
                    }
                } else {
                    // This toast appears only when the reply parses but holds no Recharge
                    // elements; a reply that fails to parse goes to the catch with no message.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankdetails);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Bank Details");
        // This is the store that fetchBanks reads Username and Password from, so it has to be
        // assigned before fetchBanks runs below.
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        fetchBanks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Finds the SearchView's built-in search button through its framework id name, so its icon
        // can be replaced with the white-tinted filter drawable.
        ImageView searchIcon = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
        searchIcon.setImageResource(R.drawable.ic_filter);
        searchIcon.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......." + newText);
                ArrayList<BankInfo> res = new ArrayList<BankInfo>();
                for (int i = 0; i < bankList.size(); i++) {
                    BankInfo obj = bankList.get(i);
                    System.out.println("output:......." + newText);
                    if (obj.getAccountHolder().contains(newText) || obj.getIfscCode().contains(newText) || obj.getBankCode().contains(newText) || obj.getAccountNumber().contains(newText) || obj.getBranchName().contains(newText)) {
                        res.add(obj);
                    }
                    adapter = new BeneficiaryAdapter(Bankdetails.this, R.layout.grid_item_layout3, res);
                    Animation animation = AnimationUtils.loadAnimation(Bankdetails.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
                    gridView.setLayoutAnimation(controller);
                    gridView.setAdapter(adapter);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Nothing extra happens on submit, because the list has already been filtered
                // while the text was typed.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
