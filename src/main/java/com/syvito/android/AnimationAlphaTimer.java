/*
 * Runs a cross-fade slideshow on the two slide views of an ActivityTopList. loadImages reads
 * slides.json from the top folder, keeps the names of images whose bitmaps load, shows the first
 * two and sets or hides the overlay; launch starts the cycle only when at least two images exist.
 * Each fade animates slide_1 alone, in or out by the parity of count, and onAnimationEnd loads the
 * next image into the other state before chaining the next fade.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

class AnimationAlphaTimer implements Animation.AnimationListener
{
	ActivityTopList topList;
	/**
	 * Index of the current slide; odd means the next fade brings slide_1 in, even means it fades
	 * slide_1 out to show slide_0.
	 */
	int count = 0;
	/**
	 * Holds file names, not bitmaps; each image is loaded again through DAB.instance.loadImage
	 * whenever it is shown.
	 */
	ArrayList<String> imageFiles;
	boolean isLoaded = false;
	
	/* -------------------------------------------------------------------------- */
	
	public AnimationAlphaTimer(ActivityTopList _topList) 
	{
		this.topList = _topList;
		this.imageFiles = new ArrayList<String>();
	}
	
	/* -------------------------------------------------------------------------- */
	
	public void loadImages() 
	{
		try
		{
			// Both views get the blank image first, so they are not left showing old slides if
			// reading the slide list fails.
			this.topList.slide_0.setImageDrawable(getBlankImage());
			this.topList.slide_1.setImageDrawable(getBlankImage());
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation", "x=", x);
		}
		try
		{
			this.isLoaded = false;
			this.imageFiles = new ArrayList<String>();
			JSONObject d = DABIO.loadJSONObjectFromFile(DAB.instance.getPath("top", "slides.json"));
			if (d != null)
			{
				JSONArray ss = ItemJSON.getJSONArray(d, "slides");
				if (ss != null)
					for (int si=0; si < ss.length(); si++)
					{
						JSONObject imaged = ItemJSON.getJSONObject(ss, si, null);
						if (imaged != null)
						{
							String image_file = ItemJSON.getString(imaged, "image", null);
							if (image_file != null)
							{
								Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", image_file);
								LogHelper.debug(true, this, "si=", si, "image_file=", image_file, "bitmap=", bitmap);
								// Only images whose bitmap loads now are kept; a missing or
								// unreadable file is skipped rather than stored.
								if (bitmap != null)
								{
									this.imageFiles.add(image_file);
									this.isLoaded = true;
								}
							}
						}
					}
				String overlay_file = ItemJSON.getString(d, "overlay", null);
				// No overlay entry hides the overlay view, but a named overlay whose bitmap fails
				// to load leaves the view as it was.
				if (StringHelper.isNotEmpty(overlay_file))
				{
					Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", overlay_file);
					if (bitmap != null)
						this.topList.slide_overlay.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
				}
				else
					this.topList.slide_overlay.setVisibility(View.GONE);
			}
			if (this.imageFiles.size() > 0)
			{
				// With one image both views show it; with two or more, slide_0 shows index 0 and
				// slide_1 index 1.
				this.topList.slide_0.setImageDrawable(getImageAtCount(0));
				this.topList.slide_1.setImageDrawable(getImageAtCount(0));
				if (this.imageFiles.size() > 1)
					this.topList.slide_1.setImageDrawable(getImageAtCount(1));
			}
			LogHelper.debug(true, this, "AnimationAlphaTimer.loadImages", "#images=", imageFiles.size());
			this.count = 1;
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation", "x=", x);
		}
	}
	
	/* -------------------------------------------------------------------------- */
	
	public boolean isLoaded()
	{
		return this.isLoaded;
	}
	
	/* -------------------------------------------------------------------------- */
	
	public void launch() 
	{
		try
		{
			// With fewer than two images there is nothing to cross-fade, so the slideshow stays
			// still.
			if (this.imageFiles.size() >= 2)
				startFade();
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "AnimationAlphaTimer.launch: unexpected exception -- ignoring", "x=", x);
		}
	}
	
	/* -------------------------------------------------------------------------- */
	
	private void startFade() 
	{
		try
		{
			// while the screen is off, check again later instead of animating
			if (!ActivityTopList.isScreenOn())
			{
				// The Handler binds to the calling thread's looper and retries startFade after
				// 6000 ms, repeating until the screen is on.
				new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						startFade();
					}
				}.sendEmptyMessageDelayed(0, 6000);
				return;
			}
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "AnimationAlphaTimer.startFade: unexpected exception -- ignoring", "x=", x);
		}
		try
		{
			if ((this.count % 2) == 0)
			{
				AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
				// Each fade waits 3000 ms, then runs for 3000 ms, and keeps its final alpha so the
				// view stays hidden or shown until the next fade.
				animation.setStartOffset(3000);
				animation.setDuration(3000);
				animation.setFillAfter(true);
				animation.setAnimationListener(this); 
				this.topList.slide_1.startAnimation(animation);
			}
			else
			{
				AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
				animation.setStartOffset(3000);
				animation.setDuration(3000);
				animation.setFillAfter(true);
				animation.setAnimationListener(this); 
				this.topList.slide_1.startAnimation(animation);
			}
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "AnimationAlphaTimer.startFade: unexpected exception -- ignoring", "x=", x);
		}
	}
	
	/* -------------------------------------------------------------------------- */
	
	private BitmapDrawable getBlankImage() 
	{
		InputStream is = DAB.context.getResources().openRawResource(R.drawable.slide_blank);
		try
		{
			return(new BitmapDrawable(DAB.context.getResources(), is));
		}
		finally
		{
			// the drawable has decoded the stream, which is closed here
			try { is.close(); } catch (IOException x) { }
		}
	}
	
	/* -------------------------------------------------------------------------- */
	
	private BitmapDrawable getImageAtCount(int _count) 
	{
		// Tries up to ten consecutive indices, wrapping by modulo, and returns the first that
		// loads; with 3 images and _count 4 it tries 1, 2, 0, 1 and so on before falling back to
		// the blank image. Callers need a non-empty list, since the index is taken modulo its
		// size.
		for (int offset=0; offset < 10; offset++)
		{
			String imageFile = this.imageFiles.get((_count + offset) % this.imageFiles.size());
			Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", imageFile);
			if (bitmap != null)
			{
				return(new BitmapDrawable(DAB.context.getResources(), bitmap));
			}
		}
		return(getBlankImage());
	}

	/* -------------------------------------------------------------------------- */
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		try
		{
			// Trace: after the fade-in at count 1, slide_0 gets image 2 and count becomes 2; the
			// fade-out at count 2 reveals it, then slide_1 gets image 3 and count becomes 3.
			if ((this.count % 2) == 0)
			{
				this.topList.slide_1.setImageDrawable(getImageAtCount(this.count + 1));
			}
			else
			{
				this.topList.slide_0.setImageDrawable(getImageAtCount(this.count + 1));
			}
			this.count++;
			this.startFade();
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "AnimationAlphaTimer.onAnimationEnd: unexpected exception -- ignoring", "x=", x);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
	}
}
