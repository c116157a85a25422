/*
 * Lists the signed-in user's orders under three tabs (my events, transferred, sold), with each tab
 * backed by its own fragment placed in the myEventsContent frame. onCreate builds the screen only
 * when authenticateRedirectIntent returns true for AuthType.FLASHSEATS; otherwise it sets no
 * content view and wires nothing. Choosing a tab stores it in selectedEventsType, bolds that tab's
 * label and calls loadOrders. loadOrders shows cached orders at once and refreshes silently, or
 * fetches with a progress bar when the cache is empty. Results from UserManager.getUserEvents go
 * to setUpListView, which swaps in the current tab's fragment or shows a no-events note. onPaused
 * is set by onPause and cleared by onResume.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.events.flashseats.OnEventsReceivedListener;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.OrderResponse;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.BaseActivity;
import com.belrelia.sdk.ui.enums.AuthType;
import com.belrelia.sdk.ui.enums.EventType;
import com.belrelia.sdk.ui.fragments.MyEventsFragment;
import com.belrelia.sdk.ui.fragments.SoldTicketsFragment;
import com.belrelia.sdk.ui.fragments.TransferredTicketsFragment;

import java.util.List;

public class MyEventsActivity extends FlashSeatsActivity
{
  /**
   * True while the activity is paused, so load failures that arrive then show no message or dialog.
   */
  private boolean onPaused = false;

  //fields
  private EventType selectedEventsType;
  private TextView btnMyEvents;
  private TextView btnTransferred;
  private TextView btnSold;
  /**
   * Whether this layout is already refreshing decides if loadEvents also shows the progress bar.
   */
  private SwipeRefreshLayout listRefresh;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // An Intent for this same activity is handed to authenticateRedirectIntent, and the rest of
    // onCreate depends on that call returning true.
    Intent intent = new Intent(getApplicationContext(), MyEventsActivity.class);

    if (authenticateRedirectIntent(AuthType.FLASHSEATS, intent))
    {
      setContentView(R.layout.activity_flash_seats_events);

      btnMyEvents = (TextView) findViewById(R.id.btnMyEvents);
      btnMyEvents.setOnClickListener(btnMyEventsClickListener);

      btnTransferred = (TextView) findViewById(R.id.btnTransferred);
      btnTransferred.setOnClickListener(btnTransferredClickListener);

      btnSold = (TextView) findViewById(R.id.btnSold);
      btnSold.setOnClickListener(btnSoldClickListener);

      // This must be assigned before the default tab is selected below, because that selection
      // loads orders and loadEvents reads listRefresh.
      listRefresh = (SwipeRefreshLayout) findViewById(R.id.list_refresh);

      //set up default tab
      setSelectedEventsType(EventType.MYEVENTS);

      // Tracking is set after the default tab is chosen because prepareForTracking reads
      // selectedEventsType; passing true skips the after-load tracking on this first call.
      prepareForTracking(true);

      if (listRefresh != null)
      {
        listRefresh.setColorSchemeResources(R.color.axsSdkPrimaryColor);

        listRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
          @Override
          public void onRefresh()
          {
            // A pull-to-refresh passes silent as false, but no progress bar appears, because
            // isRefreshing is already true at that point.
            loadEvents(false);
          }
        });
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_fsmy_events, menu);
    return true;
  }

  @Override
  public void onBackPressed()
  {
    // Back on the transferred or sold tab switches to my events and reloads instead of leaving;
    // only from my events does Back close the activity.
    if (selectedEventsType == EventType.TRANSFERRED)
    {
      setSelectedEventsType(EventType.MYEVENTS);

      prepareForTracking(false);
    }
    else if (selectedEventsType == EventType.SOLD)
    {
      setSelectedEventsType(EventType.MYEVENTS);

      prepareForTracking(false);
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean consumed = false;
    switch (item.getItemId()) {
      // The home button goes through onBackPressed, so the up arrow also returns to the my events
      // tab first.
      case android.R.id.home:
        onBackPressed();
        break;

      default:
        consumed = super.onOptionsItemSelected(item);
        break;
    }

    return consumed;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    onPaused = false;
  }

  @Override
  public void onPause()
  {
    super.onPause();

    onPaused = true;
  }

  /**
   * The progress bar is skipped when silent is true or when the swipe layout is already spinning.
   * For example, loadOrders with a non-empty cache calls loadEvents(true), so no progress bar
   * appears.
   */
  private void loadEvents(boolean silent)
  {
    if(!listRefresh.isRefreshing() && !silent)
    {
      showProgressBar(R.id.progress_bar);
    }

    UserManager.getInstance().getUserEvents(new OnEventsReceivedListener()
    {
      @Override
      public void onEventsReceived(List<Order> events)
      {
        // The success path updates the list even while the activity is paused; only the failure
        // path checks onPaused.
        setUpListView(events);
        handleActivityIndicators();
      }

      @Override
      public void onEventsReceivedFailure(OrderResponse orderResponse)
      {
        // While paused, a failure changes nothing, not even the indicators; they are hidden here
        // only when the activity is in the foreground.
        if(!onPaused)
        {
          handleActivityIndicators();

          // A null response gets a generic toast, error code 401 gets a non-cancelable dialog, and
          // any other code shows no message.
          if(orderResponse == null)
          {
            Toast.makeText(MyEventsActivity.this, getBaseContext().getResources().getString(R.string.events_api_error), Toast.LENGTH_LONG).show();
          }
          else if(orderResponse.errorCode == 401)
          {
            new AlertDialog.Builder(MyEventsActivity.this)
                    .setTitle(getResources().getString(R.string.login_error))
                    .setMessage(getResources().getString(R.string.logged_in_on_another_device))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                      public void onClick(DialogInterface dialog, int id)
                      {
                        // User data is cleared before the restart at login, and NEW_TASK together
                        // with CLEAR_TASK clears the existing task, so Back cannot return to this
                        // list.
                        UserManager.getInstance().clearUserData();
                        Intent intent = new Intent(BaseActivity.getCurrentInstance(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                      }
                    }).show();
          }
        }
      }
    });
  }

  private void setUpListView(List<Order> orders)
  {
    TextView noEventsMessageTextView = (TextView)findViewById(R.id.noEventsNote);
    FrameLayout contentFrameLayout = (FrameLayout)findViewById(R.id.myEventsContent);

    // A non-empty list shows the current tab's fragment. An empty list hides the content frame and
    // shows the HTML note, but only when the note view exists; otherwise nothing changes.
    if(orders.size() > 0)
    {
      if(contentFrameLayout != null)
      {
        contentFrameLayout.setVisibility(FrameLayout.VISIBLE);
      }

      // showOrders creates a new fragment each time, so every load replaces the tab content rather
      // than updating it.
      showOrders();
    }
    else if (noEventsMessageTextView != null)
    {
      if (contentFrameLayout != null)
      {
        contentFrameLayout.setVisibility(FrameLayout.GONE);
      }

      noEventsMessageTextView.setVisibility(TextView.VISIBLE);
      noEventsMessageTextView.setText(Html.fromHtml(getResources().getString(R.string.note_fs_no_events)));
    }
  }

  /**
   * Both indicators are stopped together because either one may have started the load: the
   * progress bar for button and tab loads, the swipe spinner for pull-to-refresh.
   */
  private void handleActivityIndicators()
  {
    // Hide activity indicators
    hideProgressBar(R.id.progress_bar);
    listRefresh.setRefreshing(false);
  }

  private void setSelectedEventsType(EventType selectedEventsType)
  {
    this.selectedEventsType = selectedEventsType;
    // Only the selected tab's label is bolded and the other two are set to normal; the default
    // case leaves all fonts unchanged.
    switch (this.selectedEventsType)
    {
      case MYEVENTS:
        btnMyEvents.setTypeface(null, Typeface.BOLD);
        btnTransferred.setTypeface(null, Typeface.NORMAL);
        btnSold.setTypeface(null, Typeface.NORMAL);
        break;
      case TRANSFERRED:
        btnMyEvents.setTypeface(null, Typeface.NORMAL);
        btnTransferred.setTypeface(null, Typeface.BOLD);
        btnSold.setTypeface(null, Typeface.NORMAL);
        break;
      case SOLD:
        btnMyEvents.setTypeface(null, Typeface.NORMAL);
        btnTransferred.setTypeface(null, Typeface.NORMAL);
        btnSold.setTypeface(null, Typeface.BOLD);
        break;
      default:
        break;
    }

    // Every tab change, including the first one in onCreate, reloads orders, so the new tab shows
    // cached data at once when there is any.
    loadOrders();
  }

  private void showOrders()
  {
    // Any exception from the fragment transaction, such as a commit after the state has been
    // saved, is caught and printed, so a late load callback does not crash the activity.
    try
    {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      switch (selectedEventsType)
      {
        case MYEVENTS:
          MyEventsFragment activeEvents = new MyEventsFragment();
          transaction.replace(R.id.myEventsContent, activeEvents);
          transaction.commit();
          break;
        case TRANSFERRED:
          TransferredTicketsFragment transferredTickets = new TransferredTicketsFragment();
          transaction.replace(R.id.myEventsContent, transferredTickets);
          transaction.commit();
          break;
        case SOLD:
          SoldTicketsFragment soldTickets = new SoldTicketsFragment();
          transaction.replace(R.id.myEventsContent, soldTickets);
          transaction.commit();
          break;
        default:
          break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void loadOrders()
  {
    List<Order> orders = UserManager.getInstance().getCachedOrders();

    // With an empty cache, a single visible fetch runs; otherwise the cached orders are shown
    // first and then refreshed.
    if (orders.size() == 0)
    {
      loadEvents(false);
    }
    else
    {
      // set up tab data from cache while trying to refresh events
      setUpListView(orders);
      // silent is true here because content is already on screen, so no progress bar covers it
      // during the refresh.
      loadEvents(true);
    }
  }

  /**
   * Each tab listener selects its tab and then tracks with onLoad set to false, which also
   * triggers the after-load tracking.
   */
  final View.OnClickListener btnMyEventsClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      setSelectedEventsType(EventType.MYEVENTS);
      prepareForTracking(false);
    }
  };

  final View.OnClickListener btnTransferredClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      setSelectedEventsType(EventType.TRANSFERRED);
      prepareForTracking(false);
    }
  };

  final View.OnClickListener btnSoldClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      setSelectedEventsType(EventType.SOLD);
      prepareForTracking(false);
    }
  };

  /**
   * Only the my events and transferred cases set a page name and type; any other tab reaches
   * default, which leaves the previous values unchanged.
   */
  private void prepareForTracking(boolean onLoad)
  {
    switch (selectedEventsType)
    {
      case MYEVENTS:
        setTrackPageName("fs my events");
        setTrackPageType("fs my events");
        break;
      case TRANSFERRED:
        setTrackPageName("fs transferred tickets");
        setTrackPageType("fs transfer flow");
        break;
      default:
        break;
    }

    // Page load tracking covers the initial call
    if(!onLoad)
    {
      // This runs for tab clicks and Back navigation, which pass false; the first call from
      // onCreate passes true and skips it.
      performAfterLoadTracking();
    }
  }
}
