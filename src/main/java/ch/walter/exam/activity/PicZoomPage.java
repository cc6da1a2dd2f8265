package ch.walter.exam.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import ch.walter.exam.R;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;

public class PicZoomPage extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Display the page
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.pic_zoom_page);
    // Get image view and retrieve picture file name
    ImageView imageView = (ImageView) findViewById(R.id.pic_zoom_page_image);
    try {
      String pictureFileName =
        getIntent().getStringExtra("PICTURE_FILE_NAME");
      // Read image from data file
      InputStream in = DataStorage.getExamDataStorage().openFileInput(this,
          pictureFileName);
      Bitmap picture = BitmapFactory.decodeStream(in);
      in.close();
      // A file that cannot be decoded gives no picture, and the image view stays empty.
      if (picture != null && getIntent().getBooleanExtra("ROTATE_PICTURE", true)) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(),
            picture.getHeight(), matrix, true);
      }
      // Show the image
      imageView.setImageBitmap(picture);
    } catch (IOException e) {
      // Leave the image view empty
    }
    // Finish when tapping anywhere
    imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        finish();
      }
    });
  }
}
