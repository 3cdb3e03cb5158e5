/*
 * Serializable pair of a GUID and the content text of an info hotspot, with plain getters and
 * setters.
 */
package za.co.dravidex.thetreeapp.db.models;

import java.io.Serializable;

public class InfoHotspots implements Serializable {

    private String mGUID;
    private String mContent;

    public InfoHotspots(){
    }

    public String getGUID(){
        return this.mGUID;
    }

    public String getInfoContent(){
        return this.mContent;
    }

    public void setGUID(String id){
        this.mGUID = id;
    }

    public void setInfoContent(String info){
        this.mContent = info;
    }

}
