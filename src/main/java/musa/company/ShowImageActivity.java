package musa.company;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Shows the image attached to a task (extra url, the stored file's Uri), or says there is none.
 */
public class ShowImageActivity extends AppCompatActivity {

    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        //a task without an attached image has no url
        if (url == null || url.isEmpty()) {
            Toast.makeText(this, "No Image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_show_image);
        image = findViewById(R.id.image);
        image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(url).getPath()));
    }
}
