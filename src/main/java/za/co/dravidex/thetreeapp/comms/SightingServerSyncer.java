/*
 * Synchronises local tree sightings and their photos with a remote SOAP 1.2 service, and runs a
 * receipt-based licensing exchange over the same transport. Each request object is serialised to
 * JSON with Gson and wrapped in a SOAP envelope whose operation name is the Service enum name;
 * postRequest posts it, and the reply's Result element is parsed back as JSON. Calls pass through
 * a FIFO queue with a single currentCall, so they run one at a time: enqueueCall appends,
 * startNextCall starts the head, doWork performs the POST and onFinished hands the result to the
 * call's SyncListener before starting the next call. A session starts with a login, whose success
 * may queue GetSightings, whose reply then fans out into upload and download calls.
 * LicensingChecker drives its own chain of receipt reads and writes, and each reply picks the next
 * state.
 */
package za.co.dravidex.thetreeapp.comms;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.models.Trip;
import za.co.dravidex.thetreeapp.db.services.PhotoService;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.db.services.TripService;
import za.co.dravidex.thetreeapp.ui.home.UpgradeEnterTokenFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingSyncFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.FreemiumOptionConfig;
import za.co.dravidex.thetreeapp.utils.ThreadTask;
import za.co.dravidex.thetreeapp.utils.TreeData;
import za.co.dravidex.thetreeapp.utils.XmlLayoutReader;

/**
 * Serves both as the ThreadTask that performs the queued HTTP call and as the default SyncListener
 * for session calls, so most calls it queues for itself report back into onSyncComplete below.
 */
public class SightingServerSyncer implements ThreadTask, SyncListener {
    public static final String ID_KEY = "id";
    public static final String AUTO_KEY = "auto";
    private static final String ENVELOPE_TAG = "soap12:Envelope";
    private static final String BODY_TAG = "soap12:Body";
    /**
     * Receipt data is stored as "VAL:<reference>|DAT:<data>|"; extractField uses these two
     * prefixes to cut out each field, which ends at the next '|'.
     */
    private static final String VALUE_PREFIX = "VAL:";
    private static final String DATA_PREFIX = "DAT:";
    static final boolean DEBUG = false;
    private static final String TAG = "SightingServerSyncer";
    private static final String PREFS_NAME = "sighting_server_settings";
    public static final String USER_KEY = "usr";
    public static final String PASSWORD_KEY = "pwd";
    private final String endpoint;
    /**
     * Read during class initialisation, so BaseApp.getInstance() must already return the
     * application before any member of this class is touched; the same holds for syncUrl and
     * syncName below.
     */
    private static final SharedPreferences prefs = BaseApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    private static final String syncUrl = BaseApp.getInstance().getResources().getString(R.string.sync_url);
    /**
     * Sent as Target with every GetSightings and ShareSighting request; during a sync, server
     * sightings whose Target differs from it (ignoring case) are skipped.
     */
    private static final String syncName = BaseApp.getInstance().getResources().getString(R.string.sync_name);

    private String statusMessage;
    private String lastError;
    private String sessionLabel;
    /**
     * Progress counters shown by getStatusText. They are only ever incremented in this class, so
     * their totals add up across every sync run of one instance.
     */
    private int photosToUpload;
    private int photosUploaded;
    private int photosToDownload;
    private int photosDownloaded;
    private int retryCount;
    private int skipCount;
    private SightingSyncFragment treeInfoView;
    /**
     * One-shot requests set by sync, syncAll and syncDownloadOnly. The next GetSightings reply
     * reads and clears them, so only that sync honours them unless auto-sync is on.
     */
    private boolean syncAllRequested;
    private boolean downloadRequested;
    /**
     * currentCall is the only call in flight and callQueue holds the rest in FIFO order; the
     * synchronized queue methods change both under this object's monitor.
     */
    private ServiceCall currentCall;
    private ArrayDeque<ServiceCall> callQueue = new ArrayDeque<>();
    private boolean loggedIn = false;
    /**
     * Placed as the xmlns of the operation element in every SOAP body that buildSoapBody builds;
     * createLicensingSyncer overrides it for licensing calls.
     */
    private String baseUrl = "https://sightings.example/";
    /**
     * When true, each sync records local and server guids in the two vectors below, and
     * getStatusText reports their counts.
     */
    private boolean debugMode = false;
    private Vector<String> serverGuids = new Vector<>();
    private Vector<String> localGuids = new Vector<>();
    /**
     * Fourteen-digit pattern, from year down to second, that parseDate pads its input to fit.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.ENGLISH);

    /**
     * With autoLogin, the login and promo calls are queued at once, so the first call may already
     * have been started when the constructor returns.
     */
    public SightingServerSyncer(String endpoint, boolean autoLogin) {
        this.endpoint = endpoint;
        if (autoLogin) {
            startSession();
        }
    }

    /**
     * Treats null and a zero-length string alike; text made only of whitespace counts as
     * non-empty.
     */
    private boolean isEmpty(String text) {
        return text == null || text.length() < 1;
    }

    /**
     * Builds a default syncer, whose constructor already queues a login and a promo fetch. It then
     * queues one more login with no listener, so that result is dropped, and blocks the calling
     * thread for 20 seconds.
     */
    public static void runDelayedLogin(String[] args) throws IOException {
        SightingServerSyncer sightingServerSyncer = new SightingServerSyncer();
        sightingServerSyncer.requestLogin(0, null);
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one server sighting onto a new local Sighting without a row id. The server's
     * LastEditedDate goes into remarks, which syncSightings later compares, and Deleted "1" maps
     * to dirty, which ShareSightingRequest turns back into Deleted, so both survive a round trip.
     * SpeciesID, Latitude and Longitude must be numeric strings, or parseInt or parseDouble throws
     * NumberFormatException and the sync stops.
     */
    private Sighting buildTreeSighting(ServerResponse.Sighting serverSighting, int tripId) {
        Sighting treeSighting = new Sighting();
        treeSighting.setGuid(serverSighting.Guid);
        treeSighting.setTripId(tripId);
        int speciesId = Integer.parseInt(serverSighting.SpeciesID);
        treeSighting.setTreeId(speciesId);
        // The tree code is looked up from the numeric species id, so the local code follows the id
        // the server sent.
        treeSighting.setTreeCode(TreeService.getTreeGuidById(speciesId));
        treeSighting.remarks = serverSighting.LastEditedDate;
        String x = serverSighting.Latitude;
        String y = serverSighting.Longitude;
        treeSighting.setLocation(Double.parseDouble(x), Double.parseDouble(y));
        // FDate is parsed with the dd-MM-yyyy dateFormat, not with the compact stamp formats used
        // for edit times.
        treeSighting.parseDate(serverSighting.FDate, dateFormat);
        treeSighting.setDescription(serverSighting.Notes);
        treeSighting.dirty = "1".equals(serverSighting.Deleted);
        return treeSighting;
    }

    String receiptTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "    <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
            "    <soap12:Body>\n" +
            "    <CreateReceipt xmlns=\"http://tempuri.org/\"><Data></Data></CreateReceipt></soap12:Body></soap12:Envelope>";
    HashMap<String, String> extraValues = new HashMap<>();

    /**
     * Example: reference "42" with data "token_new" gives "VAL:42|DAT:token_new|". From that
     * string, extractField with "DAT:" returns token_new and with "VAL:" returns 42.
     */
    private static String buildReceiptData(String reference, String data) {
        return VALUE_PREFIX + reference + "|" + DATA_PREFIX + data + "|";
    }

    /**
     * Keeps only the ASCII digits of the input, pads them with '0' up to 14 digits and parses the
     * result as yyyyMMddHHmmss, so stamps written with any separators compare on one scale. For
     * example, a yyyy-MM-dd value keeps its eight digits and gets six zeros appended, which is
     * midnight of that day. The input must not be null. A ParseException returns the current time,
     * so in syncSightings that side looks newest.
     */
    public static Date parseDate(String shortDate) {
        byte[] bytes = shortDate.getBytes();
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (byte cByte : bytes) {
            if (cByte < '0' || cByte > '9') continue;
            sb.append((char) cByte);
            count++;
        }
        // Only shorter inputs are padded; an input with more than 14 digits is passed through
        // unchanged.
        while (count < 14) {
            sb.append('0');
            count++;
        }
        try {
            return dateTimeFormat.parse(sb.toString());
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Performs one blocking SOAP POST. The body is built from currentCall and the response text is
     * stored on currentCall, while failures are written to the call argument; doWork passes
     * currentCall, so both refer to the same object. Returns the text of the <Service>Result
     * element, or null after marking the call failed.
     */
    private String postRequest(ServiceCall call) throws Exception {
        HttpURLConnection con = null;
        try {
            byte[] body = buildSoapBody();
            URL url = new URL(endpoint);
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            // Fixed-length streaming sends Content-Length up front and then requires exactly
            // body.length bytes to be written.
            con.setFixedLengthStreamingMode(body.length);
            con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            con.connect();
            OutputStream os = con.getOutputStream();

            BufferedOutputStream out = new BufferedOutputStream(os, body.length);
            out.write(body);
            out.close();

            int status = con.getResponseCode();
            System.out.println("res code " + status);
            // The reply is read only when the server sends a positive Content-Length. A reply
            // without that header, such as a chunked one, is reported as a failure carrying the
            // status code, even when the status is 200.
            int contentLength = con.getHeaderFieldInt("Content-Length", 0);
            if (contentLength > 0) {
                InputStream is = con.getInputStream();
                BufferedInputStream in = new BufferedInputStream(is);
                try {
                    String responseAsText = extractResultText(new XmlLayoutReader(in));

                    currentCall.responseText = responseAsText;
                    return responseAsText;
                } finally {
                    in.close();
                }
            } else {
                call.succeeded = false;
                call.errorText = "Failed with server response code " + status;
            }
        } catch (Exception e) {
            e.printStackTrace();
            call.succeeded = false;
            call.errorText = "Failed: " + e.getMessage();
        } finally {
            // Runs on success and on failure alike, so the connection is released however the
            // method leaves.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Records the error even when no view is attached, so getStatusText can show it later.
     */
    private void notifyTreeInfo(Service servicesType, boolean done, String e) {
        lastError = e;
        if (treeInfoView == null)
            return;
        treeInfoView.onServiceResult(servicesType, done, e);
    }

    /**
     * Reconciles the GetSightings reply with the local database. Local sightings are indexed by
     * guid. Each server sighting for this app's Target is taken out of that index and is either
     * inserted locally or compared by last-edit stamp to choose upload or local update. Photos are
     * then matched by guid in both directions. Sightings still left in the index after the loop
     * exist only on this device and are uploaded with all their photos. Every transfer is queued,
     * so it runs after this method returns.
     */
    private void syncSightings(ServerResponse response) {
        // Auto-sync turns on both directions; otherwise the one-shot flags decide, and they are
        // cleared at once so a later sync without a new request does not repeat them.
        boolean doUpload = isAutoSyncEnabled() || syncAllRequested;
        boolean doDownload = isAutoSyncEnabled() || downloadRequested;
        downloadRequested = false;
        syncAllRequested = false;
        if (debugMode) {
            localGuids.clear();
            serverGuids.clear();
        }

        // If two local sightings share a guid, the map keeps the last one put, and only that one
        // takes part in matching.
        final List<Sighting> allSightings = SightingService.getAllSightings(ID_KEY);
        final Map<String, Sighting> allGuids = new HashMap<>();
        for (Sighting sighting : allSightings) {
            allGuids.put(sighting.getGuid(), sighting);
            if (debugMode) localGuids.add(sighting.getGuid());
        }
        for (ServerResponse.Sighting sighting : response.SightingList) {
            if (!syncName.equalsIgnoreCase(sighting.Target)) continue;

            if (debugMode) serverGuids.add(sighting.Guid);
            String guid = sighting.Guid;
            // Removing rather than getting marks the local sighting as matched, so it is not
            // treated as local-only after the loop.
            Sighting found = allGuids.remove(guid);
            Map<String, Photo> localPhotos = new HashMap<>();
            if (found == null) {
                // A newly inserted sighting has no local photos, so when downloads are on, every
                // server photo for it that is not flagged deleted is downloaded.
                found = insertSighting(sighting);
            } else {
                // Both stamps go through parseDate, so the local remarks value and the server's
                // LastEditedDate compare on the same 14-digit scale. If the server stamp parses to
                // 09:00 and the local one to 12:00 of the same day, the server is older and the
                // local sighting is shared again; equal stamps change nothing.
                Date serverDate = parseDate(sighting.LastEditedDate);
                Date localDate = parseDate(found.remarks);
                Log.d(TAG, "local date:" + found.remarks);
                Log.d(TAG, "server date:" + sighting.LastEditedDate);
                Log.d(TAG, "local date:" + localDate);
                Log.d(TAG, "server date:" + serverDate);
                if (serverDate.before(localDate)) {
                    Log.d(TAG, "local newer, post to server");
                    enqueue(new ShareSightingRequest(found), 0, this);
                } else if (serverDate.after(localDate)) {
                    Log.d(TAG, "server newer, update local");
                    updateLocalSighting(sighting, found);
                } else {
                    Log.d(TAG, "server and local same date");
                }
                List<Photo> photos = PhotoService.getPhotosForSighting(found.getSightingId());
                PhotoService.markMissingAsDeleted(photos);
                for (Photo photo : photos) {
                    localPhotos.put(photo.guid, photo);
                }
            }

            // Requires every server sighting to carry a Photos array. Each server photo is removed
            // from the local map, so what remains afterwards are photos that only this device has.
            for (ServerResponse.Photo serverPhoto : sighting.Photos) {
                String serverPhotoGuid = serverPhoto.Guid;
                Photo localPhoto = localPhotos.remove(serverPhotoGuid);
                // Set from the server photo's Deleted field, which counts as deleted when its
                // trimmed value starts with '1'.
                boolean localMarkedDeleted = serverPhoto.isDeleted();
                // A server photo is downloaded only when downloads are on, no local photo has its
                // guid and the server has not flagged it deleted. Each download adds one to
                // photosToDownload.
                if (doDownload && localPhoto == null && !localMarkedDeleted) {
                    photosToDownload++;
                    enqueue(new GetPhotoRequest(guid, serverPhotoGuid, found), 0, this);
                } else if (localMarkedDeleted && localPhoto != null && !localPhoto.uploaded) {
                    PhotoService.markDeleted(localPhoto);
                }
            }
            // Uploads the photos the server did not list for this sighting, adding one to
            // photosToUpload for each.
            if (doUpload) {
                for (Photo localPhoto : localPhotos.values()) {
                    photosToUpload++;
                    enqueue(new SharePhotoRequest(guid, localPhoto.guid, found, localPhoto.filePath, localPhoto.remoteUrl, localPhoto.uploaded), 0, this);
                }
            }
        }
        // Every sighting still in allGuids was never matched by a server sighting for this Target.
        if (doUpload) {
            for (Sighting sighting : allGuids.values()) {
                enqueue(new ShareSightingRequest(sighting), 0, this);
                for (Photo photo : PhotoService.getPhotosForSighting(sighting.getSightingId())) {
                    photosToUpload++;
                    enqueue(new SharePhotoRequest(sighting.getGuid(), photo.guid, sighting, photo.filePath, photo.remoteUrl, photo.uploaded), 0, this);
                }
            }
        }
    }

    /**
     * Queues an upload of every local sighting loaded with SightingService.getSightings, and of
     * each of its photos, without looking at the server list. Sightings are collected by guid
     * first, so at most one share is queued per guid.
     */
    private void shareAllLocal() {
        final List<Sighting> allSightings = SightingService.getSightings(ID_KEY);
        final Map<String, Sighting> allGuids = new HashMap<>();
        for (Sighting sighting : allSightings) {
            allGuids.put(sighting.getGuid(), sighting);
            if (debugMode) localGuids.add(sighting.getGuid());
        }
        for (Sighting sighting : allGuids.values()) {
            enqueue(new ShareSightingRequest(sighting), 0, this);
            for (Photo photo : PhotoService.getPhotosForSighting(sighting.getSightingId())) {
                photosToUpload++;
                enqueue(new SharePhotoRequest(sighting.getGuid(), photo.guid, sighting, photo.filePath, photo.remoteUrl, photo.uploaded), 0, this);
            }
        }
    }

    /**
     * Follows the same reconciliation steps as syncSightings, but loads local sightings with
     * SightingService.getSightings instead of getAllSightings and logs only the parsed dates. A
     * change to the matching rules has to be made in both methods.
     */
    private void syncSightingsSimple(ServerResponse response) {
        boolean doUpload = isAutoSyncEnabled() || syncAllRequested;
        boolean doDownload = isAutoSyncEnabled() || downloadRequested;
        downloadRequested = false;
        syncAllRequested = false;
        if (debugMode) {
            localGuids.clear();
            serverGuids.clear();
        }

        final List<Sighting> allSightings = SightingService.getSightings(ID_KEY);
        final Map<String, Sighting> allGuids = new HashMap<>();
        for (Sighting sighting : allSightings) {
            allGuids.put(sighting.getGuid(), sighting);
            if (debugMode) localGuids.add(sighting.getGuid());
        }
        for (ServerResponse.Sighting sighting : response.SightingList) {
            if (!syncName.equalsIgnoreCase(sighting.Target)) continue;

            if (debugMode) serverGuids.add(sighting.Guid);
            String guid = sighting.Guid;
            Sighting found = allGuids.remove(guid);
            Map<String, Photo> localPhotos = new HashMap<>();
            if (found == null) {
                found = insertSighting(sighting);
            } else {
                Date serverDate = parseDate(sighting.LastEditedDate);
                Date localDate = parseDate(found.remarks);
                Log.d(TAG, "local date:" + localDate);
                Log.d(TAG, "server date:" + serverDate);
                if (serverDate.before(localDate)) {
                    Log.d(TAG, "local newer, post to server");
                    enqueue(new ShareSightingRequest(found), 0, this);
                } else if (serverDate.after(localDate)) {
                    Log.d(TAG, "server newer, update local");
                    updateLocalSighting(sighting, found);
                } else {
                    Log.d(TAG, "server and local same date");
                }
                List<Photo> photos = PhotoService.getPhotosForSighting(found.getSightingId());
                PhotoService.markMissingAsDeleted(photos);
                for (Photo photo : photos) {
                    localPhotos.put(photo.guid, photo);
                }
            }

            for (ServerResponse.Photo serverPhoto : sighting.Photos) {
                String serverPhotoGuid = serverPhoto.Guid;
                Photo localPhoto = localPhotos.remove(serverPhotoGuid);
                boolean localMarkedDeleted = serverPhoto.isDeleted();
                if (doDownload && localPhoto == null && !localMarkedDeleted) {
                    photosToDownload++;
                    enqueue(new GetPhotoRequest(guid, serverPhotoGuid, found), 0, this);
                } else if (localMarkedDeleted && localPhoto != null && !localPhoto.uploaded) {
                    PhotoService.markDeleted(localPhoto);
                }
            }
            if (doUpload) {
                for (Photo localPhoto : localPhotos.values()) {
                    photosToUpload++;
                    enqueue(new SharePhotoRequest(guid, localPhoto.guid, found, localPhoto.filePath, localPhoto.remoteUrl, localPhoto.uploaded), 0, this);
                }
            }
        }
        if (doUpload) {
            for (Sighting sighting : allGuids.values()) {
                enqueue(new ShareSightingRequest(sighting), 0, this);
                for (Photo photo : PhotoService.getPhotosForSighting(sighting.getSightingId())) {
                    photosToUpload++;
                    enqueue(new SharePhotoRequest(sighting.getGuid(), photo.guid, sighting, photo.filePath, photo.remoteUrl, photo.uploaded), 0, this);
                }
            }
        }
    }

    /**
     * Starts a background thread that listens on TCP port 12345 and prints each chunk of up to
     * 1024 bytes it receives, until the peer closes. Connections are served one after another,
     * never in parallel, and the loop ends only when an IOException escapes it.
     */
    private static void startDebugServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerSocket serverSocket = new ServerSocket(12345);
                    while (true) {
                        Socket acceptedConnection = serverSocket.accept();
                        InputStream is = acceptedConnection.getInputStream();
                        while (true) {
                            byte[] buff = new byte[1024];
                            int read = is.read(buff);
                            if (read < 0) {
                                acceptedConnection.close();
                                break;
                            }
                            String received = new String(buff, 0, read);
                            System.out.println(received);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * apply() changes the in-memory preferences at once and writes them to disk asynchronously, so
     * isAutoSyncEnabled sees the new value immediately.
     */
    public static void setAutoSync(boolean isChecked) {
        prefs.edit().putBoolean(AUTO_KEY, isChecked).apply();
    }

    /**
     * Writes to the same private preferences that getSetting reads; login credentials and the
     * server user id are kept here under USER_KEY, PASSWORD_KEY and ID_KEY.
     */
    public static void putSetting(String prefsKey, String value) {
        prefs.edit().putString(prefsKey, value).apply();
    }

    /**
     * Returns the local id of the trip named by the server sighting's TripGuid and creates the
     * trip if it does not exist; a null or empty TripGuid gives 0. An existing trip is overwritten
     * with the server's trip data only when its start date is missing or earlier than the one the
     * sighting carries.
     */
    private int resolveTripId(ServerResponse.Sighting sighting) {
        String guid = sighting.TripGuid;
        int tripId;
        if (!isEmpty(guid)) {
            Trip newTrip = new Trip(sighting);
            Trip existingTrip = TripService.getTripByGuid(guid);
            if (existingTrip == null) {
                TripService.insertTrip(newTrip);
                // Uses the id that newTrip holds after insertTrip.
                tripId = newTrip.id;
            } else {
                tripId = existingTrip.id;
                Date existingDate = existingTrip.startDate == null ? null : parseDate(existingTrip.startDate);
                Date sightingDate = parseDate(newTrip.startDate);
                if (existingDate == null || existingDate.before(sightingDate)) {
                    // The update reuses the existing row id, so it replaces that row rather than
                    // adding a second trip.
                    newTrip.id = existingTrip.id;
                    TripService.updateTrip(newTrip);
                }
            }
        } else {
            tripId = 0;
        }
        return tripId;
    }

    /**
     * Exercises the licensing endpoint with three CreateReceipt calls for one account, two of them
     * with the same reference number, and then a GetReceipt for that account. Every call has a
     * null listener and notifyOnError false, so replies are neither parsed nor delivered; only the
     * log lines mark progress.
     */
    public static void testLicenseServer() {
        Log.d(TAG, "Testing license server: start");
        SightingServerSyncer syncer = createLicensingSyncer();
        syncer.enqueueCall(new CreateReceipt("ek@nerens", "123", "data123"), 0, null, false);
        syncer.enqueueCall(new CreateReceipt("ek@nerens", "124", "data124"), 0, null, false);
        syncer.enqueueCall(new CreateReceipt("ek@nerens", "124", "data125"), 0, null, false);
        Log.d(TAG, "Testing license server: sent 3 receipt, some duplicates");
        syncer.enqueueCall(new GetReceipt("ek@nerens"), 0, null, false);
        Log.d(TAG, "Testing license server: requested them back");
    }

    /**
     * Rebuilds the sighting from server data and writes it over the local row by giving it the
     * local row id, so the row takes the server's values.
     */
    private void updateLocalSighting(ServerResponse.Sighting sighting, Sighting found) {
        int tripId = resolveTripId(sighting);
        Sighting updatedSighting = buildTreeSighting(sighting, tripId);
        updatedSighting.setSightingId(found.getSightingId());
        SightingService.updateSighting(updatedSighting);
    }

    /**
     * Returns the new object so the caller can queue photo downloads against it.
     */
    private Sighting insertSighting(ServerResponse.Sighting sighting) {
        int tripId = resolveTripId(sighting);
        Sighting newSighting = buildTreeSighting(sighting, tripId);
        Log.d(TAG, "inserting tree for " + newSighting);
        SightingService.insertSighting(newSighting);
        return newSighting;
    }

    /**
     * Redeems a token the user entered. The checker is created with syncer.new, which binds it to
     * a licensing syncer, so its receipt calls go to the licensing endpoint. Without a licensing
     * user id the checker is disabled and the fragment is asked to try later; otherwise the
     * CONSUME_TOKEN chain starts and reports through the fragment.
     */
    public static void startTokenUpgrade(String upgradeToken, final UpgradeEnterTokenFragment upgradeEnterTokenFragment) {
        SightingServerSyncer syncer = createLicensingSyncer();
        String product = BaseApp.getInstance().getResources().getString(R.string.upgrade_product);
        LicensingChecker licensingChecker = syncer.new LicensingChecker(BaseApp.getAndroidId(), BaseApp.getLicensingUserId(), product);
        if (!licensingChecker.enabled) {
            upgradeEnterTokenFragment.setMessage("Licensing check not available, please try again later");
        } else {
            licensingChecker.startTokenCheck(upgradeToken, upgradeEnterTokenFragment);
        }
    }

    /**
     * State machine over receipts stored on the licensing server. Each state issues one GetReceipt
     * or CreateReceipt call with the state number as the call's param; onSyncComplete gets that
     * number back and picks the next state from the reply. A receipt is keyed by its Email field,
     * which holds either the user id or a token, and carries "VAL:<ref>|DAT:<kind>|" data, where
     * kind is token_new, token_consumed or product:<id>.
     */
    private class LicensingChecker implements SyncListener {
        private static final String TOKEN_NEW = "token_new";
        private static final String TOKEN_CONSUMED = "token_consumed";
        private static final String PRODUCT_PREFIX = "product:";
        private static final int STATE_CHECK_USER = 1;
        private static final int STATE_CREATE_TOKEN = 2;
        private static final int STATE_CHECK_TOKEN = 3;
        private static final int STATE_CREATE_NEW_TOKEN = 4;
        private static final int STATE_ADD_TOKEN = 5;
        private static final int STATE_ADD_TOKEN_CONSUMED = 6;
        private static final int STATE_CHECK_PRODUCT = 7;
        private static final int STATE_ADD_PRODUCT = 8;
        private static final int STATE_CONSUME_TOKEN = 9;
        private static final int STATE_VERIFY_TOKEN = 10;
        private static final int STATE_RESERVED_11 = 11;
        private static final int STATE_RESERVED_12 = 12;
        private static final int STATE_RESERVED_13 = 13;
        private static final int STATE_RESERVED_14 = 14;
        private static final int STATE_RESERVED_15 = 15;
        private final String userId;
        private String productKey;
        private String token;
        String errorMessage;
        private UpgradeEnterTokenFragment userInterface;
        /**
         * Shared application container; a saved token is written into its upgradeToken and
         * upgradeTokenUsed fields.
         */
        AppContainer settings = BaseApp.getContainer();
        /**
         * requestFailed and errorMessage record the last failed reply. enabled is false when there
         * is no usable user id, and then checkUpgrade and startProductCheck do nothing.
         */
        boolean tokenSaved = false;
        boolean requestFailed = false;
        boolean enabled = true;

        /**
         * A null or blank user id disables the checker, but the id and product key are stored
         * either way. productKey gets the product: prefix, so "abc" becomes "product:abc".
         */
        public LicensingChecker(String androidId, String id, String product) {
            Log.d(TAG, "checking upgradeable, user ID:" + id + ", devid:" + androidId);
            if (id == null || id.trim().length() < 1) {
                Log.e(TAG, "licensing file invalid!");
                enabled = false;
            }
            this.userId = id;
            productKey = PRODUCT_PREFIX + product;
        }

        /**
         * Queues a CreateReceipt with Email=id and ReferenceNumber=token, plus data built from
         * both. For example, addReceipt(t, u, TOKEN_NEW, s) stores "VAL:u|DAT:token_new|" under t.
         * notifyOnError false keeps the raw reply for parseLicensingResponse.
         */
        private void addReceipt(String id, String token, String data, int state) {
            Log.d(TAG, "adding data:" + id + ", val:" + token + ", e:" + data + ", state:" + state);
            enqueueCall(new CreateReceipt(id, token, data), state, this, false);
        }

        private void checkUpgrade() {
            if (enabled) runState(STATE_CHECK_USER);
        }

        /**
         * Asks for every receipt whose Email is id; onSyncComplete then filters them with
         * getReceipt.
         */
        private void getReceipt2(String id, int state) {
            Log.d(TAG, "getting data:" + id + ", state:" + state);
            enqueueCall(new GetReceipt(id), state, this, false);
        }

        /**
         * Undoes the prefixing done in the constructor, and returns null for a key without the
         * prefix.
         */
        private String productIdOf(String productKey) {
            if (productKey != null && productKey.startsWith(PRODUCT_PREFIX)) {
                return productKey.substring(PRODUCT_PREFIX.length());
            }
            return null;
        }

        /**
         * Issues the one server call that belongs to a state. The method is synchronized, and the
         * chain moves on only when onSyncComplete sees this call's reply.
         */
        private synchronized void runState(int state) {
            switch (state) {
                case STATE_CHECK_USER:
                case STATE_CHECK_PRODUCT:
                    getReceipt2(userId, state);
                    break;

                case STATE_CREATE_TOKEN:
                    // Makes a fresh token and then falls through on purpose to fetch the receipts
                    // already stored under it. onSyncComplete checks that reply only for errors.
                    token = generateToken();
                case STATE_CHECK_TOKEN:
                case STATE_CONSUME_TOKEN:
                    getReceipt2(token, state);
                    break;

                case STATE_CREATE_NEW_TOKEN:
                case STATE_ADD_TOKEN:
                    // Registers the token as issued to this user: Email=token, VAL=userId,
                    // DAT=token_new.
                    addReceipt(token, userId, TOKEN_NEW, state);
                    break;

                case STATE_ADD_TOKEN_CONSUMED:
                case STATE_ADD_PRODUCT:
                    // Links the user to the token and product: Email=userId, VAL=token,
                    // DAT=productKey. This is the receipt that CHECK_USER and CHECK_PRODUCT look
                    // for.
                    addReceipt(userId, token, productKey, state);
                    break;

                case STATE_VERIFY_TOKEN:
                    // Marks the token as claimed by this user: Email=token, VAL=userId,
                    // DAT=token_consumed.
                    addReceipt(token, userId, TOKEN_CONSUMED, state);
                    break;
            }
        }

        /**
         * Copies the field into a local before the null check; when no fragment is set, the
         * message is dropped.
         */
        private void notifyUser(String message) {
            UpgradeEnterTokenFragment userInterface1 = userInterface;
            if (userInterface1 != null) {
                userInterface1.setMessage(message);
            }
        }

        /**
         * Ignores the succeeded flag and judges the call by its parsed reply. A missing reply,
         * which means the POST failed, or HasErrors ends the chain with requestFailed set and
         * shows nothing to the user. Otherwise param, the state that issued the call, selects the
         * next step.
         */
        @Override
        public void onSyncComplete(ServiceCall call, int param, boolean succeeded, String errorText) {
            LicensingResponse licensingResponse = call.parseLicensingResponse();
            if (licensingResponse == null || licensingResponse.HasErrors) {
                requestFailed = true;
                if (licensingResponse != null) {
                    errorMessage = licensingResponse.ErrorMessage;
                }
                return;
            }
            switch (param) {
                case STATE_CHECK_USER:
                    // CHECK_USER: a user-to-product receipt means a token already exists, and its
                    // VAL field is that token; otherwise a new token is generated.
                    LicensingResponse.Receipt oldApp = licensingResponse.getReceipt(userId, productKey);
                    if (oldApp == null) {
                        Log.d(TAG, "no userId oldapp yet, creating and adding token. user:" + userId);
                        runState(STATE_CREATE_TOKEN);
                    } else {
                        token = extractField(oldApp.ReceiptData, VALUE_PREFIX);
                        runState(STATE_CHECK_TOKEN);
                    }
                    break;

                case STATE_CHECK_TOKEN:
                    // CHECK_TOKEN: if the token has no token_new receipt yet, it is registered
                    // now. Either way it ends up saved, and upgradeTokenUsed is also set when a
                    // token_consumed receipt exists.
                    LicensingResponse.Receipt tokenUsage = licensingResponse.getReceipt(token, TOKEN_NEW);
                    if (tokenUsage == null) {
                        runState(STATE_ADD_TOKEN);
                    } else {
                        LicensingResponse.Receipt tokenUsed = licensingResponse.getReceipt(token, TOKEN_CONSUMED);
                        tokenSaved = true;
                        SettingsStore.markUpgradeReady();
                        settings.upgradeToken = token;
                        if (tokenUsed != null) {
                            settings.upgradeTokenUsed = true;
                        }
                    }
                    break;

                // Path for a new token: CREATE_TOKEN, then CREATE_NEW_TOKEN registers the token,
                // then ADD_TOKEN_CONSUMED links the user to token and product, and the token is
                // then saved.
                case STATE_CREATE_TOKEN:
                    runState(STATE_CREATE_NEW_TOKEN);
                    break;

                case STATE_CREATE_NEW_TOKEN:
                    runState(STATE_ADD_TOKEN_CONSUMED);
                    break;

                case STATE_ADD_TOKEN:
                case STATE_ADD_TOKEN_CONSUMED:
                    tokenSaved = true;
                    SettingsStore.markUpgradeReady();
                    settings.upgradeToken = token;
                    break;

                // CONSUME_TOKEN: the entered token must have a token_new receipt. If it also has a
                // token_consumed receipt, the claimer in its VAL field must be this user, which
                // lets the same user redeem again. With no claim yet, VERIFY_TOKEN claims the
                // token first. Both routes end in ADD_PRODUCT.
                case STATE_CONSUME_TOKEN:
                    LicensingResponse.Receipt newToken = licensingResponse.getReceipt(token, TOKEN_NEW);
                    if (newToken != null) {
                        LicensingResponse.Receipt claimedToken = licensingResponse.getReceipt(token, TOKEN_CONSUMED);
                        if (claimedToken != null) {
                            String claimerId = extractField(claimedToken.ReceiptData, VALUE_PREFIX);
                            if (userId.equals(claimerId)) {
                                runState(STATE_ADD_PRODUCT);
                            } else {
                                notifyUser("Token already used by someone else");
                            }
                        } else {
                            runState(STATE_VERIFY_TOKEN);
                        }
                    } else {
                        notifyUser("Token not found");
                    }
                    break;

                case STATE_VERIFY_TOKEN:
                    runState(STATE_ADD_PRODUCT);
                    break;

                // ADD_PRODUCT: marks as purchased the billing state whose id is the product id
                // without its prefix, and records that id. "Upgraded!" is shown even when no
                // billing state has that id.
                case STATE_ADD_PRODUCT:
                    notifyUser("Upgraded!");
                    FreemiumOptionConfig.FreemiumState productState = BaseApp.getContainer().billing.findStateById(productIdOf(productKey));
                    if (productState != null) {
                        productState.IsPurchased = true;
                        BaseApp.recordMessage(productState.id);
                    }
                    break;

                // CHECK_PRODUCT: records the product id only when the user-to-product receipt
                // exists; otherwise nothing changes.
                case STATE_CHECK_PRODUCT:
                    LicensingResponse.Receipt oldSub = licensingResponse.getReceipt(userId, productKey);
                    if (oldSub != null) {
                        Log.d(TAG, "Adding product:" + productIdOf(productKey));
                        BaseApp.recordMessage(productIdOf(productKey));
                    }
                    break;
            }
        }

        /**
         * Does not check enabled; startTokenUpgrade does that before calling it.
         */
        public void startTokenCheck(String value, UpgradeEnterTokenFragment upgradeEnterTokenFragment) {
            token = value;
            userInterface = upgradeEnterTokenFragment;
            runState(STATE_CONSUME_TOKEN);
        }

        public void startProductCheck() {
            if (enabled) runState(STATE_CHECK_PRODUCT);
        }
    }

    /**
     * nextInt(89999999) yields 0 to 89999998, so adding 10000000 gives an eight-digit decimal
     * string from 10000000 to 99999998, never with a leading zero.
     */
    private static String generateToken() {
        return "" + (new SecureRandom().nextInt(89999999) + 10000000);
    }

    /**
     * Returns false until setAutoSync has stored a value.
     */
    public static boolean isAutoSyncEnabled() {
        return prefs.getBoolean(AUTO_KEY, false);
    }

    /**
     * Walks Envelope, Body, <Service>Response and <Service>Result and returns that element's text,
     * which is the JSON reply. For GetSightings it looks for GetSightingsResponse and then
     * GetSightingsResult. It must run while currentCall is set.
     */
    private String extractResultText(XmlLayoutReader xmlReader) {
        String serviceName = currentCall.getServiceName();
        String lookFor = String.format("%sResponse", serviceName);
        String lookForResult = String.format("%sResult", serviceName);
        return xmlReader.findFirstByTag(xmlReader.findFirstByTag(xmlReader.findFirstByTag(xmlReader.findFirstByTag(null, ENVELOPE_TAG), BODY_TAG), lookFor), lookForResult).getTextContent();
    }

    /**
     * Builds a syncer without auto-login, so no login or promo call is queued. The licensing.url
     * system property can override the endpoint, but baseUrl, the namespace placed in each SOAP
     * body, stays fixed.
     */
    public static SightingServerSyncer createLicensingSyncer() {
        SightingServerSyncer sightingServerSyncer = new SightingServerSyncer(System.getProperty("licensing.url", "https://licensing.example/LicensingService.asmx"), false);
        sightingServerSyncer.baseUrl = "https://licensing.example/LicensingService.asmx";
        return sightingServerSyncer;
    }

    /**
     * shortDateFormat formats SightingDate for uploads, and dateFormat parses the server's FDate.
     */
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat(
            "yyyyMMdd", Locale.US);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "dd-MM-yyyy", Locale.getDefault());

    /**
     * Returns the empty string, never null, for a key that was never stored.
     */
    public static String getSetting(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Returns the text between the prefix and the next '|', or null when the prefix is absent. The
     * field must be closed by '|', as buildReceiptData always does; for "VAL:42|DAT:token_new|"
     * with "DAT:" it returns token_new. Only the first occurrence of the prefix counts.
     */
    private static String extractField(String ReceiptData, String prefix) {
        int i = ReceiptData.indexOf(prefix);
        if (i < 0) {
            return null;
        }
        int prefixLen = prefix.length();
        int j = i + prefixLen;
        int k = ReceiptData.indexOf('|', j);
        String s = ReceiptData.substring(j, k);
        return s;
    }

    /**
     * Adds no fields of its own, and service is transient, so its JSON is an empty object; only
     * the operation name GetPromo matters.
     */
    public static class PromoWebReq extends ServiceRequest {
        public PromoWebReq() {
            this.service = Service.GetPromo;
        }
    }

    /**
     * Credentials are read from preferences each time a request object is created, and every
     * subclass below also sends Email and Password in its JSON.
     */
    public static class LoginRequest extends ServiceRequest {
        public String Email = getSetting(USER_KEY);
        public String Password = getSetting(PASSWORD_KEY);
    }

    /**
     * Extends GetReceipt for its Email field. The id becomes Email, and the reference is kept as
     * ReferenceNumber and also embedded in ReceiptData.
     */
    public static class CreateReceipt extends GetReceipt {
        public String ReferenceNumber;
        public String ReceiptData;

        public CreateReceipt(String id, String refNumber, String data) {
            super(id);
            this.service = Service.CreateReceipt;
            this.ReferenceNumber = refNumber;
            this.ReceiptData = buildReceiptData(refNumber, data);
        }
    }

    public static class GetReceipt extends ServiceRequest {
        public String Email;

        public GetReceipt(String id) {
            this.service = Service.GetReceipt;
            this.Email = id;
        }
    }

    /**
     * Gson target for licensing replies, which ServiceCall.parseLicensingResponse fills from the
     * raw Result text.
     */
    public static class LicensingResponse implements Serializable {
        public String ReplyID;
        public String ReplyDate;
        boolean HasErrors;
        public String ErrorMessage;
        public String RespondMessage;
        public String Image;
        Receipt[] Receipts;

        LicensingResponse() {
        }

        /**
         * True when any receipt belongs to id, whatever its data; false for a null id or when
         * there are no receipts.
         */
        public boolean containsId(String id) {
            if (Receipts == null || id == null) return false;
            for (Receipt receipt : Receipts) {
                if (id.equals(receipt.Email)) return true;
            }
            return false;
        }

        /**
         * Finds the first receipt whose Email equals id and whose DAT field equals typeDesc. For
         * Email "u" with data "VAL:t|DAT:product:abc|", getReceipt("u", "product:abc") matches,
         * and extractField with VAL then gives the token t. typeDesc must not be null.
         */
        public Receipt getReceipt(String id, String typeDesc) {
            if (Receipts != null && id != null) {
                for (Receipt receipt : Receipts) {
                    String val = receipt.ReceiptData == null ? null : extractField(receipt.ReceiptData, DATA_PREFIX);
                    if (id.equals(receipt.Email) && receipt.ReceiptData != null && typeDesc.equals(val)) {
                        return receipt;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("response err:" + ErrorMessage);
            if (Receipts != null) {
                for (Receipt receipt : Receipts) {
                    sb.append("\nreceipt id:" + receipt.ReceiptID);
                    sb.append(", id:" + receipt.Email);
                    sb.append(", ref:" + receipt.ReferenceNumber);
                    sb.append(", data:" + receipt.ReceiptData);
                }
            }
            return sb.toString();
        }

        static class Receipt implements Serializable {
            String Email;
            String ReceiptData;
            String ReferenceNumber;
            String DateCreated;
            int ReceiptID;

            void parseData() {

            }
        }
    }

    /**
     * Sample login reply in the ServerResponse JSON shape, parsed by ServerResponse.main; its
     * HasErrors is false.
     */
    public static String sampleResponse = "{\n" +
            "\t \"SightingList\": null, \"Image\": null, \"ReplyID\": \"37843fcf-0551-44ec-81fc-e74aa8665efc\", \"ReplyDate\": \"2018DD40104036\", \"HasErrors\": false, \"ErrorMessage\": \"\",\n" +
            "\t \"User\":{\n" +
            "\t \"UserID\": 25, \"Email\": \"sample.user@mail.example\", \"Password\": \"PASSWORD_PLACEHOLDER\", \"Role\": null, \"Status\": null, \"FirstName\": \"sample\", \"Surname\": \"sample\",\n" +
            "\t \"ResetPassword\": false, \"UserCurrecny\": null,\n" +
            "\t \"ProfileImage\": null, \"DisplayName\": \"sample\", \"ShareSighting\": true\n" +
            "\t },\n" +
            "\t \"RespondMessage\": null\n" +
            "\t }";

    /**
     * Gson matches JSON keys to fields by exact name, non-public fields included, so the
     * capitalised field names must match the server's keys.
     */
    static ServerResponse parseResponse(String s) throws IOException {
        Gson gson = new Gson();
        ServerResponse response = gson.fromJson(s, ServerResponse.class);
        return response;
    }

    static String httpRequestTemplate = "POST /TreeAppSightings/AppsService.asmx HTTP/1.1\n" +
            "Content-Type: application/soap+xml; charset=utf-8\n" +
            "SOAPAction: \"http://tempuri.org/LogInRequest\"\n" +
            "Host: 127.0.0.1:12345\n" +
            "Connection: Keep-alive\n" +
            "willy-nilly-header: Wakaka\n" +
            "Content-Length: %d\n\n";

    static String loginTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
            "<soap12:Body>\n" +
            "<LogInRequest xmlns=\"http://tempuri.org/\"><Data>{\"Email\":\"sample.user@mail.example\",\"Password\":\"PASSWORD_PLACEHOLDER\"}</Data></LogInRequest></soap12:Body></soap12:Envelope>";
    private static String xmlNamespace = "http://tempuri.org/";

    /**
     * Does nothing while a call is in flight. Otherwise it takes the head of the queue, tells the
     * view which service is now active (Unknown once the queue is empty), and hands this object to
     * ThreadTaskRunner as the task; its doWork reads currentCall.
     */
    private synchronized void startNextCall() {
        if (currentCall != null) return;
        currentCall = callQueue.pollFirst();
        notifyTreeInfo(currentCall != null ? currentCall.getService() : Service.Unknown, false, lastError);
        if (currentCall != null) {
            ThreadTask.ThreadTaskRunner.start2(this, true);
        }
    }

    /**
     * Wraps the request JSON in a SOAP 1.2 envelope whose operation element is named after the
     * Service constant, with baseUrl as its namespace. getJson runs loadBigFields first, so a
     * photo upload reads and encodes its image at this point.
     */
    private byte[] buildSoapBody() {
        String json = currentCall.request.getJson();
        String serviceName = currentCall.getServiceName();
        return String.format(Locale.ENGLISH, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
                "<soap12:Body>\n" +
                "<%s xmlns=\"%s\"><Data>%s</Data></%s></soap12:Body></soap12:Envelope>", serviceName, baseUrl, json, serviceName).getBytes();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Credentials are taken from preferences when this LoginRequest is built, so call putSetting
     * for USER_KEY and PASSWORD_KEY first.
     */
    public void requestLogin(int param, SyncListener syncListener) {
        enqueue(new LoginRequest(), param, syncListener);
    }

    /**
     * Resets loggedIn, then queues the login and then the promo fetch. The login listener queues
     * GetSightings on success, so calls run as login, promo, GetSightings, then the transfers that
     * GetSightings fans out.
     */
    public void startSession() {
        loggedIn = false;
        requestLogin(0, this);
        fetchPromoWeb();
    }

    /**
     * A blank promo string is stored as null, so readers see either null or non-blank text; a
     * failed call leaves the previous promoUrl as it was.
     */
    void fetchPromoWeb() {
        enqueue(new PromoWebReq(), 0, new SyncListener() {
            @Override
            public void onSyncComplete(ServiceCall call, int param, boolean succeeded, String errorText) {
                if (succeeded) {
                    String promoWeb = call.getResponse().PromoWeb;
                    if (promoWeb != null && promoWeb.trim().length() == 0) {
                        promoWeb = null;
                    }
                    BaseApp.getContainer().promoUrl = promoWeb;
                    Log.d(TAG, "promo url:" + promoWeb);
                }
            }
        }
        );
    }

    /**
     * The view receives every service start and result through notifyTreeInfo; with none set, only
     * lastError is kept.
     */
    public void setListener(SightingSyncFragment treeInfoView) {
        this.treeInfoView = treeInfoView;
    }

    /**
     * Asks the next GetSightings reply for both upload and download, then starts a new session to
     * produce that reply.
     */
    public void syncAll() {
        downloadRequested = true;
        syncAllRequested = true;
        startSession();
    }

    /**
     * Upload only, unless auto-sync also turns on downloads.
     */
    public void sync() {
        syncAllRequested = true;
        startSession();
    }

    /**
     * Finishes the current call and moves the queue on. currentCall is cleared before the listener
     * runs, so calls the listener enqueues can start at once instead of waiting. An exception from
     * the listener is logged, and the queue still moves on.
     */
    @Override
    public synchronized void onFinished() {
        if (currentCall == null) return;
        try {
            ServiceCall currentCall2 = currentCall;
            currentCall = null;
            currentCall2.deliverResult();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "exception handling sync result:" + e);
        }
        startNextCall();
    }

    /**
     * Default listener for session calls. A successful login stores the server's user id under
     * ID_KEY and queues GetSightings if any sync is wanted.
     */
    @Override
    public void onSyncComplete(ServiceCall call, int param, boolean succeeded, String errorText) {
        if (succeeded) {
            lastError = null;
            switch (call.getService()) {
                case LogInRequest:
                    statusMessage = "Login successful";
                    loggedIn = true;
                    // Must be stored before GetSightingsRequest is built below, because its
                    // constructor reads ID_KEY.
                    putSetting(ID_KEY, "" + call.getResponse().User.UserID);
                    if (isAutoSyncEnabled() || syncAllRequested || downloadRequested) {
                        enqueue(new GetSightingsRequest(), 0, this);
                    }
                    break;
                case GetSightings:
                    statusMessage = "Synchronizing all...";
                    // syncSightings only queues calls, so statusMessage already reads
                    // "Synchronized all" before any transfer has run.
                    syncSightings(call.getResponse());
                    statusMessage = "Synchronized all";
                    break;
                case GetSightingPhoto:
                    statusMessage = "Photo downloaded";
                    photosDownloaded++;
                    new Photo(call);
                    break;
                case ShareSighting:
                    statusMessage = "Sighting shared";
                    break;
                case ShareSightingPhoto:
                    statusMessage = "Photo shared";
                    photosUploaded++;
                    break;
                default:
                    break;
            }
        } else {
            // A failure keeps its error text for the status line; the view hears of it through
            // notifyTreeInfo below.
            lastError = errorText;
            Log.e(TAG, "handle bad response from server:" + errorText);
        }
        notifyTreeInfo(call.getService(), succeeded, lastError);
    }

    /**
     * Performs the current call and records the outcome on it for onFinished. With notifyOnError
     * true, the Result text is parsed as a ServerResponse, and HasErrors turns the call into a
     * failure carrying ErrorMessage. With false, as for licensing calls, success only means that
     * text arrived, and the listener parses it itself.
     */
    @Override
    public void doWork() {
        String result = null;
        try {
            result = postRequest(currentCall);
            if (result != null) {
                currentCall.succeeded = true;
                if (currentCall.notifyOnError) {
                    ServerResponse parsedResult = parseResponse(result);
                    currentCall.response = parsedResult;
                    if (parsedResult.HasErrors) {
                        currentCall.succeeded = false;
                    }
                    // ErrorMessage is copied even on success, so errorText may hold the server's
                    // empty message.
                    currentCall.errorText = parsedResult.ErrorMessage;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentCall != null) {
                currentCall.succeeded = false;
                currentCall.errorText = "Error communicating with server:" + e.getMessage();
            }
        }
    }

    /**
     * Uses notifyOnError true, so the reply is parsed as a ServerResponse before the listener sees
     * it.
     */
    public synchronized void enqueue(ServiceRequest pendingRequest, int param, SyncListener syncListener) {
        enqueueCall(pendingRequest, param, syncListener, true);
    }

    /**
     * Appends to the tail and tries to start; if a call is already running, the new one waits its
     * turn. It is synchronized with startNextCall and onFinished, so the queue and currentCall
     * change together.
     */
    public synchronized void enqueueCall(ServiceRequest pendingRequest, int param, SyncListener syncListener, boolean notifyOnError) {
        ServiceCall call = new ServiceCall(pendingRequest, param, syncListener);
        call.notifyOnError = notifyOnError;
        callQueue.addLast(call);
        startNextCall();
    }

    /**
     * Runs the token check only when the upgrade_url resource is not blank. The checker is bound
     * to this syncer, so its receipt calls use this syncer's endpoint and namespace.
     */
    public void openUpgradeUrl() {
        boolean hasUrl = BaseApp.getInstance().getResources().getString(R.string.upgrade_url).trim().length() > 0;
        if (hasUrl) {
            String product = BaseApp.getInstance().getResources().getString(R.string.upgrade_to_prod);
            LicensingChecker checker = new LicensingChecker(BaseApp.getAndroidId(), BaseApp.getLicensingUserId(), product);
            checker.checkUpgrade();
        }
    }

    /**
     * Checks for the stored product receipt only when BaseApp reports an upgrade as available; the
     * checker is bound to this syncer's endpoint.
     */
    public void openProductUpgrade() {
        if (!BaseApp.isUpgradeAvailable()) {
            return;
        }
        String product = BaseApp.getInstance().getResources().getString(R.string.upgrade_product);
        LicensingChecker checker = new LicensingChecker(BaseApp.getAndroidId(), BaseApp.getLicensingUserId(), product);
        checker.startProductCheck();
    }

    public void syncDownloadOnly() {
        downloadRequested = true;
        startSession();
    }

    /**
     * Copies the file named s from a fixed files directory under the data directory to
     * sightingdb.db in the external storage root, overwriting it. Nothing happens unless external
     * storage is writable and the source file exists.
     */
    public void copyDatabase(String s) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//za.co.dravidex.thebirdappSouthAfrica.pro//files//" + s;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, "sightingdb.db");

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    try {
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        try {
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            dst.close();
                        }
                    } finally {
                        src.close();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a multi-line status. With 5 photos queued for download and 2 done it adds "Downloaded
     * 2 of 5 photos"; the upload and download lines appear only when their totals are above zero.
     */
    public String getStatusText() {
        StringBuilder sb = new StringBuilder();
        sb.append("You are ");
        if (!isLoggedIn()) {
            sb.append("not ");
        }
        sb.append("logged in.\n");
        if (lastError != null) {
            sb.append("Error:").append(lastError).append("\n");
        }
        if (photosToDownload > 0) {
            sb.append("Downloaded ").append(photosDownloaded).append(" of ").append(photosToDownload)
                    .append(" photos\n");
        }
        if (photosToUpload > 0) {
            sb.append("Uploaded ").append(photosUploaded).append(" of ").append(photosToUpload)
                    .append(" photos\n");
        }
        sb.append("Currently ");
        if (currentCall == null) {
            sb.append("Idle");
        } else {
            sb.append(currentCall.getProgressText());
        }
        if (debugMode) {
            int numServerGuids = serverGuids.size();
            int numServerMissing = 0;
            int numLocalGuids = localGuids.size();
            int numLocalMissing = 0;
            sb.append(String.format("\n additional debugging info: num server %d, badid %d, num local %d, badid %d ",
                    numServerGuids, numServerMissing, numLocalGuids, numLocalMissing));
            for (String serverGuid : serverGuids) {
                if (serverGuid == null || serverGuid.trim().length() < 1) {
                }
            }
            for (String serverGuid : localGuids) {
                if (serverGuid == null || serverGuid.trim().length() < 1) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Uses the sync_url resource as endpoint and logs in at once.
     */
    public SightingServerSyncer() {
        this(syncUrl, true);
    }

    private void handleSighting(Sighting sighting) {

    }

    /**
     * Each constant's name is sent as the SOAP operation name and expected in the <name>Response
     * and <name>Result reply tags, so renaming a constant changes what goes over the wire.
     */
    public enum Service {
        GetSightingPhoto, GetSightings, LogInRequest, ShareSighting, ShareSightingPhoto, Unknown, GetPromo, CreateReceipt, GetReceipt
    }

    /**
     * Gson serialises subclasses field by field. service is transient, so it is not sent; it only
     * selects the operation and defaults to LogInRequest.
     */
    public static abstract class ServiceRequest implements Serializable {
        transient Service service = Service.LogInRequest;

        public String getJson() {
            loadBigFields();
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Hook for subclasses to fill large fields just before serialisation rather than when the
         * request is queued.
         */
        protected void loadBigFields() {
        }
    }

    /**
     * LastEditedDate is left null, so Gson, which skips null fields by default, leaves it out.
     */
    public static class GetSightingsRequest extends LoginRequest {
        public String UserID;
        public String Target;
        public String LastEditedDate;

        public GetSightingsRequest() {
            this.service = Service.GetSightings;
            UserID = getSetting(ID_KEY);
            Target = syncName;
        }
    }

    /**
     * myTreeId is transient, so the local sighting stays with the request object but is not sent.
     */
    public static class GetPhotoRequest extends LoginRequest {
        public String SightingGuid;
        public String UserID;
        public String ImageGuid;
        public transient Sighting myTreeId;

        public GetPhotoRequest(String sightingGuid, String imageGuid, Sighting myTreeId) {
            this.service = Service.GetSightingPhoto;
            SightingGuid = sightingGuid;
            ImageGuid = imageGuid;
            this.myTreeId = myTreeId;
            UserID = getSetting(ID_KEY);
        }
    }

    /**
     * Copies a local sighting into the server's field names when the request is built. A sighting
     * without a trip sends an empty TripGuid and the description "no trip". remarks is sent as
     * LastEditedDate and dirty as Deleted, mirroring buildTreeSighting. getDate and getLatLng must
     * return non-null values.
     */
    public static class ShareSightingRequest extends LoginRequest {
        public String Guid;
        public String TripGuid;
        public String TripDescription;
        public String SightingDate;
        public String Latitude;
        public String Longitude;
        public String Notes;
        public String SpeciesID;
        public String LastEditedDate;
        public String Target;
        public String Deleted = "0";

        public ShareSightingRequest(Sighting sighting) {
            service = Service.ShareSighting;
            this.Guid = sighting.getGuid();
            Trip trip = sighting.getTrip();
            TripGuid = trip != null ? trip.guid : "";
            TripDescription = trip != null ? trip.name : "no trip";
            Date date = sighting.getDate();
            SightingDate = shortDateFormat.format(date);

            LatLng location = sighting.getLatLng();
            Latitude = "" + location.latitude;
            Longitude = "" + location.longitude;
            Notes = sighting.getDescription();
            SpeciesID = "" + sighting.getTreeId();
            LastEditedDate = sighting.remarks;
            Deleted = sighting.dirty ? "1" : "0";
            Target = syncName;
        }
    }

    public static class SharePhotoRequest extends GetPhotoRequest {
        /**
         * Byte budget for an uploaded image; resize shrinks only files above it.
         */
        private static int maxImageSize = 1000 * 1000;
        public String Image = "";
        public String filename;
        public String LastEditedDate;
        public String Deleted = "0";

        /**
         * Fills LastEditedDate from the remoteUrl argument, and sets Deleted to "1" when uploaded
         * is true.
         */
        public SharePhotoRequest(String sightingGuid, String imageGuid, Sighting sighting, String filePath, String remoteUrl, boolean uploaded) {
            super(sightingGuid, imageGuid, sighting);
            this.service = Service.ShareSightingPhoto;
            filename = filePath;
            LastEditedDate = remoteUrl;
            Deleted = uploaded ? "1" : "0";
        }

        /**
         * Scales both sides by sqrt(maxImageSize / byte count), so the pixel area shrinks roughly
         * in step with the byte ratio. A 4,000,000-byte file gives sqrt(0.25) = 0.5, which halves
         * width and height, and is re-encoded as JPEG at quality 70. Files of at most 1,000,000
         * bytes are returned unchanged.
         */
        private byte[] resize(byte[] originalBytes) {
            float resizeFactor = (float) Math.sqrt((float) maxImageSize / originalBytes.length);
            if (resizeFactor >= 1.0F) return originalBytes;
            Log.d(TAG, "resizing upload image: factor=" + resizeFactor);

            Bitmap bitmap = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * resizeFactor), (int) (bitmap.getHeight() * resizeFactor), false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            return stream.toByteArray();
        }

        /**
         * Runs from getJson just before serialisation, so the image is read, shrunk and encoded
         * only when the call is actually sent; if the read returns null, Image stays empty.
         */
        @Override
        protected void loadBigFields() {
            TreeData.ResourceFile imageFile = null;
            byte[] bytes = imageFile.readBytes(new File(filename));
            if (bytes == null) {
                Log.e(TAG, "cant read file " + filename);
                return;
            }
            bytes = resize(bytes);
            Log.d(TAG, " upload image size: " + bytes.length);
            // Base64.DEFAULT wraps the output into lines, and Gson escapes those line breaks in
            // the JSON string.
            Image = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
    }

    /**
     * One queued request plus its outcome. resultCode is the caller's param, handed back unchanged
     * to the listener; LicensingChecker uses it as the state number.
     */
    public static class ServiceCall {
        private final ServiceRequest request;
        private final int resultCode;
        private final SyncListener callback;
        public ServerResponse response;
        String responseText;
        String errorText;
        boolean succeeded;
        boolean notifyOnError = true;

        public ServiceCall(ServiceRequest pendingRequest, int param, SyncListener syncListener) {
            request = pendingRequest;
            resultCode = param;
            callback = syncListener;
        }

        /**
         * Services without a case here, such as GetPromo, CreateReceipt, GetReceipt and Unknown,
         * show "huh?".
         */
        public String getProgressText() {
            switch (getService()) {
                case LogInRequest:
                    return "Logging in";
                case GetSightings:
                    return "Synchronizing";
                case GetSightingPhoto:
                    return "Downloading Photo";
                case ShareSighting:
                    return "Uploading Sighting";
                case ShareSightingPhoto:
                    return "Uploading Photo";
                default:
                    return "huh?";
            }
        }

        /**
         * Returns null when no text was received, which LicensingChecker treats as a failed step.
         */
        LicensingResponse parseLicensingResponse() {
            if (responseText == null) return null;
            Gson gson = new Gson();
            LicensingResponse response = gson.fromJson(responseText, LicensingResponse.class);
            return response;
        }

        public GetPhotoRequest getPhotoRequest() {
            if (request instanceof GetPhotoRequest) return (GetPhotoRequest) request;
            return null;
        }

        /**
         * Reads Image from the parsed ServerResponse, so it needs a call that was made with
         * notifyOnError true.
         */
        public byte[] decodeImage() {
            return Base64.decode(response.Image, Base64.DEFAULT);
        }

        public Service getService() {
            return request.service;
        }

        public String getServiceName() {
            return request.service.name();
        }

        public ServerResponse getResponse() {
            return response;
        }

        /**
         * A null callback drops the result, as happens for the calls queued by testLicenseServer
         * and runDelayedLogin.
         */
        public void deliverResult() {
            if (callback != null) callback.onSyncComplete(this, resultCode, succeeded, errorText);
        }
    }

    /**
     * Gson target for every reply that is not a licensing reply. Which fields are filled depends
     * on the operation: User for login, SightingList for GetSightings, Image for a photo download
     * and PromoWeb for the promo call.
     */
    public static class ServerResponse implements Serializable {


        public String ReplyID;
        public String ReplyDate;
        boolean HasErrors;
        public String ErrorMessage;
        public String RespondMessage;
        public String Image;
        public String PromoWeb;
        User User;
        Sighting[] SightingList;

        ServerResponse() {
        }

        /**
         * Parses sampleResponse and exits with status 2 when it reports no errors, which the
         * sample does.
         */
        public static void main(String[] args) throws IOException {
            ServerResponse response = parseResponse(sampleResponse);
            if (!response.HasErrors) {
                System.exit(2);
            }
        }

        public static class Photo implements Serializable {
            String Guid;
            String SpeciesID;
            String LastEditedDate;
            String SightingGuid;
            String Deleted;

            /**
             * Accepts any value that starts with "1" after trimming, such as " 1"; null means not
             * deleted.
             */
            public boolean isDeleted() {
                return Deleted != null && Deleted.trim().startsWith("1");
            }
        }

        static class User implements Serializable {
            int UserID;
            String Email;
            String Password;
            String FirstName;
            String Surname;
            boolean ResetPassword;
            String UserCurrecny;
            String ProfileImage;
            String DisplayName;
            boolean ShareSighting;
        }

        /**
         * Photos is private, but Gson still fills it by reflection, and syncSightings reads it
         * directly as a member of a nested class.
         */
        public static class Sighting implements Serializable {
            public String Deleted;  //0 or 1
            public String Guid;
            public String TripGuid;
            public String TripDescription;
            public String FDate;
            public String Latitude;
            public String Longitude;
            public String Notes;
            public String SpeciesID;
            public String LastEditedDate;
            public String Target;
            private Photo[] Photos;
        }
    }

}
