/*
 * Describes one option in a file-import list by numeric id, with enabled, active and colorFilter
 * flags and an optional ChatConfig.AddFileEntry. Equality is by id, except for id 22, where
 * entries compare by their AddFileEntry. The hash code uses the id alone.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.sdk.chat.controller.ChatConfig;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileImportEntry {
    /**
     * EMPTY (id -1) and MORE (id 21) are single shared instances, so changing their flags through
     * a setter affects every user.
     */
    public static final FileImportEntry EMPTY = new FileImportEntry(-1, false);
    public static final FileImportEntry MORE = new FileImportEntry(21, false);
    private int id;
    private boolean enabled;
    private boolean active;
    private boolean colorFilter = true;
    private ChatConfig.AddFileEntry addFileInfo;

    public FileImportEntry(int id) {
        this(id, false);
    }

    /**
     * The boolean sets active, not enabled. enabled starts false and colorFilter starts true.
     */
    public FileImportEntry(int id, boolean en) {
        this.id = id;
        this.active = en;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(boolean colorFilter) {
        this.colorFilter = colorFilter;
    }

    public ChatConfig.AddFileEntry getAddFileInfo() {
        return addFileInfo;
    }

    public void setAddFileInfo(ChatConfig.AddFileEntry addFileInfo) {
        this.addFileInfo = addFileInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || FileImportEntry.class != obj.getClass()) return false;

        FileImportEntry entry = (FileImportEntry) obj;

        // An id-22 entry with no AddFileEntry equals only itself, through the identity check
        // above.
        if (getId() == 22) {
            if (addFileInfo != null) {
                return addFileInfo.equals(entry.getAddFileInfo());
            } else {
                return false;
            }
        } else {
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(id, entry.id);
            return builder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Uses the id alone, so id-22 entries with different AddFileEntry values land in the same
        // hash bucket.
        HashCodeBuilder builder = new HashCodeBuilder(17, 37);
        builder.append(id);
        return builder.toHashCode();
    }
}
