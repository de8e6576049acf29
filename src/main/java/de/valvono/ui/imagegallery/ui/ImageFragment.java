/*
 * Shows one gallery image, picked by mIndex from the lists in ImageGalleryService, plus its
 * optional description label. onCreateView inflates the layout and loads the image, either from a
 * URL through the shared ImageLoader or from an ImageProviderListener on a background thread. It
 * then positions the label and wires taps to onClick. Each tap fades the thumbnail strip, the
 * toolbar and the label in or out over one second. It also flips the shared ImageGalleryLogic
 * showText flag and refreshes the neighbouring fragments through adjustTextView. setIndex must be
 * called before onCreateView, because every list lookup uses mIndex.
 */
package de.valvono.ui.imagegallery.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.imagegallery.adapter.ImageFragmentAdapter;
import de.valvono.ui.imagegallery.listener.ImageProviderListener;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.singleton.ImageGalleryLogic;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSUiUtils;

import app.resource.ids.DimenRes;
import app.resource.ids.LayoutIds;
import app.resource.ids.ViewIds;

import org.slf4j.Logger;

public class ImageFragment
      extends Fragment
      implements View.OnClickListener {

   private static Logger LOG = DSLogUtils.getLogger(ImageFragment.class);
   protected ImageLoader mImageLoader = ImageLoader.getInstance();

   /**
    * Position into the description, URL and provider lists. It stays 0 until setIndex is called.
    */
   private int mIndex;
   private GalleryImageView mLargeImageView;
   private RelativeLayout mLayout;
   private MultiLineLabel mTextView;

   /**
    * Set true in onAnimationStart and false in onAnimationEnd. onClick ignores taps while it is
    * true, so a fade cannot be restarted midway.
    */
   private boolean isAnimating;

   /**
    * Adjust Textview such as visibility, position, html text (if configured)
    */
   public void adjustTextView() {
      // set visibility of text related to configuration
      if (ImageGalleryService.getInstance()
                             .getDescriptionList() != null) {

         // always trim the text
         String imageText = ImageGalleryService.getInstance()
                                               .getDescriptionList()
                                               .get(mIndex)
                                               .trim();
         // write html formatted text
         mTextView.setHTMLText(imageText);
         // The label shows only when the global showText flag is on and the trimmed text is
         // non-empty. For example, "  " trims to "" and stays GONE even with showText true.
         // get(mIndex) needs the list to hold at least mIndex + 1 entries.
         if (ImageGalleryLogic.getInstance()
                              .isShowText() && imageText.length() > 0) {
            mTextView.setVisibility(View.VISIBLE);
         } else {
            mTextView.setVisibility(View.GONE);
         }
      } else {
         // Without a description list there is never a label to show.
         mTextView.setVisibility(View.GONE);
      }
   }

   /**
    * Returns null once onDestroy has run.
    */
   public GalleryImageView getLargeImageView() {
      return mLargeImageView;
   }

   @Override
   public void onClick(View v) {
      // A missing list or entry becomes "", so the later length checks skip animating the label.
      String currentText = ImageGalleryService.getInstance()
                                              .getDescriptionList() != null
            ? ImageGalleryService.getInstance()
                                 .getDescriptionList()
                                 .get(mIndex)
            : null;
      if (currentText != null) {
         currentText = currentText.trim();
      } else {
         currentText = "";
      }

      // check if slider is visible and not in animation
      if (((GalleryActivity) getActivity()).getThumbnailLayout()
                                           .getVisibility() == View.VISIBLE && !isAnimating) {

         // start animation when slider is visible
         Animation anim = new AlphaAnimation(1, 0);
         // The fade lasts 1000 ms. onClick ignores taps for this whole time.
         anim.setDuration(1000);
         // A copy is needed because currentText is reassigned above, so the anonymous listener
         // cannot capture it.
         String text = currentText;
         // An AlphaAnimation without fillAfter snaps back to full alpha when it ends, so the views
         // are set to GONE in onAnimationEnd to stay hidden.
         anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
               // hide text

               if (ImageGalleryService.getInstance()
                                      .getDescriptionList() != null && text != null && text.length() > 0) {
                  // Mirrors the start condition: the label is hidden only if it was faded.
                  mTextView.setVisibility(View.GONE);
               }
               // The fragment may have been detached during the one-second fade, and getActivity()
               // then returns null.
               if (getActivity() != null) {
                  // hide slider
                  ((GalleryActivity) getActivity()).getThumbnailLayout()
                                                   .setVisibility(View.GONE);
               }

               // hide toolbar
               if (ImageGalleryService.getInstance()
                                      .getToolbar() != null) {
                  // The toolbar is optional and is faded only when one is configured.
                  ImageGalleryService.getInstance()
                                     .getToolbar()
                                     .setVisibility(View.GONE);
               }

               isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
               // do nothing here
            }

            // showText is cleared before the neighbours are refreshed, so their adjustTextView
            // calls hide their labels too.
            @Override
            public void onAnimationStart(Animation animation) {

               // no one anymore sees text
               ImageGalleryLogic.getInstance()
                                .setShowText(false);
               isAnimating = true;

               // update text of the left neighbour
               if (mIndex - 1 >= 0) {
                  // The chained casts require the activity to be a GalleryActivity whose pager
                  // adapter is an ImageFragmentAdapter. Only the left neighbour is refreshed here,
                  // and only when mIndex is at least 1.
                  ImageFragment fragment = (ImageFragment) ((ImageFragmentAdapter) ((GalleryActivity) getActivity())
                        .getViewPager()
                        .getAdapter()).getRegisteredFragment(
                              mIndex - 1);
                  // getRegisteredFragment can return null when the pager has not built that
                  // neighbour, and then it is skipped.
                  if (fragment != null) {
                     fragment.adjustTextView();
                  }
               }

               // update text of the right neighbour
               if (mIndex + 1 < ImageGalleryService.getInstance()
                                                   .getImageCount()) {
                  // Only the right neighbour is refreshed here. For example, with 5 images and
                  // mIndex 4 this branch is skipped.
                  ImageFragment fragment = (ImageFragment) ((ImageFragmentAdapter) ((GalleryActivity) getActivity())
                        .getViewPager()
                        .getAdapter()).getRegisteredFragment(
                              mIndex + 1);
                  if (fragment != null) {
                     fragment.adjustTextView();
                  }
               }
            }
         });

         // do animation
         if (ImageGalleryService.getInstance()
                                .getDescriptionList() != null && currentText != null && currentText.length() > 0) {
            // The same animation instance is started on the label, the strip and the toolbar, and
            // its listener handles the end state for all of them.
            mTextView.startAnimation(anim);
         }
         ((GalleryActivity) getActivity()).getThumbnailLayout()
                                          .startAnimation(anim);
         if (ImageGalleryService.getInstance()
                                .getToolbar() != null) {
            ImageGalleryService.getInstance()
                               .getToolbar()
                               .startAnimation(anim);
         }
      } else if (((GalleryActivity) getActivity()).getThumbnailLayout()
                                                  .getVisibility() == View.GONE && !isAnimating) {

         // make slider visible
         ((GalleryActivity) getActivity()).getThumbnailLayout()
                                          .setVisibility(View.VISIBLE);

         // make toolbar visible
         if (ImageGalleryService.getInstance()
                                .getToolbar() != null) {
            // Views are made visible before the fade-in starts, so the alpha change from 0 to 1 is
            // actually seen.
            ImageGalleryService.getInstance()
                               .getToolbar()
                               .setVisibility(View.VISIBLE);
         }

         // start animation when slider is not visible
         Animation anim = new AlphaAnimation(0, 1);
         // The fade-in also lasts 1000 ms, matching the fade-out.
         anim.setDuration(1000);
         anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
               isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
               // do nothing here
            }

            // showText is set before the neighbours are refreshed, so their adjustTextView calls
            // show their labels.
            @Override
            public void onAnimationStart(Animation animation) {

               // now everyone sees text
               ImageGalleryLogic.getInstance()
                                .setShowText(true);

               // Blocks further taps until onAnimationEnd clears the flag.
               isAnimating = true;

               // update text of the left neighbour
               if (mIndex - 1 >= 0) {
                  // The left neighbour is refreshed only when mIndex is at least 1.
                  ImageFragment fragment = (ImageFragment) ((ImageFragmentAdapter) ((GalleryActivity) getActivity())
                        .getViewPager()
                        .getAdapter()).getRegisteredFragment(
                              mIndex - 1);
                  if (fragment != null) {
                     fragment.adjustTextView();
                  }
               }

               // update text of the right neighbour
               if (mIndex + 1 < ImageGalleryService.getInstance()
                                                   .getImageCount()) {
                  // The right neighbour is refreshed only when mIndex + 1 is below the image
                  // count.
                  ImageFragment fragment = (ImageFragment) ((ImageFragmentAdapter) ((GalleryActivity) getActivity())
                        .getViewPager()
                        .getAdapter()).getRegisteredFragment(
                              mIndex + 1);
                  if (fragment != null) {
                     fragment.adjustTextView();
                  }
               }
            }
         });

         // set visibility when animating for text
         if (ImageGalleryService.getInstance()
                                .getDescriptionList() != null && currentText != null && currentText.length() > 0) {

            // Visible first so the label fades in instead of staying GONE.
            mTextView.setVisibility(View.VISIBLE);
            mTextView.startAnimation(anim);
         }
         ((GalleryActivity) getActivity()).getThumbnailLayout()
                                          .startAnimation(anim);
         if (ImageGalleryService.getInstance()
                                .getToolbar() != null) {
            ImageGalleryService.getInstance()
                               .getToolbar()
                               .startAnimation(anim);
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      // Inflate the fragment layout
      View view = inflater.inflate(LayoutIds.imageFragment, container, false);

      // A freshly created view starts with no fade in progress.
      isAnimating = false;

      mLargeImageView = view.findViewById(ViewIds.largeImage);
      // Passes the configured large image size. A width or height of 0 skips the MATCH_PARENT
      // override below.
      mLargeImageView.doInitialise(ImageGalleryService.getInstance()
                                                      .getLargeImageWidth(),
                                   ImageGalleryService.getInstance()
                                                      .getLargeImageHeight());
      if (ImageGalleryService.getInstance()
                             .getLargeImageWidth() != 0 && ImageGalleryService.getInstance()
                                                                              .getLargeImageHeight() != 0) {
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                          LinearLayout.LayoutParams.MATCH_PARENT);
         mLargeImageView.setLayoutParams(params);
      }
      // Runs whether or not the layout params were replaced.
      mLargeImageView.setMatchParent();

      // check for using url or provider
      if (ImageGalleryLogic.getInstance()
                           .isUsesUrl()) {
         // URL mode: the image loader fetches the URL at mIndex straight into the inner image
         // view.
         mImageLoader.displayImage(ImageGalleryService.getInstance()
                                                      .getImageUrlList()
                                                      .get(mIndex), mLargeImageView.getImageView());
      } else {
         // Provider mode: the bitmap is produced by the listener at mIndex off the main thread.
         new FetchImageTask(mLargeImageView).execute(ImageGalleryService.getInstance()
                                                                        .getImageProviderList()
                                                                        .get(mIndex));
      }

      // Must be assigned before adjustTextView runs below, because that method uses it.
      mTextView = view.findViewById(ViewIds.descriptionLabel);

      // With bottom-aligned thumbnails, the label gets a bottom margin of the thumbnail height
      // plus twice thumbnailMargin. For example, 120 + 2 × 8 = 136 px keeps it above the strip.
      // The cast requires the label's parent to be a RelativeLayout.
      if (ImageGalleryService.getInstance()
                             .isAlignThumbnailBottom()) {
         // calculate height of slider
         RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mTextView.getLayoutParams();
         int margin = getResources().getDimensionPixelOffset(DimenRes.thumbnailMargin) * 2;
         relParams.setMargins(0, 0, 0, ImageGalleryService.getInstance()
                                                          .getThumbnailHeight() + margin);
         mTextView.setLayoutParams(relParams);
      }

      adjustTextView();

      // Both the layout and the image forward taps to onClick, so a tap anywhere toggles the
      // controls.
      mLayout = (RelativeLayout) view.findViewById(ViewIds.imageLayout);
      mLayout.setOnClickListener(this);
      mLargeImageView.setOnClickListener(this);

      return view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // The bitmap is recycled before the reference is dropped. After this, getLargeImageView
      // returns null.
      DSUiUtils.recycleImageViewBitmap(mLargeImageView.getImageView());

      mLargeImageView = null;
   }

   /**
    * Set the index of the fragment which is a member of the adapter
    *
    * param index index to set
    */
   public void setIndex(int index) {
      // Must be set before onCreateView, since that method and adjustTextView read the lists at
      // this index.
      mIndex = index;
   }

   /**
    * Task to load the full image in background.
    */
   private class FetchImageTask {

      /**
       * The view that receives the progress indicator and the final bitmap.
       */
      GalleryImageView mTaskGalleryImageView;

      public FetchImageTask(GalleryImageView staticImage) {
         this.mTaskGalleryImageView = staticImage;
      }

      /**
       * Shows progress on the calling thread, then starts a new plain Thread for each call. Only
       * the first provider is asked for its bitmap, and with none a null bitmap is delivered.
       */
      public void execute(ImageProviderListener... mImageProviderListener) {

         mTaskGalleryImageView.showProgress();

         // Posting through a main-looper Handler moves the result onto the UI thread, where
         // Android requires view updates to happen.
         Handler mainHandler = new Handler(Looper.getMainLooper());

         Thread bgTask = new Thread(() -> {
            Bitmap result = null;
            if (mImageProviderListener != null && mImageProviderListener.length > 0) {
               result = mImageProviderListener[0].ImageGalleryGetFullscreenImage();
            }
            // An effectively final copy is needed because result is reassigned, so the posted
            // lambda cannot capture it.
            Bitmap finalResult = result; // effectively final

            Runnable doInForeground = () -> {
               // image fetching complete. update UI
               mTaskGalleryImageView.hideProgressAndSetImage(finalResult);
            };
            // hideProgressAndSetImage runs later on the main thread, after the background work has
            // finished.
            mainHandler.post(doInForeground);
         });
         bgTask.start();
      }
   }
}
