/*
 * Derives display and sorting information for binder files, folders and pages, with type and name
 * falling back from the file's own data to its first page. Other helpers test whether a resource's
 * original name is a vCard, find a page's position within a file, and check whether any page has
 * elements from a PageElementsDataProvider.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class BinderFileUtil {

	/**
	 * Fallback chain: the stored extension first, then the signature extension for signature
	 * files, then a default derived from the first page. A null file returns whatever the first
	 * lookup gave.
	 */
	public static String getFileType(BinderFile file) {
		String type = CoreFileUtil.getFileExtension(file);
		if (TextUtils.isEmpty(type) && file != null) {
			if (file instanceof SignatureFile) {
				type = CoreFileUtil.getSignFileExtension((SignatureFile) file);
			} 
			if(TextUtils.isEmpty(type)){
			    type = BinderPageUtil.getDefaultFileName(file.getFirstPage());
			}
		}
		return type;
	}

	/**
	 * Only the first page's type decides. A file with no first page never uses its thumbnail as an
	 * icon.
	 */
	public static boolean supportThumbnailAsIcon(BinderFile file) {
		boolean supportThumb = false;
		if (file.getFirstPage() != null) {
			int type = file.getFirstPage().getType();
			if (type == 10 || type == 0
					|| type == 90) {
				supportThumb = true;
			}

		}
		return supportThumb;
	}

	public static String getSortFileType(BinderFile file) {
		String type = CoreFileUtil.getFileExtension(file);
		if (TextUtils.isEmpty(type) && file != null) {
			type =  BinderPageUtil.getSortFileType(file.getFirstPage());
		}
		return type;
	}

	/**
	 * FilenameUtils.getBaseName drops any path and the last extension, so "report.final.pdf" gives
	 * "report.final".
	 */
	public static String getFileBaseName(EntityBase entity) {
		String name = getFileName(entity);
		if (!TextUtils.isEmpty(name)) {
			return FilenameUtils.getBaseName(name);
		}
		return "";
	}

    /**
     * A file's own name wins, and when that is empty the first page's name is used. Entity types
     * other than page, folder or file give an empty string.
     */
    public static String getFileName(EntityBase entity) {
        String name = "";
        if (entity == null) {
            return name;
        }
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            name = BinderPageUtil.getPageName(page);
        } else if (entity instanceof BinderFolder) {
            BinderFolder folder = (BinderFolder) entity;
            name = folder.getName();
        } else if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            name = file.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            BinderPage page = file.getFirstPage();
            if (page != null) {
                return BinderPageUtil.getPageName(page);
            }
        }

        return name;
    }

    private static boolean isVCFFileName(String fileName) {
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            // The extension is lower-cased before it is passed to MimeUtil.isVCFFile.
            String ext = MimeUtil.getExtension(fileName).toLowerCase();
            if (ext != null && MimeUtil.isVCFFile(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVCFFile(BinderResource resource) {
        if (resource != null) {
            // The check uses the resource's original name.
            return isVCFFileName(resource.getOriginalName());
        }
        return false;
    }

    public static boolean isVCFFile(BinderFile binderFile) {
        return isVCFFile(binderFile.getOriginalResource());
    }

	/**
	 * Returns a 1-based position, so the third page in the list gives 3. The counter is
	 * incremented before each comparison, so 0 can only mean a null argument or no matching page.
	 */
	public static int getPageIndex(BinderFile binderFile, BinderPage page) {
		if(binderFile == null || page == null) {
			return 0;
		}
		int page_index = 0;
		List<BinderPage> pages = binderFile.getPages();
		for(BinderPage binderPage: pages){
		    page_index++;
		    if(BinderPageUtil.isSameBinderPage(binderPage, page))
		    {
		        return page_index;
		    }
		}
		return 0;
	}

	/**
	 * Stops at the first page with at least one element. A null provider, file or page list gives
	 * false.
	 */
	public static boolean hasAnnotations(PageElementsDataProvider pageElementsProvider, BinderFile binderFile) {
		if(pageElementsProvider == null || binderFile == null){
			return false;
		}
		List<BinderPage> pages = binderFile.getPages();
		if(pages != null) {
			for(BinderPage page: pages) {
				if(pageElementsProvider.getPageElements(page).size() > 0){
					return true;
				}
			}
		}
		return false;
	}
}
