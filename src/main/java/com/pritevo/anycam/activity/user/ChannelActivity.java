/*
 * Lets the user move channels between a draggable user grid and an other-channels grid, then saves
 * both lists when the screen is left. onCreate calls initView to find the grids, then initData
 * loads both lists from ChannelManage, replaces known English or Chinese names with localized
 * strings, and attaches the adapters and one click listener. A tap copies the tapped cell into a
 * bitmap and adds the item to the opposite adapter with setVisible(false). After 50 ms the copy is
 * animated to the last visible cell of the other grid, and the source adapter's remove() runs when
 * the animation ends. The shared isMove flag stops moves from overlapping, and leaving calls
 * saveChannel and returns result code 10.
 */
package com.pritevo.anycam.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.topnewgrid.adapter.DragAdapter;
import com.example.topnewgrid.adapter.OtherAdapter;
import com.example.topnewgrid.bean.ChannelItem;
import com.example.topnewgrid.view.DragGrid;
import com.example.topnewgrid.view.OtherGridView;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.ChannelManage;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity	extends 	Activity implements  AdapterView.OnItemClickListener {
	private  DragGrid  userGridView; // 用户选择的频道
	private  OtherGridView otherGridView; // 其它频道
	TitleBarView titleBar;
	 DragAdapter  userAdapter; // 用户频道栏目对应的适配器，可以拖动
	OtherAdapter otherAdapter; // 其它频道栏目对应的适配器，不可以拖动
	/**
	 * Both lists are replaced in initData by the ones ChannelManage returns; these empty lists
	 * only exist before that.
	 */
	List<ChannelItem> otherChannelList=new ArrayList<ChannelItem>();
	List<ChannelItem> userChannelList=new ArrayList<ChannelItem>();
	/**
	 * True while a move runs. onItemClick ignores taps then, so a second move cannot
	 * start on top of a running one.
	 */
	boolean isMove=false;

	

	/**
	 * initView must run before initData, because initData sets adapters and listeners on the grids
	 * that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_channel);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.channel));
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				// Saving before finish writes the adapters' current lists to the database; the
				// caller receives result code 10 with the intent that started this activity.
				saveChannel();
				Intent intent = getIntent();
				setResult(10, intent);
				finish();

			}
		});
		
		initView();
		
		initData();
	}
	/**
	 * The casts to ArrayList throw ClassCastException unless getUserChannel and getOtherChannel
	 * return ArrayList instances; a null list skips its renaming loop.
	 */
	private void initData(){
		
		
		userChannelList = ( ArrayList<ChannelItem>) ChannelManage.getManage(GlnkApplication.getApp().getSQLHelper()).getUserChannel();
		otherChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(GlnkApplication.getApp().getSQLHelper()).getOtherChannel();

		// Each stored name, English or Chinese, is mapped to one tab string; for example both
		// "Doorbell" and "门铃" become R.string.tab_doorbell. Unknown names keep their value.
		if(userChannelList!=null&&userChannelList.size()>0){
			for(int i=0;i<userChannelList.size();i++){
				Log.v("aaaaa", userChannelList.get(i).getName());
				// A switch on a String throws NullPointerException if getName returns null, so
				// every stored channel needs a name.
				switch (userChannelList.get(i).getName()) {
				case "Camera":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_camera));
					
					break;
				case "Aircraft":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_aircraft));
					break;
				case "Doorbell":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_doorbell));
					break;
				case "Hardsoft":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_hardsoft));
					break;
				case "Scene":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_scene));
					break;
					
				case "摄像头":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_camera));
					
					break;
				case "航模":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_aircraft));
					break;
				case "门铃":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_doorbell));
					break;
				case "硬件":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_hardsoft));
					break;
				case "场景":
					userChannelList.get(i).setName(getResources().getString(R.string.tab_scene));
					break;

				default:
					break;
				}
			}
		}
		// Same mapping as the user loop; a new channel name has to be added to both switches.
		if(otherChannelList!=null&&otherChannelList.size()>0){
			for(int i=0;i<otherChannelList.size();i++){
				switch (otherChannelList.get(i).getName()) {
				case "Camera":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_camera));
					
					break;
				case "Aircraft":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_aircraft));
					break;
				case "Doorbell":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_doorbell));
					break;
				case "Hardsoft":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_hardsoft));
					break;
				case "Scene":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_scene));
					break;
					
				case "摄像头":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_camera));
					
					break;
				case "航模":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_aircraft));
					break;
				case "门铃":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_doorbell));
					break;
				case "硬件":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_hardsoft));
					break;
				case "场景":
					otherChannelList.get(i).setName(getResources().getString(R.string.tab_scene));
					break;

				default:
					break;
				}
			}
		}
		//初始化网格栏目图标
		userAdapter = new DragAdapter(this, userChannelList);
		userGridView.setAdapter(userAdapter);
		//初始化其他频道图标
		otherAdapter = new OtherAdapter(this,otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		//设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
		
	
	}
	
	private void initView(){
		

			userGridView = (DragGrid) findViewById(R.id.userGridView);
			otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
	
		
		
	}
	/**
	 * Starts one move per tap, from the tapped grid to the other one; taps are ignored while
	 * isMove is true.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		
		if(isMove){
			return;
			
		}

		switch (parent.getId()) {
		case R.id.userGridView:
			//只剩一个频道时不可移除
			if (userAdapter.getChannnelLst().size()==1) {
			} else {
				 // The bitmap copy is taken now, before either adapter changes, so the animation
				 // shows the cell as it was tapped.
				 final  ImageView moveImageView = getView(view);
					if (moveImageView != null){
						TextView newTextView = (TextView) view.findViewById(R.id.text_item);
						final int[] startLocation = new int[2];
						// The start point is the window position of the cell's text view, not of
						// the whole cell.
						newTextView.getLocationInWindow(startLocation);
						final ChannelItem channel = ((DragAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
						// isMove is set before posting, so taps during the 50 ms wait are ignored
						// too.
						isMove = true;
						otherAdapter.setVisible(false);
						//添加到最后一个
						otherAdapter.addItem(channel);
						// The 50 ms delay gives the other grid time to lay out the newly added
						// item, so its last visible child can serve as the animation's end point.
						new Handler().postDelayed(new Runnable() {
						    public void run() {
						        try {
						        	//移动到 其他频道
						        	
									int[] endLocation = new int[2];
									// If this lookup or anything below throws, for example on a
									// null child, the catch only clears isMove.
									otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);

			                       MoveAnim(moveImageView, startLocation , endLocation, channel,userGridView);
			                       // setRemove(position) on the source adapter is paired with
			                       // remove() in onAnimationEnd.
			                       userAdapter.setRemove(position);
		                       
						        } catch (Exception localException) {
						        	// Clearing isMove here lets the next tap start a move.
						        	isMove = false;
						           
						        }
						    }
						}, 50L);
					}
					
			}	
			break;
			
		// Unlike the user grid, the other grid has no lower limit on its size; otherwise this
		// mirrors the user case with the adapters swapped.
		case R.id.otherGridView:

		       
			final   ImageView moveImageView = getView(view);
            if (moveImageView != null){
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
                    isMove = true;
                    userAdapter.setVisible(false);
                    userAdapter.addItem(channel);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                // The end point is the user grid's last visible child, which
                                // should hold the item just added.
                                userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                              
                                MoveAnim(moveImageView, startLocation , endLocation, channel,otherGridView);
                                otherAdapter.setRemove(position);
                            } catch (Exception localException) {
                                isMove = false;
                                
                            } 
                        }
                    }, 50L);
            }
			
			break;
			
		default:
			break;
		}
		
		
	}
	
	   
    /**
     * Puts the bitmap copy in an overlay on the decor view and translates it from startLocation to
     * endLocation over 100 ms. For example, start (40, 300) and end (40, 900) move it 600 px down.
     * When the animation ends, onAnimationEnd finishes the move.
     */
    private void MoveAnim(View moveView, int[] startLocation ,int[] endLocation, final ChannelItem moveChannel ,
               final GridView clickGridView) {
    	
    	
    	int[] initLocation = new int[2];
    	moveView.getLocationInWindow(initLocation);
       final  ViewGroup moveViewGroup = getMoveViewGroup();
       final  View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0],
        		endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(100L);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // Fill-after is off, but the copy is removed in onAnimationEnd anyway, so its final
        // position is never kept.
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        // The listener is attached after startAnimation; this works because the animation only
        // begins on a later frame.
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            	isMove = true; 
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes both the copy and its overlay from the decor view, so no layer is left
                // over after each move.
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
             
                // A DragGrid source means the move went from the user grid to the other grid, so
                // the other adapter is revealed and the user adapter drops its item; otherwise the
                // roles swap.
                if(clickGridView instanceof DragGrid){
                	
                	otherAdapter.setVisible(true);
                  	otherAdapter.notifyDataSetChanged();
                  	userAdapter.remove();
                  
                	}else{
                		
                      
                		userAdapter.setVisible(true);
                    	userAdapter.notifyDataSetChanged();
                    	otherAdapter.remove();
                	
                	}
                 
                	// This is the only place a successful move clears isMove.
                	isMove = false;
            }
        });
    }
    
   /**
    * Adds the view to the overlay and places it with margins equal to initLocation. The
    * LinearLayout params match the LinearLayout parent made by getMoveViewGroup.
    */
   private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
       int x = initLocation[0];
       int y = initLocation[1];
      viewGroup.addView(view);
       LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT,
               ViewGroup.LayoutParams.WRAP_CONTENT);
       mLayoutParams.leftMargin = x;
       mLayoutParams.topMargin = y;
       view.setLayoutParams(mLayoutParams);
       return view;
   }
   
   /**
    * Adds a full-size LinearLayout to the decor view so the moving copy can be drawn above the
    * whole screen; the caller removes it when the animation ends.
    */
   private ViewGroup getMoveViewGroup(){
       ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
      LinearLayout moveLinearLayout = new LinearLayout(this);
       LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.MATCH_PARENT);
      moveLinearLayout.setLayoutParams(mLayoutParams);
       moveViewGroup.addView(moveLinearLayout);
       return moveLinearLayout;
   }
   
   /**
    * destroyDrawingCache first forces a fresh cache from the cell's current look.
    * Bitmap.createBitmap makes a copy, so the cache can be disabled right after.
    */
   private ImageView getView(View view){
       view.destroyDrawingCache();
       view.setDrawingCacheEnabled(true);
       Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
       view.setDrawingCacheEnabled(false);
       ImageView iv = new ImageView(this);
       iv.setImageBitmap(cache);
       return iv;
    }
   /**
    * Deletes every stored channel, then writes the user list and then the other list, so the
    * database ends up holding exactly the two adapters' lists.
    */
   private void  saveChannel(){
	   
	   ChannelManage.getManage(GlnkApplication.getApp().getSQLHelper()).deleteAllChannel();
	   ChannelManage.getManage(GlnkApplication.getApp().getSQLHelper()).saveUserChannel(userAdapter.getChannnelLst());
	   ChannelManage.getManage(GlnkApplication.getApp().getSQLHelper()).saveOtherChannel(otherAdapter.getChannnelLst());
   }
   /**
    * The system back button behaves the same as the left title button.
    */
   @Override
   public void onBackPressed() {
	   saveChannel();
		Intent intent = getIntent();
		setResult(10, intent);
		finish();
   }
}
