/*
 * Serializable holder for one licence product: its names, ID, visibility, price, database name,
 * description, purchase date and state, and visibility conditions, all kept in public fields.
 */
package za.co.dravidex.thetreeapp.containers;

import java.io.Serializable;
import java.util.Date;

public class LicenseProduct implements Serializable {

    public String DisplayName;
    public String ProductName;
    public String ProductID;
    public boolean IsVisible;
    public float Price;
    public String DatabaseName;
    public String Description;
    public Date PurchasedDate;
    public boolean IsPurchased;
    public String ReferenceName;
    public String PurchaseVisibleCondition[];
    public void setProduct(){

    }

}
