/*
 * Shows a grid of super distributor accounts fetched from the server's sdlistnew.aspx page and
 * lets the user narrow it in two ways. loadSuperDistributors builds a request URL from the stored
 * Username and Password and a search text, then fetches it. It hands the XML reply to
 * parseSuperDistributors, which fills the superDistributors list that the grid's CreditAdapter
 * shows. The search button reruns that server fetch with the typed text, while the action-bar
 * SearchView filters the already loaded list in memory without a new request. prefs must be set in
 * onCreate before any load, because the URL is built from it.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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

public class SDList extends AppCompatActivity {
   ImageButton searchButton;
   EditText searchText;

   private GridView gridView;
   private CreditAdapter adapter;
   private ProgressBar progressBar;
   /**
    * Replaced by a new empty list on every server load, then filled by the parser; the SearchView
    * filter reads it, so filtering only ever sees the rows of the latest server search.
    */
   private ArrayList<AccountDetails> superDistributors;
   SharedPreferences prefs;
   Intent intent;

   /**
    * Returns the text of the first child of the first element with this tag inside the row, for
    * example "150" for <Balance>150</Balance>, and "" for <Balance/> because that element has no
    * child. If the tag is absent, item(0) is null and the call throws; the caller's catch then
    * ends parsing at that row.
    */
   private static String getElementText(String tagName, Element element) {
      NodeList nodeList = element.getElementsByTagName(tagName);
      NodeList childNodes = nodeList.item(0).getChildNodes();
      return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
   }

   private void loadSuperDistributors(String search) {
      try {
         // The credentials and the search text are each URL-encoded as UTF-8, so a search such as
         // "a b" is sent as searchtext=a+b rather than breaking the query string.
         String url = AppConfig.baseUrl + "sdlistnew.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password="
               + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&searchtext=" + URLEncoder.encode(search, "UTF-8");
         gridView = (GridView) findViewById(R.id.gridView);
         progressBar = (ProgressBar) findViewById(R.id.progressBar);

         // A fresh list and adapter on each call make a new search replace the grid's rows instead
         // of adding to the previous results.
         superDistributors = new ArrayList<>();
         adapter = new CreditAdapter(this, R.layout.grid_item_layout5, superDistributors, this);

         Animation grid_anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
         // The 0.2 column and row delays make each grid cell start its fade animation a fraction
         // of the animation time after the previous one, so cells appear in a staggered order.
         GridLayoutAnimationController gridLayoutAnimationController = new GridLayoutAnimationController(grid_anim, 0.2f, 0.2f);
         gridView.setLayoutAnimation(gridLayoutAnimationController);
         gridView.setAdapter(adapter);

         FetchTask fetchTask = new FetchTask(this, url, new FetchCallback() {
            @Override
            public void onResponse(String response) {
               // The parser appends to superDistributors, and setItems then passes that same list
               // to the adapter so the grid shows the new rows.
               parseSuperDistributors(response);
               adapter.setItems(superDistributors);
               progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {

            }
         });
         fetchTask.execute();
         // The bar is shown once the fetch has been started, and only onResponse hides it, since
         // onFinish does nothing.
         progressBar.setVisibility(View.VISIBLE);
      } catch (Exception e) {
         // A failure while encoding or building the request is only printed, and the grid keeps
         // whatever it showed before.
         e.printStackTrace();
      }
   }

   /**
    * Every <Recharge> element anywhere in the reply becomes one AccountDetails appended to
    * superDistributors, in document order.
    */
   private void parseSuperDistributors(String xml) {
      try {
         System.out.println(xml);
         try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList rows = doc.getElementsByTagName("Recharge");
            int totalResult = rows.getLength();
            if (totalResult > 0) {
               for (int s = 0; s < rows.getLength(); s++) {
                  Node rowNode = rows.item(s);
                  if (rowNode.getNodeType() == Node.ELEMENT_NODE) {
                     AccountDetails user = new AccountDetails();
                     Element rowElement = (Element) rowNode;
                     String name = getElementText("Name", rowElement);
                     String id = getElementText("Id", rowElement);
                     String username = getElementText("Username", rowElement);
                     String mobile = getElementText("Mobile", rowElement);
                     String balance = getElementText("Balance", rowElement);
                     String dmr = getElementText("DMR", rowElement);
                     String creditId = getElementText("CreditId", rowElement);
                     // The XML values are stored under these setters: Name as AccountNumber, Id as
                     // AccountName, Username as IfscCode, Mobile as BankName, CreditId as Address,
                     // Balance as Branch and DMR as Mobile. CreditAdapter and the SearchView
                     // filter read them back through the matching getters, so a change here must
                     // be matched there.
                     user.setAccountNumber(name);
                     user.setAccountName(id);
                     user.setIfscCode(username);
                     user.setBankName(mobile);
                     user.setAddress(creditId);
                     user.setBranch(balance);
                     user.setMobile(dmr);
                     superDistributors.add(user);
                  }
               }
            } else {
               // The toast only appears when the reply parses but holds no <Recharge> rows; a
               // reply that fails to parse only prints a stack trace.
               Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
         } catch (Exception e) {
            // If a row throws, for example because a tag is missing, the rows added before it stay
            // in the list and are still shown.
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_sd_list);
      overridePendingTransition(R.anim.right_move, R.anim.move_left);
      setTitle("Super Distributor List");
      prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      searchButton = (ImageButton) findViewById(R.id.bttnSearch);
      searchText = (EditText) findViewById(R.id.etNo);
      // The first load sends the literal text "null" as searchtext, so the request ends in
      // searchtext=null.
      loadSuperDistributors("null");
      searchButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The button runs a new server query with the box's text; an empty box sends an empty
            // searchtext.
            loadSuperDistributors(searchText.getText().toString());
         }
      });
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.menu_search, menu);
      MenuItem searchItem = menu.findItem(R.id.menuSearch);

      SearchView searchView = (SearchView) searchItem.getActionView();
      // The SearchView's built-in search icon is looked up by its platform id name at run time,
      // because that id is not in the app's R class; its image is then replaced by ic_filter
      // tinted white.
      ImageView searchViewIcon = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
      searchViewIcon.setImageResource(R.drawable.ic_filter);
      searchViewIcon.setColorFilter(getResources().getColor(R.color.white));

      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextSubmit(String s) {
            // Returning false leaves the submit to SearchView's default handling, since filtering
            // already happens on every text change.
            return false;
         }

         @Override
         public boolean onQueryTextChange(String s) {

            System.out.println("output:......." + s);
            ArrayList<AccountDetails> filteredItems = new ArrayList<>();
            for (int i = 0; i < superDistributors.size(); i++) {
               AccountDetails obj = superDistributors.get(i);
               System.out.println("output:......." + s);
               // The match is a case-sensitive substring test across all seven stored values. For
               // example, the query "98" keeps a row whose Mobile tag, stored as BankName, is
               // "9876543210". An empty query keeps every row, because contains("") is always
               // true. With no rows loaded, the loop never runs and the grid is left unchanged.
               if (obj.getAccountName().contains(s) || obj.getAccountNumber().contains(s) || obj.getBranch().contains(s) || obj.getIfscCode().contains(s)
                     || obj.getMobile().contains(s) || obj.getAddress().contains(s) || obj.getBankName().contains(s)) {
                  System.out.println("output:......." + obj.getAccountName());
                  filteredItems.add(obj);
               }
               // The filtered rows are shown through a new adapter, with the same staggered fade
               // as a server load.
               adapter = new CreditAdapter(SDList.this, R.layout.grid_item_layout5, filteredItems, SDList.this);
               Animation grid_anim = AnimationUtils.loadAnimation(SDList.this, R.anim.fade_out);
               GridLayoutAnimationController gridLayoutAnimationController1 = new GridLayoutAnimationController(grid_anim, 0.2f, 0.2f);
               gridView.setLayoutAnimation(gridLayoutAnimationController1);
               gridView.setAdapter(adapter);
            }
            // Returning false lets SearchView also apply its own default handling for text
            // changes.
            return false;
         }
      });
      // The superclass result decides whether the inflated menu is displayed.
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) {
      case android.R.id.home:
         // The Up arrow simply finishes this activity, returning to the screen below it in the
         // back stack.
         finish();
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }
}
