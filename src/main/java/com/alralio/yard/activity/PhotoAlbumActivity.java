/*
 * Shows the image strings passed in the "imageList" intent extra in a grid, using PicGridAdapter;
 * the back button closes the screen.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.alralio.yard.R;
import com.alralio.yard.adapter.PicGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class PhotoAlbumActivity extends BaseActivity {
	
	private ImageButton mBack;
	private GridView mGridview;
	private List<String> imageList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		// Replaces the empty list from the field initializer with whatever the extra holds, which
		// is null when the extra is absent.
		imageList=(List<String>) getIntent().getSerializableExtra("imageList");
		initView();
        setListener();
        setData();
	}
	private void initView() {
		mBack=(ImageButton) findViewById(R.id.photo_album_back);
		mGridview=(GridView) findViewById(R.id.photo_album_gridview);
	}
	private void setListener() {
		mBack.setOnClickListener(this);
	}
	private void setData() {
		mGridview.setAdapter(new PicGridAdapter(this, imageList, 1));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_album_back://返回
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
}
