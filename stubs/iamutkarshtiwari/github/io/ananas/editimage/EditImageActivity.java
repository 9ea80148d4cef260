// Stand-in for the Ananas photo-editor library's editor screen: it shows the picture with
// Rotate and Save; Save writes the rotated picture to the output path and reports the edit.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Offers only a Rotate tool and a Save button, unlike Ananas, whose editor also has tools such as
 * crop, paint, text and filters.
 */
public class EditImageActivity extends Activity {
    static final String EXTRA_SOURCE = "source_path";
    static final String EXTRA_OUTPUT = "extra_output";

    private Bitmap picture;

    /**
     * forcePortrait is ignored here, so the screen follows the device orientation; in Ananas it
     * locks the editor to portrait.
     */
    public static void start(Activity activity, String source, String output, int requestCode, boolean forcePortrait) {
        Intent intent = new Intent(activity, EditImageActivity.class)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_SOURCE));
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(picture);
        Button rotate = new Button(this);
        rotate.setText("Rotate");
        rotate.setOnClickListener(v -> {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            preview.setImageBitmap(picture);
        });
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> save());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rotate);
        layout.addView(save);
        layout.addView(preview);
        setContentView(layout);
    }

    private void save() {
        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output)) {
            picture.compress(output.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image_is_edit", true).putExtra(EXTRA_OUTPUT, output));
        finish();
    }
}
