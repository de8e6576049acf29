package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.valvono.ui.imagegallery.listener.DidFinishLoadingListener;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.utils.DSConstants;
import de.valvono.utils.DSLogUtils;

import app.resource.ids.ViewIds;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Shows every adapter view side by side in one LinearLayout child. Item geometry uses the width of
 * the first view for all items, so hit testing, visibility and scrolling assume equal-width items.
 */
public class HorizontalImageScrollView
      extends HorizontalScrollView {

   private static final Logger LOG = DSLogUtils.getLogger(HorizontalImageScrollView.class);

   private Adapter mAdapter;
   private LinearLayout mLinearLayout;

   private int mCurrentItem;
   private List<View> mViewList;

   private long mStartClickEventTime = 0L;
   private float mStartPosition = 0f;

   private int mWidth;

   private AdapterView.OnItemClickListener mOnItemClickListener;

   private DidFinishLoadingListener mDidFinishLoadingListener;

   /**
    * Default constructor with just context
    * param context context
    */
   public HorizontalImageScrollView(Context context) {
      super(context);
   }

   /**
    * Default implementation
    */
   public HorizontalImageScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Default implementation
    */
   public HorizontalImageScrollView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * calculate the item which was touched
    * returns touched item index
    */
   private int calculateItemClicked(float position) {

      // Adds the scroll offset to the touch x. Example: x 130, scrollX 250, mWidth 100 gives (130
      // + 250) / 100 = 3. Before the first layout mWidth is 0, so the float division gives
      // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0; onTouchEvent clamps
      // both.
      LOG.info("Touch position: " + position);
      // this touch position is the relative position since now
      // --> calculate over all items which was displayed before in cause of scrolling
      return (int) ((position + getScrollX()) / mWidth);
   }

   /**
    * calculation of item position
    * param item item index
    * returns position where the item is placed to on screen
    */
   private float calculateItemPosition(int item) {
      // Left edge of the item, for example index 4 with mWidth 100 gives 400.
      return item * mWidth;
   }

   /**
    * method to init the view
    */
   private void doInitialise() {

      // use background color if defined
      if (ImageGalleryService.getInstance()
                             .getBackgroundColor() != 0) {
         // A colour of 0 means none is configured, so a fully transparent colour cannot be applied
         // this way.
         setBackgroundColor(ImageGalleryService.getInstance()
                                               .getBackgroundColor());
      }

      // scroll bar should not be visible
      setHorizontalScrollBarEnabled(false);
      // init view list
      mViewList = new LinkedList<View>();

      // create and init linear layout with params
      mLinearLayout = new LinearLayout(getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                       LinearLayout.LayoutParams.WRAP_CONTENT);
      mLinearLayout.setLayoutParams(params);

      // add linear layout to scroll view
      addView(mLinearLayout);

      // if adapter is empty, there is no need to continue
      if (mAdapter.isEmpty()) {
         // With an empty adapter no layout listener is registered, so mWidth stays 0 and
         // didFinishLoading is never called.
         return;
      }

      // add first item by calling the adapter
      final View firstView = mAdapter.getView(0, null, mLinearLayout);
      mLinearLayout.addView(firstView);
      // mViewList keeps the same order as the layout children, so list index equals adapter
      // position.
      mViewList.add(0, firstView);

      // The remaining items are added only after the first view has been laid out, because
      // getWidth() returns 0 before that.
      ViewTreeObserver viewTreeObserver = firstView.getViewTreeObserver();
      if (viewTreeObserver.isAlive()) {
         // measure width of thumb images from first image
         viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
               // Removed on the first call so later layout passes do not append all items again.
               firstView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

               mWidth = firstView.getWidth();

               // adapter has elements
               mCurrentItem = 0;

               // the first element was already added
               for (int i = 0; i < mAdapter.getCount(); i++) {

                  // Incremented before use, so positions 1 to count-1 are fetched; the loop ends
                  // with mCurrentItem equal to getCount().
                  mCurrentItem++;

                  // if count not reached continue, otherwise break
                  if (mAdapter.getCount() > mCurrentItem) {

                     View item = mAdapter.getView(mCurrentItem, null, mLinearLayout);
                     mLinearLayout.addView(item);
                     mViewList.add(item);
                  } else {
                     break;
                  }
               }
               // Fired only after all items are in the layout and mWidth is known.
               if (mDidFinishLoadingListener != null) {
                  mDidFinishLoadingListener.didFinishLoading();
               }
            }
         });
      }
   }

   public void destroy() {
      mAdapter = null;
      mLinearLayout = null;
   }

   /**
    * Highlight item in scroll view
    *
    * param index the item to highlight
    */
   public void highlightItem(int index) {

      // loop over all items and set selected to false
      if (mViewList != null && mViewList.size() > index) {
         for (View view : mViewList) {
            // Every item view must contain ViewIds.thumbnailImage.
            view.findViewById(ViewIds.thumbnailImage).setSelected(false);
         }
         // only selected for wanted index
         mViewList.get(index)
                  .findViewById(ViewIds.thumbnailImage).setSelected(true);
      }
   }

   /**
    * Check to see if the wanted position is in the scrolled visible range
    * return true if visible
    */
   public boolean isVisible(int index) {

      float itemPositon = calculateItemPosition(index);

      // Checks only the item's left edge against the window [scrollX, scrollX + display width].
      // Example: scrollX 200, display 720, index 9 at 900 counts as visible with 20 px on screen.
      return getScrollX() + DSConstants.getDisplayWidth() >= itemPositon && getScrollX() <= itemPositon;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {

      LOG.debug("HorizontalImageScrollView#onTouch");

      boolean handled = super.onTouchEvent(event);

      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

         LOG.debug("HorizontalImageScrollView#onTouch calculate start position");
         // The start x and time are compared on ACTION_UP to tell a tap from a drag.
         mStartPosition = event.getX();
         mStartClickEventTime = System.currentTimeMillis();
         performClick();
         break;
      case MotionEvent.ACTION_UP:

         LOG.debug("HorizontalImageScrollView#onTouch calculate item clicked position");

         // now we are sure of was a click
         if (mOnItemClickListener != null) {
            // check that time period of click not to mutch
            long clickTime = System.currentTimeMillis() - mStartClickEventTime;
            // if we have minimal click and no much move
            if (clickTime < 150 && Math.abs(event.getX() - mStartPosition) < 25 && !mViewList.isEmpty()) {

               // calculate item clicked
               int item = calculateItemClicked(event.getX());
               int index = item;
               // Clamps the computed index into the list range so a touch past the last item
               // selects the last one.
               if (item >= mViewList.size()) {
                  index = mViewList.size() - 1;
               } else if (item < 0) {
                  index = 0;
               }
               // There is no AdapterView parent, so null is passed and the index is used for both
               // position and id.
               mOnItemClickListener.onItemClick(null, mViewList.get(index), index, index);
               break;
            }
         }
         // no click: the scroll view's own result is returned
         return handled;
      default:
         // other events are left to the scroll view's own handling
         return handled;
      }
      // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
      return true;
   }

   @Override
   public boolean performClick() {
      return super.performClick();
   }

   /**
    * Scrolls to an given item
    *
    * param index the item index which we want to see
    */
   public void scrollTo(int index) {

      LOG.debug("Scroll to element with index: " + index);

      final float scrollPosition;
      // Moving right puts the target near the right screen edge; moving left or staying aligns it
      // to the left edge. Example: index 10, mWidth 100, display 720, scrollX 0 gives 1000 - 625 =
      // 375.
      if (index * mWidth > getScrollX()) {
         scrollPosition = index * mWidth - (DSConstants.getDisplayWidth() - mWidth + 5);
      } else {
         scrollPosition = index * mWidth;
      }

      // Posted so the scroll runs on a later turn of the UI loop, after pending layout.
      post(new Runnable() {

         @Override
         public void run() {
            HorizontalImageScrollView.this.smoothScrollTo((int) scrollPosition, 0);
         }
      });
   }

   /**
    * set the adapter for scrollview
    */
   public void setAdapter(Adapter adapter) {
      mAdapter = adapter;

      // Only one call per instance is possible, because HorizontalScrollView accepts a single
      // direct child and each call adds a new LinearLayout.
      doInitialise();
   }

   public void setDidFinishLoadingListener(DidFinishLoadingListener didFinishLoadingListener) {
      mDidFinishLoadingListener = didFinishLoadingListener;
   }

   public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
      mOnItemClickListener = itemClickListener;
   }
}
