/*
 * Holds one process-wide set of annotation settings and signing state, reached through
 * getInstance(), so every caller reads and writes the same pen tool, colors, stroke width, font,
 * label text, cached paths and sign stage. The private constructor runs reset() to load drawing
 * defaults, and reset() can be called again later to restore them without touching any signing
 * data. The signee map and the per-signature status map start null and are created or emptied by
 * resetSignStatus(), which has to run before setSignee() stores anything. The pen color and stroke
 * width setters also copy their value into the highlight color and highlight weight.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.RectF;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.model.entity.UserObject;

import java.util.HashMap;
import java.util.Map;

public class AnnotationDataMgr {


    /**
     * Int codes for the signing step kept in signStage; setSignStage() stores any int without
     * checking it against these values.
     */
    public interface SignStage {
        int NONE = 0;
        int ASSIGN_FIELD = 1;
        int SIGN = 2;
        int PREVIEW_SIGN = 3;
        int SIGN_NOW = 4;
    }

    /**
     * Palette read by index: reset() takes index 3 for the pen, index 2 for the highlight and
     * index 6 for text.
     */
    public final static int[] COLORS = {
            0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00
    };

    public final static String DEFAULTANNOTATION_TEXTFONTNAME = "SANS_SERIF";
    public final static int DEFAULTANNOTATION_TEXTFONTSIZE = 19;

    /**
     * Default pen stroke width applied by reset(); the highlight weight briefly takes this value
     * too before reset() overrides it.
     */
    public final static int DEFAULTANNOTATION_POINTSSIZE = 4;

    /**
     * Default highlight weight that reset() sets after the stroke width, so it replaces the copied
     * stroke value.
     */
    public final static int DEFAULTANNOTATION_HIGHLIGHTSIZE = 9;
    public final static int DEFAULT_DS_ANNOTATION_ARROW_SIZE = 1;
    public final static int DEFAULT_DS_ANNOTATION_COLOR = 0xFFFFFF00;

    //Draw and selected Tool
    private ShapeDrawStyle currentlySelectedTool;
    //Draw and selected Color
    private int currentlySelectedColor;
    //Draw line thickness
    private int strokeWidth;

    //Scale size for annotations
    private float scale;
    //Screen density
    private float density;
    //Anonymous sign enabled
    private boolean anonymousSign;
    //Signature stage
    private int signStage;
    private UserObject currentSignee;
    private RectF drawableRectF;
    private SvgElement currentElement;
    /**
     * Signees keyed by signature id; null until resetSignStatus() runs, so getSignee() checks for
     * null first.
     */
    private Map<String, UserObject> signees;
    /**
     * Per-signature local status keyed by signature id; null until resetSignStatus() runs.
     */
    private Map<String, Boolean> localSignStatus;

    //Text font settings
    private String fontFamily;
    private int fontSize, fontColor;
    private boolean editing;

    //Cached signature and initial paths
    private String mySignaturePath;
    private String myInitialPath;

    //Cache for anonymous sign svg path
    private String anonymousTmpSvgPath;

    //Cache for check icon paths
    private String checkCheckedPath, checkEmptyPath;

    //Assignee and label data
    private UserObject assignee;
    private String assigneeEmail, labelSignature, labelInitials, labelDate, labelText;
    private float labelFontSize;

    private int highlightColor;
    private int highlightWeight;

    /**
     * Starts outside any signing step with no tool chosen; reset() then fills in the drawing and
     * font defaults.
     */
    private AnnotationDataMgr() {
        signStage = SignStage.NONE;
        currentlySelectedTool = ShapeDrawStyle.None;
        editing = false;
        reset();
    }

    /**
     * Created eagerly when the class loads, so getInstance() never returns null and needs no lazy
     * check.
     */
    private static AnnotationDataMgr instance = new AnnotationDataMgr();

    public static AnnotationDataMgr getInstance() {
        return instance;
    }

    public String getAnonymousTmpSvgPath() {
        return anonymousTmpSvgPath;
    }

    public UserObject getAssignee() {
        return assignee;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    public String getCheckCheckedPath() {
        return checkCheckedPath;
    }

    public String getCheckEmptyPath() {
        return checkEmptyPath;
    }

    public SvgElement getCurrentElement() {
        return currentElement;
    }

    public UserObject getCurrentSignee() {
        return currentSignee;
    }

    public int getCurrentlySelectedColor() {
        return currentlySelectedColor;
    }

    public ShapeDrawStyle getCurrentlySelectedTool() {
        return currentlySelectedTool;
    }

    public float getDensity() {
        return density;
    }

    public RectF getDrawableRectF() {
        return drawableRectF;
    }

    public int getFontColor() {
        return fontColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getHighlightWeight() {
        return highlightWeight;
    }

    public String getLabelDate() {
        return labelDate;
    }

    public float getLabelFontSize() {
        return labelFontSize;
    }

    public String getLabelInitials() {
        return labelInitials;
    }

    public String getLabelSignature() {
        return labelSignature;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getMyInitialPath() {
        return myInitialPath;
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public float getScale() {
        return scale;
    }

    public int getSignStage() {
        return signStage;
    }

    /**
     * Returns null both when the id is unknown and when resetSignStatus() has not yet created the
     * map.
     */
    public UserObject getSignee(String id) {
        if (signees != null && signees.containsKey(id)) {
            return signees.get(id);
        }
        return null;
    }


    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Drawing counts as active whenever any tool other than None is chosen.
     */
    public boolean isActive() {
        return currentlySelectedTool != ShapeDrawStyle.None;
    }

    public boolean isAnonymousSign() {
        return anonymousSign;
    }

    /**
     * True only for ArrowLine, Line, Rect and Ellipse, which form one tool group; every other
     * tool, None included, gives false.
     */
    public boolean isArrowGroupSelected() {
        boolean result = false;

        if (currentlySelectedTool == ShapeDrawStyle.ArrowLine ||
                currentlySelectedTool == ShapeDrawStyle.Line ||
                currentlySelectedTool == ShapeDrawStyle.Rect ||
                currentlySelectedTool == ShapeDrawStyle.Ellipse) {
            result = true;
        }

        return result;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * An unknown id and a map that does not exist yet both read as false, so an untracked
     * signature looks the same as one marked false.
     */
    public boolean isLocalSignStatus(String signId) {
        if (localSignStatus != null && localSignStatus.containsKey(signId)) {
            return localSignStatus.get(signId);
        }
        return false;
    }

    /**
     * Order matters here: setStrokeWidth(4) also sets highlight weight 4 and
     * setCurrentlySelectedColor(COLORS[3]) also sets the highlight to COLORS[3], so the highlight
     * setters must come after them to leave weight 9 and COLORS[2]. Swapping the order would leave
     * the highlight equal to the pen.
     */
    public void reset() {
        setStrokeWidth(AnnotationDataMgr.DEFAULTANNOTATION_POINTSSIZE);
        setCurrentlySelectedTool(ShapeDrawStyle.None);
        setCurrentlySelectedColor(COLORS[3]);
        setHighlightColor(COLORS[2]);
        setHighlightWeight(AnnotationDataMgr.DEFAULTANNOTATION_HIGHLIGHTSIZE);
        setFontFamily(DEFAULTANNOTATION_TEXTFONTNAME);
        setFontSize(DEFAULTANNOTATION_TEXTFONTSIZE);
        setFontColor(COLORS[6]);
        editing = false;
    }

    /**
     * Creates both maps on the first call and empties them on later ones, so setSignee() and
     * setLocalSignStatus() have somewhere to store; drawing settings are left as they are.
     */
    public void resetSignStatus() {
        if (localSignStatus == null) {
            localSignStatus = new HashMap<>();
        } else {
            localSignStatus.clear();
        }

        if (signees == null) {
            signees = new HashMap<>();
        } else {
            signees.clear();
        }
    }

    public void setAnonymousSign(boolean anonymousSign) {
        this.anonymousSign = anonymousSign;
    }

    public void setAnonymousTmpSvgPath(String anonymousTmpSvgPath) {
        this.anonymousTmpSvgPath = anonymousTmpSvgPath;
    }

    public void setAssignee(UserObject assignee) {
        this.assignee = assignee;
    }

    public void setAssigneeEnail(String assigneeEnail) {
        this.assigneeEmail = assigneeEnail;
    }

    public void setCheckCheckedPath(String checkCheckedPath) {
        this.checkCheckedPath = checkCheckedPath;
    }

    public void setCheckEmptyPath(String checkEmptyPath) {
        this.checkEmptyPath = checkEmptyPath;
    }

    public void setCurrentElement(SvgElement currentElement) {
        this.currentElement = currentElement;
    }

    public void setCurrentSignee(UserObject currentSignee) {
        this.currentSignee = currentSignee;
    }

    /**
     * The highlight follows every pen color change; to give them different values, call
     * setHighlightColor() after this setter.
     */
    public void setCurrentlySelectedColor(int currentlySelectedColor) {
        //When new pen color has been selected, make new highlight color as it.
        setHighlightColor(currentlySelectedColor);
        this.currentlySelectedColor = currentlySelectedColor;
    }

    public void setCurrentlySelectedTool(ShapeDrawStyle currentlySelectedTool) {
        this.currentlySelectedTool = currentlySelectedTool;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setDrawableRectF(RectF drawableRectF) {
        this.drawableRectF = drawableRectF;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setHighlightWeight(int highlightWeight) {
        this.highlightWeight = highlightWeight;
    }

    public void setLabelDate(String labelDate) {
        this.labelDate = labelDate;
    }

    public void setLabelFontSize(float labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    public void setLabelInitials(String labelInitials) {
        this.labelInitials = labelInitials;
    }

    public void setLabelSignature(String labelSignature) {
        this.labelSignature = labelSignature;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    /**
     * Does nothing if resetSignStatus() has not yet created the map, so the status is lost rather
     * than failing.
     */
    public void setLocalSignStatus(String signId, boolean status) {
        if (localSignStatus != null) {
            localSignStatus.put(signId, status);
        }
    }

    public void setMyInitialPath(String myInitialPath) {
        this.myInitialPath = myInitialPath;
    }

    public void setMySignaturePath(String mySignaturePath) {
        this.mySignaturePath = mySignaturePath;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    /**
     * Unlike setLocalSignStatus(), this writes straight to signees, which is null until
     * resetSignStatus() has run; a second call with the same id replaces the earlier signee.
     */
    public void setSignee(String signId, UserObject signee) {
        signees.put(signId, signee);
    }

    /**
     * Example: setStrokeWidth(6) leaves both the stroke width and the highlight weight at 6; call
     * setHighlightWeight() afterwards to make them differ.
     */
    public void setStrokeWidth(int strokeWidth) {
        //When new stork weight has been selected, make new highlight weight as it.
        setHighlightWeight(strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    /**
     * Set current pen color.
     *
     * @param color  pen color select by user
     * @param notify not used
     */
    public void setCurrentlySelectedColor(int color, boolean notify) {
        //When new pen color has been selected, make new highlight color as it.
        setHighlightColor(color);
        // Same effect as the one-argument overload: the highlight color is copied first, then the
        // pen color.
        this.currentlySelectedColor = color;
    }

    /**
     * Set current pen weight.
     *
     * @param weight pen weight select by user
     * @param notify not used
     */
    public void setStrokeWidth(int weight, boolean notify) {
        //When new stork weight has been selected, make new highlight weight as it.
        setHighlightWeight(weight);
        // Same effect as the one-argument overload: the highlight weight and the stroke width both
        // end up at the given weight.
        this.strokeWidth = weight;
    }
}
