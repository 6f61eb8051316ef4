/*
 * Loads one level's images and text settings from resources under /pic. Each text file is read
 * byte by byte, every byte becoming one char, and cut at ';' into a String array. The constructor
 * reads resource0.txt, whose last three entries name five resource images, three overlay images
 * and the background, then myconfig<type>.txt and bgconifg.txt. release drops the loaded arrays
 * and requests a collection.
 */
package talrobex;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader
{
	/**
	 * Five images from the third-from-last entry of resource0.txt, in list order.
	 */
	Image resourceImages[];
	/**
	 * One slot for the background named by the last entry, null if it failed to load.
	 */
	Image backgroundImages[];
	/**
	 * Entries of myconfig<type>.txt, split at ';'.
	 */
	String myconfig[];
	
	String bgConfig[];
	String bgConfig2[];
	/**
	 * All entries of resource0.txt; the last three are image name lists.
	 */
	String resourceStr[];
	
	/**
	 * Four slots, of which the loader fills only the first three, from the second-to-last entry.
	 */
	Image overImage[];
	Image surfaceImage[];
	
	 /**
	  * Fills bgConfig from /pic/bgconifg.txt: one pass counts the ';' marks, and a second cuts the
	  * buffer into that many entries; text after the last ';' is dropped.
	  */
	 private void loadBgConfig()
	 {
	        try {
	        	// If the resource is missing, getResourceAsStream returns null and the first read
	        	// throws NullPointerException, which the IOException catch here does not take, so
	        	// it reaches the constructor's catch.
	        	DataInputStream bin=new DataInputStream(this.getClass().getResourceAsStream("/pic/bgconifg.txt"));
         
	            StringBuffer mySB = new StringBuffer();
	            
	            int k;
	            
	            int line =0;
	             k = bin.read();
	           
	             // The count checks each byte read after the one just appended, so a ';' as the
	             // very first byte is never counted.
	             while(k != -1)
	            {
	      
	            	 mySB.append((char)k);
	            	 k = bin.read();
	            	if(k == ';')
	            	 {
	            	  line++;
	            	 }
            	
	            }
	            
	            
	            this.bgConfig = new String[line];
	            
	            int i = 0;
	            
	           int index1 = 0;
	           int index2 = 0;
	           
	            // For "a;xyb;xyc;" the count is 3: entry 0 is "a", then index1 = 1 and the next
	            // ';' is at 5, giving substring(4, 5) = "b", and "c" follows the same way.
	            index2 = mySB.toString().indexOf(';');
	            
	            for( i = 0; i < line; i++)
	            {
	            	
	            	// every entry after the first starts 3 characters past the previous ';'
	            	if(i !=0)
	                this.bgConfig[i] = mySB.toString().substring(index1+3, index2);
	            	else
	            		 this.bgConfig[i] = mySB.toString().substring(index1, index2);
	                
	            	index1 = index2;
	            	index2 = mySB.toString().indexOf(';', index2+1);
	                
	            }
	        } catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
    }
	 
	 /**
	  * Same parsing as loadBgConfig, filling bgConfig2 from /pic/bgconifg2.txt.
	  */
	 private void loadBgConfig2()
	 {
	        try {
	        	DataInputStream bin=new DataInputStream(this.getClass().getResourceAsStream("/pic/bgconifg2.txt"));
         
	            StringBuffer mySB = new StringBuffer();
	            
	            int k;
	            
	            int line =0;
	            
	             k = bin.read();
	           
	             while(k != -1)
	            {
	      
	            	 mySB.append((char)k);
	            	 k = bin.read();
	            	if(k == ';')
	            	 {
	            	  line++;
	            	
	            	 }
	        
	            }
	         
	            this.bgConfig2 = new String[line];
	            
	            int i = 0;
	            
	           int index1 = 0;
	           int index2 = 0;
	           
	            index2 = mySB.toString().indexOf(';');
	            
	            for( i = 0; i < line; i++)
	            {	            	
	            	if(i !=0)
	                this.bgConfig2[i] = mySB.toString().substring(index1+3, index2);
	            	else
	            		 this.bgConfig2[i] = mySB.toString().substring(index1, index2);
	                
	            	index1 = index2;
	            	index2 = mySB.toString().indexOf(';', index2+1);
	                
	            }
	        } catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
    }
	 
	 /**
	  * Parses the list at strPath into resourceStr, then loads the images named by its last three
	  * entries. Fewer than three entries, or fewer than five names in the first image list, throws
	  * a runtime exception out to the caller; the stream is closed in finally either way.
	  */
	 private void loadResourceImages(String strPath)
	 {
		 DataInputStream din = null;
	        try {
	        	din=new DataInputStream(this.getClass().getResourceAsStream(strPath));
         
	            int k;
	           
	            int line =0;
	            k = din.read();
	            StringBuffer mySB = new StringBuffer();
	            
	            while(k != -1)
	            {	      
	            	 mySB.append((char)k);
	            	 k = din.read();
	            	if(k == ';')
	            	 {
	            	  line++;
	            	
	            	 }
	            }
	            
	            
	            System.out.print("coutn lines.................."+line);
	            
	            // Exactly five slots whatever the list holds; names past the fifth are ignored.
	            this.resourceImages = new Image[5];
	            
	            this.resourceStr = new String[line];
	            
	            int i = 0;
	            
	           int index1 = 0;
	           int index2 = 0;
	           
	            index2 = mySB.toString().indexOf(';');
	            
	            for( i = 0; i < line; i++)
	            {
	            	
	            	if(i !=0)
	                this.resourceStr[i] = mySB.toString().substring(index1+3, index2);
	            	else
	            		 this.resourceStr[i] = mySB.toString().substring(index1, index2);
	                
	            	index1 = index2;
	            	index2 = mySB.toString().indexOf(';', index2+1);
	               
	            }
	            
	            // the last three entries list comma-separated image file names
	            int left = 0;
	            int right = 0;
	            
	            // right starts at the first comma; each pass takes the text between left and
	            // right, skipping the comma at left after the first pass, then moves right to the
	            // next comma or to the string's end. For "a.png,b.png,..." pass 0 takes
	            // substring(0, 5) = "a.png".
	            right = resourceStr[line-3].indexOf(',');
	            
	            
	            for(i=0;i<5;i++)
	            {
	            	
	            	StringBuffer substrSB = new StringBuffer();
	            	
	            	if(i==0)
	            	 substrSB.append(resourceStr[line-3].substring(left, right));
	            	else
	            	substrSB.append(resourceStr[line-3].substring(left+1, right));
	            	
	            	left = right;
	            	right = resourceStr[line-3].indexOf(',', right+1);
	            	if(right == -1)
	            	{
	            		right = resourceStr[line-3].length();
	            	}
	            	
	            	// Names are relative to /pic/; an IOException here goes to the outer catch,
	            	// which skips the background and overlay images as well.
	            	resourceImages[i] = Image.createImage("/pic/"+substrSB.toString());
	            	
	            }
	            
	            
	            this.backgroundImages = new Image[1];
	            backgroundImages[0] = null;
	            // This has its own try so a missing background leaves backgroundImages[0] null
	            // without stopping the images that follow.
	            try
	            {
	            	System.out.print("strPath+.............+"+resourceStr[line-1]);
	            	this.backgroundImages[0] = Image.createImage("/pic/"+resourceStr[line-1]);
             
	            }
	            catch(IOException ie)
	            {
	            	ie.printStackTrace();
	            }
	            
	            try
	            {
	            	// This catch takes any Exception, so a bad overlay list leaves the remaining
	            	// overImage slots null without touching what already loaded; slot 3 is never
	            	// filled.
	            	this.overImage = new Image[4];
	            	
	            	left = 0;
	                right = 0; 
	                
	                right = resourceStr[line-2].indexOf(',');
	                
	                
	                for(i=0;i<3;i++)
	                {
	                	
	                	StringBuffer substrSB = new StringBuffer();
	                	
	                	if(i==0)
	                	 substrSB.append(resourceStr[line-2].substring(left, right));
	                	else
	                	  substrSB.append(resourceStr[line-2].substring(left+1, right));
	                	
	                	left = right;
	                	right = resourceStr[line-2].indexOf(',', right+1);
	                	if(right == -1)
	                	{
	                		right = resourceStr[line-2].length();
	                	}
	                	
	     
	                	overImage[i] = Image.createImage("/pic/"+substrSB.toString());
	                	
	                }
	                
	                
	            }
	            catch(Exception od)
	            {
	            	od.printStackTrace();
	            }
	        } catch (IOException e) 
	        {
	        	System.out.print("init create image error..........");
	            e.printStackTrace();
	        }
	        finally
	        {
	        	// Closes the stream whether parsing succeeded or not.
	        	try
	        	{
	        		if(din != null)
	        		{
	        			System.out.println("input stream close....");
	        			din.close();
	        		}
	        			
	        	}
	        	catch (IOException e) 
	        	{
					e.printStackTrace();
				}
	        }
	 }
	 
	 /**
	  * Loads in a fixed order inside one try, so an exception escaping one step skips the steps
	  * after it and leaves their fields null. type picks the config file: 2 gives
	  * /pic/myconfig2.txt.
	  */
	 public ResourceLoader(int type)
	 {
		 String resourcePath = "/pic/resource0.txt";
		 String configPath = "/pic/myconfig"+type+".txt";
		 try
		 {
			 loadResourceImages(resourcePath);
			 loadMyConfig(configPath);
			 loadBgConfig();

		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 
	 }
	 
	 /**
	  * Nulls each slot and then each array so the images and strings can be collected, then
	  * requests a collection.
	  */
	 public void release()
	 {
		 try
		 {
			 if(resourceImages != null)
			 {
					int len = resourceImages.length;
					
					for(int j = 0; j < len; j++)
					{
						resourceImages[j] = null;
					}
				}
				
				this.resourceImages = null;
				
				
				if(this.backgroundImages !=null)
				{
					int len = backgroundImages.length;
					
					for(int j = 0; j < len; j++)
					{
						backgroundImages[j] = null;
					}
				}
				
				this.backgroundImages = null;
				
				
				if(this.overImage !=null)
				{
					int len = overImage.length;
					
					for(int j = 0; j < len; j++)
					{
						overImage[j] = null;
					}
				}
				
				this.overImage = null;
				
				
				if(this.myconfig !=null)
				{
					int len = myconfig.length;
					
					for(int j = 0; j < len; j++)
					{
						myconfig[j] = null;
					}
				}
				
				this.myconfig = null;
				
				
				if(this.bgConfig !=null)
				{
					int len = bgConfig.length;
					
					for(int j = 0; j < len; j++)
					{
						bgConfig[j] = null;
					}
				}
				
				this.bgConfig= null;
				
				// If resourceStr is null here, reading its length throws; the catch prints it, the
				// arrays above are already cleared, and System.gc still runs.
				int len = this.resourceStr.length;
				
				for (int i = 0; i <len; i++)
				{
					resourceStr[i] = null;
				}
				
				resourceStr = null;
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 
		 System.gc();
		 
		 System.out.print("........clear all the SurfacePool resource");
	 }
	 
	 /**
	  * Fills myconfig from the file at strPath with the same ';' parsing as loadBgConfig. It
	  * catches every Exception, so a missing file leaves myconfig unset and a malformed one can
	  * leave it partly filled; the stream is closed in finally.
	  */
	 private void loadMyConfig(String strPath)
	 {
		 DataInputStream din = null;
	        try {
	        	din=new DataInputStream(this.getClass().getResourceAsStream(strPath));
         
	            StringBuffer mySB = new StringBuffer();
	            
	            int k;
	           
	            int line =0;
	            k = din.read();
	            
	            while(k != -1)
	            {	              
	            	 mySB.append((char)k);
	            	 
	            	 k = din.read();
	            	 
	            	if(k == ';')
	            	 {
	            	  line++;
	            	 }
	            }
	         
	            this.myconfig = new String[line];
	            
	            int i = 0;
	            
	           int index1 = 0;
	           int index2 = 0;
	           
	            index2 = mySB.toString().indexOf(';');
	            
	            for( i = 0; i < line; i++)
	            {
	            	if(i !=0)
	            		this.myconfig[i] = mySB.toString().substring(index1+3, index2);
	            	else
	            	{
	            		 this.myconfig[i] = mySB.toString().substring(index1, index2);
	            	}
	                
	            	index1 = index2;
	            	index2 = mySB.toString().indexOf(';', index2+1);
	               
	            }
	            
	            // Drops the buffer before requesting a collection.
	            mySB = null;
	            
	            System.gc();
	          
	        } 
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	        	try {
					if(din != null)
					{
						din.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	 }

}
