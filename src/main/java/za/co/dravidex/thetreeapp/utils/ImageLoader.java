/*
 * Loads a bitmap for an ImageView or BitmapEditorView from one of several sources: structure
 * images, tree images or a plain file. The static entry points first try a small in-memory cache
 * and otherwise create a loader that registers itself as a pre-draw listener. Once the view has a
 * non-zero size, onPreDraw hands the loader to ThreadTaskRunner.start2; doWork reads the bytes and
 * decodes them, subsampled to fit the view, and onFinished caches the bitmap and shows it. An
 * optional validity check lets a list row that has since been bound to other data drop a stale
 * result. The static BitmapFactory options and the view size are guarded by decodeLock.
 */
package za.co.dravidex.thetreeapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.listitems.TreeListItem;
import za.co.dravidex.thetreeapp.ui.view.BitmapEditorView;
import za.co.dravidex.thetreeapp.db.services.StructureService;

public class ImageLoader implements ThreadTask, ViewTreeObserver.OnPreDrawListener {


    /**
     * JFIF density fields read by parseJpegMetadata: a unit type and horizontal and vertical pixel
     * densities.
     */
    public static class ImageMetadata {
        public final int type;
        public final int xDots, yDots;

        public ImageMetadata(int type, int xDots, int yDots) {
            this.type = type;
            this.xDots = xDots;
            this.yDots = yDots;
        }

        // type 2: density given in dots per centimetre, otherwise per inch
        public double toMillimetresX( int x){
            double xinDots = type == 2 ? 10.0 : 25.4;
            // Example: type 1 with xDots 300 and x 600 gives 600 * 25.4 / 300 = 50.8 mm; type 2
            // with xDots 118 and x 236 gives 20 mm. A density of 0 or 1 returns 0.
            return xDots <= 1 ? 0.0 : x * xinDots / xDots;
        }

        public double toMillimetresY( int y){
            double yinDots = type == 2 ? 10.0 : 25.4;
            return yDots <= 1 ? 0.0 : y * yinDots / yDots;
        }

        @Override
        public String toString() {
            return "img meta: type:" + type + ", xD:" + xDots + ", yD:" + yDots;
        }

        public double pixelHeightInches(){
            // Returns 1 when no usable density is stored; otherwise it divides the screen's yDpi,
            // set in the static block, by the stored density.
            return yDots <= 1? 1: type == 2? yDpi/(2.53*yDots):yDpi/yDots;
        }

        public double pixelWidthInches(){
            return xDots <= 1? 1: type == 2? xDpi/(2.53*xDots):xDpi/xDots;
        }
    }

    /**
     * Shared by every loader, so any decode that uses or changes them runs under decodeLock.
     */
    public static BitmapFactory.Options defaultOptions, scaledOptions, boundsOptions, screenOptions;
    public static double xDpi, yDpi;

    private int viewWidth, viewHeight;

    enum Type { Structure, TreeImage, File }

    ImageValidityCheck validityCheck;

    private static final String TAG = "ImageLoader";
    private static final Object decodeLock = new Object();

    private int intId;
    String imageId;
    Bitmap bitmap;
    Type loadType;
    File file;
    BitmapEditorView editorView;

    private ImageCache cache;

    static {
        // Decodes at full resolution with no density scaling; this is used when the view size is
        // still unknown.
        defaultOptions = new BitmapFactory.Options();
        defaultOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        defaultOptions.inDither = false;
        defaultOptions.inPreferQualityOverSpeed = true;
        defaultOptions.inScaled = false;
        defaultOptions.inDensity = 0;
        scaledOptions = new BitmapFactory.Options();
        boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        screenOptions = new BitmapFactory.Options();
        // The screen density is read once, when the class is initialised, from the application
        // singleton.
        DisplayMetrics metrics = BaseApp.getInstance().getResources().getDisplayMetrics();
        screenOptions.inScreenDensity  = (int) metrics.xdpi;
        screenOptions.inScaled = true;
        screenOptions.inDensity = 0;
        xDpi = metrics .xdpi;
        yDpi = metrics.ydpi;
    }

    private boolean isInvalid(){
        // With no check set, a loader is always treated as valid.
        return validityCheck != null && !validityCheck.isValid();
    }

    /**
     * One cache per kind of image, so a structure id and a tree key with the same text cannot
     * collide.
     */
    private static final ImageCache treeImageCache = new ImageCache();
    private static final ImageCache structureImageCache = new ImageCache();


    /**
     * The bitmap is cached even when the check has failed, so the decoded work can be reused; only
     * showing it on the view is skipped. File loads pass no cache and are not cached.
     */
    private void setBitmap(){
        boolean isInvalid = isInvalid();
        Log.d(TAG, "done loading image from zip for " + imageId + " invalid? " + isInvalid);
        if(bitmap != null){
            if( cache != null)
                cache.put(imageId, bitmap);

            if( ! isInvalid){
                if( editorView != null ){
                    editorView.setBitmap( bitmap,  null  );
                } else {
                    setBitmapOnView( imageView, bitmap );
                }
            }
        }
    }

    private static void setBitmapOnView(final ImageView imageView, Bitmap bitmap){
        imageView.setImageBitmap( bitmap );
        imageView.getDrawable().setFilterBitmap(true);
    }

    /**
     * Cache key and loader id are both the integer id, so doWork reads structureImageFiles when
     * the id is positive and falls back to StructureService with the id as text.
     */
    public static void loadNodeIcon(final ImageView imageView, final Integer structureImageId){
        ImageCache cache = structureImageCache;
        Bitmap bitmap = cache.get(structureImageId + "");

        if( bitmap != null){
            setBitmapOnView( imageView, bitmap );
        } else {
            new ImageLoader(imageView, Type.Structure,  structureImageId, null, cache);
        }
    }

    /**
     * intId stays 0, so doWork looks the image up by name through StructureService.
     */
    public static void loadQuestionIcon(final ImageView imageView, final String structureImageName){
        ImageCache cache = structureImageCache;
        Bitmap bitmap = cache.get(structureImageName);

        if( bitmap != null){
            setBitmapOnView( imageView, bitmap );
        } else {
            new ImageLoader(imageView, Type.Structure,  structureImageName, null, cache);
        }
    }

    /**
     * The cache key is the tree guid, but validity is judged on the image guid, so a row rebound
     * to another image discards the result.
     */
    public static void loadTreeImage(final TreeListItem.ViewHolder holder ){
        Log.d(TAG, "Loading image for " + holder);

        final String treeGuid = holder.guid;

        final String imageId = holder.imageGuid;

        ImageCache cache = treeImageCache;

        Bitmap bitmap = cache.get(treeGuid);

        if( bitmap != null ){
            Log.d(TAG, "got image from cache for " + holder);

            setBitmapOnView( holder.imageView, bitmap );
        } else {

            ImageIdValidityCheck check = new ImageIdValidityCheck(holder, imageId);
            new ImageLoader(holder.imageView, Type.TreeImage, treeGuid, check, cache);
        }

    }


    public static void loadTreeImage(final TreeListItem.ViewHolder holder, FullTreeInformation tree ){

        Log.d(TAG, "Loading image for " + holder);

        final Integer treeId = holder.treeId;

        final Integer imageId = tree.getIconImageId();

        if( imageId == 0 ) // there's no image for this tree stored in a table
            return;

        // The key is the tree id as text and is stored on the holder, so later lookups and the
        // cache agree on it.
        final String treeGuid = "" + treeId;

        holder.guid = treeGuid;


        ImageCache cache = treeImageCache;

        Bitmap bitmap = cache.get(treeGuid);

        if( bitmap != null ){
            Log.d(TAG, "got image from cache for " + holder);

            setBitmapOnView( holder.imageView, bitmap );
        } else {

            TreeHolderValidityCheck check = new TreeHolderValidityCheck(holder, treeId);
            // Passes the icon image id as intId, so doWork reads treeImageFiles rather than the
            // blob table.
            new ImageLoader( holder.imageView, Type.TreeImage, treeGuid, imageId, check, cache);
        }

    }


    /**
     * Stops at the first 0xff byte: an APP0 marker yields metadata, while any other marker
     * continues the scan, and a marker within 16 bytes of the end returns null. Offsets follow the
     * JFIF APP0 layout: length, identifier and version come before the units byte at i+11.
     */
    public static ImageMetadata parseJpegMetadata( byte[] jpegImage ){



        for( int i = 0, end = jpegImage.length; i < end; i++ ){
            if( ( jpegImage[i] & 0xff) == 0xff ){ // jpeg markers start with 0xff
                if( i + 16 >= end )
                    return null; // not enough bytes left for an APP0 header
                if( (jpegImage[i+1] & 0xff ) == 0xe0 ){ //APP0
                    int type = jpegImage[ i + 11] & 0xff;
                    // Big-endian 16-bit value; for example bytes 0x01 and 0x2C give 300.
                    int xDots = ((jpegImage[ i + 12] & 0xff) << 8) + (jpegImage[ i + 13] & 0xff);
                    int yDots = ((jpegImage[ i + 14] & 0xff) << 8) + (jpegImage[ i + 15] & 0xff);
                    Log.d(TAG, "img meta: type:" + type + ", xD:" + xDots + ", yD:" + yDots);

                    return new ImageMetadata( type, xDots, yDots );
                }
            }
        }
        return null;
    }


    @Override
    public void onFinished() {
        setBitmap();
    }

    @Override
    public void doWork() {

        byte[] bytes = null;

        switch (loadType){
            case File:
                bytes = TreeData.ResourceFile.readBytes(file);
                break;

            case Structure:
                if( intId > 0)
                    bytes = TreeData.structureImageFiles.readEntry( intId);
                else
                    bytes = new StructureService().getImage( imageId);
                break;

            case TreeImage:
                if( intId > 0)
                    bytes = TreeData.treeImageFiles.readEntry( intId );
                else
                    bytes = TreeData.treeImageTable.readBlob( imageId );
                break;
        }

        if( isInvalid()){
            Log.e(TAG, "got invalid imageloader " + validityCheck );
            return;
        }

        if( bytes != null ){
            synchronized (decodeLock) { // lock because the BitmapFactory.Options in the next method is static
                Stopwatch.now();

                Log.d(TAG, "in loader, w=" + viewWidth + " h = " + viewHeight);

                // A known view size selects the subsampled decode; otherwise the image is decoded
                // at full size.
                if( viewWidth * viewHeight > 0 ){
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, boundsOptions);
                    // Integer division; example: a 2000x1000 image in a 500x400 view gives ratios
                    // 4 and 2, and the larger one, 4, is used. An image smaller than the view
                    // gives 0, which BitmapFactory treats as 1.
                    int ratio1 = boundsOptions.outWidth / viewWidth;
                    int ratio2 = boundsOptions.outHeight / viewHeight;
                    int ratio = ratio1 <= ratio2 ? ratio2 : ratio1;

                    scaledOptions.inSampleSize = ratio;
                    scaledOptions.inDither = true;
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, scaledOptions);

                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Stopwatch.now();
                } else {

                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, defaultOptions);
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Stopwatch.now();
                }
            }
        }
    }

    interface ImageValidityCheck {
        boolean isValid();

    }


    private ImageView imageView;

    /**
     * Every constructor comes through here, so each loader registers for pre-draw; the loading
     * itself starts only from onPreDraw.
     */
    public ImageLoader(ImageView imageView, Type loadType, String imageId, ImageValidityCheck validityCheck, ImageCache cache){
        this.imageId = imageId;
        this.loadType = loadType;
        this.imageView = imageView;

        this.validityCheck = validityCheck;

        this.cache = cache;
// if setViewSize isn't called, we need to check when predraw is called, so we add a listener
        imageView.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Once a non-zero size is set, onPreDraw returns at once, without removing itself as a
     * listener or starting the task.
     */
    public void setViewSize( int viewWidth, int viewHeight){
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }


    public ImageLoader(ImageView imageView, Type structure, int id, ImageValidityCheck validityCheck, ImageCache cache) {
        this( imageView,  structure,  "" + id, validityCheck, cache );
        // Set after delegation, so the positive-id path in doWork sees it.
        this.intId =  id ;
    }

    public ImageLoader(ImageView imageView, Type structure, String id, int intId, ImageValidityCheck validityCheck, ImageCache cache) {
        this( imageView,  structure,  id, validityCheck, cache );
        this.intId =  intId ;
    }

    public ImageLoader(ImageView imageView, File file) {
        // File loads have no id, no check and no cache.
        this( imageView, Type.File, null, null, null );
        this.file = file;
    }

    public ImageLoader(BitmapEditorView editorView, File file) {
        this( editorView, Type.File, null, null, null );
        this.editorView = editorView;
        this.file = file;
    }

    @Override
    public boolean onPreDraw() {
        // A size already known means the task was not started here; the listener stays registered.
        if( viewWidth * viewHeight > 0)
            return true;

        // Written under decodeLock because doWork reads these fields inside the same lock.
        synchronized (decodeLock) {
            viewWidth = imageView.getWidth();
            viewHeight = imageView.getHeight();
        }
        Log.d(TAG, "onpredraw updated, w=" + viewWidth + " h = " + viewHeight);
        // Removed after the first measured frame; if the size is still zero, the image is never
        // loaded.
        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
        if( viewWidth * viewHeight > 0)
            ThreadTaskRunner.start2(this, true );
        else
            Log.d(TAG, "onpredraw updated, but still zero? id = " + imageId + "file = " + file);

        return true;
    }

    /**
     * Valid while the holder still shows the tree this loader was created for.
     */
    static class TreeHolderValidityCheck implements ImageValidityCheck {
        TreeListItem.ViewHolder holder;
        private int id;

        public TreeHolderValidityCheck(TreeListItem.ViewHolder holder, int id) {
            this.holder = holder;
            this.id = id;
        }

        @Override
        public boolean isValid() {
            return holder.treeId == id;
        }

    }

    /**
     * Null ids on either side count as invalid.
     */
    static class ImageIdValidityCheck implements ImageValidityCheck {
        TreeListItem.ViewHolder holder;
        private String imageId;

        public ImageIdValidityCheck(TreeListItem.ViewHolder holder, String imageId) {
            this.holder  = holder;
            this.imageId = imageId;
        }

        @Override
        public boolean isValid() {
            return imageId != null && holder.imageGuid != null && imageId.equals(holder.imageGuid);
        }

        @Override
        public String toString() {
            return String.format("Validity test: imageid>%s< holder id>%s<", imageId, holder.imageGuid);
        }

    }

    /**
     * Fixed-size ring of keys: each put overwrites the oldest slot and removes that key from the
     * map. Example: once 100 entries are in, the 101st put evicts the first key stored.
     */
    static class ImageCache {
        private static final int CAPACITY = 100;
        private int nextIndex = 0;
        private String[] keys = new String[CAPACITY];
        private final HashMap<String, Bitmap> map;

        public ImageCache() {
            map = new HashMap<>(CAPACITY);
        }

        synchronized void put(String key, Bitmap value){
            // With the ring full, the slot about to be reused holds the oldest key.
            String prevKey = keys[nextIndex];
            if( prevKey != null){
                map.remove(prevKey);
            }
            keys[nextIndex] = key;
            map.put(key, value);
            if(++nextIndex >= CAPACITY){
                nextIndex = 0;
            }
        }

        synchronized Bitmap get(String key){
            return map.get(key);
        }
    }
}
