/*
 * Shows one image from a server-side list in a zoomable full-screen view, lets the user step
 * forward and back through that list, and offers download or delete, share, and set-as-wallpaper
 * for the image on screen. Arguments give the starting index and image; pages of image data are
 * fetched over HTTP and kept in imageList, which is mirrored into the application object so it
 * outlives the fragment. Navigation moves currentIndex first and then either shows a cached item
 * or fetches the page starting at that index; ImageListCallback moves the index back when the
 * fetch yields nothing. Share, download and wallpaper actions check the permission and the
 * network, re-download the full image through ImageLoader, save it in an AsyncTask, and then run
 * the action chosen in the MyQueue flags.
 */
package com.welralio.tattoodesigns.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.progressview.ProgressView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.DashboardActivity;
import com.welralio.tattoodesigns.MyApplication;
import com.welralio.tattoodesigns.analytics.Analytics;
import com.welralio.tattoodesigns.api.UrlBuilder;
import com.welralio.tattoodesigns.dialogs.AlertHelper;
import com.welralio.tattoodesigns.utils.AppUtils;
import com.welralio.tattoodesigns.utils.Constants;
import com.welralio.tattoodesigns.utils.DeviceUtils;
import com.welralio.tattoodesigns.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailsFragment extends Fragment {
    private String tag= getClass().getSimpleName();
    private AlertHelper dialogHelper=new AlertHelper();
    private PhotoViewAttacher photoViewer;
    private ImageView fullPhotoView;
    /**
     * Set to true in the display listener once a bitmap has finished loading.
     */
    private boolean imageLoaded=false;
    ImageLoader imageLoader;
    /**
     * Pages of image data in fetch order; loadCurrentImage reads it with
     * imageList.get(currentIndex), so a list position is treated as the image's index on the
     * server.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * Zero-based index of the image on screen; the nav handlers keep it between 0 and totalCount -
     * 1.
     */
    private int currentIndex=0;
    /**
     * Number of images the server reports; replaced by each successful page response and by
     * restoreImageList.
     */
    private int totalCount=0;
    private TextView noMediaText;

    private ImageView nextImage,previousImage,shareImage,downloadImage,wallpaperImage;
    private FrameLayout previousLayout,nextLayout,shareLayout,downloadLayout,wallpaperLayout;
    private ImageData currentImage;
    private ProgressDialog progressDialog;

    /**
     * Items asked for per list request, sent as the page size next to currentIndex as the start.
     */
    private int pageSize=6;
    /**
     * Height passed to UrlBuilder.getImageUrl for the on-screen copy; onCreate replaces 720 with
     * the screen height.
     */
    private int requiredHeight=720;
    /**
     * JPEG quality and file format that SaveWallpaperTask hands to AppUtils.saveImage.
     */
    private int jpegQuality=100;
    private String imageFormat="jpg";
    /**
     * Client of the latest list request, kept so a newer fetch can cancel it.
     */
    private AsyncHttpClient currentRequest;
    ProgressView progressView;

    /**
     * Reads the launch arguments. "start" and "total" come as strings and are parsed, so a bundle
     * with start "3" and total "10" gives currentIndex 3 and totalCount 10. A non-numeric value
     * makes parseInt throw, and nothing here catches it. "Category" holds one image as JSON.
     */
    private void loadArguments(){
        Bundle bundle=getArguments();
        if (bundle!=null){
            if (bundle.containsKey("start")){
                currentIndex= Integer.parseInt(bundle.getString("start"));
            }
            if (bundle.containsKey("total")){
                totalCount= Integer.parseInt(bundle.getString("total"));
            }
            if (bundle.containsKey("Category")){
                String json_string=bundle.getString("Category");
                Logger.log(tag,"Category Image Deatails::"+json_string);
                // When this is set, initViews shows it directly instead of looking the index up in
                // imageList.
                currentImage = new Gson().fromJson(json_string, ImageData.class);
            }
        }
    }

    /**
     * ImageLoader is used through its shared instance; an exception is only logged, leaving
     * imageLoader null.
     */
    private void initImageLoader(){
        try {
            imageLoader= ImageLoader.getInstance();
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        Analytics.trackScreen(getActivity(),"Image Details");

        initImageLoader();
        restoreImageList(getActivity());
        // The screen height in pixels becomes the height requested for the displayed image.
        requiredHeight= DeviceUtils.getScreenHeight(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_details, container,
                false);
        try {
            initViews(rootView);
        }catch (Exception e){
            Logger.logException(e);
        }
        return rootView;
    }

    /**
     * Looks up every control and routes both nav frames to navClickListener and the three action
     * frames to actionClickListener. Because the listeners are attached to the FrameLayouts, the
     * inner ImageViews are used only for their icons.
     */
    private void initViews(View rootView){
        noMediaText=(TextView)rootView.findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);
        nextImage=(ImageView)rootView.findViewById(R.id.img_next);
        nextLayout=(FrameLayout) rootView.findViewById(R.id.frm_next);
        nextLayout.setOnClickListener(navClickListener);

        previousImage=(ImageView)rootView.findViewById(R.id.img_previous);
        previousLayout=(FrameLayout) rootView.findViewById(R.id.frm_previous);
        previousLayout.setOnClickListener(navClickListener);

        shareImage=(ImageView)rootView.findViewById(R.id.imgShare);
        shareLayout=(FrameLayout) rootView.findViewById(R.id.frmShare);
        shareLayout.setOnClickListener(actionClickListener);

        downloadImage=(ImageView)rootView.findViewById(R.id.imgDownload);
        downloadLayout=(FrameLayout) rootView.findViewById(R.id.frmDownload);
        downloadLayout.setOnClickListener(actionClickListener);

        wallpaperImage=(ImageView)rootView.findViewById(R.id.imgSetAsWallpaper);
        wallpaperLayout=(FrameLayout) rootView.findViewById(R.id.frmSetAsWallpaper);
        wallpaperLayout.setOnClickListener(actionClickListener);

        //Full Screen Image
        fullPhotoView=(ImageView)rootView.findViewById(R.id.imgFullPhoto);
        // PhotoViewAttacher adds pinch zoom to the plain ImageView; CENTER_INSIDE keeps the whole
        // image visible at the start.
        photoViewer=new PhotoViewAttacher(fullPhotoView);
        photoViewer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Uses the image from the arguments if one was passed. Otherwise it looks up currentIndex
        // in the cache, with action -2: that value matches none of ImageListCallback's revert
        // cases, so a failed fetch leaves the index where it is.
        if (currentImage!=null){
            showImage();
        }else {
            loadCurrentImage(-2);
        }
    }

    /**
     * Compares the clicked view by identity with the two nav frames; any other view is ignored.
     */
    View.OnClickListener navClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view==nextLayout){
                goNext();
            }else if (view==previousLayout){
                goPrevious();
            }
        }
    };

    /**
     * Moves forward only while a later index exists. With totalCount 10 and currentIndex 9, 9 < 9
     * is false and nothing happens. Otherwise the index is incremented before loading, with action
     * 1 so a failed fetch can undo it.
     */
    private void goNext(){
        if (currentIndex<totalCount-1){
            currentIndex++;
            loadCurrentImage(1);

            // instanceof is false for a null activity, so the inner null check never rejects
            // anything after it.
            if (getActivity() instanceof DashboardActivity){
                DashboardActivity activity=(DashboardActivity) getActivity();
                if (activity !=null){
                    activity.onImageNavigated();
                }
            }
        }
    }
    /**
     * Mirror of goNext: stops at index 0 and passes action -1 so a failed fetch adds the step
     * back.
     */
    private void goPrevious(){
        if (currentIndex>0){
            currentIndex--;
            loadCurrentImage(-1);

            if (getActivity() instanceof DashboardActivity){
                DashboardActivity activity=(DashboardActivity) getActivity();
                if (activity !=null){
                    activity.onImageNavigated();
                }
            }
        }
    }
    /**
     * Shows the cached image at currentIndex, or requests the page that starts at currentIndex
     * when the cache is too short. action tells the request how the index moved, see
     * ImageListCallback.
     */
    private void loadCurrentImage(int action){
        try {
            // An index past the reported total does nothing at all; no fetch is made.
            if (currentIndex<=totalCount-1){
                // Example: with 6 cached items and currentIndex 6, the size check fails, so the
                // page starting at index 6 is requested. On success that page is appended and this
                // method runs again.
                if (imageList.size()>currentIndex){
                    this.currentImage=imageList.get(currentIndex);
                    showImage();
                    if (getActivity() instanceof DashboardActivity){
                        DashboardActivity activity=(DashboardActivity) getActivity();
                        if (activity !=null){
                            // Tells the hosting activity the visible image changed; the fetch path
                            // sends the same notice from ImageListCallback.onFinish.
                            activity.onImageUpdated();
                        }
                    }
                }else {
                    //call-webservice
                    fetchImages(action);
                }
            }
        }catch (Exception e){
            Logger.logException(e);
        }

    }
    /**
     * Sends the list request for the page that begins at currentIndex. The action value goes to
     * ImageListCallback so it can revert the index. With no network, an alert is shown and no
     * request is made.
     */
    private void fetchImages(int action){
        if(AppUtils.isNetworkAvailable(getActivity())){
            try {
                // Both values go as strings, for example start "6" and size "6".
                RequestParams requestParams= UrlBuilder.getImageListParams(getActivity(), String.valueOf(currentIndex), String.valueOf(pageSize));
                // Only one list request is kept in currentRequest; the previous one goes through
                // cancelRequests before it is replaced.
                if (currentRequest!=null){
                    currentRequest.cancelRequests(getActivity(),true);
                }
                currentRequest=new AsyncHttpClient();
                // AppUtils.configureClient prepares each new client before the GET is sent.
                AppUtils.configureClient(getActivity(), currentRequest);
                currentRequest.get(getActivity(), UrlBuilder.getImageListUrl(getActivity()), requestParams, new ImageListCallback(action));
            }catch (Exception e){
                Logger.logException(e);
            }
        }else{
            dialogHelper.showAlert(getActivity(),getString(R.string.connection_title), getString(R.string.connection_not_available),false);
        }
    }

    /**
     * Hands the list and its total to the application object, which restoreImageList later reads
     * back; failures are only logged.
     */
    public void saveImageList(Context context, ArrayList<ImageData> list, int total){
        try{
            MyApplication appData= (MyApplication) context.getApplicationContext();
            appData.setImageList(list);
            appData.setTotalCount(total);
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Empties imageList and refills it from the application object, then takes the stored total.
     * If anything throws, the exception is logged and the state stays as far as it got.
     */
    public void restoreImageList(Context context){
        try{
            MyApplication appData= (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(appData.getImageList());
            totalCount = appData.getTotalCount();
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Clears the old bitmap first so the previous image does not linger while the new URL loads.
     * The listener then drives the loader and the action buttons: they are disabled when loading
     * starts and enabled only on completion.
     */
    private void showImage(){
        fullPhotoView.setImageBitmap(null);
        Logger.log(tag,"required_height:"+requiredHeight);
        String image_url= UrlBuilder.getImageUrl(getActivity(),currentImage,requiredHeight);
        imageLoader.displayImage(image_url, fullPhotoView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri,
                                          View view) {
                try {
                    showLoading(false);
                }catch (Exception e){
                    Logger.logException(e);
                }
            }
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                try {
                    showLoading(false);
                    // Zoom is enabled and the attacher updated after each new bitmap so its scale
                    // matrix fits the new image size.
                    photoViewer.setZoomable(true);
                    photoViewer.update();
                    imageLoaded=true;
                    enableButtons();
                    updateDownloadIcon();
                }catch (Exception e){
                    Logger.logException(e);
                }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                           FailReason failReason) {
                try {
                    Logger.log(tag, "failReason getCause:" + failReason.getCause());
                    Logger.log(tag,"failReason getType:"+failReason.getType());
                    showLoading(false);
                    // A failed load leaves the buttons disabled, since only onLoadingComplete
                    // enables them.
                    dialogHelper.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
                }catch(Exception e){
                    Logger.logException(e);
                }
            }
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoading(true);
                disableButtons();
            }
        });
    }
    /**
     * Starts from the download icon. It switches to the delete icon only when the host is a
     * DashboardActivity, the storage permission is granted, and AppUtils reports the current image
     * as saved.
     */
    private void updateDownloadIcon(){
        downloadImage.setImageResource(R.drawable.icon_download_image);
        if (getActivity() instanceof DashboardActivity){
            DashboardActivity activity=(DashboardActivity) getActivity();
            if (activity !=null && activity.checkPermission()){
                if (!AppUtils.isImageDownloaded(getActivity(), currentImage)){
                    downloadImage.setImageResource(R.drawable.icon_download_image);
                }else {
                    downloadImage.setImageResource(R.drawable.icon_delete_image);
                }
            }
        }
    }

    /**
     * The three action frames are switched together; disableButtons below is the exact inverse.
     */
    private void enableButtons(){
        downloadLayout.setEnabled(true);
        wallpaperLayout.setEnabled(true);
        shareLayout.setEnabled(true);
    }

    private void disableButtons(){
        downloadLayout.setEnabled(false);
        wallpaperLayout.setEnabled(false);
        shareLayout.setEnabled(false);
    }

    /**
     * Shows or hides the loading overlay. One ProgressView is created lazily and reused, so
     * repeated show calls do not stack views; hiding before any show does nothing.
     */
    private void showLoading(boolean status){
        try {
            if (status){
                if(progressView==null){
                    progressView = new ProgressView(getActivity());
                }
                progressView.setColorRes(R.color.loader);
                progressView.run();

            }else{
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        }catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * share current image
     */
    public void shareImage(){
        // The network is checked first, even when the image is already on disk.
        if(!AppUtils.isNetworkAvailable(getActivity())){
            dialogHelper.showAlert(getActivity(),getString(R.string.connection_title), getString(R.string.connection_not_available),false);
        }else {
            // If the image is not saved yet, it is queued with isShare set; once saved,
            // handleDownloaded opens the share sheet.
            if (!AppUtils.isImageDownloaded(getActivity(), currentImage)){
                MyQueue queue=new MyQueue();
                queue.photo=currentImage;
                queue.setAsWallpaper=false;
                queue.isShare=true;
                try {
                    String sdcardPath = AppUtils.getStoragePath(getActivity(), true);
                    // With an empty or null storage path, nothing is queued and no message is
                    // shown.
                    if (sdcardPath!=null && sdcardPath.length()!=0)
                        queueImage(queue);
                }catch (Exception e){
                    Logger.logException(e);
                }
            }else {
                // If the image is already saved, it is shared straight from its stored path
                // without downloading again.
                String path= AppUtils.getImagePath(getActivity(),this.currentImage);
                if (path!=null && path.length()>0){
                    DeviceUtils.shareImage(getActivity(), path,getString(R.string.default_share_text));
                }
            }
        }
    }

    /**
     * Same flow as shareImage, but the queue is flagged setAsWallpaper, and a file already on disk
     * goes directly to openWallpaperChooser.
     */
    private void setAsWallpaper(){
        if(!AppUtils.isNetworkAvailable(getActivity())){
            dialogHelper.showAlert(getActivity(),getString(R.string.connection_title), getString(R.string.connection_not_available),false);
        }else {
            if (!AppUtils.isImageDownloaded(getActivity(), currentImage)){
                MyQueue queue=new MyQueue();
                queue.photo=currentImage;
                queue.setAsWallpaper=true;
                queue.isShare=false;
                try {
                    String sdcardPath = AppUtils.getStoragePath(getActivity(), true);
                    if (sdcardPath!=null && sdcardPath.length()!=0)
                        queueImage(queue);
                }catch (Exception e){
                    Logger.logException(e);
                }
            }else {
                String path= AppUtils.getImagePath(getActivity(),currentImage);
                if (path!=null && path.length()>0){
                    openWallpaperChooser(path);
                }
            }
        }
    }

    /**
     * Always queues a fresh download with both action flags false, which handleDownloaded treats
     * as a plain save. The caller only gets here when AppUtils reports no saved copy.
     */
    private void downloadImage(){
        if(!AppUtils.isNetworkAvailable(getActivity())){
            dialogHelper.showAlert(getActivity(),getString(R.string.connection_title), getString(R.string.connection_not_available),false);
        }else {
            MyQueue queue=new MyQueue();
            queue.photo=currentImage;
            queue.setAsWallpaper=false;
            queue.isShare=false;
            try {
                String sdcardPath = AppUtils.getStoragePath(getActivity(), true);
                if (sdcardPath!=null && sdcardPath.length()!=0){
                    queueImage(queue);
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }
    }

    /**
     * Keeps one blocking spinner dialog that cannot be cancelled by back or outside taps. Each
     * show call updates the message on the same dialog, and show is skipped if the dialog is
     * already visible.
     */
    private void showProgressDialog(boolean status,String message){
        if (status){
            try {
                if (progressDialog==null){
                    progressDialog=new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.setMessage(message);
                if (progressDialog!=null && !progressDialog.isShowing()){
                    progressDialog.show();
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }else {
            try {
                if (progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }
    }

    /**
     * Downloads the full-size image for the queue entry. Removing the URL from both caches first
     * makes ImageLoader fetch it from the network. Flow: the start callback shows a progress
     * dialog, a successful bitmap is written to disk by SaveWallpaperTask, and any failure or
     * cancel dismisses the dialog.
     */
    public void queueImage(final MyQueue queue){
        String url_path = UrlBuilder.getFullImageUrl(getActivity(),queue.photo);
        Logger.log(tag,"url_path:"+url_path);
        // drop cached copies so the image is loaded again
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Share requests say they are preparing to share; plain downloads and wallpaper
                // requests show the download text.
                String message=queue.isShare?getString(R.string.Preparing_to_share):getString(R.string.Download_image);
                showProgressDialog(true,message);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false, "");
                dialogHelper.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage!=null){// save the bitmap in the background
                    // Writing the file happens off the main thread; the progress dialog stays up
                    // until handleSaveResult dismisses it.
                    new SaveWallpaperTask(queue,loadedImage).execute(new String[0]);
                }else {
                    showProgressDialog(false, "");
                    dialogHelper.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showLoading(false);
                showProgressDialog(false, "");
            }
        });
    }

    /**
     * Runs after a successful save. It looks up the stored path, registers the file with the media
     * scanner, refreshes the download/delete icon, and then does exactly one follow-up.
     * setAsWallpaper takes priority over isShare, and when neither is set a success message is
     * shown. An empty path skips all of this.
     */
    public void handleDownloaded(MyQueue queue){
        String path= AppUtils.getImagePath(getActivity(),queue.photo);
        if (path!=null && path.length()>0){
            Logger.log("sdcardPath",path);
            File file=new File(path);
            AppUtils.scanImageFile(getActivity(), file);
            updateDownloadIcon();
            if (queue.setAsWallpaper) {
                openWallpaperChooser(path);
            }else if(queue.isShare){
                DeviceUtils.shareImage(getActivity(), path,getString(R.string.default_share_text));
            }else {
                dialogHelper.showMessage(getActivity(),getString(R.string.Downloaded_successfully));
            }
        }
    }

    /**
     * Scans the file to get a content Uri, then offers apps that accept ACTION_ATTACH_DATA for an
     * image, using request code 108. If that chooser cannot be started, it falls back to a plain
     * ACTION_VIEW intent with the same code. A path that is not an existing file does nothing.
     */
    public void openWallpaperChooser(String sdcardPath){
        try {
            File file 	= new File(sdcardPath);

            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[] { file.toString() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan-completed callback is not guaranteed to run on the
                                    // main thread, so the UI work and the activity start are
                                    // posted with runOnUiThread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            showLoading(false);
                                            Logger.log(tag,"picUri : " + uri);
                                            try{
                                                Intent contentIntent= new Intent(Intent.ACTION_ATTACH_DATA);
                                                contentIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                contentIntent.setDataAndType(uri, "image/*");
                                                contentIntent.putExtra("mimeType", "image/*");
                                                getActivity().startActivityForResult(Intent.createChooser(contentIntent, "Set as:"), 108);
                                            }catch(Exception e){
                                                Logger.logException(e);
                                                try{
                                                    Intent contentIntent= new Intent();
                                                    contentIntent.setAction(Intent.ACTION_VIEW);
                                                    contentIntent.setDataAndType( uri, "image/*");
                                                    getActivity().startActivityForResult(contentIntent , 108);
                                                }catch(Exception e1){
                                                    Logger.logException(e1);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    showLoading(false);
                                    dialogHelper.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }

        } catch (Exception e) {
            Logger.logException(e);
            showLoading(false);
            dialogHelper.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Handles one image-list page. action records how currentIndex moved before the request so
     * failures can revert it: 1 means it was incremented, -1 decremented, 0 reset, and any other
     * value keeps it.
     */
    private class ImageListCallback extends AsyncHttpResponseHandler {
        /**
         * Copy of the action passed to fetchImages, read by every revert branch below.
         */
        int action;

        public ImageListCallback(int action) {
            this.action=action;
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                disableButtons();
                showLoading(true);
                fullPhotoView.setImageResource(android.R.color.transparent);
            }catch (Exception e){
                Logger.logException(e);
            }
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8 and parsed as a Category. An empty body goes to the
                // final branch, which reverts the index and reports no images.
                String responseString = new String(responseBody, "UTF-8");
                if (responseString.length()>0){
                    Logger.log(tag, "response:" + responseString);
                    Category model = new Gson().fromJson(responseString, Category.class);
                    // A response with statuscode false shows the no-service text and moves
                    // currentIndex back by the step recorded in action. Example: action 1 with
                    // index 6 goes back to 5.
                    if (model!=null && !model.statuscode){
                        if (noMediaText.getVisibility()== View.GONE){
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // undo the index change made for this request
                        if (action==1){
                            currentIndex--;
                        }else if(action==-1){
                            currentIndex++;
                        }else if(action==0){
                            currentIndex=0;
                        }
                    }else  if (model!=null && model.statuscode && model.imageData!=null && !model.imageData.isEmpty()) {
                        if (noMediaText.getVisibility()== View.VISIBLE){
                            noMediaText.setVisibility(View.GONE);
                        }
                        totalCount = Integer.valueOf(model.total_count);
                        for (int i=0;i<model.imageData.size();i++) {
                            imageList.add(model.imageData.get(i));
                        }
                        // The grown list goes to the application object and is read back, so
                        // imageList and the cached copy match before the lookup is retried.
                        saveImageList(getActivity(), imageList, totalCount);
                        restoreImageList(getActivity());
                        // Retries the lookup with the same action. Example: 6 cached items plus 6
                        // new ones gives size 12 > 6, so item 6 is shown.
                        loadCurrentImage(action);
                    }else {
                        if (action==1){
                            currentIndex--;
                        }else if(action==-1){
                            currentIndex++;
                        }else if(action==0){
                            currentIndex=0;
                        }
                        if (noMediaText.getVisibility()== View.VISIBLE){
                            noMediaText.setVisibility(View.GONE);
                        }
                        dialogHelper.showMessage(getActivity(),getString(R.string.No_images_found));
                    }
                }else {
                    if (action==1){
                        currentIndex--;
                    }else if(action==-1){
                        currentIndex++;
                    }else if(action==0){
                        currentIndex=0;
                    }
                    dialogHelper.showMessage(getActivity(),getString(R.string.No_images_found));
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                showLoading(false);
                enableButtons();
                if (getActivity() instanceof DashboardActivity){
                    DashboardActivity activity=(DashboardActivity) getActivity();
                    if (activity !=null){
                        activity.onImageUpdated();
                    }
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            try {
                if (action==1){
                    currentIndex--;
                }else if(action==-1){
                    currentIndex++;
                }else if(action==0){
                    currentIndex=0;
                }
                Logger.log(tag, "error:" + error.getMessage());
                showLoading(false);
            }catch (Exception e){
                Logger.logException(e);
            }
        }
    }

    /**
     * Writes the downloaded bitmap to storage in the background and reports back on the main
     * thread. queueImage starts it with an empty String array, which doInBackground receives as
     * its params array.
     */
    private class SaveWallpaperTask extends AsyncTask<Object,Object,Object> {
        String fileName="";
        private MyQueue queue;
        private Bitmap bitmap;
        public SaveWallpaperTask(MyQueue queue,Bitmap bitmap){
            this.queue=queue;
            this.bitmap=bitmap;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Object doInBackground(Object... params) {
            return saveWallpaper((String[])params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            handleSaveResult((String) obj);
        }

        /**
         * Builds the file name from a fixed prefix plus the photo id and name, then saves through
         * AppUtils with the configured quality and format. The result is the saved path, or null
         * if the bitmap is null or saving throws.
         */
        protected String saveWallpaper(String... params) {
            String file_path=null;
            try {
                fileName="Women Traditional Dress Photo_"+queue.photo.id+"_"+queue.photo.name;
                if (bitmap!=null){
                    try{
                        file_path= AppUtils.saveImage(getActivity(), bitmap, fileName, jpegQuality, imageFormat);
                    }catch (Exception e){
                        Logger.logError(getActivity(),"SaveFilesTask", e);
                    }
                }
            }catch (Exception e){
                Logger.logException(e);
            }
            return file_path;
        }

        /**
         * Runs from onPostExecute on the main thread and always dismisses the progress dialog
         * first. Only a non-empty path that points at an existing file goes on to
         * handleDownloaded.
         */
        protected void handleSaveResult(String file_path) {
            super.onPostExecute(file_path);
            try{
                showProgressDialog(false, "");
                if (file_path!=null && file_path.length()!=0){
                    Logger.log(tag, "Wallpaper has been download successfully.");
                    File file=new File(file_path);
                    if (file.exists()){
                        handleDownloaded(queue);
                    }else {
                        // When the returned path has no file behind it, the path is passed to
                        // AppUtils.deleteImageFile and the load-failure message is shown.
                        AppUtils.deleteImageFile(getActivity(),file);
                        dialogHelper.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
                    }
                }else{
                    // A null or empty path shows a short save-failed toast, and so does any
                    // exception while handling the result.
                    Toast.makeText(getActivity(),R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(getActivity(),R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }

    /**
     * Every action first checks the storage permission. If it is missing, the permission is
     * requested and this click is dropped, so the user must tap again after granting. Clicks are
     * also ignored while no current image is set.
     */
    View.OnClickListener actionClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean permissionRequested=false;
            if (getActivity() instanceof DashboardActivity){
                DashboardActivity activity=(DashboardActivity) getActivity();
                if (activity !=null && !activity.checkPermission()){
                    permissionRequested=true;
                    activity.requestPermission(Constants.PERMISSION_REQUEST_CODE);
                }
            }

            if (!permissionRequested && currentImage!=null){
                if (v==downloadLayout){
                    // The download frame works as a toggle: it downloads when AppUtils reports no
                    // saved copy and deletes the saved file otherwise. The icon is refreshed right
                    // after a delete, and after a download once handleDownloaded runs.
                    if (!AppUtils.isImageDownloaded(getActivity(), currentImage)){
                        Analytics.trackEvent(getActivity(), "Google Play Store","Image Details","Download");
                        downloadImage();
                    }else {
                        Analytics.trackEvent(getActivity(), "Google Play Store","Image Details","Delete");
                        String path= AppUtils.getImagePath(getActivity(),currentImage);
                        if (path!=null && path.length()>0){
                            File file=new File(path);
                            AppUtils.deleteImageFile(getActivity(), file);
                        }
                        updateDownloadIcon();
                    }
                } else if(v==wallpaperLayout){
                    // Each action logs an analytics event with the same category and screen
                    // strings and then runs its handler.
                    Analytics.trackEvent(getActivity(), "Google Play Store","Image Details","Set As Wallpaper");
                    setAsWallpaper();
                } else if(v==shareLayout){
                    Analytics.trackEvent(getActivity(), "Google Play Store","Image Details","Share");
                    shareImage();
                }
            }
        }
    };
}
