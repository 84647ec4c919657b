/*
 * Data holder for one entry in a transfer file listing: type, name, path, MIME type, size, links
 * and thumbnail flags. isDir returns mIsDir rather than checking mType.
 */
package com.belrazo.binder.ui.transfer;

public class TransferFileEntry {
	
	public enum FileEntryType {
		ENTRY_FILE,
		ENTRY_FOLDER,
		ENTRY_DRIVE,
	}

    public FileEntryType mType;
	public String mFileName;
	public String mPath;
	public String mMimeType;
	public String mModified;
	public String mThumbnail;
	public long mSize;
	public String mDownloadLink;
	public String mDownloadThumbnailLink;
	public boolean mIsDir;
	public boolean mIsSupportingDownload;
	public boolean mRequestThumbnail;
	public boolean mHasThumbnail;
	public Object mOriginalEntry;

	public boolean isDir() {
		return mIsDir;
	}
}
