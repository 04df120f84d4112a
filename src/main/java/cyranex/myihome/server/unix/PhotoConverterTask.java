/*
 * Walks the photos of the PhotoServer singleton, the top-level ones first and then each category
 * and its subcategories depth-first. It calls getThumbnailPath on each photo and drops the
 * returned path.
 */
package cyranex.myihome.server.unix;

import java.util.List;

import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

public class PhotoConverterTask extends Thread
{
	private PhotoServer photoserver = PhotoServer.getInstance();
	
	public void run()
	{				
		this.parsePhoto(this.photoserver.getPhotos());
		this.parsePhotoCategory(this.photoserver.getPhotoCategories());		
	}
	
	private void parsePhotoCategory(List photocategories)
	{
		PhotoCategory temppc;
		int size = photocategories.size();
		for(int i=0;i<size;i++)
		{
			temppc = (PhotoCategory)photocategories.get(i);
			this.parsePhoto(temppc.getPhotos());
			// Recursion depth follows category nesting; an empty list ends it.
			this.parsePhotoCategory(temppc.getPhotoCategories());
		}
	}
	
	private void parsePhoto(List photos)
	{
		Photo temp;
		int size = photos.size();
		for(int i=0;i<size;i++)
		{
			temp = (Photo)photos.get(i);
			
			// Only the call matters here; its result is dropped.
			temp.getThumbnailPath();			
		}
	}
	
	public static void main(String[] args)
	{
		PhotoConverterTask pct = new PhotoConverterTask();
		pct.start();
	}
}
