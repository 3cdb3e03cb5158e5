/*
 * Serializable holder for one tree image: raw image bytes, a caption, the image and tree guids and
 * a numeric image id.
 */
package za.co.dravidex.thetreeapp.db.models;

import java.io.Serializable;

public class TreeImage implements Serializable {

    private String ImageGuid;
    private String TreeGuid;
    private byte [] TreeImage;
    private String Description;
    /**
     * Public and not touched by the no-argument constructor, so it stays 0 there.
     */
    public int imgId;

    /**
     * Fills only bytes, caption and id, leaving both guids null; the array reference is stored,
     * not copied.
     */
    public TreeImage(byte[] bytes, String caption, int imgId){
        this.TreeImage = bytes;
        this.Description = caption;
        this.imgId = imgId;
    }


    public TreeImage(){
    }

    public String getDescription() {
        return Description;
    }

    public String getImageGuid() {
        return ImageGuid;
    }

    public String getTreeGuid() {
        return TreeGuid;
    }

    public byte[] getTreeImage() {
        return TreeImage;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setImageGuid(String ImageID) {
        this.ImageGuid = ImageID;
    }

    public void setTreeGuid(String Tree) {
        this.TreeGuid = Tree;
    }

    public void setTreeImage(byte[] TreeImage) {
        this.TreeImage = TreeImage;
    }
}
