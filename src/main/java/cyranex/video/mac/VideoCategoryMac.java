/*
 * Presents a Mac file-system folder as a video category: its files become VideoMac items and its
 * subfolders, plus Finder aliases that resolve to folders, become child VideoCategoryMac instances
 * addressed by URL-style paths built from urlroot. File and folder scans are cached in videoHsmp
 * and videoCatHsmp, so repeated calls reuse the same Video and category objects and keep generated
 * ids stable. An instance built from a File is a root: it may add a VideoCategoryEyeTV child whose
 * videos are put at the front, and, since it has no parent, a lazily built iCat category at the
 * head of its subcategories. The search and lookup methods first check this folder and then
 * recurse through the child categories.
 */
package cyranex.video.mac;

import glguerin.io.Pathname;
import glguerin.io.imp.mac.macosx.MacOSXForker;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.video.Video;
import cyranex.video.VideoCategory;
import cyranex.video.VideoCategoryComparator;
import cyranex.video.VideoComparator;
import cyranex.video.VideoFilter;
import cyranex.video.VideoServer;

/**
 *	A <code>VideoCategoryMac</code> represents a file system folder in MacOSX, and a true physical category.
 */
public class VideoCategoryMac extends VideoCategory {

	/**
	 * Decides which files become videos; it is also handed unchanged to every child category, so
	 * the whole tree uses the same filter.
	 */
	private VideoFilter vFilter ;
	/**
	 * Attribute map read by getName, getTitle and isShortcut; the root constructor fills it, while
	 * child constructors store the caller's map itself.
	 */
	private Map			attrs ;
	private VideoServer server ;
	private File absoluteFile ;
	/**
	 * Null only for a root instance; getVideoCategories uses this to decide whether to add iCat.
	 */
	private VideoCategoryMac 	parentCat ;
	private VideoCategoryMac 	iCat ;
	private VideoCategoryEyeTV	eyeCat ;
	/**
	 * Sorts this folder's own files in getVideos(boolean); other methods create a fresh comparator
	 * instead.
	 */
	private VideoComparator vComparator =new VideoComparator();
	/**
	 * URL path prefix for this category, used as the folder argument of both scans; children
	 * receive their own path, for example "video/Films".
	 */
	private String urlroot = "video" ;
	/**
	 * Holds the folder's modification time from the last file scan; getVideoFiles writes it but
	 * still rescans on every call.
	 */
	private long lastModified = 0;
	/**
	 * Folder modification time at the last subfolder scan; getVideoFolders rescans only when the
	 * folder's current time differs, and the initial 0 forces the first scan.
	 */
	private long lastModified1 = 0;
	/**
	 * Latest file-scan result, keyed by generated video id; getVideoFiles clears and refills it
	 * and returns the map itself.
	 */
	private HashMap videoHsmp = new HashMap();
	/**
	 * Latest subfolder-scan result, keyed by child URL path, with iCat also stored under its name
	 * "iDisk1" once getVideoCategories has run.
	 */
	private HashMap videoCatHsmp = new HashMap();

	/**
	 * Accepts only the entry named "index.html" when built with no argument, otherwise only the
	 * exact file name it was given.
	 */
	class CustomPageFilter implements FilenameFilter{
		String _file = null;
		public CustomPageFilter(){
		}
		public CustomPageFilter(String file){
			_file = file;
		}
		public boolean accept(File dir, String name) {
			if(_file==null){
				if(name.equals("index.html")){
					return true;
				}
			}else{
				if(name.equals(_file)){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Root constructor: the category is always named "main", parentCat stays null, and urlroot is
	 * "video". If the config reports DVR support, an EyeTV child is built whose parentcategory is
	 * "main". Any exception while reading the config is swallowed, which leaves eyeCat null.
	 */
	public VideoCategoryMac(VideoFilter filter,File abF,VideoServer server){
		vFilter = filter ;
		this.server = server;
		absoluteFile = abF;
		urlroot = "video";
		String name = abF.getName();
		attrs = new HashMap();
		attrs.put("name" , "main");
		attrs.put("title" , name);
		attrs.put("absolutepath" , abF.getAbsolutePath());
		attrs.put("iswatchfolder" , "false");
		attrs.put("isshortcut" , "false");
		attrs.put("parentcategory" , "");
		try{
			if(ConfigLoader.getConfig().isDVRSupported()){
				if(eyeCat == null){
					HashMap aMp = new HashMap();
					aMp.put("name" 				, "EyeTV" );
					aMp.put("title" 			, "EyeTV" );
					aMp.put("istv" 				, "true" );
					aMp.put("isplaylist" 		, "false");
					aMp.put("iswatchfolder" 	, "false" );
					aMp.put("isshortcut" 		, "false");
					aMp.put("isidisk" 			, "false");
					aMp.put("parentcategory" , this.getName());
					eyeCat = new VideoCategoryEyeTV(urlroot,vFilter , aMp , this , server);	
				}
			}
		}catch(Exception pe){
		}
	}

	/**
	 * Child constructor: the attribute map must contain "absolutepath", because new File(null)
	 * throws NullPointerException. No EyeTV child is created here.
	 */
	public VideoCategoryMac(String urlroot , VideoFilter filter,Map attritems,VideoCategoryMac pcat,VideoServer server){
		this.urlroot = urlroot ;
		vFilter = filter ;
		attrs = attritems ;
		parentCat = pcat;
		absoluteFile = new File((String)attrs.get("absolutepath"));
		this.server = server;
	}

	/**
	 * Reads the "isshortcut" attribute as text. A missing key makes equals throw
	 * NullPointerException, which is printed and gives false.
	 */
	public boolean isShortcut(){
		try{
			if(((String)attrs.get("isshortcut")).equals("true")){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			System.err.println(e);
		}
		return false;
	}
	/**
	 * For this folder type the category-kind flags below are fixed to false.
	 */
	public boolean isWatchFolder(){
		return false ;
	}
	public boolean isRootWatchFolder(){
		return false;
	}
	public boolean isUPnPAVFolder()
	{
		return false;
	}
	public boolean isNetworkFolder()
	{
		return false;
	}
	public boolean isWMC()
	{
		return false;
	}

	/**
	 * Goes through getVideoCategories, so each call may rescan subfolders and, on a root, add iCat
	 * to the count.
	 */
	public int getCategoryCount(){
		return getVideoCategories().size();
	}
	public String getName(){
		return (String)attrs.get("name");
	}
	/**
	 * The XML branch runs only when isCustomApp returns true, which this class never does. It
	 * reads xml/<language>.xml under the folder, falls back to the default language, and takes the
	 * "title" attribute of the first root child named "custom"; dom4j returns null if that
	 * attribute is absent.
	 */
	public String getTitle(){
		String title = (String)attrs.get("title") ;
		if(this.isCustomApp()){
			try{
				File f = new File((String)attrs.get("absolutepath")+File.separator+"xml"+File.separator+ConfigLoader.getConfig().getLanguage().toLowerCase()+".xml");
				if(!f.exists()){
					f = new File((String)attrs.get("absolutepath")+File.separator+"xml"+File.separator+ConfigLoader.getConfig().getDefaultLanguage().toLowerCase()+".xml");
				}
				if(f.exists()){
					try{
						SAXReader sr = new SAXReader();
						Document doc = sr.read(f);
						Element root = doc.getRootElement();
						Element e;
						for(Iterator it = root.elementIterator() ; it.hasNext() ; ){
							e = (Element)it.next();
							if("custom".equals(e.getName())){
								title = e.attributeValue("title");
								break;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}catch(Exception pe){
			}
		}
		return title ;
	}	
	public boolean isCustomApp(){
		return false;
	}	
	/**
	 * Returns the URL path, which is "video" for a root and the child's own path, such as
	 * "video/Films", for a child.
	 */
	public String getPath()
	{
		return urlroot;
	}	

	/**
	 * Rescans the folder before looking up the id, which is the generated video "name", not a file
	 * name.
	 */
	public Video getVideo(String id){
		Map vmap = getVideoFiles(absoluteFile,urlroot);
		return (Video)vmap.get(id);
	}
	
	/**
	 * The folder's videos come out in HashMap value order, without sorting, and any EyeTV videos
	 * are inserted in front. Indices are then rewritten to positions: with 3 files and 2 EyeTV
	 * videos, the EyeTV ones get 0 and 1 and the files get 2 to 4.
	 */
	public List getVideos(){
	   List vl = new ArrayList();

       for (Iterator i = getVideoFiles(absoluteFile,urlroot).values().iterator(); i.hasNext();)
       {
               vl.add(i.next());
       }
       if(eyeCat!=null){
    	   vl.addAll(0, eyeCat.getVideos());
       }
       int wlen = vl.size();
       for(int t = 0 ; t < wlen ; t++){
    	   ((Video)vl.get(t)).setIndex(t);
       }       
       return vl;		
	}
	
	/**
	 * Own files are sorted first, then each sorted subcategory adds its recursive list, and EyeTV
	 * videos go in front. Subcategories set indices on the same Video objects during the recursive
	 * calls, but the final loop overwrites them with positions in this combined list.
	 */
	public List getVideos(boolean includeSubCategories){
		List list = new ArrayList();
		       
       for (Iterator j = getVideoFiles(absoluteFile,urlroot).values().iterator(); j.hasNext();) list.add(j.next());
       Collections.sort(list,vComparator);
       if (includeSubCategories)
       {
               List cats = getVideoCategories();
               Collections.sort(cats,new VideoCategoryComparator());
               int len = cats.size();
               for(int i=0; i<len; i++){
            	   VideoCategory cat = (VideoCategory)cats.get(i);
                   list.addAll(cat.getVideos(includeSubCategories));
               }
       } 
       if(eyeCat!=null){
    	   list.addAll(0, eyeCat.getVideos());
       }
       int wlen = list.size();
       for(int t = 0 ; t < wlen ; t++){
    	   ((Video)list.get(t)).setIndex(t);
       }       
       return list;
	}
	/**
	 * Same as getVideos() except that the folder's own files are sorted with VideoComparator
	 * before the EyeTV videos are prepended.
	 */
	public List getSortedVideos(){
		List list = new ArrayList();
		       
       for (Iterator j = getVideoFiles(absoluteFile,urlroot).values().iterator(); j.hasNext();) list.add(j.next());
       Collections.sort(list,new VideoComparator());
       
       if(eyeCat!=null){
    	   list.addAll(0, eyeCat.getVideos());
       }
       int wlen = list.size();
       for(int t = 0 ; t < wlen ; t++){
    	   ((Video)list.get(t)).setIndex(t);
       }       
       return list;
	}
	/**
	 * getVideos already returns a fresh list that includes EyeTV videos, so shuffling it leaves
	 * the caches untouched; reindexing afterwards makes each index match its shuffled position.
	 */
	public List getRandomVideos(){
		List list = getVideos();
		Collections.shuffle(list);
		int wlen = list.size();
		for(int t = 0 ; t < wlen ; t++){
	    	   ((Video)list.get(t)).setIndex(t);
	    }

		return list ; 
	}
	
	/**
	 * Indices are assigned before the shuffle, so each index reflects the order in which videos
	 * were collected, not the position in the returned list. EyeTV videos are not added here.
	 */
	public List getRandomVideos(boolean includeSubCategories)
	{
                List list = new ArrayList();
                
                for (Iterator j = getVideoFiles(absoluteFile,urlroot).values().iterator(); j.hasNext();) list.add(j.next());
                if (includeSubCategories)
                {
                        List cats = getVideoCategories();
                        int len = cats.size();
                        for(int i=0; i<len; i++)
                        {
                                VideoCategory cat = (VideoCategory)cats.get(i);
                                list.addAll(cat.getVideos(includeSubCategories));
                        }
                }      
            int wlen = list.size();
            for(int t = 0 ; t < wlen ; t++){
        	   ((Video)list.get(t)).setIndex(t);
            }
                
		Collections.shuffle(list);
		return list ;
	}
	
    /**
     * The id is a child URL path such as "video/Films". "iDisk1" is found only if
     * getVideoCategories put iCat into the cache after the last subfolder rescan, because a rescan
     * replaces the whole map.
     */
    public VideoCategory getVideoCategory(String id)
    {
	    Map vmap = getVideoFolders(absoluteFile, urlroot);
	    return (VideoCategory)vmap.get(id);
    }

    /**
     * Custom-app categories are sorted and placed before the sorted ordinary ones. Only a root
     * adds iCat, and only while the fixed volume path exists. iCat is built once and then reused;
     * any listed category with the same name is removed first so iCat appears once, at index 0.
     */
    public List getVideoCategories()
    {
            List cats = new ArrayList(); 
            VideoCategoryComparator vComparator = new VideoCategoryComparator();

            Map vmap = getVideoFolders(absoluteFile, urlroot);
            List customCats = new ArrayList();
            for (Iterator j = vmap.values().iterator(); j.hasNext();)
            {
            	VideoCategory cat = (VideoCategory)j.next();
            	if(cat.isCustomApp()){
            		customCats.add(cat);
            	}else{
            		cats.add(cat);
            	}
            }
            Collections.sort(cats,vComparator);
            Collections.sort(customCats, vComparator);
            cats.addAll(0, customCats);
            
            if(parentCat==null){
            	File idsk = new File("/Volumes/iDisk/Movies");
            	if(idsk.exists()){
	        		if(iCat==null){
	            		HashMap attr = new HashMap();
	                	attr.put("name" 		, "iDisk1" );
	                	attr.put("title" 		, "iDisk" );
	                	attr.put("absolutepath" , idsk.getAbsolutePath());
	                	attr.put("isplaylist" , "false");
	                	attr.put("iswatchfolder" , "false" );
	                	attr.put("isshortcut" , "false");
	                	attr.put("isidisk" , "true");
	                	attr.put("idiskid" , idsk.getName());
	        			attr.put("parentcategory" , this.getName());
	                	
	                	iCat = new VideoCategoryMac(urlroot , vFilter, attr , this , server);	
	            	}
	            	int len = cats.size();
	            	for(int t = 0 ; t < len ; t++){
	            		VideoCategory vc = (VideoCategory)cats.get(t);
	            		if(vc.getName().equals(iCat.getName())){
	            			cats.remove(t);
	            			break;
	            		}
	            	}
	            	cats.add(0,iCat);
	            	// videoCatHsmp is the same map getVideoFolders returns, so this registers iCat
	            	// for getVideoCategory lookups until the next rescan clears it.
	            	videoCatHsmp.put(iCat.getName(), iCat);
            	}
            }
            return cats ;
    }
    
    /**
     * Follows the same steps as getVideoCategories: custom apps first, then the others, both
     * sorted, with iCat at the front for a root.
     */
    public List getSortedVideoCategories(){
    	   List cats = new ArrayList();
           VideoCategoryComparator vComparator = new VideoCategoryComparator();

           Map vmap = getVideoFolders(absoluteFile, urlroot);
           List customCats = new ArrayList();
           for (Iterator j = vmap.values().iterator(); j.hasNext();)
           {
           	VideoCategory cat = (VideoCategory)j.next();
           	if(cat.isCustomApp()){
           		customCats.add(cat);
           	}else{
           		cats.add(cat);
           	}
           }
           Collections.sort(cats,vComparator);
           Collections.sort(customCats, vComparator);
           cats.addAll(0, customCats);
           
           if(parentCat==null){
           	File idsk = new File("/Volumes/iDisk/Movies");
           	if(idsk.exists()){
            		if(iCat==null){
            		HashMap attr = new HashMap();
                	attr.put("name" 		, "iDisk1" );
                	attr.put("title" 		, "iDisk" );
                	attr.put("absolutepath" , idsk.getAbsolutePath());
                	attr.put("isplaylist" , "false");
                	attr.put("iswatchfolder" , "false" );
                	attr.put("isshortcut" , "false");
                	attr.put("isidisk" , "true");
                	attr.put("idiskid" , idsk.getName());
        			attr.put("parentcategory" , this.getName());
                	
                	iCat = new VideoCategoryMac(urlroot , vFilter, attr , this , server);	
            	}
            	int len = cats.size();
            	for(int t = 0 ; t < len ; t++){
            		VideoCategory vc = (VideoCategory)cats.get(t);
            		if(vc.getName().equals(iCat.getName())){
            			cats.remove(t);
            			break;
            		}
            	}
            	cats.add(0,iCat);
            	videoCatHsmp.put(iCat.getName(), iCat);
            }
           }
           return cats ;
    }
    /**
     * Depth-first pre-order: each child is followed directly by all of its descendants. Any
     * exception returns whatever was collected up to that point.
     */
    public List getAllVideoCategories()
    {
 		ArrayList list = new ArrayList();
		try
		{
			List cats = this.getVideoCategories();
			VideoCategory subCat = null;
			
			for (Iterator i = cats.iterator(); i.hasNext();)
			{
				subCat = (VideoCategory)i.next();	
				list.add(subCat);	
				list.addAll(subCat.getAllVideoCategories());
			}
		}
		catch(Exception e){}
		return list;
    }
    
    public VideoCategory getVideoCategoryParent(){
    	return parentCat ;
    }
	
	/**
	 * Searches this category and its subcategories for videos whose title contains the keyword.
	 * @param keyword search text, matched case-insensitively
	 * @return the matching videos, sorted and indexed
	 */
	public List findVideos(final String keyword)
	{
		List vl = new ArrayList();
       // Duplicates are dropped by id only among this folder's own matches; results from
       // subcategories are appended without this check. A null keyword returns an empty list.
       Set found = new HashSet();
       if (keyword!=null)
       {
        String keywordlowercase = keyword.toLowerCase();
        
        // Covers this folder's files plus EyeTV videos; subfolders are searched separately below.
        // A null title is treated as "" and never matches a non-empty keyword.
        List vlist = getVideos();
        for (Iterator i = vlist.iterator(); i.hasNext();)
        {
            Video v=(Video)i.next();
            String t = v.getTitle();
            t = (t==null)?"":t;
				if (t.toLowerCase().indexOf(keywordlowercase)>=0)
				{
					String id = v.getId(); 
					if (!found.contains(id))
					{
						found.add(id);
						vl.add(v);
					}
				}
        }
                        
        vlist.clear();
        
        { 
            List catlist = getVideoCategories();
            for (Iterator i = catlist.iterator(); i.hasNext();)
            {
                    VideoCategory cat=(VideoCategory)i.next();
                    // Passes the lowercased keyword on; each child lowercases it again, which
                    // changes nothing.
                    vl.addAll(cat.findVideos(keywordlowercase));
            }
        }        
        		
        // After the recursive results are merged, the whole list is sorted and then reindexed, so
        // indices follow the sorted order.
        Collections.sort(vl, new VideoComparator());
			
		}
       int wlen = vl.size();
       for(int t = 0 ; t < wlen ; t++){
    	   ((Video)vl.get(t)).setIndex(t);
       }
	       
       return vl ;
	}
	
	/**
	 * Tries the server-wide lookup first, then this folder's videos including EyeTV videos, where
	 * a null id compares as "", and finally each subcategory recursively. It returns the first
	 * match, or null.
	 */
	public Video findVideoByID(String id){
		if(id!=null){
			Video v = VideoServer.getVideoById(id);
			if(v!=null){
				return v;
			}
			// search video list
			List vl = getVideos();
           for (Iterator i = vl.iterator(); i.hasNext();){
               Video v1 = (Video)i.next();
               String i1 = v1.getId() ;
               i1 = (i1==null)?"":i1 ;
               if(i1.equals(id)){
                   return v1 ;
               }
           }
           vl.clear();
           vl = getVideoCategories();
           for (Iterator i = vl.iterator(); i.hasNext();){
        	   VideoCategory vc =  (VideoCategory)i.next();
        	   Video v2 = vc.findVideoByID(id);
        	   if(v2 !=null){
        		   Video v3 = vc.findVideoByID(id);
        		   return v3;
        	   }
           }
		}
		
		return null ;
		
	}

	
	/**
	 * First compares the id with each direct child's name, which is its URL path. It then descends
	 * only into children whose name is a prefix of the id: "video/A/B" starts with "video/A", so
	 * the search goes into that child. A sibling such as "video/AB" may also pass the prefix test,
	 * but it returns null and the loop continues.
	 */
	public VideoCategory findVideoCategoryByID(String id){
		if(id!=null){
			//search category list
			List vcl = getVideoCategories();
           for (Iterator i = vcl.iterator(); i.hasNext();){
               VideoCategory vc =(VideoCategory)i.next();
               String i1 = ((VideoCategory)vc).getName();
               i1 = (i1==null)?"":i1 ;
               if(i1.equals(id)){
                   return vc ;
               }
           }

           vcl.clear();
           vcl = getVideoCategories();
           for (Iterator i = vcl.iterator(); i.hasNext();){
        	   VideoCategory vc = (VideoCategory)i.next();
        	   String catid = vc.getName();
        	   if(id.startsWith(catid)){
        		   VideoCategory sub = vc.findVideoCategoryByID(id);
        		   if(sub != null){
        			   return sub;
        		   }
        	   }
           }
		}
		return null ;
	}

	private boolean getWFEnabled(){
		return false;
	}


	/**
	 * Rescans on every call. If the folder is missing, the previous cache is returned unchanged.
	 * Entries are listed through MacOSXForker, each alias is resolved, and only non-hidden regular
	 * files that pass vFilter become videos. The cache is then replaced, so files that were
	 * deleted drop out.
	 */
	private Map getVideoFiles(File absoluteFile,String folder)
	{
		if (absoluteFile.exists()) 
		{
    		long lC = absoluteFile.lastModified();
    		lastModified = lC;
    		HashMap hsmp = new HashMap();
			File abF = absoluteFile;
			Pathname pname1 = new Pathname(abF);
			MacOSXForker forker = new MacOSXForker();
			forker.usePathname(pname1);
			String[] vList = forker.list();
			String fPath ;
			Pathname wPath ;			
            for (int i=0; i<vList.length; i++)
            {

				// The cache key uses the listed, unresolved entry path, so an alias keeps its own
				// identity even though fPath is later replaced by its target.
				String id1 = abF + "/" + vList[i];
				fPath = abF + "/" + vList[i];
				wPath = new Pathname();
				wPath.setPath(fPath);
				// The forker is now pointed at this entry, so the later isAlias checks refer to
				// this entry, not to the folder.
				forker.usePathname(wPath);
				
				// follow Finder aliases to their targets
				try{
					// If resolution fails, fPath keeps the entry's own path.
					fPath = new Pathname(forker.makeResolved()).getPath();		
				}catch(Exception e){					
				}
				File v = new File(fPath);
                if (vFilter.accept(v))
                {
                	if(!v.isHidden() && v.isFile()){
	                    String fullpath0="";
	                    try{
		                	// A name such as "My Film.mov" becomes "My%20Film.mov", which gives
		                	// "video/My%20Film.mov" under the root.
		                	fullpath0=URLEncoder.encode(v.getName() ,"UTF-8");
		                	// URLEncoder encodes spaces as '+', use %20 instead
		        	    	String temp2 = "";
		        	    	for(int t = 0 ; t < fullpath0.length(); t++){
		        	    		if(fullpath0.charAt(t)=='+'){
		        	    			temp2 = temp2 + "%20" ;
		        	    		}else{
		        	    			temp2 = temp2 + fullpath0.charAt(t) ;
		        	    		}
		        	    	}
		        	    	fullpath0 = temp2 ;
	                    }catch(Exception pe){
	                    	pe.printStackTrace();
	                    }
	                    if (!folder.equals(""))
	                    {
	                    	fullpath0=folder+"/"+fullpath0;
	                    }
	                    // The extension comes from the resolved target's name, and the title from
	                    // the listed name; an alias keeps its full listed name as the title.
	                    int ext = v.getName().lastIndexOf('.');
	                    int idx = vList[i].lastIndexOf('.');
	                    String vName = vList[i];
	                    if (!forker.isAlias())
	                    {
	                            vName = vList[i].substring(0,idx);
	                    }
	                    
	                    // With no dot in the name, ext is -1, so the whole name becomes the
	                    // extension.
	                    String vex = v.getName().substring(ext+1);
	                    
                    	Video nv1 = null ;
                    	
                    	// reuse the cached video for this entry so its id stays stable
                    	for(Iterator it = this.videoHsmp.values().iterator() ; it.hasNext() ;){
                    		Video ntemp1 = (Video)it.next();
                    		if(id1.equals(ntemp1.get("nameid"))){
                    			nv1 = ntemp1 ;
                    			break ;
                    		}else{
                    			ntemp1 = null ;
                    		}
                    	}
                    	if(nv1==null){
	                    	HashMap items = new HashMap();
	                    	items.put("name" , VideoServer.getVideoID());
	                    	items.put("nameid" 				, id1);
	                    	items.put("title" 				, vName );
	                    	items.put("extension" 			, vex );
	                    	items.put("path" 				, fullpath0 );
	                    	items.put("absolutepath" 		, v.getAbsolutePath());
	                    	// A video counts as a shortcut if its entry is an alias or if this
	                    	// whole category is a shortcut.
	                    	items.put("isshortcut" 			, String.valueOf(forker.isAlias() || this.isShortcut()));
	                    	items.put("parentcategory" 		, this.getName());
	                    	
	                    	nv1 = new VideoMac(items);
	                    }
	                    hsmp.put(nv1.getId(),nv1 );
                	}
                }
            }
			this.videoHsmp.clear();
            this.videoHsmp.putAll(hsmp);
        }
		return this.videoHsmp ;
	}

		
	/**
	 * Rescans only when the folder's modification time has changed. Cached child categories are
	 * reused by path key, so their own caches and ids survive a rescan. Any exception returns a
	 * fresh empty map, and lastModified1 may already have been updated by then.
	 */
	private Map getVideoFolders(File absoluteFile,String folder)
	{
		try{	
			if(absoluteFile.exists() && absoluteFile.lastModified() != this.lastModified1){
				this.lastModified1 = absoluteFile.lastModified();
				HashMap hsmp = new HashMap() ;
				
				File[] vList = absoluteFile.listFiles();
				String lPath ;
				int i=0,i0=0,t0 = 0 ;
				for (i=0; i<vList.length; i++)
                {
					lPath = "";
					File f1 = vList[i];
					if(f1.isHidden()){
						continue;
					}
					if (f1.isDirectory())
					{	
						String vName = f1.getName();
						// Folders ending in ".app" are skipped, so application bundles never
						// become categories.
						if(!vName.endsWith(".app")){
							String vName0 = vName;
							try{
								vName0 = URLEncoder.encode(vName0 , "UTF-8");
								String temp2 = "";
								for(t0 = 0 ; t0 < vName0.length() ; t0++){
						    		   if(vName0.charAt(t0)=='+'){
						    			   temp2 = temp2 + "%20" ;
						    		   }else{
						    			   temp2 = temp2+ vName0.charAt(t0);						    			
						    		   }
								}
								vName0 = temp2 ;
							}catch(Exception pe){
								pe.printStackTrace();
							}
							lPath = folder + "/"+vName0;
							VideoCategoryMac addMac = null ;
							
							// Reusing the existing child keeps its own lastModified1 and caches
							// instead of forcing a full rebuild.
							if(this.videoCatHsmp.containsKey(lPath)){								
								addMac = (VideoCategoryMac)this.videoCatHsmp.get(lPath);
								hsmp.put(lPath , addMac);
							}else{
								Pathname pname = new Pathname();
								pname.setPath(f1.getPath());
								MacOSXForker forker = new MacOSXForker();
								
					            HashMap attrs = new HashMap();
					            attrs.put("id" 					, "");
					            attrs.put("name" 				, lPath );
					            attrs.put("title" 				, vName );
					            attrs.put("absolutepath" 		, f1.getAbsolutePath() );
					            attrs.put("iswatchfolder" 		, "false" );
					            attrs.put("isshortcut" 			, String.valueOf(forker.isAlias()));
			        			attrs.put("parentcategory" 		, this.getName());
				                addMac = new VideoCategoryMac(lPath,vFilter , attrs , this , this.server);
				                hsmp.put(lPath,addMac);
							}
						}
					}else{
						// a plain file may be an alias pointing to a folder
						String vName = f1.getName();
						Pathname pname = new Pathname();
						pname.setPath(f1.getPath());
						MacOSXForker forker = new MacOSXForker();
		                String fPath = f1.getAbsolutePath();
						forker.usePathname(pname);
		                
		                try{
		                	Pathname wPath = new Pathname(forker.makeResolved());
		                	fPath = wPath.getPath() ;
		                }catch(Exception e){					
						}
						File v = new File(fPath);
		                if (v.isDirectory())
		                {
		                	if(!v.getName().endsWith(".app")){
			                    String vName0 = vName;
				            	try{
				                	vName0=URLEncoder.encode(vName0 , "UTF-8");
				                	String temp2 = "";
				        	    	for(i0 = 0 ; i0 < vName0.length(); i0++){
				        	    		if(vName0.charAt(i0)=='+'){
				        	    			temp2 = temp2 +"%20";
				        	    		}else{
				        	    			temp2 = temp2+vName0.charAt(i0);
				        	    		}
				        	    	}
				        	    	vName0 = temp2 ;
				            	}catch(Exception e){
				            		e.printStackTrace();
				            	}
		                    
			                    lPath = folder + "/"+vName0;
		                    
			                    VideoCategoryMac addMac = null ;
			                    
								if(this.videoCatHsmp.containsKey(lPath)){								
									addMac = (VideoCategoryMac)this.videoCatHsmp.get(lPath);
									hsmp.put(lPath , addMac);
								}else{
			                    	
				                    HashMap attrs = new HashMap();
				                    attrs.put("name" 				, lPath );
				                    attrs.put("title" 				, vName );
				                    attrs.put("absolutepath" 		, fPath);
				                    attrs.put("iswatchfolder" 		, "false" );
				                    attrs.put("isshortcut" 			, String.valueOf(forker.isAlias()));
						        	attrs.put("parentcategory" 		, this.getName());
						        	
						        	addMac = new VideoCategoryMac(lPath,vFilter , attrs , this , this.server);
						        	hsmp.put(lPath,addMac);
			                	}
		                	}
		                }
                    }
				}
				// The cache is replaced wholesale, so deleted folders disappear and iCat must be
				// registered again by getVideoCategories.
				this.videoCatHsmp.clear();
				this.videoCatHsmp.putAll(hsmp);
			}
		}catch(Exception pe){
			return new HashMap();
		}
		return this.videoCatHsmp ;
	}
	
	/**
	 * Always returns a new empty map.
	 */
	private HashMap getWFCategories()
    {
		HashMap cats = new HashMap();
		return cats ;
    }

    /**
     * Maps each media server id to a new VideoCategoryUPnPAV. Any exception is swallowed and
     * returns the servers added so far, possibly none.
     */
    private HashMap getUPnPAVMediaServers()
    {
          HashMap cats = new HashMap();
          try{
        	  List temp = UPnPAVServer.getInstance().getMediaServers();
        	  int len = temp.size();
        	  for(int t = 0 ; t < len ; t++){
        		  MediaServer ms = (MediaServer)temp.get(t);
        		  cats.put(ms.getID(),new VideoCategoryUPnPAV(ms,server));
        	  }
          }catch(Exception pe){
          }
          
          return cats ;
    }
}
