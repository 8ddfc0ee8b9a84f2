/*
 * Lists the drafts that the current user saved in the local draft database, and opens a tapped
 * draft in NewBlog so it can be edited or sent. fillData reads the rows into three lists that
 * share row positions, and pads short lists with blank rows. DraftItemsAdapter draws the lists,
 * and itemClickListener reads the image crop and rotation columns again before it starts NewBlog.
 * The list is reloaded when NewBlog returns, or when NewBlog raises a draft-list event through the
 * static listener set in onCreate. The lists are cleared before every reload because fillData only
 * appends.
 */
package com.vellefen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.databases.DraftDbAdapter;
import com.vellefen.event.DraftListEvent;
import com.vellefen.event.IDraftListEventListener;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.theme.Theme;
import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 微博草稿箱::暂存未发出的微博
 */

public class MyWeiboDraft extends SettingBaseActivity {
	/**
	 * Request code for NewBlog; onActivityResult reloads the list only for this code.
	 */
	private static final int REQUEST_TO_NEW_BLOG = 0;

	/**
	 * These names are both draft table column names and Bundle keys read by NewBlog, so both sides
	 * must use the same strings.
	 */
	private static final String IS_IMAGE_CUT= "isImageCut";
	private static final String IMAGE_SX= "startX";
	private static final String IMAGE_SY= "startY";
	private static final String IMAGE_W= "width";
	private static final String IMAGE_H= "height";
	private static final String IS_IMAGE_ROTATED="isImageRotated";
	private static final String ROTATION_RATE="rotationRate";
	private static final String FILE_PATH="filePath";
	
	private TextView titleTextView;
	private Button btnBack;
	private ImageView btnBackHover;
	private ListView list;
	private DraftItemsAdapter draftItemsAdapter;
	
	private DraftDbAdapter draftAdapter;
	private Cursor itemCursor;
	
	/**
	 * Parallel lists indexed by row position. listKey and listDraft also hold the padding rows,
	 * while listImageUri holds entries for real drafts only.
	 */
	private List<String> listDraft = new ArrayList<String>();
	private List<String> listKey = new ArrayList<String>();
	private List<String> listImageUri = new ArrayList<String>();
	
	/**
	 * A key at or above this value marks a blank row, so real draft ids must stay below 1000000
	 * for getView to tell them apart.
	 */
	private static final int BASESIZE = 1000000;//空白占位条目的键值起点
	
	/**
	 * Kept in a field so onDestroy can check whether NewBlog still points at this instance.
	 */
	private DraftListEventListener draftListEventListener;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, or Android rejects the window feature request.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);       
		setContentView(R.layout.my_weibo_draft_view);
		Theme theme = new Theme( this );
		RelativeLayout topLayout =((RelativeLayout)findViewById(R.id.draftTitle));
		topLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_4));
		this.titleTextView = (TextView) findViewById(R.id.titleDraft);
		this.titleTextView.setTextColor(theme.getColorFromIdentifier( R.string.Mask_Title_color ));
		this.titleTextView.setShadowLayer(0.3f, 0, 1, theme.getColorFromIdentifier( R.string.Mask_Title_shaow ));
		this.btnBack = (Button)findViewById(R.id.btnBack);
		this.btnBackHover = (ImageView)findViewById(R.id.btnBack_hover);
		this.btnBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_button_back));
		this.btnBack.setOnClickListener(btnBackListener);
		this.btnBack.setOnTouchListener(btnBackTouchListener);
		
		fillData();
		
		super.onCreate(savedInstanceState);
		
		draftListEventListener=new DraftListEventListener();
		// NewBlog calls this static hook to make the open draft list reload itself.
		NewBlog.draftListEventListener=draftListEventListener;
	}
	
	/*加载草稿箱内容*/
	private void fillData() {
		list = (ListView) findViewById(R.id.listDraft);
		draftItemsAdapter = new DraftItemsAdapter(this);
		list.setAdapter(draftItemsAdapter);
		
		draftAdapter = new DraftDbAdapter(this);
		draftAdapter.open();
		
		// If the user preferences hold no name, the online manager's screen name is used instead.
		SharedPreferences user = getSharedPreferences("user", 0);
		String userName = (user.getString("userName", WeiboOnlineManager.screenName));//登陆用户都是放在user文件中的
		itemCursor = draftAdapter.fetchByUserName(userName);  //获取光标
		
		/*将草稿箱列表数据记录到数组中*/
		if(  itemCursor.getCount()>0  ){  //如果存在草稿箱内容，则填充
			while (itemCursor.moveToNext()) {
				
				int index = itemCursor.getColumnIndex("draft_id");
				Long id = itemCursor.getLong(index);
				listKey.add( id.toString() );
				
				index = itemCursor.getColumnIndex("draft_content");
				String content = itemCursor.getString(index);
				index=itemCursor.getColumnIndex("filePath");
				String imageUriStr=itemCursor.getString(index);
				// A null path is stored as an empty string so that listImageUri stays aligned with
				// listKey by position.
				if(imageUriStr==null)imageUriStr="";
				listImageUri.add(imageUriStr);
				
				listDraft.add(content);
				
			}
		}
		// The database is closed here, so itemClickListener has to open it again before it
		// queries.
		itemCursor.close();
		draftAdapter.close();
		
		/*填充列表显示---不足20条的时候，用空白条目填充*/
		if( listDraft.size()< 20 ){
			for( int i=listDraft.size()+0; i<=20; i++ ){
				int indexOther = i + BASESIZE ;
				listKey.add( indexOther + "" );
				listDraft.add( "other" );
			}
		}
	}
	
	/*listView控制器*/
	public class DraftItemsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public DraftItemsAdapter(Context context)
		{
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		/**
		 * Holds the row's TextView so a recycled view is not searched with findViewById again.
		 */
		class ViewHolder {
			TextView text;
		}

		public int getCount() {
			return listDraft.size();
		}

		public Object getItem(int position) {
			// Returns the row position; the row data is read straight from the lists by index.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(null == convertView ){
				//加载Item的布局
				convertView = mInflater.inflate(R.layout.my_draft_item_view, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.draft_item);
				//绑定ViewHolder对象
				convertView.setTag( holder );
			}else{
				//取出viewHolder对象
				holder = (ViewHolder	) convertView.getTag();
			}
			//数据填充
			if( Integer.parseInt( listKey.get(position) ) >= BASESIZE ){
				//对不满格的条目，清空所有内容
				holder.text.setText("");
				// A recycled view may still carry the click listener from a real row, so making it
				// unclickable stops taps on blank rows.
				convertView.setClickable(false);
			}else{
				// Setting the listener also makes a view clickable again if it was recycled from a
				// blank row.
				convertView.setOnClickListener(itemClickListener);
				holder.text.setText( listDraft.get(position) );
			}
			// The click handler reads this id back as the index into the three lists.
			convertView.setId( position);
			return convertView;
		}
		
    }
    
    View.OnClickListener btnBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnTouchListener btnBackTouchListener = new View.OnTouchListener() {	
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {	
				btnBackHover.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {	
				btnBackHover.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			
			// Returning false lets the event go on to btnBackListener, so the hover image changes
			// and the click still closes the screen.
			return false;
		}
	};
	
	/*点击条目跳转到发微博界面*/
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//获取对应布局的text
			TextView txt    = (TextView)v;
			// This is the row position stored by getView. Only real rows are clickable, so the
			// index is valid in listImageUri too.
			int 	 id     = v.getId();
			//获取列表id
			String	 itemID = listKey.get(id).toString();
			//！！避免取到空值！！
			String itemImageUri=listImageUri.get(id);
			draftAdapter.open();
			// Converts the string key back to the numeric draft id for an exact row lookup.
			itemCursor = draftAdapter.fetchItemById( Integer.parseInt( listKey.get(id) ) );	/*精确草稿箱对应条目*/
			itemCursor.moveToFirst();
			
			int index = itemCursor.getColumnIndex( IS_IMAGE_CUT );
			// The flag is stored as an integer; only 1 counts as true.
			boolean isCut=(itemCursor.getInt(index)==1)?true:false;
			index=itemCursor.getColumnIndex( IMAGE_SX );
			float startX= itemCursor.getFloat(index);
			index=itemCursor.getColumnIndex( IMAGE_SY );
			float startY= itemCursor.getFloat(index);
			index=itemCursor.getColumnIndex( IMAGE_W );
			float width=itemCursor.getFloat(index);
			index=itemCursor.getColumnIndex( IMAGE_H);
			float height=itemCursor.getFloat(index);
			index=itemCursor.getColumnIndex( IS_IMAGE_ROTATED);
			boolean  isImageRotated=(itemCursor.getInt(index)==1)?true:false;
			index=itemCursor.getColumnIndex( ROTATION_RATE);
			int rotationRate=itemCursor.getInt(index);
			itemCursor.close();
			draftAdapter.close();
			
			//建立intent对象，用于跳转以及传递信息
			Intent intent = new Intent(MyWeiboDraft.this, NewBlog.class);
			// The value 5 tells NewBlog that the request comes from the draft box.
			intent.putExtra("FeedBack", 5); //标记来自草稿箱
			
			Bundle bundle=new Bundle();
			bundle.putString("itemID", itemID);		//传递条目ID，用于判别是否从草稿箱调出	
			
			// A path saved as empty is sent as null, so NewBlog sees no image.
			if(itemImageUri!=null){itemImageUri.trim(); if(itemImageUri.length()==0 || itemImageUri=="")itemImageUri=null;}
			bundle.putString(FILE_PATH, itemImageUri);

			// The text comes from the shown row view, which holds the same content as listDraft at
			// this position.
			bundle.putString("content", txt.getText().toString());		//草稿箱对应条目
			bundle.putBoolean(IS_IMAGE_CUT, isCut);	//是否经过裁剪
			bundle.putFloat(IMAGE_SX, startX);
			bundle.putFloat(IMAGE_SY, startY);
			bundle.putFloat(IMAGE_W, width);
			bundle.putFloat(IMAGE_H, height);
			
			bundle.putBoolean(IS_IMAGE_ROTATED, isImageRotated);//是否经过旋转及旋转程度
			bundle.putInt(ROTATION_RATE, rotationRate);
			intent.putExtras(bundle);
			
			// When NewBlog returns, onActivityResult reloads the list, so drafts that were sent or
			// changed show up.
			startActivityForResult(intent, REQUEST_TO_NEW_BLOG);
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		//从发微博界面返回后刷新草稿箱列表
		if (requestCode == REQUEST_TO_NEW_BLOG) {
			// The result code is not checked; any return from NewBlog reloads the list from the
			// database.
			listDraft.clear();
			listKey.clear();
			listImageUri.clear();
			fillData();
			draftItemsAdapter.notifyDataSetChanged();
			
		}
	}
	
	


	/**
	 * Setting changes do not affect this screen.
	 */
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {}
	
	@Override
	protected void onDestroy() {
		// Clears the hook only if it still points at this instance, so a listener set later by a
		// newer draft screen is kept.
		if (NewBlog.draftListEventListener == draftListEventListener) {
			NewBlog.draftListEventListener = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * Runs the same reload as onActivityResult when NewBlog raises a draft-list event while this
	 * screen is alive.
	 */
	class DraftListEventListener implements IDraftListEventListener{

		@Override
		public void draftListEvent(DraftListEvent event) {
			listDraft.clear();
			listKey.clear();
			listImageUri.clear();
			fillData();
			draftItemsAdapter.notifyDataSetChanged();
		}
		
	}
	
}
