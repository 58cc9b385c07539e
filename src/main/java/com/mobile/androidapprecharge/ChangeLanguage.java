/*
 * Lets the user pick one of four display languages and save the choice under "lang" in "MyPrefs".
 * The screen fills a RecyclerView adapter with the language entries. Tapping a row records that
 * entry's code and relabels the prompt and button in that language. Pressing Next writes the
 * recorded code to preferences, and the screen stays open.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;

public class ChangeLanguage extends AppCompatActivity {
    private ArrayList<RechargeItem> languages = new ArrayList<>();
    private ItemListAdapter languageAdapter;
    TextView languageLabel;
    SharedPreferences preferences;
    Button nextButton;

    private RecyclerView recyclerView;
    ItemClickListener itemClickListener;
    /**
     * Defaults to "english", so pressing Next without tapping a row saves English.
     */
    String selectedLanguage = "english";

    /**
     * Each entry shows the language name in its own script, and its code is the value that gets
     * saved. The list is rebuilt and pushed through setItems because the adapter was created over
     * the empty initial list.
     */
    private void loadLanguages() {
        languages = new ArrayList<>();
        RechargeItem lang1 = new RechargeItem();
        lang1.setName("English");
        lang1.setCode("english");
        languages.add(lang1);
        RechargeItem lang2 = new RechargeItem();
        lang2.setName("ગુજરાતી");
        lang2.setCode("gujarati");
        languages.add(lang2);
        RechargeItem lang3 = new RechargeItem();
        lang3.setName("हिंदी");
        lang3.setCode("hindi");
        languages.add(lang3);
        RechargeItem lang4 = new RechargeItem();
        lang4.setName("मराठी");
        lang4.setCode("marathi");
        languages.add(lang4);
        // setItems needs languageAdapter to exist, which is why onCreate calls this method only
        // after creating the adapter.
        languageAdapter.setItems(languages);
    }

    private void showMessage(String text) {
        Toast.makeText(ChangeLanguage.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_language);
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        languageLabel = findViewById(R.id.tvName);
        nextButton = findViewById(R.id.bttnSearch);
        getIntent();
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Change Language");
        recyclerView.setLayoutManager(new LinearLayoutManager(ChangeLanguage.this));
        recyclerView.addItemDecoration(new DividerItemDecoration(ChangeLanguage.this, DividerItemDecoration.VERTICAL));

        // Reads the choice from the adapter's selected item rather than from position, then shows
        // the prompt and button text in that language. The final else covers "marathi" and any
        // other code.
        itemClickListener = (v, position) -> {
            selectedLanguage = languageAdapter.getSelectedItem().getCode();
            if (languageAdapter.getSelectedItem().getCode().equals("english")) {
                languageLabel.setText("Please select your language");
                nextButton.setText("Next");
            } else if (languageAdapter.getSelectedItem().getCode().equals("gujarati")) {
                languageLabel.setText("કૃપા કરીને તમારી ભાષા પસંદ કરો");
                nextButton.setText("આગળ");
            } else if (languageAdapter.getSelectedItem().getCode().equals("hindi")) {
                languageLabel.setText("कृपया अपनी भाषा चुनें");
                nextButton.setText("आगे");
            } else {
                languageLabel.setText("कृपया तुमची भाषा निवडा");
                nextButton.setText("पुढे");
            }
        };

        languageAdapter = new ItemListAdapter(ChangeLanguage.this, languages, itemClickListener);
        recyclerView.setAdapter(languageAdapter);
        loadLanguages();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes the "lang" value synchronously before the toast confirms it; the
                // screen is not closed.
                editor.putString("lang", selectedLanguage);
                editor.commit();
                showMessage("Saved your language");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen, and the event is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
