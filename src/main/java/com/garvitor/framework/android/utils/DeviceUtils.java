/*
 * Collects static Android helpers that callers use independently: screen size and density queries,
 * bitmap resizing, keyboard hiding, e-mail checks, locale switching, date reformatting and simple
 * dialogs. Several methods cast their Context to FragmentActivity, so they need an activity rather
 * than an application context. The only static field is context, which scaleImage reads for
 * resources. changeLang also sets the process default locale, which formatDate's month names then
 * follow.
 */
package com.garvitor.framework.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.garvitor.framework.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils 
{	
	/**
	 * Read only by scaleImage, which builds its new drawable from this activity's resources, so it
	 * must be assigned before scaleImage runs.
	 */
	public static FragmentActivity context;
	
	public static int getDisplayWidth(Context context) {
		return getScreenDisplay(context).getWidth();
	}

	public static int getDisplayHigh(Context context) {
		return getScreenDisplay(context).getHeight();
	}
	
	/**
	 * Both display-size getters go through this and return the default display's width or height
	 * in pixels.
	 */
	private static Display getScreenDisplay( Context context )
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		return wm.getDefaultDisplay();
	}
	
	
	/**
	 * The top of the decor view's visible frame is the space the status bar takes; the cast means
	 * context must be a FragmentActivity.
	 */
	public static int getStatusBarHeight(Context context) {
	    Rect rectangle= new Rect();
	    Window window = ((FragmentActivity) context).getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	    return rectangle.top;
	}
	
	public static boolean isValidMail(String email)
	{
		String emailPattern = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

		return email.matches(emailPattern);
	}

	/**
	 * Turns an array resource of references, such as a list of drawables, into plain IDs; any
	 * entry that is not a resource reference comes back as -1.
	 */
	public static int[] getResourcesIDS(Context context, int resID) 
	{
		int[] retVal;
		TypedArray typedArray = context.getResources().obtainTypedArray(resID);
		retVal = new int[typedArray.length()];

		for(int i = 0; i < retVal.length; i++)
			retVal[i] = typedArray.getResourceId(i, -1);

		// The TypedArray must be recycled after its last read and not touched afterwards.
		typedArray.recycle();
		
		return retVal;
	}
	
	/**
	 * Scales the resource so its height becomes width minus 5 with the aspect ratio kept: a
	 * 300x150 bitmap with width 55 becomes 100x50. A width of 0 or less returns the resource
	 * drawable unscaled, and a width from 1 to 5 gives a non-positive size, which
	 * createScaledBitmap rejects.
	 */
	public static Drawable getResizedDrawable(Resources resources, int drawableID, int width) 
	{
		Drawable drawable = resources.getDrawable(drawableID);
		
		// A bitmap of its own: the drawable's bitmap is shared with every other use of the
		// resource, so it must not be recycled below.
		Bitmap bitmap= BitmapFactory.decodeResource(resources, drawableID);
		int bitmapHigh = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();
		
		if(width > 0)
		{
			drawable = new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, bitmapWidth*(width-5)/bitmapHigh, (width-5), true));
			// Only the bitmap decoded above is recycled, and not when createScaledBitmap handed it
			// back unscaled.
			if (((BitmapDrawable)drawable).getBitmap() != bitmap)
				bitmap.recycle();
		}
		
		return drawable;
	}
	
	/**
	 * With a width of 0 or less the given drawable itself is returned and its bitmap is left
	 * alone.
	 */
	public static Drawable getResizedDrawable(Resources resources, Drawable drawable, int width) 
	{	
		Bitmap bitmap= ((BitmapDrawable)drawable).getBitmap();
		int bitmapHigh = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();
		
		if(width > 0)
		{
			// Same sizing as the resource-ID overload; the caller's bitmap is recycled unless it is
			// the result. Only a BitmapDrawable is accepted.
			drawable = new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, bitmapWidth*(width-5)/bitmapHigh, (width-5), true));
			if (((BitmapDrawable)drawable).getBitmap() != bitmap)
				bitmap.recycle();
		}
		
		return drawable;
	}
	
	/**
	 * Does nothing when no view in the activity has focus; the cast means context must be a
	 * FragmentActivity.
	 */
	public static void hideSoftKeyboard(Context context)
	{
	    InputMethodManager inputMethodManager = (InputMethodManager)  context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    View currentFocusView = ((FragmentActivity) context).getCurrentFocus();
	    if (currentFocusView != null) 
	    {
	        inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * Picks the highest bucket whose threshold the density reaches: 2.625 gives "xhdpi", and
	 * anything under 1.0 gives "ldpi".
	 */
	public static String getDensityName(Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		
		if (density >= 4.0)
			return "xxxhdpi";

		if (density >= 3.0)
			return "xxhdpi";

		if (density >= 2.0)
			return "xhdpi";

		if (density >= 1.5)
			return "hdpi";

		if (density >= 1.0)
			return "mdpi";

		return "ldpi";
	}
	
	public static String getRealPathFromURI(Context context, Uri contentUri) 
	{
		String[] proj = { MediaStore.Images.Media.DATA };
        // loadInBackground runs the query directly on the calling thread, so this call blocks
        // until the provider answers.
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index =
        		cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read, and the path is its DATA column.
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        
        return path;
	}
	
	/**
	 * Each pass lasts 200 ms; toAlpha is an int widened to float, so it takes whole alpha values
	 * such as 0 or 1, and a repeatCount of Animation.INFINITE loops forever.
	 */
	public static void startAnimation(View view, int startOffset, float fromAlpha, int toAlpha, int repeatCount, int repeatMode)
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		
		alphaAnimation.setDuration(200);
		alphaAnimation.setStartOffset(startOffset);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(repeatCount);
		alphaAnimation.setRepeatMode(repeatMode);
		
		view.startAnimation(alphaAnimation);
	}
	
	public static void changeLang(Context context, String lang) 
	{
	    Locale myLocale ;
        // The code "2" selects English; every other value, unknown ones included, selects Arabic.
        switch ( lang ) 
        {
            case "2":        
                myLocale = new Locale("en");
                break;
            default:
                myLocale = new Locale("ar");
           		break;
        }
        
	    // Changing the default locale also changes locale-dependent formatting elsewhere, such as
	    // the month names formatDate writes.
	    Locale.setDefault(myLocale);
	    Configuration config = new Configuration();
	    config.locale = myLocale;
	    context.getApplicationContext().getResources().updateConfiguration(config, null);

	    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = shared.edit();
		// The raw code, not the locale, is stored under "Lang"; commit writes it synchronously
		// before returning.
		editor.putString("Lang", lang);
		editor.commit();
	}
	
	/**
	 * Stretches the image to fill its parent exactly, scaling each axis on its own so the aspect
	 * ratio is not kept: a 100x50 bitmap in a 300x300 parent gets xScale 3 and yScale 6 and
	 * becomes 300x300. The parent should be laid out first, since a view's size reads as 0 before
	 * layout.
	 */
	public static void scaleImage(ImageView view) 
	{
	    // Get the ImageView and its bitmap
	    Drawable  draw = view.getDrawable();
	    if(draw == null)
	    {
	    	return;
	    }
	    
    	Bitmap bitmap = null;
        if (draw instanceof BitmapDrawable){
        	bitmap = ((BitmapDrawable)draw).getBitmap();

	    }else{
	    	// Any drawable that is not a BitmapDrawable must be a StateListDrawable whose current
	    	// state is a BitmapDrawable, or a cast fails.
	    	StateListDrawable selector = (StateListDrawable)  draw;
	    	bitmap = ((BitmapDrawable)selector.getCurrent()).getBitmap();
        	}
	            
	    // Get current dimensions AND the desired bounding box
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    int bounding = ((View)view.getParent()).getWidth();
	    int boundingHeight = ((View)view.getParent()).getHeight();

	    float xScale = ((float) bounding) / width;
	    float yScale = ((float) boundingHeight) / height;

	    // Create a matrix for the scaling and add the scaling data
	    Matrix matrix = new Matrix();
	    matrix.postScale(xScale, yScale);

	    // Create a new bitmap and convert it to a format understood by the ImageView
	    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	    // Sizes are read back from the result because createBitmap rounds the scaled dimensions.
	    width = scaledBitmap.getWidth();
	    height = scaledBitmap.getHeight();
	    view.setImageDrawable(new BitmapDrawable(context.getResources(), scaledBitmap));

	    // Apply the scaled bitmap
	    LinearLayout.LayoutParams param ;
  		// The cast means the view's parent has to be a LinearLayout.
  		param = (LinearLayout.LayoutParams) view.getLayoutParams();
  		param.width = width;
  		param.height = height;

	    view.setLayoutParams(param);
	}
	
	
	public static String formatDate(String dateTime) 
	{
		try 
		{
			// Input is month/day/year with padded or unpadded numbers; output is a two-digit day,
			// the full month name and a four-digit year in the default locale.
			Date date = new SimpleDateFormat("M/d/yyyy").parse(dateTime);
			SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM yyyy");
			return newFormat.format(date);
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Reached only when parsing fails, so unparseable input is handed back unchanged.
		return dateTime;
	}

	
	public static void showCustomDialog(FragmentActivity activity, final String message, final View.OnClickListener okListener) 
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The inflated layout supplies the message, okButon and cancleButon views that the
		// overload below looks up.
		View view = inflater.inflate(R.layout.activity_pop_up_dialog, null);
		showCustomDialog(activity,view,message,okListener);
	}
	
	/**
	 * A view passed in directly needs those same three IDs, or findViewById returns null and the
	 * setup fails.
	 */
	public static void showCustomDialog(FragmentActivity activity,View view ,final String message, final View.OnClickListener okListener) 
	{
		final Dialog dialog = new Dialog(activity);		
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(view);
		((TextView)view.findViewById(R.id.message)).setText(message);
		dialog.setCancelable(true);
		// The listener runs before the dismiss, so it still sees the dialog on screen.
		view.findViewById(R.id.okButon).setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				okListener.onClick(v);
				dialog.dismiss();				
			}
		});
		
		view.findViewById(R.id.cancleButon).setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				dialog.cancel();				
			}
		});
		
		// Show on the UI thread
		activity.runOnUiThread(new Runnable() 
		{
		    @Override  
		    public void run() 
		    {
		        // Posting show to the UI thread lets worker threads call this; a failure to show
		        // is only printed, not rethrown.
		        try 
		        {
		        	// Show dialog
		        	dialog.show();
		        }catch (Exception e) 
		        {
		            e.printStackTrace();
		        }  
		    }  
		});
	}

	
	
	/**
	 * The builder is set up on the calling thread, while create and show run on the UI thread; the
	 * single OK button cancels the dialog.
	 */
	public static void showDialog(FragmentActivity activity, final String message) 
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		// Show on the UI thread
		activity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	// Create dialog
				AlertDialog alertDialog = builder.create();
				// Show dialog
				alertDialog.show();
		    }
		});	
	}
	
	
}
