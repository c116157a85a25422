package com.bridania.master.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The AutoScrollViewPager class is an extension of ViewPager that automatically
 * swipes between its pages.
 *
 */
public class AutoScrollViewPager extends ViewPager{

	/**
	 *  Logging 
	 */
	 private static final String logTag = AutoScrollViewPager.class.getSimpleName();

	 /**
	  * 	Interval between automatic page animations (in milliseconds) 
	  */
	 private long          pagingInterval;

	 /**
	  * 	Whether or not this pager should start swiping automatically
	  */
     private boolean       shouldAutoStart;

     /**
      * 	Timer object used to keep track of automatic swiping
      */
     private Timer         timer;

     /**
      * Constructor that requires the view to be declared within code rather than in an XML layout.
      *
      * @param context
      * 	Context for app resources
      */
     public AutoScrollViewPager(Context context) {
          super(context);
          this.initialize();
     }

     public AutoScrollViewPager(Context context, AttributeSet attrs) {
          super(context, attrs);
          this.initialize();
     }

     /**
      * Sets up values of variables and begins scrolling.
      */
     private void initialize() {

          // Default gap between page changes, in milliseconds.
          this.pagingInterval = 3600;
          this.shouldAutoStart = true;

          if (this.shouldAutoStart){
               this.startAutoScroll();
          }
     }


     /**
      * Gives null when the context is not an Activity; the cast failure is caught and only
      * printed.
      */
     private Activity getActivity() {
          Activity myActivity = null;
          try {
        	  
               myActivity = (Activity)this.getContext();
               
          } catch (Exception e) {
              
        	  e.printStackTrace();
          
          }
          return myActivity;
     }

     /**
      * Restarts the timer so the new interval takes effect right away.
      */
     public void setPagingInterval(long pagingInterval) {
          this.pagingInterval = pagingInterval;

          this.stopAutoScroll();
          this.startAutoScroll();
     }

     /**
      * Only stored; initialize reads it before any setter can run, so this has no effect on auto
      * start.
      */
     public void setShouldAutoStart(boolean shouldAutoStart) {
          this.shouldAutoStart = shouldAutoStart;
     }

     /**
      * 	
      * 	Begin scrolling between pages.
      * 
      */
     public final void startAutoScroll() {

          // Any earlier timer is cancelled first, so only one timer runs.
          stopAutoScroll();
          timer = new Timer();
          // The first run has no delay; pages change on the timer's background thread, so each
          // change is passed to the UI thread.
          timer.scheduleAtFixedRate(new AutoScrollTask(this), 0, pagingInterval);
     }

     public final void stopAutoScroll() {

          if (timer != null) {

               timer.cancel();
               timer = null;
          }
     }

     /**
      * 	Task that handles the automatic swiping between pages.
      * 
      */
     private final class AutoScrollTask extends TimerTask {

          int currentPage = 0;
          ViewPager viewPager;

          public AutoScrollTask(ViewPager viewPager) {

               this.viewPager = viewPager;

               // Replaces any page change listener already set on the pager, and keeps currentPage,
               // the next page to show, in line with manual swipes.
               viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public final void onPageSelected(int position) {
						currentPage = position + 1;
				}

				@Override
				public final void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public final void onPageScrollStateChanged(int arg0) {
				}
               });
          }
          @Override
          public final void run() {

               if (getActivity() != null){

                    getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public final void run() {

                              if (viewPager.getAdapter() != null) {

                                   // Goes back to the first page after the last; the value after
                                   // ++ is the next page to show.
                                   if (currentPage == viewPager.getAdapter().getCount()) {
                                        currentPage = 0;
                                   }
                                   viewPager.setCurrentItem(currentPage++);
                              }
                         }
                    });               
               }
          }
     }
}
