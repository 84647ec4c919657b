/*
 * Keeps a signature's points and stroke settings in a binary data file and manages the PNG files
 * that hold its rendered image. The constructor builds both paths from the prefix and loads any
 * earlier data file. After that, getPoints and the stroke getters return the loaded values until
 * savePoints replaces them and rewrites the file. Image handling is copying only:
 * saveSignatureImage copies a rendered PNG to the model's own image path, and
 * getCloneSignatureFile copies that file again to a fresh UUID name.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import com.belrazo.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Signature model class.<br>
 *
 */
public class SignatureModel {

    //-----------------------------
    //- Private static variables
    //-----------------------------

    private static String dataFileName = "belrazo_signature.data";

    //-----------------------------
    //- Private member variables
    //-----------------------------

    private ArrayList<SignatureBezier.MXSignaturePoint> points = new ArrayList<SignatureBezier.MXSignaturePoint>();
    private String filePrefix;
    private String dataFilePath;
    private String signatureImageFile;
    private int strokeColor = 0;
    private int strokeWidth = 0;

    //-----------------------------
    //- Constructor
    //-----------------------------

    public SignatureModel(String filePrefix, String userId, boolean isInitials) {
        this.filePrefix = filePrefix;
        // The prefix is joined to the fixed name with no separator added. Every model built with
        // the same prefix therefore reads and writes the same data file, whatever the user or
        // initials flag.
        this.dataFilePath = filePrefix + dataFileName;
        // The image name adds the user id, the creation time in milliseconds and an initials or
        // signature suffix, so each model instance gets its own image path.
        signatureImageFile = filePrefix + "_" + userId + "_" + System.currentTimeMillis() + (isInitials ? "_initials.png" : "_sign.png");
        initialize();
    }

    //-----------------------------
    //- Private methods
    //-----------------------------

    private void initialize() {
        loadPoints();
    }

    /**
     * Deletes and recreates the file, then writes three ints (color, width and point count)
     * followed by 18 bytes per point: two floats, a long time and two boolean flags. Three points
     * make a 66-byte file.
     */
    private void writePoints() {
        try {
            File dataFile = new File(dataFilePath);
            if (dataFile.exists()) {
                dataFile.delete();
            }

            dataFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(dataFile);
            DataOutputStream dos = new DataOutputStream(fos);

            //write stroke settings and points
            dos.writeInt(strokeColor);
            dos.writeInt(strokeWidth);
            dos.writeInt(points.size());
            for (SignatureBezier.MXSignaturePoint point : points) {
                dos.writeFloat(point.x);
                dos.writeFloat(point.y);
                dos.writeLong(point.time);
                dos.writeBoolean(point.isBeginPoint());
                dos.writeBoolean(point.isEndPoint());
            }
            dos.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the layout that writePoints produces. A missing file leaves color and width at 0 and
     * the list empty. A file that ends early stops in the silent EOFException branch and keeps
     * whatever was read up to that point.
     */
    private void loadPoints() {
        try {
            File dataFile = new File(dataFilePath);
            if (!dataFile.exists())
                return;

            FileInputStream fis = new FileInputStream(dataFile);
            DataInputStream dis = new DataInputStream(fis);

            //read stroke settings and points
            strokeColor = dis.readInt();
            strokeWidth = dis.readInt();
            int points = dis.readInt();
            // The local count shadows the field name, which is why the list is reached through
            // this.points.
            this.points.clear();
            for (int indx = 0; indx < points; indx++) {
                float x = dis.readFloat();
                float y = dis.readFloat();
                long time = dis.readLong();
                boolean beginPoint = dis.readBoolean();
                boolean endPoint = dis.readBoolean();
                SignatureBezier.MXSignaturePoint point = new SignatureBezier.MXSignaturePoint(x, y, time, beginPoint, endPoint);
                this.points.add(point);
            }
            dis.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //-----------------------------
    //- Public Access
    //-----------------------------

    public void clearAllTags() {
        points.clear();
    }

    /**
     * Each call makes a new copy named by the prefix plus a random UUID. The path is returned even
     * if the copy fails, because copyFile only logs the error.
     */
    public String getCloneSignatureFile() {
        String cloneSignatureImageFile = filePrefix + UUID.randomUUID() + ".png";
        copyFile(signatureImageFile, cloneSignatureImageFile);
        return cloneSignatureImageFile;
    }

    //-----------------------------
    //- Property Access
    //-----------------------------

    public ArrayList<SignatureBezier.MXSignaturePoint> getPoints() {
        // Returns the live internal list, not a copy.
        return points;
    }

    public String getSignatureImageFile() {
        return signatureImageFile;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isSignatureImageExist() {
        File f = new File(signatureImageFile);
        return f.exists();
    }

    /**
     * Null or empty input is ignored, so the earlier points and data file stay as they were.
     * Otherwise the given elements replace the stored ones and the file is rewritten at once.
     */
    public void savePoints(ArrayList<SignatureBezier.MXSignaturePoint> pointArray, int strokeColor, int strokeWidth) {
        if (pointArray == null || pointArray.size() == 0) {
            return;
        }
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.points.clear();
        this.points.addAll(pointArray);
        writePoints();
    }

    public void saveSignatureImage(String srcPath) {
        copyFile(srcPath, signatureImageFile);
    }

    /**
     * Copy failures are logged and not rethrown, so callers get no sign of an error.
     */
    private void copyFile(String srcPath, String dstPath) {
        try {
            FileUtils.copyFile(new File(srcPath), new File(dstPath));
        } catch (IOException e) {
            Log.e("SignatureModel", "Error when copy file.", e);
        }
    }
}
