/*
 * Mutable holder for a full set of tree attributes: colour, habit, owner and address text,
 * whole-number circumference, diameter, size and condition, a fractional height, and flags for
 * conserved, surveyed, deceased, hazardous and photo. Its setters store values with no range or
 * null checks, so each field reads as null, 0, 0.0 or false until it is set. name is public, so it
 * can be changed directly as well as through setName. Callers fill it through the setters and read
 * it back through the getters.
 */
package za.co.dravidex.thetreeapp.db.models;

/**
 * A complete set of tree details.
 */
public class TreeDetails2 {


    private String colour;
    /**
     * Whole numbers only; any fraction must be rounded by the caller before it is set, as for
     * diameter and size.
     */
    private int circumference;
    private String habit;
    private boolean conserved;
    private String owner;
    private boolean surveyed;
    private String address;
    private int diameter;
    private boolean deceased;
    private int size;
    private boolean hazardous;
    /**
     * The only measurement kept as a float, so fractional heights survive.
     */
    private float height;
    private boolean hasPhoto;
    public String name;
    private String comment;
    /**
     * Stored as a plain int with no range enforced.
     */
    private int condition;

    public void setHazardous(boolean hazardous) {
        this.hazardous = hazardous;
    }
    public void setHeight(float height) {
        this.height = height;
    }
    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    public void setCondition(int condition) {
        this.condition = condition;
    }
    public String getColour() {
        return colour;
    }

    // ------ getters

    public int getCircumference() {
        return circumference;
    }

    public String getHabit() {
        return habit;
    }

    public boolean isConserved() {
        return conserved;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isSurveyed() {
        return surveyed;
    }

    public String getAddress() {
        return address;
    }

    public int getDiameter() {
        return diameter;
    }

    public boolean isDeceased() {
        return deceased;
    }

    public int getSize() {
        return size;
    }

    public boolean isHazardous() {
        return hazardous;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Reads the hasPhoto flag; the getter is named hasPhoto rather than isHasPhoto.
     */
    public boolean hasPhoto() {
        return hasPhoto;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public int getCondition() {
        return condition;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setCircumference(int circumference) {

        this.circumference = circumference;
    }

    public void setHabit(String habit) {
        this.habit = habit;
    }

    public void setConserved(boolean conserved) {
        this.conserved = conserved;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSurveyed(boolean surveyed) {
        this.surveyed = surveyed;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDiameter(int diameter) {

        this.diameter = diameter;
    }

    public void setDeceased(boolean deceased) {
        this.deceased = deceased;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
