/*
 * Holds an audio clip's mime type, resource id, local file path and level, and draws no shape of
 * its own. getDescription writes these as an audio tag, and finishAll fills the file path through
 * the resource callback. collectFiles reports the id and path as a source and target pair when the
 * file exists, and copyFrom copies all four fields.
 */
package com.annotation.svg;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SvgAudioElement extends SvgElement {
    private float audioLevel = 1.0f;
    private String resourceId = null;
    private String mimeType = "audio/3gpp";

    public String getMimeType() {
        return mimeType;
    }

    public String getResourceId() {
        return resourceId;
    }

    private String filePath = null;

    public String getFilePath() {
        return filePath;
    }

    /**
     * Removes x, y, type and xlink:href from the element's own attributes map permanently, since
     * getDescription writes type and xlink:href itself. Every entry ends with a space and only the
     * first has a leading one, so a single loop=true gives ' loop="true" '.
     */
    public String getExtraAttributes() {
        if (attributes == null || attributes.size() == 0) {
            return "";
        }
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("type");
        attributes.remove("xlink:href");

        if (attributes.size() == 0) {
            return "";
        }

        Boolean isFirst = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            Object key = entry.getKey();
            String value = entry.getValue();

            if (isFirst) {
                isFirst = false;
                sb.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }

        return sb.toString();
    }

    public void setAudioLevel(float level) {
        audioLevel = level;
    }

    public void setMimeType(String type) {
        mimeType = type;
    }

    public void setResourceId(String id) {
        resourceId = id;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public ElementType2 getType() {
        return ElementType2.svgAudio;
    }

    /**
     * The callback fires after the path lookup, even on error, in which case filePath is left
     * unchanged. With no resource callback set, the given callback is called at once.
     */
    @Override
    public void finishAll(final Interactor.Callback<Void> callback) {
        if (this.callback != null) {
            this.callback.getResourcePath(getUniqueId(), resourceId, new Interactor.Callback<String>() {

                public void onResourcePath(String path) {
                    // The path is stored before the outer callback fires, so its handler sees the
                    // new filePath.
                    filePath = path;
                    callback.onCompleted(null);
                }

                @Override
                public void onCompleted(String t) {
                    onResourcePath(t);
                }

                @Override
                public void onError(int errorCode, String errorStr) {
                    callback.onCompleted(null);
                }
            });
        } else {
            callback.onCompleted(null);
        }
    }

    @Override
    public boolean collectFiles(ArrayList<String> sourceFiles, ArrayList<String> targetFiles) {
        if (sourceFiles == null || targetFiles == null) {
            return false;
        }
        // Both lists are emptied first, so afterwards they hold at most one pair, the resource id
        // as source and the file path as target. The result is false when either field is unset or
        // the file is missing.
        sourceFiles.clear();
        targetFiles.clear();
        if (filePath != null && resourceId != null) {
            File file = new File(filePath);
            if (file.exists()) {
                sourceFiles.add(resourceId);
                targetFiles.add(filePath);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();

        sb.append("<audio ");

        String extraAttributes = getExtraAttributes();
        if (extraAttributes.length() > 0) {
            sb.append(extraAttributes);
        }

        // The label becomes the id only when the attributes have no id, since getExtraAttributes
        // would already have written that one.
        if (getLabel() != null && getLabel().length() > 0 && !getAttributes().containsKey("id")) {
            sb.append(" id=\"");
            sb.append(getLabel());
            sb.append("\" ");
        }

        // A clip with no label inside a labeled parent starts on the parent's click, so parent
        // label b1 gives begin="b1.click". An empty label writes neither id nor begin.
        if (getLabel() == null && getParent() != null && getParent().getLabel() != null) {
            sb.append("begin=\"");
            sb.append(getParent().getLabel());
            sb.append(".click\" ");
        }

        // The level is printed as Java float text, so the default reads 1.0. A missing resource id
        // writes an empty href.
        sb.append("audio-level=\"").append(audioLevel).append("\" ");
        sb.append(String.format(Locale.US, "type=\"%s\" ", getMimeType()));
        sb.append(String.format(Locale.US, "xlink:href=\"%s\" ", getResourceId() != null ? getResourceId() : ""));
        sb.append(" />");

        return sb.toString();
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);

        if (other instanceof SvgAudioElement) {
            SvgAudioElement element = (SvgAudioElement) other;
            mimeType = element.mimeType;
            resourceId = element.resourceId;
            audioLevel = element.audioLevel;
            filePath = element.filePath;
        }
    }
}
