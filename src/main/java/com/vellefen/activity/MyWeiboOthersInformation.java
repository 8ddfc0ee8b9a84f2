/*
 * Shows another user's profile, with a header of avatar, name, gender, location, counts and follow
 * and direct-message buttons, above a list of that user's statuses. The activity is started either
 * with a User under "USER" or with a name under "userName". In the second case the user is fetched
 * in AsyncClass.doInBackground before anything is loaded. Every load runs through AsyncClass,
 * which calls the OthersInformationDataMoudle singleton off the main thread. onPostExecute then
 * copies the module's status list and parallel favourite flags into `list` and `favID`, which
 * MyWeiboOthersInforListAdapter reads by position. The flags unClickFlag and unClickHeaderOrFooter
 * block taps while a load runs, and the static unAsyncClass makes a task that finishes after the
 * screen is left skip every view update.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.IndexLoadDataModule.LoadType;
import com.vellefen.module.OthersInformationDataMoudle;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.setting.ThumbnailConfig;
import com.vellefen.theme.Theme;
import com.vellefen.utils.EmotionUtil;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.Count;
import weibo4j.User;

public class MyWeiboOthersInformation
    extends SettingBaseActivity
{
    /**
     * Item ids for the options menu, added in onCreateOptionsMenu and matched in
     * onMenuItemSelected.
     */
    private static final int REFERAH = 1;
    private static final int BACK_TO_INDEX = 2;
    /**
     * Static, so one value is shared by all instances of this activity. The back button and back
     * key set it to true, and onCreate sets it back to false. While it is true, onPostExecute
     * skips all view work and only sets WeiboOnlineManager.toast to -1.
     */
    private static boolean unAsyncClass = false;
    /**
     * Statuses shown by the adapter, so adapter position i shows list.get(i). The field is
     * replaced wholesale by the data module's list after each load and after a deletion seen in
     * onResume. It must be non-null before the adapter is attached, because getCount reads its
     * size.
     */
    private List<weibo4j.Status> list;
    /**
     * Favourite flag per status, parallel to `list`: favID.get(i) says whether list.get(i) is
     * favourited. getView and the long-click dialog both index it by the same position, so it
     * needs an entry for every index of `list`.
     */
    private List<Boolean> favID = new ArrayList<Boolean>();
    private ListView myWeiboOthersInforListView;
    private MyWeiboOthersInforListAdapter myWeiboOthersInforListAdapter;
    /**
     * Spinner in the list header, shown for FILLDATA and REFRESH loads.
     */
    private ProgressBar headerpb;
    /**
     * Spinner in the list footer, shown for LOADMORE loads.
     */
    private ProgressBar pb;
    private ImageView myWeiboOhtersInforBackImageHover;
    private ImageView myWeiboOthersInforFollowButtonHover;
    private ImageView myWeiboOthersInforDirectMessageHover;
    private ImageView myWeiboOthersInforReferenceMeHover;
    private Button myWeiboOthersInforFocusButton;
    private Button myWeiboOthersInforFenceButton;
    private Button myWeiboOthersInforMaterialButton;
    private TextView myWeiboOthersTheWeiboCount;
    /**
     * True while the follow button offers "unfollow". dataOfFollowAndDirectMessage sets it from
     * focusHer, and existsFriendClickEvent flips it after a successful call.
     */
    private boolean mimeExistsFriendOthers = false;
    /**
     * Copied from the module's getFocusHer after the first load. It chooses between the follow and
     * unfollow button states.
     */
    private boolean focusHer = false;
    /**
     * Copied from the module's getFocousMine after the first load. It chooses the "follows you"
     * text and whether the direct-message button is visible.
     */
    private boolean focusMine = false;
    RelativeLayout headeRelativeLayout;
    TextView headerTextView;
    RelativeLayout footerRelativeLayout;
    TextView footerTextView;
    private TextView myWeiboOhtersInforWetherFollowTextView;
    private ImageView myWeiboOthersInforAvatarImage;
    private ImageView myWeiboOthersInforDirectMessage;
    private Button myWeiboOthersInforFollowButton;
    private TextView myWeiboOthersInforLoc;
    private TextView myWeiboOthersInforSex;
    private TextView myWeiboOthersInforScreenName;
    /**
     * Profile being shown. It comes from the "USER" extra, or is fetched by name in
     * doInBackground, and stays null until then. Click handlers check it before use.
     */
    User user;
    /**
     * Name from the "userName" extra. doInBackground and onPostExecute branch on which of user and
     * usn is null.
     */
    private String usn;
    /**
     * True while a refresh or load-more runs. Row clicks and long clicks do nothing while it is
     * set.
     */
    private boolean unClickFlag = false;
    /**
     * Set by the header and footer clicks before a task starts, so that repeated taps cannot queue
     * a second load. It is cleared in onPostExecute, or straight away when there is no network.
     */
    private boolean unClickHeaderOrFooter = false;
    /**
     * Row currently drawn in its pressed style. onPause and the dialog handlers restore its normal
     * background and null it.
     */
    public View viewTemp = null;
    /**
     * Created in fillData only when user is non-null. The adapter uses it for status thumbnails,
     * so it must exist before any row with a thumbnail binds.
     */
    private WeiboCacheImage userProfileCacheImage;

    /**
     * Swaps a row's three background pieces to the selected drawables on press and back on release
     * or cancel. Returning false leaves the event unconsumed, so click and long-click handling
     * still happen.
     */
    View.OnTouchListener indexItemTouchEvent = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            Theme theme=new Theme(MyWeiboOthersInformation.this);
            RelativeLayout timeLineItemTop=(RelativeLayout)v.findViewById(R.id.timelime_item_top);
            RelativeLayout timeLineItemBottom=(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
            if (event.getAction()==MotionEvent.ACTION_DOWN)
            {
                v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
                timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
                timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
            {
                v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
                timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
                timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
            }
            return false;
        }
    };

    /**
     * Sets the static flag before finishing so that a load still running ignores its result
     * instead of touching destroyed views.
     */
    View.OnClickListener backOnClickEvent = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            unAsyncClass = true;
            MyWeiboOthersInformation.this.finish();
        }
    };
    /**
     * Header tap reloads the first page. The guard flag is set before the network check, and
     * jugeWetherNetwork clears it again when offline.
     */
    View.OnClickListener onHeaderClickEvent = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            if (!unClickHeaderOrFooter)
            {
                unClickHeaderOrFooter = true;
                jugeWetherNetwork(LoadType.REFRESH);
            }

        }
    };
    /**
     * Footer tap appends the next page, guarded the same way as the header tap.
     */
    View.OnClickListener onFooterClickEvent = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            if (!unClickHeaderOrFooter)
            {
                unClickHeaderOrFooter = true;
                jugeWetherNetwork(LoadType.LOADMORE);
            }
        }
    };

    /**
     * Row tap. It highlights the row, keeps it in viewTemp so onPause can restore it, and opens
     * MyWeiboDetailText with the position and the Serializable status.
     */
    View.OnClickListener othersInforItemClickEvent = new View.OnClickListener()
    {

        // Zero offset, matching the adapter's LAYOUT_INDEX. getView sets each row's id to its
        // adapter position plus this value, so v.getId() - LAYOUT_INDEX is the index into `list`.
        // For example, the fourth status row has id 3 and maps to list.get(3). The ListView's
        // header row does not shift this, because getView receives positions that exclude the
        // header.
        public final int LAYOUT_INDEX = 0;
        public void onClick(View v)
        {
            if (!unClickFlag)
            {
                Theme theme=new Theme(MyWeiboOthersInformation.this);
                RelativeLayout timeLineItemTop=(RelativeLayout)v.findViewById(R.id.timelime_item_top);
                RelativeLayout timeLineItemBottom=(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
                v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
                timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
                timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
                viewTemp = v;
                Intent intent = new Intent();
                intent.setClass(MyWeiboOthersInformation.this, MyWeiboDetailText.class);
                intent.putExtra("WHICHCLASS", "OtherInformationAct");
                // Row id minus the offset gives the index into `list`.
                intent.putExtra("WHICHPOSITION", v.getId() - LAYOUT_INDEX);
                intent.putExtra("STATUS", (Serializable)list.get(v.getId() - LAYOUT_INDEX));
                startActivity(intent);
            }

        }
    };
    /**
     * Long press. It highlights the row and opens a dialog titled with the author's name, with
     * items from an array resource. Choice 0 adds or removes the favourite. Choice 1 opens NewBlog
     * with the status and FeedBack 4. Choice 2 opens NewBlog with the text, author name, status id
     * and FeedBack 3. Returning true consumes the press so no click follows. While unClickFlag is
     * set it returns false, and the click handler is blocked by the same flag.
     */
    View.OnLongClickListener indexItemLongClickEvent = new View.OnLongClickListener()
    {

        public final int LAYOUT_INDEX = 0;
        public boolean onLongClick(View v)
        {
            if (!unClickFlag)
            {
                final Theme theme=new Theme(MyWeiboOthersInformation.this);
                final RelativeLayout timeLineItemTop=(RelativeLayout)v.findViewById(R.id.timelime_item_top);
                final RelativeLayout timeLineItemBottom=(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
                v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
                timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
                timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
                viewTemp = v;
                // Same id-to-index mapping as the click handler, shared by `list` and `favID`.
                final int positon = v.getId() - LAYOUT_INDEX;
                final weibo4j.Status s = (weibo4j.Status) list.get(positon);
                final User u = s.getUser();
                // Favourite state at the time of the press. true means choice 0 removes the
                // favourite and false means it adds one.
                final Boolean showImage = (Boolean) favID.get(positon);
                final ImageView ivFavImage = (ImageView) v.findViewById(R.id.fav_bottom_image);
                final RelativeLayout fav_bottom_layout = (RelativeLayout) v.findViewById(R.id.fav_bottom_layout);
                // Stretches the favourite overlay to the row's current height so it covers the
                // whole row once shown.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, v.getHeight());
                fav_bottom_layout.setLayoutParams(lp);
                new AlertDialog.Builder(MyWeiboOthersInformation.this).setTitle(u.getScreenName())
                    .setItems(R.array.alert_my_weibo_index_item_long_event, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            switch (whichButton)
                            {
                                case 0:
                                    ConnectivityManager cwjManager;
                                    cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo info = cwjManager.getActiveNetworkInfo();
                                    // getActiveNetworkInfo returns null when no network is active,
                                    // so both checks are needed before calling the service.
                                    if (info != null && info.isAvailable())
                                    {
                                        final WeiboOnlineManager manager = WeiboOnlineManager.getInstance();
                                        final ProgressDialog progressDlg = new ProgressDialog(MyWeiboOthersInformation.this);
                                        progressDlg.setCancelable(true);
                                        progressDlg.show();
                                        // The Handler is created on the main thread, so each
                                        // posted runnable runs on the main thread after 500 ms,
                                        // once the progress dialog has been shown. The favourite
                                        // call therefore runs on the main thread.
                                        if (showImage)
                                        {
                                            progressDlg.setMessage(getString(R.string.waitdelete));
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    boolean b = manager.destroyFavorite(s);
                                                    if (b)
                                                    {
                                                        // Updates the shared flag as well as this row's
                                                        // views, so the overlay stays correct when getView
                                                        // rebinds this position later.
                                                        favID.set(positon, false);
                                                        fav_bottom_layout.setVisibility(View.GONE);
                                                        ivFavImage.setVisibility(View.GONE);
                                                        centerInScreenToast(getString(R.string.delete_favorite));
                                                    }
                                                    else
                                                    {
                                                        centerInScreenToast(getString(R.string.un_delete_store));
                                                    }
                                                    progressDlg.cancel();
                                                }
                                            }, 500);
                                        }
                                        else
                                        {
                                            progressDlg.setMessage(getString(R.string.waitadd));
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    boolean b = manager.createFavorite(s);
                                                    if (b)
                                                    {
                                                        // Records the new favourite, so getView shows the
                                                        // overlay for this position from now on.
                                                        favID.set(positon, true);
                                                        fav_bottom_layout.setVisibility(View.VISIBLE);
                                                        ivFavImage.setVisibility(View.VISIBLE);
                                                        centerInScreenToast(getString(R.string.store_favorite));
                                                    }
                                                    else
                                                    {
                                                        centerInScreenToast(getString(R.string.un_add_store));
                                                    }
                                                    progressDlg.cancel();
                                                }
                                            }, 500);
                                        }
                                    }
                                    else
                                    {
                                        centerInScreenToast(getString(R.string.connection_fail));
                                    }
                                    // Only choice 0 restores the row here. Choices 1 and 2 start
                                    // NewBlog, and that leaves the row highlighted until onPause
                                    // restores it.
                                    if (viewTemp != null)
                                        viewTemp.setBackgroundDrawable(theme
                                            .getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
                                    timeLineItemTop.setBackgroundDrawable(theme
                                        .getDrawableFromIdentifier(R.drawable.timeline_item_1));
                                    timeLineItemBottom.setBackgroundDrawable(theme
                                        .getDrawableFromIdentifier(R.drawable.timeline_item_3));
                                    viewTemp = null;
                                    break;
                                case 1:
                                    // NewBlog is told its mode through the integer "FeedBack"
                                    // extra. Here it is 4, with the whole status under "Status".
                                    Intent transmitIntent = new Intent(MyWeiboOthersInformation.this, NewBlog.class);
                                    transmitIntent.putExtra("Status", s);
                                    transmitIntent.putExtra("FeedBack", 4);
                                    startActivityForResult(transmitIntent, 0);
                                    break;
                                case 2:
                                    // Mode 3 carries the status text, author name and the status
                                    // id as a string ("sID").
                                    Intent intent = new Intent(MyWeiboOthersInformation.this, NewBlog.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("content", s.getText().toString());
                                    mBundle.putString("screenName", u.getScreenName());
                                    intent.putExtras(mBundle);
                                    intent.putExtra("sID", "" + s.getId());
                                    intent.putExtra("FeedBack", 3);
                                    intent.putExtra("weiboOrReply", false);
                                    startActivityForResult(intent, 0);
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Cancel restores the row's normal background and forgets it, as choice 0
                        // does.
                        if (viewTemp != null)
                            viewTemp.setBackgroundDrawable(theme
                                .getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
                        timeLineItemTop.setBackgroundDrawable(theme
                            .getDrawableFromIdentifier(R.drawable.timeline_item_1));
                        timeLineItemBottom.setBackgroundDrawable(theme
                            .getDrawableFromIdentifier(R.drawable.timeline_item_3));
                        viewTemp = null;
                    }
                }).create().show();
                return true;
            }
            return false;
        }
    };
    /**
     * Toggles following. mimeExistsFriendOthers mirrors what the button shows: true shows
     * "unfollow" and false shows "follow". The button and flag are switched after the call, unless
     * the call failed (toast 1).
     */
    View.OnClickListener existsFriendClickEvent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
           
            // Same network check as elsewhere. Offline, the button state is left alone and only a
            // toast is shown.
            ConnectivityManager cwjManager;
            cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cwjManager.getActiveNetworkInfo();

            if (info != null && info.isAvailable())
            {
                final ProgressDialog dialog = new ProgressDialog(MyWeiboOthersInformation.this);
                dialog.setMessage(getString(R.string.loadnow));
                dialog.setIndeterminate(true);// 设置是否为不明确的状态
                dialog.setCancelable(true);// 设置ProgressDialog可以按退将键取消
                dialog.show();
                // The 500 ms post lets the indeterminate dialog appear first. The runnable then
                // runs on the main thread, since this Handler is created there.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    { 
                        Theme theme=new Theme(MyWeiboOthersInformation.this);
                        WeiboOnlineManager wbOM = WeiboOnlineManager.getInstance();
                        if (mimeExistsFriendOthers)
                        {
                            // The user id is passed as its decimal string.
                            wbOM.destroyFriendship(user.getId() + "");
                            // WeiboOnlineManager.toast is a static status field read right after
                            // the call.
                            if (WeiboOnlineManager.toast != 1)
                            {
                                myWeiboOthersInforFollowButton.setText(R.string.material_foucs);
                                myWeiboOthersInforFollowButton.setBackgroundDrawable(theme
                                    .getDrawableFromIdentifier(R.drawable.profile_follow));
                                mimeExistsFriendOthers = false;
                            }
                        }
                        else
                        {
                            wbOM.createFriendship(user.getId() + "");
                            if (WeiboOnlineManager.toast != 1)
                            {
                                myWeiboOthersInforFollowButton.setText(R.string.unfollow);
                                myWeiboOthersInforFollowButton.setBackgroundDrawable(theme
                                    .getDrawableFromIdentifier(R.drawable.profile_unfollow));
                                mimeExistsFriendOthers = true;
                            }
                        }
                        // The dialog closes whatever the outcome of the call.
                        dialog.cancel();
                    }
                }, 500);
            }
            else
            {
                centerInScreenToast(getString(R.string.connection_fail));
            }

        }
    };
    /**
     * Opens NewBlog in mode 7 to write a direct message. With no user it passes empty id and name
     * strings.
     */
    View.OnClickListener directMessageClickEvent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            String idString = "", screenName = "";
            if (user != null)
            {
                idString = String.valueOf(user.getId());
                screenName = user.getScreenName();
            }
            Intent intent = new Intent(MyWeiboOthersInformation.this, NewBlog.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("screenName", screenName);
            mBundle.putString("directMessageID", idString);
            intent.putExtra("FeedBack", 7);
            intent.putExtras(mBundle);
            startActivityForResult(intent, 0);
        }
    };
    /**
     * Opens NewBlog in mode 2 with the profile's screen name, to write a status that mentions this
     * user. With no user the name is an empty string.
     */
    View.OnClickListener referencemeOnclickEvent = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            String screenName = "";
            if (user != null)
            {
                screenName = user.getScreenName();
            }
            Intent intent = new Intent(MyWeiboOthersInformation.this, NewBlog.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("screenName", screenName);
            intent.putExtra("FeedBack", 2);
            intent.putExtras(mBundle);
            MyWeiboOthersInformation.this.startActivityForResult(intent, 0);
        }
    };
    /**
     * Back-button hover overlay: the hover image on press, the transparent one on release. Returns
     * false so the click still reaches backOnClickEvent.
     */
    View.OnTouchListener backOnTouchEvent = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                myWeiboOhtersInforBackImageHover.setImageResource(R.drawable.button_and_hometab_hover);
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                myWeiboOhtersInforBackImageHover.setImageResource(R.drawable.button_and_hometab_transparent);
            }
            return false;
        }
    };
    /**
     * Same hover handling for the follow button's overlay.
     */
    View.OnTouchListener touchEvent = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                myWeiboOthersInforFollowButtonHover.setImageResource(R.drawable.button_and_hometab_hover);
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                myWeiboOthersInforFollowButtonHover.setImageResource(R.drawable.button_and_hometab_transparent);
            }
            return false;
        }
    };
    /**
     * Same hover handling for the direct-message button's overlay.
     */
    View.OnTouchListener directMessageTouchEvent = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                myWeiboOthersInforDirectMessageHover.setImageResource(R.drawable.button_and_hometab_hover);
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                myWeiboOthersInforDirectMessageHover.setImageResource(R.drawable.button_and_hometab_transparent);
            }
            return false;
        }
    };
    /**
     * Same hover handling for the mention button's overlay.
     */
    View.OnTouchListener referencemeTouchEvent = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                myWeiboOthersInforReferenceMeHover.setImageResource(R.drawable.button_and_hometab_hover);
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                myWeiboOthersInforReferenceMeHover.setImageResource(R.drawable.button_and_hometab_transparent);
            }
            return false;
        }
    };
    /**
     * Resolves <img> sources in status HTML by treating each src as a decimal drawable resource
     * id. A non-numeric src makes Integer.parseInt throw NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter()
    {

        public Drawable getDrawable(String source)
        {
            int id = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(id);
            // Html draws an ImageSpan at the drawable's bounds, so without setBounds the image
            // would have zero size. This uses the intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }

    };

    /**
     * Header "following" button: opens MaterialMore on page 1 with the user's id string and the
     * User object. It does nothing while user is null.
     */
    View.OnClickListener focusClickEvent = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            if ( user != null)
            {
                Intent intent = new Intent();
                intent.setClass(MyWeiboOthersInformation.this, MaterialMore.class);
                intent.putExtra("useridflag", 1);
                intent.putExtra("userid", user.getId()+ "");
                intent.putExtra("user", user);
                intent.putExtra("page", 1);
                startActivity(intent);
            }
        }
    };
    
    /**
     * Header "fans" button: same extras as focusClickEvent but page 2.
     */
    View.OnClickListener fenceClickEvent = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            if ( user != null)
            {
                Intent intent = new Intent();
                intent.setClass(MyWeiboOthersInformation.this, MaterialMore.class);
                intent.putExtra("useridflag", 1);
                intent.putExtra("userid", user.getId()+ "");
                intent.putExtra("user", user);
                intent.putExtra("page", 2);
                startActivity(intent);
            }
        }
    };
    
    /**
     * Header details button: same extras but page 3.
     */
    View.OnClickListener matrialClickEvent = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            if ( user != null)
            {
                Intent intent = new Intent();
                intent.setClass(MyWeiboOthersInformation.this, MaterialMore.class);
                intent.putExtra("useridflag", 1);
                intent.putExtra("userid", user.getId()+ "");
                intent.putExtra("user", user);
                intent.putExtra("page", 3);
                startActivity(intent);
            }
        }
    };
    
    
    
    /**
     * requestWindowFeature must come before setContentView, as Android requires. The extras are
     * read before InitUI because fillData and the first load depend on user and usn. Either extra
     * may be absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_weibo_others_infor);
        // A previous instance may have left the shared static flag set, which would make this
        // instance's first load discard its result.
        unAsyncClass = false;
        user = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            user = (User)extras.get("USER");
            usn = (String)extras.get("userName");
        }
        InitUI();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tells the module which user this screen shows each time it returns to the front.
        if (user != null)
            OthersInformationDataMoudle.getInstance().select(user);

        WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(this);
        // A store value of 1 from the manager makes the screen re-read the favourite flags,
        // re-attach the adapter and scroll to the saved position. Both values are then reset to -1
        // so this happens once per change.
        if (weiboDOM.getStore() == 1)
        {
            OthersInformationDataMoudle othersInformationDataMoudle = OthersInformationDataMoudle.getInstance();
            favID = othersInformationDataMoudle.getFavouriteID();
            myWeiboOthersInforListView.setAdapter(myWeiboOthersInforListAdapter);
            // -1 means no position was saved, so the list keeps its scroll.
            if (weiboDOM.getWhichPosition() != -1)
            {
                myWeiboOthersInforListView.setSelection(weiboDOM.getWhichPosition());
            }
            weiboDOM.setWhichPosition(-1);
            weiboDOM.setStore(-1);
        }
        // A non-zero delete marker makes the module re-read its data. The list and flags are
        // swapped in and the list is redrawn.
        if (weiboDOM.getIndexDelete() != 0)
        {
            OthersInformationDataMoudle othersInformationDataMoudle = OthersInformationDataMoudle.getInstance();
            othersInformationDataMoudle.getAfterRefresh(this);
            list = othersInformationDataMoudle.getOthersInformationListData();
            favID = othersInformationDataMoudle.getFavouriteID();
            myWeiboOthersInforListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the row that a click or long-click highlighted to its normal background. This covers
     * leaving for a detail or compose screen.
     */
    protected void onPause()
    {
        super.onPause();
        if (viewTemp!=null)
        {
        Theme theme=new Theme(this);
        RelativeLayout timeLineItemTop=(RelativeLayout)viewTemp.findViewById(R.id.timelime_item_top);
        RelativeLayout timeLineItemBottom=(RelativeLayout)viewTemp.findViewById(R.id.timelime_item_bottom);
        viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
        timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
        timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
        viewTemp=null;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The flag is set after super.onBackPressed, which already finishes the activity, so a
        // running task still sees it before its onPostExecute.
        unAsyncClass = true;
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Clears the menu first so that calling this again does not add the two items twice.
        menu.clear();
        MenuItem menuRefresh = menu.add(0, REFERAH, 0, R.string.refresh);
        MenuItem menuBackIndex = menu.add(0, BACK_TO_INDEX, 0, R.string.menu_back_index);
        menuRefresh.setIcon(R.drawable.vellefen_menu_refresh);
        menuBackIndex.setIcon(R.drawable.vellefen_menu_home);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        switch (item.getItemId())
        {
            case REFERAH:
                // Unlike the header tap, the guard flags are only set once doInBackground runs.
                jugeWetherNetwork(LoadType.REFRESH);
                break;
            case BACK_TO_INDEX:
                Intent mainIntent = new Intent();
                mainIntent.setClass(MyWeiboOthersInformation.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are closed, and finish() also closes this one.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Order matters here. addFooter inflates the header and footer and assigns the header's
     * buttons and text views. fillData writes into those views, so it must run after addFooter.
     * `list` must exist before setAdapter, because getCount reads its size. The follow and
     * direct-message buttons stay hidden until the first load tells dataOfFollowAndDirectMessage
     * what to show.
     */
    private void InitUI()
    {
        Theme theme=new Theme(this);
        ImageView rlBG=(ImageView)findViewById(R.id.detailbg);
        RelativeLayout myWeiboOthersInforLayout = (RelativeLayout) findViewById(R.id.my_weibo_others_infor_layout);
        ImageView myWeiboOhtersInforBackImage = (ImageView) findViewById(R.id.my_weibo_others_infor_backimage);
        myWeiboOthersInforFollowButton = (Button) findViewById(R.id.my_weibo_others_infor_follow);
        myWeiboOthersInforScreenName = (TextView) findViewById(R.id.my_weibo_others_infor_screen_name);
        ImageView myWeiboOthersInforAvatarMask = (ImageView) findViewById(R.id.my_weibo_others_infor_avatar_mask);
        myWeiboOthersInforAvatarImage = (ImageView) findViewById(R.id.my_weibo_others_infor_avatar_iamge);
        myWeiboOthersInforSex = (TextView) findViewById(R.id.my_weibo_others_infor_sex);
        myWeiboOthersInforLoc = (TextView) findViewById(R.id.my_weibo_others_infor_loc);
        ImageView myWeiboOthersInforReferenceMe = (ImageView) findViewById(R.id.my_weibo_others_infor_reference_me);
        myWeiboOthersInforDirectMessage = (ImageView) findViewById(R.id.my_weibo_others_infor_directmessage);
        myWeiboOthersInforListView = (ListView) findViewById(R.id.my_weibo_othersinfor_list);
        myWeiboOhtersInforBackImageHover = (ImageView) findViewById(R.id.my_weibo_others_infor_backimage_hover);
        myWeiboOthersInforFollowButtonHover = (ImageView) findViewById(R.id.my_weibo_others_infor_follow_hover);
        myWeiboOthersInforReferenceMeHover = (ImageView) findViewById(R.id.my_weibo_others_infor_reference_me_hover);
        myWeiboOthersInforDirectMessageHover = (ImageView) findViewById(R.id.my_weibo_others_infor_directmessage_hover);

        rlBG.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_background));
        myWeiboOthersInforLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_3));
        myWeiboOhtersInforBackImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_button_back));
        myWeiboOthersInforAvatarMask.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_avatar_mask));
        myWeiboOthersInforAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
        myWeiboOthersInforFollowButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_unfollow));
        myWeiboOthersInforReferenceMe.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button_at));
        myWeiboOthersInforDirectMessage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button_mail));
        myWeiboOthersInforSex.setTextColor(theme.getColorFromIdentifier(R.string.Detail_Name_color));
        myWeiboOthersInforLoc.setTextColor(theme.getColorFromIdentifier(R.string.Detail_Name_color));
        myWeiboOthersInforScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Title_color));
        myWeiboOthersInforScreenName.setShadowLayer((float) 0.3, (float)0.0, (float)1.0, theme.getColorFromIdentifier( R.string.Mask_Title_shaow));    

        // Hidden until the follow state is known after the first load.
        myWeiboOthersInforFollowButton.setVisibility(View.INVISIBLE);
        myWeiboOthersInforDirectMessage.setVisibility(View.INVISIBLE);

        myWeiboOthersInforFollowButton.setOnClickListener(existsFriendClickEvent);
        myWeiboOthersInforDirectMessage.setOnClickListener(directMessageClickEvent);
        myWeiboOhtersInforBackImage.setOnClickListener(backOnClickEvent);

        myWeiboOthersInforReferenceMe.setOnClickListener(referencemeOnclickEvent);

        myWeiboOthersInforFollowButton.setOnTouchListener(touchEvent);
        myWeiboOthersInforDirectMessage.setOnTouchListener(directMessageTouchEvent);
        myWeiboOhtersInforBackImage.setOnTouchListener(backOnTouchEvent);
        myWeiboOthersInforReferenceMe.setOnTouchListener(referencemeTouchEvent);

        // The adapter constructor only keeps the context and theme, so `list` can be created after
        // it.
        myWeiboOthersInforListAdapter = new MyWeiboOthersInforListAdapter(this);
        // The header and footer are added before setAdapter. Older Android versions throw
        // IllegalStateException if addHeaderView is called after an adapter is set.
        addFooter();
        fillData();
        list = new ArrayList<weibo4j.Status>();
        list.clear();
        // Empties any flags left in the initial list, so `favID` starts aligned with the empty
        // `list`.
        favID.clear();
        myWeiboOthersInforListView.setAdapter(myWeiboOthersInforListAdapter);
        // Starts the first load. When offline it only toasts, and the list stays empty.
        jugeWetherNetwork(LoadType.FILLDATA);
    }

    /**
     * Fills the header from `user`. It does nothing when user is null, which happens when the
     * screen was started by name. In that case onPostExecute calls it again once the user has been
     * fetched.
     */
    private void fillData()
    {
        if (user != null)
        {
            Theme theme=new Theme(this);
            userProfileCacheImage = new WeiboCacheImage();
            myWeiboOthersInforScreenName.setText(user.getScreenName());
            // The avatar is looked up in the image cache under the user id string. If it is
            // missing, urlImage may return a bitmap at once, or null while loading in the
            // background. On null the default avatar is shown until the callback replaces it.
            Bitmap avatarBitmap = userProfileCacheImage.getBitmapStream(this, String.valueOf(user.getId()));
            if (avatarBitmap != null)
            {
                myWeiboOthersInforAvatarImage.setImageBitmap(avatarBitmap);
            }
            else
            {
                Bitmap avatarBitmap1 = urlImage(userProfileCacheImage, this, String.valueOf(user.getProfileImageURL()),
                    String.valueOf(user.getId()));
                if (avatarBitmap1 == null)
                {
                    myWeiboOthersInforAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
                }
                else
                {
                    myWeiboOthersInforAvatarImage.setImageBitmap(avatarBitmap1);
                }
            }
            // Only "f" and "m" set the gender text. Any other non-null value leaves it as it was.
            String sexString = user.getGender();
            if (sexString != null)
            {
                if (sexString.equals("f"))
                {
                    myWeiboOthersInforSex.setText(R.string.felman);
                }
                else if (sexString.equals("m"))
                {
                    myWeiboOthersInforSex.setText(R.string.man);
                }
            }
            else
            {
                myWeiboOthersInforLoc.setText("");
            }
            // The location is always set from the user, whatever the gender branch did.
            myWeiboOthersInforLoc.setText(user.getLocation());
            // Kept hidden here. dataOfFollowAndDirectMessage decides visibility from focusMine.
            myWeiboOthersInforDirectMessage.setVisibility(View.INVISIBLE);
            WeiboListItemDataChange wbLIDC=new WeiboListItemDataChange(this);
            // Builds the count and label as HTML, colours it with FenceOrFollowCountColor, and
            // renders it with Html.fromHtml. The <br> tag puts the count and the label on separate
            // lines, for example a count of 120 above the "following" label.
            String str=user.getFriendsCount() + "<br>" + getString(R.string.material_foucs) + "</br>";
            str=wbLIDC.FenceOrFollowCountColor(str);
            myWeiboOthersInforFocusButton.setText(Html.fromHtml(str));
            str=user.getFollowersCount() + "<br>" + getString(R.string.material_fans) + "</br>";
            str=wbLIDC.FenceOrFollowCountColor(str);
            myWeiboOthersInforFenceButton.setText(Html.fromHtml(str));
            myWeiboOthersInforMaterialButton.setText(R.string.material_detail);
            // Concatenates the prefix string, the raw status count and the suffix string into one
            // line.
            myWeiboOthersTheWeiboCount.setText(getString(R.string.count)+user.getStatusesCount()+getString(R.string.count_blog));
        }
    }

    /**
     * Inflates the footer ("load more" text and spinner) and the header, adding both to the list.
     * The header carries the follows-you text, the three count buttons, the status count, the
     * refresh text and its spinner. A tap on the header view refreshes and a tap on the footer
     * loads more. The three buttons have their own listeners, so tapping them opens MaterialMore
     * instead.
     */
    private void addFooter()
    {
        Theme theme=new Theme(this);
        View v = LayoutInflater.from(MyWeiboOthersInformation.this).inflate(R.layout.index_list_footer, null);
        footerRelativeLayout = (RelativeLayout) v.findViewById(R.id.header_or_footer);
        footerTextView = (TextView) v.findViewById(R.id.footertext);
        footerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
        footerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
        footerTextView.setText(R.string.my_weibo_more);
        pb = (ProgressBar) v.findViewById(R.id.progress_small_title);
        pb.setVisibility(View.INVISIBLE);
        v.setOnClickListener(onFooterClickEvent);
        myWeiboOthersInforListView.addFooterView(v);
        // The same local variable `v` is reused for the header. The footer was already attached
        // above.
        v = LayoutInflater.from(MyWeiboOthersInformation.this).inflate(R.layout.my_weibo_others_infor_list_header, null);
        headeRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_center);
        myWeiboOhtersInforWetherFollowTextView = (TextView) v.findViewById(R.id.is_follow_you);
        myWeiboOthersInforFocusButton = (Button) v.findViewById(R.id.button_focus);
        myWeiboOthersInforFenceButton = (Button) v.findViewById(R.id.button_fensi);
        myWeiboOthersInforMaterialButton = (Button) v.findViewById(R.id.button_xiangxi);
        myWeiboOthersTheWeiboCount=(TextView)v.findViewById(R.id.weibo_count);
        headerTextView = (TextView) v.findViewById(R.id.refresh);

        headeRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
        myWeiboOhtersInforWetherFollowTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
        myWeiboOthersTheWeiboCount.setTextColor(theme.getColorFromIdentifier(R.string.Profile_BG_Text_color));
        headerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
        myWeiboOthersInforFocusButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.other_information_fense_follow_detail_selector));
        myWeiboOthersInforFenceButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.other_information_fense_follow_detail_selector));
        myWeiboOthersInforMaterialButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.other_information_fense_follow_detail_selector));
        myWeiboOthersInforFocusButton.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
        myWeiboOthersInforFenceButton.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
        myWeiboOthersInforMaterialButton.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
        headerTextView.setText(R.string.refresh);
        headerpb = (ProgressBar) v.findViewById(R.id.progress_small_title);
        headerpb.setVisibility(View.INVISIBLE);
        v.setOnClickListener(onHeaderClickEvent);
        myWeiboOthersInforFocusButton.setOnClickListener(focusClickEvent);
        myWeiboOthersInforFenceButton.setOnClickListener(fenceClickEvent);
        myWeiboOthersInforMaterialButton.setOnClickListener(matrialClickEvent);
        
        myWeiboOthersInforListView.addHeaderView(v);
    }

    /**
     * Sets up the follow button and follows-you text from focusHer and focusMine. It must only be
     * called with a non-null user. When the profile's id string equals WeiboOnlineManager.id, the
     * screen shows the signed-in user, so the follow button, direct-message button and follows-you
     * text are all hidden.
     */
    private void dataOfFollowAndDirectMessage()
    {
        Theme theme=new Theme(this);
        if (String.valueOf(user.getId()).equals(WeiboOnlineManager.id))
        {
            myWeiboOthersInforFollowButton.setVisibility(View.INVISIBLE);
            myWeiboOthersInforDirectMessage.setVisibility(View.INVISIBLE);
            myWeiboOhtersInforWetherFollowTextView.setVisibility(View.INVISIBLE);
        }
        else
        {
            // focusHer true shows "unfollow" and false shows "follow". The flag
            // existsFriendClickEvent reads is kept in step with the button.
            if (focusHer)
            {
                myWeiboOthersInforFollowButton.setVisibility(View.VISIBLE);
                myWeiboOthersInforFollowButton.setText(R.string.unfollow);
                myWeiboOthersInforFollowButton.setBackgroundDrawable(theme
                    .getDrawableFromIdentifier(R.drawable.profile_unfollow));
                mimeExistsFriendOthers = true;
            }
            else
            {
                myWeiboOthersInforFollowButton.setVisibility(View.VISIBLE);
                myWeiboOthersInforFollowButton.setText(R.string.material_foucs);
                myWeiboOthersInforFollowButton.setBackgroundDrawable(theme
                    .getDrawableFromIdentifier(R.drawable.profile_follow));
                mimeExistsFriendOthers = false;
            }
            // focusMine shows the matching follows-you text. The direct-message button is only
            // shown when focusMine is true.
            if (focusMine)
            {
                myWeiboOhtersInforWetherFollowTextView.setVisibility(View.VISIBLE);
                myWeiboOhtersInforWetherFollowTextView.setText(R.string.follow_now);
                myWeiboOthersInforDirectMessage.setVisibility(View.VISIBLE);
            }
            else
            {
                myWeiboOhtersInforWetherFollowTextView.setVisibility(View.VISIBLE);
                myWeiboOhtersInforWetherFollowTextView.setText(R.string.unfollow_now);
                myWeiboOthersInforDirectMessage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A new AsyncClass is created for each call, since an AsyncTask instance can only execute
     * once. Offline, both guard flags are cleared so the user can try again, and a toast is shown.
     */
    private void jugeWetherNetwork(LoadType loadType)
    {
        ConnectivityManager cwjManager;
        cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            AsyncClass async = new AsyncClass(loadType);
            async.execute();
        }
        else
        {
            unClickFlag = false;
            unClickHeaderOrFooter = false;
            centerInScreenToast(getString(R.string.connection_fail));
        }
    }

    /**
     * loadBitmap returns the bitmap at once when it can, or null. When null, the callback later
     * sets the header avatar, if the loaded bitmap is non-null.
     */
    private Bitmap urlImage(WeiboCacheImage weiboCacheImage, Context context, String url, String fileName)
    {
        Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url, new WeiboCacheImage.ImageCallback()
        {
            public void imageLoader(Bitmap bitmap, String imageUrl)
            {
                if (bitmap != null)
                {
                    myWeiboOthersInforAvatarImage.setImageBitmap(bitmap);
                }
            }
        }, fileName);
        return tempCacheBitmap;
    }

    /**
     * One load of the given type. onPreExecute shows the matching spinner on the main thread.
     * doInBackground calls the module off the main thread. onPostExecute copies the module's
     * results into the activity on the main thread.
     */
    public class AsyncClass
        extends AsyncTask<String, String, String>
    {
        OthersInformationDataMoudle othersInformationDataMoudle;
        LoadType loadType;

        public AsyncClass(LoadType loadTypeData)
        {
            loadType = loadTypeData;
            // The module is a singleton, so every task and the activity share its data.
            othersInformationDataMoudle = OthersInformationDataMoudle.getInstance();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The screen has been left, so no views are touched and only the shared toast status
            // is reset.
            if (unAsyncClass)
            {
                WeiboOnlineManager.toast = -1;
            }
            else
            {
                if (loadType.equals(LoadType.FILLDATA))
                {
                    // With "USER" given, fillData already ran in InitUI, so only the follow state
                    // is applied. With "userName", `user` was just fetched, so the header is
                    // filled here as well, before the follow state as in InitUI (fillData hides
                    // the direct-message button). fillData runs before notifyDataSetChanged so the
                    // image cache exists when rows bind.
                    if (user != null && usn == null)
                    {
                        focusHer = othersInformationDataMoudle.getFocusHer();
                        focusMine = othersInformationDataMoudle.getFocousMine();
                        dataOfFollowAndDirectMessage();
                    }
                    else if (user != null)
                    {
                        focusHer = othersInformationDataMoudle.getFocusHer();
                        focusMine = othersInformationDataMoudle.getFocousMine();
                        fillData();
                        dataOfFollowAndDirectMessage();
                    }
                }
                // `list` and `favID` are replaced for every load type, whether or not this was the
                // first load.
                list = othersInformationDataMoudle.getOthersInformationListData();
                favID = othersInformationDataMoudle.getFavouriteID();
                // A value of 1 is reset to -1 after each load.
                if (WeiboOnlineManager.toast == 1)
                {
                    WeiboOnlineManager.toast = -1;
                }
                // Rebinds every row from the newly assigned `list` and `favID`.
                myWeiboOthersInforListAdapter.notifyDataSetChanged();
                unClickFlag = false;
                unClickHeaderOrFooter = false;
                // Hides whichever spinner onPreExecute showed: the header one for FILLDATA and
                // REFRESH, the footer one otherwise.
                if (loadType.equals(LoadType.FILLDATA))
                {
                    headerpb.setVisibility(View.INVISIBLE);
                }
                else if (loadType.equals(LoadType.REFRESH))
                {
                    headerpb.setVisibility(View.INVISIBLE);
                }
                else
                {
                    pb.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            if (loadType.equals(LoadType.FILLDATA))
            {
                headerpb.setVisibility(View.VISIBLE);
            }
            else if (loadType.equals(LoadType.REFRESH))
            {
                headerpb.setVisibility(View.VISIBLE);
            }
            else
            {
                pb.setVisibility(View.VISIBLE);
            }
        }

        /**
         * FILLDATA with a User given loads its first page. With only a name, the user is fetched
         * and the `user` field is set from this background thread. If that fetch returns null
         * nothing is loaded. When both user and name are set, or both are null, FILLDATA loads
         * nothing.
         */
        @Override
        protected String doInBackground(String... params)
        {
            if (loadType.equals(LoadType.FILLDATA))
            {
                if (user != null && usn == null)
                {
                    othersInformationDataMoudle.firstLoadData(user);
                }
                else if (user == null && usn != null)
                {
                    WeiboOnlineManager wbOM = WeiboOnlineManager.getInstance();
                    String msg=usn;
                    user = wbOM.showUser(msg);
                    if (user != null)
                    {
                        othersInformationDataMoudle.firstLoadData(user);
                    }
                }
            }
            else if (loadType.equals(LoadType.REFRESH))
            {
                if (user != null)
                {
                    // Refresh and load-more also set both guard flags here. This covers the menu
                    // refresh, which does not set them beforehand.
                    unClickHeaderOrFooter = true;
                    unClickFlag = true;
                    othersInformationDataMoudle.refresh(user);
                }
            }
            else if (loadType.equals(LoadType.LOADMORE))
            {
                if (user != null)
                {
                    unClickHeaderOrFooter = true;
                    unClickFlag = true;
                    othersInformationDataMoudle.loadMore(user);
                }
            }
            // The result is not used by onPostExecute.
            return null;
        }
    }

    /**
     * Binds one status row per element of the outer `list`, reading the outer `favID` by the same
     * position. Swapping those fields and calling notifyDataSetChanged is how new data reaches the
     * screen.
     */
    public class MyWeiboOthersInforListAdapter
        extends BaseAdapter
    {

        private Context mContext;
        private LayoutInflater mInflater;
        public final int LAYOUT_INDEX = 0;
        public Theme theme;

        public MyWeiboOthersInforListAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            theme=new Theme(mContext);
        }

        @Override
        public int getCount()
        {
            // `list` must never be null while this adapter is attached.
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not the status. The listeners look the status up in
            // `list` by the row id.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, so every view whose visibility or content depends
         * on the status is set again on each bind. Thumbnails, avatar, name and verified views are
         * reset first, then set from the status.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            boolean whetherWeiboPictureFlag = false;
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.my_weibo_index_list_item, null);
                holder = new ViewHolder();
                holder.timeLineItemBg = (RelativeLayout) convertView.findViewById(R.id.timeline_item_bg);
                holder.timeLineItemContainer = (RelativeLayout) convertView.findViewById(R.id.timeline_item_container);
                holder.timeLineItemTop=(RelativeLayout) convertView.findViewById(R.id.timelime_item_top);
                holder.timeLineItemBottom=(RelativeLayout) convertView.findViewById(R.id.timelime_item_bottom);
                holder.indexAvatarMask = (ImageView) convertView.findViewById(R.id.index_avatar_mask);
                holder.indexAvatarImage = (ImageView) convertView.findViewById(R.id.index_avatar_image);
                holder.indexScreenName = (TextView) convertView.findViewById(R.id.index_screen_name);
                holder.indexVerifiedImageView = (TextView) convertView.findViewById(R.id.index_verified_image);
                holder.indexWetherWeiboPosition = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position);
                holder.indexWetherWeiboComment = (ImageView) convertView.findViewById(R.id.index_wether_weibo_comment);
                holder.indexWetherWeiboPicture = (ImageView) convertView.findViewById(R.id.index_wether_weibo_picture);
                holder.indexCreatedAt = (TextView) convertView.findViewById(R.id.index_created_at);
                holder.indexWeiboContent = (TextView) convertView.findViewById(R.id.index_weibo_content);
                holder.indexWeiboImageView = (ImageView) convertView.findViewById(R.id.index_weibo_content_image);
                holder.retweetedIndexWeiboImageView = (ImageView) convertView
                    .findViewById(R.id.retweeted_index_weibo_content_image);
                holder.fav_bottom_layout = (RelativeLayout) convertView.findViewById(R.id.fav_bottom_layout);
                holder.ivFavImage = (ImageView) convertView.findViewById(R.id.fav_bottom_image);
                holder.retweetedStatus = (RelativeLayout) convertView.findViewById(R.id.retweeted_status);
                holder.retweetedStatusBorderTop=(RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_t);
                holder.retweetedStatusBorderBottom=(RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_b);
                holder.retweetedIndexScreenNameAndContent = (TextView) convertView
                    .findViewById(R.id.retweeted_index_screen_name);
                holder.ivFavImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_fav));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text sizes are FontConfig base values plus the global font offset, applied on every
            // bind so that a changed offset reaches recycled rows.
            holder.indexScreenName.setTextSize(FontConfig.Font_User_Screen_Name_Value+FontConfig.fontChangeValue);
            holder.indexVerifiedImageView.setTextSize(FontConfig.Font_User_Verified_Value+FontConfig.fontChangeValue);
            holder.indexWeiboContent.setTextSize(FontConfig.Font_State_Content_Value+FontConfig.fontChangeValue);
            holder.retweetedIndexScreenNameAndContent.setTextSize(FontConfig.Font_State_Retweeted_Content_Value+FontConfig.fontChangeValue);
            holder.indexWeiboImageView.setVisibility(View.GONE);
            holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
            weibo4j.Status status = (weibo4j.Status) list.get(position);
            Count count = status.getCount();
            // The id stores the position so the click handlers can find the status and its
            // favourite flag.
            convertView.setId(position + LAYOUT_INDEX);
            convertView.setFocusable(true);
            convertView.setOnClickListener(othersInforItemClickEvent);
            convertView.setOnLongClickListener(indexItemLongClickEvent);
            holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
            holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
            holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
            // The avatar, mask and screen name are hidden in every row.
            holder.indexAvatarMask.setVisibility(View.GONE);
            holder.indexAvatarImage.setVisibility(View.GONE);
            holder.indexScreenName.setVisibility(View.INVISIBLE);
            holder.indexVerifiedImageView.setVisibility(View.GONE);
            // With thumbnails off, a picture only sets whetherWeiboPictureFlag, so a small picture
            // icon is shown later. With thumbnails on, the image itself is shown.
            // getThumbnail_pic() must be non-null, since length() is called on it.
            if (ThumbnailConfig.isThumbnailShow == false)
            {
                if (status.getThumbnail_pic().length() > 0)
                {
                    whetherWeiboPictureFlag = true;
                }
                else
                {
                    whetherWeiboPictureFlag = false;
                }
            }
            else if (ThumbnailConfig.isThumbnailShow == true)
            {
                if (status.getThumbnail_pic().length() > 0)
                {
                    holder.indexWeiboImageView.setVisibility(View.VISIBLE);
                    // The tag is the thumbnail URL, so the load callback can find this view with
                    // findViewWithTag. If the row has been recycled for another status, its tag no
                    // longer matches and the late bitmap is not put into it.
                    holder.indexWeiboImageView.setTag(status.getThumbnail_pic());
                    String url = status.getThumbnail_pic();
                    // The cache is tried first with the URL as the key. On a miss, urlContentImage
                    // may return a bitmap or null while loading, and on null a placeholder is
                    // shown.
                    Bitmap contentBitmap = userProfileCacheImage.getBitmapStream(mContext, url);
                    if (contentBitmap != null)
                    {
                        holder.indexWeiboImageView.setImageBitmap(contentBitmap);
                    }
                    else
                    {
                        Bitmap cacheImage = urlContentImage(userProfileCacheImage, mContext, url, url);
                        if (cacheImage == null)
                        {
                            holder.indexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
                        }
                        else
                        {
                            holder.indexWeiboImageView.setImageBitmap(cacheImage);
                        }
                    }
                }
            }
            // A missing Count object is treated the same as zero comments.
            if (count != null)
            {
                if (count.getComments() > 0)
                {
                    holder.indexWetherWeiboComment.setVisibility(View.VISIBLE);
                    holder.indexWetherWeiboComment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
                }
                else
                {
                    holder.indexWetherWeiboComment.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.indexWetherWeiboComment.setVisibility(View.GONE);
            }
            holder.indexWetherWeiboPosition.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
            // The position icon's drawable is set but the icon is always hidden.
            holder.indexWetherWeiboPosition.setVisibility(View.GONE);
            holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
            WeiboListItemDataChange dc=new WeiboListItemDataChange(mContext);
            holder.indexCreatedAt.setText(dc.dateString(status.getCreatedAt()));
            holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
            // The content is coloured by HomepageColor, then ReferenceMeColor, then turned into
            // emoticon HTML. Html.fromHtml renders it, with imageGetter resolving the emoticon
            // images.
            String contentString=status.getText().toString();
            contentString=dc.HomepageColor(contentString);
            contentString=EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(contentString));
            // A fixed size of 14 replaces the FontConfig size set above.
            holder.indexWeiboContent.setTextSize(14);
            holder.indexWeiboContent.setText(Html.fromHtml(contentString, imageGetter, null));
            // A retweeted status shows its three border pieces and "@name:text", run through the
            // same colouring and emoticon steps as the content. Otherwise the three pieces are
            // hidden.
            if (status.getRetweet_status() != null)      
            {
                holder.retweetedStatusBorderTop.setVisibility(View.VISIBLE);
                holder.retweetedStatusBorderTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_t));
                holder.retweetedStatus.setVisibility(View.VISIBLE);
                holder.retweetedStatus.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_m));
                holder.retweetedStatusBorderBottom.setVisibility(View.VISIBLE);
                holder.retweetedStatusBorderBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_b));
                weibo4j.Status retweetStatus = status.getRetweet_status();
                holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Retweet_color));
                User retweetUser = retweetStatus.getUser();
                String str="@" + retweetUser.getScreenName()+ ":" + retweetStatus.getText();
                str=dc.HomepageColor(str);
                str=EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(str));
                // A fixed size of 13 replaces the FontConfig size set above for the retweet text.
                holder.retweetedIndexScreenNameAndContent.setTextSize(13);
                holder.retweetedIndexScreenNameAndContent.setText(Html.fromHtml(str, imageGetter, null));
                if (ThumbnailConfig.isThumbnailShow == false)
                {
                    // With thumbnails off, either picture is enough to show the icon. For example,
                    // a status without a picture whose retweet has one still gets the icon.
                    if (whetherWeiboPictureFlag == false)
                    {
                        if (retweetStatus.getThumbnail_pic().length() > 0)
                        {
                            whetherWeiboPictureFlag = true;
                        }
                        else
                        {
                            whetherWeiboPictureFlag = false;
                        }
                    }
                }
                else if (ThumbnailConfig.isThumbnailShow == true)
                {
                    // With thumbnails on, the retweet's picture loads the same way as the main one
                    // and is tagged by its URL.
                    if (retweetStatus.getThumbnail_pic().length() > 0)
                    {
                        holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
                        holder.retweetedIndexWeiboImageView.setTag(retweetStatus.getThumbnail_pic());
                        String url = retweetStatus.getThumbnail_pic();
                        Bitmap retweetContentBitmap = userProfileCacheImage.getBitmapStream(mContext, url);
                        if (retweetContentBitmap != null)
                        {
                            holder.retweetedIndexWeiboImageView.setImageBitmap(retweetContentBitmap);
                        }
                        else
                        {
                            Bitmap cacheImage = urlContentImage(userProfileCacheImage, mContext, url, url);
                            if (cacheImage == null)
                            {
                                holder.retweetedIndexWeiboImageView
                                    .setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
                            }
                            else
                            {
                                holder.retweetedIndexWeiboImageView.setImageBitmap(cacheImage);
                            }
                        }
                    }
                }
            }
            else
            {
                holder.retweetedStatus.setVisibility(View.GONE);
                holder.retweetedStatusBorderTop.setVisibility(View.GONE);
                holder.retweetedStatusBorderBottom.setVisibility(View.GONE);
            }
            // The small picture icon only appears in thumbnail-off mode. In thumbnail mode the
            // images themselves are shown instead.
            if (ThumbnailConfig.isThumbnailShow == false)
            {
                if (whetherWeiboPictureFlag)
                {
                    holder.indexWetherWeiboPicture.setVisibility(View.VISIBLE);
                    holder.indexWetherWeiboPicture.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
                }
                else
                {
                    holder.indexWetherWeiboPicture.setVisibility(View.GONE);
                }
            }
            else if (ThumbnailConfig.isThumbnailShow == true)
            {
                holder.indexWetherWeiboPicture.setVisibility(View.GONE);
            }
            holder.indexVerifiedImageView.setVisibility(View.INVISIBLE);
            // Needs an entry in `favID` for this position. A favourited row shows the overlay and
            // icon, with the overlay stretched to the row's current height.
            if (favID.get(position))
            {
                holder.fav_bottom_layout.setVisibility(View.VISIBLE);
                holder.ivFavImage.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, convertView.getHeight());
                holder.fav_bottom_layout.setLayoutParams(lp);
            }
            else
            {
                Log.v("Track", "View height" + convertView.getHeight());
                holder.fav_bottom_layout.setVisibility(View.GONE);
                holder.ivFavImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Like urlImage, but the callback looks up the list view whose tag equals the loaded URL.
         * It sets the bitmap only when such a view exists and the bitmap is non-null.
         */
        private Bitmap urlContentImage(WeiboCacheImage weiboCacheImage, Context context, String url, String fileName)
        {
            Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url, new WeiboCacheImage.ImageCallback()
            {
                public void imageLoader(Bitmap bitmap, String imageUrl)
                {
                    ImageView imageViewByTag = (ImageView) myWeiboOthersInforListView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null && bitmap != null)
                    {
                        imageViewByTag.setImageBitmap(bitmap);
                    }
                }
            }, fileName);
            return tempCacheBitmap;
        }

        /**
         * Caches a row's child views in its tag, so recycled rows skip findViewById.
         */
        class ViewHolder
        {
            RelativeLayout timeLineItemBg;
            RelativeLayout timeLineItemContainer;
            RelativeLayout timeLineItemTop;
            RelativeLayout timeLineItemBottom;
            ImageView indexAvatarMask;
            ImageView indexAvatarImage;
            TextView indexScreenName;
            TextView indexVerifiedImageView;
            ImageView indexWetherWeiboPosition;
            ImageView indexWetherWeiboComment;
            ImageView indexWetherWeiboPicture;
            TextView indexCreatedAt;
            TextView indexWeiboContent;
            ImageView indexWeiboImageView;
            ImageView retweetedIndexWeiboImageView;
            TextView retweetedIndexScreenNameAndContent;
            RelativeLayout retweetedStatus;
            RelativeLayout retweetedStatusBorderTop;
            RelativeLayout retweetedStatusBorderBottom;
            ImageView ivFavImage;
            RelativeLayout fav_bottom_layout;
        }
    }

    /**
     * Setting changes do nothing on this screen.
     */
    @Override
    protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType)
    {
        
    }
    
    /**
     * Shows a message through CustomizeToast's centred toast. It is used for network failures and
     * favourite results.
     */
    private void centerInScreenToast(String content)
    {
        CustomizeToast customizeToast=new CustomizeToast(this);
        customizeToast.centerInScreenToast(content);
        
    }
}
