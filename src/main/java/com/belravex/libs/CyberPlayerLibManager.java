/*
 * Lazily created singleton that makes sure two native player libraries exist under the app's files
 * directory and fetches them when they are missing. The constructor creates the libs and downloads
 * folders, deletes the stored libraries when the version saved in SharedPreferences differs from
 * the SDK version reported by VersionManager, and marks the libraries ready only if both files
 * exist. checkUpdateOnline starts a chain: CPU type request, then download URL request, then a
 * CyberPlayerLibDownloader. A failure at any step calls retryDownload, which resumes from the
 * first missing piece, up to three times. Downloader events pass through LibDownloadEventHandler,
 * which updates preferences and readiness, then forwards each event to the outer listener.
 */
package com.belravex.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.utils.VersionManager;
import com.belravex.player.util.PlayerLog;

import java.io.File;
import java.util.ArrayList;

public class CyberPlayerLibManager implements LibManagerInterface {
	private final static String TAG = "CyberPlayerLibManager";
	
	/**
	 * AK and SK go with each VersionManager request and to BVideoView.setAKSK.
	 */
	static String AK = "YOUR_ACCESS_KEY";
	static String SK = "YOUR_SECRET_KEY";
	
	private static LibManagerInterface instance = null;
	
	/**
	 * Preferences file holding the installed library version name and its MD5.
	 */
	private static String PREFS_NAME = "LibbCyber";
	private static String KEY_VERSION = "lib_version";
	private static String KEY_MD5 = "lib_md5";

	private ArrayList<String> libNames = new ArrayList<String>();
    private String absLibDirName = "";
    private String absDownloadDirName = "";
	private SharedPreferences settings;
	LibInformation mLibInformation = null;
	private LibDownloaderInterface libDownloader = null;
	private OnLibEventListener mInnerOnLibEventListener = new LibDownloadEventHandler();
	private OnLibEventListener mOuterOnLibEventListener = null;

	
	/**
	 * retryCount only ever increases, so at most three retries happen over the life of the
	 * singleton.
	 */
	private final int MaxRetryCount = 3;
	private int retryCount = 0;
	/**
	 * UNKNOWN means the CPU type has not been obtained yet; retryDownload uses it to choose which
	 * step to redo.
	 */
	VersionManager.CPU_TYPE cpuType = VersionManager.CPU_TYPE.UNKNOWN;
	
	private CyberPlayerLibManager(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
		absLibDirName = context.getFilesDir().getAbsolutePath() + "/" + "libs";
		absDownloadDirName = context.getFilesDir().getAbsolutePath() + "/" + "downloads";
		prepareFolder();
		
		libNames.add("libcyberplayer.so");
		libNames.add("libcyberplayer-core.so");
		
        String lastLibVersion = settings.getString(KEY_VERSION, "");
        Log.d(TAG, "localVersion lib version" + lastLibVersion);
        Log.d(TAG, "CyberPlayerManager jar version" + VersionManager.getInstance().getCurrentVersion());
        
        // On a version mismatch the old .so files are removed, so the check below reports them
        // missing and a fresh download is needed.
        if (!lastLibVersion.equals(VersionManager.getInstance().getCurrentVersion())) {
			File libFile = new File(absLibDirName + "/" + libNames.get(0));
			File libCoreFile = new File(absLibDirName + "/" + libNames.get(1));
			if (libFile.exists()) {
				libFile.delete();
			}
			
			if (libCoreFile.exists()) {
				libCoreFile.delete();
			}
        }
        
        //check lib
        checkLibInFileSystem();
	}
	
	/**
	 * The libraries count as ready only when every name in libNames exists; the first missing file
	 * returns early, leaving isLibReady false and BVideoView unconfigured.
	 */
	private void checkLibInFileSystem() {
		ArrayList<String> libNames = getLibNames();
        for (int i =0; i < libNames.size(); i++) {
        	File file = new File(absLibDirName + "/" + libNames.get(i));
        	if (!file.exists()) {
        		isLibReady = false;
        		return;
        	}
        }
        
        isLibReady = true;
      	BVideoView.setNativeLibsDirectory(absLibDirName);
      	BVideoView.setAKSK(AK, SK);
	}
	
	/**
	 * Each call makes a new downloader whose events go to the inner handler first; the previous
	 * downloader is not cancelled.
	 */
	final void downloadLibrary(LibInformation libInformation) {
		libDownloader = new CyberPlayerLibDownloader(libInformation, 
				absLibDirName, absDownloadDirName);
		libDownloader.setOnLibEventListener(mInnerOnLibEventListener);
		libDownloader.startDownload();
	}
	
	
    /**
     * Only the context from the first call is used; later calls get the existing instance.
     */
    public static LibManagerInterface getInstance(Context context) {
        if (instance == null) {
            synchronized(TAG) {
               if (instance == null)
                   instance = new CyberPlayerLibManager(context);
            }
        }
        return instance;
    }
    
    /**
     * mkdir creates one level only, so the files directory must already exist; the lib folder is
     * attempted only if the download folder is present. The constructor ignores the result.
     */
    private boolean prepareFolder() {
    	boolean success = true;
    	
        File downloadDir = new File( absDownloadDirName );
        if( !downloadDir.exists() ) {
          if( !downloadDir.mkdir() ) {
            success = false;
            PlayerLog.error(TAG, "can not make dir " + downloadDir.getAbsolutePath());
          }
        }

        if (success) {
        	File libDir = new File( absLibDirName );
            if( !libDir.exists() ) {
                if( !libDir.mkdir() ) {
                  success = false;
                  PlayerLog.error(TAG, "can not make dir " + libDir.getAbsolutePath());
                }
              }	
        }
        
        return success;
    }
    
    /**
     * Picks the step to redo: no CPU type means asking for it again; a CPU type without
     * LibInformation means asking for the URL; with both, the same URL is downloaded again. Past
     * the limit the call does nothing.
     */
    final void retryDownload() {
    	if (retryCount < MaxRetryCount) {
	        retryCount++;
	        PlayerLog.info(TAG, "retryDownload " + retryCount );
	        if (cpuType == VersionManager.CPU_TYPE.UNKNOWN) {
	        	VersionManager.getInstance().getCurrentSystemCpuTypeAndFeature(10000, 
	        			AK, SK, getCpuCallback);
	        } else if (mLibInformation == null){
	        	VersionManager.getInstance().getDownloadUrlForCurrentVersion(10000, 
	        			cpuType, AK, SK, getUrlCallback);
	        } else if (mLibInformation != null) {
	        	//have the url, just download it
	    		downloadLibrary(mLibInformation);
	        }
    	}
    }
    
    
    private class LibDownloadEventHandler implements OnLibEventListener {     
    	@Override 
        public void onLibEvent(int event, int arg1, int arg2) {
    		switch (event) {
    		case OnLibEventListener.LIB_DOWNLOAD_START:
            {
            	PlayerLog.info(TAG, "onDownloadEvent LIB_DOWNLOAD_START");
            }
            break;
            case OnLibEventListener.LIB_DOWNLOAD_ERROR:
            {
            	PlayerLog.info(TAG, "onDownloadEvent LIB_DOWNLOAD_ERROR");
            	retryDownload();
            }
            break;
            
            case OnLibEventListener.LIB_DOWNLOAD_CANCELED:
            {
            	PlayerLog.info(TAG, "onDownloadEvent LIB_DOWNLOAD_CANCELED");
            }
            break;

            case OnLibEventListener.LIB_DOWNLOAD_SUCCESS:
            {
            	PlayerLog.info(TAG, "onDownloadEvent LIB_DOWNLOAD_SUCCESS");
            	
            	//remove the library at first.
        		ArrayList<String> libNames = getLibNames();
                // Old libraries are deleted on a successful download, before unzipLib extracts the
                // new ones on the downloader thread.
                for (int i =0; i < libNames.size(); i++) {
                	File file = new File(absLibDirName + "/" + libNames.get(i));
                	if (file.exists()) {
                		PlayerLog.info(TAG, "delete " + file.toString());
                		file.delete();
                	}
                }
            }
            break;
            
            case OnLibEventListener.LIB_INSTALL_START:
            {
                PlayerLog.info(TAG, "onDownloadEvent LIB_INSTALL_START");
            }
            break;
               
            case OnLibEventListener.LIB_INSTALL_ERROR:
            {
                PlayerLog.info(TAG, "onDownloadEvent LIB_INSTALL_ERROR");
                // mLibInformation is still set, so this retry downloads the same URL again without
                // new requests.
                retryDownload();
            }
            break;
           
            case OnLibEventListener.LIB_INSTALL_SUCCESS:
            {
            	PlayerLog.info(TAG, "onDownloadEvent LIB_INSTALL_SUCCESS");
            	// Saving the version name lets the constructor's version check pass on the next
            	// launch, so the installed files are kept.
            	settings.edit()
                	.putString(KEY_VERSION, mLibInformation.vername)
                	.putString(KEY_MD5, mLibInformation.md5)
                	.commit();
                 
                isLibReady = true;
              	BVideoView.setNativeLibsDirectory(absLibDirName);
              	BVideoView.setAKSK(AK, SK);
            }
            break;
            
            default:
            break;
    		}
             
		         // The outer listener gets every event after internal handling, including the
		         // progress events that fall to the default case.
		         if (mOuterOnLibEventListener != null) {
		        	 mOuterOnLibEventListener.onLibEvent(event, arg1, arg2);
		         }
		     }    	
    }
    
    /**
     * Status 0 keeps the reported type; statuses 1 and 2 reset it to UNKNOWN; any other status
     * leaves cpuType unchanged. A known type moves on to the URL request, otherwise it retries.
     */
    private VersionManager.RequestCpuTypeAndFeatureCallback getCpuCallback = new VersionManager.RequestCpuTypeAndFeatureCallback() {
		@Override
		public void onComplete(VersionManager.CPU_TYPE cpu_type, int status) {
			if (status == 0) {
				cpuType = cpu_type;
			} else if (status == 2 ) {
				cpuType = VersionManager.CPU_TYPE.UNKNOWN;
			} else if (status == 1) {
				cpuType = VersionManager.CPU_TYPE.UNKNOWN;
			}
			
			if (cpuType != VersionManager.CPU_TYPE.UNKNOWN) {
				VersionManager.getInstance().getDownloadUrlForCurrentVersion(10000, 
						cpuType, AK, SK, getUrlCallback);					
			} else {
				retryDownload();
			}
		}
    };
    
    VersionManager.RequestDownloadUrlForCurrentVersionCallback getUrlCallback = new VersionManager.RequestDownloadUrlForCurrentVersionCallback() {
		@Override
		public void onComplete(String downloadUrl, int status) {
			if (status == 0) {
				// The version name recorded is the current SDK version, which is what the
				// constructor compares against later.
				mLibInformation = new LibInformation();
				mLibInformation.url = downloadUrl;
				mLibInformation.vername = VersionManager.getInstance().getCurrentVersion();
				downloadLibrary(mLibInformation);
			} else {
				PlayerLog.error(TAG, "RequestDownloadUrlForCurrentVersionCallback fail");
				// Clearing the information makes retryDownload request the URL again, not reuse an
				// old one.
				mLibInformation = null;
				retryDownload();
			}
		}
    };
    
    @Override
    public boolean isLibExist() {
		return isLibReady;
	}
	
    /**
     * Set by checkLibInFileSystem and by LIB_INSTALL_SUCCESS; read by isLibExist.
     */
    private boolean isLibReady = false;
	@Override
	public void checkUpdateOnline() {
		// The chain starts only when the libraries are missing and no LibInformation exists yet;
		// once a URL has been obtained, further calls do nothing.
		if (isLibExist()) {
			 PlayerLog.info(TAG, "libs already get");
		} else {
			//request cpu type
			if (mLibInformation == null) {
	        	VersionManager.getInstance().getCurrentSystemCpuTypeAndFeature(10000, 
	        			AK, SK, getCpuCallback);
			}
		}
	}

	@Override
	public void stopUpgradeLibrary() {
		
	}
	
	@Override
	public String getBundleName() {
		return "CyberPlayer";
	}

	@Override
	public String getSdkVersionString() {
		return VersionManager.getInstance().getCurrentVersion();
	}

	@Override
	public String getLibVersionString() {
		return settings.getString(KEY_VERSION, "");
	}

	@Override
	public int getLibVersionInt() {
		// The version is kept as its name (e.g. "2.1.0"), which has no number form.
		return 0;
	}

	@Override
	public ArrayList<String> getLibNames() {
		return libNames;
	}

	@Override
	public int getSdkVersionInt() {
		// A fixed value, independent of the VersionManager version string.
		return 1;
	}

	@Override
	public void setOnLibEventListener(OnLibEventListener onLibEventListener) {
		mOuterOnLibEventListener = onLibEventListener;
	}

	@Override
	public void setDebug() {
		
	}
}
