/*
 * A thread that walks every photo that PhotoServer lists at top level and inside categories nested
 * to any depth. It calls getThumbnailPath on each photo and drops the result, so only that call's
 * side effects matter. main starts the walk on a new thread.
 */
package cyranex.myihome.server.win;

import java.util.List;

import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

public class PhotoConverterTask extends Thread
{
	private PhotoServer photoserver;
	
	public PhotoConverterTask()
	{
		photoserver = PhotoServer.getInstance();		
	}

	public void run()
	{
		parsePhoto(photoserver.getPhotos());
		parsePhotoCategory(photoserver.getPhotoCategories());
	}
	
	/**
	 * Recurses once per nesting level, handling a category's photos before its subcategories.
	 */
	private void parsePhotoCategory(List photocategories)
	{
		int photocategorysize = photocategories.size();
		
		for (int i = 0; i < photocategorysize; i++)
		{
			PhotoCategory photocategory = (PhotoCategory) photocategories.get(i);
			
	    	//add photo
	    	parsePhoto(photocategory.getPhotos());
	    	//add photo category
	    	parsePhotoCategory(photocategory.getPhotoCategories());
		}
	}
	
	private void parsePhoto(List photos)
	{
		int photosize = photos.size();
		
		for (int j = 0; j < photosize; j++)
		{
			Photo photo = (Photo) photos.get(j);
			photo.getThumbnailPath();
		}
	}
	
	public static void main(String[] args)
	{
		PhotoConverterTask task = new PhotoConverterTask();
		task.start();
	}
}
