/*
 * Holds three lists of animation frames in a fragment that setRetainInstance keeps across
 * configuration changes. initFrag stores the context and starts SplitBitmaps, which fills
 * idleList, goodList and badList off the main thread by cutting asset strips with
 * getBitmapFromAsset. onDestroy recycles every frame and drops the lists.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;

public final class MainFragment extends Fragment {

	private Context m_ctx = null;

	private SplitBitmaps task = null;
    public ArrayList<Bitmap> idleList = null;
    public ArrayList<Bitmap> goodList = null;
    public ArrayList<Bitmap> badList = null;
    public int sequence = 0;
    public boolean bFinished = false;
    
    final void recycleBitmaps(ArrayList<Bitmap> bitmaps) {
        if (bitmaps != null) {
	    	// Every bitmap is recycled, so none of these lists may be drawn afterwards.
	    	for (int i = 0; i < bitmaps.size(); i ++) {
	    		bitmaps.get(i).recycle();
	    	}
        }
    }
    
    @Override
      public final void onDestroy() {
    	  super.onDestroy();

    	  recycleBitmaps(idleList);
    	  recycleBitmaps(goodList);
    	  recycleBitmaps(badList);

    	  badList = null;
    	  goodList = null;
    	  idleList = null;
    	  System.gc();
      }    
    
      @Override
      public final void onAttach(Activity activity) {
        super.onAttach(activity);
      }


      @Override
      public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRetainInstance(true);
      }
      
      /**
       * Must run before getBitmapFromAsset, which reads the assets through the stored context.
       */
      public final void initFrag(Context ctx) {
    	  m_ctx = ctx;

    	  task = new SplitBitmaps(this);
          task.execute();
      }
      
      // splits a vertical strip image from the assets into frames of the given height
      final ArrayList<Bitmap> getBitmapFromAsset(String strName, int ls) {
    	  ArrayList<Bitmap> bundles = new ArrayList<Bitmap>();
          
          try {
              InputStream istr = m_ctx.getAssets().open(strName);
              Bitmap org_bm = BitmapFactory.decodeStream(istr);
              istr.close();
              // Integer division drops leftover rows: an 850-pixel strip with ls 270 gives 3
              // frames, and its last 40 rows are ignored.
              int batch = org_bm.getHeight() / ls;
              int stride = org_bm.getWidth();
              
              for (int i = 0; i < batch; i ++) {
            	  Bitmap bm = Bitmap.createBitmap(org_bm, 0, i * ls,
            			  stride, ls);
            	  
            	  bundles.add(bm);
              }
              
              // A frame as tall as the strip is the strip itself, which is kept.
              if (!bundles.contains(org_bm))
                  org_bm.recycle();
    	 } catch (Exception e) {
    		 e.printStackTrace();
         }
          
          return bundles;          
      }

      @Override
      public final void onDetach() {
    	  super.onDetach();
      }
 }
