/*
 * Hosts a picture-in-picture editor: a square PIPView, sized to the screen width, shows a sharp
 * foreground picture over a blurred background inside a chosen frame. After the view's first
 * layout pass, the image in the launching intent's data URI is decoded within 1000x1000 and placed
 * as the left (foreground) picture. The same bitmap then goes to BlurOperation, which blurs it,
 * crops it to the view's size, saves it as blurbg.png and sets it as the view's blur background.
 * Pictures returned for REQUEST_PHOTO_SELECTION are loaded through Universal Image Loader and
 * routed by mCurrentImage to the background or foreground path. mTempBitmap is the working bitmap
 * shared by all these paths, frame thumbnails arrive through onFrameSelected, and saving hands the
 * view's merged bitmap to FinalSave.
 */
package com.quabetia.pipcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrito.pipcamera.R;
import com.quabetia.pipcamera.stickers.EffectSelectListener;
import com.quabetia.pipcamera.stickers.FinalSave;
import com.quabetia.pipcamera.stickers.ImageObject;
import com.quabetia.pipcamera.stickers.OnImageSavedListener;
import com.quabetia.pipcamera.stickers.PIPConstants;
import com.quabetia.pipcamera.stickers.ScalingUtilities;
import com.quabetia.pipcamera.utils.LoadImageINTray;
import com.quabetia.pipcamera.utils.PIPBitmapUTils;
import com.quabetia.pipcamera.utils.PPBlurUtils;
import com.quabetia.pipcamera.utils.ProcessProgressDialog;
import com.quabetia.pipcamera.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Implements EffectSelectListener so frame taps can reach onFrameSelected, and
 * OnImageSavedListener with an empty callback.
 */
public class PIPCameraScreen extends Activity implements
        OnImageSavedListener,EffectSelectListener{
    /**
     * The square canvas: onCreate forces both its width and height to the screen width.
     */
    private PIPView mCollageView;
    private LinearLayout mLinearBottomMainOptions,mLinearBottomFrameTray;
    /**
     * Only results carrying this request code are loaded in onActivityResult.
     */
    private static final int REQUEST_PHOTO_SELECTION = 11;
    /**
     * Values of mCurrentImage that send a returned picture to the blurred background (30) or to
     * the foreground (40). mCurrentImage starts at 0, which matches neither, so the switches in
     * onActivityResult and onClick take no branch until it holds one of these.
     */
    private final int BACKGROUND_IMAGE=30,FOREGROUND_IMAGE=40;

    private Point displayPoint;
    private ImageObject leftImage;
    private ImageObject rightImage;
    /**
     * Working bitmap written by onCreate, BlurOperation's worker thread and the image loader
     * callbacks, and recycled in onDestroy. Each step overwrites it, so it holds whichever bitmap
     * was produced last.
     */
    public Bitmap mTempBitmap;
    private int mCurrentImage = 0;
    private boolean isFirstClicked=false,isSecondClicked=false;
    /**
     * When true, initLeftImage builds and places a new ImageObject and then sets this false. Later
     * calls only swap the bitmap until the foreground path removes the old picture and sets it
     * true again.
     */
    private  boolean isFirstTimeLoad=true;
    private boolean isFilterClicked;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ProcessProgressDialog processDialog;
    /**
     * replacedBgPath ends up as the saved blurbg.png path, because BlurOperation overwrites any
     * picked path with it. originalImagePath is set only when a foreground picture is picked, and
     * the back button reloads from it.
     */
    private String replacedBgPath,originalImagePath;
    private int effect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_collage);
        displayPoint = getDisplaySize(this);
        initImageLoader();
        initViews();
        mCollageView = findViewById(R.id.collageView);
        // Width and height both take the screen width so the view is square. The real size is
        // known only after layout, which is why image loading waits for the global layout
        // callback.
        ViewGroup.LayoutParams param = mCollageView.getLayoutParams();
        param.width = displayPoint.x;
        param.height = displayPoint.x;
        mCollageView.setLayoutParams(param);
        mCollageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call, so the intent image is loaded once and not on
                        // every later layout pass.
                        mCollageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        final Intent intent = getIntent();

                        if (intent != null) {
                            Uri imageUri = intent.getData();
                            // Decodes the intent's data URI bounded by 1000x1000, then FIT scaling
                            // bounds the result to the same box before it is placed.
                            Bitmap overBitmap = PIPBitmapUTils.getBitmapFromUri(
                                    PIPCameraScreen.this, 1000, 1000,
                                    true, imageUri, null);
                            mTempBitmap =  ScalingUtilities.createScaledBitmap(overBitmap,
                                    1000, 1000,
                                    ScalingUtilities.ScalingLogic.FIT);
                            // Only a decoded bitmap is placed as the foreground and sent to the
                            // blur.
                            if (mTempBitmap != null) {
                                isFirstClicked = true;
                                initLeftImage(mTempBitmap);

                                mCollageView.flagLeftImage = true;
                            }

                            if (isFirstClicked)
                                isFirstClicked = false;

                            if (mTempBitmap != null) {
                                // The blur starts from the same bitmap just placed, so the first
                                // background is a blurred copy of the foreground picture.
                                blurTask=new BlurOperation();
                                blurTask.execute(mTempBitmap);
                            }
                        }

                    }
                });
         // Runs before the layout callback above, so the screen opens with the frame tray shown
         // and the main options hidden.
         changeFrame(null);
    }

    /**
     * Does the blur off the UI thread. onPreExecute shows a non-cancelable dialog, doInBackground
     * blurs, crops and saves, and onPostExecute gives the result to the view. The result travels
     * through the mTempBitmap field; the return value is always null.
     */
    private class BlurOperation extends AsyncTask<Bitmap, Void, Void> {


        /**
         * Kept as a field so onDestroy can dismiss it while the task is still showing it.
         */
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(
                    PIPCameraScreen.this);
            progressDialog.setMessage("preparing blur picture");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Bitmap... parms) {

            // Blur radius 25. The next line reads the view's width and height on the worker
            // thread, which needs the view already laid out; both places that start this task do
            // so only after the first layout pass.
            mTempBitmap = PPBlurUtils.fastblur(parms[0], 25);
            mTempBitmap = ScalingUtilities.createScaledBitmap(mTempBitmap, mCollageView.getWidth()
                    , mCollageView.getHeight(), ScalingUtilities.ScalingLogic.CROP);
            // The path rebuilt below, external storage plus /pip/temp/blurbg.png, must match where
            // saveTempImage stores the file named blurbg, because the back button reloads the
            // background from replacedBgPath.
            Utils.saveTempImage(mTempBitmap, mTempBitmap.getWidth(), mTempBitmap.getHeight(),"blurbg");
            File tempImagePath = new File(android.os.Environment
                    .getExternalStorageDirectory() + "/pip/temp/");
            File imgPath = new File(tempImagePath, "blurbg" + ".png");

            replacedBgPath=imgPath.getAbsolutePath();
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            if (progressDialog != null)
                progressDialog.dismiss();
            // onPostExecute runs on the UI thread, so handing the bitmap to the view is allowed
            // here.
            mCollageView.setBlurImage(mTempBitmap);


        }


    }protected BlurOperation blurTask;
    /**
     * Stub and empty-URI images are the stock gallery icon, and EXIF orientation is applied on
     * decode. Both caches are cleared here and again in onDestroy. blurbg.png is rewritten under
     * one path, so an entry cached for that path can be stale.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showStubImage(android.R.drawable.ic_menu_gallery).showImageForEmptyUri(android.R.drawable.ic_menu_gallery);
        builder.considerExifParams(true);
        options = builder.build();
        // Clear the cache files
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }
    /**
     * Only the two bottom bars are looked up here. changeFrame, at the end of onCreate, then swaps
     * which of them is visible.
     */
    private void initViews() {
        mLinearBottomMainOptions = findViewById(R.id.layoutBottomMainOptions);
        mLinearBottomFrameTray = findViewById(R.id.bottombar);
        mLinearBottomMainOptions.setVisibility(View.VISIBLE);

    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked file arrives as a plain path in the original_image_path extra, not as the
        // result's data URI.
        switch (requestCode) {
            case REQUEST_PHOTO_SELECTION:
                if (resultCode == RESULT_OK && data != null) {
                    final String resultPath = data.getStringExtra("original_image_path");

                    if (resultPath != null) {

                        // Decodes at the collage view's size, which is already laid out by the
                        // time a result comes back.
                        final ImageSize size = new ImageSize(mCollageView.getWidth(), mCollageView.getHeight());

                            imageLoader.loadImage("file:///" + resultPath,size, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // The dialog created here is dismissed in onLoadingComplete,
                                    // once the decoded bitmap is ready.
                                    processDialog = new ProcessProgressDialog(PIPCameraScreen.this);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {

                                    processDialog.dismissDialog();
                                    // The loaded bitmap replaces mTempBitmap before it is routed
                                    // by mCurrentImage.
                                    mTempBitmap=loadedImage;


                                    if (mTempBitmap != null) {
                                        switch (mCurrentImage) {

                                            case BACKGROUND_IMAGE:
                                                // Recorded first, but BlurOperation then overwrites
                                                // replacedBgPath with the saved blurbg.png path.
                                                replacedBgPath = resultPath;
                                                blurTask=new BlurOperation();
                                                blurTask.execute(mTempBitmap);
                                                break;
                                            case FOREGROUND_IMAGE:
                                                originalImagePath = resultPath;
                                                // Bounded to 1000x1000 like the intent image in
                                                // onCreate, so both foreground sources share one
                                                // size limit.
                                                mTempBitmap=ScalingUtilities.createScaledBitmap(mTempBitmap, 1000,
                                                        1000,
                                                        ScalingUtilities.ScalingLogic.FIT);
                                                // Removing the old picture and resetting
                                                // isFirstTimeLoad makes initLeftImage build and
                                                // position a new ImageObject instead of only
                                                // swapping the bitmap.
                                                mCollageView.removeLeftPic();
                                                isFirstTimeLoad=true;
                                                initLeftImage(mTempBitmap);

                                                mCollageView.flagLeftImage = true;

                                                break;

                                            default:
                                                break;
                                        }

                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });



                    }
                }
                break;

        }

        // These flags are cleared after every result, whatever its request or result code.
        if (isFirstClicked)
            isFirstClicked = false;

        if (isSecondClicked)
            isSecondClicked = false;

    }


    /**
     * Returns the screen size in pixels from the display metrics. Only x is used, as the side
     * length of the square collage view.
     */
    private static Point getDisplaySize(final Context context) {
        final Point point = new Point();
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;
        return point;
    }

    void removeCroppedImageFromSDCard(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The offsets passed to loadImages are the left rect's left and top minus half the bitmap's
     * width and height. For example, a 1000x750 bitmap with rect left 100 and top 200 gives
     * 100-500=-400 and 200-375=-175.
     */
    private void initLeftImage(final Bitmap bmp_left) {
        if (isFirstTimeLoad) {
               leftImage = new ImageObject(bmp_left,
                    getResources());
            mCollageView.flagLeftImage = true;

            mCollageView.addLeftPic(leftImage);
            Rect leftImgRect = mCollageView.getLeftRect();
            mCollageView.loadImages(this, leftImgRect.left
                            - bmp_left.getWidth() / 2,
                    leftImgRect.top - bmp_left.getHeight() / 2, null);
            isFirstTimeLoad = false;
        } else {
            // Later calls hand only the new bitmap to the view and keep the existing ImageObject
            // and its placement.
            mCollageView.setBitmap(bmp_left);
        }
    }

    private void initRightImage(final Bitmap bmp_right) {
        rightImage = new ImageObject(bmp_right, getResources());
        mCollageView.flagRightImage = true;
        mCollageView.addRightPic(rightImage);
        Rect rightImgRect = mCollageView.getRightRect();
        mCollageView.loadImages(this, rightImgRect.left
                        - bmp_right.getWidth() / 2,
                rightImgRect.top - bmp_right.getHeight() / 2, null);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from running, so the blur result is never set on a
        // destroyed view, and its dialog is dismissed here instead.
        if(blurTask!=null &&!blurTask.isCancelled())
            blurTask.cancel(true);
        if(blurTask!=null && blurTask.progressDialog!=null)
            blurTask.progressDialog.dismiss();
        // The field is nulled after recycling so nothing later in this activity reaches the freed
        // bitmap. A blur still running reads and replaces it, so then it is left to the collector.
        if(mTempBitmap!=null &&!mTempBitmap.isRecycled()
                && (blurTask==null || blurTask.getStatus()!=AsyncTask.Status.RUNNING)) {
            mTempBitmap.recycle();
            mTempBitmap=null;
            System.gc();
        }
        mCollageView.removeListener();
        // Both loader caches are cleared again, so bitmaps decoded for this screen do not stay in
        // the shared ImageLoader instance after it closes.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }


    @Override
    public void onImageSaved() {

    }

    /**
     * Maps each frame thumbnail to a background index from 0 to 8: frame_1 is 0, frames 3 to 7 are
     * 1 to 5, and frames 14 to 16 are 6 to 8. Any other id leaves the background unchanged.
     */
    @Override
    public void onFrameSelected(int effectDrawableId) {
        switch (effectDrawableId){
            case R.drawable.frame_14_thumble:
                mCollageView.setBackground(6);
                break;
            case R.drawable.frame_15_thumble:
                mCollageView.setBackground(7);
                break;
            case R.drawable.frame_16_thumble:
                mCollageView.setBackground(8);
                break;
            case R.drawable.frame_1_thumb:
                mCollageView.setBackground(0);
                break;
            case R.drawable.frame_3_thumble:
                mCollageView.setBackground(1);
                break;
            case R.drawable.frame_4_thumble:
                mCollageView.setBackground(2);
                break;
            case R.drawable.frame_5_thumble:
                mCollageView.setBackground(3);
                break;
            case R.drawable.frame_6_thumble:
                mCollageView.setBackground(4);
                break;
            case R.drawable.frame_7_thumble:
                mCollageView.setBackground(5);
                break;
        }
    }

    /**
     * The back button hides the frame tray, shows the main options and reloads the current image
     * kind from its saved path. The save button merges the view into one bitmap, but only once a
     * collage exists.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgViewBack:
                    isFilterClicked=false;
                    mLinearBottomFrameTray.setVisibility(View.INVISIBLE);
                    mLinearBottomMainOptions.setVisibility(View.VISIBLE);
                    switch (mCurrentImage) {

                        case BACKGROUND_IMAGE:

                            // Reloads the saved background at the view's size and sets it without
                            // blurring again, since that file already holds the blurred picture.
                            final ImageSize sizebg = new ImageSize(mCollageView.getWidth(), mCollageView.getHeight());
                            imageLoader.loadImage("file:///" + replacedBgPath, sizebg, options,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {
                                            processDialog=new ProcessProgressDialog(PIPCameraScreen.this);
                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bmp) {


                                                mTempBitmap=bmp;
                                                processDialog.dismissDialog();
                                                mCollageView.setBlurImage(mTempBitmap);

                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {

                                        }
                                    });
                            break;
                        case FOREGROUND_IMAGE:
                            // Reloads the original picked file within the same 1000x1000 bound
                            // used when it was first placed. If a picture is already placed,
                            // isFirstTimeLoad is false and initLeftImage only swaps the bitmap.
                            final ImageSize size = new ImageSize(1000, 1000);
                                    imageLoader.loadImage("file:///" + originalImagePath, size, options, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {
                                            processDialog = new ProcessProgressDialog(PIPCameraScreen.this);
                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bmp) {
                                            {
                                                mTempBitmap = bmp;

                                                processDialog.dismissDialog();
                                                isFirstClicked = true;
                                                initLeftImage(mTempBitmap);

                                                mCollageView.flagLeftImage = true;
                                            }


                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {

                                        }
                                    });
                            break;
                    }
                // Refills texture_layout with the same frame thumbnail array that changeFrame
                // uses.
                LoadImageINTray.loadINTray(this,
                        findViewById(R.id.texture_layout), this,
                        PIPConstants.FRAME_IC_ARRAY);
                break;
            case R.id.imgViewSave:

                // FinalSave receives the merged bitmap and runs as a task; without a placed
                // collage, only a toast is shown.
                if(mCollageView.isCollageCreated()){
                    final Bitmap mergedBitmap=mCollageView.getBitmap();
                    new FinalSave(this, mergedBitmap).execute();
                }else{
                    Toast.makeText(this, "Please Add picture on frame", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes a View so it can be called with null from onCreate as well as from a tap. It refills
     * the tray with frame thumbnails and shows the tray in place of the main options.
     */
    public void changeFrame(View view) {
        LoadImageINTray.loadINTray(this,
                findViewById(R.id.texture_layout), this,
                PIPConstants.FRAME_IC_ARRAY);

        mLinearBottomMainOptions.setVisibility(View.INVISIBLE);
        mLinearBottomFrameTray.setVisibility(View.VISIBLE);
    }


}
