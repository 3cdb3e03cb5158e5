/*
 * Callback that receives a finished sync call's kind, code, success flag and error message.
 */
package za.co.dravidex.thetreeapp.comms;

public interface SyncListener {
	public void onSyncComplete(SightingServerSyncer.ServiceCall syncResult,
			int callCode, boolean successful, String errMsg);

}
