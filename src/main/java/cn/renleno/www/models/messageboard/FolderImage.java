/*
 * Models either a folder of images or a single image file in one Parcelable type, told apart by
 * the isFolder flag that each constructor sets. Folders gather child entries through addImage,
 * which creates the list on first use and skips entries without a path. Only the four image
 * fields, path, time, name and MIME type, travel through a Parcel, in that order; an object
 * rebuilt from a Parcel has isFolder false and no folder name or children.
 */
package cn.renleno.www.models.messageboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class FolderImage implements Parcelable {
    private String folderName;
    private ArrayList<FolderImage> folderImages;
    private String path;
    private long time;
    private String imageName;
    private String mimeType;
    private boolean isFolder;

    public boolean isFolder() {
        return isFolder;
    }

    /**
     * Folder with no children yet; the list stays null until the first accepted addImage call.
     */
    public FolderImage(String folderName) {
        this.folderName = folderName;
        isFolder = true;
    }

    /**
     * Keeps the given list by reference, so later addImage calls append to the caller's list.
     */
    public FolderImage(String folderName, ArrayList<FolderImage> folderImages) {
        this.folderName = folderName;
        this.folderImages = folderImages;
        isFolder = true;
    }

    /**
     * Single image entry; time is stored as given, with no unit fixed here.
     */
    public FolderImage(String path, long time, String imageName, String mimeType) {
        this.path = path;
        this.time = time;
        this.imageName = imageName;
        this.mimeType = mimeType;
        isFolder = false;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<FolderImage> getFolderImages() {
        return folderImages;
    }

    public void setFolderImages(ArrayList<FolderImage> folderImages) {
        this.folderImages = folderImages;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Accepts only a non-null entry with a non-empty path; an entry whose path is null or "" is
     * dropped silently. Entries are not checked for duplicates.
     */
    public void addImage(FolderImage rtsImage){
        if(rtsImage!=null && !TextUtils.isEmpty(rtsImage.getPath())){
            if(folderImages == null){
                folderImages = new ArrayList<>();
            }
            folderImages.add(rtsImage);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the read order in the Parcel constructor: path, time, image name,
        // MIME type.
        parcel.writeString(this.path);
        parcel.writeLong(this.time);
        parcel.writeString(this.imageName);
        parcel.writeString(this.mimeType);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; isFolder keeps its default false.
     */
    protected FolderImage(Parcel in) {
        this.path = in.readString();
        this.time = in.readLong();
        this.imageName = in.readString();
        this.mimeType = in.readString();
    }

    /**
     * Android rebuilds instances from a Parcel through this field, which must be public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<FolderImage> CREATOR = new Parcelable.Creator<FolderImage>() {
        @Override
        public FolderImage createFromParcel(Parcel source) {
            return new FolderImage(source);
        }

        @Override
        public FolderImage[] newArray(int size) {
            return new FolderImage[size];
        }
    };
}
