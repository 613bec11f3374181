/*
 * Draws card images from the holder's data. Each make method loads template images from the app's
 * assets, draws onto copies of them, and stores the front and back bitmaps in the caller's array.
 * Both follow the same path: copy the front template onto a new mutable bitmap, scale the holder
 * photo to 125 pixels wide, replace its near-white pixels with template pixels and draw it, then
 * draw the text fields at fixed coordinates. The static helpers turn a bitmap into a Base64 PNG
 * string and back.
 */
package cn.vellafen.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.Base64;

import cn.vellafen.CardReaders.FPRCardInfo;
import cn.vellafen.CardReaders.IDCardInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CertImageUtils {
	
	private Context mContext = null;
	private String TAG = "CertImageUtils";
	
	public CertImageUtils(Context context) {
		mContext = context;
	}

	/**
	 * Puts the front in images[0] and the back in images[1], so the array needs at least two
	 * slots. Returns false without touching it when the info, the array or the photo is null, and
	 * throws IOException when a template asset cannot be opened. The birthday and the validity
	 * start date are cut by position as yyyyMMdd strings, so each needs at least eight characters.
	 */
	public boolean makeIDCardImages(IDCardInfo idCardInfo, Bitmap[] images) throws IOException{
		if(idCardInfo == null || images == null || idCardInfo.getPhoto() == null) return false;
		
		AssetManager am = this.mContext.getResources().getAssets();
		Bitmap photo1 = null;
		Canvas canvas1 = null;
		Paint p = new Paint();
		float fontMult = 1.0f;
		float XMult = 1.0f;
		float YMult = 1.0f;
		//正面文字
		InputStream is2 = am.open("bk_front.png");
		Bitmap temp = BitmapFactory.decodeStream(is2);
		is2.close();
		int windowsWidth = temp.getWidth();
		int windowsHeight = temp.getHeight();

		photo1 = Bitmap.createBitmap(windowsWidth, windowsHeight, Config.ARGB_8888);
		// Text size follows the template's diagonal: a template whose squared width plus squared
		// height equals 152341 gives a multiplier of 1.0, and one with both sides doubled gives
		// 2.0.
		fontMult = (float) Math.sqrt((windowsWidth * windowsWidth + windowsHeight * windowsHeight)/152341.0f);
		canvas1 =new Canvas(photo1);
		canvas1.drawBitmap(temp, 0, 0, p);
		
		int[] co= new int[] {71, 95, 155 };
        // The colour is built with alpha 0, but setAlpha(255) below makes the paint opaque, and it
        // is replaced by black before any text is drawn.
        int bsC = Color.argb(0, co[0], co[1], co[2]);

		Paint fontParin2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontParin2.setTextAlign(Align.LEFT);
		fontParin2.setColor(bsC);
		
		fontParin2.setAntiAlias(true);
		fontParin2.setDither(true);
		fontParin2.setAlpha(255);
		fontParin2.setStyle(Style.FILL);
		fontParin2.setTextSize(13.0f * fontMult);
		Paint p2 = new Paint();
		p2.setFilterBitmap(true);
		p2.setAntiAlias(true);
		p2.setDither(true);
		// Scales the photo to 125 pixels wide with its aspect ratio kept, then copies it as a
		// mutable ARGB_8888 bitmap, because setPixel below needs a mutable one.
		Bitmap bmImage = resizeImage(idCardInfo.getPhoto(), 125);
		bmImage = bmImage.copy(Bitmap.Config.ARGB_8888, true);
		//用底图替换照片的白色背景
		try
        {
			int _Height = bmImage.getHeight();
	        int _Width = bmImage.getWidth();
	        int col = 0;
	        int row = 0;
	        for (row = 0; row < _Height; ++row)
	        {
	            for (col = 0; col < _Width; ++col)
	            {
	                int defcolor = bmImage.getPixel(col, row);
	                int r = Color.red(defcolor);
	                int g = Color.green(defcolor);
	                int b = Color.blue(defcolor);
	                // A pixel counts as background when all three channels exceed 245. It takes
	                // the template pixel 255 columns right and 23 rows down, so the photo blends
	                // into the card. If any step throws, for example when the template is too
	                // small for that offset, the photo is not drawn and the text is still
	                // rendered.
	                if (r > 245 && g > 245 && b > 245)//接近白色
	                {
	                    bmImage.setPixel(col, row, temp.getPixel(col + 255, row + 23));
	                }
	            }
	        }
			// XMult and YMult are still 1.0 on the front, so every front coordinate is in template
			// pixels and the photo lands at (285, 25).
			canvas1.drawBitmap(bmImage, 285 * XMult, 25 * YMult, p2);
        }
		catch(Exception e)
        {
			e.printStackTrace();
			Logs.e(TAG, e.getMessage());
        }
		
		fontParin2.setColor(Color.BLACK);
		fontParin2.setTextSize(14f * fontMult);
		canvas1.drawText(idCardInfo.getName(), 79 * XMult, 50 * YMult, fontParin2);
	
		fontParin2.setTextSize(13.0f * fontMult);
		canvas1.drawText(idCardInfo.getGender(), 84 * XMult, 84 * YMult, fontParin2); 
		canvas1.drawText(idCardInfo.getNation(), 190 * XMult, 87 * YMult, fontParin2); 
		canvas1.drawText(idCardInfo.getBirthday().substring(0,4), 83 * XMult, 122 * YMult, fontParin2); 
		
		// Drops a leading zero from the month and day: 19900305 prints as 1990, 3 and 5, while
		// 19901125 prints as 1990, 11 and 25.
		if(idCardInfo.getBirthday().substring(4,5).endsWith("0"))
			canvas1.drawText(idCardInfo.getBirthday().substring(5,6), 165 * XMult, 122 * YMult, fontParin2); 
		else
			canvas1.drawText(idCardInfo.getBirthday().substring(4,6), 165 * XMult, 122 * YMult, fontParin2); 
		
		if(idCardInfo.getBirthday().substring(6,7).endsWith("0"))
			canvas1.drawText(idCardInfo.getBirthday().substring(7,8), 212 * XMult, 122 * YMult, fontParin2); 
		else
			canvas1.drawText(idCardInfo.getBirthday().substring(6,8), 212 * XMult, 122 * YMult, fontParin2); 
		
		String address = idCardInfo.getAddress();
		if(address != null) {
			// Wraps the address at 11 characters per line, up to three lines: a 30-character
			// address gives lines of 11, 11 and 8, and anything past 33 characters stays on the
			// third line. A null address draws nothing.
			if(address.length() > 22) {
				canvas1.drawText(address.substring(0,11), 80 * XMult, 160 * YMult, fontParin2);
				canvas1.drawText(address.substring(11,22), 80 * XMult, 181 * YMult, fontParin2);
				canvas1.drawText(address.substring(22,address.length()), 80 * XMult, 203 * YMult, fontParin2);
			}else if(address.length() > 11){
				canvas1.drawText(address.substring(0,11), 80 * XMult, 163 * YMult, fontParin2);
				canvas1.drawText(address.substring(11,address.length()), 80 * XMult, 181 * YMult, fontParin2);
			}else{
				canvas1.drawText(address.substring(0,address.length()), 80 * XMult, 160 * YMult, fontParin2);
			}
		}

		// The card number is drawn in a bold face stretched 1.2 times horizontally. These settings
		// stay on the paint until the reset on the back side.
		fontParin2.setTextSize(14 * fontMult);
		fontParin2.setTypeface(Typeface.DEFAULT_BOLD);
		fontParin2.setStrokeWidth(3);
		fontParin2.setTextScaleX(1.2f);
		
		canvas1.drawText(idCardInfo.getCardNum(), 139 * XMult, 230 * YMult, fontParin2); 
		canvas1.save(Canvas.ALL_SAVE_FLAG);
		canvas1.restore();

		//背面
		canvas1.save(Canvas.ALL_SAVE_FLAG);
		canvas1.restore();
		
		InputStream is3 = am.open("bk_back.png");
		Bitmap temp1 = BitmapFactory.decodeStream(is3);
		is3.close();

		Bitmap photo = Bitmap.createBitmap(temp1.getWidth(), temp1.getHeight(), Config.ARGB_8888);
		windowsWidth = temp1.getWidth();
		windowsHeight = temp1.getHeight();
		// Back coordinates scale with the template size: a 658 by 420 template gives XMult and
		// YMult of 2.0 each, so the text placed at (130, 162) lands at (260, 324).
		fontMult = (float) Math.sqrt((windowsWidth * windowsWidth + windowsHeight * windowsHeight)/152341.0f);
		XMult = (float) windowsWidth / 329.0f;
		YMult = (float) windowsHeight / 210.0f;
		canvas1 = new Canvas(photo);
		canvas1.drawBitmap(temp1, 0, 0, p);

		// Resetting clears the bold, stretched card-number style left over from the front before
		// the back's text paint is set up.
		fontParin2.reset();
		fontParin2.setTextAlign(Align.LEFT);
		fontParin2.setColor(Color.BLACK);
		fontParin2.setAntiAlias(true);
		fontParin2.setDither(true);
		fontParin2.setAlpha(255);
		fontParin2.setStyle(Style.FILL);
		fontParin2.setTextSize(13.0f * fontMult);
		fontParin2.setTypeface(Typeface.DEFAULT_BOLD);
		
		fontParin2.setTypeface(Typeface.DEFAULT);
		canvas1.drawText(idCardInfo.getRegistInstitution(), 130 * XMult, 162 * YMult, fontParin2);
		
	    // When the end date contains any of the listed long-term words, it is appended unchanged
	    // after the formatted start date, as in 2010.05.01-长期. Otherwise both dates are cut as
	    // yyyyMMdd and joined, as in 2010.05.01-2030.05.01.
	    if(idCardInfo.getValidEndDate().contains("长期")||idCardInfo.getValidEndDate().contains("长")||idCardInfo.getValidEndDate().contains("永久")||
				idCardInfo.getValidEndDate().contains("永")||idCardInfo.getValidEndDate().contains("长期有效")||idCardInfo.getValidEndDate().contains("效"))
	    {
	    	canvas1.drawText(idCardInfo.getValidStartDate().substring(0, 4) + '.' + idCardInfo.getValidStartDate().substring(4, 6) + '.' + idCardInfo.getValidStartDate().substring(6, 8) + '-' + idCardInfo.getValidEndDate(), 130 * XMult, 189 * YMult, fontParin2); 
	    	Logs.d(TAG, idCardInfo.getValidStartDate().substring(0, 4) + '.' + idCardInfo.getValidStartDate().substring(4, 6) + '.' + idCardInfo.getValidStartDate().substring(6, 8) + '-' + idCardInfo.getValidEndDate()); 
	    }
	    else
	    {
			canvas1.drawText(idCardInfo.getValidStartDate().substring(0, 4) + '.' + idCardInfo.getValidStartDate().substring(4, 6) + '.' + idCardInfo.getValidStartDate().substring(6, 8) + '-' + idCardInfo.getValidEndDate().substring(0, 4) + '.' + idCardInfo.getValidEndDate().substring(4, 6) + '.' + idCardInfo.getValidEndDate().substring(6, 8), 130 * XMult, 189 * YMult, fontParin2); 
		}

		canvas1.save(Canvas.ALL_SAVE_FLAG);
		canvas1.restore();
		
		images[0] = photo1;
		images[1] = photo;
		
		return true;
	}
	
	/**
	 * Follows the same steps as makeIDCardImages for another layout. The front holds both names,
	 * gender, birthday, nation with its code, the validity range, a fixed issuer line and the card
	 * number. The back is the bk_fpr_back.png template decoded with nothing drawn on it. XMult and
	 * YMult stay 1.0 throughout.
	 */
	public boolean makeFPRCardImages(FPRCardInfo idCardInfo, Bitmap[] images) throws IOException{
		if(idCardInfo == null || images == null || idCardInfo.getPhoto() == null) return false;
		
		AssetManager am = this.mContext.getResources().getAssets();
		Bitmap photo1 = null;
		Canvas canvas1 = null;
		Paint p = new Paint();
		float fontMult = 1.0f;
		float XMult = 1.0f;
		float YMult = 1.0f;
		//正面文字
		InputStream is2 = am.open("bk_fpr_front.png");
		Bitmap temp = BitmapFactory.decodeStream(is2);
		is2.close();

		int windowsWidth = temp.getWidth();
		int windowsHeight = temp.getHeight();
		photo1 = Bitmap.createBitmap(windowsWidth, windowsHeight, Config.ARGB_8888);
		fontMult = (float) Math.sqrt((windowsWidth * windowsWidth + windowsHeight * windowsHeight)/152341.0f);
		canvas1 =new Canvas(photo1);
		canvas1.drawBitmap(temp, 0, 0, p);
		
		int[] co= new int[] {71, 95, 155 };
        int bsC = Color.argb(0, co[0], co[1], co[2]);

		Paint fontParin2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontParin2.setTextAlign(Align.LEFT);
		fontParin2.setColor(bsC);
		
		fontParin2.setAntiAlias(true);
		fontParin2.setDither(true);
		fontParin2.setAlpha(255);
		fontParin2.setStyle(Style.FILL);
		fontParin2.setTextSize(13.0f * fontMult);
		Paint p2 = new Paint();
		p2.setFilterBitmap(true);
		p2.setAntiAlias(true);
		p2.setDither(true);
		Bitmap bmImage = resizeImage(idCardInfo.getPhoto(), 125);
		bmImage = bmImage.copy(Bitmap.Config.ARGB_8888, true);
		//用底图替换照片的白色背景
		try
        {
			int _Height = bmImage.getHeight();
	        int _Width = bmImage.getWidth();
	        int col = 0;
	        int row = 0;
	        for (row = 0; row < _Height; ++row)
	        {
	            for (col = 0; col < _Width; ++col)
	            {
	                int defcolor = bmImage.getPixel(col, row);
	                int r = Color.red(defcolor);
	                int g = Color.green(defcolor);
	                int b = Color.blue(defcolor);
	                if (r > 245 && g > 245 && b > 245)//接近白色
	                {
	                    bmImage.setPixel(col, row, temp.getPixel(col + 255, row + 23));
	                }
	            }
	        }
			canvas1.drawBitmap(bmImage, 285 * XMult, 25 * YMult, p2);
        }
		catch(Exception e)
        {
			e.printStackTrace();
			Logs.e(TAG, e.getMessage());
        }
		
		fontParin2.setColor(Color.BLACK);
		fontParin2.setTextSize(14f * fontMult);
		canvas1.drawText(idCardInfo.getFPR_ENName(), 33 * XMult, 46 * YMult, fontParin2); 
		canvas1.drawText(idCardInfo.getFPR_CHNName(), 33 * XMult, 70 * YMult, fontParin2);
		
		String temp_text;
		// Any gender other than exactly 女 gets the M suffix, including an empty string.
		if(idCardInfo.getGender().equals("女"))
			temp_text = idCardInfo.getGender() + " / F";
		else
			temp_text = idCardInfo.getGender() + " / M";
		
		fontParin2.setTextSize(13.0f * fontMult);
		canvas1.drawText(temp_text, 33 * XMult, 109 * YMult, fontParin2); 
		// Birthday and both validity dates are read as yyyyMMdd and printed as yyyy.MM.dd, so
		// 19900305 becomes 1990.03.05; a shorter string throws StringIndexOutOfBoundsException.
		temp_text = idCardInfo.getBirthday().substring(0,4) + "." + idCardInfo.getBirthday().substring(4,6) + "." + idCardInfo.getBirthday().substring(6,8);
		canvas1.drawText(temp_text, 120 * XMult, 109 * YMult, fontParin2);
		
		temp_text = idCardInfo.getFPR_Nation() + " / " +  idCardInfo.getFPR_NationCode();
		canvas1.drawText(temp_text, 33 * XMult, 143 * YMult, fontParin2);
		temp_text = idCardInfo.getFPR_ValidStartDate().substring(0,4) + "." + idCardInfo.getFPR_ValidStartDate().substring(4,6) + "." + idCardInfo.getFPR_ValidStartDate().substring(6,8);
		temp_text += " - ";
		temp_text += idCardInfo.getFPR_ValidEndDate().substring(0,4) + "." + idCardInfo.getFPR_ValidEndDate().substring(4,6) + "." + idCardInfo.getFPR_ValidEndDate().substring(6,8);
		canvas1.drawText(temp_text, 34 * XMult, 177 * YMult, fontParin2);
		temp_text = "公安部 / Ministry of Public Security";
		canvas1.drawText(temp_text, 34 * XMult, 209 * YMult, fontParin2);
		
		fontParin2.setTextSize(14 * fontMult);
		fontParin2.setTypeface(Typeface.DEFAULT_BOLD);
		fontParin2.setStrokeWidth(3);
		fontParin2.setTextScaleX(1.2f);
		
		canvas1.drawText(idCardInfo.getCardNum(), 34 * XMult, 248 * YMult, fontParin2); 
		canvas1.save(Canvas.ALL_SAVE_FLAG);
		canvas1.restore();

		//背面
		canvas1.save(Canvas.ALL_SAVE_FLAG);
		canvas1.restore();
		
		InputStream is3 = am.open("bk_fpr_back.png");
		Bitmap photo = BitmapFactory.decodeStream(is3);
		is3.close();
		
		images[0] = photo1;
		images[1] = photo;
		
		return true;
	}
	
	/**
	 * PNG is lossless, so the quality value 40 does not change the output. Base64.DEFAULT inserts
	 * line breaks into long output.
	 */
	public static String bitmaptoString(Bitmap bitmap){
		   String string=null;
		   ByteArrayOutputStream bStream=new ByteArrayOutputStream();
		   bitmap.compress(CompressFormat.PNG,40, bStream);
		   byte[]bytes=bStream.toByteArray();
		   string=Base64.encodeToString(bytes, Base64.DEFAULT);  
		   return string;   
	 }
	/**
	 * Reverses bitmaptoString. Malformed Base64 makes decode throw, which is caught here as null,
	 * and decoded bytes that are not an image also give null from decodeByteArray.
	 */
	public static Bitmap convertStringToIcon(String st)
	  {
	  try{
	    byte[] bitmapArray;
	    bitmapArray = Base64.decode(st, Base64.DEFAULT);
	    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,              bitmapArray.length);
	            return bitmap;
	      }catch(Exception e)
	        {
	          return null;
	      }
	 }
	/**
	 * Scales both axes by w divided by the width, so the aspect ratio is kept: a 250 by 300 bitmap
	 * with w of 125 uses a factor of 0.5 and becomes 125 by 150, with filtering on.
	 */
	public Bitmap resizeImage(Bitmap bitmap, int w) {
		Bitmap BitmapOrg = bitmap;

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;

		float scaleWidth = ((float) newWidth) / width;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);

		return resizedBitmap;
	}
}
