package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.util.ImageUtil;
import com.ixrarel.easycaseepc.util.gui.DrawingView;

import java.io.ByteArrayOutputStream;

/**
 * Signature capture. The last accepted drawing is kept as a PNG data URI so it can be redrawn
 * after the view is rebuilt.
 */
public class SignFragment extends androidx.fragment.app.Fragment {
    private static final String logTag = DebugTag.buildTag(SignFragment.class);

    private String imageData;

    // Controls

    private DrawingView drawingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign, container, false);

        // link view elements
        drawingView = v.findViewById(R.id.dv);
        v.findViewById(R.id.btnErase).setOnClickListener(vDel -> onEraseClick(vDel));

        // wait for display
        new Handler().postDelayed(this::restoreDrawing,200);

        return v;
   }

    private void onEraseClick(View vDel) {
        // clear the drawing
        drawingView.clear();
        // Clearing imageData stops a later restore from bringing back the erased drawing.
        imageData = null;
    }

   /**
    * This runs 200 ms after the view is created. The view stays blank unless a bitmap is decoded.
    */
   private void restoreDrawing() {
          Bitmap bitmap = ImageUtil.decodeImage(imageData);

          if (bitmap != null) {
              // read a drawing previously saved
              drawingView.setBitmap(bitmap);
          }
    }

    /**
     * Only a ScenarioStepFragment parent is told the result. For any other parent, only imageData
     * changes.
     */
    public void sendImage(androidx.fragment.app.Fragment parent) {

       if (!drawingView.isEmpty()) {
            // a drawing was made, extract it
            Bitmap bitmap = drawingView.getBitmap();

            // encode the drawing as a PNG data URI
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();

            // Base64 turns 3 bytes into 4 characters, and DEFAULT adds line breaks every 76
            // characters. For example, 48,000 PNG bytes give 64,000 characters, plus about 843
            // line breaks and the 22-character prefix, about 64,865 in all.
            String image64 = "data:image/png;base64," + Base64.encodeToString(b, Base64.DEFAULT);
            Log.d(logTag, "sendImage: image64 " + image64.length());

           // When the limit is exceeded, the earlier imageData is kept, but the parent receives
           // null.
           if (image64.length()>65000) {
               // too complex data not supported
               MessageUtils.show(getActivity(), getString(R.string.drawing_too_complex));
               if (parent instanceof ScenarioStepFragment) {
                   // inform parent that no data was retrieved
                   ((ScenarioStepFragment) parent).setScannedValue(null);
               }

               return;
           }
           // keep value to restore
           imageData = image64;
        }
        else {
           // drawing was erased, is not valid
           imageData = null;
        }

      // inform parent
      if (parent instanceof ScenarioStepFragment) {
           // inform parent that data was retrieved
              ((ScenarioStepFragment) parent).setScannedValue(imageData);
      }
    }
}
