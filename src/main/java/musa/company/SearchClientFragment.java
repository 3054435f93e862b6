package musa.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import musa.company.Activities.ClientsActivity;

/**
 * The client search: a name or a phone (or both) opens ClientsActivity with that client's projects.
 * An Activity despite its name, since the dashboard starts it with an Intent.
 */
public class SearchClientFragment extends AppCompatActivity {

    EditText name, phone;
    Button search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search_client);

        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        search = findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // at least one of the two is needed to find a client
                if (name.getText().toString().trim().isEmpty() && phone.getText().toString().trim().isEmpty()) {
                    name.setError("enter a name or a phone");
                    return;
                }
                Intent intent = new Intent(SearchClientFragment.this, ClientsActivity.class);
                intent.putExtra("name", name.getText().toString());
                intent.putExtra("phone", phone.getText().toString());
                startActivity(intent);
            }
        });
    }
}
