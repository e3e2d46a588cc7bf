package com.talnerio.islamhouse.quran;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.text.TextUtils;

import com.talnerio.islamhouse.quran.database.QuranDatabase;
import com.talnerio.islamhouse.quran.khatmah.ReminderManager;
import com.talnerio.islamhouse.quran.util.FileUtils;
import com.garvitor.framework.android.app.AbstractApplication;
import com.garvitor.framework.android.app.AbstractManager;
import com.garvitor.framework.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled databases out of assets and reports which translation databases are missing.
 */
public class DataProvider extends AbstractManager
{
	
	private static DataProvider instance;
	
	/**
	 * quran.ar.db files reporting a version below this are copied again from assets.
	 */
	private int requiredVersion = 5;
	
	
	/**
	 * Checks is database outdated or not
	 * 
	 * @param context Calling context to access file system
	 * @param databaseName Target database label
	 * @param shouldCheckVersion Flag which specify if version check needs
	 * @return Result of version check
	 */
	private boolean isOutdated(Context context, String databaseName, boolean shouldCheckVersion) {
		//just copy file if it is need
		if (shouldCheckVersion) {
			// Starts as outdated, so an SQLException while opening or reading the version forces a
			// fresh copy.
			boolean result = true;
			try	{
				QuranDatabase database = new QuranDatabase(context, databaseName);

				int version = database.getVersion();
				result = version < requiredVersion;
			}
			catch (SQLException ex) {
			}
			return result;
		}
		else {
			return false;
		}
	}
	
	
	private boolean copyToFile(InputStream input, File dest) throws IOException
	{
		
		// The mkdirs result is ignored. If the directory cannot be made, the FileOutputStream
		// below throws FileNotFoundException.
		dest.getParentFile().mkdirs();
		
		OutputStream output = new FileOutputStream(dest);
		byte[] buffer = new byte[1024 * 100];
		int bytesRead = 0;
		
		// Copies in 100 KB chunks until read returns zero or -1. The input stream is closed here
		// too, so callers must not reuse it. On an error both are closed and the partly written
		// file is deleted.
		try {
			while ((bytesRead = input.read(buffer)) > 0)
				output.write(buffer, 0, bytesRead);
			
			output.flush();
		}
		catch (IOException ex) {
			dest.delete();
			throw ex;
		}
		finally {
			output.close();		
			input.close();
		}
		return true;
	}

	
	public static DataProvider getInstance() 
	{
		
		if (instance == null)
			instance = new DataProvider();
		
		return instance;		
	}
	
	
	/**
	 * Returns the index of the first missing translation_db file. Returns -1 if all exist, the
	 * directory is unknown, or anything throws.
	 */
	public int findMissingTranslation(Context context)
	{
		try
		{
			String rootDir = FileUtils.getDatabaseDir(context);
			if (TextUtils.isEmpty(rootDir))
				return -1;
			
			final String[] names = context.getResources().getStringArray(R.array.translation_db);
			int result = -1;
			for (int i = 0; i < names.length; i++)
			{
				File f = new File(rootDir + File.separator + names[i]);
				if (!f.exists())
				{
					result = i;
					break;
				}				
			}
			// notifyAll needs the AppSettings monitor held, hence this block; it wakes threads
			// waiting on that instance.
			synchronized (AppSettings.getInstance())
			{
				this.onStateChanged(true);
				AppSettings.getInstance().notifyAll();
			}		
			return result;
		}
		catch (Exception e)
		{
		}
		return -1;
	}

	
	protected InputStream openAsset(Context context, String fileName) throws IOException
	{
		// Asset path is "databases/<name>", e.g. "databases/quran.ar.db".
		final String fileLocation = String.format("databases" + File.separator + "%s", fileName);	
		return context.getAssets().open(fileLocation);
	}
	
	public void refreshKhatmah(Intent intent) 
	{
		ReminderManager.getInstance().requestReminderUpdate(AbstractApplication.getApplication());
	}
	
	public void onStateChanged(boolean connected) {
	}
	
	/**
	 * Prepares the database. Copies it from the assets if it is missing or outdated
	 * 
     * @param context Calling context to acccess file system
     * @param databaseName Target database label
     * @return Flag of success result
     */
	public boolean prepareDatabase(Context context, String databaseName) {
		boolean result = false;

		try	{
			final String rootDir = FileUtils.getDatabaseDir(context);
			if (TextUtils.isEmpty(rootDir))
				return result;

			final File f = new File(rootDir + File.separator + databaseName);
			// Only quran.ar.db is version-checked; other databases are copied only when absent.
			if (!f.exists() || isOutdated(context, databaseName, databaseName.equals("quran.ar.db"))) {
				InputStream is = null;

				// Пытаемся скопировать ее
				is = openAsset(context, databaseName);

				if (is == null)
					return result;
				
				if (!copyToFile(is, f)) {
					Logger.e("DataProvider::init[]: Failed to copy database");
					return result;
				}
			}

			result = true;
		}
		catch (FileNotFoundException ex) {
			Logger.w("DataProvider::prepareDatabase[]: Bad database path");
			ex.printStackTrace();
		}
		catch (IOException ex) {
			Logger.w("DataProvider::prepareDatabase[]: Filed to copy database");
			ex.printStackTrace();
		}

		return result;
	}
	
	
	public int[] getDatabaseStatus(Context context)
	{
		final String[] names = context.getResources().getStringArray(R.array.translation_db);
		// 0 means the file exists, 1 means missing. If the directory is unknown or an exception
		// occurs, untouched entries stay 0 and read as present.
		int[] result = new int[names.length];
		try
		{
			String rootDir = FileUtils.getDatabaseDir(context);
			if (TextUtils.isEmpty(rootDir))
				return result;
			
			for (int i = 0; i < names.length; i++)
				if (new File(rootDir + File.separator + names[i]).exists())
					result[i] = 0;
				else 
					result[i] = 1;
		}
		catch (Exception e)
		{
		}
		return result;
	}

}
