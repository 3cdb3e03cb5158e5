/*
 * Holds one photo attached to a sighting: its file path and size, owning sighting id, guid, upload
 * flag and remote URL. A photo taken with the camera gets a random guid and the file's canonical
 * path and length. A photo downloaded from the server has its decoded bytes written to
 * "<guid>.jpg" in the tree's photo folder. Both of these constructors finish by handing the object
 * to PhotoService.insertPhoto and keeping the returned value as id. The six-argument constructor
 * only copies stored values and inserts nothing.
 */
package za.co.dravidex.thetreeapp.db.models;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.db.services.PhotoService;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;
import za.co.dravidex.thetreeapp.utils.TreeData;

/**
 * A store class for a photo added to a sighting.
 *
 */
public class Photo {
    private static final String TAG = "Photo";
    public final int id;
    public final String guid;
    public String filePath;
    public long fileSize;
    public int sightingId;
    public boolean uploaded;
    public String remoteUrl;

    /**
     * Used when taking a new one via camera
     *
     * @param fileRef
     * @param sighting
     * @throws IOException
     */
    public Photo(File fileRef, Sighting sighting) throws IOException {
        // Every field the insert may read is set before PhotoService.insertPhoto runs; uploaded
        // stays false and remoteUrl stays null.
        this.guid = UUID.randomUUID().toString();
        this.filePath = fileRef.getCanonicalPath();
        this.fileSize = fileRef.length();
        this.sightingId = sighting.sightingId;
        // The object is passed before id is assigned, so id is still 0 during the insert; the
        // returned value becomes the final id.
        this.id = PhotoService.insertPhoto(this);

    }
    public File getFile(){
        return new File(filePath);
    }
    public Uri getUri(){
        return Uri.fromFile(new File(filePath));
    }
    @Override
    public String toString(){
        return "Photo id:"+id+",guid:"+guid + ", sightingid:"+sightingId+", filename:"+filePath +"<";
    }

    /**
     * Rebuilds a photo from already stored values without touching the database.
     */
    public Photo(int id, String guid, String filePath, long fileSize, int sightingId, boolean uploaded) {
        this.id = id;
        this.guid = guid;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.sightingId = sightingId;
        this.uploaded = uploaded;
    }

    /**
     * Used when downloading
     * @param serviceCall
     */
    public Photo(SightingServerSyncer.ServiceCall serviceCall) {
        SightingServerSyncer.GetPhotoRequest myPhotoRequest = serviceCall.getPhotoRequest();
        byte[] img = serviceCall.decodeImage();
        // The size is the decoded byte count, taken before the file is written.
        this.fileSize = img.length;
        this.sightingId = myPhotoRequest.myTreeId.getSightingId();
        TreeData.ResourceFile targetDir = SightingFragment.createPhotoTarget(myPhotoRequest.myTreeId.getTreeId(), false);
        this.guid = myPhotoRequest.ImageGuid;
        try {
            // The file is named from the server guid, so guid "abc" gives "abc.jpg" inside the
            // target folder.
            String photoFileName = myPhotoRequest.ImageGuid + ".jpg";
            File targetFile = targetDir.resolveFile(photoFileName);
            TreeData.ResourceFile.writeFile(targetFile,img);
            filePath = targetFile.getCanonicalPath();
            Log.d(TAG, "wrote photo to file, filename = " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Could not write downloaded photo " + myPhotoRequest.ImageGuid, e);
        }
        this.id = PhotoService.insertPhoto(this);

    }
}
