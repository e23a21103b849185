/*
 * Shows a paged grid of four images and fetches more items from a server when the local list runs
 * short. onCreate seeds imageList and totalCount from the image database and stored preferences
 * and mirrors them onto the application object. bindViews wires the four image views and the next
 * and previous frames, then calls loadPage. loadPage moves pageIndex and then either draws from
 * imageList through showImages or requests the missing items; PageRequestCallback appends the
 * reply, stores totalCount and draws, or undoes the page move when no images arrive. A click on an
 * image passes its absolute index, totalCount and its JSON to DashboardActivity.
 */
package com.welralio.tattoodesigns.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.ProgressView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.DashboardActivity;
import com.welralio.tattoodesigns.MyApplication;
import com.welralio.tattoodesigns.analytics.Analytics;
import com.welralio.tattoodesigns.api.UrlBuilder;
import com.welralio.tattoodesigns.database.ImageDatabase;
import com.welralio.tattoodesigns.dialogs.AlertHelper;
import com.welralio.tattoodesigns.utils.AppUtils;
import com.welralio.tattoodesigns.utils.DeviceUtils;
import com.welralio.tattoodesigns.utils.Logger;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * pageIndex and totalCount are shared by the click listeners, loadPage and the response callback.
 * The four slots always show consecutive items starting at pageIndex * pageSize.
 */
public class DashboardFragment extends Fragment {

    private ImageView image3;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private TextView noMediaText;
    private ImageView image1;
    private ImageView image2;

    private ImageView image4;
    private String logTag = getClass().getSimpleName();
	private AlertHelper dialogHelper = new AlertHelper();
	/**
	 * Width passed to UrlBuilder.getImageUrl. The default of 720 is replaced by the screen width
	 * in onCreate, before any image is requested.
	 */
	private int imageSize = 720;
	/**
	 * Every item received so far, in server order, so item i belongs on page i / pageSize. The
	 * response callback appends to it, and restoreImageList replaces its contents.
	 */
	private  ArrayList<ImageData> imageList = new ArrayList<ImageData>();
	ImageLoader imageLoader;
	/**
	 * Step for server offsets and click indexes, one item for each of the four image views. With
	 * 4, page 2 starts at item 8.
	 */
	private int pageSize = 4;
	/**
	 * Built on first use by setLoading and reused for later requests.
	 */
	ProgressView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.trackScreen(getActivity(), "Dashboard");
		imageSize = DeviceUtils.getScreenWidth(getActivity());
		initImageLoader();
		ImageDatabase db = new ImageDatabase(getActivity());
		// The server total from the last successful page request, kept under TOTAL_COUNT. A value
		// of 0 means no total has been received.
		totalCount = AppUtils.getInt(getActivity(), "TOTAL_COUNT", 0);
		imageList.clear();
		imageList.addAll(db.getImages());
		saveImageList(getActivity(), imageList, totalCount);
		restoreImageList(getActivity());
	}

	/**
	 * A failure is only logged, which leaves imageLoader null.
	 */
	private void initImageLoader() {
        try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
		try {
			bindViews(view);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return view;
	}

	/**
	 * showImages, clearImages and the listeners all use the views found here, so every one must be
	 * set before loadPage runs at the end. The page label stays hidden until showImages has a page
	 * to number.
	 */
	private void bindViews(View view) {
        pageNumberText = (TextView) view.findViewById(R.id.txt_page);
		pageNumberText.setVisibility(View.INVISIBLE);
		
		noMediaText = (TextView) view.findViewById(R.id.imgNoMedia);
		// The no-service text starts hidden. The response callback shows it when the server
		// answers with a false statuscode.
		noMediaText.setBackgroundResource(R.drawable.bg_white);
		noMediaText.setText(R.string.no_service_available);
		noMediaText.setVisibility(View.GONE);
		
		nextButtonImage = (ImageView) view.findViewById(R.id.img_next);
		nextButtonFrame = (FrameLayout) view.findViewById(R.id.frm_next);
		// Both page buttons share one listener, which tells them apart by comparing the clicked
		// view with the frame fields.
		nextButtonFrame.setOnClickListener(pageClickListener);
		
        previousButtonImage = (ImageView) view.findViewById(R.id.img_previous);
		previousButtonFrame = (FrameLayout) view.findViewById(R.id.frm_previous);
		previousButtonFrame.setOnClickListener(pageClickListener);
		
		image1 = (ImageView) view.findViewById(R.id.image01);
		// All four images share one listener, which turns the clicked view into an offset within
		// the page.
		image1.setOnClickListener(imageClickListener);
		
		image2 = (ImageView) view.findViewById(R.id.image02);
		image2.setOnClickListener(imageClickListener);
		
		image3 = (ImageView) view.findViewById(R.id.image03);
		image3.setOnClickListener(imageClickListener);
		
		image4 = (ImageView) view.findViewById(R.id.image04);
		image4.setOnClickListener(imageClickListener);
		
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar01);
		progressBar1.setVisibility(View.GONE);
		
		progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar02);
		progressBar2.setVisibility(View.GONE);
		
		progressBar3 = (ProgressBar) view.findViewById(R.id.progressBar03);
		progressBar3.setVisibility(View.GONE);
		
		progressBar4 = (ProgressBar) view.findViewById(R.id.progressBar04);
		progressBar4.setVisibility(View.GONE);
		
		// -2 keeps the current page index
		loadPage(-2);
	}

	/**
	 * Reads the ImageData that showImages stored as the view's tag. clearImages sets tags to null,
	 * and showImages does not set a tag for a slot past the end of imageList, so a click on an
	 * empty slot only logs.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			ImageData item = (ImageData) v.getTag();
			if (item != null) {
				// Absolute position in imageList. For example, pageIndex 1 with image3 gives 4 + 2
				// = 6.
				int index = pageIndex * pageSize;
				
				if(v == image1){
					index += 0;
					
				}else if(v == image2){
					index += 1;
					
				}else if(v == image3){
					index += 2;
					
				}else if(v == image4){
					index += 3;
				}
				onImageClicked(item, index);
			}
			else{
				
				Logger.log(logTag, "No photo");
			}
		}
	};

	private TextView pageNumberText;
	/**
	 * Client of the most recent page request. loadPage cancels its requests before it starts a new
	 * one.
	 */
	private AsyncHttpClient currentRequest;
	private FrameLayout nextButtonFrame;
	private FrameLayout previousButtonFrame;
	private ImageView nextButtonImage;
	private ImageView previousButtonImage;

	/**
	 * Serializes the item with Gson and gives the activity the absolute index and totalCount as
	 * strings. Nothing happens when the host is not a DashboardActivity, and any exception,
	 * including one from Gson, is logged.
	 */
	private void onImageClicked(final ImageData data, final int index) {
		try {
			String categoryJson = new Gson().toJson(data);
			Logger.log(logTag, "Category::" + categoryJson);
			if (getActivity() instanceof DashboardActivity) {
				DashboardActivity activity = (DashboardActivity) getActivity();
				if (activity != null) {
					activity.openImage("" + index, "" + totalCount, categoryJson);
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Moves one page at a time, only within 0 and the last page implied by totalCount. Each
	 * accepted move is reported to the activity through onPageChanged.
	 */
	View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			if(totalCount != 0){
				Logger.log(logTag, "page number:" + (totalCount / pageSize));
				if (v == nextButtonFrame) {
				    // Integer division gives the index of the last page that has images. For
				    // example, totalCount 20 and pageSize 4 gives 4, so next does nothing there.
				    if(pageIndex != ((totalCount - 1) / pageSize)){
				        // onPageChanged is sent as soon as loadPage returns. For a network page
				        // that is before the reply arrives, and onPageLoaded comes later from the
				        // callback.
				        loadPage(1);
				        if (getActivity() instanceof DashboardActivity) {
                            DashboardActivity activity = (DashboardActivity) getActivity();
                            if (activity != null) {
                                activity.onPageChanged();
                            }
                        }
				    }

				} else if (v == previousButtonFrame) {
					// Page 0 is the first page, so previous stops there.
					if(pageIndex != 0){
						loadPage(-1);
						if (getActivity() instanceof DashboardActivity) {
				            DashboardActivity activity = (DashboardActivity) getActivity();
				            if (activity != null) {
				                activity.onPageChanged();
				            }
				        }
					}

				}
			} else {
				Logger.log(logTag, "total page is " + totalCount);
				// A totalCount of 0 means no server total is known, so either button resets to the
				// first page and requests it.
				loadPage(0);
			}
		}
	};

	/**
	 * direction 1 and -1 step pageIndex, 0 jumps to the first page, and any other value, such as
	 * -2 from bindViews, keeps it. The slots are cleared first. The page is then drawn from
	 * imageList when the list holds enough items; otherwise the missing items are requested.
	 * pageIndex changes before the request, and PageRequestCallback undoes the change when the
	 * request brings no images.
	 */
	public void loadPage(final int direction) {
		try {

		    // Clearing first cancels the image loads still running for the previous page and nulls
		    // the tags, so a click during a fetch opens nothing.
		    clearImages();

			if (direction == 1) {
				pageIndex++;
			} else if (direction == -1) {
				pageIndex--;
			} else if (direction == 0){
				pageIndex = 0;
			}

			// Number of items the list needs for the page to be served locally. For example,
			// pageIndex 2 needs 12.
			int length = (pageIndex * pageSize) + pageSize;
			// The full page is already cached, so it is drawn and the activity is told at once,
			// without the loading view.
			if (imageList.size() >= length) {
				showImages();
				if (getActivity() instanceof DashboardActivity) {
		            DashboardActivity activity = (DashboardActivity) getActivity();
		            if (activity != null) {
		                activity.onPageLoaded();
		            }
		        }
			}
			else if(totalCount != 0 && (totalCount == imageList.size())){
				showImages();
				if (getActivity() instanceof DashboardActivity) {
		            DashboardActivity activity = (DashboardActivity) getActivity();
		            if (activity != null) {
		                activity.onPageLoaded();
		            }
		        }

			} else {
				// Without a connection only an alert is shown. pageIndex keeps the value set
				// above, and the activity gets no onPageLoaded.
				if (AppUtils.isNetworkAvailable(getActivity())) {

					// Server offset and count of the items the list lacks up to the end of this
					// page. For example, pageIndex 2 with 8 cached items sends start "8" and limit
					// "4"; with 6 cached items, start "6" and limit "6".
					String start = String.valueOf(imageList.size());
					String limit = String.valueOf(length - imageList.size());

					RequestParams params = UrlBuilder.getImageListParams(getActivity(), start, limit);
					// The previous client's requests for this context are cancelled, with
					// interruption if they are running, before a new client takes its place.
					if(currentRequest != null)
					{
						currentRequest.cancelRequests(getActivity(), true);

					}
					currentRequest = new AsyncHttpClient();
					AppUtils.configureClient(getActivity(), currentRequest);
					// The direction goes to the callback so that it can reverse this call's
					// pageIndex change.
					currentRequest.get(getActivity(), UrlBuilder.getImageListUrl(getActivity()), params, new PageRequestCallback(direction));
				} else {
					dialogHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}



	/**
	 * Handles one page request. pageDirection is the value loadPage received, so each outcome
	 * without new images can reverse that same change. The loopj handler calls onStart before the
	 * request and onFinish after it, and these drive the loading view and the activity's
	 * onPageLoaded.
	 */
	private class PageRequestCallback extends AsyncHttpResponseHandler {
		private int pageDirection;

		public PageRequestCallback(int pageDirection) {
			this.pageDirection = pageDirection;
		}

		@Override
		public void onStart() {
			super.onStart();
			setLoading(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String response = new String(responseBody, "UTF-8");
				if (response.length() > 0) {
					Logger.log(logTag, "getImages response:" + response);
					// A body that Gson cannot map to Category throws, and the catch below logs it
					// with pageIndex still moved.
					Category catData = new Gson().fromJson(response, Category.class);
					if (catData != null && !catData.statuscode) {
						if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
						// Undo the page change made in loadPage
						if (pageDirection == 1) {
			                pageIndex--;

			            } else if (pageDirection == -1) {
			                pageIndex++;

			            } else if (pageDirection == 0) {
			                pageIndex = 0;
			            }
					} else if (catData != null && catData.statuscode && catData.imageData != null && !catData.imageData.isEmpty()) {
						if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
						// total_count arrives as a string. If Integer.valueOf cannot parse it, it
						// throws before anything is appended. The new total is stored under
						// TOTAL_COUNT, which onCreate reads on the next start.
						totalCount = Integer.valueOf(catData.total_count);
						AppUtils.putInt(getActivity(), "TOTAL_COUNT", totalCount);
						// Items are appended in reply order after the cached ones, which matches
						// the start offset loadPage sent. For example, start 8 with four items
						// fills positions 8 to 11.
						for(int i=0; i<catData.imageData.size(); i++){
							imageList.add(catData.imageData.get(i));
						}
						// As in onCreate, the longer list is mirrored to the application object
						// and read back before the page is drawn.
						saveImageList(getActivity(), imageList, totalCount);
						restoreImageList(getActivity());
						showImages();

					} else {
						if (noMediaText.getVisibility() == View.VISIBLE) noMediaText.setVisibility(View.GONE);
						if (pageDirection == 1) {
			                pageIndex--;

			            } else if (pageDirection == -1) {
			                pageIndex++;

			            } else if (pageDirection == 0) {
			                pageIndex = 0;
			            }
						dialogHelper.showMessage(getActivity(), getString(R.string.No_images_found));
					}
				} else {
					if (pageDirection == 1) {
		                pageIndex--;
		            } else if (pageDirection == -1) {
		                pageIndex++;
		            } else if (pageDirection == 0) {
		                pageIndex = 0;
		            }
					dialogHelper.showMessage(getActivity(), getString(R.string.No_images_found));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			setLoading(false);
			if (getActivity() instanceof DashboardActivity) {
				DashboardActivity activity = (DashboardActivity) getActivity();
				if (activity != null) {
					activity.onPageLoaded();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
			try {
			    if (pageDirection == 1) {
                    pageIndex--;
                } else if (pageDirection == -1) {
                    pageIndex++;
                } else if (pageDirection == 0) {
                    pageIndex = 0;
                }

				Logger.log(logTag, "error:" + e.getMessage());
				setLoading(false);
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * Puts the list and total on the MyApplication instance. If the application context is another
	 * type, the cast throws and only a log entry results.
	 */
	public void saveImageList(Context context, ArrayList<ImageData> list, int total) {
		try {
			MyApplication app = (MyApplication) context.getApplicationContext();
			app.setImageList(list);
			app.setTotalCount(total);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Replaces the contents of imageList with the application's list and reloads totalCount from
	 * it, so after a save and restore the fields match what MyApplication holds.
	 */
	public void restoreImageList(Context context) {
		try {
			MyApplication app = (MyApplication) context.getApplicationContext();
			imageList.clear();
			imageList.addAll(app.getImageList());
			totalCount = app.getTotalCount();
		} catch (Exception e) {
			Logger.logException(e);
		}

	}
	
	/**
	 * The ProgressView is built once and reused, and hiding it before it exists does nothing. Any
	 * exception is only logged.
	 */
	private void setLoading(boolean visible)
	{
        try {
            if (visible) {
                if (loadingView == null) {
                    loadingView = new ProgressView(getActivity());
                }
                loadingView.setColorRes(R.color.loader);
                loadingView.run();

            } else {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }
        } catch (Exception e1) {
            Logger.logException(e1);
        }
    }

    /**
     * Zero-based index of the page shown; the label shows pageIndex + 1.
     */
    private int pageIndex = 0;
	/**
	 * The server-reported number of items. The page listener treats 0 as no total known yet.
	 */
	private int totalCount = 0;
	
	/**
	 * Fills up to four slots from imageList, starting at pageIndex * pageSize. A slot whose
	 * position is past the end of the list stays cleared. Each filled slot gets its item as its
	 * tag, which is used for clicks and for the cache update when its image finishes. It fetches
	 * no items, and it shows the no-images message only when imageList is empty.
	 */
	private void showImages(){
		if(imageList.size() > 0){
			
				pageNumberText.setText(""+(pageIndex+1));
				pageNumberText.setVisibility(View.VISIBLE);
				// Offset of the page's first item. For example, pageIndex 2 starts at 8 and fills
				// the slots from items 8 to 11.
				int length = pageIndex * pageSize;

				if(imageList.size() > length){
				    image1.setTag(imageList.get(length));
					imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length), imageSize), image1, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
							setFirstProgressVisible(true);
						}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							setFirstProgressVisible(false);

							// A failed load is retried once through displayImage without a
							// listener, so a second failure neither shows the progress bar nor
							// retries again.
							imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length), imageSize), image1);

						}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							setFirstProgressVisible(false);

                            //  Update image caching
                            try {
                                // The tag is read when loading completes, and that item is written
                                // back through ImageDatabase.updateImage. A tag nulled by
                                // clearImages skips the write.
                                ImageData data = (ImageData) image1.getTag();
                                if (data != null) {
                                    new ImageDatabase(getActivity()).updateImage(getActivity(), data);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            setFirstProgressVisible(false);
                        }

                    });
				}

				// Slots two to four repeat the first slot's steps at offsets 1, 2 and 3, each with
				// its own progress bar.
				if(imageList.size() > length + 1){
				    image2.setTag(imageList.get(length+1));
					imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length+1), imageSize), image2, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
							setSecondProgressVisible(true);
						}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							setSecondProgressVisible(false);

							imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length+1), imageSize), image2);

						}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							setSecondProgressVisible(false);

                            //  Update image caching
                            try {
                                ImageData data = (ImageData) image2.getTag();
                                if (data != null) {
                                    new ImageDatabase(getActivity()).updateImage(getActivity(), data);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            setSecondProgressVisible(false);
                        }

                    });
				}

				if(imageList.size() > length + 2){
				    image3.setTag(imageList.get(length+2));
					imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length+2), imageSize), image3, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
							setThirdProgressVisible(true);
						}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							setThirdProgressVisible(false);

							imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length+2), imageSize), image3);

						}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							setThirdProgressVisible(false);

                            //  Update image caching

                            try {
                                ImageData data = (ImageData) image3.getTag();
                                if (data != null) {
                                    new ImageDatabase(getActivity()).updateImage(getActivity(), data);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            setThirdProgressVisible(false);

                        }

                    });
				}

				if(imageList.size() > length + 3) {
				    image4.setTag(imageList.get(length+3));
					imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length+3), imageSize), image4, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
							setFourthProgressVisible(true);
						}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							setFourthProgressVisible(false);

							imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageList.get(length+3), imageSize), image4);

						}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							setFourthProgressVisible(false);

                            //  Update image caching
                            try {
                                ImageData data = (ImageData) image4.getTag();
                                if (data != null) {
                                    new ImageDatabase(getActivity()).updateImage(getActivity(), data);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            setFourthProgressVisible(false);
                        }

                    });
				}
		}else{
			// Reached only when imageList is empty. The page label keeps its earlier state.
			dialogHelper.showMessage(getActivity(), getString(R.string.No_images_found));
		}
	}
	
	/**
	 * Resets all four slots to the transparent drawable and drops their tags, so clicks log
	 * instead of opening. It also cancels their pending display tasks in the ImageLoader and hides
	 * all four progress bars. Failures are logged, which covers calls made before bindViews has
	 * set the views.
	 */
	private void clearImages(){
		try{
			image1.invalidate();
			image1.setImageResource(R.drawable.transperent_full);
			image1.setTag(null);
			imageLoader.cancelDisplayTask(image1);
			
			image2.invalidate();
			image2.setImageResource(R.drawable.transperent_full);
			image2.setTag(null);
			imageLoader.cancelDisplayTask(image2);
			
			image3.invalidate();
			image3.setImageResource(R.drawable.transperent_full);
			image3.setTag(null);
			imageLoader.cancelDisplayTask(image3);
			
			image4.invalidate();
			image4.setImageResource(R.drawable.transperent_full);
			image4.setTag(null);
			imageLoader.cancelDisplayTask(image4);
			
			setFirstProgressVisible(false);
			setSecondProgressVisible(false);
			setThirdProgressVisible(false);
			setFourthProgressVisible(false);

		} catch(Exception e){
			Logger.logException(e);
		}

	}

	/**
	 * Each of the four setters switches one slot's progress bar between VISIBLE and GONE. GONE
	 * also removes the bar from layout.
	 */
	public void setFirstProgressVisible(boolean visible) {
		if(visible){
			progressBar1.setVisibility(View.VISIBLE);	
		}else{
			progressBar1.setVisibility(View.GONE);
		}	
	}

	public void setSecondProgressVisible(boolean visible) {
		if(visible){
			progressBar2.setVisibility(View.VISIBLE);
		}else{
			progressBar2.setVisibility(View.GONE);
		}		
	}

	public void setThirdProgressVisible(boolean visible) {
		if(visible){
			progressBar3.setVisibility(View.VISIBLE);
			
		}else{
			progressBar3.setVisibility(View.GONE);
		}		
	}

	public void setFourthProgressVisible(boolean visible) {
		if(visible){
			progressBar4.setVisibility(View.VISIBLE);
		}else{
			progressBar4.setVisibility(View.GONE);
		}		
	}

}
