/*
 * Downloads a zip archive of the player libraries from a URL, checks it against the Content-MD5
 * response header, and unpacks it into the library directory. startDownload starts a worker thread
 * that calls downloadLib and, only if that returns true, unzipLib. Both stages report progress and
 * outcomes through notifyObservers to the single listener set by setOnLibEventListener, so the
 * listener should be set before startDownload. cancelDownload sets cancelFlag, which the read loop
 * checks between chunks. isDownloading stops startDownload from launching a second thread while
 * one is running, and any terminal download event clears it.
 */
package com.belravex.libs;

import android.util.Log;

import com.belravex.player.util.PlayerLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CyberPlayerLibDownloader implements LibDownloaderInterface{
  private static final String TAG  = "CyberPlayerLibDownloader";
	
  /**
   * Supplies the download url, and receives the md5 read from the response header so the manager
   * can save it after install.
   */
  LibInformation mLibInformation = null;
  private String absLibDirName = null;
  private String absDownloadDirName = null;
  private String downloadFileName = null;
  private boolean cancelFlag = false;
  boolean isDownloading = false; 
  
  private OnLibEventListener mOnLibEventListener = null;

  CyberPlayerLibDownloader(LibInformation libInformation, String libDir,
      String downloadDir) {
  
    mLibInformation = libInformation;
    absLibDirName = libDir;
    absDownloadDirName = downloadDir;

    // The archive path is fixed, so each download replaces the same file.
    downloadFileName = absDownloadDirName + "/" + "cyberplayer.zip";
  }
	
	/**
	 * Returns true only when the stream was read to its end without cancellation and the MD5 check
	 * passed; the failure paths report LIB_DOWNLOAD_ERROR or LIB_DOWNLOAD_CANCELED before
	 * returning false.
	 */
	final boolean downloadLib(String downloadUrl) {
		boolean isOK = true;
		InputStream is = null; 
     	OutputStream os = null;
     	
        Log.d(TAG, "download url is " + downloadUrl);
        Log.d(TAG, "save name is" + downloadFileName);

        File downloadFile = new File(downloadFileName);
        // A leftover archive is deleted first so the new bytes do not mix with an earlier partial
        // or cancelled download.
        if (downloadFile.exists()) {
        	if (!downloadFile.delete()) {
	          Log.e(TAG, "can not delete previous download");
	          
	          notifyObservers(OnLibEventListener.LIB_DOWNLOAD_ERROR, 0, 0);
	          return false;	//we always return false
        	}
        }        
        try {
			downloadFile.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "can not create download file: " + e.toString());
			
            notifyObservers(OnLibEventListener.LIB_DOWNLOAD_ERROR, 0, 0);
			return false;	//we always return false
		}
        try {
          URL myfileurl = new URL(downloadUrl);
          HttpURLConnection conn = (HttpURLConnection) myfileurl .openConnection();
          // Connect and read each time out after 6000 ms; a stalled read throws and ends in the
          // catch below as a download error.
          conn.setConnectTimeout(6000);
          conn.setReadTimeout(6000);
          is = conn.getInputStream();
          mLibInformation.md5 = conn.getHeaderField("Content-MD5");          
          int fileSize = conn.getContentLength();

          // Only logged, and the download still goes ahead.
          if (fileSize <= 0) {
            Log.e(TAG, "download file getContentLength 0");
          }
          
          os = new FileOutputStream(downloadFile);
          byte buffer[] = new byte[1024];
          int readLength = 0;
          int totalReady = 0;
          int progress = 0;
          // Cancellation is seen only between reads, so it takes effect once the current read
          // returns.
          while (!cancelFlag) {
     		  readLength = is.read(buffer);
     		  if (readLength == -1) {
     			break;
     	      }
     		  totalReady += readLength;
     		  // Example: with fileSize 2048, the first 1024-byte chunk gives per 0.5, so progress
     		  // becomes 50 and one event is sent; events fire only when the whole percentage
     		  // rises.
     		  float per = (float)totalReady /  (float)fileSize;
     		  
     		  if ((int)(per * 100) > progress) {
     			  progress = (int)(per * 100);
     			  // 11: download progress event
     			  notifyObservers(11, progress, 0);
     		  }
     		  os.write(buffer, 0, readLength);
          }
          // The streams are closed before the checksum so all written bytes are on disk when
          // checkMd5 reads the file.
          is.close();
          os.close();
          
          if (!cancelFlag) {
        	  // download complete
        	   if (LibDownloaderUtils.checkMd5( mLibInformation.md5, downloadFileName)) {
        		   notifyObservers(OnLibEventListener.LIB_DOWNLOAD_SUCCESS, 0, 0);
        	   } else {
        		   isOK = false;
        		   notifyObservers(OnLibEventListener.LIB_DOWNLOAD_ERROR, 0, 0);
        	   }
        	   
          } else {
     		 // A cancelled download leaves its partial archive on disk until the next downloadLib
     		 // deletes it.
     		 isOK = false;
     		 notifyObservers(OnLibEventListener.LIB_DOWNLOAD_CANCELED, 0, 0);
          }
        } catch (Exception e) {
          e.printStackTrace();
          isOK =false;
          Log.e(TAG, "down load lib error 111");
          
          notifyObservers(OnLibEventListener.LIB_DOWNLOAD_ERROR, 0, 0);
        } finally {
        	// Close streams
          	try {
          		if (is != null) {
          			is.close();
          		}
          	} catch (IOException ie) { 
          		ie.printStackTrace(); 
          	}
          	try {
          		if (os != null) {
          			os.close();
          		}
          	} catch (IOException ie) { 
          		ie.printStackTrace(); 
          	}
		}
        return isOK;
	}
	
    /**
     * Terminal events clear isDownloading before the listener runs, so a listener reacting to the
     * outcome sees the downloader as idle.
     */
    private void notifyObservers(int event, int arg1, int arg2)
    {
    	if ( (event == OnLibEventListener.LIB_DOWNLOAD_ERROR) || 
    			(event == OnLibEventListener.LIB_DOWNLOAD_CANCELED) ||
    			(event == OnLibEventListener.LIB_DOWNLOAD_SUCCESS)) {
    		isDownloading =false; 
    	}
    	
        if (mOnLibEventListener != null) {
        	mOnLibEventListener.onLibEvent(event, arg1, arg2);
        } 
    }
	
	/**
	 * Emits LIB_INSTALL_START, then LIB_INSTALL_SUCCESS or LIB_INSTALL_ERROR; the archive is
	 * removed only after a successful unzip and is kept on failure.
	 */
	final boolean unzipLib() {
		boolean isfine = true;
        notifyObservers(OnLibEventListener.LIB_INSTALL_START, 0, 0);
		
		try {
			PlayerLog.info(TAG, "UnZiping " + downloadFileName + " to " + 
					absLibDirName);
			LibDownloaderUtils.UnZipFolder(downloadFileName, 
					absLibDirName);
			PlayerLog.info(TAG, "UnZipFolder success");
                      
            (new File(downloadFileName)).delete();
		
			isfine = true;
            notifyObservers(OnLibEventListener.LIB_INSTALL_SUCCESS, 0, 0);
		} catch (Exception ex) {
			PlayerLog.error(TAG, "UnZipFolder fail" + ex.toString());
			
			isfine = false;
            notifyObservers(OnLibEventListener.LIB_INSTALL_ERROR, 0, 0);
		}
		
		return isfine;
	}


@Override
	public void cancelDownload() {
		cancelFlag = true;
	}

	@Override
	public void setOnLibEventListener(OnLibEventListener onLibEventListener) {
		mOnLibEventListener = onLibEventListener;
	}


	@Override
	public void startDownload() {
		// Clearing the flag first stops an earlier cancel from aborting the new download; if a
		// download is already running, this call only clears the flag.
		cancelFlag = false;
		if (isDownloading == false) {
			new Thread() {
				public void run() {
					isDownloading =true;
					if (downloadLib(mLibInformation.url)) {
						unzipLib();
					}
					// Reset once the whole download-and-unzip sequence has finished, whatever its
					// outcome.
					isDownloading =false;
				}
			}.start();
		}
	}
}
