/*
 * Shows locally stored notifications in a grid and lets the user delete them all. loadGrid binds a
 * new list to a HistoryAdapter. loadNotifications then fills that list from a NotificationStore
 * cursor, and the filled list goes back to the adapter before the progress bar is hidden. The
 * NotificationStore opened while loading is kept in a field, so the CLEAR ALL button depends on
 * loadGrid having run once, which onCreate does. After deleting, the button calls loadGrid again,
 * which rebuilds the list and adapter from the rows that remain.
 */
package com.mobile.androidapprecharge;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;

public class Notification extends AppCompatActivity
{
    /**
     * Assigned in loadNotifications and reused by the clear-all handler to fetch and delete rows.
     */
    NotificationStore database;
    /**
     * The rows shown in the grid; a new list replaces it on every loadGrid call.
     */
    ArrayList<AccountDetails> notifications;
    ProgressBar progressBar;
    private GridView gridView;
    HistoryAdapter adapter;

    /**
     * Rebuilds the grid from scratch on every call. Any exception is printed, and the steps after
     * it are skipped.
     */
    private void loadGrid()
    {
        try
        {
            this.gridView = findViewById(R.id.gridView);
            this.progressBar = findViewById(R.id.progressBar);
            // The list must exist before loadNotifications runs, because that method appends into
            // this field.
            notifications = new ArrayList<>();
            adapter = new HistoryAdapter(this, R.layout.notification_layout, notifications,this);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Each cell starts 0.2 of the animation's length after the previous column and row, so
            // the fade runs across the grid instead of all at once.
            GridLayoutAnimationController animationController = new GridLayoutAnimationController(animation, 0.2F, 0.2F);
            this.gridView.setLayoutAnimation(animationController);
            this.gridView.setAdapter(adapter);

            loadNotifications();

            adapter.setItems(notifications);

            this.progressBar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Walks the cursor from the first row, and an empty result leaves the list empty. Columns 1, 2
     * and 3 are read by position as title, message and date. They are stored in the AccountDetails
     * account number, IFSC code and branch fields for the adapter to display.
     */
    private void loadNotifications()
    {
        try
        {
            database = new NotificationStore(this);
            Cursor cursor = database.getLatestNotifications();
            if(cursor.moveToFirst())
            {
                do {
                    AccountDetails record = new AccountDetails();
                    String title = cursor.getString(1);
                    String message = cursor.getString(2);
                    String addDate = cursor.getString(3);

                    record.setAccountNumber(title);
                    record.setIfscCode(message);
                    record.setBranch(addDate);
                    notifications.add(record);
                } while (cursor.moveToNext()) ;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Notification");
        getSharedPreferences("MyPrefs", MODE_PRIVATE);


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs last so the views it looks up already exist in the content view set above.
        loadGrid();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clearbutton_menu, menu);
        // The item's action view is cast to Button, so the menu layout must give this item a
        // Button as its action view.
        final MenuItem item = menu.findItem(R.id.mybutton);
        final Button button = (Button) item.getActionView();
        button.setText("CLEAR ALL");
        button.setTextColor(Color.WHITE);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletes every stored notification one at a time by its "Id" column, then reloads
                // so the grid reflects the emptied store.
                Cursor cursor2 = database.getAllNotifications();
                if (cursor2.moveToFirst()) {
                    do {

                        String notificationId = cursor2.getString(cursor2.getColumnIndex("Id"));
                        System.out.println("adddate......:" + notificationId);
                        database.deleteNotification(notificationId);

                    } while (cursor2.moveToNext());
                }

                loadGrid();
                Toast.makeText(getApplicationContext(), "Notification data cleared", Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
