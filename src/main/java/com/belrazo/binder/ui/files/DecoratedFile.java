/*
 * Wraps a binder file, page or folder, or stands in with no entity for header, section and
 * placeholder rows, so that a file list can show every row through one type. The wrap methods and
 * name-only factories fix the kind of row at creation. After that, the getters read through to the
 * wrapped entity by checking its runtime type, and fall back to 0, null, false, 100 or an empty
 * string when the entity is absent or of another kind. A section row also keeps a map of the file
 * rows grouped under it, and a synthetic sign folder reports its own update time.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * A decorated file wrapping a binder file, page or folder with extra properties for
 * UI.
 */
public class DecoratedFile<T extends EntityBase> {
    /**
     * Null for header, section and placeholder rows made by the name-only factories; the sign
     * folder holds a BinderFolder built locally.
     */
    private T source;
    private String name;
    /**
     * Meaningful only together with isLocal: isFileUploading reports true just when this flag is
     * set and the entity is not yet flagged as a server page or file.
     */
    private boolean uploading;
    private boolean fileHeader;
    private boolean folder;
    private boolean folderHeader;
    private boolean placeholder;
    private boolean section;
    /**
     * -1 means there is no local override; getUpdatedTime then falls back to the entity's own
     * time.
     */
    private long localModifiedDate = -1;
    private DecoratedFile fileSection;
    /**
     * Keyed by the file entity's id, so adding a second row with the same id replaces the first.
     */
    private Map<String, DecoratedFile> sectionFiles = new HashMap<String, DecoratedFile>();
    private boolean viewModeIconVisible;
    private int flagColor;
    private boolean showSignIndicator;
    private long lastSignModifiedTime;

    private DecoratedFile() {
    }

    
    private DecoratedFile(String name) {
        this.name = name;
    }

    /**
     * Non-page sources, including null, report 1, which is not one of the page types that wrap
     * flags as uploading.
     */
    private int getPageType(){
        if(!(source instanceof BinderPage)){
            return 1;
        }else{
            return ((BinderPage) source).getType();
        }

    }

    /**
     * Folders and a null source count as local, but they never receive the uploading flag, so
     * isFileUploading still returns false for them.
     */
    private boolean isLocal(){
        if(source instanceof BinderPage)
            return !((BinderPage)source).isServerPage();
        else if(source instanceof BinderFile)
            return !((BinderFile)source).isServerFile();
        else
            // anything other than a page or file counts as local
            return true;
    }

    public static DecoratedFile newFileHeader(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.setFolder(false);
        df.fileHeader = true;
        return df;
    }

    public static DecoratedFile newFileSection(String sectionName) {
        DecoratedFile dFile = new DecoratedFile(sectionName);
        dFile.setFolder(false);
        dFile.section = true;
        return dFile;
    }

    public static DecoratedFile newFolderHeader(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.setFolder(true);
        df.folderHeader = true;
        return df;
    }

    public static DecoratedFile newFolderHolder(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.setFolder(true);
        df.placeholder = true;
        return df;

    }

    /**
     * Moves a millisecond time to the first instant of its month in the default time zone. For
     * example, 17 March 14:25:30.123 becomes 1 March 00:00:00.000 of the same year. Each field is
     * set to the calendar's actual minimum.
     */
    public static long toMinMonthDate(long time){
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(time);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
        return c.getTimeInMillis();
    }

    /**
     * Every wrapped file is flagged uploading; whether it shows as uploading is decided later
     * through isLocal. A null input returns null rather than an empty row.
     */
    public static DecoratedFile wrap(BinderFile src) {
        if (src != null) {
            DecoratedFile f = new DecoratedFile();
            f.source = src;
            f.uploading = true;
            return f;
        }

        return null;
    }

    public static DecoratedFile wrap(BinderPage src) {
        if (src != null) {
            DecoratedFile f = new DecoratedFile();
            f.source = src;
            // Only these five page types are flagged; a page of any other type, or a server page,
            // never reports uploading.
            if (f.getPageType() == 10 ||
                    f.getPageType() == 40 ||
                    f.getPageType() == 50 ||
                    f.getPageType() == 30 ||
                    f.getPageType() == 70) {
                f.uploading = true;
            }
            return f;
        }

        return null;
    }

    public static DecoratedFile wrap(BinderFolder src) {
        if (src != null) {
            DecoratedFile f = new DecoratedFile();
            f.setFolder(true);
            f.source = src;
            return f;
        }

        return null;
    }

    /**
     * Builds a folder row over a new BinderFolder with the id sign_folder. isSignFolder recognises
     * the row by that id, and getUpdatedTime reads lastSignModifiedTime for it instead of the
     * folder's own time.
     */
    public static DecoratedFile newSignFolder(String sectionName) {
        DecoratedFile dFolder = new DecoratedFile(sectionName);
        dFolder.setFolder(true);
        BinderFolder folder = new BinderFolder();
        folder.setId("sign_folder");
        dFolder.source = folder;
        return dFolder;
    }

    /**
     * Falls back to an empty string when there is no creator, or when the source is neither a file
     * nor a page.
     */
    public String getAuthor() {
        if (source instanceof BinderFile) {
            UserObject uo = ((BinderFile) source).getCreator();
            if (uo != null)
                return uo.getName();
        } else if (source instanceof BinderPage) {
            UserObject uo = ((BinderPage) source).getCreator();
            if (uo != null)
                return uo.getName();
        }

        return "";
    }

    public long getCreatedTime() {
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getCreatedTime();
        } else if (source instanceof BinderPage) {
            return ((BinderPage) source).getCreatedTime();
        } else if (source instanceof BinderFolder) {
            return ((BinderFolder)source).getCreatedTime();
        }

        return 0l;
    }

    public DecoratedFile getFileSection() {
        return this.fileSection;
    }

    public int getFlagColor() {
        return this.flagColor;
    }

    /**
     * 0 for anything that is not a folder, so isEmailFolder is false for files, pages and header
     * rows.
     */
    public int getFolderType() {
        int type = 0;
        if (source instanceof BinderFolder) {
            type = ((BinderFolder) source).getType();
        }
        
        return type;
    }

    public long getLastSignModifiedTime() {
        return lastSignModifiedTime;
    }

    /**
     * An explicit non-empty name wins; otherwise the name comes from BinderFileUtil for whatever
     * source is wrapped.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name))
            return name;
        else
            return BinderFileUtil.getFileName(source);
    }

    public BinderResource getOriginalResource(){
        if(source instanceof BinderFile){
            return ((BinderFile) source).getOriginalResource();
        }
        return null;
    }

    /**
     * A file yields its first page and a page yields itself. A null source takes the second branch
     * and returns null, and a folder also returns null.
     */
    public BinderPage getPage() {
        if(source instanceof BinderFile){
            return ((BinderFile)source).getFirstPage();
        }else if (source == null || source instanceof BinderPage){
            return (BinderPage)source;
        }

        return null;
    }

    public String getSortFileType() {
        if(source instanceof BinderPage){
            return BinderPageUtil.getSortFileType((BinderPage)source);
        }else if(source instanceof BinderFile){
            return BinderFileUtil.getSortFileType((BinderFile)source);
        }else{
            return "UNKNOWN";
        }
    }

    public T getSource() {
        return source;
    }

    public String getThumbnailPath() {
        if (source instanceof BinderFile) {
            BinderFile bFile = (BinderFile)source;
            BinderPage bPage = bFile.getFirstPage();
            return bPage!=null?bPage.getThumbnailPath():null;
        } else if (source instanceof BinderPage) {
            return ((BinderPage)source).getThumbnailPath();
        }
        
        return null;
    }

    public float getTotalProgress() {
        float progress = 100;
        if(source instanceof BinderFile){
            progress = ((BinderFile) source).getTotalProgress();
        }
        return progress;
    }

    /**
     * Precedence is the sign folder time, then a local override, then the folder's or file's own
     * time; a page with no override gives 0. For example, a file with localModifiedDate 5000
     * returns 5000 whatever its own time is.
     */
    public long getUpdatedTime() {
        if (isSignFolder()) {
            return lastSignModifiedTime;
        } else if (localModifiedDate != -1) {
            return localModifiedDate;
        }

        long time = 0l;
        if (source instanceof BinderFolder) {
            time = ((BinderFolder) source).getUpdatedTime();
        } else if (source instanceof BinderFile) {
            time = ((BinderFile) source).getUpdatedTime();
        }

        return time;
    }

    public boolean hasFilesInSection() {
        return (!sectionFiles.isEmpty());
    }

    public boolean isDeleted() {
        boolean isDeleted = false;
        if (source instanceof BinderFile) {
            isDeleted = ((BinderFile) source).isDeleted();
        } else if (source instanceof BinderPage) {
            isDeleted = ((BinderPage) source).isDeleted();
        } else if(source instanceof BinderFolder) {
            isDeleted = ((BinderFolder) source).isDeleted();
        }

        return isDeleted;
    }

    public boolean isEmailFolder() {
        return this.getFolderType() == 10;
    }

    public boolean isFileHeader() {
        return fileHeader;
    }

    public boolean isFileSection() {
        return section;
    }

    public boolean isFileUploading() {
        return uploading && isLocal();
    }

    public boolean isFolder() {
        return this.folder;
    }

    public boolean isFolderHeader() {
        return folderHeader;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * Non-files always count as done. A server file is done unless its server convert status is 10
     * or 20. A local file is done only at convert status 30, so a status of 40 counts as done on a
     * server file but not on a local one.
     */
    public boolean isProgressDone() {
        boolean isDone = true;

        if(source instanceof BinderFile) {
            BinderFile file = (BinderFile)source;
            if(file.isServerFile()) {
                final int convertStatus = file.getServerConvertStatus();
                isDone = (convertStatus != 10) && (convertStatus != 20);
            } else {
                isDone = (file.getConvertStatus() == 30);
            }
        }

        return isDone;
    }

    /**
     * False whenever this row has no source, even if newSource is also null; otherwise the
     * entity's equals decides.
     */
    public boolean isSame(T newSource){
        return source != null && (source.equals(newSource));
    }
    
    public boolean isShowSignIndicator() {
        return showSignIndicator;
    }

    public boolean isSignFile() {
        return source != null && source instanceof SignatureFile;
    }

    /**
     * Matches any entity whose id is sign_folder, not only rows built by newSignFolder.
     */
    public boolean isSignFolder() {
        return source != null && source.getId() != null
                && source.getId().equals("sign_folder");
    }

    /**
     * The isSignFile check runs first, so the cast only happens for a SignatureFile; true only for
     * sign status 30.
     */
    public boolean isSignedFile() {
        return isSignFile() && ((SignatureFile)source).getSignStatus() == 30;
    }

    public boolean isViewModeIconVisible() {
        return viewModeIconVisible;
    }

    /**
     * Only rows that wrap a BinderFile are stored; null rows and page or folder rows are ignored
     * without notice. Adding a row here does not set that row's fileSection link, which
     * setFileSection must do separately.
     */
    public void addFileToSection(DecoratedFile df) {
        if (df != null) {
            EntityBase obj = df.getSource();
            if (obj instanceof BinderFile) {
                sectionFiles.put(obj.getId(), df);
            }
        }
    }

    /**
     * Removes by the file's id, so the row stored under that id is dropped even if it is a
     * different instance.
     */
    public void removeFileFromSection(DecoratedFile df) {
        if (df != null) {
            EntityBase obj = df.getSource();
            if (obj instanceof BinderFile) {
                sectionFiles.remove(obj.getId());
            }
        }
    }

    public void setFileSection(DecoratedFile fileSection) {
        this.fileSection = fileSection;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    public void setFolder(boolean b) {
        this.folder = b;
    }

    public void setLastSignModifiedTime(long lastSignModifiedTime) {
        this.lastSignModifiedTime = lastSignModifiedTime;
    }

    /**
     * Passing -1 clears the override and restores the entity's own update time.
     */
    public void setLocalModifiedDate(long localModifiedDate) {
        this.localModifiedDate = localModifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowSignIndicator(boolean showSignIndicator) {
        this.showSignIndicator = showSignIndicator;
    }

    public void setViewModeIconVisible(boolean viewModeIconVisible) {
        this.viewModeIconVisible = viewModeIconVisible;
    }

}
