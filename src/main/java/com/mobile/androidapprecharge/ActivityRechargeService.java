/*
 * Shows one grid menu, recharge services, profile, reports or users, picked by the "title" extra
 * that opens the screen, and sends each tapped tile to another screen. The report and user menus
 * build their tiles from the "Usertype" string saved in the "MyPrefs" preferences, and tap
 * handlers match on label text, not position. Tapping "Last 50" opens a dialog that fetches
 * lastrecharges.aspx, parses the XML reply into ReceiptDetails and shows each record's details on
 * tap. The recharge list and its adapter live in shared fields, so a fresh list must exist before
 * the fetch starts, because parseRecharges appends to whatever list the field holds.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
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

/**
 * One screen class serves four menus; onCreate chooses which builder fills the single grid, and
 * only that builder's click listener is installed.
 */
public class ActivityRechargeService extends AppCompatActivity {

  /**
   * Adapter for the grid inside the "Last 50" dialog; replaced on every dialog open and refreshed
   * with lastRecharges when a response arrives.
   */
  private TransactionAdapter lastRechargesAdapter;
  /**
   * Records parsed from the last lastrecharges.aspx response; parseRecharges appends here, so each
   * "Last 50" open swaps in a new empty list first.
   */
  private ArrayList<ReceiptDetails> lastRecharges;
  /**
   * Opened in onCreate before any builder runs, since the builders read "Usertype", "Username" and
   * "Password" from it.
   */
  SharedPreferences sharedPrefs;

  /**
   * Parallel to serviceIcons: the label at index i is drawn with the icon at the same index, and
   * the click handler matches on these exact strings.
   */
  String[] serviceLabels = {"Prepaid", "DTH Connection","DTH"};
  int[] serviceIcons = {R.drawable.prepaid, R.drawable.dthconn,R.drawable.dth};

  /**
   * Parallel to profileIcons, seven entries each; showProfileMenu's handler compares taps against
   * these texts.
   */
  String[] profileLabels = {"Profile", "Change Password", "Mobile Tollfree", "DTH Tollfree", "Notification", "Contact Us", "About Us"};
  int[] profileIcons = {R.drawable.ic_profile, R.drawable.ic_change_password_hash, R.drawable.ic_tollfree_hash, R.drawable.ic_tollfree_hash, R.drawable.ic_notification_hash, R.drawable.ic_contact_us_hash, R.drawable.ic_about_us_hash};

  /**
   * Filled by showReportsMenu or showUsersMenu from the user type and read back in their click
   * handlers, so both arrays must stay the same length and order.
   */
  String[] gridLabels;
  int[] gridIcons;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recharge_service);
    // Runs right after setContentView so the entry animation applies to this screen's appearance.
    overridePendingTransition(R.anim.right_move, R.anim.move_left);
    String title = getIntent().getStringExtra("title");
    // Concatenation with an empty string shows the text "null" as the title when no extra was
    // passed.
    setTitle("" + title);

    sharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    // Enable the Up button
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Matching ignores case, so "reports" and "Reports" both pick the reports menu; a title
    // matching none of the four leaves the grid without an adapter.
    if (title.equalsIgnoreCase("Recharge Service")) {
      showRechargeServices();

    } else if (title.equalsIgnoreCase("Profile")) {
      showProfileMenu();

    } else if (title.equalsIgnoreCase("Reports")) {
      showReportsMenu();
    } else if (title.equalsIgnoreCase("Users")) {

      showUsersMenu();
    }
  }

/*
// SERVICE LIST STARTED
*/

  private void showRechargeServices() {
    // The three service labels and icons are fixed, so unlike the report and user menus this grid
    // does not depend on the user type.
    ImageTextGridAdapter adapter = new ImageTextGridAdapter(this, serviceLabels, serviceIcons);

    // The layout's grid is a MyGridView, cast here and used through the plain GridView API.
    final GridView grid = (MyGridView) findViewById(R.id.grid_view_image_text);
    grid.setAdapter(adapter);


    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


        Intent intent;
        // Branches compare the tapped label text, so renaming an entry in serviceLabels needs the
        // same change here or the tap falls through to "Coming soon".
        if (serviceLabels[position].equals("Prepaid")) {
          intent = new Intent(ActivityRechargeService.this, SelectOperator.class);
          // The "rechargetype" extra tells SelectOperator which operator list to show; "Prepaid"
          // maps to "Mobile", not to its label.
          intent.putExtra("rechargetype","Mobile");

        }
        else if (serviceLabels[position].equals("DTH")) {
          intent = new Intent(ActivityRechargeService.this, SelectOperator.class);
          intent.putExtra("rechargetype", "DTH");

        }
        else if (serviceLabels[position].equals("Postpaid")) {
          intent = new Intent(ActivityRechargeService.this, SelectOperator.class);
          intent.putExtra("rechargetype","Postpaid");
        }
        else if (serviceLabels[position].equals("DTH Connection")) {
          intent = new Intent(ActivityRechargeService.this, SelectOperator.class);
          intent.putExtra("rechargetype", "DTH Connection");

        }

        else if (serviceLabels[position].equals("Hash Market")) {
          intent = new Intent(ActivityRechargeService.this, HashMarket.class);
          intent.putExtra("rechargetype", "Insurance");

        } else {
          // Returning here matters: intent is unassigned on this path, so reaching
          // startActivityForResult would not compile.
          Toast.makeText(ActivityRechargeService.this, "Coming soon", Toast.LENGTH_LONG).show();
          return;
        }

        // Every branch that builds an intent launches it with the same request code 2000.
        startActivityForResult(intent, 2000);
      }
    });
  }

/*
// SERVICE LIST END
// REPORT LIST STARTED
*/

  private void showReportsMenu() {

    // Each role gets its own label set; for example a "Retailer", "User" or "API User" gets six
    // tiles, the same as the other roles but without "Downline Transactions". Labels and icons are
    // assigned as a pair so indices keep lining up.
    if (sharedPrefs.getString("Usertype", null).equals("Distributor")) {
      gridLabels = new String[]{"Last 50", "Daily Report",  "Transaction Report", "Recharge History", "Downline Transactions", "Account Report", "Bank Details"};
      gridIcons = new int[]{R.drawable.ic_history, R.drawable.ic_report_hash, R.drawable.ic_payment_hash, R.drawable.ic_recharge_hash, R.drawable.ic_downline_hash, R.drawable.ic_account_report_hash, R.drawable.ic_bank_hash};
    } else if (sharedPrefs.getString("Usertype", null).equals("Super Distributor")) {
      gridLabels = new String[]{"Last 50", "Daily Report", "Transaction Report", "Recharge History", "Downline Transactions", "Account Report", "Bank Details"};
      gridIcons = new int[]{R.drawable.ic_history, R.drawable.ic_report_hash, R.drawable.ic_payment_hash, R.drawable.ic_recharge_hash, R.drawable.ic_downline_hash, R.drawable.ic_account_report_hash, R.drawable.ic_bank_hash};
    } else if (sharedPrefs.getString("Usertype", null).equals("Administrator") || sharedPrefs.getString("Usertype", null).equals("Reseller")) {
      gridLabels = new String[]{"Last 50", "Daily Report", "Transaction Report", "Recharge History", "Downline Transactions", "Account Report", "Bank Details"};
      gridIcons = new int[]{R.drawable.ic_history, R.drawable.ic_report_hash, R.drawable.ic_payment_hash, R.drawable.ic_recharge_hash, R.drawable.ic_downline_hash, R.drawable.ic_account_report_hash, R.drawable.ic_bank_hash};
    } else if (sharedPrefs.getString("Usertype", null).equals("Super Admin")) {
      gridLabels = new String[]{"Last 50", "Daily Report", "Transaction Report", "Recharge History", "Downline Transactions", "Account Report", "Bank Details"};
      gridIcons = new int[]{R.drawable.ic_history, R.drawable.ic_report_hash, R.drawable.ic_payment_hash, R.drawable.ic_recharge_hash, R.drawable.ic_downline_hash, R.drawable.ic_account_report_hash, R.drawable.ic_bank_hash};
    } else if (sharedPrefs.getString("Usertype", null).equals("Retailer") || sharedPrefs.getString("Usertype", null).equals("User") || sharedPrefs.getString("Usertype", null).equals("API User")) {
      gridLabels = new String[]{"Last 50", "Daily Report", "Transaction Report", "Recharge History", "Account Report", "Bank Details"};
      gridIcons = new int[]{R.drawable.ic_history, R.drawable.ic_report_hash, R.drawable.ic_payment_hash, R.drawable.ic_recharge_hash, R.drawable.ic_account_report_hash, R.drawable.ic_bank_hash};

    }
    // Built after the role branches, so it shows whichever arrays the matching branch assigned.
    ImageTextGridAdapter adapter = new ImageTextGridAdapter(this, gridLabels, gridIcons);

    final GridView grid = (MyGridView) findViewById(R.id.grid_view_image_text);
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Intent intent;

        // These four targets launch with startActivity and return at once; the later branches only
        // assign intent and share the startActivityForResult call at the end.
        if (gridLabels[position].equals("Recharge History")) {
          intent = new Intent(ActivityRechargeService.this, Rechargehistory.class);
          startActivity(intent);
          return;
        } else if (gridLabels[position].equals("Daily Report")) {
          intent = new Intent(ActivityRechargeService.this, Acstmt.class);
          startActivity(intent);
          return;

        }  else if (gridLabels[position].equals("Add Users")) {
          intent = new Intent(ActivityRechargeService.this, Adduser.class);
          startActivity(intent);
          return;

        } else if (gridLabels[position].equals("Balance Transfer")) {
          intent = new Intent(ActivityRechargeService.this, CreditBalance.class);
          startActivity(intent);
          return;

        } else if (gridLabels[position].equals("Commission")) {
          intent = new Intent(ActivityRechargeService.this, Comm.class);
          intent.putExtra("rechargetype", "DTH");

        } else if (gridLabels[position].equals("Payment Request")) {
          intent = new Intent(ActivityRechargeService.this, Paymentreq.class);
          intent.putExtra("rechargetype", "DTH");

        } else if (gridLabels[position].equals("Bank Details")) {
          intent = new Intent(ActivityRechargeService.this, Bankdetails.class);
          intent.putExtra("rechargetype", "DTH");

        } else if (gridLabels[position].equals("Retailer List")) {
          intent = new Intent(ActivityRechargeService.this, DistributorList.class);

        } else if (gridLabels[position].equals("SD List")) {
          intent = new Intent(ActivityRechargeService.this, SDList.class);

        } else if (gridLabels[position].equals("Distributor List")) {
          intent = new Intent(ActivityRechargeService.this, DistributorList.class);

        } else if (gridLabels[position].equals("Downline Transactions")) {
          intent = new Intent(ActivityRechargeService.this, DownlineReport.class);

        } else if (gridLabels[position].equals("Account Report")) {
          intent = new Intent(ActivityRechargeService.this, AccountReport.class);

        } else if (gridLabels[position].equals("Transaction Report")) {
          intent = new Intent(ActivityRechargeService.this, Dmrhistory.class);

        } else if (gridLabels[position].equals("Last 50")) {
          // "Last 50" stays on this screen: it opens a dialog holding a grid of recent recharges,
          // filled by a network fetch.
          AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRechargeService.this);
          View view1 = getLayoutInflater().inflate(R.layout.lastrecharges_activity, null);
          // Not cancelable, so back or an outside tap does not close it; only the close image set
          // up below dismisses it.
          builder.setCancelable(false);
          builder.setView(view1);

          ImageView imgClose = (ImageView) view1.findViewById(R.id.imgClose);

          // Created before the try block so the close listener and show() below still work if
          // building the URL or starting the fetch throws.
          final AlertDialog alertDialog1 = builder.create();

          String url;

          try {

            String baseUrl = AppConfig.baseUrl;
            // Both values are URL-encoded as UTF-8 so spaces, '&' or '=' in them cannot break the
            // query string.
            url = baseUrl+"lastrecharges.aspx?" +
                    "UserName=" + URLEncoder.encode(sharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(sharedPrefs.getString("Password", null), "UTF-8");
            System.out.println("OUTPUT:............" + baseUrl + "lastrecharges.aspx");
            final GridView lastRechargesGrid = (GridView) view1.findViewById(R.id.gridView);
            final ProgressBar progressBar = (ProgressBar)view1.findViewById(R.id.progressBar);
            // A new empty list on every open keeps records from an earlier open from piling up,
            // since parseRecharges only appends.
            lastRecharges = new ArrayList<ReceiptDetails>();

            lastRechargesAdapter = new TransactionAdapter(ActivityRechargeService.this, R.layout.lastrechrages, lastRecharges, ActivityRechargeService.this);
            lastRechargesGrid.setAdapter(lastRechargesAdapter);

            // When FetchTask delivers the reply, it is parsed into lastRecharges, the adapter is
            // refreshed with that list and the spinner is hidden.
            FetchTask task = new FetchTask(ActivityRechargeService.this, url, new FetchCallback() {
              @Override
              public void onResponse(String response) {
                parseRecharges(response);
                lastRechargesAdapter.updateItems(lastRecharges);

                progressBar.setVisibility(View.GONE);
              }

              public void onFinish() {

              }
            });
            task.execute();

            // The spinner shows once the fetch has been started and stays until onResponse hides
            // it.
            progressBar.setVisibility(View.VISIBLE);

            lastRechargesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the record back from the dialog grid's adapter at the tapped position.
                ReceiptDetails clickedItem = (ReceiptDetails) adapterView.getItemAtPosition(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRechargeService.this);
                View view1 = getLayoutInflater().inflate(R.layout.last_details, null);


                TextView tvRechargeId = view1.findViewById(R.id.tvRechargeId);
                TextView tvNumber = view1.findViewById(R.id.tvNumber);
                TextView tvOperator = view1.findViewById(R.id.tvOperator);
                TextView tvStatus = view1.findViewById(R.id.tvStatus);
                TextView tvDate = view1.findViewById(R.id.tvDate);
                TextView tvOperatorRef = view1.findViewById(R.id.tvOperatorRef);
                TextView tvBalance = view1.findViewById(R.id.tvBalance);

                // ReceiptDetails fields are reused for other data: parseRecharges stores Id in
                // providerName, Number in ticketNo, Operator in customerPhone, Status in
                // transactionDate, Date in serialNo, OperatorRef in errorMessage and ClosingBal in
                // discount, so each getter here fills the view for that XML value.
                tvRechargeId.setText(clickedItem.getProviderName());
                tvNumber.setText(clickedItem.getTicketNo());
                tvOperator.setText(clickedItem.getCustomerPhone());
                tvStatus.setText(clickedItem.getTransactionDate());
                tvDate.setText(clickedItem.getSerialNo());
                tvOperatorRef.setText(clickedItem.getErrorMessage());
                tvBalance.setText(clickedItem.getDiscount());

                builder.setCancelable(false);
                builder.setView(view1);

                // A second, nested dialog built per tap; it sits above the recharge list, which
                // stays open beneath it.
                final AlertDialog alertDialog2 = builder.create();



                Button btOk = view1.findViewById(R.id.bttnOk);
                // The detail dialog is also not cancelable, so this OK button is its only way to
                // close.
                btOk.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    alertDialog2.dismiss();
                  }
                });
                alertDialog2.show();
              }
            });

          } catch (Exception e) {
            e.printStackTrace();
          }

          imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              alertDialog1.dismiss();
            }
          });
          alertDialog1.show();


          // Returns so the shared startActivityForResult below is skipped, since this branch
          // assigns no intent.
          return;

        }  else if (gridLabels[position].equals("User Payment Request")) {
          intent = new Intent(ActivityRechargeService.this, UserPaymentRequest.class);

        } else {
          // Labels with no branch, and any label the role arrays add later without a matching
          // branch, land here.
          Toast.makeText(ActivityRechargeService.this, "Coming soon", Toast.LENGTH_LONG).show();
          return;
        }

        startActivityForResult(intent, 2000);
      }
    });
  }

/*
// REPORT LIST END
// PROFILE LIST STARTED
*/

  private void showProfileMenu() {
    // Uses the fixed profileLabels and profileIcons, so every user sees the same seven tiles.
    ImageTextGridAdapter adapter = new ImageTextGridAdapter(this, profileLabels, profileIcons);

    final GridView grid = (MyGridView) findViewById(R.id.grid_view_image_text);
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Intent intent;
        // Matching is by exact, case-sensitive label text against profileLabels; a label that has
        // no branch shows "Coming soon".
        if (profileLabels[position].equals("Change Password")) {
          intent = new Intent(ActivityRechargeService.this, ChangePwd.class);
          intent.putExtra("rechargetype", "Mobile");
        } else if (profileLabels[position].equals("Profile")) {
          intent = new Intent(ActivityRechargeService.this, EditProfile.class);
          intent.putExtra("rechargetype", "Mobile");
        } else if (profileLabels[position].equals("Change Lauguage")) {
          intent = new Intent(ActivityRechargeService.this, ChangeLanguage.class);
          intent.putExtra("rechargetype", "DTH");
        } else if (profileLabels[position].equals("Mobile Tollfree")) {
          intent = new Intent(ActivityRechargeService.this, SelectOperatorTollfree.class);
          intent.putExtra("rechargetype", "Mobile");
        } else if (profileLabels[position].equals("DTH Tollfree")) {
          intent = new Intent(ActivityRechargeService.this, SelectOperatorTollfree.class);
          intent.putExtra("rechargetype", "DTH");
        } else if (profileLabels[position].equals("About Us")) {
          intent = new Intent(ActivityRechargeService.this, AboutUs.class);
          intent.putExtra("rechargetype", "Gas");
        }  else if (profileLabels[position].equals("Contact Us")) {
          intent = new Intent(ActivityRechargeService.this, ContactUs.class);
          intent.putExtra("rechargetype", "Insurance");
        }  else if (profileLabels[position].equals("Notification")) {
          intent = new Intent(ActivityRechargeService.this, Notification.class);
          intent.putExtra("rechargetype", "Insurance");

        } else {
          Toast.makeText(ActivityRechargeService.this, "Coming soon", Toast.LENGTH_LONG).show();
          return;
        }

        // Same request code 2000 as the other menus for every profile target.
        startActivityForResult(intent, 2000);
      }
    });
  }

/*
// PROFILE LIST END
// USERS LIST STARTED
*/

  private void showUsersMenu() {

    // Four roles get user-management tiles; for example "Administrator" and "Reseller" see five,
    // including "SD List". Any other type leaves gridLabels and gridIcons as they were.
    if (sharedPrefs.getString("Usertype", null).equals("Distributor")) {
      gridLabels = new String[]{"Add Users", "Balance Transfer", "Retailer List"};
      gridIcons = new int[]{R.drawable.ic_add_user_hash, R.drawable.ic_credit_hash, R.drawable.ic_group_users_hash};
    } else if (sharedPrefs.getString("Usertype", null).equals("Super Distributor")) {
      gridLabels = new String[]{"Add Users", "Distributor List", "Balance Transfer", "Retailer List"};
      gridIcons = new int[]{R.drawable.ic_add_user_hash, R.drawable.ic_group_users_hash, R.drawable.ic_credit_hash, R.drawable.ic_group_users_hash};
    } else if (sharedPrefs.getString("Usertype", null).equals("Administrator") || sharedPrefs.getString("Usertype", null).equals("Reseller")) {
      gridLabels = new String[]{"Add Users", "SD List", "Distributor List", "Balance Transfer", "Retailer List"};
      gridIcons = new int[]{R.drawable.ic_add_user_hash, R.drawable.ic_group_users_hash, R.drawable.ic_group_users_hash, R.drawable.ic_credit_hash, R.drawable.ic_group_users_hash};
    } else if (sharedPrefs.getString("Usertype", null).equals("Super Admin")) {
      gridLabels = new String[]{"Add Users", "Distributor List", "Balance Transfer", "Retailer List"};
      gridIcons = new int[]{R.drawable.ic_add_user_hash, R.drawable.ic_group_users_hash, R.drawable.ic_credit_hash, R.drawable.ic_group_users_hash};
    }
    // Shows the role's arrays through the same grid view that the other menus use.
    ImageTextGridAdapter adapter = new ImageTextGridAdapter(this, gridLabels, gridIcons);

    final GridView grid = (MyGridView) findViewById(R.id.grid_view_image_text);
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Intent intent;

        // This handler repeats the report menu's dispatch, so only labels present in the role's
        // arrays from showUsersMenu can be tapped here.
        if (gridLabels[position].equals("Recharge History")) {
          intent = new Intent(ActivityRechargeService.this, Rechargehistory.class);
          startActivity(intent);
          return;
        } else if (gridLabels[position].equals("Daily Report")) {
          intent = new Intent(ActivityRechargeService.this, Acstmt.class);
          startActivity(intent);
          return;

        }  else if (gridLabels[position].equals("Add Users")) {
          intent = new Intent(ActivityRechargeService.this, Adduser.class);
          startActivity(intent);
          return;

        } else if (gridLabels[position].equals("Balance Transfer")) {
          intent = new Intent(ActivityRechargeService.this, CreditBalance.class);
          startActivity(intent);
          return;

        } else if (gridLabels[position].equals("Commission")) {
          intent = new Intent(ActivityRechargeService.this, Comm.class);
          intent.putExtra("rechargetype", "DTH");

        } else if (gridLabels[position].equals("Payment Request")) {
          intent = new Intent(ActivityRechargeService.this, Paymentreq.class);
          intent.putExtra("rechargetype", "DTH");

        } else if (gridLabels[position].equals("Bank Details")) {
          intent = new Intent(ActivityRechargeService.this, Bankdetails.class);
          intent.putExtra("rechargetype", "DTH");

        } else if (gridLabels[position].equals("Retailer List")) {
          // "Retailer List" and "Distributor List" open the same DistributorList screen, with no
          // extra to tell them apart.
          intent = new Intent(ActivityRechargeService.this, DistributorList.class);

        } else if (gridLabels[position].equals("SD List")) {
          intent = new Intent(ActivityRechargeService.this, SDList.class);

        } else if (gridLabels[position].equals("Distributor List")) {
          intent = new Intent(ActivityRechargeService.this, DistributorList.class);

        } else if (gridLabels[position].equals("Downline Transactions")) {
          intent = new Intent(ActivityRechargeService.this, DownlineReport.class);

        } else if (gridLabels[position].equals("Account Report")) {
          intent = new Intent(ActivityRechargeService.this, AccountReport.class);

        } else if (gridLabels[position].equals("Last 50")) {
          // Same "Last 50" dialog and fetch flow as in showReportsMenu, using the same shared list
          // and adapter fields.
          AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRechargeService.this);
          View view1 = getLayoutInflater().inflate(R.layout.lastrecharges_activity, null);
          builder.setCancelable(false);
          builder.setView(view1);

          ImageView imgClose = (ImageView) view1.findViewById(R.id.imgClose);

          final AlertDialog alertDialog1 = builder.create();

          String url;

          try {

            String baseUrl = AppConfig.baseUrl;
            url = baseUrl+"lastrecharges.aspx?" +
                    "UserName=" + URLEncoder.encode(sharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(sharedPrefs.getString("Password", null), "UTF-8");
            System.out.println("OUTPUT:............" + baseUrl + "lastrecharges.aspx");
            final GridView lastRechargesGrid = (GridView) view1.findViewById(R.id.gridView);
            final ProgressBar progressBar = (ProgressBar)view1.findViewById(R.id.progressBar);

            // Replaced on each open because parseRecharges appends to this field, so a reused list
            // would mix in results from earlier opens.
            lastRecharges = new ArrayList<ReceiptDetails>();

            lastRechargesAdapter = new TransactionAdapter(ActivityRechargeService.this, R.layout.lastrechrages, lastRecharges, ActivityRechargeService.this);
            lastRechargesGrid.setAdapter(lastRechargesAdapter);

            FetchTask task = new FetchTask(ActivityRechargeService.this, url, new FetchCallback() {
              @Override
              public void onResponse(String response) {
                parseRecharges(response);
                lastRechargesAdapter.updateItems(lastRecharges);

                progressBar.setVisibility(View.GONE);
              }

              public void onFinish() {

              }
            });
            task.execute();

            // Shown after execute and hidden only inside onResponse.
            progressBar.setVisibility(View.VISIBLE);

            lastRechargesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ReceiptDetails clickedItem = (ReceiptDetails) adapterView.getItemAtPosition(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRechargeService.this);
                View view1 = getLayoutInflater().inflate(R.layout.last_details, null);


                TextView tvRechargeId = view1.findViewById(R.id.tvRechargeId);
                TextView tvNumber = view1.findViewById(R.id.tvNumber);
                TextView tvOperator = view1.findViewById(R.id.tvOperator);
                TextView tvStatus = view1.findViewById(R.id.tvStatus);
                TextView tvDate = view1.findViewById(R.id.tvDate);
                TextView tvOperatorRef = view1.findViewById(R.id.tvOperatorRef);
                TextView tvBalance = view1.findViewById(R.id.tvBalance);

                // Same field reuse as parseRecharges: providerName holds the recharge Id, ticketNo
                // the number, and so on down to discount for the closing balance.
                tvRechargeId.setText(clickedItem.getProviderName());
                tvNumber.setText(clickedItem.getTicketNo());
                tvOperator.setText(clickedItem.getCustomerPhone());
                tvStatus.setText(clickedItem.getTransactionDate());
                tvDate.setText(clickedItem.getSerialNo());
                tvOperatorRef.setText(clickedItem.getErrorMessage());
                tvBalance.setText(clickedItem.getDiscount());

                builder.setCancelable(false);
                builder.setView(view1);

                final AlertDialog alertDialog2 = builder.create();



                Button btOk = view1.findViewById(R.id.bttnOk);
                btOk.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    alertDialog2.dismiss();
                  }
                });
                alertDialog2.show();
              }
            });

          } catch (Exception e) {
            // Failures are only printed; the dialog below is still shown.
            e.printStackTrace();
          }

          imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              alertDialog1.dismiss();
            }
          });
          alertDialog1.show();


          // Skips the shared launch at the end, since intent stays unassigned on this path.
          return;

        }  else if (gridLabels[position].equals("User Payment Request")) {
          intent = new Intent(ActivityRechargeService.this, UserPaymentRequest.class);

        } else {
          Toast.makeText(ActivityRechargeService.this, "Coming soon", Toast.LENGTH_LONG).show();
          return;
        }

        startActivityForResult(intent, 2000);
      }
    });
  }

/*
// USERS LIST END
*/

  private static String getElementText(String tagName, Element element) {
    NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
    if (nodeList.item(0) != null) {
      return nodeList.item(0).getNodeValue();
    } else {
      return "";
    }
  }

  /**
   * Parses the XML reply and appends one ReceiptDetails per Recharge element to lastRecharges, in
   * document order; it never clears the list, so callers reset it first.
   */
  private void parseRecharges(String response) {
    try {
      // Prints the full raw response to standard output before parsing.
      System.out.println(response);
      try {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // getBytes() uses the platform default charset, UTF-8 on Android, and the parser reads
        // those bytes back through the InputSource.
        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
        Document doc = db.parse(is);
        // Normalizing merges adjacent text nodes, so getElementText's first-child lookup returns
        // the whole text of an element rather than just one fragment.
        doc.getDocumentElement().normalize();
        NodeList nodeList = doc.getElementsByTagName("Recharge");

        // No Recharge elements at all, including a valid but empty reply, shows a "No record(s)
        // found" toast instead of adding records.
        if (nodeList.getLength() > 0) {
          for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // getElementsByTagName returns only elements, so this check passes for every item; the
            // cast below relies on it.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
              Element element = (Element) node;

              ReceiptDetails receiptDetails = new ReceiptDetails();

              String logo = getElementText("Logo", element);
              String service = getElementText("Service", element);
              String id = getElementText("Id", element);
              String operator = getElementText("Operator", element);
              String number = getElementText("Number", element);
              String cost = getElementText("Cost", element);
              String amount = getElementText("Amount", element);
              String status = getElementText("Status", element);
              // The value is read and discarded, yet the lookup still throws if a record has no
              // User tag, ending the loop early.
              getElementText("User", element);
              String date = getElementText("Date", element);
              String operatorRef = getElementText("OperatorRef", element);
              String closingBal = getElementText("ClosingBal", element);


              // Values go into fields named for other data; the "Last 50" detail dialogs read them
              // back through the matching getters, so both places must change together.
              receiptDetails.setDueDate(service);
              receiptDetails.setCustomerName(logo);
              receiptDetails.setProviderName(id);
              receiptDetails.setCustomerPhone(operator);
              receiptDetails.setTicketNo(number);
              receiptDetails.setServiceName(cost);
              receiptDetails.setPlanName(amount);
              receiptDetails.setTransactionDate(status);
              receiptDetails.setSerialNo(date);
              receiptDetails.setErrorMessage(operatorRef);
              receiptDetails.setDiscount(closingBal);

              // Records are added one by one, so if a later record throws, the earlier ones stay
              // in the list.
              lastRecharges.add(receiptDetails);
            }
          }
        } else {
          Toast.makeText(this, "No record(s) found", Toast.LENGTH_LONG).show();
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //******* action bar options

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No menu is inflated for this screen.
    return true;
  }

  /**
   * Handles the action-bar Up button enabled in onCreate.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the Up button is handled here; every other item goes to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        // Close this screen when the Up button is pressed.
        finish();
        return true;
      default:
        // Returns the superclass result for items this screen does not handle.
        return super.onOptionsItemSelected(item);
    }
  }
}
